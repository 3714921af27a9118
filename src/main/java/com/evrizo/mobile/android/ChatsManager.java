/*
 * Connects the event channel to the local IM store for one-to-one chats. connect opens or
 * reconnects the channel and registers this singleton as its listener. sendMessage finds the
 * active session row for a contact, sends a MESSAGE request, and stores the outgoing message.
 * onResponse drops duplicates, rejects closed conversations, creates or refreshes the session row,
 * adds unknown senders as contacts, then stores the message. Sessions are keyed by a locally
 * generated localCpt tag; the ACTIVE_CHAT broadcast sets which chat skips notifications. The
 * autotest package build also broadcasts states and messages.
 */
package com.evrizo.mobile.android;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.evrizo.mobile.android.AppPreferences.PrefKey;
import com.evrizo.mobile.android.eventchannel.EventChannel;
import com.evrizo.mobile.android.eventchannel.EventChannelConfig;
import com.evrizo.mobile.android.eventchannel.EventFilter;
import com.evrizo.mobile.android.eventchannel.EventListener;
import com.evrizo.mobile.android.eventchannel.EventMessage;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.UUID;

public class ChatsManager implements EventListener {
    private static ChatsManager instance;
    /**
     * Null until connect is first called; sendMessage does nothing while it is null.
     */
    private EventChannel channel;
    /**
     * Used only to compare tickets in connect; it is set together with channel, so it is non-null
     * whenever channel is.
     */
    private EventChannelConfig channelConfig;

    /**
     * localCpt of the chat currently open, from the CHAT_ID extra of ACTIVE_CHAT; while it is
     * null, onResponse notifies for every incoming message.
     */
    private String activeChatId;

