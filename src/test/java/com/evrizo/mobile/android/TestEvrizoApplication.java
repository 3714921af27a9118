package com.evrizo.mobile.android;

import com.google.firebase.FirebaseApp;

/**
 * The application Robolectric creates for every test and the start command (it picks
 * Test&lt;name&gt; of the manifest's application). On a device the manifest's content providers
 * start with the process, before the application; Robolectric creates them only when they are
 * first used, so Firebase's init provider is run here.
 */
public class TestEvrizoApplication extends EvrizoApplication {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
