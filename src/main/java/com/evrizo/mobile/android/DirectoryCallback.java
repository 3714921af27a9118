/*
 * Reports either the loaded directory fields or an error code and message.
 */
package com.evrizo.mobile.android;

import java.util.ArrayList;

public interface DirectoryCallback {

    void onFieldsLoaded(ArrayList<DirectoryField> fields);


    void onError(int code, String msg);
}
