package com.evrizo.mobile.android.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.notification.NotificationHelper;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.CallStateListener;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.AppPreferences.PrefKey;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.ConnectionInfo;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.IntentListener;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.PersonalPresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.TicketCodec;
import com.evrizo.mobile.android.TransferService;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.carddav.syncadapter.CardDavAccountSetup;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.contacts.ContactRecord;
import com.evrizo.mobile.android.data.remote.repository.AvatarLoader;
import com.evrizo.mobile.android.data.remote.repository.AvatarSync;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.history.CommunicationHistorySync;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.ChatSettingsActivity;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.belrazo.SearchChatActivity;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.evrizo.mobile.android.rx.services.events.model.EventParticipant;
import com.evrizo.mobile.android.sync.ContactSyncManager;
import com.evrizo.mobile.android.ui.fragments.AboutFragment;
import com.evrizo.mobile.android.ui.fragments.ActivityDiversionFragment;
import com.evrizo.mobile.android.ui.fragments.AddEditPrivateContactFragment;
import com.evrizo.mobile.android.ui.fragments.CallRecordingFragment;
import com.evrizo.mobile.android.ui.fragments.CollaborationFragment;
import com.evrizo.mobile.android.ui.fragments.CollaborationRoomFragment;
import com.evrizo.mobile.android.ui.fragments.ConferenceDetailsFragment;
import com.evrizo.mobile.android.ui.fragments.ConferenceEnhancedFragment;
import com.evrizo.mobile.android.ui.fragments.ConferenceFragment;
import com.evrizo.mobile.android.ui.fragments.ContactByIdFragment;
import com.evrizo.mobile.android.ui.fragments.ContactDetailsFragment;
import com.evrizo.mobile.android.ui.fragments.ContactInfoFragment;
import com.evrizo.mobile.android.ui.fragments.ContactsFragment;
import com.evrizo.mobile.android.ui.fragments.DistributionGroupFragment;
import com.evrizo.mobile.android.ui.fragments.EventsFragment;
import com.evrizo.mobile.android.ui.fragments.GroupsFragment;
import com.evrizo.mobile.android.ui.fragments.HomeFragment;
import com.evrizo.mobile.android.ui.fragments.MeetFragment;
import com.evrizo.mobile.android.ui.fragments.MeetNowFragment;
import com.evrizo.mobile.android.ui.fragments.MenuFragment;
import com.evrizo.mobile.android.ui.fragments.MessagesFragment;
import com.evrizo.mobile.android.ui.fragments.PresenceFragment;
import com.evrizo.mobile.android.ui.fragments.PresenceSettingsFragment;
import com.evrizo.mobile.android.ui.fragments.SecondaryMenuCallback;
import com.evrizo.mobile.android.ui.fragments.SettingsDetailFragment;
import com.evrizo.mobile.android.ui.fragments.SettingsFragment;
import com.evrizo.mobile.android.ui.fragments.UserProfileFragment;
import com.evrizo.mobile.android.ui.fragments.VoicemailFragment;
import com.evrizo.mobile.android.ui.fragments.WebViewFragment;
import com.evrizo.mobile.android.ui.voip.DialerFragment;
import com.evrizo.mobile.android.ui.voip.VoipDialogFragment;
import com.evrizo.mobile.android.util.graphics.BitmapUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callback interfaces of its fragments, the sliding menu, dialogs and the
 * application, so each of those can call straight back into this activity instead of going through
 * separate listener objects.
 */
