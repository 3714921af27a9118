package com.evrizo.mobile.android.calls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrizo.engine.sdk.AudioController;
import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.audiohandling.AppRTCAudioManager.AudioDevice;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.voip.VoipContactSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.EnumSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The call screen's buttons change the engine's calls. */
public class InCallTest extends CallsTestSupport {
    private Call call;

    @Before
    public void setUp() throws Exception {
        start();
        voipOn();
        dial("+15555550102");
        idle(2000);
        call = onlyCall();
    }

    @Test
    public void muteHoldKeypadAudioRouteAndHangUp() throws Exception {
        clickOnCallScreen(R.id.mute_button);
        assertTrue(call.isMuted());
        assertTrue(callScreen().getView().findViewById(R.id.mute_button).isSelected());
        clickOnCallScreen(R.id.mute_button);
        assertFalse(call.isMuted());
        clickOnCallScreen(R.id.hold_button);
        assertEquals(Call.CallStates.OnHold, call.getCallState());
        clickOnCallScreen(R.id.hold_button);
        assertEquals(Call.CallStates.Connected, call.getCallState());

        clickOnCallScreen(R.id.keypad_button);
        assertTrue(callScreen().getView().findViewById(R.id.key_1).isShown());
        assertEquals("#", ((TextView) ((ViewGroup) callScreen().getView().findViewById(R.id.key_hash)).getChildAt(0)).getText().toString());
        clickOnCallScreen(R.id.key_1);
        clickOnCallScreen(R.id.key_hash);
        assertEquals("1#", call.getDtmfDigits());
        assertEquals("1#", screenText(R.id.dialed_digits));

        AudioController audio = engine().getAudioController();
        clickOnCallScreen(R.id.speaker_button);
        assertEquals(AudioDevice.SPEAKER_PHONE, audio.getSelectedAudioDevice());
        audio.simulateAudioDevices(EnumSet.of(AudioDevice.EARPIECE, AudioDevice.SPEAKER_PHONE, AudioDevice.BLUETOOTH), "Car");
        settle();
        assertEquals("Bluetooth", screenText(R.id.speaker_text));
        clickOnCallScreen(R.id.speaker_button);
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(find(menu, "Bluetooth (Car)").isShown());
        click(menu, "Phone");
        assertEquals(AudioDevice.EARPIECE, audio.getSelectedAudioDevice());

        clickOnCallScreen(R.id.hangup_button);
        assertEquals(0, engine().getCallService().getCalls().size());
        Thread.sleep(1100);
        settle();
        assertNull(callScreen());
    }

    @Test
    public void secondCallSwapAndAttendedTransfer() throws Exception {
        clickOnCallScreen(R.id.add_button);
        assertNull(callScreen());
        dial("+15555550103");
        idle(2000);
        Call second = engine().getCallService().getCalls().get(1);
        assertEquals(Call.CallStates.OnHold, call.getCallState());
        assertEquals(Call.CallStates.Connected, second.getCallState());
        assertTrue(find(callScreen().getView(), "+15555550103").isShown());

        clickOnCallScreen(R.id.swap_button);
        assertEquals(Call.CallStates.Connected, call.getCallState());
        assertEquals(Call.CallStates.OnHold, second.getCallState());

        clickOnCallScreen(R.id.transfer_calls_button);
        assertEquals("+15555550103", call.getTransferTarget());
        assertEquals(0, engine().getCallService().getCalls().size());
    }

    @Test
    public void transferByContactSearch() throws Exception {
        clickOnCallScreen(R.id.transfer_button);
        VoipContactSearchActivity search = Robolectric.buildActivity(VoipContactSearchActivity.class, started.remove(0)).setup().get();
        ((TextView) search.findViewById(R.id.search_input)).setText("carol");
        settleUntil(() -> find(search.getWindow().getDecorView(), "Carol Chen") != null);
        click(search.getWindow().getDecorView(), "Carol Chen");
        settle();
        assertEquals("+15555550103", call.getTransferTarget());
        assertTrue(search.isFinishing());
        assertEquals(0, engine().getCallService().getCalls().size());
    }

    @Test
    public void bubbleInTheBackgroundReopensTheCallScreenAndGoesWithTheCall() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        clickOnCallScreen(R.id.add_button);
        assertNull(callScreen());
        controller.pause().stop();
        settle();
        View bubble = bubble();
        assertEquals("+15555550102", ((TextView) bubble.findViewById(R.id.caller_name)).getText().toString());
        assertTrue(((TextView) bubble.findViewById(R.id.call_duration)).getText().toString().matches("\\d\\d:\\d\\d"));

        bubble.performClick();
        settle();
        controller.restart().resume();
        settle();
        clickOnCallScreen(R.id.hangup_button);
        assertNull(bubble());
    }

    /** The call bubble among the app's overlay windows, or null. */
    private View bubble() {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.caller_name) != null) {
                return view;
            }
        }
        return null;
    }

    private String screenText(int id) {
        return ((TextView) callScreen().getView().findViewById(id)).getText().toString();
    }
}
