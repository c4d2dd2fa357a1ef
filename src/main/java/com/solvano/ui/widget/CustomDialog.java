/*
 * Builds a CustomDialog in the R.style.Dialog theme from the custom_dialog layout. The Builder
 * collects the title, message, cancelable flag and two button texts with their listeners, and
 * create() copies them into a freshly inflated view. Each button click is forwarded to its
 * listener together with the dialog and its which code. Builder setters return the builder for
 * chaining, except setCancelable.
 */
package com.solvano.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.solvano.R;

/**
 * Title, message and two buttons in the app's dialog style. A button's listener gets this dialog
 * and BUTTON_POSITIVE or BUTTON_NEGATIVE and dismisses it itself.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Setters must be called before create(), which reads them all once.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		/**
		 * Stays true unless setCancelable(false) is called; create() passes it to
		 * Dialog.setCancelable, so by default back closes the dialog.
		 */
		private boolean cancelable = true;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Returns void, so it cannot sit in a setter chain and must be called on its own.
		 */
		public void setCancelable(boolean flb) {
			cancelable = flb;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Each call builds a new dialog and view from the current fields, so one builder can make
		 * several dialogs. An unset title or message reaches setText as null, which a TextView
		 * shows as empty.
		 */
		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			// Inflated with no parent because dialog.setContentView attaches it below.
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			initButton(dialog, (Button) layout.findViewById(R.id.positiveButton),
					positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			initButton(dialog, (Button) layout.findViewById(R.id.negativeButton),
					negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);
			return dialog;
		}

		/**
		 * The listener and which are captured when create() runs, so later setter calls on the
		 * builder don't change buttons already made.
		 */
		private void initButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
