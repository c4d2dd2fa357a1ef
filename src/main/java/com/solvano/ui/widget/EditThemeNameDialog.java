/*
 * Builds a themed dialog for naming a theme. The builder collects the title, default name, confirm
 * text and listener. create then inflates the layout, wires its views and keeps the inflated
 * layout so getEditString can read the result later. The name first shows as static text; tapping
 * the content area swaps in an editor and asks for the soft keyboard. getEditString returns null
 * until create has run.
 */
package com.solvano.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.solvano.R;

public class EditThemeNameDialog extends Dialog {

	public EditThemeNameDialog(Context context, int theme) {
		super(context, theme);
	}

	public EditThemeNameDialog(Context context) {
		super(context);

	}

	/**
	 * Setters fill fields that only create reads, so they must be called before it; later changes
	 * do not reach a dialog already built.
	 */
	public static class Builder {
		private String title;
		private String defName;
		private String positiveButtonText;
		private boolean cancelable;
		private View layout;

		Context context;
		DialogInterface.OnClickListener positiveButtonClickListener;

		public Builder(Context context) {
			this.cancelable = true;
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setDefName(String defName) {
			this.defName = defName;
			return this;
		}

		/**
		 * Returns nothing, unlike the other setters, so it cannot end a chain; the flag defaults
		 * to true.
		 */
		public void setCancelable(boolean flb) {
			cancelable = flb;

		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Returns the editor's text once the user has opened the editor, even if that text is
		 * empty. Otherwise it returns the default name, which may itself be null.
		 */
		public String getEditString() {
			String str = null;
			if (layout != null) {
				EditText edit = (EditText) layout
						.findViewById(R.id.editThemeName);
				if (edit.getVisibility() == View.VISIBLE) {
					str = String.valueOf("" + edit.getText());
				} else {
					str = defName;
				}
			}
			return str;
		}

		public EditThemeNameDialog create() {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final EditThemeNameDialog dialog = new EditThemeNameDialog(context,
					R.style.Dialog);
			// Stored in the builder, so a second create replaces the layout that getEditString
			// reads.
			layout = inflater.inflate(R.layout.edit_theme_name_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			((TextView) layout.findViewById(R.id.title)).setText(title);
			// tapping the content area switches to the name editor
			RelativeLayout contentLayout = ((RelativeLayout) layout
					.findViewById(R.id.contentLayout));
			final LinearLayout contentShowLayout = ((LinearLayout) layout
					.findViewById(R.id.contentShowLayout));
			final EditText editThemeName = ((EditText) layout
					.findViewById(R.id.editThemeName));
			contentLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// The first tap reveals the editor and hides the static name; later taps only
					// request the keyboard again.
					if (editThemeName.getVisibility() != View.VISIBLE) {
						editThemeName.setVisibility(View.VISIBLE);
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editThemeName, 0);
						contentShowLayout.setVisibility(View.GONE);
					} else {
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(editThemeName, 0);
					}
				}
			});

			if (defName != null) {
				((TextView) layout.findViewById(R.id.defThemeName))
						.setText(defName);
			}
			// The button is wired only when both text and listener are set; without text it is
			// hidden.
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.sureButton))
						.setText(positiveButtonText);
				if (positiveButtonClickListener != null) {
					Button button = ((Button) layout
							.findViewById(R.id.sureButton));
					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Passes the dialog and the positive-button constant; nothing here
							// dismisses the dialog.
							positiveButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.sureButton).setVisibility(View.GONE);
			}
			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);
			return dialog;
		}
	}
}
