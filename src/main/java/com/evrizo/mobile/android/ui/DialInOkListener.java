/*
 * Closes the dial-in numbers dialog and reopens the conference options dialog, using the
 * singleton, context and conference held by the parent listener.
 */
package com.evrizo.mobile.android.ui;

import android.content.DialogInterface;

class DialInOkListener implements DialogInterface.OnClickListener {
	final ConferenceDialogClickListener parent;
	DialInOkListener(ConferenceDialogClickListener parent){
		this.parent =parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		parent.dialogs.showConferenceDialog(parent.context, parent.conference);
	}

}
