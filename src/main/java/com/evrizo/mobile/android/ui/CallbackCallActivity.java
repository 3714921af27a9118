package com.evrizo.mobile.android.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.ApiUris;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.google.gson.Gson;

import java.util.concurrent.Callable;

/**
 * Places a call by callback: the server is asked to ring this user's phone and connect the call
 * to the number. Started with the extra "number", and "contact.id" and "contactDTO" (the contact
 * as JSON) when the number is a contact's, whose name is then shown.
 */
public class CallbackCallActivity extends AppCompatActivity {

    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callback_call);
        setTitle(R.string.callback_title);

        final String number = getIntent().getStringExtra("number");
        String label = number;
        String contactJson = getIntent().getStringExtra("contactDTO");
        if (!TextUtils.isEmpty(contactJson)) {
            ContactDTO contact = new Gson().fromJson(contactJson, ContactDTO.class);
            if (contact != null && !TextUtils.isEmpty(contact.getDisplayName())) {
                label = contact.getDisplayName() + " (" + number + ")";
            }
        }
        ((TextView) findViewById(R.id.callback_number)).setText(label);
        statusText = findViewById(R.id.callback_status);
        statusText.setFreezesText(true);
        findViewById(R.id.callback_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (savedInstanceState != null) {
            return;
        }
        io.reactivex.Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return requestCallback(number);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Boolean>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // no-op
                    }

                    @Override
                    public void onNext(Boolean requested) {
                        statusText.setText(requested ? R.string.callback_in_progress : R.string.could_not_create);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.error("CallbackCallActivity", "callback request failed: {}", e.toString());
                        statusText.setText(R.string.could_not_create);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * POST callsUri/callback?destination=number with an empty body; true when the server answers
     * 200. An unconfigured app (no calls uri) or an empty number asks nothing.
     */
    private static boolean requestCallback(String number) throws Exception {
        Uri callsUri = ApiUris.callsUri();
        if (callsUri == null || TextUtils.isEmpty(number)) {
            return false;
        }
        String url = callsUri.buildUpon().appendPath("callback")
                .appendQueryParameter("destination", number).build().toString();
        HttpResponse response = HttpClient.getInstance().post(url, "", "application/json; charset=utf-8");
        return response.getStatusCode() == 200;
    }
}
