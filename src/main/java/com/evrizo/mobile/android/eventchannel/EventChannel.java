/*
 * Keeps a long-poll HTTP session with a server that carries messages both ways. Each poll runs on
 * a new thread and sends the queued outgoing messages in its request body. It parses the response
 * into messages and hands them to handleReceived, which updates session state, queues replies and
 * dispatches to listeners, and then the thread polls again. Until a CONNECTED message supplies a
 * session id, polls carry the device id and any caps request, with timeouts that grow. Poll
 * threads and timers share sendQueue, pendingRequests, sessionIdValue and the connected flag, and
 * while connected is true no poll starts.
 */
package com.evrizo.mobile.android.eventchannel;

import android.net.Uri;

import com.evrizo.mobile.android.ErrorCallback;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpRequest;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingDeque;

import javax.net.ssl.SSLException;

/**
 * A general purpose event channel which can be used for two-way communication with the
 * server
 * 
 */
public class EventChannel {
	/**
	 * Outgoing messages. Requests and reliable responses stay here for resending until
	 * removeSentMatching drops them on a matching reply. Responses, events and acks are removed
	 * once written into a poll body.
	 */
	private final LinkedBlockingDeque<EventMessage> sendQueue = new LinkedBlockingDeque<EventMessage>();
    /**
     * HTTP requests in flight. A non-forced triggerLongPoll starts a new poll only when this is
     * empty.
     */
    private final LinkedBlockingDeque<HttpRequest> pendingRequests = new LinkedBlockingDeque<HttpRequest>();
    /**
     * Set from the target of a CONNECTED message. While it is null, polls send the device id and
     * caps instead of a session id. A 410 reply resets it to null.
     */
    private String sessionIdValue = null;
    /**
     * Set to true by notifyConnectionState(true), which also calls onDisconnected. While it is
     * true, triggerLongPoll returns at once.
     */
    private boolean connected = false;
    /**
     * Read timeout in seconds for polls that carry a session id: 1560 s until a CONNECTED message
     * supplies its Expires header.
     */
    private int expiresSeconds = 26 * 60;
    /**
     * A copy-on-write set, so the dispatch loops iterate a snapshot and removing listeners cannot
     * disturb them. Adding the same listener twice keeps one entry.
     */
    private final Set<EventListener> listeners = new CopyOnWriteArraySet<EventListener>();
    /**
     * While this is non-null and a session exists, triggerLongPoll calls confirm on it instead of
     * polling. dropSession clears it.
     */
    private ConnectionCallback connectionCallback = null;
    /**
     * The caps and subscribe requests last put at the head of sendQueue before a session existed,
     * kept so a later attempt can replace them instead of adding copies.
     */
    private EventMessage queuedCaps = null;
    private EventMessage queuedSubscribe = null;

    /**
     * Multiplier for sessionless poll timeouts of 10 s each. It rises with each sessionless poll
     * and a CONNECTED message resets it to 1.
     */
    private int pollAttempts = 1;
    /**
     * shouldRetry counts failures here within a window of failureWindowMs that starts at
     * firstFailureTime, and compares the count with maxFailures.
     */
    int failureCount = 0;
    long firstFailureTime = 0;
    int maxFailures = 10;
    int failureWindowMs = 10000;

    private final String baseUrl;
    private final String deviceId;
    private final String clientToken;
    private Set<String> capabilities;
    private Set<String> subscriptions;

    private EventChannel(String endpointUrl, String deviceId, String clientToken,
            Set<String> capabilities, Set<String> subscriptions, ConnectionCallback callback) {
        super();

        this.baseUrl = endpointUrl;
        // Kept encoded, as it goes into the query of every poll (a user agent holds spaces).
        this.deviceId = deviceId != null ? Uri.encode(deviceId) : null;
        this.clientToken = clientToken;
        this.capabilities = capabilities;
        // Subscriptions are copied, so later adds and clears do not touch the caller's set.
        // Capabilities keep the caller's reference, so buildCapsRequest adds to that same set.
        this.subscriptions = (subscriptions != null) ? new HashSet<String>(subscriptions) : null;
        this.connectionCallback = callback;

        if (capabilities != null) {
            sessionIdValue = null;
            // reconnect clears pendingRequests, sets connected to false and forces a first poll,
            // which carries the caps request because no session id is set yet.
            reconnect();
        }
    }