public class MainFragmentActivity extends SlidingFragmentActivity
        implements DialogInterface.OnClickListener,
        ContactsFragment.Listener,
        FragmentManager.OnBackStackChangedListener,
        VoicemailFragment.Listener,
        GroupsFragment.Listener,
        MenuFragment.MenuListener,
        IntentListener,
        SlidingMenu.OnCloseListener,
        SlidingMenu.OnOpenedListener,
        SlidingMenu.OnOpenListener,
        SecondaryMenuCallback,
        MessagesFragment.Listener,
        AudioManager.OnAudioFocusChangeListener,
        ConferenceFragment.Listener, CollaborationFragment.Listener, VoipDialogFragment.VoipActivityCallback,
        androidx.preference.PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    /**
     * The chat fragment last passed to addChatFragment or last resumed with the tag "chat";
     * isChatFragmentVisible needs it non-null, and onCreateOptionsMenu reads its arguments to fill
     * the chat menu intents.
     */
    private Fragment chatFragment;
    /**
     * Guards the one-time registration of fragmentLifecycleCallbacks in addChatFragment; until the
     * first chat is opened no fragment theme or touch-limit switching takes place.
     */
    private boolean themeListenerRegistered;

    /**
     * Registered in onResume for the CONTACT_ADD_STATE and CONTACT_DELETE_STATE actions and
     * unregistered in onPause, so it only reacts while the activity is in the foreground.
     */
    private class SessionStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a state extra equal to 257 triggers a reload; a missing extra reads as 0 and is
            // ignored.
            if (257 == intent.getIntExtra("state", 0)) {
                // The fragment lookup and presenter reload are handed to the UI thread; if
                // onReceive already runs there, runOnUiThread executes the runnable at once.
                MainFragmentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tag is the full class name because addDetailsFragment tags every
                        // detail with getClass().getName(), so only a ContactByIdFragment that was
                        // pushed as a detail is found here.
                        ContactByIdFragment fragment1 = (ContactByIdFragment)
                                MainFragmentActivity.this.getSupportFragmentManager().findFragmentByTag(ContactByIdFragment.class.getName());
                        if (fragment1 != null) {
                            // Reloads with the fragment's own arguments, so the same contact ID is
                            // fetched again.
                            fragment1.getPresenter().load(fragment1.getArguments());
                        }
                    }
                });
            }
        }
    }

    /**
     * Static and holding the activity only through a WeakReference, so a message still queued with
     * a delay does not keep a destroyed activity in memory; a cleared reference makes every
     * message a no-op.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<MainFragmentActivity> activityRef;

        ActivityHandler(MainFragmentActivity activity) {
            activityRef = new WeakReference<MainFragmentActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainFragmentActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Messages are dispatched on arg1; showTab sends arg1 = 1 with a 200 ms delay after
            // switching tabs.
            switch (msg.arg1) {
                case 1:
                    // closes the sliding menu after a tab was selected
                    if ((activityRef.get() != null) && activityRef.get().getSlidingMenu().isMenuShowing()) {
                        // isMenuShowing is checked first because toggle flips the state; without
                        // the check a menu the user had already closed would be reopened.
                        activityRef.get().toggle();
                    }
                    break;
                default:
                    // Any other arg1 value falls through to the standard Handler handling.
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Static and tied to no activity, so it reaches the call only through the application
     * singleton's engine; it acts on intents with ntype 10 that carry a non-negative
     * voipActionType and a call ID known to the call service.
     */
    public static class VoipNotificationsActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as -1, which never matches, so unrelated intents pass through
            // untouched.
            int ntype = intent.getIntExtra("ntype", -1);
            if (ntype == 10) {
                int voipAction = intent.getIntExtra("voipActionType", -1);
                // -1 is the default for a missing action type, so only intents that actually carry
                // an action go further.
                if (voipAction > -1) {
                    String callId = intent.getStringExtra("callId");
                    // Each guard ends the handling silently: an empty call ID, no engine yet, or
                    // an engine without a call service.
                    if (!TextUtils.isEmpty(callId) &&
                            EvrizoApplication.getInstance().getStorage().getEngine() != null &&
                            EvrizoApplication.getInstance().getStorage().getEngine().getCallService() != null) {
                        Call call = EvrizoApplication.getInstance().getStorage().getEngine().getCallService().getCall(callId);
                        if (call != null) {
                            // Action 100 answers the call; 101 and 102 both end it, declining a
                            // call still in Ringing state and hanging up in any other state; every
                            // other action value is ignored.
                            if (voipAction == 100) {
                                call.answer();
                            } else if (voipAction == 101 || voipAction == 102) {
                                if (call.getCallState() == Call.CallStates.Ringing) {
                                    call.decline();
                                } else {
                                    call.hangup();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels the transfer named by the transferId extra when ntype is 11; both the success and
     * the error callback remove notification 11, so the notification goes away whichever way the
     * cancellation ends, and the error code is logged.
     */
    public static class HTTPTransferReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            int ntype = intent.getIntExtra("ntype", -1);
            // A missing ntype reads as -1 and is ignored.
            if (ntype == 11) {
                String transferId = intent.getStringExtra("transferId");
                TransferService.getInstance().cancelTransfer(transferId, new TransferService.CompletionCallback() {
                    @Override
                    public void onError(int code, String error) {
                        NotificationHelper2.getInstance(context).cancelNotification(11);
                        Logger2.info("HTTPTransferReceiver", "Transfer onFailure : " + code);
                    }

                    @Override
                    public void onSuccess() {
                        NotificationHelper2.getInstance(context).cancelNotification(11);
                    }
                });
            }
        }
    }

    /**
     * Cached web-view fragments for tab positions 20 to 24; getFragmentForTab builds each once
     * with the URL of its menu item, so a later URL change on that item is not picked up while the
     * cached fragment lives.
     */
    private WeakReference<Fragment> webFragment21;
    private WeakReference<Fragment> webFragment22;
    private WeakReference<Fragment> webFragment23;
    private WeakReference<Fragment> webFragment24;
    /**
     * The default tab's fragment, set once by restoreSelectedFragment; the back key and
     * popBackStackToRoot compare the container's fragment class with it to decide whether to
     * return to the default tab instead of finishing.
     */
    private Fragment primaryFragment;
    /**
     * Simple class name of the current tab's root fragment; every detail is added to the back
     * stack under this name, so an inclusive pop by this name removes all of the tab's details.
     */
    private String rootFragmentName;
    /**
     * Menu title of the current tab, put back on the action bar when popBackStackEntry leaves the
     * last detail.
     */
    private String rootTitle;
    /**
     * Created in onCreate; showTab posts the delayed close-menu message through it.
     */
    private ActivityHandler activityHandler;
    /**
     * Built lazily by animateHandleButtons once the handle buttons have a measured width; running
     * forward shrinks a button to zero width, reversing grows it back.
     */
    ValueAnimator detailsAnimatorLeft;
    ValueAnimator detailsAnimatorRight;

    /**
     * Per-tab fragment caches; getFragmentForTab makes a new fragment whenever a reference is null
     * or has been cleared, so a tab's fragment is reused only while something else, such as the
     * fragment manager, still holds it.
     */
    private WeakReference<Fragment> homeFragment;
    private WeakReference<Fragment> groupsFragment;
    private WeakReference<Fragment> contactsFragment;
    private WeakReference<Fragment> voipFragment;
    private WeakReference<Fragment> voicemailFragment;
    private WeakReference<Fragment> voicemailInboxFragment;
    private WeakReference<Fragment> messagesFragment;
    private WeakReference<Fragment> conferenceFragment;
    private WeakReference<Fragment> conferenceEnhancedFragment;
    private WeakReference<Fragment> presenceSettingsFragment;
    private WeakReference<Fragment> activityDiversionFragment;
    private WeakReference<Fragment> settingsFragment;
    private WeakReference<Fragment> aboutFragment;
    private WeakReference<Fragment> collaborationFragment;
    private WeakReference<Fragment> callRecordingFragment;
    private WeakReference<Fragment> webFragment20;

    /**
     * Created with the activity and attached in onCreate; its item positions are the tab numbers
     * used by showTab, getFragmentForTab and applyFeatureFlags.
     */
    private MenuFragment menuFragment = new MenuFragment();
    /**
     * Lives in the right-hand secondary menu; created in onCreate and notified when that menu
     * opens, closes or the configuration changes.
     */
    private PresenceFragment presenceFragment;

    /**
     * Both handle buttons are looked up in onCreate, so they are null until then; the right one
     * shows the presence state set by setPresenceState.
     */
    private PresenceHandleButton presenceHandleButton = null;
    private VoIPStatusHandleButton voipHandleButton = null;
    /**
     * Chat manager obtained in onCreate; its init runs there only when a user name is stored, and
     * again from checkOnboarding.
     */
    private BelrazoChatManager belrazoHelper;
    /**
     * Set when a VoIP call intent arrives before the engine exists; onResume then runs
     * handleCallIntent on the current intent.
     */
    private boolean pendingVoipIntent = false;
    /**
     * Call ID from the last call intent; a mid-call intent shows the in-call dialog only once this
     * is set, and it is passed to VoipDialogFragment.
     */
    private String callId = null;

    /**
     * Registered with intentFilter in onResume and removed in onPause.
     */
    private SessionStateReceiver sessionReceiver = new SessionStateReceiver();
    /**
     * Gains the two contact actions on every configured onResume before registration.
     */
    private IntentFilter intentFilter = new IntentFilter();

    /**
     * True while unlockDevice's window flags and wake lock are in place; clearUnlockDeviceFlags
     * does nothing unless it is set.
     */
    private boolean unlockActive = false;
    /**
     * Created on the first unlockDevice call and reused afterwards.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Non-null exactly while registered with the engine; refreshVoipStatus and onDestroy test it
     * so the listener is never registered twice or unregistered when absent.
     */
    private EngineListener engineListener = null;

    /**
     * Created in onCreate, started there when the app is configured and again after a setup link,
     * told about reconnection in handleNewIntent, and stopped in onDestroy.
     */
    private SyncHelper syncHelper = null;
    /** The setup link the user agreed to, which may then replace the configured account. */
    private String confirmedSetupLink = null;

    /**
     * Animates either way: an open presence menu slides back to the content, otherwise the
     * presence menu slides in.
     */
    private void toggleSecondaryMenu() {
        if (super.getSlidingMenu().isSecondaryMenuShowing()) {
            super.getSlidingMenu().showContent(true);
        } else {
            super.getSlidingMenu().showSecondaryMenu(true);
        }
    }

    /**
     * Lets an incoming call show over the lock screen: the window flags turn the screen on, show
     * the window when locked, dismiss the keyguard and keep the screen on, and a partial wake lock
     * with ACQUIRE_CAUSES_WAKEUP wakes the device. With no window nothing is changed and
     * unlockActive stays false.
     */
    private void unlockDevice() {
        if (getWindow() != null) {
            Logger2.debug("MainFragment", "unlocking device");
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The wake lock is created only once and reused by later calls.
            if(wakeLock == null){
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "evrizo:unlockDeviceWakeLock");
            }
            // Wake locks are reference counted by default, so acquiring only when not held keeps
            // the single release in clearUnlockDeviceFlags sufficient.
            if(!wakeLock.isHeld()){
                wakeLock.acquire();
            }
            unlockActive = true;
        }
    }

    /**
     * Called from the right handle button's click listener; it just flips the presence menu
     * through toggleSecondaryMenu.
     */
    static void togglePresenceMenu(MainFragmentActivity activity) {
        activity.toggleSecondaryMenu();
    }

    /**
     * Undoes unlockDevice; called from onDestroy and one second after a watched call ends, and
     * skipped when no unlock is in effect.
     */
    private void clearUnlockDeviceFlags() {
        if (getWindow() != null && unlockActive) {
            Logger2.debug("MainFragment", "clearUnlockDeviceFlags");
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // The held check matters because releasing a wake lock that is not held throws.
            if(wakeLock != null && wakeLock.isHeld()){
                wakeLock.release();
            }
            unlockActive = false;
        }
    }

    /**
     * Sets up the window, both sliding menus and the handle buttons, seeds preferences, handles
     * the launch intent and starts background sync; the steps that need the logged-in state run
     * only when it is stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, which is why this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        // The decor view gets the app background colour, and the layout is allowed to extend under
        // a hidden navigation bar.
        setTheme(R.style.MyActionbarTheme);
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.background_color));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        setContentView(R.layout.fragment_activity_main);
        activityHandler = new ActivityHandler(this);

        syncHelper = new SyncHelper(this);

        // A recreated activity starts with no detail fragments left over from its saved state.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // 1: pop inclusive
            getSupportFragmentManager().popBackStack(null, 1);
        }

        // The left menu fragment is placed by replace and tagged with its simple class name.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.menu_frame, this.menuFragment, this.menuFragment.getClass().getSimpleName());
        transaction.commit();

        // The behind view holds the left menu; LEFT_RIGHT mode adds the right presence menu set up
        // below.
        setBehindContentView(R.layout.menu_frame);
        SlidingMenu slidingMenu = this.getSlidingMenu();
        // A behind scroll scale of zero keeps the menu still while the content slides over it.
        slidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        super.getSlidingMenu().setBehindScrollScale(0.0f);
        // TOUCHMODE_MARGIN means only drags that start near the screen edge open a menu;
        // setTouchMarginLimits narrows this further while a chat is shown.
        super.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        this.getSlidingMenu().setOnCloseListener(this);
        this.getSlidingMenu().setOnOpenedListener(this);
        this.getSlidingMenu().setOnOpenListener(this);
        // The activity also listens for the secondary menu opening, which reaches onOpen.
        this.getSlidingMenu().setSecondaryOnOpenListner(this);

        // The presence fragment reports back to this activity, for example through
        // setPresenceState and openSecondaryMenu.
        presenceFragment = new PresenceFragment();
        presenceFragment.setListener(this);
        this.getSlidingMenu().setSecondaryMenu(R.layout.presence_frame);
        this.getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadow_right);

        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.presence_frame, presenceFragment, presenceFragment.getClass().getSimpleName());
        transaction.commit();


        slidingMenu.setShadowWidth(10);
        slidingMenu.setShadowDrawable(R.drawable.shadow);

        // set the behind offset from the main content
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // The content keeps 15 percent of the screen width visible next to an open menu; on a 1080
        // px wide display the offset is (int) 162.0 = 162 px.
        int behindOffset = (int) (mDisplayMetrics.widthPixels * 0.15);
        slidingMenu.setBehindOffset(behindOffset);

        /* prevent the menu to be resized when keyboard is shown */
        slidingMenu.setBehindScrollScale(0.0f);
        // A fade degree of zero disables the dimming of the content while a menu is open.
        slidingMenu.setFadeDegree(0.f);

        // The preference singleton must be initialised with the application context before any
        // preference is read below.
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.init(this.getApplicationContext());

        // The WebView user-agent string is captured only the first time, through a temporary
        // WebView that is destroyed right after.
        if (!prefs.hasKey(PrefKey.UserAgent)) {
            WebView wv = new WebView(this);
            String userAgent = wv.getSettings().getUserAgentString();
            prefs.setString(PrefKey.UserAgent, userAgent);
            wv.destroy();
        }

        // CallSetup defaults to "direct" only when absent; the tel: handling in
        // handleIncomingIntent reads it to choose between a direct call and the callback activity.
        if (!prefs.hasKey(AppPreferences.PrefKey.CallSetup)) {
            prefs.setString(AppPreferences.PrefKey.CallSetup, "direct");
        }

        // These three values are overwritten on every onCreate whatever was stored before, and
        // flush persists them.
        prefs.setString(PrefKey.ImEnabled, "true");
        prefs.setString(PrefKey.TimeoutUpdateFromServer, "5000");
        prefs.setString(PrefKey.RequestRetries, "2");
        prefs.flush();

        findViewById(R.id.left_handle_button).setClickable(false);
        findViewById(R.id.right_handle_button).setClickable(false);
        // The left handle toggles the left menu and the right handle toggles the presence menu.
        voipHandleButton = (VoIPStatusHandleButton) findViewById(R.id.left_handle_button);
        voipHandleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentActivity.this.toggle();
            }
        });
        presenceHandleButton = (PresenceHandleButton) findViewById(R.id.right_handle_button);
        presenceHandleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePresenceMenu(MainFragmentActivity.this);
            }
        });

        // Fetched before handleIncomingIntent, because intent handling and onActivityResult use
        // the chat manager.
        belrazoHelper = BelrazoChatManager.getInstance(this.getApplication());

        // The launch intent is handled here once; later intents arrive through onNewIntent.
        handleIncomingIntent(getIntent());

        // From here on every back-stack change updates the up arrow through onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Sync starts only on a configured app; the URI handler starts it again after a setup link
        // is applied.
        if (AppPreferences.getInstance().isConfigured()) {
            syncHelper.start();
        }
        // Chat setup and history sync need a stored user name, and history sync also needs a
        // network connection at this moment.
        if (AppPreferences.getInstance().hasUserName()) {
            belrazoHelper.init(this.getApplicationContext());
            if (AppUtils.isNetworkAvailable(this)) {
                CommunicationHistorySync.syncAll(this);
            }
        }

        // The alerts manager shows its messages in this activity, and the application reports
        // connectivity through handleNewIntent and handleIntent; onDestroy removes the listener.
        EvrizoAlertsManager.getInstance().setContext(this);
        EvrizoApplication.getInstance().addListener(this);

        // -1 marks a ContactSync value that was never stored: SyncFavorites true turns into 1 with
        // sync enabled, anything else into 0 with sync disabled. Once stored, this block is
        // skipped on later starts.
        int sync = AppPreferences.getInstance().getInt(AppPreferences.PrefKey.ContactSync, -1);
        if (sync == -1) {
            if (AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.SyncFavorites, false)) {
                AppPreferences.getInstance().setInt(AppPreferences.PrefKey.ContactSync, 1);
                ContactSyncManager.getInstance().enableSync(this);
                AppPreferences.getInstance().flush();
            } else {
                ContactSyncManager.getInstance().disableSync(this);
                AppPreferences.getInstance().setInt(AppPreferences.PrefKey.ContactSync, 0);
            }
        }
    }

    /**
     * Called from onPause so the call UI held by the storage is dismissed whenever the activity
     * leaves the foreground.
     */
    public void releaseEngine() {
        EvrizoApplication.getInstance().getStorage().dismissCallUi();
    }

    /**
     * While a call is ringing, volume up or down silences the ringtone and consumes the key so the
     * volume level stays unchanged; every other key, or any key without a ringing call, is
     * dispatched normally.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Call call = CallManager.getInstance().getCurrentCall();
        if (call != null &&
                (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) &&
                call.getCallState() == Call.CallStates.Ringing) {
            // getEngine is not null-checked here; a current call implies the engine exists.
            EvrizoApplication.getInstance().getStorage().getEngine().getAudioController().StopSound();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * While no menu is open, each touch is first handed to the alert header view and then
     * dispatched normally, so both the header and the content receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!this.getSlidingMenu().isMenuShowing()) {
            View v = findViewById(R.id.alert_header_layout);
            v.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Brings the left handle and subtitle in line with the VoIP preference; the preference
     * defaults to true, so a missing VoipDisabled key counts as disabled.
     */
    public void refreshVoipStatus() {
        // Disabled: the engine listener is dropped and the status cleared. Enabled: the status
        // follows the current login state and the listener is registered once to follow later
        // changes.
        boolean voipDisabled = AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.VoipDisabled, true);
        if (voipDisabled) {
            if (engineListener != null) {
                EvrizoApplication.getInstance().getStorage().getEngine().unregisterEngineListener(engineListener);
                engineListener = null;
            }
            updateVoipStatus(false, null);
        } else {
            // The initial status comes from the engine's login state, because the listener only
            // reports changes that happen after registration.
            if (EvrizoApplication.getInstance().getStorage().getEngine().isLoggedIn()) {
                updateVoipStatus(true, getString(R.string.voip_status_voip));
            } else {
                updateVoipStatus(false, getString(R.string.voip_status_unavailable));
            }
            // The null check keeps a single listener registered across repeated onResume and
            // checkOnboarding calls.
            if (engineListener == null) {
                engineListener = new EngineListener() {
                    @Override
                    public void onSigningInFailed(EngineListener.SigningInFailureCode v) {
                        updateVoipStatus(false, getString(R.string.voip_status_unavailable));
                    }

                    @Override
                    public void onSigningIn() {
                        updateVoipStatus(false, getString(R.string.voip_status_connecting));
                    }

                    @Override
                    public void onSignedIn() {
                        updateVoipStatus(true, getString(R.string.voip_status_voip));
                    }

                    // Both network-policy branches show the unavailable text while signing out.
                    @Override
                    public void onSigningOut(EngineListener.SingingOutReason v) {
                        voipHandleButton.setVoipAvailable(false);
                        switch (EvrizoApplication.getInstance().getStorage().getEngine().getNetworkService().getNetworkPolicy()) {
                            case WifiOnly:
                                updateVoipStatus(false, getString(R.string.voip_status_unavailable));
                                break;
                            default:
                                updateVoipStatus(false, getString(R.string.voip_status_unavailable));
                        }
                    }

                    // VoipDisabled is read again because VoIP may have been switched off since
                    // registration; then only the subtitle is cleared.
                    @Override
                    public void onSignedOut(EngineListener.SingingOutReason v) {
                        voipHandleButton.setVoipAvailable(false);
                        if (AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.VoipDisabled, true)) {
                            setStyledTitle((String) null);
                        } else {
                            // After sign-out a None network policy clears the subtitle, while
                            // WifiOnly and every other policy show the unavailable text.
                            switch (EvrizoApplication.getInstance().getStorage().getEngine().getNetworkService().getNetworkPolicy()) {
                                case WifiOnly:
                                    updateVoipStatus(false, getString(R.string.voip_status_unavailable));
                                    break;
                                case None:
                                    updateVoipStatus(false, null);
                                    break;
                                default:
                                    updateVoipStatus(false, getString(R.string.voip_status_unavailable));
                            }
                        }
                    }
                };
                EvrizoApplication.getInstance().getStorage().getEngine().registerEngineListener(engineListener);
            }
        }
    }

    /**
     * Lets other components see whether the lock-screen flags and wake lock from unlockDevice are
     * in effect.
     */
    public boolean isUnlockActive(){
        return unlockActive;
    }


    /**
     * Sends a user who has not passed onboarding to OnboardingActivity, tidies CardDAV settings,
     * then refreshes chat, presence, feature flags and VoIP status on the UI thread.
     */
    public void checkOnboarding() {
        SharedPreferences onboardingPrefs = getSharedPreferences("onboarding_prefs", MODE_PRIVATE);
        boolean onboardingShown = onboardingPrefs.contains("shown");

        // Whether "shown" is stored is what counts: an absent key gives false, while a stored key
        // gives true whatever its value, so a stored false still counts as shown.
        if (!onboardingShown && !onboardingPrefs.getBoolean("shown", false)) {
            onboardingShown = false;
        } else {
            onboardingShown = true;
        }

        // First run: "shown" is written so the next check counts onboarding as shown, the
        // personal-details and image URIs for the user's address are queried with their cursors
        // closed unread, and onboarding starts.
        if (!onboardingShown) {
            onboardingPrefs.edit().putBoolean("shown", false).commit();

            Cursor c = getContentResolver().query(ContactsProvider.personalDetailsUri, new String[]{}, "cid = ? OR cid IS NULL", new String[]{AppPreferences.getInstance().getUserAddress()}, null);
            if (c != null) {
                c.close();
            }
            c = getApplicationContext().getContentResolver().query(Uri.withAppendedPath(ContactsProvider.imageUri, AppPreferences.getInstance().getUserAddress()), new String[]{}, null, null, null);
            if (c != null) {
                c.close();
            }
            // finish does not return, so the CardDAV and UI-thread steps below still run for this
            // instance.
            startActivity(new Intent(this, OnboardingActivity.class));
            finish();
        }

        // without a CardDAV URL, remove any CardDAV accounts
        if (TextUtils.isEmpty(AppPreferences.getInstance().getString(AppPreferences.PrefKey.CardDavURL, null))) {
            CardDavAccountSetup.removeAccounts(this);
            // Only a ContactSync value of 2 is reset to 0 when no CardDAV URL is stored; 0 and 1
            // are left as they are.
            if (AppPreferences.getInstance().getInt(AppPreferences.PrefKey.ContactSync, 0) == 2) {
                AppPreferences.getInstance().setInt(AppPreferences.PrefKey.ContactSync, 0);
            }
        }

        // Chat init, presence refresh, menu feature flags and VoIP status are run on the UI
        // thread, since they touch fragments and views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                belrazoHelper.init(getApplicationContext());
                if (presenceFragment != null) {
                    presenceFragment.onResume();
                }

                applyFeatureFlags();
                MainFragmentActivity.this.refreshVoipStatus();
            }
        });
    }

    /**
     * Empties the current intent's extras, action, data and flags so that later onResume passes,
     * which test getIntent's data, extras and call ID, do not act on the same intent again.
     */
    public void clearIntentData() {
        if (getIntent() != null) {
            // reset intent data
            getIntent().replaceExtras(new Bundle());
            getIntent().setAction("");
            getIntent().setData(null);
            getIntent().setFlags(0);
        }
    }

    /**
     * Request 900 is the chat settings screen started from the chat menu; request 42 carries files
     * to upload to the chat.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for 900 apply only while the chat fragment is still visible and the result
        // carries the chat object.
        if (requestCode == 900 && resultCode == RESULT_OK) {
            if (isChatFragmentVisible() && intent != null && intent.hasExtra("chatObj")) {
                final Chat chat = intent.getParcelableExtra("chatObj");
                if (intent.getBooleanExtra("delete", false)) {
                    // The chat fragment is popped first and the deletion runs 50 ms later through
                    // runDelayed; without the delete flag only the title is updated to the chat's
                    // topic.
                    popBackStackEntry();
                    EvrizoApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).deleteChat(chat);
                        }
                    }, 50);
                } else {
                    setActionBarTitle(chat.getTopic());
                }
            }
        } else if (requestCode == 42) {
            // A result for 42 with either a single data URI or clip data is handed to the chat
            // manager's upload; without either, or with no intent at all, it is only logged.
            ContentResolver contentResolver = getContentResolver();
            if (intent != null) {
                if (intent.getData() != null || intent.getClipData() != null) {
                    belrazoHelper.uploadSharedFiles(intent, (Context) this);
                } else {
                    Logger2.debug("File", "missing URI?");
                    return;
                }
            } else {
                Logger2.debug("File", "intent is null ");
            }
        }
    }

    /**
     * invoked whenever a fragment is added to or removed from the back stack
     */
    @Override
    public void onBackStackChanged() {
        updateBackButton();
    }

    /**
     * Marks both menus closed and, for the messages tab at position 7 or the dialer tab at
     * position 3, calls the visible fragment's onResume again while it is still alive.
     */
    @Override
    public void onClose() {
        presenceFragment.onMenuClosed();
        presenceFragment.setOpen(false);
        menuFragment.setOpen(false);
        if (menuFragment.getCurrentPosition() == 7 &&
                this.messagesFragment != null && messagesFragment.get() != null) {
            ((MessagesFragment) messagesFragment.get()).onResume();
        } else if (menuFragment.getCurrentPosition() == 3 &&
                this.voipFragment != null && voipFragment.get() != null) {
            voipFragment.get().onResume();
        }
    }

    /**
     * The presence fragment is created in code and passed on here so it can react to the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (presenceFragment != null) {
            presenceFragment.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Builds a menu only while a chat fragment is visible and returns false otherwise, so other
     * screens show no options menu. The meet-now, search and settings items carry an intent with
     * the chat, which onOptionsItemSelected reads back.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        boolean chatFragmentVisible = isChatFragmentVisible();
        // The chat menu resource is inflated only for the chat screen.
        if (chatFragmentVisible) {
            getMenuInflater().inflate(R.menu.miteam_chat_view_menu, menu);
            MenuItem itemCall = menu.findItem(R.id.menu_chat_meetnow);
            MenuItem itemSearch = menu.findItem(R.id.menu_chat_search);
            MenuItem itemSettings = menu.findItem(R.id.menu_chat_settings);
            final MenuItem itemMediaEnhancedConf = menu.findItem(R.id.menu_chat_call);


            // Meet now stays visible when either conference feature flag is on and is hidden only
            // when both are off.
            if (!AppPreferences.getInstance().getBoolean(PrefKey.FeatureConferenceEnhanced, false) &&
                    !AppPreferences.getInstance().getBoolean(PrefKey.FeatureConference, false)) {
                itemCall.setVisible(false);
            }

            // Arguments of the recorded chat fragment supply the chat and, if present, the contact
            // behind an individual chat.
            Bundle chatFragmentArgs = chatFragment.getArguments();
            Intent intent = new Intent();
            if (chatFragmentArgs != null) {
                Chat chat = chatFragmentArgs.getParcelable("chatObj");
                final ContactDTO contactDTO = chatFragmentArgs.getParcelable("contactDTO");
                intent.putExtra("chatObj", chat);
                // For an individual chat, the call item gets a contact with a phone number: taken
                // directly from the contactDTO argument when present, otherwise looked up
                // asynchronously from the chat members.
                if (chat != null && chat.isIndividualChat()) {
                    if (contactDTO != null) {
                        if (!TextUtils.isEmpty(contactDTO.getPhoneNumber())) {
                            itemMediaEnhancedConf.setVisible(true);
                            Intent contactDTOIntent = new Intent();
                            contactDTOIntent.putExtra("contactDTO", contactDTO);
                            itemMediaEnhancedConf.setIntent(contactDTOIntent);
                        }
                    } else {
                        // The member lookup is asynchronous, so the call item may become visible
                        // only after the menu is already shown.
                        chat.getChatDetail().getMembers(new ApiCallback<List<ChatMember>>() {
                            // Shared by every member subscription; each onNext overwrites it with
                            // the latest contact loaded.
                            private ContactDTO memberContact = null;

                            @Override
                            @SuppressLint("CheckResult")
                            public void onCompleted(List<ChatMember> list) {
                                for (ChatMember member : list) {
                                    if (!member.isMyself()) {
                                        // Each member other than the user loads a contact on the
                                        // io scheduler and is observed on the main thread, where
                                        // menu items may be changed; a load error is replaced by
                                        // an empty ContactDTO, so the stream still ends in
                                        // onComplete.
                                        AvatarLoader.getInstance(EvrizoApplication.getInstance())
                                                .loadContact(member.getUniqueId(), false)
                                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .onErrorReturnItem(new ContactDTO())
                                                .subscribe(new io.reactivex.Observer<ContactDTO>() {
                                                    @Override
                                                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                                                    }

                                                    @Override
                                                    public void onNext(ContactDTO contact) {
                                                        memberContact = contact;
                                                    }

                                                    @Override
                                                    public void onComplete() {
                                                        // The item is shown, with the contact in its intent,
                                                        // only when a phone number was loaded.
                                                        if (memberContact != null && !TextUtils.isEmpty(memberContact.getPhoneNumber())) {
                                                            itemMediaEnhancedConf.setVisible(true);
                                                            Intent contactDTOIntent = new Intent();
                                                            contactDTOIntent.putExtra("contactDTO", memberContact);
                                                            itemMediaEnhancedConf.setIntent(contactDTOIntent);
                                                        }

                                                    }

                                                    @Override
                                                    public void onError(Throwable throwable) {

                                                    }
                                                });

                                    }
                                }
                            }

                            @Override
                            public void onError(int i, String s) {

                            }
                        });

                    }
                }
            }
            // Every chat item carries the same intent with the chat object, even when chat
            // arguments were missing.
            itemCall.setIntent(intent);
            itemSearch.setIntent(intent);
            itemSettings.setIntent(intent);
            result = true;
        }
        return result;
    }

    /**
     * Releases everything the activity set up, with super.onDestroy last.
     */
    @Override
    protected void onDestroy() {
        // Lock-screen flags and any held wake lock are released first, then the active call is
        // hung up.
        clearUnlockDeviceFlags();
        // The call-state listener is unregistered only while an engine with a call service exists.
        EvrizoApplication.getInstance().getStorage().hangUp();
        if (callStateListener != null) {
            Engine engine = EvrizoApplication.getInstance().getStorage().getEngine();
            if (engine != null && engine.getCallService() != null) {
                engine.getCallService().unRegisterCallStateListener(callStateListener);
            }
        }
        // Sync, the application listener, the chat change listener and the engine listener are all
        // detached so none of them calls into a destroyed activity.
        syncHelper.stop();
        EvrizoApplication.getInstance().removeListener(this);
        BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).clearChangeListener();
        if (engineListener != null) {
            EvrizoApplication.getInstance().getStorage().getEngine().unregisterEngineListener(engineListener);
            engineListener = null;
        }
        super.onDestroy();
    }

    /**
     * Back key order: close an open menu; let HomeFragment consume it; pop one detail; on an empty
     * back stack with a non-default tab, switch to the default tab; with a current call keep the
     * activity; otherwise finish. Other keys are not handled and return false.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b = false;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSlidingMenu().isMenuShowing()) {
                showContent();
                b = true;
            } else if (fragment instanceof HomeFragment && ((HomeFragment) fragment).onBackPressed()) {
                return true;
            } else {
                // pop back stack
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    // Pops one detail and restores the root title if it was the last.
                    popBackStackEntry();
                    b = true;
                } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    // Returning to the default tab returns false, so the key is not reported as
                    // handled although the tab changed.
                    if (primaryFragment != null && fragment != null &&
                            !fragment.getClass().getName().equals(primaryFragment.getClass().getName())) {
                        showTab(menuFragment.getDefaultPosition());
                        menuFragment.selectItem(menuFragment.getDefaultPosition());
                        return false;
                    }
                    // With a current call the activity is kept open and the key left unhandled.
                    if ((CallManager.getInstance().getCurrentCall() != null)) {
                        return false;
                    }
                    finish();
                    b = true;
                }
            }
        }
        return b;
    }

    /**
     * New intents replace the stored intent before handling, so every later getIntent call in this
     * activity sees the new one.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.info("NEWINTENT", ":" + intent.toString());
        // Must come before handleIncomingIntent, whose voicemail-URI step reads getIntent instead
        // of its argument.
        this.setIntent(intent);

        handleIncomingIntent(intent);
    }

    /**
     * Marks the left menu open and, if the presence menu is the one opening, marks that open too;
     * the soft keyboard is hidden as either menu opens.
     */
    @Override
    public void onOpen() {
        menuFragment.setOpen(true);
        // Only the presence menu's opening counts as opening the presence fragment.
        if (this.getSlidingMenu().isSecondaryMenuShowing()) {
            if(presenceFragment != null) {
                presenceFragment.setOpen(true);
                presenceFragment.onMenuOpened();
            }
        }
        // getCurrentFocus returns null when no view has focus, so the resulting
        // NullPointerException is caught and keyboard hiding skipped.
        try {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Runs after the menu has finished opening: the menu fragment is told and a presence update
     * requested so the presence shown is current.
     */
    @Override
    public void onOpened() {
        menuFragment.onMenuOpened();
        Intent intent = new Intent(PersonalPresenceManager.UPDATE_PRESENCE_INTENT).setPackage(getPackageName());

        // Keyboard hiding is repeated here with the same null-focus catch as in onOpen.
        PersonalPresenceManager.getInstance().requestPresenceUpdate(true, false);
        try {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Handles the up button and the four chat menu items; each chat item reads the intent attached
     * to it in onCreateOptionsMenu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Up: with details on the stack the chat controller is cleaned up and one entry
            // popped; the superclass handles the item in every case.
            case android.R.id.home:
                // pop back stack
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    BelrazoChatManager.getInstance(this.getApplication()).cleanupController();
                    popBackStackEntry();
                }
                result = super.onOptionsItemSelected(item);
                break;
            // Meet now fetches the chat members asynchronously and shows the meeting dialog under
            // the tag "meet_now" once they arrive.
            case R.id.menu_chat_meetnow:
                Intent meetNowCallIntent = item.getIntent();
                if (meetNowCallIntent != null) {
                    final Chat chat = meetNowCallIntent.getParcelableExtra("chatObj");
                    if (chat != null) {
                        chat.getChatDetail().getMembers(new ApiCallback<List<ChatMember>>() {
                            @Override
                            public void onCompleted(List<ChatMember> list) {
                                Bundle bundle = new Bundle();
                                List<Participant> participants = BelrazoChatManager.getInstance(EvrizoApplication.getInstance())
                                        .toParticipants(list);
                                MeetFragment meetNowFragment;
                                // With the enhanced conference flag, members become
                                // EventParticipant objects in a ConferenceEnhancedFragment;
                                // otherwise the Participant list goes unchanged to a
                                // MeetNowFragment.
                                if (AppPreferences.getInstance().getBoolean(PrefKey.FeatureConferenceEnhanced, false)) {
                                    meetNowFragment = new ConferenceEnhancedFragment();
                                    ArrayList<EventParticipant> participantList = new ArrayList<>();
                                    for (Participant p : participants) {
                                        participantList.add(new EventParticipant(p.getId(), p.getFirstName(), p.getLastName(),
                                                p.getEmail(), p.getBusinessPhone(), p.getMobilePhone(), false));
                                    }
                                    bundle.putParcelableArrayList("participants", participantList);
                                } else {
                                    meetNowFragment = new MeetNowFragment();
                                    bundle.putParcelableArrayList("participants", (ArrayList) participants);
                                }
                                bundle.putString("title", chat.getTopic());
                                bundle.putParcelable("chatObj", chat);
                                meetNowFragment.setArguments(bundle);
                                // showDialog skips a fragment already added.
                                MainFragmentActivity.this.showDialog(meetNowFragment, "meet_now");
                            }

                            @Override
                            public void onError(int i, String s) {

                            }
                        });
                    }
                }
                break;
            // Search opens the chat search screen with the chat in its extras.
            case R.id.menu_chat_search:
                Intent searchInChatIntent = item.getIntent();
                if (searchInChatIntent != null) {
                    Chat chat_1 = searchInChatIntent.getParcelableExtra("chatObj");
                    Intent searchIntent = new Intent(this, SearchChatActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("chatObj", chat_1);
                    searchIntent.putExtras(bundle);
                    this.startActivity(searchIntent);
                }
                break;
            // Settings is started for result 900, which onActivityResult handles to delete the
            // chat or update its title.
            case R.id.menu_chat_settings:
                Intent settingsChatIntent = item.getIntent();
                if (settingsChatIntent != null) {
                    Chat chat_2 = settingsChatIntent.getParcelableExtra("chatObj");
                    Intent settingsIntent = new Intent(this, ChatSettingsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("chatObj", chat_2);
                    settingsIntent.putExtras(bundle);
                    this.startActivityForResult(settingsIntent, 900);
                }
                break;
            // Call places a call to the phone number of the contact attached to the item; no
            // contact or an empty number does nothing.
            case R.id.menu_chat_call:
                Intent meetingCallIntent = item.getIntent();
                if (meetingCallIntent != null) {
                    ContactDTO contact = meetingCallIntent.getParcelableExtra("contactDTO");
                    if (contact != null) {
                        String phone = contact.getPhoneNumber();
                        if (!TextUtils.isEmpty(phone)) {
                            CallManager.getInstance().placeCall(phone, this, contact.getId(), contact);
                        }
                    }
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, as happens
     * when onResume took the unconfigured branch, so that exception is swallowed.
     */
    @Override
    protected void onPause() {
        try {
            unregisterReceiver(sessionReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        // The call UI is dismissed whenever the activity leaves the foreground.
        releaseEngine();
        super.onPause();
    }

    /**
     * Request code 4 covers the phone permissions requested for a call: all granted continues the
     * pending call; a denial with a rationale to show offers the reason dialog; a denial with no
     * rationale shows the settings dialog and clears the call, but only if the permission was
     * never marked as requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4) {
            boolean reasonToDisplay = true;
            boolean allGranted = true;
            // reasonToDisplay ends up as the rationale result for the last denied permission; for
            // example, with two permissions where only the second is denied and has no rationale,
            // it is false.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    Logger2.debug("Permissions", "Permission Granted: " + permissions[i]);
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    reasonToDisplay = PermissionsHandler.getInstance().shouldShowPhoneRationale(this);
                    allGranted = false;
                }
            }

            // When there is no rationale and the permission was already marked requested, nothing
            // happens and the pending call state stays as it is.
            if (!reasonToDisplay) {
                if (!PermissionsHandler.getInstance().wasPermissionRequested((Context) this, PermissionsHandler.PermissionType.Phone)) {
                    showPermissionDenial((Context) this);
                    CallManager.getInstance().clearCallState();
                }
            } else if (!allGranted) {
                // Retry in this dialog asks for the permissions again, which comes back here with
                // code 4.
                showPhonePermissionReason(this);
            } else {
                // All permissions granted: the call manager continues the call it held back.
                CallManager.getInstance().handleCallState(this);
            }
        }
    }

    /**
     * An unconfigured app either handles a setup link from the intent data or leaves for an
     * activation or not-configured screen; a configured app restores its tab, refreshes state,
     * registers the receiver and handles pending call and chat intents.
     */
    @Override
    protected void onResume() {
        // super.onResume is still called first so the activity lifecycle stays complete even when
        // the activity finishes right away.
        if (!AppPreferences.getInstance().isConfigured()) {
            super.onResume();
            // Intent data here is treated as a setup link and passed to the URI handler.
            if (getIntent()!=null && getIntent().getData()!=null) {
                handleEvrizoUri(getIntent().getData().toString());
            } else {
                // The useActivation resource chooses between the activation flow and the
                // not-configured screen; FLAG_ACTIVITY_NO_HISTORY keeps that screen out of the
                // back history.
                if (this.getResources().getBoolean(R.bool.useActivation)) {
                    Intent active = new Intent(this, GettingStartedActivity.class);
                    active.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(active);
                } else {
                    Intent active = new Intent(this, NotConfiguredActivity.class);
                    active.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(active);
                }
                Logger2.info("BelrazoHelper", "MainFragmentActivity finish 4");
                // The activity finishes after starting the setup screen, so the configured steps
                // below are never reached in this branch.
                finish();
            }
        } else {
            // Activities and engine state are refreshed, and the default tab restored, before
            // super.onResume, so fragments resuming with the activity see the current state.
            UserConfigManager.getInstance().getActivities();
            EvrizoApplication.getInstance().getStorage().syncEngineState();
            // Does something only while primaryFragment is still null.
            restoreSelectedFragment();
            super.onResume();
            if (presenceFragment != null) {
                presenceFragment.onResume();
            }
            // Completes a call intent that arrived before the engine existed.
            if (pendingVoipIntent && getIntent() != null) {
                handleCallIntent(getIntent());
            }

            // The action bar is reset only at a tab root, so a detail's up arrow and title survive
            // the resume.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                configureActionBar();
            }
            // Vibration follows VoipVibration, which defaults to true.
            EvrizoApplication.getInstance().getStorage().setVibrationEnabled(AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.VoipVibration, true));
            refreshVoipStatus();

            // History is refetched unless the voicemail tab at position 4 is current.
            if (menuFragment.getCurrentPosition() != 4) {
                CommunicationHistorySync.fetchLimitTypes(this, 30, new String[]{CommunicationHistoryProvider.ItemType.VOICEMAIL.name()});
                CommunicationHistorySync.fetchAll(this);
            }

            // Adding the same actions again on every resume leaves the filter matching the same
            // two actions.
            intentFilter.addAction("CONTACT_ADD_STATE");
            intentFilter.addAction("CONTACT_DELETE_STATE");
            // onPause unregisters this receiver.
            registerReceiver(sessionReceiver, intentFilter);

            applyFeatureFlags();
            PersonalPresenceManager.getInstance().requestPresenceUpdate(true, false);

            // The call name is refreshed only when no in-call dialog is showing.
            if (getSupportFragmentManager().findFragmentByTag("inCall") == null) {
                showActiveCallName();
            }

            // The network check runs one second later on the main looper; no network shows the
            // network warning, a network dismisses it.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!AppUtils.isNetworkAvailable(MainFragmentActivity.this)) {
                        EvrizoAlertsManager.getInstance().showError(EvrizoAlertsManager.WarningCode.WARNING_NETWORK.name(),
                                getApplication().getResources().getString(R.string.notification_no_network), true);
                    } else {
                        EvrizoAlertsManager.getInstance().dismiss(EvrizoAlertsManager.WarningCode.WARNING_NETWORK.name());
                    }
                }
            }, 1000);

            // Paired with the unregisterListener call in onStop.
            AppPreferences.getInstance().registerListener();
            if (AppPreferences.getInstance().hasUserName()) {
                final SharedPreferences onboardingPrefs = getSharedPreferences("onboarding_prefs", MODE_PRIVATE);
                // The VoIP startup notice appears once: the flag is written before it is shown,
                // and only when the VoIP feature is on.
                if (!onboardingPrefs.contains("VoipMessageShown") &&
                        AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureVoip, false)) {
                    onboardingPrefs.edit().putBoolean("VoipMessageShown", true).apply();
                    String message = getString(R.string.voip_startup_notification);
                    EvrizoAlertsManager.getInstance().showInfo("voip", message, true);
                }

                // The emergency-calls dialog repeats on every resume while phone permissions are
                // missing, because its flag is written only when OK is pressed.
                if (!onboardingPrefs.contains("emergencyMessageShown")) {
                    if (!PermissionsHandler.getInstance().hasPhonePermissions((Context) this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.no_emergency_calls_popup_title);
                        builder.setMessage(R.string.no_emergency_calls_popup);
                        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                // Stored with apply, so the flag is written asynchronously.
                                onboardingPrefs.edit().putBoolean("emergencyMessageShown", true).apply();
                            }
                        });
                        builder.show();
                    }
                }
            }
            // Chat notifications are handled only from an intent with extras.
            if (getIntent() != null && getIntent().getExtras() != null) {
                // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY is set when the app is relaunched from the
                // recents list, so an old notification intent is not replayed then.
                boolean launchedFromHistory = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
                if (!launchedFromHistory) {
                    // With the collaboration feature on, the collaboration tab at position 11 is
                    // shown before the chat manager handles the intent.
                    if (NotificationHelper.isBelrazoMessage(getIntent())) {
                        if (AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.FeatureCollaboration, false)) {
                            showTab(11);
                            menuFragment.selectItem(11);
                        }
                        belrazoHelper.handleBelrazoIntent(getIntent(), this);
                    }
                }
            }
        }
    }

    /**
     * Maps feature flags to left-menu positions: 8 schedule presence, 9 activity diversion, 10
     * conference, 11 collaboration, 1 groups, 13 call recording.
     */
    private void applyFeatureFlags() {
        if (AppPreferences.getInstance().getBoolean(PrefKey.FeatureSchedulePresence, false)) {
            menuFragment.showItem(8);
        } else {
            menuFragment.hideItem(8);
        }
        if (AppPreferences.getInstance().getBoolean(PrefKey.FeatureActivityDiversion, false)) {
            menuFragment.showItem(9);
        } else {
            menuFragment.hideItem(9);
        }
        if (AppPreferences.getInstance().getBoolean(PrefKey.FeatureConference, false) ||
                AppPreferences.getInstance().getBoolean(PrefKey.FeatureConferenceEnhanced, false)) {
            menuFragment.showItem(10);
        } else {
            menuFragment.hideItem(10);
        }
        // Collaboration is checked after conference, so with both on item 10 is shown and then
        // hidden again while 11 is shown.
        if (AppPreferences.getInstance().getBoolean(PrefKey.FeatureCollaboration, false)) {
            menuFragment.hideItem(10);
            menuFragment.showItem(11);
        } else {
            menuFragment.hideItem(11);
        }
        // Groups default to shown when the flag was never stored; the other flags default to
        // hidden.
        if (AppPreferences.getInstance().getBoolean(PrefKey.FeatureGroups, true)) {
            menuFragment.showItem(1);
        } else {
            menuFragment.hideItem(1);
        }
        if (AppPreferences.getInstance().getBoolean(PrefKey.FeatureCallRecordingControl, false)) {
            menuFragment.showItem(13);
        } else {
            menuFragment.hideItem(13);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Undoes the preference listener registration made in onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Runs after super.onStop, once the activity is no longer visible.
        AppPreferences.getInstance().unregisterListener();
    }

    /**
     * Shows the up arrow exactly while details are on the back stack; onBackStackChanged calls it
     * after every push and pop.
     */
    public void updateBackButton() {
        if (getSupportActionBar() != null) {
            boolean onBackStack = getSupportFragmentManager().getBackStackEntryCount() > 0;
            getSupportActionBar().setDisplayHomeAsUpEnabled(onBackStack);
        }
    }

    /**
     * Points the storage's call view at the current call, or at the pending call when there is
     * none, with the remote party's display name; with no call, only the reset happens.
     */
    public void showActiveCallName() {
        EvrizoApplication.getInstance().getStorage().resetCallView();
        Call call = CallManager.getInstance().getCurrentCall();
        if (call == null) {
            // A pending call is used only when no call is current.
            call = CallManager.getInstance().getPendingCall();
        }
        if (call != null) {
            Logger2.debug("MainFragmentActivity", "Active Call Name : " + call.getUniqueId());
            EvrizoApplication.getInstance().getStorage().setCallDisplayText(call.getRemotePartyDisplayName());
            // Attaching after setting the text hands the call to the call view with its name
            // already set.
            EvrizoApplication.getInstance().getStorage().attachCall(call);
        }
    }

    /**
     * Returns the action bar to its tab-root state: title only, no home icon or logo, no up arrow,
     * and the home button still enabled.
     */
    private void configureActionBar() {
        setActionBarHomeState(false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            // The home button stays enabled even though the up arrow is off.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().show();
        }
    }

    /**
     * @return true if chat fragment is added and visible
     */
    private boolean isChatFragmentVisible() {
        // Visible means added and shown; the chatFragment field must also be set, so a chat tag
        // found before addChatFragment or the lifecycle callback has run still gives false.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("chat");
        return fragment != null && fragment.isVisible() && chatFragment != null;
    }

    /**
     * Shows the default tab on the first resume; once primaryFragment is set, later resumes leave
     * the current tab alone.
     */
    private void restoreSelectedFragment() {
        // primaryFragment is only assigned here, so this block can run on several resumes until a
        // default fragment is found.
        if (primaryFragment == null) {
            if (menuFragment.hasDefaultItem()) {
                int selectedFragmentId = menuFragment.getDefaultPosition();
                // A default position of -1 leaves primaryFragment null.
                if (selectedFragmentId != -1) {
                    WeakReference<Fragment> fragmentRef = getFragmentForTab(selectedFragmentId);
                    primaryFragment = fragmentRef.get();
                }
            }
            // The default fragment is shown only when no tab is selected yet (position -1) or the
            // default tab itself is selected, so another tab chosen earlier is not replaced.
            if (menuFragment.getCurrentPosition() == -1 || menuFragment.getCurrentPosition() == menuFragment.getDefaultPosition()) {
                if (primaryFragment != null) {
                    showFragment(primaryFragment, primaryFragment.getClass().getSimpleName(), false, null);
                    // The root title and name are recorded so details and popBackStackEntry have a
                    // root to return to.
                    this.rootTitle = menuFragment.getItemTitle(menuFragment.getDefaultPosition());
                    this.rootFragmentName = primaryFragment.getClass().getSimpleName();
                    setActionBarTitle(this.rootTitle);
                }
            }
        }
    }

    /**
     * Toggles the up arrow and the home button together.
     */
    private void setActionBarHomeState(boolean state) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(state);
            getSupportActionBar().setHomeButtonEnabled(state);
        }
    }

    /**
     * Maps a menu position to a cached fragment reference, creating the fragment when the cache is
     * empty or cleared. Positions without a case, and web positions 20 to 24 whose menu item is
     * missing, return null, which showTab treats as no tab.
     */
    private WeakReference<Fragment> getFragmentForTab(int tabPosition) {
        WeakReference<Fragment> fragmentRef = null;
        switch (tabPosition) {
            case 0:
                if (homeFragment == null || homeFragment.get() == null) {
                    Fragment frag = new HomeFragment();
                    homeFragment = new WeakReference<Fragment>(frag);
                }
                fragmentRef = homeFragment;
                break;
            case 1:
                if (groupsFragment == null || groupsFragment.get() == null) {
                    Fragment frag = GroupsFragment.newInstance();
                    groupsFragment = new WeakReference<Fragment>(frag);
                }
                fragmentRef = groupsFragment;
                break;
            case 2:
                if (contactsFragment == null || contactsFragment.get() == null) {
                    Fragment frag = new ContactsFragment();
                    contactsFragment = new WeakReference<Fragment>(frag);
                }
                fragmentRef = contactsFragment;
                break;
            case 3:
                // The dialer gets isFromLeftMenu = true only when it is first created.
                if (voipFragment == null || voipFragment.get() == null) {
                    Fragment frag = new DialerFragment();
                    voipFragment = new WeakReference<Fragment>(frag);
                    Bundle args = new Bundle();
                    args.putBoolean("isFromLeftMenu", true);
                    voipFragment.get().setArguments(args);
                }
                fragmentRef = voipFragment;
                break;
            case 4:
                // Positions 4 and 12 both use VoicemailFragment in separate caches, told apart by
                // the voicemail argument: false here, true for 12.
                if (voicemailFragment == null || voicemailFragment.get() == null) {
                    Fragment frag = new VoicemailFragment();
                    voicemailFragment = new WeakReference<Fragment>(frag);
                    Bundle args = new Bundle();
                    args.putBoolean("voicemail", false);
                    voicemailFragment.get().setArguments(args);
                }
                fragmentRef = voicemailFragment;
                break;
            case 13:
                if (callRecordingFragment == null || callRecordingFragment.get() == null) {
                    Fragment frag = new CallRecordingFragment();
                    callRecordingFragment = new WeakReference<Fragment>(frag);
                }
                fragmentRef = callRecordingFragment;
                break;
            case 5:
                if (settingsFragment == null || settingsFragment.get() == null) {
                    Fragment frag = new SettingsFragment();
                    settingsFragment = new WeakReference<Fragment>(frag);
                }
                fragmentRef = settingsFragment;
                break;
            case 6:
                if (aboutFragment == null || aboutFragment.get() == null) {
                    Fragment frag = new AboutFragment();
                    aboutFragment = new WeakReference<Fragment>(frag);
                }
                fragmentRef = aboutFragment;
                break;
            case 7:
                if (messagesFragment == null || messagesFragment.get() == null) {
                    Fragment frag = new MessagesFragment();

                    messagesFragment = new WeakReference<Fragment>(frag);
                }
                fragmentRef = messagesFragment;
                break;
            case 8:
                if (presenceSettingsFragment == null || presenceSettingsFragment.get() == null) {
                    Fragment frag = new PresenceSettingsFragment();

                    presenceSettingsFragment = new WeakReference<Fragment>(frag);
                }
                fragmentRef = presenceSettingsFragment;
                break;
            case 9:
                if (activityDiversionFragment == null || activityDiversionFragment.get() == null) {
                    Fragment frag = new ActivityDiversionFragment();
                    activityDiversionFragment = new WeakReference<Fragment>(frag);
                }
                fragmentRef = activityDiversionFragment;
                break;
            case 10:
                // The enhanced-conference flag is read at each call, and each variant has its own
                // cache, so switching the flag switches the fragment shown for position 10.
                if (AppPreferences.getInstance().getBoolean(PrefKey.FeatureConferenceEnhanced, false)) {
                    if (conferenceEnhancedFragment == null || conferenceEnhancedFragment.get() == null) {
                        Fragment frag = new EventsFragment();
                        conferenceEnhancedFragment = new WeakReference<Fragment>(frag);
                    }
                    fragmentRef = conferenceEnhancedFragment;
                } else {
                    if (conferenceFragment == null || conferenceFragment.get() == null) {
                        Fragment frag = new ConferenceFragment();
                        conferenceFragment = new WeakReference<Fragment>(frag);
                    }
                    fragmentRef = conferenceFragment;
                }
                break;
            case 11:
                if (collaborationFragment == null || collaborationFragment.get() == null) {
                    Fragment frag = new CollaborationFragment();
                    collaborationFragment = new WeakReference<Fragment>(frag);
                }
                fragmentRef = collaborationFragment;
                break;
            case 12:
                // The inbox fragment at position 12 is the one handleIncomingIntent updates with a
                // voicemail URI.
                if (voicemailInboxFragment == null || voicemailInboxFragment.get() == null) {
                    Fragment frag = new VoicemailFragment();
                    voicemailInboxFragment = new WeakReference<Fragment>(frag);
                    Bundle args = new Bundle();
                    args.putBoolean("voicemail", true);
                    voicemailInboxFragment.get().setArguments(args);
                }
                fragmentRef = voicemailInboxFragment;
                break;
            // Web tabs take their URL from the menu item at the same position when the fragment is
            // created.
            case 20:
                SlideMenuItem item20 = menuFragment.getItem(tabPosition);
                if (item20 != null) {
                    if (webFragment20 == null || webFragment20.get() == null) {
                        Fragment frag = new WebViewFragment();
                        Bundle args = new Bundle();
                        // The URL goes in under WebViewFragment.ARG_URL.
                        args.putString(WebViewFragment.ARG_URL, item20.getWebViewURL());
                        frag.setArguments(args);
                        webFragment20 = new WeakReference<Fragment>(frag);
                    }
                    fragmentRef = webFragment20;
                }
                break;
            case 21:
                SlideMenuItem item21 = menuFragment.getItem(tabPosition);
                if (item21 != null) {
                    if (webFragment21 == null || webFragment21.get() == null) {
                        Fragment frag = new WebViewFragment();
                        Bundle args = new Bundle();
                        args.putString(WebViewFragment.ARG_URL, item21.getWebViewURL());
                        frag.setArguments(args);
                        webFragment21 = new WeakReference<Fragment>(frag);
                    }
                    fragmentRef = webFragment21;
                }
                break;
            case 22:
                SlideMenuItem item22 = menuFragment.getItem(tabPosition);
                if (item22 != null) {
                    if (webFragment22 == null || webFragment22.get() == null) {
                        Fragment frag = new WebViewFragment();
                        Bundle args = new Bundle();
                        args.putString(WebViewFragment.ARG_URL, item22.getWebViewURL());
                        frag.setArguments(args);
                        webFragment22 = new WeakReference<Fragment>(frag);
                    }
                    fragmentRef = webFragment22;
                }
                break;
            case 23:
                SlideMenuItem item23 = menuFragment.getItem(tabPosition);
                if (item23 != null) {
                    if (webFragment23 == null || webFragment23.get() == null) {
                        Fragment frag = new WebViewFragment();
                        Bundle args = new Bundle();
                        args.putString(WebViewFragment.ARG_URL, item23.getWebViewURL());
                        frag.setArguments(args);
                        webFragment23 = new WeakReference<Fragment>(frag);
                    }
                    fragmentRef = webFragment23;
                }
                break;
            case 24:
                SlideMenuItem item24 = menuFragment.getItem(tabPosition);
                if (item24 != null) {
                    if (webFragment24 == null || webFragment24.get() == null) {
                        Fragment frag = new WebViewFragment();
                        Bundle args = new Bundle();
                        args.putString(WebViewFragment.ARG_URL, item24.getWebViewURL());
                        frag.setArguments(args);
                        webFragment24 = new WeakReference<Fragment>(frag);
                    }
                    fragmentRef = webFragment24;
                }
                break;
        }
        return fragmentRef;
    }

    /**
     * Opens conference details as a detail fragment with the action-bar title set first; the
     * conference goes in as a Parcelable under "Conference".
     */
    @Override
    public void openConferenceDetails(Conference conference) {
        this.setActionBarTitleRes(R.string.conference_details);
        Fragment details = new ConferenceDetailsFragment();
        Bundle bundle = new Bundle();
        // The conference is cast to Parcelable without a type check, unlike in
        // showConferenceDetails.
        bundle.putParcelable("Conference", (Parcelable) conference);
        details.setArguments(bundle);
        this.addDetailsFragment(details);
    }

    /**
     * Synchronized together with addDetailsFragment. Records the chat fragment, adds it under the
     * tag "chat" as a detail of the current root, hides the handle buttons and rebuilds the
     * options menu so the chat items appear.
     */
    public synchronized void addChatFragment(Fragment fragment) {
        this.chatFragment = fragment;
        Logger2.info("BackStack", "addChatFragment Adding details with root: " + rootFragmentName);
        try {
            // Lifecycle callbacks are registered on the first chat opened; false means only this
            // manager's fragments are reported, not nested child fragments.
            if (!themeListenerRegistered) {
                getSupportFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false);
                themeListenerRegistered = true;
            }
        } catch (Exception e) {
            Logger2.error("BackStack", "Failed to change theme");
        }
        // The chat slides in and its entry is named after the current root, so popBackStackToRoot
        // removes it along with other details.
        showFragment(fragment, "chat", true, rootFragmentName);
        setActionBarHomeState(true);
        // Handle buttons are hidden so they do not cover the chat.
        animateHandleButtons(false);
        Bundle chatFragmentArgs = fragment.getArguments();
        if (chatFragmentArgs != null) {
            // The title prefers the chat manager's topic for chatId, falls back to the chatTitle
            // argument, and is set empty if both are empty.
            String topic = BelrazoChatManager.getInstance(EvrizoApplication.getInstance())
                    .getChatTopic(chatFragmentArgs.getString("chatId"));
            if (TextUtils.isEmpty(topic)) {
                topic = chatFragmentArgs.getString("chatTitle");
            }
            if (!TextUtils.isEmpty(topic)) {
                setActionBarTitle(topic);
            } else {
                setActionBarTitle("");
            }
        }
        // The menu is rebuilt so onCreateOptionsMenu sees the visible chat and inflates the chat
        // items.
        invalidateOptionsMenu();
    }

    /**
     * Hides or shows both handle buttons; the left button's visibility decides for both. Animators
     * are created only after layout has given the buttons a width; before that, visibility is
     * switched directly.
     */
    public void animateHandleButtons(boolean visible) {
        final View leftButton = findViewById(R.id.left_handle_button);
        final View rightButton = findViewById(R.id.right_handle_button);
        // Example: a 48 px wide button animates 48 to 0 over 300 ms; when reversed it grows from 0
        // to 48.
        if (detailsAnimatorLeft == null && leftButton.getWidth() > 0) {
            // The start width is fixed when the animator is created, so later width changes do not
            // reach the animation.
            detailsAnimatorLeft = ValueAnimator.ofInt(leftButton.getWidth(), 0);
            detailsAnimatorLeft.setDuration(300);
            detailsAnimatorLeft.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = leftButton.getLayoutParams();
                    params.width = value.intValue();
                    leftButton.setLayoutParams(params);
                }
            });
            detailsAnimatorLeft.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end handler flips visibility: after shrinking a visible button it
                    // becomes INVISIBLE, and after growing back from INVISIBLE it becomes VISIBLE.
                    if (leftButton.getVisibility() == View.VISIBLE) {
                        leftButton.setVisibility(View.INVISIBLE);
                    } else {
                        leftButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        }

        // The right animator mirrors the left one and is built independently, only once the right
        // button has a width.
        if (detailsAnimatorRight == null && rightButton.getWidth() > 0) {
            detailsAnimatorRight = ValueAnimator.ofInt(rightButton.getWidth(), 0);
            detailsAnimatorRight.setDuration(300);
            detailsAnimatorRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams params = rightButton.getLayoutParams();
                    params.width = value.intValue();
                    rightButton.setLayoutParams(params);
                }
            });
            detailsAnimatorRight.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (rightButton.getVisibility() == View.VISIBLE) {
                        rightButton.setVisibility(View.INVISIBLE);
                    } else {
                        rightButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        }
        // Hiding runs only while the left button is visible, and showing only while it is not, so
        // repeated calls with the same value do nothing.
        if (!visible) {
            if (leftButton.getVisibility() == View.VISIBLE) {
                if (detailsAnimatorLeft != null) {
                    detailsAnimatorLeft.start();
                } else {
                    leftButton.setVisibility(View.INVISIBLE);
                }
                if (detailsAnimatorRight != null) {
                    detailsAnimatorRight.start();
                } else {
                    rightButton.setVisibility(View.INVISIBLE);
                }
            }
        } else if (leftButton.getVisibility() != View.VISIBLE) {
            // Reversing grows the button while it is still INVISIBLE; it turns VISIBLE when the
            // animation ends.
            if (detailsAnimatorLeft != null) {
                detailsAnimatorLeft.reverse();
            } else {
                leftButton.setVisibility(View.VISIBLE);
            }
            if (detailsAnimatorRight != null) {
                detailsAnimatorRight.reverse();
            } else {
                rightButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When the VoIP dialog reports its result code, the home tab is shown and selected and the
     * call name is refreshed.
     */
    @Override
    public void onVoipAction(int actionCode) {
        if (actionCode == VoipDialogFragment.resultCode) {
            showTab(0);
            menuFragment.selectItem(0);
            showActiveCallName();
        }
    }

    /**
     * Switches the content to the given tab's root fragment, clearing all details first; a
     * position getFragmentForTab does not know leaves the current fragment in place.
     */
    @Override
    public void showTab(int tabPosition) {
        // Handle buttons come back except when selecting tab 11 while a chat is visible.
        if (!(tabPosition == 11 && isChatFragmentVisible())) {
            animateHandleButtons(true);
        }
        // Flag 1 is the inclusive pop; with a null name it removes every back-stack entry.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack(null, 1);
        }
        setActionBarHomeState(false);
        WeakReference<Fragment> fragmentRef = getFragmentForTab(tabPosition);
        // A null reference means an unknown position or a missing web menu item.
        if (fragmentRef != null) {

            Fragment fragment = fragmentRef.get();

            showFragment(fragment, fragment.getClass().getSimpleName(), false, null);
            this.rootTitle = menuFragment.getItemTitle(tabPosition);
            // The left menu closes 200 ms after the switch, through ActivityHandler's arg1 = 1
            // case.
            Message msg = activityHandler.obtainMessage();
            msg.arg1 = 1;
            msg.arg2 = tabPosition;
            activityHandler.sendMessageDelayed(msg, 200);
            // Details added afterwards are named after this fragment's simple class name.
            this.rootFragmentName = fragment.getClass().getSimpleName();
            setActionBarTitle(this.rootTitle);
            PersonalPresenceManager.getInstance().requestPresenceUpdate(true, false);
        }
    }

    /**
     * Removes every detail of the current tab; since each detail entry carries rootFragmentName,
     * an inclusive pop by that name removes them all.
     */
    public void popBackStackToRoot() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Flag 1 also pops the named entry itself.
            getSupportFragmentManager().popBackStack(this.rootFragmentName, 1);
        }
        // With an empty back stack and a container fragment of another class than the default
        // tab's, the default tab is shown and selected.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (primaryFragment != null && fragment != null &&
                    !fragment.getClass().getName().equals(primaryFragment.getClass().getName())) {
                showTab(menuFragment.getDefaultPosition());
                menuFragment.selectItem(menuFragment.getDefaultPosition());
            }
        }
    }

    /**
     * Records the call ID from the intent and, when the engine's call service knows that call,
     * wakes and unlocks the screen and watches the call.
     */
    private void handleCallIntent(Intent intent) {
        Engine engine = EvrizoApplication.getInstance().getStorage().getEngine();
        if (engine != null && engine.getCallService() != null) {
            // callId is stored even if no call matches, so a later mid-call intent can still show
            // the dialog for it.
            callId = intent.getStringExtra("callId");
            // Only a call the call service can return triggers the unlock.
            if (engine.getCallService().getCall(callId) != null) {
                unlockDevice();
                registerCallStateListener();
            }
        }
    }

    /**
     * Created once by registerCallStateListener and unregistered in onDestroy.
     */
    private CallStateListener callStateListener = null;

    /**
     * Registers one listener for all calls and then always shows the in-call dialog for callId.
     */
    private void registerCallStateListener() {
        if (callStateListener == null) {
            callStateListener = new CallStateListener() {
                @Override
                public void onCallStateChanged(Call call, Call.CallStates callStates) {
                    // The volume stream follows the call state, and the remote contact's "incall"
                    // value in the contacts provider is set while connected and cleared when the
                    // call ends.
                    switch (callStates) {
                        case Connected:
                            // While connected, volume keys control the voice call stream; while
                            // ringing, the ring stream.
                            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                            if (!TextUtils.isEmpty(call.getRemotePartyId())) {
                                ContentValues values = new ContentValues();
                                values.put("incall", true);
                                // A notifyChange on the contacts URI tells observers of contact
                                // lists to reload.
                                getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, call.getRemotePartyId()), values, null, null);
                                getContentResolver().notifyChange(ContactsProvider.contactsUri, null);
                            }
                            break;
                        case Ringing:
                            setVolumeControlStream(AudioManager.STREAM_RING);
                            break;
                        case Terminated:
                        case Failed:
                        case Disconnected:
                        case Declining:
                            // Restoring the default stream and clearing the unlock flags waits one
                            // second after the call ends.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                                    clearUnlockDeviceFlags();
                                }
                            }, 1000);
                            // Calls without a remote party ID leave the provider untouched.
                            if (!TextUtils.isEmpty(call.getRemotePartyId())) {
                                ContentValues values = new ContentValues();
                                values.put("incall", false);
                                getContentResolver().update(Uri.withAppendedPath(ContactsProvider.contactsUri, call.getRemotePartyId()), values, null, null);
                                getContentResolver().notifyChange(ContactsProvider.contactsUri, null);
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onCallDurationChanged(Call call, long l) {

                }

                @Override
                public void onCallRemotePartyChanged(Call call) {
                    // The display is updated only when the changed call is the current call, or
                    // the pending call when there is none.
                    Call current = CallManager.getInstance().getCurrentCall();
                    if (current == null) {
                        current = CallManager.getInstance().getPendingCall();
                    }
                    if (current != null && TextUtils.equals(current.getUniqueId(), call.getUniqueId())) {
                        EvrizoApplication.getInstance().getStorage().showCall(call);
                        EvrizoApplication.getInstance().getStorage().setCallDisplayText(call.getRemotePartyDisplayName());
                    }
                }
            };
            EvrizoApplication.getInstance().getStorage().getEngine().getCallService().registerCallStateListener(callStateListener);
        }
        // Called on every registration attempt, so a second call intent shows the dialog again if
        // it was closed.
        showInCallFragment();
    }

    /**
     * Adds the in-call dialog for callId under the tag "inCall" unless one is already there.
     */
    private void showInCallFragment() {
        // Pending transactions run first, so an "inCall" fragment committed moments ago is found
        // and not added twice.
        getSupportFragmentManager().executePendingTransactions();
        if (getSupportFragmentManager().findFragmentByTag("inCall") == null) {
            // The fragment is added without a container, so it appears only as a dialog.
            Fragment fragment = VoipDialogFragment.newInstance(callId);
            if (!fragment.isAdded()) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(fragment, "inCall");
                fragmentTransaction.commit();
            }
        }
    }

    /**
     * Opens the collaboration room as a detail, passing the ID as "binderId".
     */
    @Override
    public void showCollaborationDetails(String collaborationId) {
        this.setActionBarTitleRes(R.string.collaboration_room_details);

        Fragment fragment = new CollaborationRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putString("binderId", collaborationId);
        fragment.setArguments(bundle);

        this.addDetailsFragment(fragment);
    }


    /**
     * Shows a fragment in the content container. If a back-stack entry is already named
     * fragmentTag, the stack is popped back to it (not inclusive) instead; otherwise the container
     * is replaced, adding a back-stack entry only when rootFragmentName is non-empty.
     */
    private void showFragment(final Fragment newFragment, String fragmentTag, boolean addToBackStack, String rootFragmentName) {
        // For example, settings details pass the preference key as both tag and entry name, so
        // opening the same key again pops back to that entry.
        if (hasBackStackEntry(fragmentTag)) {
            getSupportFragmentManager().popBackStack(fragmentTag, 0);
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Slide animations apply only to details, so tab switches replace the content without
            // animation.
            if (addToBackStack) {
                transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                        R.animator.slide_in_left, R.animator.slide_out_right);
            }
            transaction.replace(R.id.fragment_container, newFragment, fragmentTag);
            // Tab roots pass null here and are never on the back stack; details pass the root's
            // name.
            if (!TextUtils.isEmpty(rootFragmentName)) {
                transaction.addToBackStack(rootFragmentName);
            }
            transaction.commit();
        }
    }

    /**
     * Sets the action-bar subtitle in small text coloured with actionbar_text_color; an empty or
     * null title clears it.
     */
    public void setStyledTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            String format = "<small><font color='#%s'>%s</font></small>";
            // The mask drops the alpha byte so the hex string is the RGB part; for example
            // 0xFF336699 gives "336699".
            getSupportActionBar().setSubtitle(Html.fromHtml(String.format(format,
                    Integer.toHexString(ContextCompat.getColor(this,
                            R.color.actionbar_text_color) & 0x00ffffff),
                    title)));
        } else {
            getSupportActionBar().setSubtitle("");
        }
    }

    /**
     * Does nothing when there is no action bar.
     */
    public void setActionBarTitleRes(int titleRes) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(titleRes);
        }
    }

    /**
     * With the VoIP feature off, the button shows unavailable and the subtitle is cleared. With it
     * on, the button follows available, and the subtitle appears only if VoipDisabled is stored
     * and false: the standard VoIP text when available, otherwise unavailableMessage.
     */
    private void updateVoipStatus(boolean available, String unavailableMessage) {
        if (AppPreferences.getInstance().getBoolean(PrefKey.FeatureVoip, false)) {
            voipHandleButton.setVoipAvailable(available);
            // A missing VoipDisabled key counts as disabled here, the same as in
            // refreshVoipStatus.
            boolean voipEnabled = AppPreferences.getInstance().hasKey(PrefKey.VoipDisabled) &&
                    !AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.VoipDisabled, true);
            if (voipEnabled) {
                // When available, the standard text is used and unavailableMessage is ignored.
                if (available) {
                    setStyledTitle(getString(R.string.voip_status_voip));
                } else {
                    setStyledTitle(unavailableMessage);
                }
            } else {
                setStyledTitle((String) null);
            }
        } else {
            // The VoIP feature being off overrides every engine status.
            voipHandleButton.setVoipAvailable(false);
            setStyledTitle((String) null);
        }
    }

    /**
     * Linear search of the back stack by entry name; entryName must not be null, since equals is
     * called on it.
     */
    private boolean hasBackStackEntry(String entryName) {
        for (int backStackIndex = 0; backStackIndex < getSupportFragmentManager().getBackStackEntryCount(); backStackIndex++) {
            // Entry names, not fragment tags, are compared.
            if (entryName.equals(getSupportFragmentManager().getBackStackEntryAt(backStackIndex).getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A contact ID opens ContactByIdFragment with "contact.id"; otherwise ContactInfoFragment gets
     * the item's own bundle. The title changes only for a non-empty display name.
     */
    @Override
    public void showContactDetailsFor(VoicemailFragment.Item contactRecord) {
        Fragment newFragment;
        // The by-ID fragment is tagged with its full class name by addDetailsFragment, which is
        // how SessionStateReceiver finds it.
        if (!TextUtils.isEmpty(contactRecord.contactId)) {
            Bundle bundle = new Bundle();
            bundle.putString("contact.id", contactRecord.contactId);
            newFragment = new ContactByIdFragment();
            newFragment.setArguments(bundle);
        } else {
            newFragment = new ContactInfoFragment();
            newFragment.setArguments(contactRecord.toBundle());
        }
        String displayName = contactRecord.displayName;
        if (!TextUtils.isEmpty(displayName)) {
            setActionBarTitle(displayName);
        }
        // Pushed as a detail of the current tab.
        addDetailsFragment(newFragment);
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Opens the user profile with the item's contact ID and display name as "id" and
     * "displayname".
     */
    @Override
    public void showContactBundle(VoicemailFragment.Item contactRecord) {
        Bundle bundle = new Bundle();
        bundle.putString("id", contactRecord.contactId);
        bundle.putString("displayname", contactRecord.displayName);
        showUserFragment(bundle);
    }

    /**
     * Synchronized together with addChatFragment; each detail is tagged with its full class name
     * and its back-stack entry is named after the current root.
     */
    public synchronized void addDetailsFragment(Fragment fragment) {
        Logger2.info("BackStack", "addDetailsFragment Adding details with root: " + rootFragmentName);
        // The same naming is what lets popBackStackToRoot remove all details together.
        showFragment(fragment, fragment.getClass().getName(), true, rootFragmentName);
        setActionBarHomeState(true);
    }

    /**
     * Opens the user profile as a detail, titled with the display name when present, and hides the
     * handle buttons.
     */
    @Override
    public void showUserFragment(Bundle args) {
        Fragment userProfile = new UserProfileFragment();
        userProfile.setArguments(args);
        String displayName = args.getString("displayname");
        if (!TextUtils.isEmpty(displayName)) {
            setActionBarTitle(displayName);
        }
        addDetailsFragment(userProfile);
        // The handle buttons are hidden after the push; popBackStackEntry and showTab bring them
        // back.
        animateHandleButtons(false);
    }


    /**
     * A null conference is ignored; one that is not Parcelable still opens details, with an empty
     * bundle.
     */
    @Override
    public void showConferenceDetails(Conference conference) {
        if (conference != null) {
            setActionBarTitleRes(R.string.conference_details);
            Fragment fragment = new ConferenceDetailsFragment();
            Bundle bundle = new Bundle();
            // The instanceof check avoids a failing cast for non-Parcelable conferences.
            if (conference instanceof Parcelable) {
                bundle.putParcelable("Conference", (Parcelable) conference);
            }
            fragment.setArguments(bundle);
            addDetailsFragment(fragment);
        }
    }

    /**
     * The right handle button gets state 0 when in a meeting and 1 otherwise.
     */
    @Override
    public void setPresenceState(boolean isInMeeting) {
        if (isInMeeting) {
            presenceHandleButton.setState(0);
        } else {
            presenceHandleButton.setState(1);
        }
    }

    /**
     * Opens presence settings for one contact as a detail; each non-null right is passed under its
     * own argument key and null rights are left out.
     */
    public void showPresenceRights(String accountId, ContactsManager.PresenceAccesRight audio, ContactsManager.PresenceAccesRight video,
            ContactsManager.PresenceAccesRight chat, ContactsManager.PresenceAccesRight screen) {
        Fragment fragment = new PresenceSettingsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PresenceSettingsFragment.ARG_CONTACT_ID, accountId);
        // Four rights map to ARG_RIGHTS_1 to ARG_RIGHTS_4 in the order audio, video, chat, screen.
        if (audio != null) bundle.putParcelable(PresenceSettingsFragment.ARG_RIGHTS_1, audio);
        if (video != null) bundle.putParcelable(PresenceSettingsFragment.ARG_RIGHTS_2, video);
        if (chat != null) bundle.putParcelable(PresenceSettingsFragment.ARG_RIGHTS_3, chat);
        if (screen != null) bundle.putParcelable(PresenceSettingsFragment.ARG_RIGHTS_4, screen);
        fragment.setArguments(bundle);
        addDetailsFragment(fragment);
    }

    /**
     * Explains why the phone permission is needed; Retry requests it again and Cancel drops the
     * held-back call.
     */
    public void showPhonePermissionReason(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(R.string.phone_permission_reason);
        builder.setTitle(R.string.phone_permission);
        builder.setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                // The request's result returns through onRequestPermissionsResult.
                PermissionsHandler.getInstance().requestPhonePermissions(MainFragmentActivity.this);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                // Cancelling clears the call manager's pending call state so the call is not
                // placed later.
                CallManager.getInstance().clearCallState();
            }
        });
        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    /**
     * Opens a distribution group as a detail, titled with the group name when present.
     */
    @Override
    public void showGroupDetails(DistributionGroup itemData) {
        Fragment fragment = new DistributionGroupFragment();
        Bundle bundle = new Bundle();
        // The agents are copied into an ArrayList because putParcelableArrayList takes only that
        // type.
        bundle.putParcelableArrayList("agents", new ArrayList<>(itemData.getAgents()));
        bundle.putInt("group_id", itemData.getId());
        bundle.putString("group_name", itemData.getName());
        bundle.putString("group_domain", itemData.getDomain());

        fragment.setArguments(bundle);

        if (!TextUtils.isEmpty(itemData.getName())) {
            setActionBarTitle(itemData.getName());
        }
        addDetailsFragment(fragment);
    }


    /**
     * Both buttons mark the phone permission as requested, which stops onRequestPermissionsResult
     * from showing this dialog again; the positive button also opens the app settings.
     */
    public void showPermissionDenial(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(R.string.phone_permission_denial);
        builder.setTitle(R.string.phone_permission);
        builder.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                // The mark is stored before the settings screen opens.
                PermissionsHandler.getInstance().setPermissionRequested(context, PermissionsHandler.PermissionType.Phone, true);
                PermissionsHandler.getInstance().openAppSettings(context);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                PermissionsHandler.getInstance().setPermissionRequested(context, PermissionsHandler.PermissionType.Phone, true);
            }
        });
        builder.show();
    }

    /**
     * Acts on a regained connection: the no-network warning is dismissed, contacts sync again,
     * presence is refreshed and the sync helper is told.
     */
    @Override
    public void handleNewIntent(Intent intent) {
        invalidateOptionsMenu();
        EvrizoAlertsManager.getInstance().dismiss(EvrizoAlertsManager.WarningCode.WARNING_NETWORK.name());
        Logger2.debug("ContactListFragment", "onConnected sync : ");
        // true is passed to the contact sync.
        ContactsManager.getInstance().sync(true);
        PersonalPresenceManager.getInstance().requestPresenceUpdate(true, false);

        // syncHelper is null only before onCreate creates it.
        if (syncHelper != null) {
            syncHelper.onConnected(this);
        }
    }

    /**
     * Acts on a lost connection: the no-network warning is shown and contact sync stops; the menu
     * is rebuilt as in handleNewIntent.
     */
    @Override
    public void handleIntent(Intent intent) {
        invalidateOptionsMenu();
        // The third argument is false here and true in the delayed onResume check.
        EvrizoAlertsManager.getInstance().showError(EvrizoAlertsManager.WarningCode.WARNING_NETWORK.name(),
                getResources().getString(R.string.notification_no_network), false);
        ContactsManager.getInstance().stopSync();
    }

    /**
     * Shows or hides the progress bar in the layout.
     */
    public void setProgressVisible(boolean visible) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar);
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the bar also gives up its layout space.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens contact details as a detail; the contact, vCard and picture are included only when
     * present, and the title is set only for a non-empty name.
     */
    public void showContactDetails(String user_id, String displayName, ContactDTO contact, VcardDTO vcard, Bitmap profilePicture) {
        // The home fragment is tagged by its simple class name when shown as a tab root, so it is
        // found here and its selection cleared.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).clearSelection();
        }

        fragment = ContactDetailsFragment.newInstance();
        Bundle args = new Bundle();
        args.putString("contact.id", user_id);
        if (contact != null) {
            args.putParcelable("contactDTO", contact);
        }
        if (vcard != null) {
            args.putParcelable("vcardDTO", vcard);
        }

        if (profilePicture != null) {
            // The bitmap is stored as bytes through BitmapUtils.
            args.putByteArray("profilePicture", BitmapUtils.toByteArray(profilePicture));
        }
        fragment.setArguments(args);
        if (!TextUtils.isEmpty(displayName)) {
            setActionBarTitle(displayName);
        }
        addDetailsFragment(fragment);
    }

    /**
     * Routes an intent: a setup URI or tel: number in its data, then call actions, then the ntype
     * notification code or the opentab extra, then a shared vCard, and finally a voicemail web
     * link in the current intent's data.
     */
    private void handleIncomingIntent(final Intent data) {
        // Only intents with data take the URI and tel: steps.
        if (data.getData() != null) {
            // Data strings containing the marker "dummyuri" are not passed to the URI handler; the
            // handler itself ignores strings that contain the scheme without starting with it.
            if (!data.getData().toString().contains("dummyuri")) {
                String uri = data.getData().toString();
                if (uri.contains("evrizo://")) {
                    handleEvrizoUri(uri);
                }
            }
            // A tel: URI is called through the system dialer when CallSetup is "direct", or
            // through the callback activity otherwise.
            if ("tel".equals(data.getScheme())) {
                // The number is the part after the first colon, URL-decoded; for example
                // "tel:%2B4912345" gives "+4912345".
                String callToNumber = Uri.decode(data.getDataString().split(":")[1]);
                String callSetup = AppPreferences.getInstance().getString(PrefKey.CallSetup, "direct");
                // The direct path finishes this activity after handing the call to the system.
                if (callSetup.equals("direct")) {
                    startActivity(new Intent(
                            Intent.ACTION_CALL, Uri.fromParts("tel", callToNumber, null)));
                    finish();
                } else {
                    // The callback path keeps this activity open.
                    Intent cb = new Intent(this, CallbackCallActivity.class);
                    cb.putExtra("number", callToNumber);
                    startActivity(cb);
                }
            }
        }
        // A VoIP call intent waits for onResume if the engine does not exist yet, otherwise the
        // call is handled at once.
        if("com.evrizo.mobile.android.voipcall".equals(data.getAction())){
            if (EvrizoApplication.getInstance().getStorage().getEngine() == null) {
                pendingVoipIntent = true;
            } else {
                handleCallIntent(data);
            }
        }else if("com.evrizo.mobile.android.midcall".equals(data.getAction())){
            // A mid-call intent shows the in-call dialog only for a call ID recorded earlier.
            if (callId != null) {
                showInCallFragment();
            }
        }else if("transfer".equals(data.getAction())){
            // A transfer intent switches to the home tab and returns, skipping every step below.
            showTab(0);
            menuFragment.selectItem(0);
            // Returning here also skips the ntype, vCard and voicemail handling for this intent.
            return;
        }
        // The ntype extra picks a notification target; a missing value reads as -1 and goes to the
        // default branch.
        switch (data.getIntExtra("ntype", -1)) {
            case 1:
                // Posted so the tab switch runs after the current work on the main thread, for
                // example after onCreate has finished its setup.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (data.hasExtra("session")) {
                            showTab(2);
                            menuFragment.selectItem(2);
                            // The IM session is looked up by its localCpt value; the first match
                            // supplies the contact ID and display name for the user profile.
                            Cursor sessionsCursor = getContentResolver().query(ContactsProvider.imSessionsUri, null,
                                    "localCpt = ?", new String[]{data.getStringExtra("session")}, null);
                            if (sessionsCursor != null && sessionsCursor.getCount() > 0) {
                                sessionsCursor.moveToFirst();
                                String cid = sessionsCursor.getString(sessionsCursor.getColumnIndex("cid"));
                                String displayName = sessionsCursor.getString(sessionsCursor.getColumnIndex("dispName"));
                                Bundle args = new Bundle();
                                args.putString("id", cid);
                                args.putString("displayname", displayName);
                                showUserFragment(args);
                            }
                            if (sessionsCursor != null) {
                                sessionsCursor.close();
                            }
                            // The session extra is removed from the current intent so the same
                            // profile does not open again.
                            getIntent().removeExtra("session");
                        }
                    }
                });
                break;
            case 3:
                // Code 3 opens the presence menu and removes its notification.
                getSlidingMenu().showSecondaryMenu();
                NotificationHelper2.getInstance(this).cancelNotification(3);
                break;
            case 10:
                showInCallFragment();
                break;
            case 6:
                // Code 6 shows tab 1 without changing the menu selection, unlike codes 7 and 8.
                showTab(1);
                NotificationHelper2.getInstance(this).cancelNotification(6);
                break;
            case 7:
                // Code 7 goes to voicemail at position 4, code 8 to the inbox at position 12, each
                // removing its notification.
                showTab(4);
                NotificationHelper2.getInstance(this).cancelNotification(7);
                menuFragment.selectItem(4);
                break;
            case 8:
                // Position 12 is the VoicemailFragment created with voicemail = true.
                showTab(12);
                NotificationHelper2.getInstance(this).cancelNotification(8);
                menuFragment.selectItem(12);
                break;
            default:
                // An opentab extra shows the default tab, posted to the UI thread.
                if (data.hasExtra("opentab")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTab(menuFragment.getDefaultPosition());
                        }
                    });
                } else {
                    // Without opentab the intent goes to the superclass's onNewIntent.
                    super.onNewIntent(data);
                }
        }
        // a shared vCard opens the private contact editor
        if (Intent.ACTION_SEND.equals(data.getAction()) && data.getType().equals("text/x-vcard")) {
            // The vCard arrives as the EXTRA_STREAM URI.
            Bundle extra = data.getExtras();
            Uri uri = (Uri) extra.getParcelable(Intent.EXTRA_STREAM);
            String contactID = uri.toString();
            // file: and content: URIs keep the whole URI string as the contact ID; any other URI
            // uses its third path segment, so a path /a/b/c gives "c".
            if (contactID != null && contactID.startsWith("file:")) {
            } else if (contactID != null && contactID.startsWith("content:")) {
            } else {
                // getPathSegments().get(2) needs at least three segments.
                contactID = uri.getPathSegments().get(2);
            }
            // The contact record resolves the lookup key and lookup URI passed to the add/edit
            // dialog.
            ContactRecord contactWithUri = new ContactRecord(this.getApplicationContext(), contactID, uri);
            showAddEditPrivateContact(contactWithUri.lookup, contactWithUri.lookupUri);
        }
        // The current intent is read here, which onNewIntent has already set to the incoming one.
        final Uri uri = getIntent().getData();
        // Only hierarchical URIs with the path /m/i.do or /mob/inbox.do open the voicemail inbox.
        if (uri != null && uri.isHierarchical() && (uri.getPath().equals("/m/i.do") || uri.getPath().equals("/mob/inbox.do"))) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // The background thread waits 50 ms and then continues on the UI thread.
                        Thread.sleep(50);
                    } catch (InterruptedException ignored) {
                    }

                    // Fragment work must run on the UI thread, so the rest is handed back to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // showTab(12) runs before the cached inbox fragment is read, so
                            // getFragmentForTab has created it.
                            showTab(12);
                            NotificationHelper2.getInstance(MainFragmentActivity.this).cancelNotification(8);
                            Bundle args = new Bundle();
                            args.putBoolean("voicemail", true);
                            args.putParcelable("uri", uri);
                            // A fragment not yet added gets the URI in its arguments; one already
                            // shown switches to its inbox folder instead.
                            if (!voicemailInboxFragment.get().isAdded()) {
                                voicemailInboxFragment.get().setArguments(args);
                            } else {
                                ((VoicemailFragment) voicemailInboxFragment.get()).showFolder("inbox");
                            }
                            menuFragment.selectItem(12);
                        }
                    });
                }
            };

            thread.start();
        }
    }

    @Override
    public void onContactUpdated(String contactId, String displayName) {
    }

    /**
     * Shows the private contact editor as a dialog with the lookup key and, when present, the
     * lookup URI as a string.
     */
    public void showAddEditPrivateContact(String lookup, Uri lookupUri) {
        AddEditPrivateContactFragment fragment = new AddEditPrivateContactFragment();
        Bundle bundle = new Bundle();
        bundle.putString("lookup", lookup);
        // A null lookup URI is left out of the arguments.
        if (lookupUri != null) {
            bundle.putString("lookupUri", lookupUri.toString());
        }
        fragment.setArguments(bundle);
        showDialog(fragment, "addeditprivatecontactfragment");
    }

    @Override
    public void openSecondaryMenu() {
        this.getSlidingMenu().showSecondaryMenu();
    }

    /**
     * Shows a dialog fragment under the given tag unless that instance is already added.
     */
    private void showDialog(DialogFragment dialogFragment, String tag) {
        // DialogFragment.show commits the new transaction itself.
        if (!dialogFragment.isAdded()) {
            dialogFragment.show(getSupportFragmentManager().beginTransaction(), tag);
        }
    }

    @Override
    public void onDetailsCleared(Bundle arguments) {

    }

    public void onDetailsUpdated(Bundle arguments) {

    }

    /**
     * Pops one back-stack entry and shows the handle buttons again; when that entry was the last,
     * the root title is restored and the up arrow hidden.
     */
    public void popBackStackEntry() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // popBackStack is asynchronous, so the count read below still includes the entry being
            // removed.
            getSupportFragmentManager().popBackStack();
            // The handle buttons are shown again for the screen below.
            animateHandleButtons(true);
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            // For example, with one detail on the stack the count still reads 1, 1 - 1 = 0, and
            // the root title comes back.
            if ((backStackCount - 1) == 0) {
                setActionBarTitle(this.rootTitle);
                setActionBarHomeState(false);
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Opens app or overlay settings for the matching keys, otherwise shows the settings detail for the preference.
     */
    @Override
    public boolean onPreferenceStartFragment(androidx.preference.PreferenceFragmentCompat preferenceFragmentCompat, Preference preference) {
        // Opens app settings or overlay settings for those two keys; any other key opens a
        // settings detail whose arguments map the key to itself.
        if (TextUtils.equals(preference.getKey(), "app_settings")) {
            PermissionsHandler.getInstance().openAppSettings((Context) this);
        } else if (TextUtils.equals(preference.getKey(), "draw_over_settings")) {
            PermissionsHandler.getInstance().openOverlaySettings((Context) this);
        } else {
            Fragment fragment = new SettingsDetailFragment();

            Bundle args = new Bundle();
            // The key is used both as the argument name and as its value.
            args.putString(preference.getKey(), preference.getKey());
            fragment.setArguments(args);

            // The key is both the tag and the back-stack name, so the detail is added to the back
            // stack, and choosing the same key again pops back to it.
            showFragment(fragment, preference.getKey(), false, preference.getKey());
        }

        // Returning true reports the preference as handled, so the preference fragment does not
        // start a fragment of its own.
        return true;
    }

    /**
     * Registered by addChatFragment; switches theme and menu touch limits as fragments attach and
     * resume: the chat theme and upper-screen touch area for the fragment tagged "chat", the base
     * theme and full touch area for every other fragment.
     */
    private FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {

        @Override
        public void onFragmentResumed(FragmentManager fm, Fragment f) {
            super.onFragmentResumed(fm, f);
            Logger2.info("FRAG", "Resumed " + f.getTag());
            // Only the tag "chat", which addChatFragment uses, counts as the chat.
            if (TextUtils.equals("chat", f.getTag())) {
                // Recording the resumed chat keeps chatFragment current when a chat comes back
                // from the back stack.
                chatFragment = f;
                // applyStyle with force true replaces existing theme attributes with the style's
                // values.
                f.getContext().getTheme().applyStyle(R.style.MiTeamTheme, true);
                // Menu drags are limited to the upper 85 percent of the screen while a chat is
                // shown.
                setTouchMarginLimits();

                // Title selection matches addChatFragment: the manager's topic, then chatTitle,
                // else empty.
                Bundle chatFragmentArgs = f.getArguments();
                if (chatFragmentArgs != null) {
                    String topic = BelrazoChatManager.getInstance(EvrizoApplication.getInstance())
                            .getChatTopic(chatFragmentArgs.getString("chatId"));
                    if (TextUtils.isEmpty(topic)) {
                        topic = chatFragmentArgs.getString("chatTitle");
                    }
                    if (!TextUtils.isEmpty(topic)) {
                        setActionBarTitle(topic);
                    } else {
                        setActionBarTitle("");
                    }
                }

                invalidateOptionsMenu();
            } else {
                // Any other fragment returns to the base theme and unrestricted menu touches.
                f.getContext().getTheme().applyStyle(R.style.MyActionbarTheme, true);
                resetTouchMarginLimits();
            }

        }

        @Override
        public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
            super.onFragmentAttached(fm, f, context);
            Logger2.info("FRAG", "Attached " + f.getTag());
            // The attach step applies the same theme and touch limits before the fragment resumes.
            if (TextUtils.equals("chat", f.getTag())) {
                f.getContext().getTheme().applyStyle(R.style.MiTeamTheme, true);
                setTouchMarginLimits();

            } else {
                f.getContext().getTheme().applyStyle(R.style.MyActionbarTheme, true);
                resetTouchMarginLimits();
            }
        }
    };

    /**
     * Lifts the limits set by setTouchMarginLimits.
     */
    private void resetTouchMarginLimits() {
        getSlidingMenu().removeTouchModeMarginLimits();
    }

    /**
     * Limits menu drags to a rectangle from the top-left corner across the full width down to 85
     * percent of the screen height.
     */
    private void setTouchMarginLimits() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        // the sliding menu reacts to touches only in the upper 85% of the screen
        int limit = ((85 * height) / 100);
        // For example, on a 2000 px tall display the limit is 85 * 2000 / 100 = 1700 px.
        getSlidingMenu().setTouchModeMarginLimits(0, 0, width, limit);
    }

    /**
     * Handles a link that starts with the app's scheme. A Base64 part after "://" is a session
     * ticket that may replace the connection settings; anything else is an activation link that
     * starts a setup screen.
     */
    private void handleEvrizoUri(final String uri) {
        String session = null;
        // Strings that do not start with the scheme are ignored.
        if (uri.startsWith("evrizo://")) {
            String[] split = uri.split("://");
            // The Base64 check picks the session branch; a decode error leaves session null.
            if (ezvcard.util.org.apache.commons.codec.binary.Base64.isBase64(split[1])) {
                try {
                    // The decoded bytes become a string without a given charset, so the platform
                    // default is used.
                    session = new String(TicketCodec.decode(split[1]));
                } catch (Exception e) {
                    e.printStackTrace();
                    session = null;
                }
                // Data strings containing "dummyuri" skip both the settings change and the sync
                // start.
                if (!uri.contains("dummyuri")) {
                    // The decoded session is compared with the connection info built from the
                    // stored preferences; a null or unchanged result leaves the settings alone.
                    ConnectionInfo connectionInfo = AppPreferences.getInstance().parseSessionInfo(session);
                    final ConnectionInfo currentConnectionInfo = new ConnectionInfo(AppPreferences.getInstance());
                    // Only a link with different connection info changes anything.
                    if (connectionInfo != null && !connectionInfo.equals(currentConnectionInfo)) {
                        // A link from outside replaces a configured account only once the user agrees.
                        if (AppPreferences.getInstance().isConfigured() && !uri.equals(confirmedSetupLink)) {
                            // The dialog names the link's server, or the stored server when the
                            // link has none.
                            String server = connectionInfo.getServerAddress();
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(getString(R.string.setup_link_confirm, TextUtils.isEmpty(server)
                                    ? AppPreferences.getInstance().getString(PrefKey.ServerAddress, "") : server));
                            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    // OK records this exact link as confirmed and runs the handler
                                    // again; on that second pass the equality check skips the
                                    // dialog and the settings are applied.
                                    confirmedSetupLink = uri;
                                    handleEvrizoUri(uri);
                                }
                            });
                            // Cancel just closes the dialog, leaving the settings unchanged.
                            builder.setNegativeButton(R.string.button_cancel, null);
                            builder.show();
                            // Returning here also skips syncHelper.start until the user confirms.
                            return;
                        }
                        // Ticket, server address and account are each stored only when the link
                        // supplies a non-empty value, so missing fields keep their stored values.
                        if (!TextUtils.isEmpty(connectionInfo.getTicket())) {
                            AppPreferences.getInstance().setString(PrefKey.Ticket, connectionInfo.getTicket());
                        }
                        if (!TextUtils.isEmpty(connectionInfo.getServerAddress())) {
                            AppPreferences.getInstance().setStringByName(PrefKey.ServerAddress.name(), connectionInfo.getServerAddress());
                        }
                        if (!TextUtils.isEmpty(connectionInfo.getAccount())) {
                            AppPreferences.getInstance().setStringByName(PrefKey.ticket_bound_to_device.name(), connectionInfo.getAccount());
                        }
                        // The new values are flushed before the logout and reset steps below.
                        AppPreferences.getInstance().flush();
                        //clear device activation info
                        EvrizoApplication.getInstance().getStorage().clearDeviceActivationInfo();
                        //logout and login
                        if (EvrizoApplication.getInstance().getStorage().getEngine().isLoggedIn()) {
                            EvrizoApplication.getInstance().getStorage().getEngine().logout();
                        }
                        //disable VOIP
                        AppPreferences.getInstance().setBoolean(PrefKey.VoipDisabled, true);
                        // Avatars are synced again after the connection change.
                        AvatarSync.getInstance(EvrizoApplication.getInstance()).sync(null, true);
                        // The primary fragment's onResume is called directly only while it is
                        // attached to a context.
                        if (primaryFragment != null && primaryFragment.getContext() != null) {
                            primaryFragment.onResume();
                        }
                        //disable contact sync
                        AppPreferences.getInstance().setInt(PrefKey.ContactSync, 0);
                        // CardDAV accounts are removed and contact sync disabled, matching the
                        // ContactSync value of 0 set just before.
                        CardDavAccountSetup.removeAccounts(EvrizoApplication.getInstance());
                        ContactSyncManager.getInstance().disableSync(EvrizoApplication.getInstance());
                    }

                    // Sync starts for every non-"dummyuri" session link, whether or not the
                    // settings changed.
                    syncHelper.start();
                }
            } else {
                // A link that is not Base64 is parsed as a URI to read its activation query
                // parameters.
                Uri resourceUri = Uri.parse(uri);
                // useActivation is read as a query parameter, defaulting to the useActivation
                // resource, or found literally as "://useActivation" in the link.
                if (resourceUri.getBooleanQueryParameter("useActivation", this.getResources().getBoolean(R.bool.useActivation)) ||
                        resourceUri.toString().contains("://useActivation")) {
                    // A part after "://" that starts with "false" opens the not-configured screen
                    // and returns.
                    if (split[1].startsWith("false")) {
                        Intent active = new Intent(this, NotConfiguredActivity.class);
                        active.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(active);
                        finish();
                        return;
                    }
                    // Otherwise the activation screen starts, receiving the activationHost query
                    // parameter as "host" when present.
                    Intent active = new Intent(this, GettingStartedActivity.class);
                    active.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // An empty or missing activationHost adds no extra.
                    if (!TextUtils.isEmpty(resourceUri.getQueryParameter("activationHost"))) {
                        active.putExtra("host", resourceUri.getQueryParameter("activationHost"));
                    }
                    startActivity(active);
                    finish();
                }
                // A link containing "://activationHost" always finishes this activity, and opens
                // the not-configured screen first when "activationHost=" appears in it.
                if (uri.contains("://activationHost")) {
                    // Splitting on "activationHost=" gives more than one part whenever that text
                    // is present, even with nothing after it.
                    String[] splittedUri = uri.split("activationHost=");
                    if (splittedUri.length > 1) {
                        Intent active = new Intent(this, NotConfiguredActivity.class);
                        active.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(active);
                        finish();
                    } else {
                        // Without "activationHost=" the activity just finishes.
                        finish();
                    }
                }
            }
        }
    }
}
