/*
 * Writes diagnostic logs to a rolling file in the app's cache and shares them by email or similar
 * apps. As the engine's logger listener, it formats engine messages with time, tag level, severity
 * and tag, then passes them through slf4j to the root logback logger, which writes them to the
 * file. enable builds the file appender the first time it is called, and disable stops the
 * appender and deletes the log files. While disabled, every log method writes nothing. sendLogs
 * wraps the log files in FileProvider URIs and starts a share intent, with diagnostics info as the
 * body.
 */
package com.evrizo.mobile.android;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import com.evrizo.engine.logger.LoggerListener;
import com.evrizo.engine.logger.LoggingSeverity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A single lazily created instance holds the file appender and the enabled flag.
 */
public class DiagnosticLogger implements LoggerListener {
    /** The engine logger name */
    public static String engineLoggerName = "EngineLogger";

    /** The singleton instance */
    private static DiagnosticLogger instance;

    /** Log folder location */
    private String logDir;

    /** A flag to tell if the logger is on */
    private boolean enabled = false;

    /** The slf4j logger */
    private Logger logger = LoggerFactory.getLogger(DiagnosticLogger.class.getSimpleName());

    /**
     * Null while logging is off. enable creates it, and disable stops it and sets it back to null.
     */
    private RollingFileAppender<ILoggingEvent> fileAppender;

    private DiagnosticLogger() {

    }

    private void initFileAppender() {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Stopping the logback context resets its existing configuration, so only the appender
        // built below stays attached.
        loggerContext.stop();
        logDir = new File(EvrizoApplication.getInstance().getCacheDir(), "logs").getAbsolutePath();

        fileAppender = new RollingFileAppender<>();
        fileAppender.setAppend(true);
        fileAppender.setContext(loggerContext);
        fileAppender.setFile(logDir + "/evrizo.log");

        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        // When evrizo.log passes 1 MB it is renamed to evrizo.1.log, older files shift up one
        // index, and the file past the highest index is dropped.
        triggeringPolicy.setMaxFileSize(FileSize.valueOf("1 MB"));
        triggeringPolicy.setContext(loggerContext);
        triggeringPolicy.start();

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setFileNamePattern(logDir + "/evrizo.%i.log");
        rollingPolicy.setMaxIndex(1);
        // The later call wins, so the window keeps up to five rolled files next to evrizo.log,
        // about 6 MB at most.
        rollingPolicy.setMaxIndex(5);
        rollingPolicy.setContext(loggerContext);
        // The rolling policy needs its parent appender to find the active file name.
        rollingPolicy.setParent(fileAppender);
        rollingPolicy.start();

        fileAppender.setRollingPolicy(rollingPolicy);
        fileAppender.setTriggeringPolicy(triggeringPolicy);

        PatternLayoutEncoder ple = new PatternLayoutEncoder();

        // Only the message and a newline are written, because callers format the time, severity
        // and tag into the message themselves.
        ple.setPattern("%msg%n");
        ple.setContext(loggerContext);
        ple.start();
        fileAppender.setEncoder(ple);

        fileAppender.start();

        ch.qos.logback.classic.Logger logbackLogger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);

        // TRACE on the root logger lets every level through to the file.
        logbackLogger.setLevel(Level.TRACE);

        logbackLogger.addAppender(fileAppender);
    }

    public static DiagnosticLogger getInstance() {
        if (instance == null) {
            instance = new DiagnosticLogger();
        }
        return instance;
    }

    public void log(LoggingSeverity loggingSeverity, String message) {
        if (enabled) {
            // Fatal shares error level with Error, and any severity not listed here is written at
            // info.
            if (loggingSeverity == LoggingSeverity.Trace) {
                logger.trace(message);
            } else if (loggingSeverity == LoggingSeverity.Error || loggingSeverity == LoggingSeverity.Fatal) {
                logger.error(message);
            } else if (loggingSeverity == LoggingSeverity.Warning) {
                logger.warn(message);
            } else if (loggingSeverity == LoggingSeverity.Debug) {
               logger.debug(message);
            } else {
                logger.info(message);
            }
        }
    }

    public void enable() {
        enabled = true;
        // Repeated calls reuse the same appender. After disable, the next enable builds a new one.
        if (fileAppender == null) {
            initFileAppender();
        }
    }

    public void disable() {
        enabled = false;
        if (fileAppender != null) {
            fileAppender.stop();
            fileAppender = null;
        }
        // Disabling deletes the log files, so nothing is left for sendLogs to share.
        File logDir = new File(EvrizoApplication.getInstance().getCacheDir(), "logs");
        if (logDir.isDirectory()) {
            FileCache.getInstance(EvrizoApplication.getInstance()).clearDirectory(logDir);
        }
    }

    @Override
    public void onLogMessage(LoggingSeverity loggingSeverity, String tag, String tagLevel,
                             long timestamp, String message) {
        if (enabled) {
            // Example: tagLevel "2", severity Warning, tag "Sip" gives "[time][2][Warning][Sip] text".
            SimpleDateFormat sdfFull = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            String finalMessage = String.format("[%s][%s][%s][%s] %s", sdfFull.format(new Date(timestamp)), tagLevel, loggingSeverity.name(), tag, message);
            this.log(loggingSeverity, finalMessage);
        }
    }

    public void logFatal(String message, String tag) {
        if (enabled) {
            // Stamped with the current time instead of a given timestamp, and always written at
            // error level.
            SimpleDateFormat sdfFull = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            String finalMessage = String.format("[%s][%s][%s] %s", sdfFull.format(Calendar.getInstance().getTime()), LoggingSeverity.Fatal.name(), tag, message);
            logger.error(finalMessage);
        }
    }

    public void logInfoAtTime(String message, String tag, long timeStamp) {
        if (enabled) {
            SimpleDateFormat sdfFull = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            // Stamped with the given time rather than the current time.
            String finalMessage = String.format("[%s][%s][%s] %s", sdfFull.format(new Date(timeStamp)), LoggingSeverity.Info.name(), tag, message);
            logger.error(finalMessage);
        }
    }

    public void sendLogs() {
        // logDir is set only when enable first builds the appender, so nothing is sent if logging
        // was never enabled in this process.
        if (logDir != null) {
            File[] files = new File(EvrizoApplication.getInstance().getCacheDir(), "logs").listFiles();
            if (files != null) {
                ArrayList<Uri> uris = new ArrayList<>();
                for (File f : files) {
                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile fails.
                    Uri uri = FileProvider.getUriForFile(
                            EvrizoApplication.getInstance(),
                            "com.evrizo.mobile.android.destiny.fileprovider",
                            f);
                    uris.add(uri);
                }
                Intent i = new Intent();
                // One file is sent as a single stream. Any other count, including zero, uses
                // SEND_MULTIPLE with the whole list.
                if (uris.size() == 1)
                {
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                }
                else
                {
                    i.setAction(Intent.ACTION_SEND_MULTIPLE);
                    i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "Diagnostic logs");
                String diagnosticInfo = "";
                // If building the diagnostics text fails, the body is left empty and the logs are
                // still shared.
                try {
                    diagnosticInfo = AppUtils.buildDiagnosticsInfo();
                } catch (Throwable t) {
                    // ignore
                }
                i.putExtra(Intent.EXTRA_TEXT, diagnosticInfo);
                // Provide read access
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // NEW_TASK is required because the activity is started from the application
                // context, not from an activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                EvrizoApplication.getInstance().startActivity(i);
            }
        }
    }
}