    private void dropSession() {
        // With the callback cleared, session polls no longer stop at confirm. Marking the channel
        // disconnected then blocks triggerLongPoll until reconnect runs.
        connectionCallback = null;
        notifyConnectionState(true);
    }

    /**
     * Calls onReply on each listener whose filter matches. For example, a CapsPublishListener
     * whose subject equals this message's id gets it, reports isActive true, and is removed after
     * the loop.
     */
    private void dispatchResponse(EventMessage message) {
        Collection<EventListener> notifyLater = null;
		// Listeners to remove are collected and removed after the loop.
		for (EventListener listener : listeners) {
            if (listener.getFilter().matches(message)) {
                listener.onReply(message);
                notifyLater = filterListeners(listener, notifyLater);
            }
        }
        notifyListeners(notifyLater);
    }

    private void handleReceived(EventMessage received) {
		Logger2.debug("eventchannel", "RECEIVED:\r\n"+ received);
        String eventName = received.getEventName();
        String messageId = null;
        // CONNECTED starts the session: listeners get onConnected, the target becomes the session
        // id, and the timeouts reset. It returns before the switch, so listeners never see it as a
        // message.
        if ("CONNECTED".equals(eventName)) {
            notifyConnectionState(false);
            sessionIdValue = received.getTarget();
            pollAttempts = 1;
            expiresSeconds = received.getIntHeader("Expires");
            return;
        }
        switch (received.getMessageType()) {
        case REQUEST:
            // An incoming request is answered automatically with 200 Ok. Listeners see the request
            // and that answer through onResponse, and the answer is queued for the next poll.
            EventMessage request = EventMessage.createResponse(received, 200, "Ok");
            dispatchRequestResponse(received, request);
            enqueue(request);
            break;
        case RELIABLE_RESPONSE:
            // A reliable response ends the resending of our request with the same id. It is acked
            // in the next poll and then passed to listeners.
            messageId = received.getMessageId();
            removeSentMatching(EventMessage.MessageType.REQUEST, messageId);
            enqueue(EventMessage.createAck(received));
            dispatchResponse(received);
            break;
        case EVENT:
            dispatchEvent(received);
            break;
        case RESPONSE:
            messageId = received.getMessageId();
            removeSentMatching(EventMessage.MessageType.REQUEST, messageId);
            dispatchResponse(received);
            break;
        case ACK:
            messageId = received.getMessageId();
            // An ack stops the resending of the reliable response that carries its id.
            removeSentMatching(EventMessage.MessageType.RELIABLE_RESPONSE, messageId);
            break;
        default:
            break;
        }

    }

    /**
     * Same pattern as dispatchResponse, calling onMessage for each matching listener and then
     * removing the active ones.
     */
    private void dispatchEvent(EventMessage message) {
        Collection<EventListener> notifyLater = null;
		for (EventListener listener : listeners) {
            if (listener.getFilter().matches(message)) {
                listener.onMessage(message);
                notifyLater = filterListeners(listener, notifyLater);
            }
        }
        notifyListeners(notifyLater);
    }

    public void removeListener(EventListener listener) {
        this.listeners.remove(listener);
    }

    private EventMessage buildCapsRequest(String... additional) {
        // Null when there are no capabilities. Only the first extra value is added, and it stays
        // in the set for later calls.
        if (capabilities == null || capabilities.isEmpty()) return null;
        if (additional.length > 0) capabilities.add(additional[0]);
        StringBuilder caps = new StringBuilder();
        // Joins the capabilities with commas in set order, so the set {a, b} gives a Caps header
        // of "a,b" or "b,a".
        for (java.util.Iterator<String> iterator = capabilities.iterator(); iterator.hasNext();) {
            String cap = iterator.next();
            caps.append(cap);
            if (iterator.hasNext()) caps.append(",");

        }
        EventMessage capMsg = EventMessage.createRequest("PUBLISH-CAPS", "");
        capMsg.addHeader("Caps", caps.toString());
        return capMsg;
    }

    public void addListener(EventListener listener) {
        this.listeners.add(listener);
    }

