package com.evrizo.mobile.android.calls;

import android.view.View;
import android.widget.TextView;

import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.ConferenceFactory;
import com.evrizo.mobile.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The legacy conferences tab, a conference's details, joining its audio or reading its dial-in numbers. */
public class ConferenceTest extends CallsTestSupport {
    private Conference conference;

    @Before
    public void setUp() throws Exception {
        // A user with the legacy conferences: no meetings, no collaboration.
        String config = new String(Files.readAllBytes(Paths.get("stubs/user-config.json")), StandardCharsets.UTF_8)
                .replace("\"conferenceEnhanced\", \"enabled\": \"true\"", "\"conferenceEnhanced\", \"enabled\": \"false\"")
                .replace("\"collaboration\", \"enabled\": \"true\"", "\"collaboration\", \"enabled\": \"false\"");
        File file = File.createTempFile("user-config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
        start(file.getPath());
        voipOn();
        conference = ConferenceFactory.getNewConference();
        conference.setName("Weekly sync");
        conference.getDialInNumbers().add("+15555550190");
        engine().getConferenceService().createConference(conference, null);
        tab(R.string.tab_conferences);
        click(root(), "Weekly sync");
        settle();
        click(root(), app.getString(R.string.dial_in));
        settle();
    }

    @Test
    public void joinAudioCallsTheConference() throws Exception {
        click(dialog(), app.getString(R.string.join_audio));
        settle();
        assertEquals(conference.getPincode(), onlyCall().getRemoteNumber());
        assertTrue(find(callScreen().getView(), "Weekly sync").isShown());
    }

    @Test
    public void dialInNumbersAndMeetingId() throws Exception {
        click(dialog(), app.getString(R.string.show_dial_in_numbers));
        settle();
        String message = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals("+15555550190\n\n" + app.getString(R.string.meeting_id_title) + " " + conference.getPincode() + "# ", message);
    }

    private View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
