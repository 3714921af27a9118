/*
 * Turns a server-supplied transfer code into a tel: URI that encodes the transfer mode, then
 * places the call directly. buildTransferUri does the number rewriting and reads TransferPrefix
 * from the AppPreferences singleton, so that singleton must already be initialised. Attended
 * transfers also post a notification after the call starts.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Call transfer helper class.
 */
public class CallTransfer {

    /**
     * Dials using GSM for transfer code specified.
     * For attended transfers a notification is shown afterwards.
     * @param context To be able to performs GSM call intent.
     * @param code Transfer type code obtained from server.
     */
    public static void dialTransfer(final Context context, String code, AppPreferences.TransferType type) {
        // Returns without dialling when the code is empty or phone permissions are missing.
        if (TextUtils.isEmpty(code) || !PermissionsHandler.getInstance().hasPhonePermissions(context)){
            return;
        }

        Uri callTransferUri = buildTransferUri(code, type);
        Intent dialIntent = new Intent(Intent.ACTION_CALL, callTransferUri);

      
        // ACTION_CALL places the call straight away rather than opening the dialer.
        context.startActivity(dialIntent);

        if (type == AppPreferences.TransferType.ATTENDED_TRANSFER) {
        NotificationHelper2.getInstance(context).showNotification(9,
                context.getResources().getString(R.string.attended_transfer_notification_ticker),
                context.getResources().getString(R.string.app_name),
                context.getResources().getString(R.string.attended_transfer_notification_text),
                System.currentTimeMillis(), null);
        }
    }
    
    public static Uri buildTransferUri(String number, AppPreferences.TransferType type) {
        // dialTransfer already rejects empty codes, so this null is never returned on that path.
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        
        // The digit that replaces '+' is 3 for attended and 1 otherwise; with an empty prefix,
        // "+4412" becomes "34412" for attended and "14412" for blind.
        String plusReplacement = "1";
        switch (type) {
        case ATTENDED_TRANSFER:
            plusReplacement = "3";
            break;
        default:
            plusReplacement = "1";
            break;
        }

        String phoneNumber;
        String transferDestination = AppPreferences.getInstance().getString(AppPreferences.PrefKey.TransferPrefix, "");
        if(number.contains("+")){
            //Replace + with the transfer-type digit
            phoneNumber = transferDestination.concat(number.replace('+', plusReplacement.charAt(0)));
        }
        else{
            //Prepend the transfer-type digit
            switch (type) {
            case ATTENDED_TRANSFER:
                // This is string concatenation, so "555" becomes "2555" for attended and "0555"
                // for blind.
                phoneNumber = transferDestination.concat(2 + number);
                break;
            default:
                phoneNumber = transferDestination.concat(0 + number);
                break;
            }
        }

        // 'p'/'P' become the pause character ',' and 'w'/'W' become the wait character ';' of
        // Android dial strings.
        if (phoneNumber.contains("p")) {
            phoneNumber = phoneNumber.replace('p', ',');
        }
        if (phoneNumber.contains("P")) {
            phoneNumber = phoneNumber.replace('P', ',');
        }
        if (phoneNumber.contains("w")) {
            phoneNumber = phoneNumber.replace('w', ';');
        }
        if (phoneNumber.contains("W")) {
            phoneNumber = phoneNumber.replace('W', ';');
        }
                
        // A '#' is appended whenever a pause or wait is present, including one already in the
        // input.
        if(phoneNumber.contains(",") || phoneNumber.contains(";")){
            phoneNumber+= "#";
        }

        return Uri.fromParts("tel", phoneNumber , null);
    }
}