    private EventMessage buildSubscribeRequest(String... subscriptions) {
        // A null argument clears the stored set and returns null. Arguments are added only when
        // the stored set already has entries.
        if (this.subscriptions == null) return null;
        if (subscriptions == null) {
            this.subscriptions.clear();
            return null;
        }
        StringBuilder subs = new StringBuilder();
        if (!this.subscriptions.isEmpty()) {
            if (subscriptions.length > 0) {
                for (String subscription : subscriptions) {
                    this.subscriptions.add(subscription);
                }
            }
            for (java.util.Iterator<String> iterator = this.subscriptions.iterator(); iterator.hasNext();) {
                String sub = iterator.next();
                subs.append(sub);
                if (iterator.hasNext()) subs.append(",");
            }
        }
        // With no arguments, as in the call from triggerLongPoll, the list is built but null is
        // returned. Stored {x} with argument y gives the header x,y in set order.
        if (subscriptions.length == 0) {
            return null;
        }
        EventMessage subMsg = EventMessage.createRequest("SUBSCRIBE", "");
        subMsg.addHeader("Subscriptions", subs.toString());
        subMsg.addHeader("Subscription-Type", "Push");
        return subMsg;
    }

    /**
     * Use this to attempt to re-open the same session id and re-poll for messages
     */
    public void reconnect() {
		Logger2.debug("eventchannel", "reconnect");
        // Dropping the records lets the forced poll and later non-forced ones start; threads
        // already running are not stopped.
        while (!pendingRequests.isEmpty()) {
            try
            {
                // Another thread can empty the deque between isEmpty and removeFirst, and then
                // removeFirst throws. The catch lets the loop check again.
                pendingRequests.removeFirst();
            }
            catch (NoSuchElementException noel) {
            }

        }
        notifyConnectionState(false);
        triggerLongPoll(true);
    }

