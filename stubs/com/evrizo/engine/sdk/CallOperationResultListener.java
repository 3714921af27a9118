// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: the answer to CallService.placeCall.
package com.evrizo.engine.sdk;

public interface CallOperationResultListener {
    enum FailureReasons {
        NotSignedIn, InvalidNumber
    }

    void callOperationFailure(FailureReasons failureReasons);

    void callOperationSuccess(Call call);
}
