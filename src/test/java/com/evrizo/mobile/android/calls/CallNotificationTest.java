package com.evrizo.mobile.android.calls;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.voip.VoipForegroundService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An incoming call: answer on the call screen, the call notification's buttons, the call bubble. */
public class CallNotificationTest extends CallsTestSupport {
    private Call call;

    @Before
    public void setUp() throws Exception {
        start();
        voipOn();
        call = engine().getCallService().simulateIncomingCall("+15555550109", "Dave");
        settle();
    }

    @Test
    public void answerOnTheCallScreen() throws Exception {
        assertTrue(find(callScreen().getView(), "Dave").isShown());
        clickOnCallScreen(R.id.answer_button);
        assertEquals(Call.CallStates.Connected, call.getCallState());
    }

    @Test
    public void notificationAnswersThenHangsUp() throws Exception {
        Notification notification = notification();
        assertEquals(app.getString(R.string.answer), notification.actions[0].title);
        assertEquals(app.getString(R.string.decline), notification.actions[1].title);
        notification.actions[0].actionIntent.send();
        settle();
        assertEquals(Call.CallStates.Connected, call.getCallState());

        notification = notification();
        assertEquals(1, notification.actions.length);
        assertEquals(app.getString(R.string.hang_up), notification.actions[0].title);
        notification.actions[0].actionIntent.send();
        settle();
        assertEquals(0, engine().getCallService().getCalls().size());
        assertNull(notification());
    }

    @Test
    public void notificationDeclines() throws Exception {
        notification().actions[1].actionIntent.send();
        settle();
        assertEquals(0, engine().getCallService().getCalls().size());
        assertEquals(0, call.getDuration());
    }

    @Test
    public void bubbleReopensTheCallScreen() throws Exception {
        clickOnCallScreen(R.id.answer_button);
        clickOnCallScreen(R.id.add_button);
        assertNull(callScreen());
        controller.pause().stop();
        ShadowSettings.setCanDrawOverlays(true);
        EvrizoApplication.getInstance().getStorage().showActiveCall();
        View bubble = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            bubble = find(window, "Dave") != null ? window : bubble;
        }
        bubble.performClick();
        controller.restart();
        settle();
        controller.resume();
        settle();
        assertNotNull(callScreen());
    }

    /** Runs the service the app started last for the call notification: its notification, null once it stopped. */
    private Notification notification() {
        Intent intent = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            intent = next;
        }
        VoipForegroundService service = Robolectric.buildService(VoipForegroundService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        return shadowOf(service).isForegroundStopped() ? null : shadowOf(service).getLastForegroundNotification();
    }
}
