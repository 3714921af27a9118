/*
 * Loads one contact's photo off the main thread. It queries the provider's image URI with the
 * contact id appended, decodes the "data" blob into a BitmapDrawable in doInBackground, and
 * onPostExecute puts the result into the ImageView on the UI thread. A missing context, an empty
 * cursor, a missing column or a null blob all yield null, which clears the view's image.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.evrizo.mobile.android.providers.ContactsProvider;

public class ContactPhotoTask extends AsyncTask<Void, Void, Drawable> {

    /**
     * Needed for both the content resolver query and the Resources used to build the drawable.
     */
    private Context context;
    private String contactId;
    private ImageView imageView;

    public ContactPhotoTask(Context context, String contactId, ImageView imageView) {
        this.imageView = imageView;
        this.contactId = contactId;
        this.context = context;
    }


    @Override
    protected Drawable doInBackground(Void... params) {
        Cursor imageCusror = null;
        if( context != null ) {
            // The finally block closes the cursor on every path, including the early return with
            // the decoded drawable.
            try {
                imageCusror = context.getContentResolver().query(Uri.withAppendedPath(ContactsProvider.imageUri, contactId), null, null, null, null);
                if (imageCusror.getCount() > 0) {
                    imageCusror.moveToFirst();

                    byte[] byteArray = null;
                    // getColumnIndex gives -1 when the row has no "data" column, and then no blob
                    // is read.
                    final int columnIndex = imageCusror.getColumnIndex("data");
                    if (columnIndex != -1) {
                        byteArray = imageCusror.getBlob(columnIndex);
                    }

                    if (byteArray != null) {
                        Bitmap contactPhoto = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        return new BitmapDrawable(context.getResources(), contactPhoto);
                    }
                }
            } finally {
                if (imageCusror != null) {
                    imageCusror.close();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Drawable result) {
        // A null result still sets the drawable, to null, so any image shown earlier does not stay
        // on screen.
        if(imageView != null) {
            if (result != null) {
                imageView.setImageDrawable(result);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }
}
