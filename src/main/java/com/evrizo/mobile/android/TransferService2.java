package com.evrizo.mobile.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.evrizo.mobile.android.logging.Logger2;

/**
 * Started at app start when a transfer is possible (a DTMF prefix or HTTP transfer). It follows
 * the phone (GSM) call state: a transfer belongs to the call it was started from, so when that
 * call ends the transfer flag of CallTransferManager is cleared and the next call can transfer
 * again.
 */
public class TransferService2 {

    private static TransferService2 instance;

    private PhoneStateListener callStateListener;

    private TransferService2() {
    }

    public static TransferService2 getInstance() {
        if (instance == null) {
            instance = new TransferService2();
        }
        return instance;
    }

    /**
     * Must run on a thread with a Looper (the listener is bound to it). Reading the call state
     * needs the phone state permission; without it nothing is started.
     */
    public void start() {
        if (callStateListener != null) {
            return;
        }
        Context context = EvrizoApplication.getInstance();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Logger2.info("TransferService2", "no phone state permission, not started");
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                if (state == TelephonyManager.CALL_STATE_IDLE && CallTransferManager.isTransferring()) {
                    Logger2.info("TransferService2", "call ended, clearing the transfer flag");
                    CallTransferManager.clearTransferFlag(true);
                }
            }
        };
        tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
