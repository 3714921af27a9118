/*
 * Keeps the signed-in user's own presence (activity, expiration, availability, role and note) in
 * step with the server through a small state machine that runs on the main looper. setPresence and
 * requestPresenceUpdate post numbered messages to a PresenceHandler. The handler shows
 * notifications for codes 0 and 1 and passes every other code to the handler method for the
 * current PresenceState. Network work runs in AsyncTasks that either send XML or fetch JSON, hand
 * the JSON reply to VcardParser with the content resolver, and post code 12 on success or code 14
 * on failure. A cursor over the personal presence rows, refreshed by a content observer, supplies
 * current values and drives the expiry timer, while progress and errors go out as
 * PRESENCE_SYNC_STATE broadcasts.
 */
package com.evrizo.mobile.android;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evrizo.mobile.android.AppPreferences.PrefKey;
import com.evrizo.mobile.android.contacts.json.VcardParser;
import com.evrizo.mobile.android.contacts.json.VcardParserCallbackAPI3;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Singleton reached through getInstance. The message codes used by the methods below are: 0 expiry
 * notice, 1 failed-setting notice, 10 send a new presence, 11 refresh request, 12 refresh or send
 * succeeded, 13 cached presence timed out, and 14 an error was reported.
 */
public class PersonalPresenceManager {
    private static PersonalPresenceManager instance = null;
    public static String UPDATE_PRESENCE_INTENT = "INTENT_UPDATE_PRESENCE";
    /**
     * Live cursor over the personal presence rows. Each reader rescans it with moveToNext, and the
     * content observer requeries it whenever the provider reports a change.
     */
    private Cursor cursor;
    /**
     * Current PresenceState. PresenceHandler uses it to pick which handleXMessage method runs, so
     * the same code can mean different things in different states.
     */
    private PresenceState state;
    private Handler handler;
    /**
     * Sentinel expiration meaning that no expiry timer should be armed.
     */
    private static String expirationNever = "never";
    private AppPreferences preferences;


