package com.evrizo.mobile.android.belrazo;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the chat screens that bring their own toolbar (their manifest theme has no action bar),
 * so that they can hand themselves to PermissionsHandler and show fragment dialogs.
 */
public class BaseActivity extends AppCompatActivity {
}
