// Stand-in for the chat SDK's binder engine (com.belrazo.isdk), which can't be had: an answer of the binder server.
package com.belrazo.isdk.protocol;

import org.json.JSONObject;

public class JsonResponse {
    public enum ResponseCodeType {
        SUCCESS, ERROR
    }

    private final ResponseCodeType codeType;
    private final JsonResponseData datas;
    private final int errorCode;
    private final String errorDescription;

    public static JsonResponse success(JSONObject datas) {
        return new JsonResponse(ResponseCodeType.SUCCESS, new JsonResponseData(datas), 0, null);
    }

    public static JsonResponse error(int errorCode, String errorDescription) {
        return new JsonResponse(ResponseCodeType.ERROR, null, errorCode, errorDescription);
    }

    private JsonResponse(ResponseCodeType codeType, JsonResponseData datas, int errorCode, String errorDescription) {
        this.codeType = codeType;
        this.datas = datas;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public ResponseCodeType getCodeType() {
        return codeType;
    }

    public JsonResponseData getDatas() {
        return datas;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        return codeType + (datas != null ? " " + datas : " " + errorCode + " " + errorDescription);
    }
}
