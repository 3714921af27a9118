// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine), which can't be had: the listener the engine hands its log messages to.
package com.evrizo.engine.logger;

public interface LoggerListener {
    void onLogMessage(LoggingSeverity severity, String tag, String tagLevel, long timestamp, String message);
}
