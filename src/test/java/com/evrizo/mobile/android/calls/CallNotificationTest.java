package com.evrizo.mobile.android.calls;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.voip.VoipForegroundService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static com.evrizo.mobile.android.calls.CallsTestSupport.engine;
import static com.evrizo.mobile.android.calls.CallsTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C4 answer, C5 the call notification's buttons, C6 the call bubble. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CallsTestApplication.class)
public class CallNotificationTest {
    private CallsTestSupport app;
    private Call call;

    @Before
    public void start() throws Exception {
        app = new CallsTestSupport().voipOn();
        call = engine().getCallService().simulateIncomingCall("+15555550109", "Dave");
        app.settle();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void answerOnTheCallScreen() throws Exception {
        assertTrue(CallsTestSupport.find(app.callScreen().getView(), "Dave").isShown());
        app.clickOnCallScreen(R.id.answer_button);
        assertEquals(Call.CallStates.Connected, call.getCallState());
    }

    @Test
    public void notificationAnswersThenHangsUp() throws Exception {
        Notification notification = notification();
        assertEquals(app.app.getString(R.string.answer), notification.actions[0].title);
        assertEquals(app.app.getString(R.string.decline), notification.actions[1].title);
        notification.actions[0].actionIntent.send();
        app.settle();
        assertEquals(Call.CallStates.Connected, call.getCallState());

        notification = notification();
        assertEquals(1, notification.actions.length);
        assertEquals(app.app.getString(R.string.hang_up), notification.actions[0].title);
        notification.actions[0].actionIntent.send();
        app.settle();
        assertEquals(0, engine().getCallService().getCalls().size());
        assertNull(notification());
    }

    @Test
    public void notificationDeclines() throws Exception {
        notification().actions[1].actionIntent.send();
        app.settle();
        assertEquals(0, engine().getCallService().getCalls().size());
        assertEquals(0, call.getDuration());
    }

    @Test
    public void bubbleReopensTheCallScreen() throws Exception {
        app.clickOnCallScreen(R.id.answer_button);
        app.clickOnCallScreen(R.id.add_button);
        assertNull(app.callScreen());
        app.controller.pause().stop();
        ShadowSettings.setCanDrawOverlays(true);
        EvrizoApplication.getInstance().getStorage().showActiveCall();
        View bubble = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            bubble = CallsTestSupport.find(window, "Dave") != null ? window : bubble;
        }

        bubble.performClick();
        app.controller.restart();
        app.settle();
        app.controller.resume();
        app.settle();
        assertNotNull(app.callScreen());
    }

    /** Runs the service the app started last for the call notification; its notification, or null once it stopped. */
    private Notification notification() throws Exception {
        Intent intent = null;
        for (Intent next; (next = shadowOf(app.app).getNextStartedService()) != null; ) {
            intent = next;
        }
        VoipForegroundService service = Robolectric.buildService(VoipForegroundService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        return shadowOf(service).isForegroundStopped() ? null : shadowOf(service).getLastForegroundNotification();
    }
}