    /**
     * Starts in NOT_UPDATED, so the first refresh request (code 11) triggers a fetch from the
     * server.
     */
    private PersonalPresenceManager() {
        this.state = PresenceState.NOT_UPDATED;
        this.handler = new PresenceHandler(this);
        this.preferences = AppPreferences.getInstance();
        ContentResolver contentResolver = EvrizoApplication.getInstance().getContentResolver();
        cursor = contentResolver.query(ContactsProvider.personalPresenceUri,
                null, null, null, null);
        // The observer is bound to the main-looper handler, so onChange runs on the main thread.
        // Each provider change requeries the cursor and re-arms the expiry timer from the new
        // expiration value.
        cursor.registerContentObserver(new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                cursor.requery();
                scheduleExpiryCheck();
            }
        });
    }

    /**
     * The first call builds the manager, which also runs the provider query and registers the
     * observer in the constructor.
     */
    public static PersonalPresenceManager getInstance() {
        if (instance == null) {
            instance = new PersonalPresenceManager();
        }

        return instance;
    }

    /**
     * Removing any pending code 1 first means a burst of failures within 300 ms produces a single
     * failed-setting notification.
     */
    private void scheduleFailedNotice() {
        handler.removeMessages(1);
        Message update = Message.obtain();
        update.arg1 = 1;
        update.what = 1;
        update.obj = "Failed to set presence";
        handler.sendMessageDelayed(update, 300); // Schedule for 300 msec
    }

    /**
     * Arms a single code 0 message at the activity's expiration time and replaces any earlier one.
     * For example, if data3 of the first type 5 row is an ISO time 90 seconds ahead, delta is
     * about 90000 ms and the notice fires then. A past time gives delta <= 0, so nothing is armed.
     * With no type 5 row the value stays never.
     */
    private void scheduleExpiryCheck() {
        handler.removeMessages(0);
        Message update = Message.obtain();
        update.arg1 = 0;
        update.what = 0;
        update.obj = "Your activity expired";
        String expiration = expirationNever;
        cursor.move(-10);
        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("type")) == 5) {
                expiration = cursor.getString(cursor.getColumnIndex("data3"));
                break;
            }
        }
        Logger2.log("evrizo.debug", "PersonalPresenceManager Setting new timeout " + expiration);
        if (!expiration.equals(expirationNever)) {
            long delta = AppUtils.parseIsoDate(expiration).getTime() - System.currentTimeMillis();
            if (delta > 0) {
                handler.sendMessageDelayed(update, delta);
            }
        }
    }

    /**
     * After TimeoutUpdateFromServer milliseconds (default 30000, so 30 s), code 13 moves UPDATED,
     * UPDATING or SETTING_PRESENCE back to NOT_UPDATED, so the next refresh request fetches again.
     * The preference has to hold an integer string for parseInt.
     */
    private void scheduleTimeoutUpdate() {
        handler.removeMessages(13);
        Message update = Message.obtain();
        update.arg1 = 13;
        update.what = 13;
        update.obj = "presence invalidated";
        String timeout = AppPreferences.getInstance().getString(PrefKey.TimeoutUpdateFromServer, "30000");
        handler.sendMessageDelayed(update, Integer.parseInt(timeout));
    }

    /**
     * Fetches the presence from base/user@domain/presence in the background. On 200 the JSON is
     * applied and code 12 is posted. Parse failures and non-200 replies go through reportError,
     * which posts code 14. If ApiUris gives no base URI, nothing is requested and no message is
     * posted.
     */
    private void updatePresenceFromServer() {
        Uri base = ApiUris.contactsInfoUri();
        if (null != base) {
            // With both preferences empty, the path segment is just @.
            String userAddress = preferences.getString(PrefKey.UserName, "")
                + "@" + preferences.getString(PrefKey.UserDomain, "");
            Uri uri = base.buildUpon().appendPath(userAddress).appendPath("presence").build();
            new AsyncTask<String, Void, Void>() {
                int statusCode = 0;
                @Override
                protected Void doInBackground(String... uris) {
                    String uri = uris[0];
                    try {
                        HttpResponse response = HttpClient.getInstance().get(uri);
                        statusCode = response.getStatusCode();
                        String responseBody;
                        switch (statusCode) {
                            case 200:
                                NotificationHelper2.getInstance(EvrizoApplication.getInstance()).cancelNotification(123887);
                                try {
                                    responseBody = response.getBody();
                                    // The reply is applied before code 12 is posted, and the self
                                    // broadcast follows. A parse failure skips all three and posts
                                    // code 14 through reportError instead.
                                    JSONObject p = (JSONObject) new JSONTokener(responseBody).nextValue();
                                    applyPresenceJson(p);
                                    notifyUpdated();
                                    broadcastStateToSelf();
                                } catch (IOException e) {
                                    String t = EvrizoApplication.getInstance().getResources().getString(R.string.error_http_response_parse_exception, e.getMessage());
                                    reportError(t);
                                } catch (JSONException e) {
                                    String t = EvrizoApplication.getInstance().getResources().getString(R.string.error_json_response_parse_exception, e.getMessage());
                                    reportError(t);
                                } catch (InvalidPresenceException e) {
                                    String t = EvrizoApplication.getInstance().getResources().getString(R.string.error_json_response_parse_exception, e.getMessage());
                                    reportError(t);
                                }
                                break;
                            default:
                                // Only 4xx replies also send an HTTP_ERROR broadcast, carrying
                                // this anonymous task's class name and the status. Every non-200
                                // reply then uses the server's body as the error text, which
                                // reportError and broadcastError both send out.
                                if (statusCode >= 400 && statusCode < 500) {
                                    Intent intent = new Intent("HTTP_ERROR");
                                    intent.putExtra("HTTP_ERROR", this.getClass().getName());
                                    intent.putExtra("HTTP_ERROR_CODE", statusCode);
                                    EvrizoApplication.getInstance().sendBroadcast(intent);
                                }
                                responseBody = response.getBody();
                                String t = EvrizoApplication.getInstance().getResources().getString(R.string.error_failed_to_connect_to_server, responseBody);
                                reportError(t);
                                broadcastError(t);
                                break;
                        }
                    } catch (IOException e) {
                        String t = EvrizoApplication.getInstance().getResources().getString(R.string.error_failed_to_connect_to_server, e.getMessage());
                        reportError(t);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                }
            }.execute(uri.toString());
            // Runs on the calling thread right after the task is started, announcing the sync with
            // state 256 and the activity list.
            broadcastSyncState();
        }
    }

    /**
     * Posted with no delay, possibly from the background task. The handler runs it on the main
     * thread against whatever state is current at that moment.
     */
    private void notifyUpdated() {
        Message msg = Message.obtain();
        msg.arg1 = 12;
        msg.what = 12;
        handler.sendMessage(msg);
    }

    /**
     * Code 14 lets the state machine react: UPDATING re-arms the timeout and SETTING_PRESENCE
     * drops to NOT_UPDATED. The text itself goes out in a state 258 broadcast.
     */
    private void reportError(String s) {
        Message msg = Message.obtain();
        msg.arg1 = 14;
        msg.what = 14;
        handler.sendMessage(msg);
        broadcastError(s);
    }

    /**
     * UPDATING_PRESENCE means a fetch is in flight. A new presence (10) still goes out, and
     * repeated refresh requests (11) only push the timeout back. Success (12) settles to UPDATED,
     * while an error (14) keeps this state until the timeout's code 13 returns to NOT_UPDATED.
     */
    private void handleUpdatingMessage(Message msg) {
        switch (msg.arg1) {
            case 10:
                setState(PresenceState.SETTING_PRESENCE);
                sendPresence((String) msg.obj, msg.getData());
                break;
            case 11:
                Logger2.log("evrizo.debug", "PersonalPresenceManager Ignoring event UPDATE. Allready updating");
                scheduleTimeoutUpdate();
                break;
            case 12:
                setState(PresenceState.UPDATED);
                scheduleTimeoutUpdate();
                scheduleExpiryCheck();
                break;
            case 13:
                setState(PresenceState.NOT_UPDATED);
                break;
            case 14:
                scheduleTimeoutUpdate();
                break;
            default:
                Logger2.log("evrizo.debug", "PersonalPresenceManager unknown event");
                break;
        }
    }

    /**
     * Reads validationResult.field.code from a 400 reply. Any missing level throws JSONException,
     * which the caller swallows, so the error code stays empty.
     */
    private String extractValidationCode(JSONObject rootObject) throws JSONException {
            JSONObject validationResult = rootObject.getJSONObject("validationResult");
            JSONObject field = validationResult.getJSONObject("field");
            String code = field.getString("code");
            return code;
    }

    /**
     * Builds a complete presence from the current provider rows plus one change taken from the
     * intent, then posts it as code 10 after 300 ms. The extras bundle travels as message data,
     * supplying the forcePremappedDiversion flag and the test broadcasts sent after success.
     */
    public void setPresence(Intent intent) {
        String activity = null;
        String expiration = null;
        boolean activityState = true;
        String role = null;
        String note = null;
        cursor.move(-10);
        // Type 5 rows give the activity (data1), availability (data2 equal to 1) and expiration
        // (data3). Type 6 gives the role and type 4 the note. Later rows of a type overwrite
        // earlier ones, and values with no row stay null, or true for availability.
        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("type")) == 5) {
                expiration = cursor.getString(cursor.getColumnIndex("data3"));
            }
            if (cursor.getInt(cursor.getColumnIndex("type")) == 5) {
                activity = cursor.getString(cursor.getColumnIndex("data1"));
            }
            if (cursor.getInt(cursor.getColumnIndex("type")) == 5) {
                activityState = cursor.getInt(cursor.getColumnIndex("data2")) == 1;
            }
            if (cursor.getInt(cursor.getColumnIndex("type")) == 6) {
                role = cursor.getString(cursor.getColumnIndex("data1"));
            }
            if (cursor.getInt(cursor.getColumnIndex("type")) == 4) {
                note = cursor.getString(cursor.getColumnIndex("data1"));
            }
        }
        // Only one of set_act, set_role and set_note is applied, in that order of preference, so
        // an intent carrying both set_act and set_note changes just the activity. The expiration
        // changes only together with an activity.
        if (intent.hasExtra("set_act")) {
            activity = intent.getStringExtra("set_act");
            if (intent.hasExtra("set_timed")) {
                expiration = intent.getStringExtra("set_timed");
            }
            broadcastTestInfo("act");
        } else if (intent.hasExtra("set_role")) {
            role = intent.getStringExtra("set_role");
            broadcastTestInfo("role");
        } else if (intent.hasExtra("set_note")) {
            note = intent.getStringExtra("set_note");
            broadcastTestInfo("note");
        }
        // Availability is applied on its own, alongside whichever field above was changed.
        if (intent.hasExtra("set_availability")) {
            activityState = intent.getBooleanExtra("set_availability", true);
        }
        Message msg = Message.obtain();
        msg.arg1 = 10;
        msg.what = 10;
        msg.obj = buildPresenceXml(activity, expiration, role, note, activityState);
        msg.setData(intent.getExtras());
        handler.sendMessageDelayed(msg, 300); // Schedule for 300 msec
    }

    /**
     * SETTING_PRESENCE means a send is in flight. Refresh requests and success codes are dropped,
     * and a timeout (13) or error (14) returns to NOT_UPDATED. A successful send sets UPDATED
     * itself before posting 12, so code 12 is normally handled by handleUpdatedMessage.
     */
    private void handleSettingMessage(Message msg) {
        switch (msg.arg1) {
            case 10:
                setState(PresenceState.SETTING_PRESENCE);
                sendPresence((String) msg.obj, msg.getData());
                break;
            case 11:
                // Ignore
                break;
            case 12:
                // Ignore
                break;
            case 13:
                setState(PresenceState.NOT_UPDATED);
                break;
            case 14:
                setState(PresenceState.NOT_UPDATED);
                break;
            default:
                Logger2.log("evrizo.debug", "PersonalPresenceManager unknown event");
                break;
        }
    }

    /**
     * UPDATED means the cached presence is current. Refresh requests (11) do not reach the server;
     * msg.obj is the Boolean set by requestPresenceUpdate, and when it is true the autotest
     * package is told the state is already up to date. Code 12 re-arms both timers, and code 14
     * falls through to the default log.
     */
    private void handleUpdatedMessage(Message msg) {
        switch (msg.arg1) {
            case 10:
                setState(PresenceState.SETTING_PRESENCE);
                sendPresence((String) msg.obj, msg.getData());
                break;
            case 11:
                Logger2.log("evrizo.debug", "PersonalPresenceManager Ignoring event UPDATE. Allready up to date");
                Boolean force = (Boolean) msg.obj;
                if (force) {
                    broadcastTestStateUpToDate();
                }
                break;
            case 12:
                setState(PresenceState.UPDATED);
                scheduleExpiryCheck();
                scheduleTimeoutUpdate();
                break;
            case 13:
                setState(PresenceState.NOT_UPDATED);
                break;
            default:
                Logger2.log("evrizo.debug", "PersonalPresenceManager unknown event");
                break;
        }
    }

    /**
     * State 256 with the activity list, sent without a package so that any receiver of the action
     * gets it.
     */
    private void broadcastSyncState() {
        Intent intent = new Intent("PRESENCE_SYNC_STATE");
        intent.putExtra("state", 256);
        intent.putParcelableArrayListExtra("acts", UserConfigManager.getInstance().getActivityList());
        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * State 257, limited to the autotest package through setPackage.
     */
    private void broadcastTestStateUpToDate() {
        Intent intent = new Intent("PRESENCE_SYNC_STATE");
        intent.putExtra("state", 257);
        intent.setPackage("com.evrizo.mobile.android.autotest");
        intent.putParcelableArrayListExtra("acts", UserConfigManager.getInstance().getActivityList());
        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    private void broadcastTestInfo(String what) {
        Intent intent = new Intent("PRESENCE_SYNC_STATE");
        intent.putExtra("state", 256);
        intent.putExtra("testInfo", what);
        intent.setPackage("com.evrizo.mobile.android.autotest");
        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * State 257 with the activity list, limited to this app's own package.
     */
    private void broadcastStateToSelf() {
        Intent intent = new Intent("PRESENCE_SYNC_STATE");
        intent.setPackage(EvrizoApplication.getInstance().getPackageName());
        intent.putExtra("state", 257);
        intent.putParcelableArrayListExtra("acts", UserConfigManager.getInstance().getActivityList());
        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Posts a refresh request (11) after 300 ms, and only NOT_UPDATED turns that into a server
     * fetch. When retrieval is not allowed or no user name is stored, the no-network text is
     * reported as an error instead, which posts code 14.
     */
    public void requestPresenceUpdate(boolean allowRetrieveIfNotPresent, boolean force) {
        if (allowRetrieveIfNotPresent == true && !preferences.getString(PrefKey.UserName, "").equals("")) {
            Message msg = Message.obtain();
            msg.arg1 = 11;
            msg.what = 11;
            msg.obj = force;
            handler.sendMessageDelayed(msg, 300); // Schedule for 300 msec
        } else {
            reportError(EvrizoApplication.getInstance().getResources().getString(R.string.notification_no_network));
        }
    }

    /**
     * Uses the nested presence object when the reply has one, otherwise the reply itself, and
     * passes it with the content resolver to VcardParser; both callbacks do nothing. A
     * NullPointerException during parsing is rethrown as InvalidPresenceException so callers
     * report it like a JSON error.
     */
    private void applyPresenceJson(JSONObject p) throws InvalidPresenceException {
        try {
            JSONObject inner = p.optJSONObject("presence");
            ContentResolver contentResolver = EvrizoApplication.getInstance().getContentResolver();
            if (inner != null) {
                VcardParser.parse(inner, new VcardParserCallbackAPI3() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(JSONException exeception) {
                    }
                }, contentResolver);
            } else {
                VcardParser.parse(p, new VcardParserCallbackAPI3() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(JSONException exeception) {
                    }
                }, contentResolver);
            }
        } catch (NullPointerException e) {
            throw new InvalidPresenceException(e.getMessage());
        }
    }

    /**
     * Writes the activity id, expiration and availability inside activity, then an optional note
     * in CDATA, the role, and a fixed idle false. The note is left out when null, and every other
     * element is always written.
     */
    private String buildPresenceXml(String act, String actTime, String role, String note, boolean activityState) {
            StringBuilder presenceXml = new StringBuilder();
            presenceXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            presenceXml.append("<presence xmlns=\"http://evrizo.com/user/contact/3.4\">");
            presenceXml.append("<activity><id>" + escapeXml(act) + "</id><expiration>" + escapeXml(actTime) + "</expiration><available>" + activityState + "</available></activity>");
            // For example, the note a]]>b becomes <![CDATA[a]]]]><![CDATA[>b]]>, which an XML
            // parser reads back as a]]>b.
            if (note != null) {
                presenceXml.append("<note>");
                // A "]]>" inside the note would end the CDATA section early, so split it
                presenceXml.append("<![CDATA[" + note.replace("]]>", "]]]]><![CDATA[>") + "]]>");
                presenceXml.append("</note>");
            }
            presenceXml.append("<role>" + escapeXml(role) + "</role>");
            presenceXml.append("<idle>false</idle>");
            presenceXml.append("</presence>");
            return presenceXml.toString();
    }

    /**
     * Replaces the five XML special characters with entities. For example, a&"b becomes
     * a&amp;&quot;b.
     */
    private static String escapeXml(String value) {
        // String.valueOf turns a null argument into the text null, so a missing activity,
        // expiration or role is written as that word.
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c); break;
            }
        }
        return out.toString();
    }

    /**
     * Sends the XML to base/user@domain/presence with a forcePremappedDiversion query parameter
     * taken from the message data, which is false when the key is absent. The state becomes
     * UPDATED on 200 and NOT_UPDATED on any other status or an IOException, and each failure also
     * posts code 14 and schedules the failed-setting notice.
     */
    private void sendPresence(final String presenceXml, final Bundle data) {
        final Uri base = ApiUris.contactsInfoUri();
        if (null != base) {
            broadcastSyncState();
            String forcePre = "" + data.getBoolean("forcePremappedDiversion");
            String userAddress = preferences.getString(PrefKey.UserName, "")
                + "@" + preferences.getString(PrefKey.UserDomain, "");
            final Uri uri = base.buildUpon().appendPath(userAddress).appendPath("presence").appendQueryParameter("forcePremappedDiversion", forcePre).build();
            new AsyncTask<String, Void, Void>() {

                int statusCode = 0;
                @Override
                protected Void doInBackground(String... uris) {
                    String uri = uris[0];
                    try {
                        HttpResponse response = HttpClient.getInstance().send(uri, presenceXml, "application/xml");
                        statusCode = response.getStatusCode();
                        String responseBody;
                        String errorCode = "";
                        switch (statusCode) {
                            case 200:
                                NotificationHelper2.getInstance(EvrizoApplication.getInstance()).cancelNotification(123887);
                                // UPDATED is set before the reply is parsed, so a parse failure
                                // below still leaves UPDATED while code 14 is posted.
                                setState(PresenceState.UPDATED);
                                try {
                                    responseBody = response.getBody();
                                    JSONObject p = (JSONObject) new JSONTokener(responseBody).nextValue();
                                    applyPresenceJson(p);
                                    notifyUpdated();
                                    broadcastStateToSelf();
                                    broadcastTestStateForKeys(data);
                                } catch (IOException e) {
                                    String t = EvrizoApplication.getInstance().getResources().getString(R.string.error_http_response_parse_exception, e.getMessage());
                                    reportError(t);
                                } catch (JSONException e) {
                                    String t = EvrizoApplication.getInstance().getResources().getString(R.string.error_json_response_parse_exception, e.getMessage());
                                    reportError(t);
                                } catch (InvalidPresenceException e) {
                                    String t = EvrizoApplication.getInstance().getResources().getString(R.string.error_json_response_parse_exception, e.getMessage());
                                    reportError(t);
                                }
                                break;
                            // A 400 reply is read for its validation code and then falls into the
                            // generic failure path. reportError broadcasts the status-message
                            // text, then broadcastError sends the validation code, or an empty
                            // string for other statuses or an unreadable body.
                            case 400:
                                try {
                                    responseBody = response.getBody();
                                    JSONObject p = (JSONObject) new JSONTokener(responseBody).nextValue();
                                    errorCode = extractValidationCode(p);
                                } catch (IOException e) {
                                } catch (JSONException e) {
                                }
                                // fall through
                            default:
                                setState(PresenceState.NOT_UPDATED);
                                String t = EvrizoApplication.getInstance().getResources().getString(R.string.error_failed_setting_presence, response.getStatusMessage());
                                reportError(t);
                                scheduleFailedNotice();
                                broadcastError(errorCode);
                                break;
                        }
                    } catch (IOException e) {
                        // With no HTTP reply, the state, error report and notice follow the same
                        // path as a failed status, but only reportError's broadcast goes out.
                        setState(PresenceState.NOT_UPDATED);
                        String t = EvrizoApplication.getInstance().getResources().getString(R.string.error_failed_setting_presence, e.getMessage());
                        reportError(t);
                        scheduleFailedNotice();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                }
            }.execute(uri.toString());
        }
    }

    /**
     * NOT_UPDATED is the only state in which a refresh request (11) starts a server fetch. Code 13
     * is ignored here, and code 14 falls through to the default log.
     */
    private void handleNotUpdatedMessage(Message msg) {
        switch (msg.arg1) {
            case 10:
                setState(PresenceState.SETTING_PRESENCE);
                sendPresence((String) msg.obj, msg.getData());
                break;
            case 11:
                setState(PresenceState.UPDATING_PRESENCE);
                updatePresenceFromServer();
                break;
            case 12:
                setState(PresenceState.UPDATED);
                scheduleTimeoutUpdate();
                scheduleExpiryCheck();
                break;
            case 13:
                // Ignore
                break;
            default:
                Logger2.log("evrizo.debug", "PersonalPresenceManager unknown event");
                break;
        }
    }

    private void setState(PresenceState state) {
        this.state = state;
    }

    private enum PresenceState {
        UPDATED, SETTING_PRESENCE, UPDATING_PRESENCE, NOT_UPDATED
    }

    /**
     * Returns data1 of the first type 5 row, or an empty string when there is none. The handler
     * uses it to name the activity in notifications.
     */
    public String getCurrentActivityId() {
        String activityId = "";
        cursor.move(-10);
        while (cursor.moveToNext()) {
            if (cursor.getInt(cursor.getColumnIndex("type")) == 5) {
                activityId = cursor.getString(cursor.getColumnIndex("data1"));
                break;
            }
        }
        return activityId;
    }

    /**
     * State 258 with the text placed in the extra spelled reson, which receivers must read under
     * exactly that key.
     */
    private void broadcastError(String error) {
        Intent intent = new Intent("PRESENCE_SYNC_STATE");
        intent.putExtra("state", 258);
        intent.putExtra("reson", error);
        intent.putParcelableArrayListExtra("acts", UserConfigManager.getInstance().getActivityList());
        EvrizoApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * After a successful send, tells the autotest package which kind of change succeeded, using
     * the same set_act, set_role, set_note order of preference as setPresence.
     */
    private void broadcastTestStateForKeys(Bundle data) {
        if (data.containsKey("set_act")) {
            Intent intent = new Intent("PRESENCE_SYNC_STATE");
            intent.putExtra("state", 257);
            intent.putExtra("testInfo", "act");
            intent.setPackage("com.evrizo.mobile.android.autotest");
            EvrizoApplication.getInstance().sendBroadcast(intent);
        } else if (data.containsKey("set_role")) {
            Intent intent = new Intent("PRESENCE_SYNC_STATE");
            intent.putExtra("state", 257);
            intent.putExtra("testInfo", "role");
            intent.setPackage("com.evrizo.mobile.android.autotest");
            EvrizoApplication.getInstance().sendBroadcast(intent);
        } else if (data.containsKey("set_note")) {
            Intent intent = new Intent("PRESENCE_SYNC_STATE");
            intent.putExtra("state", 257);
            intent.putExtra("testInfo", "note");
            intent.setPackage("com.evrizo.mobile.android.autotest");
            EvrizoApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Holds its owner weakly, so queued messages do not keep the manager reachable, and messages
     * arriving after the owner is gone are dropped. It is bound to the main looper, so the
     * transitions in the handleXMessage methods run on the main thread.
     */
    private static class PresenceHandler extends Handler {
        private final WeakReference<PersonalPresenceManager> ownerRef;

        PresenceHandler(PersonalPresenceManager owner) {
            super(Looper.getMainLooper());
            this.ownerRef = new WeakReference<PersonalPresenceManager>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            PersonalPresenceManager context = ownerRef.get();
            if (null != context) {
                // 0 and 1 show notifications; all other events go to the current state's handler
                switch (msg.arg1) {
                    case 0:
                        // The notification text names the current activity. An id unknown to
                        // UserConfigManager makes getActivity throw, and the user configuration is
                        // refreshed instead of showing anything.
                        try {
                            NotificationHelper2.getInstance(EvrizoApplication.getInstance()).showNotification(3, EvrizoApplication.getInstance().getString(R.string.notification_presence_expired), EvrizoApplication.getInstance().getString(R.string.notification_presence_expired), UserConfigManager.getInstance().getActivity(context.getCurrentActivityId()).getName(), System.currentTimeMillis(), null);
                        } catch (IllegalActivityIdException e) {
                            Logger2.log("evrizo.debug", "Updating due to unknown activity");
                            UserConfigManager.getInstance().requestUpdate();
                        }
                        break;
                    case 1:
                        // Same lookup as code 0, but with the failed-setting text and an error
                        // argument.
                        try {
                            NotificationHelper2.getInstance(EvrizoApplication.getInstance()).showNotification(3, EvrizoApplication.getInstance().getString(R.string.notification_failed_setting_presence), EvrizoApplication.getInstance().getString(R.string.notification_failed_setting_presence), UserConfigManager.getInstance().getActivity(context.getCurrentActivityId()).getName(), System.currentTimeMillis(), "error");
                        } catch (IllegalActivityIdException e) {
                            Logger2.log("evrizo.debug", "Updating due to unknown activity");
                            UserConfigManager.getInstance().requestUpdate();
                        }
                        break;
                    default:
                        // Codes 10 to 14 mean different things in each state, and each
                        // handleXMessage method covers one state's reactions.
                        switch (context.state) {
                            case UPDATED:
                                context.handleUpdatedMessage(msg);
                                break;
                            case NOT_UPDATED:
                                context.handleNotUpdatedMessage(msg);
                                break;
                            case SETTING_PRESENCE:
                                context.handleSettingMessage(msg);
                                break;
                            case UPDATING_PRESENCE:
                                context.handleUpdatingMessage(msg);
                                break;
                        }
                }
            }
        }
    }
}
