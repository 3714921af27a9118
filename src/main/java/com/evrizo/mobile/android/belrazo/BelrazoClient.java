/*
 * Sends JSON requests to a collaboration service and a conference service through one shared
 * Volley queue, and turns some responses and error bodies into app-level values.
 * createBinderWithUsers chains two requests: the binder returned by createBinder supplies the id
 * that becomes a path segment of the follow-up add or invite call, and a preference flag decides
 * which of the two is used. Error bodies from that follow-up call are decoded to detect a
 * participant-limit error and build a localized message from its cap. Each request method returns
 * without sending anything, and without calling any listener or callback, when its base URI is
 * null.
 */
package com.evrizo.mobile.android.belrazo;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.evrizo.mobile.android.ApiUris;
import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.BelrazoManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.belrazo.model.ErrorResponse;
import com.evrizo.mobile.android.belrazo.model.LinkedOrganisation;
import com.evrizo.mobile.android.belrazo.model.BelrazoCredentialsDTO;
import com.evrizo.mobile.android.http.volley.CacheManager;
import com.evrizo.mobile.android.network.volley.JsonPostRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BelrazoClient {

    /**
     * Created lazily by getInstance, so the Context passed on the first call is the one used to
     * obtain the queue.
     */
    private static BelrazoClient instance;

    public static class Marker { }

    /**
     * Taken from CacheManager once in the constructor; every request in this class is added to
     * this queue.
     */
    private RequestQueue queue;

    private BelrazoClient(Context context) {
        CacheManager cacheManager = CacheManager.getInstance(context);
        queue = cacheManager.getRequestQueue();
        new Marker();
    }

    /**
     * Later calls return the existing instance and ignore the context they pass.
     */
    public static BelrazoClient getInstance(Context context) {
        if (instance == null) {
            instance = new BelrazoClient(context);
        }
        return instance;
    }

    /**
     * POSTs a stream or regular binder payload for webMeetId to the collaboration base URI plus
     * "/binder"; the response JSON goes to listener as-is.
     */
    public void createBinder(boolean isStream, final String webMeetId, final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {

        BinderData binderData;
        if (isStream) {
            binderData = BinderData.createStream(webMeetId);
        } else {
            binderData = BinderData.create(webMeetId);
        }

        Uri baseUri = ApiUris.collaborationUri();
        if (baseUri == null) {
            return;
        }

        Uri.Builder builder = baseUri.buildUpon();
        builder.appendPath("binder");

        // getHeaders is overridden in each request here so that the header map holds only Accept:
        // application/json.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, builder.build().toString(), binderData.toJson(), listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String , String> params = new HashMap<>();
                params.put("Accept", "application/json");
                return params;
            }
        };
        // A single attempt with a 30 second timeout, so a failed POST is never resent by Volley.
        request.setRetryPolicy(defaultRetryPolicy());
        queue.add(request);
    }


    /**
     * Body shape is {"users":[{"user":{...}}, ...]}, one element per participant from
     * ParticipantPayload; an empty list still sends an empty "users" array. The path is the base
     * URI, then binderId, then "addteamuser".
     */
    public void addTeamUsers(String binderId, List<Participant> participants, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        JSONArray usersArray = new JSONArray();
        for (Participant participant: participants) {
            usersArray.put(new ParticipantPayload(participant).toJson());
        }

        JSONObject payloadJson = new JSONObject();
        try {
            // putOpt with a non-null array does not throw; the try only satisfies the checked
            // JSONException.
            payloadJson.putOpt("users", usersArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The URI check comes after the payload is built, so when it is null the payload is
        // discarded and neither listener runs.
        Uri baseUri = ApiUris.collaborationUri();
        if (baseUri == null) {
            return;
        }

        Uri.Builder builder = baseUri.buildUpon();
        builder.appendPath(binderId);
        builder.appendPath("addteamuser");

        Request<JSONObject> request = new JsonPostRequest(Request.Method.POST, builder.build().toString(), payloadJson, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String , String> params = new HashMap<>();
                params.put("Accept", "application/json");
                return params;
            }
        };
        request.setRetryPolicy(defaultRetryPolicy());
        queue.add(request);
    }

    /**
     * Same payload and headers as addTeamUsers; only the last path segment differs
     * ("inviteteamuser").
     */
    public void inviteTeamUsers(String binderId, List<Participant> participants, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        JSONArray usersArray = new JSONArray();
        for (Participant participant: participants) {
            usersArray.put(new ParticipantPayload(participant).toJson());
        }

        JSONObject payloadJson = new JSONObject();
        try {
            payloadJson.putOpt("users", usersArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Uri baseUri = ApiUris.collaborationUri();
        if (baseUri == null) {
            return;
        }

        Uri.Builder builder = baseUri.buildUpon();
        builder.appendPath(binderId);
        builder.appendPath("inviteteamuser");

        Request<JSONObject> request = new JsonPostRequest(Request.Method.POST, builder.build().toString(), payloadJson, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String , String> params = new HashMap<>();
                params.put("Accept", "application/json");
                return params;
            }
        };
        request.setRetryPolicy(defaultRetryPolicy());
        queue.add(request);
    }

    /**
     * Returns "" when there is no network response (for example a timeout) or no body, or when the
     * charset named in the headers is unsupported; otherwise the body decoded with the charset
     * from Content-Type, which Volley's parser defaults to ISO-8859-1 when none is given.
     */
    private String extractErrorBody(VolleyError volleyError) {
        String body = "";
        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            try {
                body = new String(volleyError.networkResponse.data, HttpHeaderParser.parseCharset(volleyError.networkResponse.headers));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return body;
    }

    /**
     * errCode is either an HTTP status, 500, 0 or 1, depending on which step of
     * createBinderWithUsers failed.
     */
    public interface BinderCallback {
        void onSuccess(String binderId);
        void onError(int errCode, String errMessage);
    }

    /**
     * Creates the binder first; only after its success response are participants added or invited
     * using the returned binder id. The callback therefore gets exactly one onSuccess or onError
     * per call, unless a base URI is null, in which case it gets neither.
     */
    public void createBinderWithUsers(boolean isStream, final String webMeetId, final List<Participant> participants, final BinderCallback callback) {

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final BinderData binder = BinderData.fromJson(response);
                // With a null or empty participant list no second request is made and success is
                // reported straight away with the new binder id.
                if (participants != null && participants.size() > 0) {
                    Response.Listener<JSONObject> inviteTeamResponse = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (callback != null) {
                                callback.onSuccess(binder.id);
                            }
                        }
                    };

                    Response.ErrorListener inviteTeamErrorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Code 0 with a message means the participant limit was hit; any other
                            // failure of the second step is reported as code 1 with an empty
                            // message.
                            String msg = getMaxParticipantsError(error);
                            if (callback != null) {
                                if (!TextUtils.isEmpty(msg)) {
                                    callback.onError(0, msg);
                                } else {
                                    callback.onError(1, "");
                                }
                            }
                        }
                    };

                    // The flag defaults to false, so addTeamUsers is used unless the preference is
                    // set to true.
                    if (AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureLinkedOrgCollaboration, false)) {
                        inviteTeamUsers(binder.id, participants, inviteTeamResponse, inviteTeamErrorListener);
                    } else {
                        addTeamUsers(binder.id, participants, inviteTeamResponse, inviteTeamErrorListener);
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(binder.id);
                    }
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    try {
                        // When there is no network response, as with timeouts or lost connections,
                        // reading statusCode throws and the catch reports code 500 instead.
                        callback.onError(error.networkResponse.statusCode, "Stream not created " + error.getCause());
                    } catch (NullPointerException e) {
                        callback.onError(500, "Stream not created ");
                    }
                }
            }
        };
        createBinder(isStream, webMeetId, listener, errorListener);
    }

    /**
     * Fetches the credentials, saves them through BelrazoManager before notifying the callback, and
     * fills the missing URL fields with the built-in defaults.
     */
    public void fetchCredentials(final BelrazoManager.BelrazoCallback callback) {
        Uri baseUri = ApiUris.collaborationUri();
        if (baseUri == null) {
            return;
        }
        Uri.Builder builder = baseUri.buildUpon();
        builder.appendPath("credentials");
        String url = builder.build().toString();
        // With a null body and no method argument, Volley's JsonObjectRequest sends a GET.
        Request<JSONObject> credentialsRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        BelrazoCredentialsDTO belrazoCred = new BelrazoCredentialsDTO();
                        // optString gives "" for a missing key; the four URL fields below instead
                        // fall back to their built-in defaults.
                        belrazoCred.setClientId(response.optString("clientId"));
                        belrazoCred.setClientSecret(response.optString("clientSecret"));
                        belrazoCred.setOrgId(response.optString("orgId"));
                        belrazoCred.setMode(response.optString("mode"));
                        belrazoCred.setAppUrl(response.optString("appUrl", "https://www.collab.example"));
                        belrazoCred.setWssUrl(response.optString("wssUrl", "wss://www.collab.example:443"));
                        belrazoCred.setApiUrl(response.optString("apiUrl", "https://api.collab.example"));
                        belrazoCred.setJsUrl(response.optString("jsUrl", "https://www.collab.example/api/js/collab-latest.js"));
                        // A missing "linkedOrganisations" object yields null here, which
                        // parseOrganisations turns into an empty list.
                        JSONObject jOrgs = response.optJSONObject("linkedOrganisations");
                        belrazoCred.setLinkedOrganisations(parseOrganisations(jOrgs));

                        BelrazoManager.getInstance().saveCredentials(belrazoCred);
                        if (callback != null) {
                            callback.onCredentials(belrazoCred);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            // Any failure reports status 1 with "failed", and nothing is saved
                            // through BelrazoManager.
                            callback.onStatus(1, "failed");
                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String , String> params = new HashMap<>();
                params.put("Accept", "application/json");
                return params;
            }
        };

        credentialsRequest.setRetryPolicy(defaultRetryPolicy());
        queue.add(credentialsRequest);
    }

    /**
     * GETs the conference base URI plus orgId plus "webmeet"; an orgId containing "/" is encoded
     * by appendPath, not split into segments.
     */
    public void fetchWebMeet(String orgId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        Uri baseUri = ApiUris.conferenceUri();
        if (baseUri == null) {
            return;
        }
        Uri.Builder builder = baseUri.buildUpon();
        builder.appendPath(orgId).appendPath("webmeet");
        String url = builder.build().toString();
        Request<JSONObject> credentialsRequest = new JsonObjectRequest(url, null, listener, errorListener)
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String , String> params = new HashMap<>();
                params.put("Accept", "application/json");
                return params;
            }
        };

        // Unlike the other requests this one retries up to 5 times; Volley grows the timeout by
        // timeout * 2 on each retry, giving 20s, 60s, 180s, 540s, 1620s and 4860s across the six
        // attempts.
        credentialsRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 5, 2f));
        queue.add(credentialsRequest);
    }

    /**
     * Returns null unless the error body is valid JSON whose code is RESPONSE_ERROR_EXCEED_LIMIT
     * and whose message yields a cap; then it returns the localized max-participants string with
     * the cap inserted.
     */
    public String getMaxParticipantsError(VolleyError error) {
        String errMsg = null;
        String errorResponse = extractErrorBody(error);
        int cap = -1;
        if (!TextUtils.isEmpty(errorResponse) && AppUtils.isJsonValid(errorResponse)) {
            Gson gson = new Gson();
            ErrorResponse errResponse = gson.fromJson(errorResponse, ErrorResponse.class);
            if (errResponse != null) {
                // A parsed body without a code is not taken as the limit error.
                if ("RESPONSE_ERROR_EXCEED_LIMIT".equals(errResponse.getCode())) {
                    cap = parseParticipantCap(errResponse.getMessage());
                }
            }
        }
        // Only -1 means no cap was found; a parsed cap of 0 still produces a message.
        if (cap != -1) {
            // The cap is passed as a string argument to the resource's format placeholder.
            errMsg = EvrizoApplication.getInstance().getString(R.string.miteam_max_participants_reached_error, "" + cap);
        }
        return errMsg;
    }

    // Reads the number following "cap=" in a comma-separated message; -1 if none is found.
    private int parseParticipantCap(String errMsg) {
        int cap = -1;
        try {
            if (!TextUtils.isEmpty(errMsg) && errMsg.contains("cap=")) {
                // Example: "limit reached,cap=25" splits into "limit reached" and "cap=25"; the
                // latter splits on "=" into "cap" and "25", giving 25. If several tokens contain
                // "cap=", the last parsable one wins.
                StringTokenizer st = new StringTokenizer(errMsg, ",");
                while (st.hasMoreElements()) {
                    String item = st.nextToken();
                    if (item.contains("cap=")) {
                        StringTokenizer st1 = new StringTokenizer(item, "=");
                        // "cap=" with nothing after it has only one token and is skipped, leaving
                        // the earlier value.
                        if (st1.countTokens() > 1) {
                            st1.nextToken();
                            String capStr = st1.nextToken();
                            // A non-numeric value such as "cap= 25" throws NumberFormatException,
                            // which the outer catch swallows, returning whatever cap was set
                            // before.
                            cap = Integer.parseInt(capStr);
                        }
                    }
                }

            }
        } catch (Exception e) {}
        return cap;
    }

    /**
     * Reads the "organisations" array inside jOrgs; a null object or missing array gives an empty
     * list, and entries missing "collaborationOrgId" or "domain" get "" for that field.
     */
    private List<LinkedOrganisation> parseOrganisations(JSONObject jOrgs) {
        List<LinkedOrganisation> orgs = new ArrayList<>();
        if (jOrgs != null) {
            JSONArray jOrgArray = jOrgs.optJSONArray("organisations");
            if (jOrgArray != null) {
                for (int i=0; i<jOrgArray.length() ; i++) {
                    JSONObject jo = null;
                    try {
                        jo = (JSONObject) jOrgArray.get(i);
                        String collaborationOrgId = jo.optString("collaborationOrgId");
                        String domain = jo.optString("domain");

                        LinkedOrganisation org = new LinkedOrganisation();
                        org.setCollaborationOrgId(collaborationOrgId);
                        org.setDomain(domain);
                        orgs.add(org);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return orgs;
    }

    private RetryPolicy defaultRetryPolicy() {
        // 30 second timeout with zero retries, so the 1.0 backoff multiplier never takes effect.
        return new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30) , 0 , 1.0f);
    }
}
