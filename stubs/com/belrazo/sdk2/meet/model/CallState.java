// Stand-in for the chat SDK (com.belrazo.sdk2), which can't be had: the states of a call, by their call-log codes.
package com.belrazo.sdk2.meet.model;

public enum CallState {
    INITIALIZED(100), CANCELED(200), RINGING(300), CONNECTING(400), CONNECTED(500), DECLINED(600),
    NO_ANSWER(700), ENDED(800), FAILED(900);

    private final int code;

    CallState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static CallState fromCode(int code) {
        for (CallState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return INITIALIZED;
    }

    /** The call is over. */
    public boolean isFinalized() {
        return this == CANCELED || this == DECLINED || this == NO_ANSWER || this == ENDED || this == FAILED;
    }
}
