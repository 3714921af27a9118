/*
 * Singleton client for the call-transfer endpoint under ApiUris.callsUri(). It creates a transfer
 * with POST, cancels one with DELETE on its id and checks availability with GET. Each call runs
 * its request in an AsyncTask and reports to the optional callback from onPostExecute on the main
 * thread. The status stays 0 when the base URI is null or the request throws IOException, and that
 * 0 goes to onError like any other non-success code.
 */
package com.evrizo.mobile.android;

import android.net.Uri;
import android.os.AsyncTask;

import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferService {
    
    private static TransferService instance;
    
    private TransferService() {
        super();
    }
    
    public static TransferService getInstance() {
        if (instance == null) {
            instance = new TransferService();
        }
        return instance;
    }
    
    private Uri buildTransferUri() {
        Uri baseUri = ApiUris.callsUri();
        if (baseUri == null) {
            return null;
        }
        
        Uri.Builder builder = baseUri.buildUpon();
        builder.appendPath("transfer");
        
        return builder.build();
    }
    
    /**
     * BLIND_TRANSFER and ATTENDED_TRANSFER are sent by name. Any other type takes the
     * FeatureTransfer preference as an ordinal of TransferType, so the stored int must be a valid
     * index; the default 0 picks the first constant. The result has the form
     * <callsUri>/transfer?transferType=BLIND_TRANSFER&destination=<destination>, and Uri.Builder
     * encodes the values.
     */
    private Uri buildTransferUriForType(String destination, AppPreferences.TransferType type) {
        Uri baseUri = ApiUris.callsUri();
        if (baseUri == null) {
            return null;
        }
        
        Uri.Builder builder = baseUri.buildUpon();
        builder.appendPath("transfer");
        
        String transferTypeString;
        switch (type) {
        case BLIND_TRANSFER:
        case ATTENDED_TRANSFER:
            transferTypeString = type.name();
            break;
        default:
            transferTypeString = AppPreferences.TransferType.values()[AppPreferences.getInstance().getInt(AppPreferences.PrefKey.FeatureTransfer, 0)].name();
            break;
        }

        builder.appendQueryParameter("transferType", transferTypeString);
        builder.appendQueryParameter("destination", destination);
        
        return builder.build();
    }
    
    private Uri buildTransferUriForId(String transferId) {
        Uri baseUri = ApiUris.callsUri();
        if (baseUri == null) {
            return null;
        }
        
        Uri.Builder builder = baseUri.buildUpon();
        builder.appendPath("transfer");
        // appendPath encodes the id, so characters such as a slash cannot add path segments.
        builder.appendPath(transferId);

        return builder.build();
    }
    
    /**
     * POSTs an empty body with a JSON content type. On 200 the id comes from transferId.id.
     * Otherwise the message is the code of the first entry in the body's field array, or an empty
     * string when that is absent. A 200 whose body fails to parse still calls onCreated, with a
     * null id.
     */
    public void createTransfer(final String destination, final AppPreferences.TransferType type, final TransferIdCallback callback) {
        
        new AsyncTask<Void, Void, String>() {
            
            // Written in the background and read in onPostExecute. A value of 0 means no response
            // was received.
            int statusCode = 0;
            
            String errorMessage = null;
            
            String transferId = null;
            
            @Override
            protected String doInBackground(Void... params) {
                
                try {
                    Uri uri = buildTransferUriForType(destination, type);
                    if (uri == null) {
                        return null;
                    }
                    String url = uri.toString();
                    HttpResponse response = HttpClient.getInstance().post(url, "", "application/json; charset=utf-8");
                    
                    statusCode = response.getStatusCode();
                    if (statusCode == 200) {
                        String responseJson = response.getBody();
                        JSONObject json = new JSONObject(responseJson);
                        JSONObject transferIdObject = json.getJSONObject("transferId");
                        transferId = transferIdObject.getString("id");
                    } else {
                        // Set before parsing, so a non-200 reply whose body is not JSON still
                        // reports an empty message rather than null.
                        errorMessage = "";
                        String responseJson = response.getBody();
                        JSONObject json = new JSONObject(responseJson);
                        JSONArray array = json.optJSONArray("field");
                        if (array != null && array.length() > 0) {
                            JSONObject fieldInfo = array.getJSONObject(0);
                            String msg = fieldInfo.optString("code", null);
                            if (msg != null)    errorMessage = msg;
                        }
                    }
                    
                } catch (IOException e) {
                    // Do nothing
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                return transferId;
            }
            
            // Runs on the main thread. A null callback drops the result, and the choice depends on
            // statusCode, not on whether transferId was set.
            protected void onPostExecute(String transferId) {
                
                if (callback == null) {
                    return;
                }
                
                if (statusCode == 200) {
                    callback.onCreated(transferId);
                } else {
                    callback.onError(statusCode, errorMessage);
                }
            }
        }.execute();
    }
    
    /**
     * DELETEs /transfer/<id>. Only 200 counts as success; any other status passes the raw response
     * body as the message.
     */
    public void cancelTransfer(final String transferId, final CompletionCallback callback) {
        
        new AsyncTask<Void, Void, String>() {
            
            int statusCode = 0;
            
            String errorMessage = null;
            
            @Override
            protected String doInBackground(Void... params) {
                
                try {
                    Uri uri = buildTransferUriForId(transferId);
                    if (uri == null) {
                        return transferId;
                    }
                    String url = uri.toString();
                    HttpResponse response = HttpClient.getInstance().delete(url);
                    
                    statusCode = response.getStatusCode();
                    if (statusCode != 200) {
                        errorMessage = response.getBody();
                    }                    
                } catch (IOException e) {
                    // Do nothing
                }
                
                return transferId;
            }
            
            protected void onPostExecute(String transferId) {
                
                if (callback == null) {
                    return;
                }
                
                if (statusCode == 200) {
                    callback.onSuccess();
                } else {
                    callback.onError(statusCode, errorMessage);
                }
            }
        }.execute();
    }

    /**
     * GETs /transfer. A 200 reports enabled and a 404 reports disabled. Anything else, including 0
     * when nothing was received, goes to onError with the body.
     */
    public void checkTransferEnabled(final BooleanCallback callback) {
        
        new AsyncTask<Void, Void, Void>() {
            
            int statusCode = 0;
            String errorMessage = null;
                                    
            protected Void doInBackground(Void... params) {
                
                try {
                    Uri uri = buildTransferUri();
                    if (uri == null) {
                        return null;
                    }
                    String url = uri.toString();
                    HttpResponse response = HttpClient.getInstance().get(url);
                    statusCode = response.getStatusCode();
                    if (statusCode != 200) {
                        errorMessage = response.getBody();
                    }
                } catch (IOException e) {
                    // Do nothing
                }
                
                return null;
            }
            
            protected void onPostExecute(Void result) {
                
                if (callback == null) {
                    return;
                }
                
                if (statusCode == 200) {
                    callback.onResult(true);
                } else if (statusCode == 404) {
                    callback.onResult(false);
                } else {
                    callback.onError(statusCode, errorMessage);
                }
            }
        }.execute();
    }
    
    /**
     * Receives the result of checkTransferEnabled. onError gets the HTTP status, or 0 when no
     * response arrived.
     */
    public interface BooleanCallback {
        
        void onResult(boolean result);
        
        void onError(int errorCode, String message);
    }
    
    /**
     * Receives the result of cancelTransfer. onSuccess is called only for status 200.
     */
    public interface CompletionCallback {
        
        void onSuccess();
        
        void onError(int errorCode, String message);
    }
    
    /**
     * onCreated can receive null when a 200 reply lacks a parsable transferId.id.
     */
    public interface TransferIdCallback {
        
        void onCreated(String transferId);
        
        void onError(int errorCode, String message);
    }
}