    private BroadcastReceiver activeChatReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            activeChatId = intent.getStringExtra("CHAT_ID");
    }};

    private ContentResolver contentResolver;
 
    private ChatsManager() {
        contentResolver = EvrizoApplication.getInstance().getContentResolver();
        // Runs only when the singleton is built, so activeChatId is tracked from the first
        // getInstance call on.
        EvrizoApplication.getInstance().registerReceiver(activeChatReceiver, new IntentFilter("ACTIVE_CHAT"));
    }

    public static ChatsManager getInstance() {
        if (instance == null) instance = new ChatsManager();        
        return instance;        
    }
    
    private Cursor queryContacts() {
        return contentResolver.query(ContactsProvider.imSessionsUri, null, null, null, null);
    }
    
    /**
     * session is a contact id matched against the cid column, not a session tag; the message is
     * sent and stored only when an active row exists for that contact, otherwise the failure is
     * logged and reported.
     */
    public void sendMessage(String session, String message) {
        if (channel == null) return;
        Cursor cursor;
        
        cursor = queryContacts();
        
        // An empty table and a table with no active matching row end in the same error, handled in
        // the else branch and in the isAfterLast check.
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex("cid")).equals(session) && 
                        cursor.getInt(cursor.getColumnIndex("active")) == 1) 
                    break;                                                      
            } while (cursor.moveToNext()); 
            
            // The cursor is past the last row only when the loop never broke, meaning no match; it
            // is closed here because the return skips the close at the end.
            if (cursor.isAfterLast()) {
                Logger2.debug("evrizo.debug", "ChatsManager active session not found (" + session + "). Message not sent");                  
                reportError("no active session");
                cursor.close();
                return;
            }
            
            // The stored Reply-To URI wins; without one the contact id becomes a plain sip URI, so
            // session bob gives sip:bob.
            String sipUri = cursor.getString(cursor.getColumnIndex("replyTo")) == null ? "sip:" + session : 
                    cursor.getString(cursor.getColumnIndex("replyTo"));  
            
            
            EventMessage request = EventMessage.createRequest("MESSAGE", sipUri);
            request.addHeader("From", "\"" + AppPreferences.getInstance().getString(PrefKey.UserDisplayName, "")
                    + "\" <sip:" + AppPreferences.getInstance().getUserAddress() + ">");
            
            // gr carries this channel's session id and conversation-party-tag carries our
            // localCpt; incoming Conversation-Party-Tag headers are checked against localCpt in
            // onResponse.
            request.addHeader("Reply-To", "<sip:" + AppPreferences.getInstance().getUserAddress() + ";gr="
                    + channel.getSessionId() + ">;" + "conversation-party-tag=" + cursor.getString
                    (cursor.getColumnIndex("localCpt")));
            
            // The header is left out while no tag has been recorded from the other side's
            // Reply-To.
            if (cursor.getString(cursor.getColumnIndex("remoteCpt")) != null) {
                request.addHeader("Conversation-Party-Tag",
                        cursor.getString(cursor.getColumnIndex("remoteCpt")));
            }               

            request.setBody(message);

            channel.send(request);

            ContentValues values = new ContentValues();
            // The outgoing row uses the user's own address as cid and the session tag as session,
            // so it groups with incoming rows of the chat by session rather than by cid; it is
            // stored unread, while incoming rows are stored as read.
            values.put("cid", AppPreferences.getInstance().getUserAddress());
            values.put("mType", MessageType.OUTGOING_MESSAGE.name());
            values.put("mData", message);
            values.put("session", cursor.getString(cursor.getColumnIndex("localCpt")));
            values.put("time", System.currentTimeMillis());
            values.put("isRead", false);   
            
            // Observers are notified only when the insert returned a row URI.
            Uri uri = contentResolver.insert(ContactsProvider.imMessagesUri, values);            
            if(uri != null)
                contentResolver.notifyChange(uri, null);
            
            if ("com.evrizo.mobile.android.autotest".equals(EvrizoApplication.getInstance().getPackageName())) {
                Intent intent = new Intent("BROADCAST_CHAT_MESSAGE");
                intent.setPackage(EvrizoApplication.getInstance().getPackageName());
                intent.putExtra("state", "MESSAGE_SENT");
                intent.putExtra("message", values);
                EvrizoApplication.getInstance().sendBroadcast(intent);
            }	                                                            
        } else {
            Logger2.debug("evrizo.debug", "ChatsManager active session not found (" + session + "). Message not sent");
            reportError("no active session");
        }
        cursor.close();

    }

    @Override
    public void onConnected() {
        // Both channel state callbacks only broadcast event_channel_state, and only in the
        // autotest package build.
        if ("com.evrizo.mobile.android.autotest".equals(EvrizoApplication.getInstance().getPackageName())) {
            Intent intent = new Intent("event_channel_state");
            intent.setPackage(EvrizoApplication.getInstance().getPackageName());
            intent.putExtra("state", "CONNECTED");
            EvrizoApplication.getInstance().sendBroadcast(intent);
        }                
    }

    @Override
    public void onDisconnected() {
        if ("com.evrizo.mobile.android.autotest".equals(EvrizoApplication.getInstance().getPackageName())) {
            Intent intent = new Intent("event_channel_state");
            intent.setPackage(EvrizoApplication.getInstance().getPackageName());
            intent.putExtra("state", "DISCONNECTED");
            EvrizoApplication.getInstance().sendBroadcast(intent);
        }        
    }
    
    @Override
    public boolean isActive() {
        return false;
    }
    
    public void connect(EventChannelConfig eventChannelConfig) {
        if (eventChannelConfig == null) return;
        // An unchanged ticket (two nulls count as equal) reuses the open channel; any other ticket
        // opens a fresh channel and adds this instance as its listener.
        if (channel != null && TextUtils.equals(eventChannelConfig.getTicket(), channelConfig.getTicket())) {
            channel.reconnect();
        } else {
            channelConfig = eventChannelConfig;
            channel = EventChannel.open(channelConfig);
            channel.addListener(this);
        }        
    }


    public enum MessageType {INCOMING_MESSAGE, OUTGOING_MESSAGE, INFORMATION_MESSAGE};
        
    @Override
    public synchronized void onResponse(EventMessage request, EventMessage response) {
        Cursor cursor;
        
        /** skip messages that are already stored **/
        // A merged row holds its message ids joined by commas, so the id must match one whole entry.
        Cursor stored = contentResolver.query(ContactsProvider.imMessagesUri, null, 
            "',' || mId || ',' LIKE ? ", new String[]{"%," + request.getMessageId() + ",%"}, null);
            if (stored != null) {
                try {
                    if (stored.getCount() > 0) return;
                    
                } finally {
                    stored.close();
                }
            }            
            
        // newSession stays true unless an active row for the sender exists; chatClosed starts true
        // for any non-empty Conversation-Party-Tag and is cleared only if an active row has that
        // tag as its localCpt.
        boolean newSession = true, chatClosed = false;    
        
        cursor = queryContacts();
        
        String userId = request.getAddress("From").getId();
        String conversPartTag = request.getHeader("Conversation-Party-Tag");
        
        String localPartyTag = "";
        
        // A missing or empty tag leaves chatClosed false, so such a message is never rejected.
        if (conversPartTag != null && !TextUtils.isEmpty(conversPartTag)) {
            chatClosed = true;
        }        
        
        // Rewinds so that the first moveToNext lands on the first row.
        cursor.moveToPosition(-1);
        
        // All rows are scanned without breaking, so localPartyTag comes from the last active row
        // for the sender; with tag X and active rows {bob, X} and {ann, Y}, a message from bob
        // clears chatClosed and gets localPartyTag X.
        while(cursor.moveToNext()) {            
           
            if(conversPartTag != null && 
                    !TextUtils.isEmpty(conversPartTag) &&
                    cursor.getString(cursor.getColumnIndex("localCpt")).trim().equals(conversPartTag.trim()) && 
                    cursor.getInt(cursor.getColumnIndex("active")) == 1) 
                chatClosed = false; 
            
            if(cursor.getString(cursor.getColumnIndex("cid")).equals(userId) && 
                    cursor.getInt(cursor.getColumnIndex("active")) == 1) {
                localPartyTag = cursor.getString(cursor.getColumnIndex("localCpt"));
                newSession = false; 
            }
        }  
        
        cursor.close();
        /** ignore request **/
        if (chatClosed) {
            // The message is neither stored nor notified; only the 440 status is set on the
            // response.
            response.setResponseStatus(440, "Conversation closed");
            return;
        }
        
        /** create new session **/                
        if (newSession) {
            
            // The random tag becomes localCpt, the key used by later sendMessage headers and by
            // stored messages of this chat.
            localPartyTag = UUID.randomUUID().toString();
            
            ContentValues values = new ContentValues();
            values.put("time", System.currentTimeMillis());
            values.put("cid", userId);
            // The Reply-To address is optional here, as in the update branch below.
            if (request.getAddress("Reply-To") != null) {
                values.put("replyTo", request.getAddress("Reply-To").getUri());
                values.put("remoteCpt", request.getAddress("Reply-To").resolve("conversation-party-tag"));
            }
            values.put("dispName", request.getAddress("From").getDisplayName());
            values.put("localCpt", localPartyTag);
            values.put("active", true);

            contentResolver.insert(ContactsProvider.imSessionsUri, values);
                        
        } else {           
            ContentValues values = new ContentValues();
            if (request.getAddress("Reply-To") != null) {
                values.put("replyTo", request.getAddress("Reply-To").getUri());
                values.put("remoteCpt", request.getAddress("Reply-To").resolve("conversation-party-tag"));
            }
            values.put("dispName", request.getAddress("From").getDisplayName());
            values.put("time", System.currentTimeMillis());
            // Refreshes every row whose cid is the sender, active or not; localCpt and active are
            // left unchanged.
            contentResolver.update(ContactsProvider.imSessionsUri, values, "cid = ?", new String[]{userId});
        }
        
        /** add new contact if not exist in contacts/raw_contacts **/
        Cursor testContact = contentResolver.query(
                ContactsProvider.rawContactsUri,
                new String[] { "id" },
                "id = ?", new String[] { userId }, null);
        // The check reads rawContactsUri, but the insert goes to contactsUri with the id appended,
        // with versions 1 and both sync states UPDATING.
        if (testContact != null) {
            try {
                if (testContact.getCount() < 1) {
                    ContentValues newContact = new ContentValues();
                    newContact.put("id", userId);
                    newContact.put("imgver", "1");
                    newContact.put("vcaver", "1");
                    newContact.put("imgSync",
                            ContactsProvider.SyncState.UPDATING.name());
                    newContact.put("vcardSync",
                            ContactsProvider.SyncState.UPDATING.name());
                    contentResolver.insert(
                            Uri.withAppendedPath(ContactsProvider.contactsUri, userId), newContact);                    
                }
            } finally {           
                testContact.close();
            }
        }
        
        ContentValues values1 = new ContentValues();
        values1.put("cid", userId);
        // A body containing the delivery-failure text is stored as an information message instead
        // of a chat message.
        values1.put("mType", (request.getBody().contains("Could not be delivered:") ? 
                MessageType.INFORMATION_MESSAGE : MessageType.INCOMING_MESSAGE).name());
        values1.put("mData", request.getBody());
        // This is the id the duplicate check matches, so a redelivered request with the same id is
        // dropped.
        values1.put("mId", request.getMessageId());
        values1.put("session", localPartyTag);
        values1.put("time", System.currentTimeMillis());
        values1.put("isRead", true);
        
        Uri uri = contentResolver.insert(ContactsProvider.imMessagesUri, values1);
        if(uri != null) {
             contentResolver.notifyChange(uri, null);            
        }                
        
        // Notifies for a brand-new session or for any chat other than the open one.
        if(newSession || !localPartyTag.equals(activeChatId)) {
            showMessageNotification(localPartyTag, request.getAddress("From").getDisplayName());
        }
        
        if ("com.evrizo.mobile.android.autotest".equals(EvrizoApplication.getInstance().getPackageName())) {
            Intent intent = new Intent("BROADCAST_CHAT_MESSAGE");
            intent.setPackage(EvrizoApplication.getInstance().getPackageName());
            intent.putExtra("state", "MESSAGE_RECEIVED");
            intent.putExtra("message", values1);
            EvrizoApplication.getInstance().sendBroadcast(intent);
        }
    }

    @Override
    public void onReply(EventMessage response) {
        Logger2.debug("eventchannel", "receivedResponse: " + response.getBody());        
    }

    @Override
    public EventFilter getFilter() {
        return EventFilter.MESSAGE_FILTER;
    }

    @Override
    public void onMessage(EventMessage message) {
        Logger2.debug("eventchannel", "receivedEvent: " + message.getBody());                
    }

    public void reportError(String err) {
        Logger2.error("eventchannel", "onError: "+ err);                
    }

    /**
     * Takes the text and time from the newest stored message of the session, so it must run after
     * the insert in onResponse; with no stored message, the text stays empty and the current time
     * is used.
     */
    public void showMessageNotification(String session, String sender) {
        long time = System.currentTimeMillis();
        
        String textDescr = EvrizoApplication.getInstance().getString(R.string.notification_im, sender);
        
        Cursor c = contentResolver.query(ContactsProvider.imMessagesUri, null, "session = ? ", new String[]{session}, "time DESC LIMIT 1");
        String message = "";
        if(c != null) {
            try {
                if(c.getCount() > 0) {
                    if(c.moveToFirst()) {
                        message = c.getString(c.getColumnIndex("mData"));
                        if(message.contains("\n")) {
                            // Only the last line is shown: for Hi\nsee you, substring gives \nsee
                            // you and trim leaves see you.
                            message = message.substring(message.lastIndexOf("\n")).trim();
                        }
                        time = c.getLong(c.getColumnIndex("time"));
                    }
                }
            } finally {
                c.close();
            }
        }

        // The same resource string, filled with the sender's name, serves as both title and
        // description; id 1 and the session tag go along with the text.
        NotificationHelper2.getInstance(EvrizoApplication.getInstance()).showNotification(
                1, 
                EvrizoApplication.getInstance().getString(R.string.notification_im, sender), 
                textDescr, message, time, session);
        // The badge is refreshed after each message notification.
        new BadgeManager(EvrizoApplication.getInstance()).update(true);
    }    
}
