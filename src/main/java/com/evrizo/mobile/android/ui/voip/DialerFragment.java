/*
 * Shows a phone-style dialer, either as a dimmed dialog or embedded when the isFromLeftMenu
 * argument is set, in which case it never dismisses itself and hides the close control. Key
 * presses reach the inner DialerActions through the binding's view model, and long presses add
 * clear, plus and the alternate star and hash characters. A text watcher enables the call, delete
 * and transfer buttons only while the field holds text, and shows the emergency hint for emergency
 * numbers. While resumed, telephony call-state changes and app intents set the transfer button's
 * visibility from CallTransferManager.canTransfer.
 */
package com.evrizo.mobile.android.ui.voip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.AppPreferences;
import com.evrizo.mobile.android.CallManager;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.IntentListener;
import com.evrizo.mobile.android.PermissionsHandler;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.binding.VoipDialerBinding;
import com.evrizo.mobile.android.ui.fragments.BaseDialogFragment;

public class DialerFragment extends BaseDialogFragment implements IntentListener {

    private VoipDialerBinding binding;
    private DialerActions actions;
    /**
     * Read from the arguments in onCreateView; when true the dialer stays open after calls and
     * transfers, and onStart skips dialog styling.
     */
    private boolean fromLeftMenu=false;
    /**
     * Shows the transfer button when the phone goes off-hook and a transfer is possible, and hides
     * it when the phone returns to idle; ringing leaves it unchanged. It uses actions and binding,
     * so it is registered only in onResume, after onCreateView has set them.
     */
    private PhoneStateListener phoneStateListener =new PhoneStateListener(){
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    if (actions.isVoipAvailable(getActivity())) {
                        binding.transferButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
                case TelephonyManager.CALL_STATE_IDLE: {
                    binding.transferButton.setVisibility(View.GONE);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Every path that would close the dialer goes through here, so the embedded left-menu variant
     * is never dismissed.
     */
    private void dismissIfNotFromLeftMenu() {
        if (!fromLeftMenu) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.voip_dialer, container, false);
        if (getArguments()!=null) {
            // A missing argument leaves the flag false, which gives the dialog variant.
            fromLeftMenu = getArguments().getBoolean("isFromLeftMenu", false);
        }
        binding = VoipDialerBinding.bind(root);
        // actions must exist before the listeners below and the phone-state listener can use it.
        actions = new DialerActions();
        binding.setViewModel(actions);
        binding.deleteButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actions.clearDigits();
                return true;
            }
        });

