// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: the network policy the engine is told to follow.
package com.evrizo.engine.sdk;

public class NetworkService {

    public enum NetworkPolicy {
        None(0), WifiOnly(1), WifiAndMobile(2);

        private final int value;

        NetworkPolicy(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Unknown values give None. */
        public static NetworkPolicy fromInt(int value) {
            for (NetworkPolicy policy : values()) {
                if (policy.value == value) {
                    return policy;
                }
            }
            return None;
        }
    }

    private NetworkPolicy networkPolicy = NetworkPolicy.None;

    public NetworkPolicy getNetworkPolicy() {
        return networkPolicy;
    }

    public void setNetworkPolicy(NetworkPolicy networkPolicy) {
        this.networkPolicy = networkPolicy;
    }
}
