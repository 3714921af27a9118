package com.evrizo.mobile.android.logging;

import static org.junit.Assert.assertTrue;

import com.evrizo.mobile.android.DiagnosticLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticLogTest {

    /** The app's start sets the DiagnosticLogger as Logger2's sink; once it is enabled, a message reaches cache/logs/evrizo.log. */
    @Test
    public void loggerMessageReachesTheDiagnosticLogFileOnceEnabled() throws Exception {
        DiagnosticLogger.getInstance().enable();

        Logger2.info("Shell", "config loaded for {} in {} ms", "alice", 42);

        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logs/evrizo.log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("[Shell] config loaded for alice in 42 ms"));
    }
}