        binding.zeroButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-pressing zero enters '+' instead of the digit.
                actions.appendPlus();
                return true;
            }
        });

        binding.starButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actions.appendStar();
                return true;
            }
        });

        binding.hashButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                actions.appendHash();
                return true;
            }
        });

        // All three buttons start disabled at reduced opacity because the field is empty;
        // afterTextChanged enables them once any character is typed.
        setButtonEnabled(false,binding.callButton);
        setButtonEnabled(false,binding.deleteButton);
        setButtonEnabled(false,binding.transferButton);
        // With phone permissions the emergency hint is prepared but hidden until a matching number
        // is typed; without them the no-emergency-calls text stays visible.
        if (PermissionsHandler.getInstance().hasPhonePermissions(getActivity())) {
            binding.emergencyText.setText(R.string.emergency_number);
            binding.emergencyText.setVisibility(View.INVISIBLE);
        } else {
            binding.emergencyText.setText(R.string.no_emergency_calls);
        }

        binding.numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignored
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignored
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length()>0) {
                    setButtonEnabled(true,binding.callButton);
                    setButtonEnabled(true,binding.deleteButton);
                    setButtonEnabled(true,binding.transferButton);

                } else {
                    setButtonEnabled(false,binding.callButton);
                    setButtonEnabled(false,binding.deleteButton);
                    setButtonEnabled(false,binding.transferButton);

                }
                // The emergency check runs only with phone permissions, so otherwise the hint
                // keeps the text and visibility set in onCreateView.
                if (PermissionsHandler.getInstance().hasPhonePermissions(getActivity())) {
                    boolean isENumber = CallManager.getInstance().isEmergencyNumber(s.toString());
                    if (isENumber) {
                        binding.emergencyText.setVisibility(View.VISIBLE);
                    } else {
                        binding.emergencyText.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        if (fromLeftMenu) {
            binding.closeLayout.setVisibility(View.GONE);
        }

        // The close button starts hidden; in the dialog variant onStart reveals it with an
        // animation after 500 ms.
        binding.closeButton.setVisibility(View.INVISIBLE);

        binding.numberLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Forwards a long press on the number area to the input so the input's own
                // long-press handling runs; returning false reports the event as not consumed.
                binding.numberInput.performLongClick();
                return false;
            }
        });

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the registrations in onResume, so no intents or phone-state callbacks reach the
        // fragment while it is paused.
        EvrizoApplication.getInstance().removeListener(this);

        if (getActivity() != null) {
            TelephonyManager telephonyManager = (TelephonyManager)
                    getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EvrizoApplication.getInstance().addListener(this);
        if (getActivity() != null ) {
            TelephonyManager telephonyManager = (TelephonyManager)
                    getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
        // Focus is requested 50 ms later rather than directly inside onResume.
        EvrizoApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                binding.numberInput.requestInputFocus();
            }
        },50);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Without a dialog window there is nothing to style or animate.
        if (getDialog() == null)
            return;

        if (!fromLeftMenu) {
            Window win = getDialog().getWindow();
            if (win != null) {
                WindowManager.LayoutParams params = win.getAttributes();
                // Makes the dialog slightly translucent and dims the content behind it by 70%.
                params.alpha = 0.95f;
                params.dimAmount = 0.7f;
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                win.setAttributes(params);
                win.setWindowAnimations(R.style.dialog_animation_fade);
            }
            // After 500 ms the close controls become visible, the icon rotates back to 0 degrees
            // and the button plays the pop-in animation.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    binding.closeLayout.setVisibility(View.VISIBLE);
                    binding.closeButton.setVisibility(View.VISIBLE);
                    binding.closeIcon.animate().rotation(0f);
                    binding.closeButton.startAnimation(AnimationUtils.loadAnimation(EvrizoApplication.getInstance(), R.anim.popin));
                }
            }, 500);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // Both intent callbacks set the transfer button's visibility from the same check as the
        // phone-state listener, but they also hide it when no transfer is possible.
        if (actions.isVoipAvailable(getActivity())){
            binding.transferButton.setVisibility(View.VISIBLE);
        } else {
            binding.transferButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleNewIntent(Intent intent) {
        if (actions.isVoipAvailable(getActivity())){
            binding.transferButton.setVisibility(View.VISIBLE);
        } else {
            binding.transferButton.setVisibility(View.GONE);
        }
    }

    /**
     * Disabled buttons stay visible at 70% opacity instead of being hidden.
     */
    private void setButtonEnabled(boolean enabled, View btn) {
        btn.setEnabled(enabled);
        if (enabled) {
            btn.setAlpha(1.0f);
        } else {
            btn.setAlpha(0.7f);
        }
    }

    /**
     * Set as the layout's view model; as an inner class it reaches binding and the fragment's
     * activity directly.
     */
    public class DialerActions {

        public void appendDigit(char digit) {
            binding.numberInput.appendChar(digit);
        }

        public void deleteDigit() {
            binding.numberInput.deleteLastChar();
        }

        void clearDigits() {
            binding.numberInput.clearText();
        }

        public void placeCall() {
            String number = binding.numberInput.getText().toString();
            // With an empty number or no attached activity no call is placed, but the field is
            // still cleared and the dialer closed.
            if (getActivity() != null && !TextUtils.isEmpty(number)) {
                CallManager.getInstance().placeCall(number, getActivity(),null,null);
            }
            binding.numberInput.clearText();
            dismissIfNotFromLeftMenu();
        }

        public void closeDialer() {
            dismissIfNotFromLeftMenu();
        }

        void appendPlus() {
            binding.numberInput.appendChar('+');
        }

        void appendStar() {
            // The star only goes in as the first character; once text exists a long press inserts
            // ',' instead, so an empty field becomes "*" while "12" becomes "12,".
            char startChar = '*';
            if (binding.numberInput.getText().length()>0) {
                startChar = ',';
            }
            binding.numberInput.appendChar(startChar);
        }

        void appendHash() {
            // Follows the same rule as appendStar: '#' only as the first character and ';'
            // afterwards, so "12" becomes "12;".
            char startChar = '#';
            if (binding.numberInput.getText().length()>0) {
                startChar = ';';
            }
            binding.numberInput.appendChar(startChar);
        }

        public void startTransfer() {
            final String transferString = binding.numberInput.getText().toString();

            // The typed text is passed for both string parameters, and the hosting activity is
            // cast to AppCompatActivity.
            CallTransferManager.startTransfer(
                (AppCompatActivity) DialerFragment.this.getActivity(),
                transferString,
                transferString,
                new CallTransferManager.TransferResultCallback() {
                    @Override
                    public void onTransferSucceeded(CallTransferManager.TransferMethod transferMethod, AppPreferences.TransferType transferType, String desiredCaller) {
                        // A confirmation toast appears only for a blind transfer made over HTTP;
                        // other successful transfers just clear the field and close the dialer.
                        if (transferType == AppPreferences.TransferType.BLIND_TRANSFER &&
                            transferMethod == CallTransferManager.TransferMethod.HTTP) {

                            EvrizoAlertsManager.getInstance().showToastRes(R.string.transfer_done, Toast.LENGTH_SHORT);
                        }

                        binding.numberInput.clearText();
                        dismissIfNotFromLeftMenu();
                    }

                    @Override
                    public void onTransferFailed(CallTransferManager.TransferMethod transferMethod, int statusCode, String failureReason) {
                        // On failure the reason is shown through the alerts manager, and then the
                        // field is cleared and the dialer closed, just as on success.
                        EvrizoAlertsManager.getInstance().showError("transferfailed", failureReason, true);
                        binding.numberInput.clearText();
                        dismissIfNotFromLeftMenu();
                    }
                }
            );
        }

        public boolean isVoipAvailable(Context context) {
            // Drives the transfer button's visibility in the phone-state listener and in both
            // intent callbacks.
            return CallTransferManager.canTransfer(context);
        }
    }
}
