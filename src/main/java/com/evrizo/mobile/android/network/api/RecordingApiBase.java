package com.evrizo.mobile.android.network.api;

/**
 * The call recording api (its URIs come from ApiUris.callRecordingUri).
 */
public class RecordingApiBase extends ApiBase {
}
