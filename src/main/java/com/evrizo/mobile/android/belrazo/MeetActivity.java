package com.evrizo.mobile.android.belrazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.sdk.meet.model.Meet;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;

/**
 * The screen of a running chat meet: the meeting's title and meet id, and Leave, which closes it.
 * Opened for a conference's meet (openMeet) or for a scheduled event's web meet (openWebMeet).
 */
public class MeetActivity extends AppCompatActivity {
    private static final String TAG = MeetActivity.class.getSimpleName();
    static final String EXTRA_MEET_ID = "meetId";
    static final String EXTRA_TITLE = "title";

    public static void openMeet(MainFragmentActivity activity, Meet meet, Conference conference) {
        open(activity, meet.getID(), conference.getName());
    }

    public static void openWebMeet(MainFragmentActivity activity, String meetId, EventView eventView) {
        open(activity, meetId, eventView.getTitle());
    }

    private static void open(MainFragmentActivity activity, String meetId, String title) {
        Logger2.info(TAG, "open meet {} ({})", meetId, title);
        Intent intent = new Intent(activity, MeetActivity.class);
        intent.putExtra(EXTRA_MEET_ID, meetId);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mc_activity_meet);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String meetId = getIntent().getStringExtra(EXTRA_MEET_ID);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        ((TextView) findViewById(R.id.meet_title)).setText(title);
        ((TextView) findViewById(R.id.meet_id)).setText(getString(R.string.meet_id_label, meetId));
        findViewById(R.id.meet_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
