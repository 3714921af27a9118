/*
 * Wraps the chat SDK as one app-wide instance that links the account with stored or refreshed
 * credentials, sets up the push token, exposes the SDK's chats, opens chat screens and starts
 * meets tied to conferences. Linking starts in init or onCredentials, goes through linkAccount and
 * ends in initPushConfig. The linking flag keeps attempts from overlapping, and each attempt
 * reports success or failure to the ChatStateListeners. Repo change events are passed on to
 * ListChangeListeners, and new chats are accepted automatically. A meet start chains Rx streams:
 * find or create a conference, get or create its web meet id, then joinMeet, with
 * currentConference shared between these steps and the helper classes.
 */
package com.evrizo.mobile.android.belrazo;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.ToolKit;
import com.belrazo.sdk.common.impl.NotificationManagerImpl;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.sdk.notification.NotificationManager;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.ConferenceFactory;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.BelrazoManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.ApiUris;
import com.evrizo.mobile.android.FileCache;
import com.evrizo.mobile.android.SharedFileInfo;
import com.evrizo.mobile.android.SharedFileReader;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.config.ProjectConfigLoader;
import com.evrizo.mobile.android.belrazo.model.LinkedOrganisation;
import com.evrizo.mobile.android.belrazo.model.BelrazoCredentialsDTO;
import com.evrizo.mobile.android.belrazo.push.model.ApiKey;
import com.evrizo.mobile.android.belrazo.push.model.Client;
import com.evrizo.mobile.android.belrazo.push.model.ProjectInfo;
import com.evrizo.mobile.android.remote.services.contacts.ContactIdUtils;
import com.evrizo.mobile.android.data.api.events.EventsRepository;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.events.model.WebMeet;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BelrazoChatManager implements BelrazoManager.BelrazoCallback, BaseRepo.OnRepoChangedListener<Chat>
{
	/**
	 * Tag shared with the helper classes in this package for their log lines.
	 */
	static final String LOG_TAG = "e";

	/**
	 * Single instance built by getInstance; callbacks that need the manager reach it through there
	 * or through this.
	 */
	private static BelrazoChatManager instance = null;
	/**
	 * Set from the start of a link request until push setup or the error callback clears it. init,
	 * onCredentials and UnlinkRetryTask do not start a link while it is set, so attempts do not
	 * overlap.
	 */
	boolean linking = false;
	/**
	 * Chat last passed to configureChatController; uploadFileToChat and the shared-file task send
	 * their files to it.
	 */
	private Chat currentChat = null;
	private ChatRepo chatRepo = null;
	private MeetRepo meetRepo = null;
	private MeetSessionConfig meetSessionConfig = null;
	/**
	 * Told the outcome of each link attempt; addStateListener keeps it free of duplicates.
	 */
	private ArrayList<ChatStateListener> stateListeners = new ArrayList<>();
	/**
	 * Domains read from the stored credentials in init; linkAccount compares new credentials
	 * against these to decide whether the SDK must be pointed at new domains.
	 */
	private String httpsDomain = null;
	private String wssDomain = null;
	private BelrazoCredentialsDTO credentials = null;
	/**
	 * Maps a linked organisation's domain to its collaboration org id; filled by cacheOrgDomains.
	 */
	private HashMap<String, String> orgDomainMap = new HashMap<>();
	/**
	 * Receivers of the repo events forwarded by onCreated, onDeleted and onUpdated; being a set,
	 * adding the same listener twice has no effect.
	 */
	private HashSet<ListChangeListener<Chat>> chatListeners = new HashSet<>();
	/**
	 * Created with the singleton, so it posts to the Looper of the thread that first called
	 * getInstance.
	 */
	private Handler handler = new Handler();
	/**
	 * Listener added by handleBelrazoIntent while it waits for a link; only the latest one is kept
	 * registered.
	 */
	private ChatStateListener pendingListener;
	/**
	 * Dialog driven by showProgress; each meet start replaces it, so showProgress acts on the most
	 * recent one.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Controller of the chat screen opened last; cleanupController releases it.
	 */
	private ChatController chatController;

	/**
	 * Conference picked by requestWebMeet and read afterwards by startOrJoinWebMeet,
	 * CombinedMeetSubscriber and MeetFailureHandler.
	 */
	Conference currentConference;
	/**
	 * Set in startWebMeet's onNext when a meet was opened and read in onComplete to choose which
	 * callback to call.
	 */
	boolean webMeetStarted = false;

	/**
	 * Matches a whole unique id that looks like a phone number, with optional country code and
	 * bracketed area code, or a bare two- or three-digit number; for example 123-4567 and 911 both
	 * match.
	 */
	private static final Pattern sPhoneRegex =
			Pattern.compile("((\\+[0-9]+[\\- \\.]*)?(1?[ ]*\\([0-9]+\\)[\\- \\.]*)?" +
					"([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9]))|([0-9]{2,3})");
	/**
	 * Matches a whole unique id shaped like an e-mail address whose last label has at least two
	 * letters.
	 */
	private static final Pattern sEmailRegex =
			Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+" +
					"(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

	/**
	 * Private so that getInstance is the only way in; the SDK is initialized with the application
	 * before anything else uses it.
	 */
	private BelrazoChatManager(Application application)
	{
		ChatClient.initialize(application);
	}

	/**
	 * Sets up push after a link by loading the client config and then the project info. Each
	 * callback path ends by clearing linking and reporting success, so a missing config does not
	 * fail the link; when the token comes from the secondary project, initSecondaryFirebase does
	 * that reporting.
	 */
	private void initPushConfig()
	{
		ProjectConfigLoader.getInstance().loadClient("com.evrizo.mobile.android.destiny",
				new ProjectConfigLoader.LoadCallback<Client>() {
					@Override
					public void onLoaded(Client client) {
						ProjectConfigLoader.getInstance().loadProjectInfo(new ProjectConfigLoader.LoadCallback<ProjectInfo>() {
							@Override
							public void onLoaded(ProjectInfo projectInfo) {
								//Use sdk app Id
								String appId = client.getClientInfo().getMobilesdkAppId();
								// Only the first entry of the client's api key list is used.
								String apiKey = ((ApiKey) client.getApiKey().get(0)).getCurrentKey();
								String projectNumber = projectInfo.getProjectNumber();
								String defaulDbUrl = projectInfo.getFirebaseUrl();
								Logger2.debug(LOG_TAG, projectInfo.getProjectNumber());
								// The project number is saved as the push sender id and is the
								// sender the token is later requested for.
								AppPreferences.getInstance().setString(AppPreferences.PrefKey.BelrazoPushSenderId, projectNumber);
								AppPreferences.getInstance().flush();
								Logger2.debug(LOG_TAG, "ProjectNumber : " + projectNumber +
										" , Database URL : " + defaulDbUrl +
										" , App Id : " + appId + " , api key : " + apiKey);

								Logger2.debug(LOG_TAG, "Setting Belrazo Push From Assets : ");
								initSecondaryFirebase(appId, apiKey, defaulDbUrl, projectNumber);
							}

							@Override
							public void onFailed() {
								// Without project info the link still counts as done, only without
								// push from the secondary project.
								linking = false;
								notifySuccess();
							}
						});
					}

					@Override
					public void onFailed() {
						// Without a client config the token of the default Firebase project is
						// used instead.
						FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<com.google.firebase.iid.InstanceIdResult>() {
							@Override
							public void onComplete(Task<com.google.firebase.iid.InstanceIdResult> task) {
								if (!task.isSuccessful()) {
									Logger2.error(LOG_TAG, "getInstanceId failed", task.getException());
								} else if (task.getResult() != null) {
									// An empty sender id records that no secondary sender is in
									// use.
									AppPreferences.getInstance().setString(AppPreferences.PrefKey.BelrazoPushSenderId, "");
									AppPreferences.getInstance().flush();
									// Get new Instance ID token
									String deviceToken = task.getResult().getToken();
									Logger2.debug(LOG_TAG, "Setting Belrazo Push From Default Firebase project : " + deviceToken);
									setPushToken(deviceToken);
								}
								// As after the secondary sender's token, the link ends here, a success even without a token.
								linking = false;
								notifySuccess();
							}
						});
					}
				});
	}

	/**
	 * Iterating over a copy lets a listener add or remove listeners while being notified without a
	 * ConcurrentModificationException.
	 */
	private void notifyFailure()
	{
		for (ChatStateListener listener : new ArrayList<>(stateListeners))
		{
			listener.onFailure();
		}
	}

	/**
	 * Same copy-then-iterate rule as notifyFailure.
	 */
	private void notifySuccess()
	{
		for (ChatStateListener listener : new ArrayList<>(stateListeners))
		{
			listener.onSuccess();
		}
	}

	/**
	 * Removing the pending run first makes repeated calls collapse into a single refresh, 5
	 * seconds after the latest call.
	 */
	private void scheduleRefresh()
	{
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 5000);
	}

	/**
	 * Accepts any one-to-one chats not yet accepted.
	 */
	private Runnable refreshTask = new Runnable()
	{
		@Override
		public void run()
		{
			acceptChats(getIndividualChats());
		}
	};

	/**
	 * Empty while the SDK is not linked; otherwise the repo's chats that are not one-to-one, in
	 * repo order.
	 */
	public List<Chat> getGroupChats()
	{
		List<Chat> groupChats = new ArrayList<>();
		BaseRepo chatRepo = getChatRepo();
		if (chatRepo != null)
		{
			List<Chat> allChats = chatRepo.getList();
			for (Chat chat : allChats)
			{
				if (!chat.isIndividualChat())
				{
					groupChats.add(chat);
				}
			}
		}
		return groupChats;
	}

	/**
	 * Counts chats that have unread feeds, not the feeds themselves: chats with 2, 0 and 5 unread
	 * give 2.
	 */
	public int getUnreadChatCount()
	{
		int unreadCount = 0;
		BaseRepo chatRepo = getChatRepo();
		if (chatRepo != null)
		{
			List<Chat> chats = chatRepo.getList();
			for (Chat chat : chats)
			{
				if (chat.getUnreadFeedCount() > 0) unreadCount++;
			}
		}
		return unreadCount;
	}

	public boolean isChatLinked()
	{
		return ChatClient.isLinked();
	}

	/**
	 * Stops repo events reaching this manager until init or the next link registers it again.
	 */
	public void clearChangeListener()
	{
		BaseRepo chatRepo = getChatRepo();
		if (chatRepo != null) chatRepo.setOnChangedListener(null);
	}

	/**
	 * New chats are accepted before the listeners hear of them.
	 */
	@Override public void onCreated(List<Chat> boards)
	{
		BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).acceptChats(boards);
		for (ListChangeListener<Chat> listener : chatListeners)
		{
			listener.onCreated(boards);
		}
	}

	@Override public void onDeleted(List<Chat> boards)
	{
		for (ListChangeListener<Chat> listener : chatListeners)
		{
			listener.onDeleted(boards);
		}
	}

	@Override public void onUpdated(List<Chat> boards)
	{
		for (ListChangeListener<Chat> listener : chatListeners)
		{
			listener.onUpdated(boards);
		}
	}

	/**
	 * Counterpart of getGroupChats: empty while unlinked, otherwise only the one-to-one chats.
	 */
	public List<Chat> getIndividualChats()
	{
		List<Chat> chats = new ArrayList<>();
		BaseRepo chatRepo = getChatRepo();
		if (chatRepo != null)
		{
			List<Chat> oneOnOnes = chatRepo.getList();
			for (Chat chat : oneOnOnes)
			{
				if (chat.isIndividualChat())
				{
					chats.add(chat);
				}
			}
		}
		return chats;
	}

	/**
	 * A new list holding the repo's chats, so callers may change it; empty while unlinked.
	 */
	public List<Chat> getAllChats()
	{
		List<Chat> chats = new ArrayList<>();
		BaseRepo chatRepo = getChatRepo();
		if (chatRepo != null)
		{
			chats.addAll(chatRepo.getList());
		}
		return chats;
	}


	/**
	 * Does nothing while the SDK has no client delegate, as before a link.
	 */
	public void setPushToken(String token)
	{
		ChatClientDelegate cc = ChatClient.getClientDelegate();
		if (cc != null) {
			cc.getNotificationManager()
					.setNotificationDeviceToken(token);
			Logger2.debug(LOG_TAG, "After setting token : " + token);
		}
	}

	/**
	 * Returns 49 when either the rooms or the collaboration feature flag is on, otherwise 0.
	 */
	public int getMeetFeatureMask()
	{
		int features = 0;
		if (AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureRooms, false)
				|| AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureCollaboration, false))
		{
			features = 49;
		}
		return features;
	}

	/**
	 * Created on first use once linked; null while unlinked.
	 */
	public MeetRepo getMeetRepo() {
		if (meetRepo == null && ChatClient.isLinked()) {
			meetRepo = ChatClient.getClientDelegate().createMeetRepo();
		}
		return meetRepo;
	}

	/**
	 * Built once and cached: only video and annotation are on, while telephony, VoIP, auto-join,
	 * invites, meet links and meet id display are off.
	 */
	public MeetSessionConfig getMeetSessionConfig() {
		if (meetSessionConfig == null) {
			meetSessionConfig = new MeetSessionConfig();
			meetSessionConfig.setTelephonyEnabled(false);
			meetSessionConfig.setVoIPEnabled(false);
			meetSessionConfig.setVideoEnabled(true);
			meetSessionConfig.setAutoJoinVoIPEnabled(false);
			meetSessionConfig.setInviteParticipantEnabled(false);
			meetSessionConfig.setMeetLinkEnabled(false);
			meetSessionConfig.setAnnotationEnabled(true);
			meetSessionConfig.setMeetIDEnabled(false);
		}
		return meetSessionConfig;
	}

	public void removeChatListener(ListChangeListener<Chat> listener)
	{
		chatListeners.remove(listener);
	}

	/**
	 * Cold observable: on subscribe it requests the conference URI plus /<conferenceId>/webmeet
	 * and parses the JSON reply with Gson. If the conference URI is null nothing is emitted, and
	 * the 30 second timeout ends the stream with an error.
	 */
	public io.reactivex.Observable<WebMeetResponse> createWebMeet(final String conferenceId)
	{
		return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<WebMeetResponse>() {
			@Override
			public void subscribe(final io.reactivex.ObservableEmitter<WebMeetResponse> emitter) throws Exception {
				Uri url = ApiUris.conferenceUri();

				if (url == null)
				{
					return;
				}

				Uri.Builder builder = url.buildUpon();
				builder.appendPath(conferenceId);
				builder.appendPath("webmeet");
				Logger2.info("startWebMeet", builder.toString());

				JsonObjectRequest request = new JsonObjectRequest(builder.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Logger2.info("Json", response.toString());
						com.google.gson.Gson gson = new com.google.gson.Gson();
						emitter.onNext(gson.fromJson(response.toString(), WebMeetResponse.class));
						emitter.onComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The stream fails with the cause wrapped by Volley's error, not with the
						// VolleyError itself.
						emitter.onError(error.getCause());
					}
				}) {
					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						Map<String, String> headers = new HashMap<>();
						headers.put("Accept", "application/json");
						return headers;
					}
				};
				EvrizoApplication.getInstance().getCache().getRequestQueue().add(request);
			}
		}).timeout(30, TimeUnit.SECONDS);
	}

	/**
	 * Does nothing while unlinked or for an unknown chat id. The chat is accepted before its
	 * screen opens, and the controller and current chat fields are updated along the way.
	 */
	public void openChat(String chatId, final MainFragmentActivity activity, final ContactDTO contactDTO)
	{
		ChatRepo chatrepo = getChatRepo();
		if (chatrepo != null) {
			Chat chat = chatrepo.getChatById(chatId);
			if (chat != null)
			{
				acceptChatIfNeeded(chat);
				chatController = ChatClient.getClientDelegate().createChatController(chat);
				configureChatController(chatController, activity, chat);
				Fragment chatFragment = chatController.createChatFragment();
				// Arguments the SDK already put on the fragment are kept, and the chat extras are
				// added on top.
				Bundle args = chatFragment.getArguments();
				if (args == null)
				{
					args = new Bundle();
				}

				args.putParcelable("chatObj", chat);
				args.putString("chatId", chat.getId());
				args.putString("chatTitle", chat.getTopic());
				args.putParcelable("contactDTO", contactDTO);
				chatFragment.setArguments(args);
				activity.addChatFragment(chatFragment);
			}
		}
	}

	/**
	 * fromFuture waits for the conference service's future on the subscribing thread, so
	 * subscribers should run it off the main thread.
	 */
	public io.reactivex.Observable<AsyncResult<List<Conference>>> getConferences()
	{
		return io.reactivex.Observable.fromFuture(EvrizoApplication.getInstance().getStorage().getEngine().getConferenceService().getConferences(null));
	}

	/**
	 * Takes a domain, not an org id, and returns the linked collaboration org id, or null when the
	 * domain is unknown.
	 */
	private String lookupOrgDomain(String chatOrgId)
	{
		return orgDomainMap != null ? orgDomainMap.get(chatOrgId) : null;
	}

	/**
	 * Emits the first conference whose binder id equals binderId and whose start is at most ten
	 * minutes ahead, then completes. A start of 12:05 matches at 11:58, since 11:55 is not after
	 * 11:58, but not at 11:50. An empty binderId, a null result or no match gives an empty stream.
	 */
	public io.reactivex.Observable<Conference> findActiveConference(final String binderId)
	{
		return getConferences()
				.flatMap(new io.reactivex.functions.Function<AsyncResult<List<Conference>>, io.reactivex.ObservableSource<Conference>>() {

			@Override
			public io.reactivex.ObservableSource<Conference> apply(AsyncResult<List<Conference>> result) throws Exception {

				if (result.getResult() != null && !TextUtils.isEmpty(binderId)) {
					List<Conference> conferences = result.getResult();

					for (Conference c : conferences) {

						// A conference with a null binder id does not match.
						if (TextUtils.equals(c.getBinderId(), binderId)) {
							// already started or starting within the next ten minutes
							if (c.getStartTime().getTime() - 600000 <= System.currentTimeMillis()) {
								Logger2.info("MeetNow", "has meet");
								return io.reactivex.Observable.just(c);
							}
						}
					}
				}
				return io.reactivex.Observable.empty();
			}
		});
	}

	/**
	 * First member with owner access, or null when there is none.
	 */
	private ChatMember findOwner(List<ChatMember> members)
	{
		for (ChatMember member : members)
		{
			if (member.getAccessType() == Chat.MemberAccessType.OWNER)
			{
				return member;
			}
		}
		return null;
	}

	/**
	 * Resolves a meet id: the one carried by the conference or by the web meet reply, otherwise
	 * the one read back from the stored conference after a wait.
	 */
	public io.reactivex.Observable<String> startOrJoinWebMeet(final String binderId, final String initiatingUser, List<Participant> participants) {

		return requestWebMeet(binderId, initiatingUser, participants).flatMap(new io.reactivex.functions.Function<WebMeetResponse, io.reactivex.ObservableSource<String>>() {
			@Override
			public io.reactivex.ObservableSource<String> apply(WebMeetResponse response) throws Exception {

				if (response.data != null && response.data.meetId != null) {
					final String meetId = response.data.meetId;
					return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<String>() {
						@Override
						public void subscribe(io.reactivex.ObservableEmitter<String> d) throws Exception {
							Logger2.debug(LOG_TAG, "joinWebMeet meetid : " + meetId);
							d.onNext(meetId);
							d.onComplete();
						}
					});
				}
				// No meet id in the reply, so poll the conference that requestWebMeet stored for
				// its meet id.
				return fetchConferenceMeetId(currentConference.getId());
			}
		});
	}

	/**
	 * Waits 2 seconds, fetches the conference with this id and emits its meet id; if nothing
	 * arrives within 30 seconds the stream fails with a timeout.
	 */
	public io.reactivex.Observable<String> fetchConferenceMeetId(String id)
	{
		return io.reactivex.Observable.create(new MeetIdEmitter(this, id)).timeout(30, TimeUnit.SECONDS);

	}

	/**
	 * A null dto or a null list keeps the current map. Otherwise the map is rebuilt, entries with
	 * an empty domain are skipped, and a later duplicate domain replaces an earlier one.
	 */
	private void cacheOrgDomains(BelrazoCredentialsDTO dto)
	{
		List<LinkedOrganisation> linkedOrganisations = dto != null ? dto.getLinkedOrganisations() : null;
		if (linkedOrganisations != null)
		{
			orgDomainMap.clear();
			for (LinkedOrganisation linkedOrgDomain : linkedOrganisations)
			{
				if (!TextUtils.isEmpty(linkedOrgDomain.getDomain()))
				{
					orgDomainMap.put(linkedOrgDomain.getDomain(), linkedOrgDomain.getCollaborationOrgId());
				}
			}
		}
	}

	/**
	 * True only for a non-empty id found among the linked organisations' collaboration org ids.
	 */
	private boolean isKnownOrgId(String orgId)
	{
		return orgDomainMap != null && !TextUtils.isEmpty(orgId) &&
				orgDomainMap.values().contains(orgId);
	}

	public void addChatListener(ListChangeListener<Chat> listener)
	{
		chatListeners.add(listener);
	}

	/**
	 * The first call builds the instance and starts the SDK with its application; later calls
	 * return that instance and ignore the argument.
	 */
	public static BelrazoChatManager getInstance(Application application)
	{
		if (instance == null) {
			instance = new BelrazoChatManager(application);
		}
		return instance;
	}

	/**
	 * Empty when members is null or has no owner. Members in the owner's org or in a linked org
	 * keep their unique id. For any other member the id becomes a stripped mobile number if it
	 * fits sPhoneRegex, which is tried first, or an e-mail if it fits sEmailRegex; otherwise only
	 * the names are set.
	 */
	public List<Participant> toParticipants(List<ChatMember> members) {
		List<Participant> participants = new ArrayList<>();
		if (members != null)
		{
			ChatMember owner = findOwner(members);
			if (owner != null)
			{
				String orgId = owner.getOrgId();
				for (ChatMember member : members) {
					Participant participant = new Participant();
					participant.setFirstName(member.getFirstName());
					participant.setLastName(member.getLastName());
					if (TextUtils.equals(member.getOrgId(), orgId) || isKnownOrgId(member.getOrgId()))
					{
						participant.setId(member.getUniqueId());
					} else {
						String address = member.getUniqueId();
						Matcher matcher = sPhoneRegex.matcher(address);
						Matcher nameMatcher = sEmailRegex.matcher(address);
						if (matcher.matches()) {
							participant.setMobilePhone(AppUtils.stripPhoneFormatting(address));
						} else if (nameMatcher.matches()) {
							participant.setEmail(address);
						}
					}
					participants.add(participant);
				}
			}
		}
		return participants;
	}

	/**
	 * The stored credentials are used without a null check, so loadCredentials must return an
	 * object. A link starts when unlinked, idle and a client id exists; otherwise push is set up,
	 * the repo listener is registered and a refresh is scheduled. Last, it registers for
	 * credential updates, which arrive in onCredentials.
	 */
	public void init(Context ctx)
	{
		credentials = BelrazoManager.getInstance().loadCredentials();
		httpsDomain = credentials.getHttpsDomain();
		wssDomain = credentials.getWssDomain();
		// The SDK is pointed at the domains only when both are present.
		if (!TextUtils.isEmpty(httpsDomain) && !TextUtils.isEmpty(wssDomain))
		{
			ChatClient.setupDomain(null, httpsDomain, wssDomain, null);
		}
		if (!ChatClient.isLinked() && !linking && !TextUtils.isEmpty(credentials.getClientId()))
		{
			linkAccount(credentials);
		} else {

			initPushConfig();
			BaseRepo chatRepo = getChatRepo();
			if (chatRepo != null) chatRepo.setOnChangedListener(BelrazoChatManager.this);
			scheduleRefresh();
		}
		BelrazoManager.register(this, ctx);
	}

	/**
	 * Records the chat as the upload target and adds one extra attach entry that opens the file
	 * picker.
	 */
	private void configureChatController(ChatController chatController, final MainFragmentActivity activity, Chat chat)
	{
		currentChat = chat;
		ChatConfig chatConfig = new ChatConfig();
		chatConfig.setEmojiEnabled(true);
		chatConfig.setFavoriteEnabled(true);
		chatConfig.setAddFileEnabled(true);
		ChatConfig.AddFileEntry customEntry = new ChatConfig.AddFileEntry();
		customEntry.setIconDrawableRes(R.drawable.ic_content_share_cloud);
		customEntry.setLabelStringRes(R.string.file_label);
		customEntry.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger2.debug("File", "Google drive clicked");
				pickFile(activity);
			}
		});
		ArrayList<ChatConfig.AddFileEntry> entries = new ArrayList<>();
		entries.add(customEntry);
		chatConfig.setExtraAddFileEntries(entries);
		chatController.setChatConfig(chatConfig);
	}

	/**
	 * Works on a new repo from the delegate, so the SDK must be linked; a failure is only logged.
	 */
	public void deleteChat(Chat chat)
	{
		ChatRepo repo = ChatClient.getClientDelegate().createChatRepo();
		repo.deleteOrLeaveChat(chat, new ApiCallback<Void>()
		{
			@Override public void onError(int i, String s)
			{
				Logger2.info("Error", "removing " + s + " " + i);
			}

			@Override public void onCompleted(Void aVoid) { }
		});
	}

	/**
	 * Points the SDK at the new domains if either differs from those init read. Nothing else
	 * happens unless user address, client id, secret and org id are all non-empty; then linking
	 * stays set until push setup or the error callback clears it.
	 */
	void linkAccount(BelrazoCredentialsDTO credentials)
	{
		if (credentials == null) return;
		String uniqueId = AppPreferences.getInstance().getUserAddress();
		String clientId = credentials.getClientId();
		String clientSecret = credentials.getClientSecret();
		String clientOrgId = credentials.getOrgId();
		String newHttpsDomain = credentials.getHttpsDomain();
		String newWssDomain = credentials.getWssDomain();
		boolean httpsDomainChanged = !TextUtils.equals(newHttpsDomain, httpsDomain);
		boolean wssDomainChanged = !TextUtils.equals(newWssDomain, wssDomain);
		if (httpsDomainChanged || wssDomainChanged)
		{
			ChatClient.setupDomain(null, newHttpsDomain, newWssDomain,null);
		}
		// When the client secret is present it is logged as four asterisks.
		Logger2.debug(LOG_TAG, "uniqueId : " + uniqueId + " , clientId : " + clientId +
				" , clientSecret : " + (TextUtils.isEmpty(clientSecret) ? "" : "****") + " , orgId : " + clientOrgId + " , httpsDomain : " +
				newHttpsDomain + " , wssDomain : " + newWssDomain);
		if (!TextUtils.isEmpty(uniqueId) && !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret) && !TextUtils
				.isEmpty(clientOrgId))
		{
			linking = true;
			ChatClient.linkWithUniqueId(uniqueId, clientId, clientSecret, clientOrgId, new ApiCallback<ChatClientDelegate>()
			{

				@Override public void onCompleted(ChatClientDelegate chatClientDelegate)
				{
					Logger2.info(LOG_TAG, "linked!");
					if (chatClientDelegate != null)
					{
						chatRepo = chatClientDelegate.createChatRepo();
						meetRepo = chatClientDelegate.createMeetRepo();
					}
					// Registered here because each link brings a new repo.
					chatRepo.setOnChangedListener(BelrazoChatManager.this);
					// Set FCM device token for push notifications from Belrazo.
					initPushConfig();
					// Chats that arrived while unlinked are accepted at once.
					acceptChats(getIndividualChats());
				}

				@Override public void onError(int code, String errorMessage)
				{
					Logger2.info(LOG_TAG, "fail: " + errorMessage);
					// Clearing the flag lets a later init or onCredentials try again.
					linking = false;
					notifyFailure();
				}
			});
		}
	}

	/**
	 * Does nothing, and never calls the callback, until a chat screen has been opened.
	 */
	public void uploadFileToChat(String contentType, String fileUri, ApiCallback<Void> apiCallback)
	{
		if (currentChat != null)
		{
			ToolKit.saveFileToChat(currentChat, contentType, fileUri, apiCallback);
		}
	}

	/**
	 * Lets the user pick any number of files of any type; the activity receives the result under
	 * request code 42.
	 */
	public void pickFile(MainFragmentActivity activity)
	{
		Intent galleryIntent = new Intent();
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
		galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		galleryIntent.setType("*/*");
		Intent chooserIntent = Intent.createChooser(galleryIntent, "Kittens!");
		activity.startActivityForResult(chooserIntent, 42);
	}

	/**
	 * Created on first use once linked; null before that.
	 */
	public ChatRepo getChatRepo()
	{
		if (chatRepo == null && ChatClient.isLinked())
		{
			chatRepo = ChatClient.getClientDelegate().createChatRepo();
		}
		return chatRepo;
	}

	/**
	 * Users in the own domain chat under the own collaboration org id, while others need their
	 * domain in orgDomainMap. An unknown domain triggers one credential reload and one retry, and
	 * if the domain is still unknown nothing happens.
	 */
	public void startChatWithContact(final String userId, final MainFragmentActivity activity, final ContactDTO contactDTO)
	{
		BaseRepo chatRepo = getChatRepo();
		if (chatRepo != null)
		{
			boolean isEvrizoUser = ContactIdUtils.isInDomain(userId, AppPreferences.getInstance().getString(AppPreferences.PrefKey.UserDomain, ""));

			if (isEvrizoUser) {
				startIndividualChat(userId, AppPreferences.getInstance().getString(AppPreferences.PrefKey.CollaborationOrgId, ""), activity, contactDTO);
			} else {
				final String orgId = ContactIdUtils.getDomain(userId);
				final String chatOrgId = lookupOrgDomain(orgId);
				if (!TextUtils.isEmpty(chatOrgId))
				{
					startIndividualChat(userId, chatOrgId, activity, contactDTO);
				}
				else
				{
					BelrazoManager.register(new BelrazoManager.BelrazoCallback()
					{
						@Override public void onCredentials(BelrazoCredentialsDTO credentials)
						{
							cacheOrgDomains(credentials);
							String chatOrgId = lookupOrgDomain(orgId);
							if (!TextUtils.isEmpty(chatOrgId))
							{
								startIndividualChat(userId, chatOrgId, activity, contactDTO);
							}
						}

						@Override public void onStatus(int i, String s)
						{
							//do nothing
						}
						}, activity);
				}
			}
		}
	}

	/**
	 * concat subscribes to createNewConference only after findActiveConference has completed
	 * empty, and take(1) stops after the first conference, so a new conference is made only when
	 * no active one exists.
	 */
	public io.reactivex.Observable<Conference> startMeetWithParticipants(String binderId, String meetName, List<Participant> participants)
	{

		return io.reactivex.Observable.concat(findActiveConference(binderId), createNewConference(participants, binderId, meetName)).take(1);
	}

	public void removeStateListener(ChatStateListener chatStateListener)
	{
		stateListeners.remove(chatStateListener);
	}

	/**
	 * Null for an empty id, while unlinked, or for an unknown chat.
	 */
	public String getChatTopic(String chatId)
	{
		if (!TextUtils.isEmpty(chatId))
		{
			ChatRepo chatRepo = getChatRepo();
			if (chatRepo != null)
			{
				Chat chat = chatRepo.getChatById(chatId);
				return chat != null ? chat.getTopic() : null;
			}
		}
		return null;
	}

	/**
	 * Only notification type 100 is handled. The intent data is cleared as soon as this returns,
	 * before the chat fetch finishes, so the same intent is not handled again.
	 */
	private void handleNotificationIntent(final Intent intent, final MainFragmentActivity activity)
	{
		if (intent != null && BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).isChatLinked()) {
			int noticiationType = NotificationHelper.getValidNotificationType(intent);
			NotificationManager notificationManager = new NotificationManagerImpl();
			if (noticiationType == 100) {
				final String boardId = intent.getStringExtra("board_id");
				notificationManager.fetchChatFromChatNotification(intent, new ApiCallback<Chat>() {
					@Override
					public void onCompleted(Chat chat) {
						if (chat != null) {
							openChat(chat.getId(), activity, null);
						}
					}

					@Override
					public void onError(int i, String s) {
						// When the fetch fails but the intent named a board, look it up locally
						// after one second instead.
						if (!TextUtils.isEmpty(boardId)) {
							EvrizoApplication.runDelayed(new Runnable() {
								@Override
								public void run() {
									Chat chat = BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).getChatById(boardId);
									if (chat != null) {
										openChat(chat.getId(), activity, null);
									}
								}
							}, 1000);
						}
					}
				});
			}
		}
		activity.clearIntentData();
	}
	/**
	 * Both ids must be non-empty; the new chat is read again from the repo by its id before its
	 * screen opens.
	 */
	private void startIndividualChat(final String userId, String orgId, final MainFragmentActivity activity, final ContactDTO contactDTO)
	{
		if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(orgId))
		{
			chatRepo.startIndividualChat(userId, orgId, new ApiCallback<Chat>()
			{
				@Override public void onCompleted(Chat chat)
				{
					Logger2.info(LOG_TAG, "1st Chat! : " + chat.getTopic());
					Chat chatObj = chatRepo.getChatById(chat.getId());
					Logger2.info(LOG_TAG, "2nd Chat! : " + chatObj.getTopic());
					openChatFragment(chatObj, activity, contactDTO);
				}

				@Override public void onError(int code, String errorMessage)
				{
					Logger2.info(LOG_TAG, "chat fail: " + errorMessage);
				}
			});
		}
	}

	/**
	 * Same screen set-up as openChat, but without accepting the chat.
	 */
	private void openChatFragment(Chat chat, MainFragmentActivity activity, ContactDTO contactDTO)
	{
		chatController = ChatClient.getClientDelegate().createChatController(chat);
		configureChatController(chatController, activity, chat);
		Fragment chatFragment = chatController.createChatFragment();
		Bundle args = chatFragment.getArguments();
		if (args == null)
		{
			args = new Bundle();
		}

		args.putParcelable("chatObj", chat);
		args.putString("chatId", chat.getId());
		args.putString("chatTitle", chat.getTopic());
		args.putParcelable("contactDTO", contactDTO);
		chatFragment.setArguments(args);
		activity.addChatFragment(chatFragment);

	}

	/**
	 * The result of the accept call is ignored either way.
	 */
	public void acceptChatIfNeeded(Chat chat)
	{
		if (!chat.isAccepted())
		{
			BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).getChatRepo().acceptChat(chat, new ApiCallback<Void>() {
				@Override
				public void onCompleted(Void aVoid) {

				}

				@Override
				public void onError(int i, String s) {

				}
			});
		}
	}

	/**
	 * Fetches all meets and opens the one whose id equals webMeetId. A given callback hears
	 * success only when that meet was found, and failure for a null list, no match or an error.
	 * While unlinked nothing happens and the callback is never called.
	 */
	public void joinMeet(String webMeetId, Conference conference, MainFragmentActivity activity, MeetResultCallback callback)
	{
		final boolean notify = callback != null;
		final String meetId = webMeetId;
		final MainFragmentActivity activity2 = activity;
		final Conference conference2 = conference;
		MeetRepo meetRepo = getMeetRepo();

		if (meetRepo != null)
		{
			meetRepo.fetchMeets(new ApiCallback<List<Meet>>()
			{
				@Override public void onCompleted(List<Meet> meets)
				{
					boolean isMeetExists = false;
					if (meets != null)
					{
						for (Meet meet : meets)
						{
							if (TextUtils.equals(meet.getID(), meetId))
							{
								MeetActivity.openMeet(activity2, meet, conference2);
								isMeetExists = true;
								break;
							}
						}
					} else {
						Logger2.info(LOG_TAG, "meets list is null");
					}

					if (notify)
					{
						if (isMeetExists)
						{
							callback.onSuccess();
						} else {
							callback.onFailure();
						}
					}
				}

				@Override public void onError(int code, String error)
				{
					if (notify) callback.onFailure();
				}
			});
		}

	}

	/**
	 * Runs only with the collaboration or rooms feature on; otherwise nothing happens and the
	 * callback is never called. It shows progress, fetches the event's web meet and opens it when
	 * the reply code is RESPONSE_SUCCESS.
	 */
	public void startWebMeet(final EventView eventView, final MainFragmentActivity activity, MeetResultCallback callback)
	{

		final MainFragmentActivity activity2 = activity;
		final EventView eventView2 = eventView;

		final boolean notify = callback != null;

		boolean bMeetFeatureEnable = false;
		if (AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureCollaboration, false) ||
				AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureRooms, false)) {

			bMeetFeatureEnable = true;
		}

		if (bMeetFeatureEnable) {

			progressDialog = new ProgressDialog(activity);
			showProgress(true, 0, activity.getString(R.string.starting_meet));
			// Reset on each call because the flag is shared between calls.
			webMeetStarted = false;
			EventsRepository.getInstance(EvrizoApplication.getInstance()).fetchWebMeet(eventView.getEventId())
					.subscribeOn(io.reactivex.schedulers.Schedulers.io()).
					observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new io.reactivex.Observer<WebMeet>()
					{
						@Override
						public void onNext(WebMeet webMeetResp)
						{
							Logger2.debug("amk", "startWebMeet onNext() : " + webMeetResp.code);
							if (TextUtils.equals(webMeetResp.code, "RESPONSE_SUCCESS"))
							{
								String meetId = webMeetResp.data.getMeetId();
								eventView2.setMeetId(meetId);
								MeetActivity.openWebMeet(activity2, meetId, eventView2);
								webMeetStarted = true;
							}
						}

						@Override
						public void onComplete() {

							showProgress(false, 0, "");

							if (notify) {

								if (webMeetStarted) {
									callback.onSuccess();
								} else {
									callback.onFailure();
								}
							}
						}

						// An error does not set webMeetStarted; the callback is told of the
						// failure.
						@Override
						public void onError(Throwable throwable) {
							Logger2.debug("amk", "startWebMeet onNext() : " + throwable.getLocalizedMessage());

							showProgress(false, 0, "");
							if (notify) callback.onFailure();
						}

						@Override
						public void onSubscribe(io.reactivex.disposables.Disposable subscription) {
						}

					});
		}
	}

	/**
	 * Finds or creates the conference, gets its meet id and joins it; CombinedMeetSubscriber hides
	 * the progress dialog and reports the result.
	 */
	public void startCombinedMeet(final String binderId, final String topic, List<Participant> participants, final MainFragmentActivity activity, ConferenceResultCallback callback)
	{
		progressDialog = new ProgressDialog(activity);
		showProgress(true, 0, activity.getString(R.string.starting_meet));
		startOrJoinWebMeet(binderId, topic, participants).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
				new CombinedMeetSubscriber(this, activity, callback));
	}

	/**
	 * Invites under the user's own collaboration org id; the result is only logged.
	 */
	public void inviteMembers(String chatId, final List<String> userIds)
	{
		ChatRepo chatRepo = getChatRepo();
		if (chatRepo != null)
		{
			Chat chat = chatRepo.getChatById(chatId);
			if (chat != null)
			{
				chat.getChatDetail().inviteMembers(AppPreferences.getInstance().getString(AppPreferences.PrefKey.CollaborationOrgId, ""), userIds, new ApiCallback<Void>() {
					@Override
					public void onCompleted(Void aVoid) {
						Logger2.info(LOG_TAG, "invite ok");
					}

					@Override
					public void onError(int i, String s) {
						Logger2.info(LOG_TAG, "invite fail");
					}
				});
			}
		}
	}

	/**
	 * Creates the chat, tags it, invites the members and opens its screen only after the invite
	 * succeeds; errors are dropped.
	 */
	public void createGroupChat(String chatName, final List<String> memberIds, final MainFragmentActivity activity)
	{
		ChatRepo chatRepo = getChatRepo();
		if (chatRepo != null)
		{
			chatRepo.createGroupChat(chatName, new ApiCallback<Chat>() {
				@Override
				public void onCompleted(final Chat chat) {
					chat.getTags().put("MITEL_BINDER_TYPE","MITEL_STREAM");
					chat.getChatDetail().inviteMembers(AppPreferences.getInstance().getString(AppPreferences.PrefKey.CollaborationOrgId, ""), memberIds, new ApiCallback<Void>()
					{
						@Override
						public void onCompleted(Void aVoid) {
							chatController = ChatClient.getClientDelegate().createChatController(chat);
							configureChatController(chatController, activity, chat);
							Fragment chatFragment = chatController.createChatFragment();
							Bundle args = chatFragment.getArguments();
							if (args == null)
							{
								args = new Bundle();
							}

							args.putParcelable("chatObj", chat);
							args.putString("chatId", chat.getId());
							args.putString("chatTitle", chat.getTopic());
							chatFragment.setArguments(args);
							activity.addChatFragment(chatFragment);
						}

						@Override
						public void onError(int i, String s) {

						}
					});
				}

				@Override
				public void onError(int i, String s) {

				}
			});
		}
	}

	public void cleanupController()
	{
		if (chatController != null) chatController.cleanup();
	}

	@Override public void onStatus(int i, String s)
	{

	}

	/**
	 * Refreshes the domain map first. When linked, a change of credentials, or a linked profile
	 * whose id differs from the user address, leads to unlink and relink through UnlinkCallback;
	 * when unlinked and idle, a link starts now.
	 */
	@Override public void onCredentials(BelrazoCredentialsDTO creds)
	{
		cacheOrgDomains(creds);
		if (ChatClient.isLinked())
		{
			String chatUserId = ChatClient.getMyProfile() != null ? ChatClient.getMyProfile().getUniqueId() : null;

			// Compared with the credentials init loaded; this method does not replace them.
			boolean credentialsSame = this.credentials != null && this.credentials
					.equals(creds) && TextUtils.equals(chatUserId, AppPreferences.getInstance()
					.getUserAddress());

			if (!credentialsSame)
			{
				// relink with the new credentials once unlinked
				ChatClient.unlink(new UnlinkCallback(this, creds));
			}
		} else if (!linking) {
			linkAccount(creds);
		}
	}

	/**
	 * Null or empty lists are ignored.
	 */
	public void acceptChats(List<Chat> list)
	{
		if (list != null && list.size() > 0)
		{
			for (Chat chat : list)
			{
				acceptChatIfNeeded(chat);
			}
		}
	}

	/**
	 * Reuses the Firebase app named secondary when it exists, since getInstance throws when it
	 * does not, and creates it otherwise. The token is fetched on a background thread, and whether
	 * that succeeds or not, linking is cleared and success reported through runOnMain.
	 */
	private void initSecondaryFirebase(String applicationId, String apiKey, String databaseUrl, final String senderId) {

		com.google.firebase.FirebaseOptions.Builder builder = new com.google.firebase.FirebaseOptions.Builder();
		builder.setApplicationId(applicationId);
		builder.setApiKey(apiKey);
		builder.setDatabaseUrl(databaseUrl);

		com.google.firebase.FirebaseOptions firebaseAppOptions = builder.build();

		FirebaseApp firebaseApp = null;
		try {
			firebaseApp = FirebaseApp.getInstance("secondary");
		} catch (IllegalStateException ex) {
			firebaseApp = null;
		}
		if (firebaseApp == null)
			FirebaseApp.initializeApp(EvrizoApplication.getInstance(), firebaseAppOptions, "secondary");

		AsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
					Logger2.debug(LOG_TAG, "deviceToken : " + token);
					setPushToken(token);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				EvrizoApplication.runOnMain(() -> {
					linking = false;
					notifySuccess();
				});
			}
		});
	}

	/**
	 * Stores the conference for the later steps. A conference that already has a meet id is
	 * wrapped in a local reply whose code is null; otherwise the server is asked to create a web
	 * meet.
	 */
	public io.reactivex.Observable<WebMeetResponse> requestWebMeet(String binderId, final String initiatingUser, List<Participant> participants) {
		return startMeetWithParticipants(binderId, initiatingUser, participants).flatMap(new io.reactivex.functions.Function<Conference, io.reactivex.ObservableSource<WebMeetResponse>>() {
			@Override
			public io.reactivex.ObservableSource<WebMeetResponse> apply(Conference conference) throws Exception {
				currentConference = conference;
				final String meetId = currentConference.getMeetId();
				if (TextUtils.isEmpty(meetId)) {
					return createWebMeet(currentConference.getId());
				}
				return io.reactivex.Observable.just(new WebMeetResponse(new MeetIdData(currentConference.getMeetId())));
			}
		});
	}

	/**
	 * Schedules a one-off conference that starts 5 minutes from now and lasts one hour, so at
	 * 10:00 it runs from 10:05 to 11:05 in the device time zone. participants must not be null,
	 * and the binder id is set only when non-empty. Emits the created conference or the failure,
	 * with a 30 second timeout.
	 */
	public io.reactivex.Observable<Conference> createNewConference(final List<Participant> participants, final String binderId, final String meetName)
	{
		return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Conference>() {

			@Override
			public void subscribe(final io.reactivex.ObservableEmitter<Conference> emitter) throws Exception {
				Logger2.info("startNewConference2", "Sub" + participants.size() + " , binderId : " + binderId);
				Calendar now = Calendar.getInstance();
				now.add(Calendar.MINUTE, 5);

				Calendar calEnd = Calendar.getInstance();
				calEnd.setTime(now.getTime());
				calEnd.add(Calendar.HOUR, 1);

				now.setTime(now.getTime());
				calEnd.setTime(calEnd.getTime());

				Conference conference = ConferenceFactory.getNewConference();
				conference.setEndTime(calEnd.getTime());
				conference.setStartTime(now.getTime());
				conference.setTimezone(TimeZone.getDefault().getID());
				if (!TextUtils.isEmpty(binderId))
				{
					conference.setBinderId(binderId);
				}
				conference.setName(meetName);
				conference.setSMSTimeout(5);
				conference.setReminderTimeout(0);
				conference.setFrequency(Frequency.Never);

				for (Participant p : participants) {

					Logger2.info("Parts", p.toString());
					conference.getParticipants().add(p);
				}

				EvrizoApplication.getInstance().getStorage().getEngine().getConferenceService().createConference(conference, new AsyncCompletion<Conference>() {

					@Override
					public void onSuccess(AsyncResult<Conference> asyncResult) {

						Logger2.debug(LOG_TAG, "startNewConference2 conference created : " + asyncResult.getResult().getMeetId());

						emitter.onNext(asyncResult.getResult());
						emitter.onComplete();
					}

					@Override
					public void onFailure(Throwable throwable) {
						Logger2.debug(LOG_TAG, "startNewConference2 conference creation failed : " + throwable.getMessage());
						emitter.onError(throwable);
					}
				});
			}
		}).timeout(30, TimeUnit.SECONDS);
	}

	/**
	 * Runs after delay ms through EvrizoApplication.runDelayed and acts on whatever progressDialog
	 * holds at that time, so a caller must assign the field first.
	 */
	void showProgress(final boolean show, int delay, final String message)
	{
		EvrizoApplication.runDelayed(new Runnable()
		{
			@Override public void run()
			{
				progressDialog.setMessage(message);
				if (show)
				{
					progressDialog.show();
				} else {
					progressDialog.dismiss();
				}
			}
		}, delay);
	}

	/**
	 * Adding the same listener again has no effect.
	 */
	public void addStateListener(ChatStateListener chatStateListener) {
		if (!stateListeners.contains(chatStateListener)) stateListeners.add(chatStateListener);
	}

	/**
	 * Null for an empty id or while unlinked.
	 */
	public Chat getChatById(String boardId)
	{
		if (!TextUtils.isEmpty(boardId)) {
			ChatRepo chatRepo = getChatRepo();
			return chatRepo != null ? chatRepo.getChatById(boardId) : null;
		}
		return null;
	}
	/**
	 * If not yet linked, shows progress and waits for the link result before handling the
	 * notification; a newer intent replaces the pending listener, so repeated intents do not add
	 * duplicates.
	 */
	public void handleBelrazoIntent(final Intent intent, final MainFragmentActivity activity) {
		if (intent != null && intent.getExtras() != null) {
			if (NotificationHelper.isBelrazoMessage(intent) && activity != null) {
				if (isChatLinked()) {
					handleNotificationIntent(intent, activity);
				} else {
					activity.setProgressVisible(true);
					if (pendingListener != null) {
						removeStateListener(pendingListener);
					}
					pendingListener = new ChatStateListener() {
						@Override
						public void onFailure() {
							// On failure the intent is dropped; in both outcomes the listener
							// removes itself.
							EvrizoApplication.runOnMain(() -> {
								activity.setProgressVisible(false);
								activity.clearIntentData();
								removeStateListener(this);
							});
						}

						@Override
						public void onSuccess() {
							EvrizoApplication.runOnMain(() -> {
								activity.setProgressVisible(false);
								handleNotificationIntent(intent, activity);
								removeStateListener(this);
							});
						}
					};
					addStateListener(pendingListener);
				}
			}
		}
	}

	/**
	 * Reads the files the intent carries in the background and uploads them to the current chat.
	 */
	public void uploadSharedFiles(Intent intent, Context context) {
		new FileShareTask(intent, context).execute();
	}

	/**
	 * Result of joinMeet and startWebMeet.
	 */
	public interface MeetResultCallback
	{
		public void onSuccess();
		public void onFailure();
	}

	/**
	 * Result of startCombinedMeet, reported by CombinedMeetSubscriber.
	 */
	public interface ConferenceResultCallback
	{
		public void onSuccess();
		public void onFailure();
	}

	/**
	 * Outcome of a link attempt, including push setup.
	 */
	public interface ChatStateListener
	{
		public void onSuccess();
		public void onFailure();
	}

	/**
	 * Meet id, read from JSON under meet_id.
	 */
	public class MeetIdData
	{
		@com.google.gson.annotations.SerializedName("meet_id")
		public String meetId;

		public MeetIdData(String meetId)
		{
			this.meetId = meetId;
		}
	}

	/**
	 * Server reply to a web meet request; code stays null when requestWebMeet builds one locally.
	 */
	public class WebMeetResponse
	{
		@com.google.gson.annotations.SerializedName("code")
		public String code;
		@com.google.gson.annotations.SerializedName("data")
		public MeetIdData data;

		public WebMeetResponse(MeetIdData data)
		{
			this.data = data;
		}

		@Override
		public String toString()
		{
			return code + " : " + (data != null ? data.meetId : "null");
		}
	}

	/**
	 * Reads shared files off the main thread behind a non-cancelable dialog, then uploads them to
	 * the current chat.
	 */
	private class FileShareTask extends AsyncTask<Void, Void, ArrayList<SharedFileInfo>>
	{

		private Intent intent;
		private Context context;
		private ProgressDialog progressDialog;

		public FileShareTask(Intent intent, Context context) {
			this.intent = intent;
			this.context = context;
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			progressDialog.setMessage(context.getString(R.string.please_wait));
			progressDialog.show();
		}

		@Override
		protected ArrayList<SharedFileInfo> doInBackground(Void... voids) {

			ArrayList<SharedFileInfo> infoList = new ArrayList<>();
			// Clip data carries multi-file shares and is checked before the single data URI; with
			// neither, the list is empty.
			if (intent.getClipData() != null) {
				int size = intent.getClipData().getItemCount();
				for (int i = 0; i < size; i++) {
					Uri uri = intent.getClipData().getItemAt(i).getUri();
					SharedFileInfo fileName = resolveUri(uri);
					infoList.add(fileName);
				}
			} else if (intent.getData() != null) {
				infoList.add(resolveUri(intent.getData()));
			}
			return infoList;
		}

		private SharedFileInfo resolveUri(Uri data) {

			return SharedFileReader.readFile(data, context);
		}

		@Override
		protected void onPostExecute(ArrayList<SharedFileInfo> fileInfos) {
			if (progressDialog.isShowing()) progressDialog.dismiss();

			for (final SharedFileInfo fileInfo : fileInfos) {
				// Only files with both a path and a content type are uploaded. Each other file
				// shows a size-limit snackbar, which requires context to be a
				// MainFragmentActivity.
				if (!TextUtils.isEmpty(fileInfo.getFilePath()) && !TextUtils.isEmpty(fileInfo.getContentType())) {
					uploadFileToChat(fileInfo.getContentType(), fileInfo.getFilePath(), new ApiCallback<Void>() {
						@Override
						public void onCompleted(Void aVoid) {
							FileCache.getInstance(context).remove(fileInfo.getFilePath()); // remove if uploaded successfully.
						}

						@Override
						public void onError(int i, String s) {
							Logger2.debug("fileCode", "Error code is : " + i + " Message is : " + s);
							FileCache.getInstance(context).remove(fileInfo.getFilePath()); // remove if failed to upload.
						}
					});
				} else {
					Snackbar snackbar = Snackbar
							.make(((MainFragmentActivity) context).findViewById(R.id.rootView), R.string.client_max_body_size, Snackbar.LENGTH_INDEFINITE);
					TextView textView1 = snackbar.getView().findViewById(R.id.snackbar_text);
					textView1.setMaxLines(5);
					// The OK action lets the user close the indefinite snackbar, since clicking a
					// Snackbar action dismisses it.
					snackbar.setAction(R.string.button_ok, new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
					snackbar.show();
				}
			}
		}
	}
}
