/*
 * Alert dialog whose EXIT button kills the whole process. It uses a system-alert window type,
 * which needs the system-alert-window permission.
 */
package com.test.testframe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyProgressDialog extends AlertDialog {

	public MyProgressDialog(Context context) {
		super(context);

	}

	/**
	 * Call before show(), because it fills in the title, message and button.
	 */
	public void initView(String title, String msg) {
		setTitle(title);
		setMessage(msg);
		setCancelable(true);
		setButton("EXIT", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		this.getWindow().setType(
				android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
