package com.evrizo.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.os.Bundle;
import android.os.Process;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.evrizo.backend.BackendServer;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Shared steps of the start and shell tests: the app's start as AppStart does it, and waiting for it. */
public final class ShellTestSupport {

    private ShellTestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A returning user: the one-time onboarding screen has been seen. */
    static void returningUser() {
        app().getSharedPreferences("onboarding_prefs", 0).edit().putBoolean("shown", true).commit();
    }

    /** Launches the main screen with the intent a user or the system sends (null data: the launcher icon). */
    static ActivityController<MainFragmentActivity> launch(String link) {
        Intent intent = link == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(MainFragmentActivity.class, intent.setClassName(app(), MainFragmentActivity.class.getName())).setup();
    }

    /** Starts the app against a backend stand-in with its setup link, as a returning user, and waits for the config. */
    public static ActivityController<MainFragmentActivity> startConfigured(BackendServer backend) throws Exception {
        returningUser();
        ActivityController<MainFragmentActivity> controller = launch(AppStart.setupLink(backend));
        until(() -> UserConfigManager.getInstance().getActivityList().size() > 0);
        until(() -> false, 300);
        return controller;
    }

    /** Runs the main looper and lets background work go on until the condition holds (at most 5 s). */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        return until(condition, 5000);
    }

    public static boolean until(Callable<Boolean> condition, long millis) throws Exception {
        for (long waited = 0; waited < millis; waited += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.call();
    }

    /** The titles the left menu lists. */
    static List<String> menuTitles(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.menu_list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return titles;
    }

    /** Clicks the menu item with this title, as a user does. */
    static void clickMenuItem(Activity activity, String title) {
        ListView list = (ListView) activity.findViewById(R.id.menu_list);
        int index = menuTitles(activity).indexOf(title);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }

    /** The class of the next activity the app started, or null. */
    static String nextStartedActivity() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Clicks a preference of a settings screen (opened first, as from the settings list), as a user does. */
    static void clickSetting(MainFragmentActivity activity, String screen, String key) throws Exception {
        if (activity.getSupportFragmentManager().findFragmentByTag(screen) == null) {
            Preference entry = new Preference(activity);
            entry.setKey(screen);
            activity.onPreferenceStartFragment(null, entry);
            until(() -> false, 200);
        }
        ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag(screen)).findPreference(key).performClick();
    }

    /**
     * Runs one contacts sync of the account as the system's sync manager does (Robolectric has
     * none): binds the sync adapter's service and starts the sync through its binder as the
     * system (the only caller an adapter accepts), then waits (at most 10 s) for it to finish.
     */
    static void runSync(Class<? extends Service> service, Account account) throws Exception {
        Service bound = Robolectric.setupService(service);
        CountDownLatch finished = new CountDownLatch(1);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(bound.onBind(new Intent("android.content.SyncAdapter"))).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, ContactsContract.AUTHORITY, account, new Bundle());
        ShadowBinder.reset();
        until(() -> finished.getCount() == 0, 10000);
    }

    /** GETs a backend path (with the ticket) and returns the body. */
    static String get(BackendServer backend, String path) throws Exception {
        return get(backend.getBaseUrl() + path + (path.contains("?") ? "&" : "?") + "t=" + backend.getTicket());
    }

    /** GETs a URL the app built and returns the body. */
    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** The texts of the shown text views under view, one a line. */
    static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
