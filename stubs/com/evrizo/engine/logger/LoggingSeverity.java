// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine), which can't be had: the severities of its log messages.
package com.evrizo.engine.logger;

public enum LoggingSeverity {
    Trace, Debug, Info, Warning, Error, Fatal
}
