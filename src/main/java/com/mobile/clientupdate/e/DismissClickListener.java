/*
 * Button listener that only dismisses the dialog; UpdateManager attaches it to the positive
 * button.
 */
package com.mobile.clientupdate.e;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
