/*
 * Builds one AlertDialog.Builder around a single EditText, and show builds and shows a dialog from
 * it. The confirm button reads the listener when clicked, so setOnETClickListener may come after
 * construction as long as it comes before confirm.
 */
package com.yw.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.yw.ocwl.R;

/** A dialog that asks for one line of text and hands the trimmed text to its listener on confirm. */
public class EditTextDialog {

	public interface OnTextConfirmListener {
		void onTextConfirm(String text);
	}

	public final EditText editText;

	private final AlertDialog.Builder builder;

	private OnTextConfirmListener listener;

	public EditTextDialog(Activity activity, int titleId, int inputType) {
		editText = new EditText(activity);
		editText.setInputType(inputType);
		builder = new AlertDialog.Builder(activity).setTitle(titleId).setView(editText)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, (dialog, which) -> {
					if (listener != null)
						listener.onTextConfirm(editText.getText().toString().trim());
				});
	}

	public void setDefaultText(String text) {
		editText.setText(text);
		// Puts the cursor after the default text; null skips this step.
		if (text != null)
			editText.setSelection(text.length());
	}

	public void setOnETClickListener(OnTextConfirmListener listener) {
		this.listener = listener;
	}

	public void show() {
		builder.show();
	}
}
