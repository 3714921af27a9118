/*
 * Reads and changes the caller IDs of the user's line over HTTP, running each request in an
 * AsyncTask and delivering the result on onPostExecute. Responses are parsed from JSON into
 * CallerId objects, and the shared singleton caches the last current caller ID and the last list.
 * The current ID and updates use the line URI with a "status" segment, while the list uses the
 * plain line URI. Formatting methods turn a CallerId into display text through localized strings.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallerIdManager {
	
	/**
	 * onError receives the HTTP status and body, or 0 and the exception message after an
	 * IOException.
	 */
	public static interface CallerIdCallback {
		void onSuccess(ArrayList<CallerId> ids);
		void onError(int statusCode, String content);
	}
	
	public static enum CallerIdType {
		ANONYMOUS, ACD, ACD_LIGHT, ATTENDANT, SWITCHBOARD, OFFICE_FIXED, PRIVATE_FIXED, OFFICE_MOBILE, PRIVATE_MOBILE;
		
	};
	
	/**
	 * Created on the first getInstance call and shared by every caller.
	 */
	static private CallerIdManager instance = null;
	/**
	 * Written on the background thread by fetchCurrentCallerId and returned by getCurrentCallerId;
	 * null until a fetch parses.
	 */
	private CallerId currentCallerId = null;
	private ArrayList<CallerId> callerIds = null;
	
	private CallerIdManager() {
		
	}
	
	public static CallerIdManager getInstance() {
		if (instance == null) {
			instance = new CallerIdManager();
		}
		return instance;
	}
	
	/**
	 * With true, a "status" path segment is appended to the line URI; with false, the URI is used
	 * as is. Returns null when there is no line URI, and that null becomes the request URL.
	 */
	private String buildStatusUrl(boolean status) {
		String mUrl = null;
		
		Uri getCurrentUri = ApiUris.userLineUri();
		if (getCurrentUri != null) {
			mUrl = (status) ? getCurrentUri.buildUpon().appendPath("status").build().toString() : getCurrentUri.toString();
		}
		return mUrl;
	}

	public void fetchCurrentCallerId(final CallerIdCallback callback) {
		final String url = buildStatusUrl(true);
		new AsyncTask<Void, ArrayList<CallerId>, ArrayList<CallerId>>() {
			int responseCode = 0;
			ArrayList<CallerId> result = null;
			String errorMessage = null;
			
			@Override
			protected ArrayList<CallerId> doInBackground(Void... params) {
				try {
					HttpResponse response = HttpClient.getInstance().get(url);
					responseCode = response.getStatusCode();
					if (responseCode == 200) {
						String responseString = response.getBody();
						JSONObject jsonObject;
						// Malformed JSON falls through to return null with responseCode still 200,
						// so the callback gets onSuccess(null).
						try {
							jsonObject = new JSONObject(responseString);
							result = new ArrayList<CallerId>();
							currentCallerId = parseCallerId(jsonObject);
							result.add(currentCallerId);
							return result;

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						errorMessage = response.getBody();
					}
				} catch (IOException e) {
					errorMessage = e.getMessage();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<CallerId> result) {

				// With no callback, the parsed ID is still cached in currentCallerId.
				if (callback == null) {
					return;
				}

				if (responseCode == 200) {
					callback.onSuccess(result);
				} else {
					// An IOException leaves the code at 0 and passes the exception message, so
					// callers see onError(0, message).
					callback.onError(responseCode, errorMessage);
				}
			}
		}.execute();
	}

	public void fetchCallerIds(final CallerIdCallback callback) {
		final String url = buildStatusUrl(false);
		new AsyncTask<Void, ArrayList<CallerId>, ArrayList<CallerId>>() {
			int responseCode = 0;
			String errorMessage = null;
			
			@Override
			protected ArrayList<CallerId> doInBackground(Void... params) {
				try {
					HttpResponse response = HttpClient.getInstance().get(url);
					responseCode = response.getStatusCode();
					if (responseCode == 200) {
						String responseString = response.getBody();
						// parseCallerIds never returns null; malformed JSON caches and delivers an
						// empty list.
						callerIds = parseCallerIds(responseString);
						return callerIds;

					} else {
						errorMessage = response.getBody();
					}
				} catch (IOException e) {
					errorMessage = e.getMessage();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ArrayList<CallerId> ids) {
				if (callback == null) {
					return;
				}

				if (responseCode == 200) {
					callback.onSuccess(ids);
				} else {
					callback.onError(responseCode, errorMessage);
				}
			}
		}.execute();
	}
	
	/**
	 * Yields "number (label)", for example a number with the mobile label. An anonymous ID yields
	 * only the localized anonymous text; a null id, or an anonymous ID with a null context, yields
	 * "".
	 */
	public String formatCallerId(CallerId id, Context context) {
		if (id != null) {
			if (id.getCategory() != CallerIdType.ANONYMOUS) {
				String dispName = getDisplayName(id, context);
				String result = id.getNumber() + " (" + dispName + ")";
				return result;
			} else if (context != null) {
				String anon = context.getString(R.string.callerid_anonymous);
				return anon;
			}
		}
		return "";
		
	}

	public void updateCallerIdType(final int groupId, final CallerIdType type, final CallerIdCallback callback) {
		final String url = buildStatusUrl(true);
		new AsyncTask<Void, Boolean, Boolean>() {
			
			int responseCode = 0;
			String errorMessage = null;
			
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The body is {"groupId": ..., "type": enum name}, built by buildCallerIdJson.
					String callerId = buildCallerIdJson(groupId, type);
					String responseString;
					HttpResponse response = HttpClient.getInstance().post(url, callerId, "application/json; charset=utf-8");
					responseCode = response.getStatusCode();
					if (responseCode == 200) {
						return true;
					} else {
						
						responseString = response.getBody();
						errorMessage = responseString;
					}
				} catch (IOException e) {
					errorMessage = e.getMessage();
				}

				return false;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// Success carries an empty list. The callback is called without a null check here,
				// so it must be non-null.
				if (result) {
					callback.onSuccess(new ArrayList<CallerId>());
				} else {
					callback.onError(responseCode, errorMessage);
				}
			}

		}.execute();
	}
	
	/**
	 * Three shapes are accepted: {"lines":[...]}, {"lines":{"line":[...]}} and {"line":[...]}. Any
	 * other shape or malformed JSON gives an empty list, and an exception mid-array keeps the
	 * entries parsed before it.
	 */
	public ArrayList<CallerId> parseCallerIds(String response) {
		ArrayList<CallerId> list = new ArrayList<CallerId>();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			
			JSONArray lines = jsonObject.optJSONArray("lines");
			if (lines != null) {
				for (int i = 0; i < lines.length(); i++) {
					CallerId next = parseCallerId(lines.getJSONObject(i));
					list.add(next);
				}
			} else if (jsonObject.optJSONObject("lines") != null) {
				JSONArray lines1 = jsonObject.optJSONObject("lines").optJSONArray("line");
				if (lines1 != null) {
					for (int i = 0; i < lines1.length(); i++) {
						CallerId next = parseCallerId(lines1.getJSONObject(i));
						list.add(next);
					}
				}
			} else if (jsonObject.optJSONArray("line") != null) {
				JSONArray lines2 = jsonObject.optJSONArray("line");
				if (lines2 != null) {
					for (int i = 0; i < lines2.length(); i++) {
						CallerId next = parseCallerId(lines2.getJSONObject(i));
						list.add(next);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	public CallerId parseCallerId(JSONObject lineObject) {

		// A null input yields an empty CallerId. A JSONException stops at the failing key but
		// still returns the fields set so far.
		CallerId object = new CallerId();

		try {
			if (lineObject != null) {
				if (lineObject.has("groupId")) {
					object.setRank(lineObject.getInt("groupId"));
				}
				if (lineObject.has("type")) {
					String typeString = lineObject.getString("type");
					// Matching uses the enum constant names and is case-sensitive; an unknown type
					// leaves the category unset.
					if (typeString.equals(CallerIdType.ACD.toString())) {
						object.setCategory(CallerIdType.ACD);
					} else if (typeString.equals(CallerIdType.ACD_LIGHT.toString())) {
						object.setCategory(CallerIdType.ACD_LIGHT);
					} else if (typeString.equals(CallerIdType.ANONYMOUS.toString())) {
						object.setCategory(CallerIdType.ANONYMOUS);
					} else if (typeString.equals(CallerIdType.ATTENDANT.toString())) {
						object.setCategory(CallerIdType.ATTENDANT);
					} else if (typeString.equals(CallerIdType.SWITCHBOARD.toString())) {
						object.setCategory(CallerIdType.SWITCHBOARD);
					} else if (typeString.equals(CallerIdType.OFFICE_FIXED.toString())) {
						object.setCategory(CallerIdType.OFFICE_FIXED);
					} else if (typeString.equals(CallerIdType.OFFICE_MOBILE.toString())) {
						object.setCategory(CallerIdType.OFFICE_MOBILE);
					} else if (typeString.equals(CallerIdType.PRIVATE_FIXED.toString())) {
						object.setCategory(CallerIdType.PRIVATE_FIXED);
					} else if (typeString.equals(CallerIdType.PRIVATE_MOBILE.toString())) {
						object.setCategory(CallerIdType.PRIVATE_MOBILE);
					}
				}
				if (lineObject.has("number")) {
					object.setNumber(lineObject.getString("number"));
				}
				if (lineObject.has("name")) {
					object.setDisplayName(lineObject.getString("name"));
				}
				if (lineObject.has("active")) {
					object.setHidden(lineObject.getBoolean("active"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}
	
	private String buildCallerIdJson(int groupId, CallerIdType type) {
		JSONObject iObj = new JSONObject();
		try {
			iObj.put("groupId", groupId);
			iObj.put("type", type.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return iObj.toString();
	}
	
	/**
	 * ACD, ACD_LIGHT and ATTENDANT show the ID's own name; the other categories map to localized
	 * labels. A null context, id or category gives "".
	 */
	public String getDisplayName(CallerId id, Context context) {
		String dispName = "";
		if (context != null && id != null && id.getCategory() != null) {
			switch (id.getCategory()) {
			case ANONYMOUS:
				dispName = context.getString(R.string.callerid_anonymous);
				break;
			case PRIVATE_FIXED:
				dispName = context.getString(R.string.callerid_private_fixed);
				break;
			case OFFICE_FIXED:
				dispName = context.getString(R.string.callerid_office_fixed);
				break;
			case OFFICE_MOBILE:
			case PRIVATE_MOBILE:
				dispName = context.getString(R.string.callerid_mobile);
				break;
			case SWITCHBOARD:
				dispName = context.getString(R.string.callerid_switchboard);
				break;
			case ACD:
			case ACD_LIGHT:
			case ATTENDANT:
				dispName = id.getName();
				break;
			default:
				dispName = context.getString(R.string.callerid_other);
			}
		}
		return dispName;
	}

	/**
	 * Null until fetchCurrentCallerId has parsed a response.
	 */
	public CallerId getCurrentCallerId() {
		return currentCallerId;
	}

}
