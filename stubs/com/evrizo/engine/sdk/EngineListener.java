// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: told of the engine's sign-in and sign-out.
package com.evrizo.engine.sdk;

public interface EngineListener {
    enum SigningInFailureCode {
        InvalidCredentials, UserDisabled, PasswordExpired
    }

    enum SingingOutReason {
        SignoutReasonUserRequest, SignoutReasonPasswordExpired, SignoutReasonUserDisabled
    }

    void onSigningIn();

    void onSignedIn();

    void onSigningInFailed(SigningInFailureCode code);

    void onSigningOut(SingingOutReason reason);

    void onSignedOut(SingingOutReason reason);
}
