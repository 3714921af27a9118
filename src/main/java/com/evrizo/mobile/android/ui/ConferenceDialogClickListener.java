/*
 * Handles taps on the two-item conference options dialog. Item 0 asks the conference service to
 * join the conference. Item 1 opens a second dialog with the conference's dial-in numbers and PIN.
 * The listener holds the ConferenceDialogs singleton, the conference and the context so that
 * DialInOkListener can reopen the options list from the same data when the numbers dialog is
 * closed.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.AnswerPlace;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;

import java.util.ArrayList;

class ConferenceDialogClickListener implements DialogInterface.OnClickListener {
	final ConferenceDialogs dialogs;
	final Conference conference;
	final Context context;
	ConferenceDialogClickListener(ConferenceDialogs dialogs, Conference conference, Context context){
		this.dialogs = dialogs;
		this.conference = conference;
		this.context = context;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
        // The indexes follow the order of the items array in createConferenceDialog; any other
        // index, or a null conference, does nothing.
        if(which == 0){
        	if(conference != null){
        	// The join uses AnswerPlaceAll. Success and failure each only show a toast, and the
        	// options dialog is not reopened afterwards.
        	EvrizoApplication.getInstance().getStorage().getEngine().getConferenceService().joinConference(conference.getId(), AnswerPlace.AnswerPlaceAll, new AsyncCompletion<Void>() {
        		@Override
        		public void onSuccess(AsyncResult<Void> result) {
        		EvrizoAlertsManager.getInstance().showToastRes(R.string.callback_in_progress, 1);
        		}
				@Override
				public void onFailure(Throwable arg) {
				EvrizoAlertsManager.getInstance().showToastRes(R.string.could_not_create, 0);
				}
				});	
        }
        	
        }else if(which == 1){
        	if(conference != null){
        	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	            builder.setTitle(R.string.dial_in_numbers_title);
        		ArrayList numbers = (ArrayList) conference.getDialInNumbers();
        		String dialINNumbers = "";
        		// Joins the numbers with ", " and adds no trailing separator. For example, "111"
        		// and "222" give "111, 222", and an empty list gives "".
        		for (int i = 0; i < numbers.size(); i++) {
					
        			 dialINNumbers += (String) numbers.get(i);
        			 if( i + 1 < numbers.size())
        				 dialINNumbers += ", ";
        		}
        		// The PIN is bold and followed by "#". The whole string goes through
        		// Html.fromHtml, so any markup inside the numbers is rendered as well.
        		String meetingID = "<b> " + EvrizoApplication.getInstance().getString(R.string.meeting_id_title)  + " " + conference.getPincode() + "# </b>";
        		Spanned spannedText = Html.fromHtml(dialINNumbers + "<br><br>"  + meetingID);
        	    builder.setMessage(spannedText);
                // OK reopens the options list through the shared singleton, which only builds a
                // new dialog when the old one is no longer showing.
                builder.setPositiveButton(R.string.button_ok, new DialInOkListener(this));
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
