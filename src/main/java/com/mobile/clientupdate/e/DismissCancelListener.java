/*
 * Dismisses the dialog when it is cancelled; UpdateManager attaches it to its update dialog.
 */
package com.mobile.clientupdate.e;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		dialogInterface.dismiss();
	}
}
