/*
 * Lets the user type a number and shows the text SiteQueryTool.querySite_All returns for it, while
 * the back button just finishes the screen. Both views are looked up once in onCreate and kept in
 * fields for the click handlers.
 */
package com.solvano.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.solvano.R;
import com.solvano.hunter.ophone.tool.SiteQueryTool;

/**
 * Looks up the place of the typed number in the number-location database.
 */
public class NumRegionQueryActivity extends Activity {
	private EditText numEdit;
	private TextView regionShowText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.num_region_query_activity);

		numEdit = (EditText) findViewById(R.id.numEdit);
		regionShowText = (TextView) findViewById(R.id.regionShowText);
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.imgSearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Runs on every tap, synchronously on the main thread, with the raw typed text,
				// which is not trimmed and may be empty; the returned text replaces the previous
				// result.
				regionShowText.setText(new SiteQueryTool().querySite_All(
						NumRegionQueryActivity.this, numEdit.getText().toString()));
			}
		});
	}
}
