/*
 * Supplies the settings an event channel connection reads: endpoint URL, user id, subscribed
 * topics, ticket, exclusions and a connection callback. The abstract base returns a null callback,
 * and the default implementation builds the URL from a host, subscribes only to "im", reads the
 * ticket from app preferences and reports no exclusions.
 */
package com.evrizo.mobile.android.eventchannel;

import com.evrizo.mobile.android.AppPreferences;

import java.util.Collections;
import java.util.Set;

public interface EventChannelConfig {

    abstract class BaseEventChannelConfig implements EventChannelConfig {
        
        @Override
        public ConnectionCallback getHandler() {
            return null;
        }
    }

    String getEndpointUrl();

    String getUserId();

    Set<String> getSubscriptions();

    String getTicket();

    Set<String> getExclusions();

    ConnectionCallback getHandler();

    class DefaultEventChannelConfig extends BaseEventChannelConfig {

        String host;
        String userId;

        public DefaultEventChannelConfig(String appKey, String host, String callerId) {
            this.host = host;
            userId = callerId;
        }

        @Override
        public String getEndpointUrl() {
            return host + "/mcc/eventchannel";
        }

        @Override
        public String getUserId() {
            return userId;
        }

        @Override
        public Set<String> getSubscriptions() {
            return Collections.singleton("im");
        }

        @Override
        public String getTicket() {
            // Read from preferences on every call, so a newly stored ticket is used without
            // rebuilding the config; with no stored ticket the result is an empty string.
            return AppPreferences.getInstance().getString(AppPreferences.PrefKey.Ticket, "");
        }

        @Override
        public Set<String> getExclusions() {
            return null;
        }
    }
}
