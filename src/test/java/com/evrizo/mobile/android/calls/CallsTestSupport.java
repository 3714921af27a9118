package com.evrizo.mobile.android.calls;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evrizo.backend.BackendServer;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a returning user would: the backend stand-in, then the launcher activity with
 * the app's setup link; and finds and clicks the app's views by their text.
 */
class CallsTestSupport {
    final Application app = RuntimeEnvironment.getApplication();
    final BackendServer backend;
    final ActivityController<MainFragmentActivity> controller;
    final MainFragmentActivity activity;
    final List<Intent> started = new ArrayList<>();
    private static final String PERMISSION_REQUEST = "android.content.pm.action.REQUEST_PERMISSIONS";

    CallsTestSupport(String config) throws Exception {
        backend = BackendServer.start(0, config);
        // Robolectric keeps granted permissions from one test to the next.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO);
        app.getSharedPreferences("onboarding_prefs", 0).edit().putBoolean("shown", true)
                .putBoolean("emergencyMessageShown", true).commit();
        String session = "hostname=" + backend.getBaseUrl() + ";ticket=" + backend.getTicket() + ";ticket-bound-to-device=robolectric";
        Intent setup = new Intent(Intent.ACTION_VIEW, Uri.parse("evrizo://"
                + Base64.encodeToString(session.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)))
                .setClass(app, MainFragmentActivity.class);
        controller = Robolectric.buildActivity(MainFragmentActivity.class, setup).setup();
        activity = controller.get();
        settle();
    }

    CallsTestSupport() throws Exception {
        this(BackendServer.DEFAULT_CONFIG);
    }

    static Engine engine() {
        return EvrizoApplication.getInstance().getStorage().getEngine();
    }

    /** Turns VoIP on as a user does: audio permission, Settings > VoIP, back to the app; Wi-Fi or mobile allowed. */
    CallsTestSupport voipOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        EvrizoApplication.getInstance().getStorage().setNetworkPolicy2(NetworkService.NetworkPolicy.WifiAndMobile);
        setting(R.string.settings_voip, R.string.settings_voip_disabled);
        controller.pause().resume();
        settle();
        return this;
    }

    /** Opens Settings, the group, and clicks the setting. */
    void setting(int group, int setting) throws Exception {
        tab(R.string.tab_settings);
        click(root(), app.getString(group));
        settle();
        click(root(), app.getString(setting));
        settle();
    }

    /** Clicks the menu's entry of the tab. */
    void tab(int title) throws Exception {
        ListView menu = activity.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (menu.getAdapter().getItem(i).toString().equals(app.getString(title))) {
                menu.performItemClick(null, i, i);
            }
        }
        settle();
    }

    /** Types the number on the keypad tab and presses call. */
    void dial(String number) throws Exception {
        tab(R.string.tab_dialer);
        ((TextView) activity.findViewById(R.id.dialed_number)).setText(number);
        activity.findViewById(R.id.call_button).performClick();
        settle();
    }

    View root() {
        return activity.getWindow().getDecorView();
    }

    /** The call screen, or null. */
    DialogFragment callScreen() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("inCall");
    }

    void clickOnCallScreen(int id) throws Exception {
        callScreen().getView().findViewById(id).performClick();
        settle();
    }

    static Call onlyCall() {
        List<Call> calls = engine().getCallService().getCalls();
        return calls.size() == 1 ? calls.get(0) : null;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing the text: its list row, or its nearest clickable parent. */
    static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            View parent = (View) view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = parent;
        }
        view.performClick();
    }

    /**
     * Lets background work finish and runs what it posts, in app time and real time. The system's
     * part: activities started for the main screen by name (singleTask) reach it as new intents;
     * the others are kept in started.
     */
    void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(40);
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
                if (PERMISSION_REQUEST.equals(intent.getAction())) {
                    continue;
                } else if ((intent.getComponent() != null || intent.getPackage() != null) && target != null
                        && MainFragmentActivity.class.getName().equals(target.activityInfo.name)) {
                    controller.newIntent(intent);
                } else {
                    started.add(intent);
                }
            }
        }
    }

    /** Moves app time on, e.g. until the engine's next call state. */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    void stop() {
        backend.stop();
    }
}
