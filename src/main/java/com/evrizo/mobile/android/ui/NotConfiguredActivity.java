package com.evrizo.mobile.android.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.R;

/**
 * Shown to an unconfigured app without activation: it needs the setup link from the
 * administrator.
 */
public class NotConfiguredActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_configured);
    }
}
