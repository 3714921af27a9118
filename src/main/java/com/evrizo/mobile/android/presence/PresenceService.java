/*
 * Reads and writes a user's presence on the server and mirrors the result into the contacts
 * content provider. refreshIfStale checks on a background thread whether the stored presence is
 * older than 20 seconds, using a per-user time cached in memory and seeded from the provider's
 * timestamp column. If it is, fetchAndStore does a GET and writes the values back. updateRole,
 * updateNote and updateActivity send XML from buildPresenceXml on an AsyncTask and report on the
 * main thread. A per-user refreshing flag is set before a fetch and reset when it ends; while it
 * is true, refreshIfStale starts no thread.
 */
package com.evrizo.mobile.android.presence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evrizo.mobile.android.ApiUris;
import com.evrizo.mobile.android.contacts.json.JsonContactParser;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PresenceService {

	private static PresenceService instance = null;

	/**
	 * Time in milliseconds of the last successful fetch per user id, filled from the provider on
	 * first use and by fetchAndStore.
	 */
	private HashMap<String, Long> lastUpdateTimes = new HashMap<String, Long>();
	private ConcurrentHashMap<String, Boolean> refreshing = new ConcurrentHashMap<String, Boolean>();

	/**
	 * Returns the base contacts URI with the user id and "presence" appended, or null when there
	 * is no base URI. refreshIfStale returns early for empty ids, so they never reach it.
	 */
	private Uri buildSafePresenceUri(String userId) {

		// appendPath encodes the id (a space becomes %20), so it is appended as it is.
		String parsedUserId = userId;

		Uri uri;
		uri = ApiUris.contactsInfoUri();

		if (uri != null) {
			return uri.buildUpon().appendPath(parsedUserId).appendPath(
					"presence").build();
		}

		return uri;
	}

	public static PresenceService getInstance() {
		if (instance == null) {
			instance = new PresenceService();
		}
		return instance;
	}

	private PresenceService() {

	}

	/**
	 * Sends a document holding only the role; with no activity id, the "never" expiration is not
	 * written. A 200 reply counts as success even if its body is not JSON, because the body is
	 * still returned. Any other status, an I/O error or a missing URI ends in onFailure.
	 */
	public void updateRole(final String userId, final String role,
			final Context context, final PresenceCallback callback) {

		new AsyncTask<Void, String, String>() {

			@Override
			protected String doInBackground(Void... voids) {
				Uri presenceUri = buildPresenceUri(userId);
				if (presenceUri != null) {
					try {
						HttpResponse response = HttpClient
								.getInstance()
								.send(
										presenceUri.toString(),
										buildPresenceXml(null, role, null,
												"never", null),
										"application/xml; charset=utf-8");
						if (response.getStatusCode() == 200) {
							String contents = response.getBody();
							try {
								JSONObject json = new JSONObject(contents);
								json = json.optJSONObject("presence");
								if (json != null) {
									ContentValues contactValues = JsonContactParser
											.toContentValues(json);
									ContentResolver cr = context
											.getContentResolver();
									Uri uri = Uri.withAppendedPath(
											ContactsProvider.contactsUri, userId);
									// Writes the parsed presence fields onto the contact row whose
									// URI ends in the user id.
									cr.update(uri, contactValues, null, null);
								}
							} catch (final JSONException e) {
								e.printStackTrace();
							}
							return contents;
						}
					} catch (IOException e) {
						return null;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				if (s != null) {
					callback.onSuccess();
				} else {
					callback.onFailure();
				}
			}
		}.execute();
	}

	/**
	 * Returns without calling the callback for an empty id or while a fetch for this user is
	 * running. Otherwise a new thread fetches when the stored time is missing or stale. If the
	 * data is fresh, the callback is never called. After a fetch, the callback runs on that
	 * thread, not the main thread.
	 */
	public void refreshIfStale(final String userId, final Context context,
			final PresenceCallback callback) {

		final ContentResolver resolver = context.getContentResolver();

		if (TextUtils.isEmpty(userId)) {
			return;
		}

		Boolean b = refreshing.get(userId);
		boolean refreshingStatus = false;

		if (b != null) {
			refreshingStatus = b;
		}

		if (!refreshingStatus) {
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {

					Long lastUpdateTime = lastUpdateTimes.get(userId);

					if (lastUpdateTime == null) {

						// With no cached time, the raw contact row with this id is asked for its
						// timestamp. An empty or non-numeric value leaves the cache empty, which
						// counts as stale below.
						Uri uri = Uri.withAppendedPath(
								ContactsProvider.rawContactsUri, "");
						final String[] projection = new String[] { "timestamp" };
						final String selection = "id = ?";
						final String[] args = new String[] { userId };
						Cursor cursor = resolver.query(uri, projection,
								selection, args, null);

						if (cursor.moveToFirst()) {
							final String temp = cursor
									.getString(cursor
											.getColumnIndex("timestamp"));
							if (!TextUtils.isEmpty(temp)) {
								try {
									lastUpdateTime = Long.parseLong(temp);
									lastUpdateTimes.put(userId, lastUpdateTime);
								} catch (NumberFormatException e) {

								}
							}
						}
						cursor.close();
					}

					lastUpdateTime = lastUpdateTimes.get(userId);

					if (lastUpdateTime != null) {

						long delta = System.currentTimeMillis()
								- lastUpdateTime;

						// Example: a time 25000 ms ago gives delta 25000 and fetches; one 10000 ms
						// ago does nothing.
						if (delta > 20 * 1000) {
							refreshing.put(userId, true);
							fetchAndStore(userId, resolver, callback);
						}
					} else {
						refreshing.put(userId, true);
						fetchAndStore(userId, resolver, callback);
					}

				}
			});
			t.start();
		}
	}

	/**
	 * Runs on the caller's thread and resets the refreshing flag on every path, in the finally
	 * block or the else branch.
	 */
	private void fetchAndStore(final String userId,
			final ContentResolver resolver, final PresenceCallback callback) {
		Uri presenceUri = buildSafePresenceUri(userId);
		if (presenceUri != null) {
			HttpClient client = HttpClient.getInstance();
			try {
				HttpResponse response = client.get(presenceUri.toString());
				if (response.getStatusCode() == 200) {
					String body = response.getBody();
					try {
						JSONObject json = new JSONObject(body);
						// The reply may wrap the values in a presence object or give them at the
						// top level; both are accepted.
						json = json.optJSONObject("presence");
						if(json==null) {
							json = new JSONObject(body);
						}

						ContentValues contactValues = JsonContactParser
								.toContentValues(json);
						// The fetch time goes into the stored row, where refreshIfStale finds it
						// when the cache is empty, and into lastUpdateTimes.
						long ts = System.currentTimeMillis();
						contactValues.put("timestamp", ts);
						ContentResolver cr = resolver;
						Uri privateUri = Uri.withAppendedPath(
								ContactsProvider.contactsUri, userId);
						cr.update(privateUri, contactValues, null, null);
						lastUpdateTimes.put(userId, ts);
						// onSuccess runs before the finally block clears the refreshing flag.
						callback.onSuccess();
					} catch (JSONException e) {
						e.printStackTrace();
						callback.onFailure();
					}
				} else {
					callback.onFailure();
				}
			} catch (IOException e) {
				callback.onFailure();
				e.printStackTrace();
			} finally {
				refreshing.put(userId, false);
			}
		} else {
			// Without the server address, ticket or domain there is nothing to fetch.
			refreshing.put(userId, false);
			callback.onFailure();
		}
	}

	/**
	 * Unlike buildSafePresenceUri, this also returns null for an empty id, which makes the update
	 * methods report failure.
	 */
	private Uri buildPresenceUri(String userId) {
		Uri uri = ApiUris.contactsInfoUri();
		if ((uri != null) && (!TextUtils.isEmpty(userId))) {
			return uri.buildUpon().appendPath(userId).appendPath("presence")
					.build();
		}
		return null;
	}

	/**
	 * The activity block, with its optional expiration and available elements, appears only when
	 * presenceId is set. Note and role are added when non-null. Example: a note of "hi" alone
	 * gives the presence root holding just <note><![CDATA[hi]]></note>.
	 */
	private String buildPresenceXml(String presenceId, String role,
			String message, String expiration, Boolean busy) {

		StringBuilder presenceXml = new StringBuilder();
		presenceXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		presenceXml
				.append("<presence xmlns=\"http://evrizo.com/user/contact/3.4\">");
		if (presenceId != null) {
			presenceXml.append("<activity><id>" + escapeXml(presenceId) + "</id>");
			if (expiration != null) {
				presenceXml.append("<expiration>" + escapeXml(expiration)
						+ "</expiration>");
			}
			if (busy != null) {
				// A Boolean prints as true or false, so it needs no escaping.
				presenceXml.append("<available>" + busy + "</available>");
			}
			presenceXml.append("</activity>");
		}
		if (message != null) {
			presenceXml.append("<note>");
			// a "]]>" inside the note must not close the CDATA section
			presenceXml.append("<![CDATA[" + message.replace("]]>", "]]]]><![CDATA[>") + "]]>");
			presenceXml.append("</note>");
		}
		if (role != null) {
			presenceXml.append("<role>" + escapeXml(role) + "</role>");
		}
		presenceXml.append("</presence>");
		return presenceXml.toString();
	}

	/**
	 * & is replaced first so the ampersands of entities added afterwards are not escaped again:
	 * "a<b" becomes "a&lt;b", not "a&amp;lt;b".
	 */
	private static String escapeXml(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Same flow as updateRole, but sends only the note; the contact row is updated only when the
	 * reply holds a presence object.
	 */
	public void updateNote(final String userId, final String note,
			final Context context, final PresenceCallback callback) {
		new AsyncTask<Void, String, String>() {

			@Override
			protected String doInBackground(Void... objects) {
				Uri uri = buildPresenceUri(userId);
				if (uri != null) {
					try {
						HttpResponse response = HttpClient
								.getInstance()
								.send(
										uri.toString(),
										buildPresenceXml(null, null, note,
												"never", null),
										"application/xml; charset=utf-8");
						if (response.getStatusCode() == 200) {
							String body = response.getBody();
							try {
								JSONObject json = new JSONObject(body);
								json = json.optJSONObject("presence");
								if (json != null) {
									ContentValues presenceValues = JsonContactParser
											.toContentValues(json);
									ContentResolver cr = context
											.getContentResolver();
									Uri privateUri = Uri.withAppendedPath(
											ContactsProvider.contactsUri, userId);
									cr
											.update(privateUri, presenceValues,
													null, null);
								}
							} catch (final JSONException e) {
								e.printStackTrace();
							}
							return body;
						}
						return null;
					} catch (IOException e) {
						return null;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				if (s != null) {
					callback.onSuccess();
				} else {
					callback.onFailure();
				}
			}
		}.execute();
	}

	/**
	 * Sends the activity id with its expiration and busy value; a null busy leaves out the
	 * available element. Unlike the note and role updates, a reply without a presence object is
	 * stored whole.
	 */
	public void updateActivity(final String userId, final String activityId,
			final Boolean busy, final String expiration,
			final Context context, final PresenceCallback callback) {
		new AsyncTask<Void, String, String>() {

			@Override
			protected String doInBackground(Void... voids) {
				Uri uri = buildPresenceUri(userId);
				if (uri != null) {
					try {
						HttpResponse response = HttpClient.getInstance().send(
								uri.toString(),
								buildPresenceXml(activityId, null, null,
										expiration, busy),
								"application/xml; charset=utf-8");
						if (response.getStatusCode() == 200) {
							String body = response.getBody();
							try {
								JSONObject json = new JSONObject(body);
								JSONObject presenceJson = json.optJSONObject("presence");
								ContentValues presenceValues = JsonContactParser
										.toContentValues(presenceJson != null ? presenceJson : json);
								ContentResolver cr = context
										.getContentResolver();
								Uri privateUri = Uri.withAppendedPath(
										ContactsProvider.contactsUri, userId);
								cr.update(privateUri, presenceValues, null,
										null);
							} catch (final JSONException e) {
								e.printStackTrace();
							}
							return body;
						}
						return null;
					} catch (IOException e) {
						return null;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(String s) {
				if (s != null) {
					callback.onSuccess();
				} else {
					callback.onFailure();
				}
			}
		}.execute();
	}

}
