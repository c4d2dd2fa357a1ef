/*
 * Plain mutable holder pairing a flow id and an item width with one ModelListData entry; its
 * public what field is a constant 1 that cannot be changed.
 */
package com.solvano.ui.widget;

import com.solvano.hunter.data.ModelListData;

public class FlowTag {
	private int flowId;
	public final int what = 1;
	private ModelListData ModelData;
	private int ItemWidth;
	public int getFlowId() {
		return flowId;
	}
	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}
	public ModelListData getModelData() {
		return ModelData;
	}
	public void setModelData(ModelListData fileModelData) {
		this.ModelData = fileModelData;
	}
	public int getItemWidth() {
		return ItemWidth;
	}
	public void setItemWidth(int itemWidth) {
		this.ItemWidth = itemWidth;
	}
}
