/*
 * Handles taps on the event version of the options dialog. Item 0 asks ConferenceDialogs to
 * request a callback for the event id. Item 1 shows the event's dial-in text and meeting ID in a
 * second dialog. That dialog's OK button reopens the options list through EventDialogOkListener.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.ui.adapter.EventView;

class EventDialogClickListener implements DialogInterface.OnClickListener {
	final ConferenceDialogs dialogs;
	final EventView view;
	final Context context;
	EventDialogClickListener(ConferenceDialogs dialogs, EventView view, Context context){
		this.dialogs = dialogs;
		this.view = view;
		this.context = context;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        // The indexes match the items order in createEventDialog; a null view makes both items do
        // nothing.
        if(which == 0){
        	if(view != null){	        	
        		dialogs.requestCallback(view.getEventId());
        	}
        }else if(which == 1){
        	if(view != null){
        	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	            builder.setTitle(R.string.dial_in_numbers_title);

        		String meetingID = "<b> " + EvrizoApplication.getInstance().getString(R.string.meeting_id_title)  + " " + view.getMeetingId() + "# </b>";
        		// The dial-in numbers arrive as one ready-made string. A null or empty value
        		// becomes "", leaving only the two breaks and the bold meeting ID.
        		Spanned spannedText = Html.fromHtml((TextUtils.isEmpty(view.getDialInNumbers()) ? "" : view.getDialInNumbers())  + "<br><br>"  + meetingID);
        	    builder.setMessage(spannedText);
                builder.setPositiveButton(R.string.button_ok, new EventDialogOkListener(this));
	            AlertDialog dialog2 = builder.create();
	            dialog2.show();
	          // Make the message selectable; its view exists only once the dialog is shown
	            TextView msgTxt = (TextView) dialog2.findViewById(android.R.id.message);
	            if(msgTxt != null){
	            	msgTxt.setTextIsSelectable(true); 
	            }
        	}
        }
	}
}
