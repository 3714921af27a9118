/*
 * Closes the event dial-in dialog and reopens the event options dialog, using the singleton,
 * context and view kept by the parent listener.
 */
package com.evrizo.mobile.android.ui;

import android.content.DialogInterface;

class EventDialogOkListener implements DialogInterface.OnClickListener {
	final EventDialogClickListener parent;
	EventDialogOkListener(EventDialogClickListener parent){
		this.parent =parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		parent.dialogs.showEventDialog(parent.context, parent.view);
	}

}
