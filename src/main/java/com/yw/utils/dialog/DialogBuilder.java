/*
 * Wraps an AlertDialog.Builder whose setters return this for chaining. create builds the dialog
 * and keeps it, and show reuses that one, building it only if create was never called.
 */
package com.yw.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** Builds the app's dialogs: a title, a message or a content view, and cancel/confirm buttons. */
public class DialogBuilder {

	private final AlertDialog.Builder builder;

	private AlertDialog dialog;

	public DialogBuilder(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public DialogBuilder setTitle(int titleId) {
		builder.setTitle(titleId);
		return this;
	}

	public DialogBuilder setMessage(int messageId) {
		builder.setMessage(messageId);
		return this;
	}

	public DialogBuilder setContentView(View view) {
		builder.setView(view);
		return this;
	}

	public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(text, listener);
		return this;
	}

	public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(text, listener);
		return this;
	}

	public AlertDialog create() {
		// Each call builds a new dialog and replaces the stored one.
		dialog = builder.create();
		return dialog;
	}

	public void show() {
		// Settings made after the first create or show don't reach the dialog already kept.
		if (dialog == null)
			create();
		dialog.show();
	}
}
