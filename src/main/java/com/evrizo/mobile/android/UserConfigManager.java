/*
 * Downloads the user's mobile configuration from a service URL and stores feature flags, profile
 * values and URLs in AppPreferences. Activities, roles, answer places and directory fields are
 * kept in memory, and activities are also persisted as JSON strings. One instance runs a small
 * state machine: update requests and timers post messages to a Handler on the main looper, which
 * dispatches them by the current ConfigState, and entering UPDATING starts a background download.
 * A 200 response is parsed by parseConfig and reported as an updated message, which moves to
 * CONFIGURED and schedules the next refresh; a failure reports an error message, which moves to
 * ERROR and retries after 30 seconds. Listeners get onBeforeUpdate on the main thread, while
 * onUpdated and most onError calls come from the download's worker thread.
 */
package com.evrizo.mobile.android;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import com.google.gson.Gson;
import com.evrizo.mobile.android.AppPreferences.PrefKey;
import com.evrizo.mobile.android.AppPreferences.TransferType;
import com.evrizo.mobile.android.eventchannel.EventChannelConfig;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpRequest;
import com.evrizo.mobile.android.net.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UserConfigManager {
	/**
	 * Feature names as the server lists them and as downloadConfig announces them in request
	 * headers; applyFeature matches some branches by these constants and others by string
	 * literals, so renaming a constant does not rename every match.
	 */
	public enum FeatureName {
		commLog, mobileTransferType, acdAttendantGroups, mobileVoIP, scheduledPresence, presenceUntilNextWorkingDay, availabilityOverride, diversion, activityDiversion, contactStatus, conference, federatedQueues,
		directoryFields, httpInitiatedTransfer, contactScheduledPresence, collaboration, miTeamCollaboration, outboundCallerId, groupsCallLog, groupsCallLogv2, downloadVoiceMail, groups, mobileVoIPSettings, linkedOrgCollaboration, callRecordingControl, updateUserPhoto, cardDav, conferenceEnhanced
	}

	/**
	 * Created lazily by getInstance; its Handler and state are what every posted message refers
	 * to.
	 */
	private static UserConfigManager instance;
	/**
	 * Activity id to activity, wrapped as a synchronized map because parseConfig fills it on the
	 * download thread while getters read it elsewhere; after construction its contents are changed
	 * in place, so views from getActivities stay attached to it.
	 */
	private Map<String, UserActivity> activities = Collections.synchronizedMap(new LinkedHashMap<String, UserActivity>());
	/**
	 * Field id to field; parseConfig puts entries by id, and a miss in getDirectoryField triggers
	 * a refresh.
	 */
	private Map<String, DirectoryField> directoryFields = Collections.synchronizedMap(new LinkedHashMap<String, DirectoryField>());
	/**
	 * Role id to role in server order; the map itself is not synchronized, so each access in this
	 * class locks on the map object.
	 */
	private LinkedHashMap<String, Role> roles = new LinkedHashMap<String, Role>();
	/**
	 * Cleared at the start of each parseConfig and refilled by parseAnswerPlace.
	 */
	private ArrayList<AnswerPlace> answerPlaces = new ArrayList<AnswerPlace>();
	/**
	 * Copy-on-write so listeners can be added or removed while a notify loop runs on another
	 * thread; being a set, adding the same listener twice has no effect.
	 */
	private Set<StatusListener> listeners = new CopyOnWriteArraySet<StatusListener>();
	/**
	 * True once a user name is stored or a download got HTTP 200; isLoaded uses it to decide
	 * whether to request an update.
	 */
	private boolean loaded = false;
	/**
	 * All state transitions run on the main looper through this handler.
	 */
	private Handler handler = new ConfigHandler(this);
	/**
	 * Read by ConfigHandler to choose the handler method for each message; only setState writes
	 * it.
	 */
	private ConfigState state = ConfigState.UNCONFIGURED;
	/**
	 * The privacy and legal URLs live in memory only; a parse that reaches them sets them from the
	 * config, or to null when the key is absent.
	 */
	private String privacyUrl;
	private String legalUrl;
	/**
	 * User agent computed once at construction and reused in every EventChannelConfig.
	 */
	private String appInfo = AppUtils.getUserAgent(EvrizoApplication.getInstance());

	/**
	 * A stored user name marks the manager loaded before any download, so isLoaded does not post a
	 * request; persisted activities are restored so the activity getters work before the first
	 * download.
	 */
	private UserConfigManager() {
		if (AppPreferences.getInstance().hasUserName()) {
			setLoaded(true);
		}
		loadActivities();
	}

	/**
	 * Writes one feature entry into its preference key; a null object or an unknown or missing
	 * name changes nothing. Enabled flags count only the exact string "true", so "TRUE" or a
	 * missing or null enabled stores false; for example {"name":"conference","enabled":"true"}
	 * sets FeatureConference to true. Because parseConfig runs resetFeatures first, a feature
	 * missing from the list keeps its reset default.
	 */
	private void applyFeature(JSONObject o) throws JSONException {
		if (o != null) {
			// commLog and acdAttendantGroups use optString, which yields an empty string for a
			// missing enabled, so they also store false.
			if (o.has("name") && "commLog".equals(o.getString("name"))) {
				AppPreferences.getInstance().setBoolean(PrefKey.FeatureLog, "true".equals(o.optString("enabled")));
			} else if (o.has("name") && "acdAttendantGroups".equals(o.getString("name"))) {
				AppPreferences.getInstance().setBoolean(PrefKey.FeatureACD, "true".equals(o.optString("enabled")));
			} else if (o.has("name") && "mobileTransferType".equals(o.get("name"))) {
				if (o.getString("value").equalsIgnoreCase(TransferType.ATTENDED_TRANSFER.name())) {
					AppPreferences.getInstance().setInt(PrefKey.FeatureTransfer, TransferType.ATTENDED_TRANSFER.ordinal());
				} else if (o.getString("value").equalsIgnoreCase(TransferType.BLIND_TRANSFER.name())) {
					AppPreferences.getInstance().setInt(PrefKey.FeatureTransfer, TransferType.BLIND_TRANSFER.ordinal());
				}
			} else if (o.has("name") && "mobileVoIP".equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureVoip, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureVoip, false);
				}
			} else if (o.has("name") && "scheduledPresence".equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureSchedulePresence, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureSchedulePresence, false);
				}
			} else if (o.has("name") && "presenceUntilNextWorkingDay".equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeaturePresenceUntilNextWorkingDay, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeaturePresenceUntilNextWorkingDay, false);
				}
			} else if (o.has("name") && "availabilityOverride".equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureAvailabilityOverride, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureAvailabilityOverride, false);
				}
			} else if (o.has("name") && "diversion".equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureDiversion, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureDiversion, false);
				}
			} else if (o.has("name") && "activityDiversion".equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureActivityDiversion, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureActivityDiversion, false);
				}
			} else if (o.has("name") && "contactStatus".equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureContactStatus, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureContactStatus, false);
				}
			} else if (o.has("name") && "conference".equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureConference, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureConference, false);
				}
			} else if (o.has("name") && "directoryFields".equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureDirectoryFields, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureDirectoryFields, false);
				}
			} else if (o.has("name") && "federatedQueues".equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeaturefederatedQueues, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeaturefederatedQueues, false);
				}
			} else if (o.has("name") && "httpInitiatedTransfer".equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureHTTPTransfer, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureHTTPTransfer, false);
				}
			} else if (o.has("name") && "contactScheduledPresence".equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureContactScheduledPresence, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureContactScheduledPresence, false);
				}
			} else if (o.has("name") && "collaboration".equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureCollaboration, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureCollaboration, false);
				}
			} else if (o.has("name") && "miTeamCollaboration".equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureRooms, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureRooms, false);
				}
			} else if (o.has("name") && "outboundCallerId".equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureOutboundCallerId, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureOutboundCallerId, false);
				}
			} else if (o.has("name") && FeatureName.groupsCallLog.name().equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureGroupsCallLog, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureGroupsCallLog, false);
				}
			} else if (o.has("name") && FeatureName.downloadVoiceMail.name().equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureDownloadVoiceMail, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureDownloadVoiceMail, false);
				}
			} else if (o.has("name") && "groups".equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					boolean value = Boolean.valueOf(o.getString("enabled"));
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureGroups, value);
				}
			} else if (o.has("name") && FeatureName.groupsCallLogv2.name().equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureGroupsCallLogV2, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureGroupsCallLogV2, false);
				}
			} else if (o.has("name") && FeatureName.mobileVoIPSettings.name().equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureMobileVoipSettings, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureMobileVoipSettings, false);
				}
			} else if (o.has("name") && FeatureName.linkedOrgCollaboration.name().equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureLinkedOrgCollaboration, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureLinkedOrgCollaboration, false);
				}
			} else if (o.has("name") && FeatureName.callRecordingControl.name().equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureCallRecordingControl, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureCallRecordingControl, false);
				}
			} else if (o.has("name") && FeatureName.updateUserPhoto.name().equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureUpdateUserPhoto, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureUpdateUserPhoto, false);
				}
			} else if (o.has("name") && FeatureName.cardDav.name().equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureCardDav, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureCardDav, false);
				}
			} else if (o.has("name") && FeatureName.conferenceEnhanced.name().equals(o.get("name"))) {
				if (o.has("enabled") && !o.isNull("enabled")) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureConferenceEnhanced, "true".equals(o.getString("enabled")));
				} else {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureConferenceEnhanced, false);
				}
			}
		}
	}

	/**
	 * Runs on the main looper from setState(UPDATING): it tells listeners an update starts, builds
	 * the request and hands it to an AsyncTask. Without a service URL it falls back to
	 * UNCONFIGURED and waits for a later update or scheduled message. Otherwise the state stays
	 * UPDATING until the task posts an updated or error message.
	 */
	private void downloadConfig() {
		notifyBeforeUpdate();

		String baseUrl = AppPreferences.getInstance().getServiceUrl(2, null);
		if (baseUrl == null) {
			setState(ConfigState.UNCONFIGURED);
			return;
		}
		// The locale is appended with '&', which assumes the service URL already carries a query.
		String url = baseUrl + "&lang=" + AppUtils.getSystemLocale();

		try {
			HttpRequest request = new HttpRequest(url, null, 0);

			// One X-Evrizo-Supported header is set per feature the client understands; each new
			// FeatureName should also be announced here.
			request.setHeader("Evrizo-App-Info", AppUtils.getFullVersion(EvrizoApplication.getInstance()));
			request.setHeader("X-Evrizo-Supported", FeatureName.mobileVoIP.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.scheduledPresence.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.acdAttendantGroups.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.commLog.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.directoryFields.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.mobileTransferType.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.presenceUntilNextWorkingDay.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.availabilityOverride.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.diversion.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.activityDiversion.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.contactStatus.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.conference.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.federatedQueues.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.httpInitiatedTransfer.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.contactScheduledPresence.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.collaboration.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.miTeamCollaboration.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.outboundCallerId.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.groupsCallLog.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.downloadVoiceMail.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.groupsCallLogv2.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.groups.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.mobileVoIPSettings.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.linkedOrgCollaboration.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.callRecordingControl.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.updateUserPhoto.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.cardDav.name());
			request.setHeader("X-Evrizo-Supported", FeatureName.conferenceEnhanced.name());
			// The network call, the JSON parse and the preference writes all happen on the worker
			// thread; onPostExecute is empty, so results reach the state machine only through
			// handler messages.
			new AsyncTask<HttpRequest, Void, Void>() {
				// Kept on the task so the non-200 branch can report the exact HTTP code.
				int statusCode = 0;

				@Override
				protected Void doInBackground(HttpRequest... requests) {
					HttpRequest r = requests[0];
					try {
						HttpResponse response = HttpClient.getInstance().execute(r);
						statusCode = response.getStatusCode();
						// Only 200 counts as success; any other code, for example 404, becomes
						// notifyError(404, null), which moves UPDATING to ERROR.
						if (statusCode == 200) {
							// loaded is set before parsing, so isLoaded turns true even if the
							// body later fails to parse.
							setLoaded(true);
							try {
								String body = response.getBody();
								// A body whose top-level value is not an object throws
								// ClassCastException, reported like a parse failure with status
								// -1.
								JSONObject o = (JSONObject) new JSONTokener(body).nextValue();
								parseConfig(o);
								// The updated message is posted before listeners run, and the
								// handler then moves UPDATING to CONFIGURED on the main looper;
								// since onUpdated runs here on the worker thread, listeners may
								// see the state before or after that change.
								Message message1 = Message.obtain();
								message1.arg1 = MSG_UPDATED;
								message1.what = MSG_UPDATED;
								message1.obj = "";
								handler.sendMessage(message1);
								notifyUpdated();
							} catch (ClassCastException e) {
								e.printStackTrace();
								notifyError(-1, e);
							} catch (IOException e) {
								e.printStackTrace();
								notifyError(-1, e);
							} catch (JSONException e) {
								e.printStackTrace();
								notifyError(-1, e);
							}
						} else {
							notifyError(statusCode, null);
						}
					} catch (IOException e) {
						notifyError(500, e);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
				}
			}.execute(request);

		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			notifyError(-1, e1);
		}
	}

	/**
	 * Called on the download thread after a successful parse.
	 */
	private void notifyUpdated() {
		for (StatusListener listener : listeners) {
			listener.onUpdated();
		}
	}

	/**
	 * Called on the main looper at the start of every download attempt, retries included, even
	 * when no service URL is set and no request is sent.
	 */
	private void notifyBeforeUpdate() {
		for (StatusListener listener : listeners) {
			listener.onBeforeUpdate();
		}
	}

	/**
	 * Creates the manager on first use; the constructor reads AppPreferences and the application
	 * instance, so both must be ready before the first call.
	 */
	public static UserConfigManager getInstance() {
		if (instance == null) {
			instance = new UserConfigManager();
		}
		return instance;
	}

	/**
	 * Sets the feature flags below to their defaults before a new feature list is applied: groups
	 * and updateUserPhoto default to true, the others to false. The transfer type is not touched
	 * here, so it keeps its last value unless the list or parseConfig sets it.
	 */
	private void resetFeatures() {
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureVoip, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureLog, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureACD, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureSchedulePresence, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeaturePresenceUntilNextWorkingDay, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureAvailabilityOverride, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureDiversion, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureActivityDiversion, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureContactStatus, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureConference, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeaturefederatedQueues, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureHTTPTransfer, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureContactScheduledPresence, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureCollaboration, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureOutboundCallerId, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureRooms, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureGroupsCallLog, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureDownloadVoiceMail, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureGroupsCallLogV2, false);
		// Use the default behavior for groups
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureGroups, true);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureMobileVoipSettings, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureLinkedOrgCollaboration, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureCallRecordingControl, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureUpdateUserPhoto, true);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureCardDav, false);
		AppPreferences.getInstance().setBoolean(PrefKey.FeatureConferenceEnhanced, false);
	}

	/**
	 * Rebuilds the activity map from the JSON strings saveActivities stored under "acti"; because
	 * they were saved as a HashSet, the restored order need not match server order. An empty
	 * stored set leaves the map empty.
	 */
	private void loadActivities() {
		Gson gson = new Gson();
		activities = Collections.synchronizedMap(new LinkedHashMap<String, UserActivity>());
		Set<String> set = AppPreferences.getInstance().getStringSet("acti");
		for (String a : set) {
			UserActivity activity = gson.fromJson(a, UserActivity.class);
			activities.put(activity.getId(), activity);
		}
	}

	/**
	 * Serializes each activity with Gson and stores them as one string set; the "acti" key must
	 * match the one loadActivities reads.
	 */
	private void saveActivities() {
		Set<String> set = new HashSet<String>();
		Gson gson = new Gson();
		for (UserActivity a : activities.values()) {
			set.add(gson.toJson(a));
		}
		AppPreferences.getInstance().setStringSet("acti", set);
	}

	/**
	 * Copies the values under the roles lock and wraps the copy, so callers get a read-only
	 * snapshot that later downloads do not change.
	 */
	public Collection<Role> getRoles() {
		synchronized (roles) {
			return Collections.unmodifiableCollection(new ArrayList<Role>(roles.values()));
		}
	}

	/**
	 * Same snapshot as getRoles, but as a modifiable list the caller owns.
	 */
	public ArrayList<Role> getRoleList() {
		synchronized (roles) {
			return new ArrayList<Role>(roles.values());
		}
	}

	/**
	 * Stored as a string that defaults to "true"; parseBoolean ignores case, and any other text,
	 * such as "yes", means false.
	 */
	public boolean isImEnabled() {
		return Boolean.parseBoolean(AppPreferences.getInstance().getString(PrefKey.ImEnabled, Boolean.TRUE.toString()));
	}

	/**
	 * Has a side effect: while not loaded, each call posts another update request 100 ms ahead and
	 * still returns false, since the download runs later.
	 */
	public boolean isLoaded() {
		if (!loaded) {
			requestUpdate();
		}
		return loaded;
	}

	/**
	 * Posts MSG_UPDATING after UPDATING_TIMEOUT (100 ms). In UNCONFIGURED, CONFIGURED or ERROR it
	 * starts a download; in UPDATING it is dropped, so repeated calls during a download do not
	 * stack requests.
	 */
	public void requestUpdate() {
		Message o = Message.obtain();
		o.arg1 = MSG_UPDATING;
		o.what = MSG_UPDATING;
		o.obj = "";
		// Both what and arg1 carry the code: the handler methods switch on arg1, while
		// removeMessages in scheduleDownload matches on what.
		handler.sendMessageDelayed(o, UPDATING_TIMEOUT);
	}

	/**
	 * While a download is in flight only its outcome counts: MSG_UPDATED goes to CONFIGURED and
	 * MSG_ERROR to ERROR, and further update or scheduled messages are dropped rather than queued.
	 */
	private void handleUpdatingMessage(Message msg) {
		switch (msg.arg1) {
		case MSG_UPDATED:
			setState(ConfigState.CONFIGURED);
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Logger2.debug(TAG, "unhandled event: " + msg.arg1);
			}
			break;
		case MSG_ERROR:
			setState(ConfigState.ERROR);
			break;
		case MSG_UPDATING:
		case MSG_SCHEDULED:
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Logger2.debug(TAG, "Alreday updating");
			}
			break;
		default:
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Logger2.debug(TAG, "unhandled event: " + msg.arg1);
			}
			break;
		}
	}

	/**
	 * In ERROR the 30-second retry arrives as MSG_SCHEDULED and starts a new download, and
	 * requestUpdate does the same sooner; a stray error message here is only logged.
	 */
	private void handleErrorMessage(Message msg) {
		switch (msg.arg1) {
		case MSG_UPDATING:
		case MSG_SCHEDULED:
			setState(ConfigState.UPDATING);
			break;
		case MSG_UPDATED:
			setState(ConfigState.CONFIGURED);
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Logger2.debug(TAG, "unhandled event: " + msg.arg1);
			}
			break;
		default:
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Logger2.debug(TAG, "unhandled event: " + msg.arg1);
			}
			break;
		}
	}

	/**
	 * Same transitions as the ERROR state: any update or scheduled message starts a download.
	 */
	private void handleUnconfiguredMessage(Message msg) {
		switch (msg.arg1) {
		case MSG_UPDATING:
		case MSG_SCHEDULED:
			setState(ConfigState.UPDATING);
			break;
		case MSG_UPDATED:
			setState(ConfigState.CONFIGURED);
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Logger2.debug(TAG, "unhandled event: " + msg.arg1);
			}
			break;
		default:
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Logger2.debug(TAG, "unhandled event: " + msg.arg1);
			}
			break;
		}
	}

	/**
	 * Entering a state runs its action at once: CONFIGURED schedules the next refresh and connects
	 * chat, UPDATING starts a download, ERROR schedules a retry, and UNCONFIGURED does nothing.
	 * The field is assigned before the action because downloadConfig may call
	 * setState(UNCONFIGURED) from inside it, and that later value must remain.
	 */
	private void setState(ConfigState state) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Logger2.debug(TAG, "Change state to: " + state.name());
		}
		this.state = state;
		switch (state) {
		case UNCONFIGURED:
			break;
		case CONFIGURED:
			// The refresh delay is a string preference in milliseconds with DAY_TIMEOUT as
			// default; with nothing stored, the next download is 86,400,000 ms (24 hours) later.
			long delay = Long.valueOf(AppPreferences.getInstance().getString(PrefKey.TimeoutUpdateUserConfig, Integer.toString(DAY_TIMEOUT)));
			scheduleDownload(delay);
			// IM runs over the event channel of the configured server.
			ChatsManager.getInstance().connect(getConnectionInfo());
			break;
		case UPDATING:
			downloadConfig();
			break;
		case ERROR:
			// Try again in 30 seconds
			scheduleDownload(30 * 1000);
			break;
		}
	}

	public void removeListener(StatusListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Throws IllegalRoleIdException for an absent id instead of returning null; the check and the
	 * read share one lock, so a parse cannot clear the map between them.
	 */
	public Role getRole(String roleId) throws IllegalRoleIdException {
		synchronized (roles) {
			if (!roles.containsKey(roleId)) {
				throw new IllegalRoleIdException();
			}
			return roles.get(roleId);
		}
	}

	/**
	 * Both id and name are required; a missing key throws JSONException and stops the caller's
	 * loop at this entry.
	 */
	private void parseAnswerPlace(JSONObject o) throws JSONException {
		String id = o.getString("id");
		String name = o.getString("name");
		AnswerPlace answerplace = new AnswerPlace(id, name);
		answerPlaces.add(answerplace);
	}

	/**
	 * A null id is allowed and stores the role under the null key; a later role with the same id
	 * replaces the earlier one but keeps its original position in the map.
	 */
	private void parseRole(JSONObject o) throws JSONException {
		String id = o.isNull("id") ? null : o.getString("id");
		String name = o.getString("name");
		Role role = new Role(id, name);
		synchronized (roles) {
			roles.put(id, role);
		}
	}

	/**
	 * In CONFIGURED, both a manual request and the periodic schedule start a new download; other
	 * messages are only logged.
	 */
	private void handleConfiguredMessage(Message msg) {
		switch (msg.arg1) {
		case MSG_UPDATING:
		case MSG_SCHEDULED:
			setState(ConfigState.UPDATING);
			break;
		default:
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Logger2.debug(TAG, "unhandled event: " + msg.arg1);
			}
			break;
		}
	}

	/**
	 * Id and label may both be null; the field is stored by id, replacing any earlier field with
	 * that id.
	 */
	private void parseDirectoryField(JSONObject o) throws JSONException {
		String fieldId = o.isNull("id") ? null : o.getString("id");
		String label = o.isNull("label") ? null : o.getString("label");
		DirectoryField field = new DirectoryField(fieldId, label);
		directoryFields.put(fieldId, field);
	}

	/**
	 * A copy, so callers may change it without touching the manager's map.
	 */
	public ArrayList<UserActivity> getActivityList() {
		return new ArrayList<UserActivity>(activities.values());
	}

	/**
	 * A miss returns null and also posts an update request; while that download runs, further
	 * misses are dropped by the UPDATING state, so callers must handle null.
	 */
	public DirectoryField getDirectoryField(String id) {
		if (!directoryFields.containsKey(id)) {
			requestUpdate();
			return null;
		}
		return directoryFields.get(id);
	}

	/**
	 * Built fresh on each call from the stored ticket and server address, each defaulting to an
	 * empty string, plus the user agent captured at construction.
	 */
	public EventChannelConfig getConnectionInfo() {

		EventChannelConfig config = new EventChannelConfig.DefaultEventChannelConfig(AppPreferences.getInstance().getString(PrefKey.Ticket, ""), AppPreferences
				.getInstance().getString(PrefKey.ServerAddress, ""), appInfo);
		return config;
	}

	/**
	 * Keeps at most one pending schedule: earlier MSG_SCHEDULED messages are removed before
	 * posting, so a 30-second retry or a daily refresh replaces the previous timer.
	 */
	private void scheduleDownload(long delay) {
		handler.removeMessages(MSG_SCHEDULED);
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Logger2.debug(TAG, "Scheduling next download of config to be in: " + delay + "(ms)");
		}
		Message o = Message.obtain();
		o.arg1 = MSG_SCHEDULED;
		o.what = MSG_SCHEDULED;
		o.obj = "";
		handler.sendMessageDelayed(o, delay);
	}

	public String getLegalUrl() {
		return legalUrl;
	}

	/**
	 * Applies one downloaded config in a fixed order. It clears roles and answer places, writes
	 * features and profile values to preferences and flushes, then reads userconfig for
	 * activities, roles, answer places and directory fields, then emergency numbers and URLs, and
	 * finally flushes again and stores activities. Most keys are read in their own try blocks, so
	 * a bad value skips only that key, but a malformed expiry or a missing userconfig ends the
	 * parse early.
	 */
	protected void parseConfig(JSONObject o) {
		synchronized (roles) {
			roles.clear();
		}
		answerPlaces.clear();
		JSONArray jsonArray;
		// If preferences are in a batch, it is ended for the profile writes and begun again after
		// the flush, so those values are committed right away.
		boolean batching = AppPreferences.getInstance().isBatching();
		if (batching) {
			AppPreferences.getInstance().endBatch();
		}

		// Falls back to the root object when there is no mobileconfig object.
		JSONObject mobileConfig = o;
		try {
			mobileConfig = o.getJSONObject("mobileconfig");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The feature list may be an array, an object holding one feature, or an object holding an
		// array of features; each shape resets the flags before applying entries.
		if (mobileConfig.optJSONArray("features") != null) {
			try {
				JSONArray array = mobileConfig.getJSONArray("features");
				resetFeatures();
				// The loop shares one try, so a failing entry skips all entries after it and the
				// voicemail default; a non-object entry raises ClassCastException out of
				// parseConfig.
				for (int i = 0; i < array.length(); i++) {
					applyFeature((JSONObject) array.get(i));
				}
				applyVoicemailDefault(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (mobileConfig.optJSONObject("features") != null) {
			JSONObject fObj = mobileConfig.optJSONObject("features").optJSONObject("feature");
			if (fObj != null) {
				resetFeatures();
				try {
					applyFeature(fObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Single-feature form of applyVoicemailDefault: the resource default turns
				// voicemail download on only when this one entry is not about it.
				if (!hasFeatureNamed(fObj, FeatureName.downloadVoiceMail.name()) && EvrizoApplication.getInstance().getResources().getBoolean(R.bool.defaultDownloadVoicemail)) {
					AppPreferences.getInstance().setBoolean(PrefKey.FeatureDownloadVoiceMail, true);
				}
			} else if (mobileConfig.optJSONObject("features").optJSONArray("feature") != null) {
				JSONArray array = mobileConfig.optJSONObject("features").optJSONArray("feature");
				resetFeatures();
				// In this shape the transfer type is set to blind before the entries, so a list
				// without mobileTransferType means blind transfer.
				AppPreferences.getInstance().setInt(PrefKey.FeatureTransfer, TransferType.BLIND_TRANSFER.ordinal());
				for (int i = 0; i < array.length(); i++) {
					try {
						applyFeature(array.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				applyVoicemailDefault(array);
			}
		}

		// Only the download date is logged; a JSON error in this block returns from parseConfig,
		// so nothing below it is applied.
		if (mobileConfig.optJSONObject("expiry") != null) {
			try {
				JSONObject expiry = mobileConfig.getJSONObject("expiry");
				if (!expiry.isNull("downloadDate")) {
					Date date = AppUtils.parseSlashDate(expiry.getString("downloadDate"));
					if (Log.isLoggable(TAG, Log.VERBOSE)) {
						Logger2.verbose(TAG, "Config download date: " + date.toLocaleString());
					}
				}
				boolean timerEnabled = !expiry.isNull("homeInterval");
				boolean roamTimerEnabled = !expiry.isNull("roamingInterval");
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}
		try {
			if (mobileConfig.opt("displayName") != null) {
				AppPreferences.getInstance().setString(PrefKey.UserDisplayName, mobileConfig.getString("displayName"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// optString returns an empty string for a missing key, so an absent domain keeps the
		// stored one.
		if (!mobileConfig.optString("domain").equals("")) {
			try {
				AppPreferences.getInstance().setString(PrefKey.UserDomain, mobileConfig.getString("domain"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Unlike the domain, an absent phone number clears the stored number.
		if (mobileConfig.has("phoneNumber")) {
			try {
				AppPreferences.getInstance().setString(PrefKey.DeviceNumber, mobileConfig.getString("phoneNumber"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			AppPreferences.getInstance().setString(PrefKey.DeviceNumber, "");
		}
		// An absent userId keeps the stored user name.
		if (mobileConfig.has("userId")) {
			try {
				AppPreferences.getInstance().setString(PrefKey.UserName, mobileConfig.getString("userId"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The transfer prefix and the CardDAV URL are cleared when absent or unreadable, while an
		// absent serverVersion keeps the stored one.
		try {
			if (mobileConfig.opt("callControlPrefix") != null) {
				AppPreferences.getInstance().setString(PrefKey.TransferPrefix, mobileConfig.getString("callControlPrefix"));
			} else {
				AppPreferences.getInstance().setString(PrefKey.TransferPrefix, "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppPreferences.getInstance().setString(PrefKey.TransferPrefix, "");
		}
		try {
			if (mobileConfig.opt("serverVersion") != null) {
				AppPreferences.getInstance().setString(PrefKey.ServerVersion, mobileConfig.getString("serverVersion"));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (mobileConfig.opt("cardDAVUrl") != null) {
				AppPreferences.getInstance().setString(PrefKey.CardDavURL, mobileConfig.getString("cardDAVUrl"));
			} else {
				AppPreferences.getInstance().setString(PrefKey.CardDavURL, "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppPreferences.getInstance().setString(PrefKey.CardDavURL, "");
		}
		// Commits everything written so far before any batch is reopened.
		AppPreferences.getInstance().flush();

		if (batching) {
			AppPreferences.getInstance().beginBatch();
		}

		JSONObject userConfig;
		try {
			// Without userconfig the parse stops here, so activities, directory fields, emergency
			// numbers and the URLs stay as they were, while roles and answer places remain
			// cleared.
			userConfig = mobileConfig.getJSONObject("userconfig");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		try {
			userConfig.getBoolean("sms-allowed");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Activities go into a separate map, so an empty or failed list leaves the current
		// activities in place.
		Map<String, UserActivity> new_activities = Collections.synchronizedMap(new LinkedHashMap<String, UserActivity>());
		// Each list accepts an array, or on JSONException an object that holds an array, holds a
		// single item, or is the item itself. For example
		// "roles":{"role":{"id":"r1","name":"Agent"}} fails getJSONArray, finds no array under
		// role, and parses the inner object. Errors in the fallback are swallowed, keeping
		// whatever was parsed before them.
		try {
			if (!userConfig.isNull("activities")) {
				jsonArray = userConfig.getJSONArray("activities");
				for (int i = 0; i < jsonArray.length(); i++) {
					parseActivity((JSONObject) jsonArray.get(i), new_activities);
				}
			}
		} catch (JSONException e) {
			try {
				JSONObject obj = userConfig.getJSONObject("activities");
				if (obj.optJSONArray("activity") != null) {
					jsonArray = obj.getJSONArray("activity");
					for (int i = 0; i < jsonArray.length(); i++) {
						parseActivity(jsonArray.getJSONObject(i), new_activities);
					}
				} else {
					if (!obj.isNull("activity")) {
						parseActivity(obj.getJSONObject("activity"), new_activities);
					} else {
						parseActivity(obj, new_activities);
					}
				}
			} catch (JSONException e1) {
			}
		}
		try {
			// Roles go straight into the cleared live map, so an error part-way leaves a partial
			// list until the next download.
			if (!userConfig.isNull("roles")) {
				jsonArray = userConfig.getJSONArray("roles");
				for (int i = 0; i < jsonArray.length(); i++) {
					parseRole(jsonArray.getJSONObject(i));
				}
			}
		} catch (JSONException e) {
			try {
				JSONObject obj = userConfig.getJSONObject("roles");
				if (obj.optJSONArray("role") != null) {
					jsonArray = obj.getJSONArray("role");
					for (int i = 0; i < jsonArray.length(); i++) {
						parseRole(jsonArray.getJSONObject(i));
					}
				} else {
					if (!obj.isNull("role")) {
						parseRole(obj.getJSONObject("role"));
					} else {
						parseRole(obj);
					}
				}
			} catch (JSONException e1) {
			}
		}
		try {
			// The casts to JSONObject here mean a non-object answer place raises
			// ClassCastException out of parseConfig instead of the JSON fallback.
			if (!userConfig.isNull("answerplaces")) {
				jsonArray = userConfig.getJSONArray("answerplaces");
				for (int i = 0; i < jsonArray.length(); i++) {
					parseAnswerPlace((JSONObject) jsonArray.get(i));
				}
			}
		} catch (JSONException e) {
			try {
				JSONObject obj = userConfig.getJSONObject("answerplaces");
				if (obj != null) {
					if (obj.optJSONArray("answerplace") != null) {
						jsonArray = obj.getJSONArray("answerplace");
						for (int i = 0; i < jsonArray.length(); i++) {
							parseAnswerPlace((JSONObject) jsonArray.get(i));
						}
					} else {
						if (!obj.isNull("answerplace")) {
							parseAnswerPlace((JSONObject) obj.get("answerplace"));
						} else {
							parseAnswerPlace(obj);
						}
					}
				}
			} catch (JSONException e1) {
			}
		}
		try {
			// Directory fields are written into the live map without clearing it first, so ids
			// missing from a later config keep their earlier entries.
			if (!userConfig.isNull("fields")) {
				jsonArray = userConfig.getJSONArray("fields");
				for (int i = 0; i < jsonArray.length(); i++) {
					parseDirectoryField((JSONObject) jsonArray.get(i));
				}
			}
		} catch (JSONException e) {
			try {
				JSONObject obj = userConfig.getJSONObject("fields");
				if (obj != null) {
					if (!obj.isNull("field")) {
						jsonArray = obj.getJSONArray("field");
						for (int i = 0; i < jsonArray.length(); i++) {
							parseDirectoryField(jsonArray.getJSONObject(i));
						}
					} else {
						if (!obj.isNull("field")) {
							parseDirectoryField((JSONObject) obj.get("field"));
						} else {
							parseDirectoryField(obj);
						}
					}
				}
			} catch (JSONException e1) {
			}
		}

		// The emergency number may be an array of strings or one string; the array read comes
		// first and its JSONException triggers the single-value read. If both fail, only errors
		// are logged and the stored numbers stay unchanged.
		try {
			jsonArray = mobileConfig.getJSONArray("emergency-number");
			if (jsonArray != null) {
				HashSet<String> numbers = new HashSet<String>();
				for (int i = 0; i < jsonArray.length(); ++i) {
					numbers.add(jsonArray.getString(i));
				}
				AppPreferences.getInstance().setEmergencyNumbers(numbers);
			}
		} catch (JSONException e) {
			Logger2.error("E-NUMBER", "array fail");
			try {
				HashSet<String> numbers = new HashSet<String>();
				numbers.add(mobileConfig.getString("emergency-number"));
				AppPreferences.getInstance().setEmergencyNumbers(numbers);
			} catch (JSONException e2) {
				Logger2.error("E-NUMBER", "object fail");
			}
		}
		try {
			if (mobileConfig.opt("legalUrl") != null) {
				legalUrl = mobileConfig.getString("legalUrl");
			} else {
				legalUrl = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			if (mobileConfig.opt("privacyUrl") != null) {
				privacyUrl = mobileConfig.getString("privacyUrl");
			} else {
				privacyUrl = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// An absent analytics portal URL is stored as an empty string.
			if (mobileConfig.has("ucAnalyticsPortalUrl")) {
				AppPreferences.getInstance().setString(PrefKey.AnalyticsPortalUrl, mobileConfig.getString("ucAnalyticsPortalUrl"));
			} else {
				AppPreferences.getInstance().setString(PrefKey.AnalyticsPortalUrl, "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The analytics URL comes after the flush above, so it is flushed on its own.
		AppPreferences.getInstance().flush();
		// An empty activity list keeps the previous activities; either way the current map is
		// persisted.
		if (!new_activities.isEmpty()) {
			activities.clear();
			activities.putAll(new_activities);
		}
		saveActivities();
	}

	public String getPrivacyUrl() {
		return privacyUrl;
	}

	/**
	 * Posts MSG_ERROR without delay, with the status code boxed in obj, then calls onError on the
	 * caller's thread. The code is -1 for URL or body problems, 500 for transport failures, or
	 * else the HTTP status. In UPDATING this leads to ERROR and a retry; in other states it is
	 * only logged.
	 */
	private void notifyError(int statusCode, Throwable e) {
		Message o = Message.obtain();
		o.arg1 = MSG_ERROR;
		o.what = MSG_ERROR;
		o.obj = statusCode;
		handler.sendMessage(o);
		for (StatusListener listener : listeners) {
			listener.onError(statusCode, e);
		}
	}

	public void addListener(StatusListener listener) {
		listeners.add(listener);
	}

	/**
	 * The target map is a parameter so parseConfig can fill a staging map; name and available are
	 * required, and a missing key throws and stops the current list at this entry.
	 */
	private void parseActivity(JSONObject o, Map<String, UserActivity> activities) throws JSONException {
		String id = o.isNull("id") ? null : o.getString("id");
		String name = o.getString("name");
		boolean available = o.getBoolean("available");
		UserActivity a = new UserActivity(id, name, available);
		activities.put(id, a);
	}

	/**
	 * Throws IllegalActivityIdException for an unknown id; a null id finds an activity that was
	 * stored without an id.
	 */
	public UserActivity getActivity(String id) throws IllegalActivityIdException {
		if (!activities.containsKey(id)) {
			throw new IllegalActivityIdException();
		}
		return activities.get(id);
	}

	/**
	 * A read-only live view, not a copy, so it reflects later parses; getActivityList gives a
	 * snapshot.
	 */
	public Collection<UserActivity> getActivities() {
		return Collections.unmodifiableCollection(activities.values());
	}

	/**
	 * Public, so callers can reset the flag; false makes the next isLoaded call post an update
	 * request.
	 */
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * UNCONFIGURED means nothing downloaded yet or no service URL; UPDATING, a download in flight;
	 * CONFIGURED, the last download succeeded and a refresh is scheduled; ERROR, the last attempt
	 * failed and a retry is scheduled.
	 */
	private enum ConfigState {
		UNCONFIGURED, CONFIGURED, UPDATING, ERROR
	}

	/**
	 * Runs on the main looper and holds the manager weakly, dropping messages once it is gone;
	 * each message goes to the handler method for the state current when it is handled, not when
	 * it was posted.
	 */
	private static class ConfigHandler extends Handler {

		private final WeakReference<UserConfigManager> manager;

		ConfigHandler(UserConfigManager manager) {
			super(Looper.getMainLooper());
			this.manager = new WeakReference<UserConfigManager>(manager);
		}

		@Override
		public void handleMessage(Message msg) {
			UserConfigManager cm = manager.get();
			if (cm != null) {
				switch (cm.state) {
				case UNCONFIGURED:
					cm.handleUnconfiguredMessage(msg);
					break;
				case CONFIGURED:
					cm.handleConfiguredMessage(msg);
					break;
				case UPDATING:
					cm.handleUpdatingMessage(msg);
					break;
				case ERROR:
					cm.handleErrorMessage(msg);
					break;
				}
			}
		}
	}

	// Events
	private static final String TAG = "UserConfigManager";
	/**
	 * 86,400,000 ms, one day; the default refresh delay.
	 */
	private static final int DAY_TIMEOUT = 1000 * 60 * 60 * 24;
	/**
	 * Delay in milliseconds before a requestUpdate message is handled.
	 */
	private static final long UPDATING_TIMEOUT = 100;
	/**
	 * Message codes, each used as both what and arg1.
	 */
	private static final int MSG_UPDATING = 0;
	private static final int MSG_ERROR = 1;
	private static final int MSG_SCHEDULED = 2;
	private static final int MSG_UPDATED = 3;

	/**
	 * Turns voicemail download on when the list has no downloadVoiceMail entry and the
	 * defaultDownloadVoicemail resource is true; an explicit entry always wins, even one that
	 * disables it. Entries that are not objects are skipped after a logged trace.
	 */
	private void applyVoicemailDefault(JSONArray ja) {
		boolean voicemailExplicitlySet = false;
		for (int i = 0; i < ja.length(); i++) {
			try {
				if (hasFeatureNamed(ja.getJSONObject(i), FeatureName.downloadVoiceMail.name())) {
					voicemailExplicitlySet = true;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!voicemailExplicitlySet && EvrizoApplication.getInstance().getResources().getBoolean(R.bool.defaultDownloadVoicemail)) {
			AppPreferences.getInstance().setBoolean(PrefKey.FeatureDownloadVoiceMail, true);
		}
	}

	/**
	 * Compares against the raw name value, so a non-string name never matches; a JSONException is
	 * logged and counts as no match.
	 */
	private boolean hasFeatureNamed(JSONObject feature, String featureName) {
		try {
			if (feature.has("name") && featureName.equals(feature.get("name"))) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

}
