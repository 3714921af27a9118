// Stand-in for the chat SDK's meet engine (com.belrazo.meetsdk), which can't be had: why a meet session failed.
package com.belrazo.meetsdk;

public class SessionError {
    private final int errorCode;
    private final String errorMessage;

    public SessionError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
