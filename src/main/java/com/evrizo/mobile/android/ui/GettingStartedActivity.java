package com.evrizo.mobile.android.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.R;

/**
 * Shown to an unconfigured app when activation is used (R.bool.useActivation or a link asking for
 * it): tells how to get the setup link, naming the activation host given in the extra "host".
 */
public class GettingStartedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getting_started);
        String host = getIntent().getStringExtra("host");
        TextView text = (TextView) findViewById(R.id.getting_started_text);
        if (TextUtils.isEmpty(host)) {
            text.setText(R.string.getting_started_text);
        } else {
            text.setText(getString(R.string.getting_started_text_host, host));
        }
    }
}
