package com.evrizo.mobile.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.R;

/**
 * The alert header of the main screen (alert_header_layout): while attached it receives the
 * alerts manager's ALERT_ACTION broadcasts and shows the head of its queue (icon, message, action
 * button), and hides when the queue is empty. A tap clears a non-persistent alert.
 */
public class AlertHeaderView extends LinearLayout {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            show(intent.getBooleanExtra("remove", false) ? null : (EvrizoAlertsManager.Alert) intent.getParcelableExtra("Alert"));
        }
    };
    private EvrizoAlertsManager.Alert alert;

    public AlertHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setVisibility(View.GONE);
        findViewById(R.id.alert_action).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alert != null) {
                    // the alert's second button (the first is the alert itself)
                    Bundle args = new Bundle();
                    args.putInt("actionButton", 2);
                    EvrizoAlertsManager.getInstance().dispatchCallback(alert.key, args);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().registerReceiver(receiver, new IntentFilter(EvrizoAlertsManager.ALERT_ACTION));
        // broadcasts the head that is current now again
        EvrizoAlertsManager.getInstance().clearCurrent();
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(receiver);
        super.onDetachedFromWindow();
    }

    /** The main screen hands every touch here: a tap clears the alert unless it is persistent. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && alert != null && !alert.persistent) {
            EvrizoAlertsManager.getInstance().dismiss(alert.key);
        }
        return super.dispatchTouchEvent(event);
    }

    private void show(EvrizoAlertsManager.Alert alert) {
        this.alert = alert;
        if (alert == null) {
            setVisibility(View.GONE);
            return;
        }
        boolean warning = alert.type == EvrizoAlertsManager.AlertType.TYPE_ERROR || alert.type == EvrizoAlertsManager.AlertType.TYPE_WARNING;
        // an alert with an action carries its icon as actionId
        ((ImageView) findViewById(R.id.alert_icon)).setImageResource(alert.actionId > 0 ? alert.actionId
                : warning ? R.drawable.ic_stat_notify_warning : R.drawable.ic_notification);
        ((TextView) findViewById(R.id.alert_message)).setText(alert.message);
        TextView action = findViewById(R.id.alert_action);
        action.setText(alert.actionLabel);
        action.setVisibility(alert.actionLabel != null ? View.VISIBLE : View.GONE);
        setVisibility(View.VISIBLE);
    }
}