    private void triggerLongPoll(boolean force) {
		Logger2.debug("eventchannel", "Entering TriggerLong Poll " + this);
        // Only notifyConnectionState(false), run by reconnect or a CONNECTED message, lets polling
        // resume after this point.
        if (connected) return;
		Logger2.debug("eventchannel", "Triggered Long Poll : "+ pendingRequests.isEmpty());
        // A forced call always polls. A non-forced one polls only when no request is in flight.
        if (pendingRequests.isEmpty() || force) {
            // Trims the oldest records so that at most 20 are tracked.
            while (pendingRequests.size() > 20) {
                try
                {
                    pendingRequests.removeFirst();
                }
                catch (NoSuchElementException noel) {
                }
            }
            // This gives <base>?t=<token>&id=<session>, or &device=<device> when no session is
            // known. The id is preferred over the device.
            String urlStr = baseUrl + "?t=" + clientToken;
            if (sessionIdValue != null) {
                urlStr += "&id=" + sessionIdValue;
            }
            else if (deviceId != null) {
                urlStr += "&device=" + deviceId;
            }
            final HttpRequest request;
            try {
                request = new HttpRequest(urlStr, null, 10000 * pollAttempts);
                // Sessionless polls wait 10 s times the attempt count, so the first waits 10 s and
                // the third 30 s. Session polls wait expiresSeconds, 1560 s by default.
                if (sessionIdValue == null) {
                    request.setReadTimeout(10000 * pollAttempts);
                    pollAttempts++;
                }
                else {
                    request.setReadTimeout(expiresSeconds * 1000);
                }
                // While a callback is set, a session poll ends here after confirm, and no request
                // is sent or recorded.
                if (sessionIdValue != null && connectionCallback != null) {
					Logger2.debug("eventchannel", "CONFIRMING server connection");
                    connectionCallback.confirm(new ConnectionCallback.Confirmation() {

                    });
                    return;
                }
                StringBuilder toSend = new StringBuilder();
                if (sessionIdValue != null) {
                    Date now = new Date();
                    for (Iterator<EventMessage> iterator = sendQueue.iterator(); iterator.hasNext();) {
                        EventMessage message = iterator.next();
                        String messageId = message.getMessageId();
                        switch (message.getMessageType()) {
                        case REQUEST:
                        case RELIABLE_RESPONSE:
                            // Unanswered requests are resent at most every 15 seconds
                            if (message.getDate() == null || now.getTime() - message.getDate().getTime() > 15000) {
                                message.setDate(now);
                                toSend.append(message.toString());
                            }
                            break;
                        case RESPONSE:
                        case EVENT:
                        case ACK:
                            // These need no answer, so each one is sent once and then leaves the
                            // queue.
                            toSend.append(message.toString());
                            iterator.remove();
                            break;
                        default:
                            break;
                        }
                    }
                }

                else {
                    EventMessage caps = buildCapsRequest();
                    if (caps != null) {
                        // Before a session exists, caps and subscribe requests go to the head of
                        // the queue and into this body. The one queued by an earlier attempt is replaced.
                        sendQueue.remove(queuedCaps);
                        queuedCaps = caps;
                        sendQueue.addFirst(caps);
                        toSend.append(caps.toString());
                        String messageId = caps.getMessageId();
                    }
                    EventMessage subs = buildSubscribeRequest();
                    if (subs != null) {
                        sendQueue.remove(queuedSubscribe);
                        queuedSubscribe = subs;
                        sendQueue.addFirst(subs);
                        toSend.append(subs.toString());

                        String messageId = subs.getMessageId();
                    }

                }
                if (toSend.length() > 0) {
                    request.setHeader("Content-Type", "application/x-evrizo-data-channel");

                }
                final String toSendStr = toSend.toString();
				Logger2.debug("eventchannel", "SENDING:\r\n" + toSendStr);
                // getBytes() encodes with the platform default charset, and the body is set even
                // when it is empty.
                request.setContent(toSendStr.getBytes(), "application/x-evrizo-data-channel");

                // Each poll runs on its own thread. That thread reads and writes the fields of
                // this channel without locking. The request is recorded before its thread starts.
                pendingRequests.addLast(request);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        HttpResponse response;
                        try {
                            response = HttpClient.getInstance().execute(request);
                            // Removing the record lets a later non-forced triggerLongPoll start
                            // the next poll.
                            pendingRequests.remove(request);
                            int status = response.getStatusCode();
						Logger2.error("eventchannel", ""+status);
						if (status == 410) {
							// Acts only if this request's URL holds the current session id, so a
							// 410 from an older session leaves a newer one alone. When the id is
							// already null, contains throws NullPointerException, which is caught,
							// and the 410 is ignored.
							try {
								if (request.getUrl().toString()
										.contains(sessionIdValue)) {
									sessionIdValue = null;
									// reconnect runs while shouldRetry returns false, for the
									// first ten 410s inside the window. When it returns true, this
									// thread starts no new poll.
									if (!shouldRetry())
									{
										reconnect();
									}
								}

							} catch (NullPointerException npe) {
							}
							} else if (status > 200) {
								// Any other status above 200 is only logged, and this thread
								// starts no new poll.
								Logger2.debug("eventchannel",
										"Failed to connect: "
												+ response.getStatusCode() + " "
												+ response.getStatusMessage());
                            } else {
                                try {
                                    // Messages are handled in body order. A parse failure is
                                    // logged and still leads to the next poll.
                                    Collection<EventMessage> messages = EventMessage.parseMessages(response.getBody());
                                    for (Iterator<EventMessage> iterator = messages.iterator(); iterator.hasNext();) {
                                        EventMessage eventMessage = iterator.next();
                                        handleReceived(eventMessage);
                                    }
                                }
                                catch (IOException | IllegalArgumentException e) {
                                    Logger2.error("eventchannel", "Failed to parse poll response: " + e.getMessage());
                                }
                                // No errors, so return to polling
                                triggerLongPoll(false);
                            }
                        }
                        catch (IOException ex) {
                            pendingRequests.remove(request);
                            ex.printStackTrace();
							Logger2.error("eventchannel",
									ex.getMessage());
							// A timeout polls again at once. An SSL failure polls again after 15
							// s. Any other I/O error sets connected to true, which stops
							// polling.
							if (ex instanceof SocketTimeoutException) {
                                triggerLongPoll(false);
							} else if (ex instanceof SSLException || ((ex.getMessage() != null) && (ex.getMessage().contains("SSL")))) {
                                final Timer reconnectTimer = new Timer();
                                reconnectTimer.schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        // Cancelling the Timer ends its background thread after
                                        // this single run.
                                        reconnectTimer.cancel();
                                        triggerLongPoll(false);
                                    }
                                }, 15000);

							} else {
                                notifyConnectionState(true);

                            }
                        }
                    }
                }).start();
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (Exception ex) {
				// Any other failure before the thread starts is logged only, and no poll runs.
				Logger2.error("eventchannel",
						"triggerLongPoll exception: " + ex.getMessage());
            }
        }
    }

    private String publishCaps(EventChannelConfig handler) {
        // Unlike triggerLongPoll, this URL carries both the session id and the device id when each
        // is known.
        String urlStr = baseUrl + "?t=" + clientToken + (sessionIdValue != null ? "&id=" + sessionIdValue : "") + ((deviceId != null) ? "&device=" + deviceId : "");
        final HttpRequest request;
        try {
            request = new HttpRequest(urlStr, null, 10000);
            EventMessage msg = null;
            // With subscriptions, a caps request is built and only the first subscription is added
            // to capabilities. Otherwise a subscribe request is built from the exclusions, and
            // null exclusions clear the stored subscriptions.
            if (handler.getSubscriptions() != null) {
                msg = buildCapsRequest(handler.getSubscriptions().toArray(
                        new String[handler.getSubscriptions().size()]));

            }
            else {

                msg = buildSubscribeRequest((handler.getExclusions() != null) ? handler.getExclusions().toArray(
                        new String[handler.getExclusions().size()]) : null);
            }
            // With nothing to publish, a channel whose connected flag is false drops its session,
            // and null is returned.
            if (msg == null) reconnectIfDown(handler);

            if (msg == null) {
                return null;
            }
            // Put at the head of sendQueue, where session polls handle it by its message type.
            sendQueue.addFirst(msg);
            StringBuilder toSend = new StringBuilder(msg.toString());

            request.setHeader("Content-Type", "application/x-evrizo-data-channel");
            final String toSendStr = toSend.toString();
			Logger2.debug("eventchannel", "SENDING:\r\n" + toSendStr);
            request.setContent(toSendStr.getBytes(), "application/x-evrizo-data-channel");

            new Thread(new Runnable() {

                @Override
                public void run() {
                    HttpResponse response;
                    try {
                        response = HttpClient.getInstance().execute(request);
                        pendingRequests.remove(request);
                        int status = response.getStatusCode();
						if (status == 410) {
							// The field is read once, so a reset by another thread cannot null it
							// between the check and contains.
							String currentId = sessionIdValue;
							if (currentId != null && request.getUrl().toString()
									.contains(currentId)) {
								sessionIdValue = null;
								if (!shouldRetry())
									reconnect();
							}
						} else if (status > 200) {
							Logger2.debug("eventchannel",
									"Failed to connect: " + response.getStatusCode() + " "
											+ response.getStatusMessage());
                        } else {
                            try {
                                Collection<EventMessage> messages = EventMessage.parseMessages(response.getBody());
                                for (Iterator<EventMessage> iterator = messages.iterator(); iterator.hasNext();) {
                                    EventMessage eventMessage = iterator.next();
                                    handleReceived(eventMessage);
                                }
                            }
                            catch (IOException | IllegalArgumentException e) {
                                Logger2.error("eventchannel", "Failed to parse poll response: " + e.getMessage());
                            }
                            // No errors, so return to polling
                            triggerLongPoll(false);
                        }
                    }
                    catch (IOException ex) {
                        pendingRequests.remove(request);
                        ex.printStackTrace();
						Logger2.error("eventchannel", ex.getMessage());
						if (ex instanceof SocketTimeoutException) {
                            triggerLongPoll(false);
						} else if (ex instanceof SSLException
								|| ((ex.getMessage() != null) && (ex
										.getMessage().contains("SSL")))) {
                            Timer reconnectTimer = new Timer();
                            reconnectTimer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    triggerLongPoll(false);
                                }
                            }, 15000);

						} else if (ex instanceof SocketException) {
                            notifyConnectionState(true);

                        }
                    }
                }
            }).start();
            // The request is recorded only when no other request is in flight.
            if (pendingRequests.isEmpty()) pendingRequests.addLast(request);
            // The caller uses this id as the subject of a CapsPublishListener, which matches the
            // reply.
            return msg.getMessageId();
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (Exception ex) {
            // Any other failure returns null, and publishCapsAndSubscribe reports that as an
            // error.
            return null;
        }
        return null;
    }

    private void notifyConnectionState(boolean connected) {
        // Every call notifies all listeners, even when the state has not changed: true calls
        // onDisconnected and false calls onConnected.
        this.connected = connected;
        for (EventListener listener : listeners) {
            if (this.connected) {
                listener.onDisconnected();
            }
            else {
                listener.onConnected();
            }

        }
    }

    public String getSessionId() {
        return this.sessionIdValue;
    }

    public void reconnectIfDown(EventChannelConfig handler) {
        // Acts only when the connected flag is false. It clears the callback and sets the flag to
        // true, which stops polling.
        if (!connected) {
            dropSession();
        }
    }

    public static EventChannel open(EventChannelConfig handler) {
        // Same as create, but without an error callback.
        return create(handler, null);
    }

    public void send(EventMessage request) {
        // Forced, so the message is sent in a new request even while another poll is in flight.
        sendAndPoll(request, true);
    }

    public void sendAndPoll(EventMessage request, boolean bypassLongPoll) {
        // The message goes to the tail, so it follows messages already queued.
        enqueue(request);
        triggerLongPoll(bypassLongPoll);
    }

    private void removeSentMatching(EventMessage.MessageType matchingType, String matchingId) {
        for (Iterator<EventMessage> iterator = sendQueue.iterator(); iterator.hasNext();) {
            EventMessage eventMessage = iterator.next();
            // Removes every queued message of this type and id. matchingId must not be null,
            // because equals is called on it.
            if (eventMessage.getMessageType() == matchingType && matchingId.equals(eventMessage.getMessageId())) {
                iterator.remove();
            }

        }

    }

    private Collection<EventListener> filterListeners(EventListener listener, Collection<EventListener> notifyLater) {
        // Collects listeners that report active for removal after dispatch. The list is created
        // only when needed.
        if (listener.isActive()) {
            if (notifyLater == null) notifyLater = new ArrayList<EventListener>(1);
            notifyLater.add(listener);
        }
        return notifyLater;
    }

    private boolean shouldRetry() {
        // Allows ten failures inside failureWindowMs: calls one to ten each count up and return
        // false, and the eleventh inside 10 s resets and returns true. Once the window has passed,
        // a call resets and returns false without counting.
        if (failureCount == 0) firstFailureTime = System.currentTimeMillis();
        if (firstFailureTime >= System.currentTimeMillis() - failureWindowMs && failureCount >= maxFailures) {
            failureCount = 0;
            firstFailureTime = 0;
            return true;
        }
        else if (firstFailureTime <= System.currentTimeMillis() - failureWindowMs) {
            failureCount = 0;
            firstFailureTime = 0;
            return false;
        }
        else if (failureCount > maxFailures) {
            return true;
        }
        failureCount++;
        return false;
    }

    private void notifyListeners(Collection<EventListener> notifyLater) {
        if (notifyLater == null) {
            return;
        }
        // Removes each collected listener from the channel; null means there is nothing to remove.
        for (EventListener listener : notifyLater) {
            removeListener(listener);
        }
    }

    private void dispatchRequestResponse(EventMessage request, EventMessage reply) {
        Collection<EventListener> notifyLater = null;
		for (EventListener listener : listeners) {
            // Filters are matched against the incoming request, not the automatic reply.
            if (listener.getFilter().matches(request)) {
                listener.onResponse(request, reply);
                notifyLater = filterListeners(listener, notifyLater);
            }
        }
        notifyListeners(notifyLater);

    }

    public static EventChannel create(EventChannelConfig handler, final ErrorCallback errorCallback) {
        // The handler's subscriptions become the capabilities and its exclusions become the
        // subscriptions. The constructor starts polling when capabilities are present.
        EventChannel eventChannel = new EventChannel(handler.getEndpointUrl(), handler.getUserId(),
                handler.getTicket(), handler.getSubscriptions(), handler.getExclusions(),
                handler.getHandler());
        // Publishing runs only when the handler's subscriptions now hold entries outside the
        // capabilities captured at construction. Otherwise it runs when the exclusions count
        // differs from the stored subscriptions.
        if (handler.getSubscriptions() != null && !eventChannel.capabilities.containsAll(handler.getSubscriptions())) {
            eventChannel.publishCapsAndSubscribe(handler, errorCallback);
        }
        else if (handler.getExclusions() != null
                && (handler.getExclusions().size() != eventChannel.subscriptions.size() ? true : false)) {
            eventChannel.setSubscriptions(handler.getExclusions());
            eventChannel.publishCapsAndSubscribe(handler, errorCallback);
        }
        return eventChannel;
    }

    private void enqueue(EventMessage request) {
		Logger2.debug("eventchannel", "PLACED IN SEND QUEUE:\r\n" + request);
		sendQueue.addLast(request);

    }

    private void publishCapsAndSubscribe(EventChannelConfig config, ErrorCallback errorCallback) {
        String messageId = publishCaps(config);
        // The listener reports success when a reply carrying that message id arrives. A null id
        // reports the error at once.
        if (messageId != null) addListener(new CapsPublishListener(this, messageId, errorCallback));
        else errorCallback.onError(new Exception("Failed to publish caps or setup subscriptions"));
    }

    private void setSubscriptions(Collection<String> collection) {
        subscriptions = new HashSet<String>(collection);
    }

}
