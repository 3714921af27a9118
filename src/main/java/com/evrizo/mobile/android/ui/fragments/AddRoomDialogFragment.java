package com.evrizo.mobile.android.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.BelrazoChatManager;
import com.evrizo.mobile.android.belrazo.ChatSettingsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Invites people to the chat given as "chatObj" (with "isStream" true, a group chat): the user
 * types their addresses, separated by commas, spaces or new lines. The settings screen it was
 * opened from reloads its members afterwards.
 */
public class AddRoomDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Chat chat = getArguments() != null ? (Chat) getArguments().getParcelable("chatObj") : null;
        final EditText input = new EditText(getActivity());
        input.setHint(R.string.invite_members_hint);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Invite);
        builder.setView(input);
        builder.setPositiveButton(R.string.Invite, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<String> userIds = new ArrayList<>();
                for (String address : input.getText().toString().split("[,;\\s]+")) {
                    if (!TextUtils.isEmpty(address)) {
                        userIds.add(address);
                    }
                }
                if (chat != null && !userIds.isEmpty()) {
                    BelrazoChatManager.getInstance(EvrizoApplication.getInstance()).inviteMembers(chat.getId(), userIds);
                    if (getActivity() instanceof ChatSettingsActivity) {
                        ((ChatSettingsActivity) getActivity()).refreshChatDelayed();
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, null);
        return builder.create();
    }
}
