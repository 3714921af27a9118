// Stand-in for the chat SDK (com.belrazo.sdk), which can't be had: the client, linked to one user at a time on the in-memory server.
package com.belrazo.sdk;

import android.app.Application;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ChatStore;
import com.belrazo.sdk.common.model.User;

public class ChatClient {
    private static ChatClientDelegate clientDelegate;

    private ChatClient() {
    }

    /** Once, at app start. */
    public static void initialize(Application application) {
        ChatStore.getInstance().initialize(application);
        ApplicationDelegate.setContext(application);
    }

    public static boolean isLinked() {
        return clientDelegate != null;
    }

    /** The linked client, null when not linked. */
    public static ChatClientDelegate getClientDelegate() {
        return clientDelegate;
    }

    /** The linked user, null when not linked. */
    public static User getMyProfile() {
        return clientDelegate != null ? new User(ChatStore.getInstance().myId()) : null;
    }

    /** Where the server is; the in-memory server is in the process, so there is nothing to set. */
    public static void setupDomain(String baseDomain, String httpsDomain, String wssDomain, String certificate) {
    }

    /**
     * Links the user: it succeeds when the unique id, client id, client secret and org id are all
     * given (else 401) and answers the client; a user linked before gets back their chats.
     */
    public static void linkWithUniqueId(final String uniqueId, String clientId, String clientSecret, final String orgId,
                                        final ApiCallback<ChatClientDelegate> callback) {
        final ChatStore store = ChatStore.getInstance();
        if (TextUtils.isEmpty(uniqueId) || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret) || TextUtils.isEmpty(orgId)) {
            store.fail(callback, 401, "Missing credentials");
            return;
        }
        store.post(() -> {
            store.link(uniqueId, orgId);
            clientDelegate = new ChatClientDelegateImpl();
            if (callback != null) callback.onCompleted(clientDelegate);
        });
    }

    /** Unlinks the user; the chats stay on the server. */
    public static void unlink(final ApiCallback<Void> callback) {
        final ChatStore store = ChatStore.getInstance();
        store.post(() -> {
            clientDelegate = null;
            store.unlink();
            if (callback != null) callback.onCompleted(null);
        });
    }
}
