/*
 * Shows the chat SDK's search screen for one Chat passed in the "chatObj" intent extra. onCreate
 * ends the activity early when there is no client delegate or no chat. Otherwise it builds a
 * search controller from the delegate and puts its search fragment into R.id.root, and onDestroy
 * releases the controller.
 */
package com.evrizo.mobile.android.belrazo;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.logging.Logger2;

public class SearchChatActivity extends AppCompatActivity {
    private final static String TAG = SearchChatActivity.class.getSimpleName();

    private ChatSearchController searchController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ChatClientDelegate chatDelegate = ChatClient.getClientDelegate();
        // Finishing before setContentView means no layout or controller is made; onDestroy's null
        // check covers this path.
        if (chatDelegate == null) {
            finish();
            return;
        }

        super.setContentView(R.layout.mc_activity_search_chat);

        Intent intent = getIntent();
        Logger2.info(TAG, "onCreate: intent={}", intent);
        // With a null intent the layout stays empty and no controller exists.
        if (intent != null) {
            Chat chat = intent.getParcelableExtra("chatObj");
            if (chat == null) {
                Logger2.info(TAG, "No chat found.");
                finish();
                return;
            }

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(chat.getTopic());
            }

            // The delegate is cast to ChatClientDelegateImpl, so any other implementation throws
            // ClassCastException here.
            searchController = ((ChatClientDelegateImpl) chatDelegate).createChatSearchController(chat);
            // After recreation the fragment manager already holds the restored fragment, so none
            // is added twice, though a new controller is still created.
            if (getSupportFragmentManager().findFragmentById(R.id.root) == null) {
                Fragment searchFragment = searchController.createSearchFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.root, searchFragment);
                transaction.commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (searchController != null) {
            searchController.cleanup();
            searchController = null;
        }
        super.onDestroy();
    }
}
