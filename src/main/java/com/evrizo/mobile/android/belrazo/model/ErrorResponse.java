package com.evrizo.mobile.android.belrazo.model;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of the collaboration endpoints, e.g.
 * {"code": "RESPONSE_ERROR_EXCEED_LIMIT", "message": "limit exceeded, cap=25"}.
 */
public class ErrorResponse {

    @SerializedName("code")
    private String code;
    @SerializedName("message")
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
