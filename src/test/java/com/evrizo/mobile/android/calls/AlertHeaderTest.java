package com.evrizo.mobile.android.calls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.R;

import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's alert header shows the head of the alert queue. */
public class AlertHeaderTest extends CallsTestSupport {

    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void lostNetworkShowsItsWarningUntilTheNetworkIsBack() throws Exception {
        network(false);
        assertEquals(app.getString(R.string.notification_no_network), shownAlert());
        network(true);
        assertNotEquals(app.getString(R.string.notification_no_network), shownAlert());
    }

    @Test
    public void expiredPasswordSignOutShowsItsAlert() throws Exception {
        voipOn();
        engine().simulateSignedOut(EngineListener.SingingOutReason.SignoutReasonPasswordExpired);
        settle();
        assertEquals(app.getString(R.string.http_warning_702), shownAlert());
    }

    @Test
    public void alertQueuedBeforeTheScreenStartsShowsAndRunsItsActionAndATapClearsIt() throws Exception {
        controller.pause().stop().destroy();
        List<Bundle> actions = new ArrayList<>();
        EvrizoAlertsManager.getInstance().showWithAction("test", "Go on?", false, "Go", R.drawable.ic_stat_notify_transfer, actions::add);
        activity = (controller = Robolectric.buildActivity(MainFragmentActivity.class)).setup().get();
        settle();
        assertEquals("Go on?", shownAlert());
        activity.findViewById(R.id.alert_action).performClick();
        assertEquals(2, actions.get(0).getInt("actionButton"));

        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        assertNotEquals("Go on?", shownAlert());
    }

    /** The network goes or comes back, as the system tells the app's default network callback. */
    private void network(boolean available) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (available) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            } else {
                callback.onLost(ShadowNetwork.newInstance(1));
            }
        }
        settle();
    }

    /** The message the header shows, or null when it is hidden. */
    private String shownAlert() {
        boolean shown = activity.findViewById(R.id.alert_header_layout).isShown();
        return shown ? ((TextView) activity.findViewById(R.id.alert_message)).getText().toString() : null;
    }
}
