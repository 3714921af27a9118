package com.evrizo.mobile.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrizo.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README). It starts the backend stand-in, then does the host's part:
 * Robolectric creates the application from the manifest, and the manifest's launcher activity is
 * launched with the app's own setup link for that backend. A link given as -Dstart.intent (an
 * evrizo: or tel: link) is then handed to the running activity; without one, the left handle opens
 * the menu. It prints the activities the app started (a call, the system dialer...), the texts on screen and
 * writes target/screen.png. -Dstart.config picks the backend's data file. Not a test: surefire
 * runs it only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(0, System.getProperty("start.config", BackendServer.DEFAULT_CONFIG));
        android.content.Context app = RuntimeEnvironment.getApplication();
        // A returning user: the one-time onboarding screen has been seen.
        app.getSharedPreferences("onboarding_prefs", 0).edit().putBoolean("shown", true).commit();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        String name = launchers.get(0).activityInfo.name;
        Class<? extends Activity> launcher = Class.forName(name).asSubclass(Activity.class);

        Intent setup = new Intent(Intent.ACTION_VIEW, Uri.parse(setupLink(backend))).setClassName(app, name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, setup).setup();
        settle();
        Activity activity = controller.get();
        String link = System.getProperty("start.intent", "");
        if (!link.isEmpty()) {
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(app, name));
        } else {
            // Opens the menu with the left handle, as a user would, so that the screen shows the tabs.
            activity.findViewById(R.id.left_handle_button).performClick();
        }
        settle();

        for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("Started by the app: " + started.getAction() + " " + started.getData());
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getName() + ":");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("user.dir"), "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
        backend.stop();
    }

    /** The setup link the app's own handleEvrizoUri reads: evrizo:// and the base64 of the session. */
    static String setupLink(BackendServer backend) {
        String session = "hostname=" + backend.getBaseUrl() + ";ticket=" + backend.getTicket() + ";ticket-bound-to-device=robolectric";
        return "evrizo://" + Base64.encodeToString(session.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Lets the background work (backend calls) finish and the main looper run what it posts, 3 s of app time. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
