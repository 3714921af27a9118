// Stand-in for the Evrizo VoIP engine SDK (com.evrizo.engine.sdk), which can't be had: the call service listener under the name the call screen implements.
package com.evrizo.engine.sdk;

public interface CallLifecycleListener extends CallServiceListener {
}
