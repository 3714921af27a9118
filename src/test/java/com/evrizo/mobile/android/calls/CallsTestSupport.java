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
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.evrizo.backend.BackendServer;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app from its setup link against the backend stand-in; finds and clicks its views by their text. */
@RunWith(RobolectricTestRunner.class)
public abstract class CallsTestSupport {
    final Application app = RuntimeEnvironment.getApplication();
    BackendServer backend;
    ActivityController<MainFragmentActivity> controller;
    MainFragmentActivity activity;
    /** Activities the app started that the test plays the system for. */
    final List<Intent> started = new ArrayList<>();

    void start(String config) throws Exception {
        backend = BackendServer.start(0, config);
        // Robolectric keeps granted permissions from one test to the next.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        app.getSharedPreferences("onboarding_prefs", 0).edit().putBoolean("shown", true).putBoolean("emergencyMessageShown", true).commit();
        controller = Robolectric.buildActivity(MainFragmentActivity.class, setupLink(backend)).setup();
        activity = controller.get();
        settleUntil(() -> AppPreferences.getInstance().hasUserName());
    }

    /** The app's setup link for a backend stand-in, sent to the main screen. */
    Intent setupLink(BackendServer server) {
        String session = "hostname=" + server.getBaseUrl() + ";ticket=" + server.getTicket() + ";ticket-bound-to-device=robolectric";
        return new Intent(Intent.ACTION_VIEW, Uri.parse("evrizo://" + Base64.encodeToString(
                session.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))).setClass(app, MainFragmentActivity.class);
    }

    void start() throws Exception {
        start(BackendServer.DEFAULT_CONFIG);
    }

    static Engine engine() {
        return EvrizoApplication.getInstance().getStorage().getEngine();
    }

    /** VoIP on as a user turns it on (audio permission, Settings > VoIP, back to the app), over Wi-Fi or mobile. */
    void voipOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        setting(R.string.settings_voip, R.string.settings_voip_disabled);
        ListPreference policy = ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).findPreference("voip_network_policy");
        if (policy.callChangeListener("2")) { // what the list's dialog does with the pick "Wi-Fi and mobile data"
            policy.setValue("2");
        }
        controller.pause().resume();
        settle();
    }

    void setting(int group, int setting) throws Exception {
        tab(R.string.tab_settings);
        click(root(), app.getString(group));
        settle();
        click(root(), app.getString(setting));
        settle();
    }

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

    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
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
        for (; !view.isClickable() && view.getParent() instanceof View; view = (View) view.getParent()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /**
     * Lets background work finish and runs what it posts. Plays the system: an activity started
     * for the main screen by name (singleTask) reaches it as a new intent; others go to started.
     */
    void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            idle(100);
            Thread.sleep(40);
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
                if ((intent.getComponent() != null || intent.getPackage() != null) && target != null
                        && MainFragmentActivity.class.getName().equals(target.activityInfo.name)) {
                    controller.newIntent(intent);
                } else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    started.add(intent);
                }
            }
        }
    }

    /** Settles until the condition holds (the backend answered), at most about ten times as long. */
    void settleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) {
            settle();
        }
        settle();
    }

    /** Moves app time on, e.g. to the engine's next call state. */
    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @After
    public void stop() {
        backend.stop();
    }
}
