package com.evrizo.mobile.android.calls;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager.AudioDevice;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.voip.VoipContactSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.EnumSet;
import java.util.List;

import static com.evrizo.mobile.android.calls.CallsTestSupport.engine;
import static com.evrizo.mobile.android.calls.CallsTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** C4: the call screen's buttons change the engine's calls. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CallsTestApplication.class)
public class InCallTest {
    private CallsTestSupport app;
    private Call call;

    @Before
    public void start() throws Exception {
        app = new CallsTestSupport().voipOn();
        app.dial("+15555550102");
        idle(2000);
        call = CallsTestSupport.onlyCall();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void muteHoldKeypadAudioRouteAndHangUp() throws Exception {
        app.clickOnCallScreen(R.id.mute_button);
        assertTrue(call.isMuted());
        app.clickOnCallScreen(R.id.mute_button);
        assertFalse(call.isMuted());
        app.clickOnCallScreen(R.id.hold_button);
        assertEquals(Call.CallStates.OnHold, call.getCallState());
        app.clickOnCallScreen(R.id.hold_button);
        assertEquals(Call.CallStates.Connected, call.getCallState());

        app.clickOnCallScreen(R.id.keypad_button);
        app.clickOnCallScreen(R.id.key_1);
        app.clickOnCallScreen(R.id.key_hash);
        assertEquals("1#", call.getDtmfDigits());
        assertEquals("1#", ((TextView) app.callScreen().getView().findViewById(R.id.dialed_digits)).getText().toString());

        AudioController audio = engine().getAudioController();
        app.clickOnCallScreen(R.id.speaker_button);
        assertEquals(AudioDevice.SPEAKER_PHONE, audio.getSelectedAudioDevice());
        audio.simulateAudioDevices(EnumSet.of(AudioDevice.EARPIECE, AudioDevice.SPEAKER_PHONE, AudioDevice.BLUETOOTH), "Car");
        app.settle();
        assertEquals("Bluetooth", screenText(R.id.speaker_text));
        app.clickOnCallScreen(R.id.speaker_button);
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        CallsTestSupport.click(menu, "Bluetooth (Car)");
        CallsTestSupport.click(menu, "Phone");
        app.settle();
        assertEquals(AudioDevice.EARPIECE, audio.getSelectedAudioDevice());

        app.clickOnCallScreen(R.id.hangup_button);
        assertEquals(0, engine().getCallService().getCalls().size());
        Thread.sleep(1100);
        app.settle();
        assertNull(app.callScreen());
    }

    @Test
    public void secondCallSwapAndAttendedTransfer() throws Exception {
        app.clickOnCallScreen(R.id.add_button);
        assertNull(app.callScreen());
        app.dial("+15555550103");
        idle(2000);
        List<Call> calls = engine().getCallService().getCalls();
        Call second = calls.get(1);
        assertEquals(Call.CallStates.OnHold, call.getCallState());
        assertEquals(Call.CallStates.Connected, second.getCallState());
        assertTrue(CallsTestSupport.find(app.callScreen().getView(), "+15555550103").isShown());

        app.clickOnCallScreen(R.id.swap_button);
        assertEquals(Call.CallStates.Connected, call.getCallState());
        assertEquals(Call.CallStates.OnHold, second.getCallState());

        app.clickOnCallScreen(R.id.transfer_calls_button);
        assertEquals("+15555550103", call.getTransferTarget());
        assertEquals(0, engine().getCallService().getCalls().size());
    }

    @Test
    public void transferByContactSearch() throws Exception {
        app.clickOnCallScreen(R.id.transfer_button);
        Intent search = app.started.remove(0);
        VoipContactSearchActivity screen = Robolectric.buildActivity(VoipContactSearchActivity.class, search).setup().get();
        ((TextView) screen.findViewById(R.id.search_input)).setText("carol");
        app.settle();
        CallsTestSupport.click(screen.getWindow().getDecorView(), "Carol Chen");
        app.settle();
        assertEquals("+15555550103", call.getTransferTarget());
        assertTrue(screen.isFinishing());
        assertEquals(0, engine().getCallService().getCalls().size());
    }

    private String screenText(int id) {
        return ((TextView) app.callScreen().getView().findViewById(id)).getText().toString();
    }
}
