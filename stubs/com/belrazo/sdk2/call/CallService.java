// Stand-in for the chat SDK (com.belrazo.sdk2), which can't be had: the SDK's call service, which the call manager provides.
package com.belrazo.sdk2.call;

public interface CallService {
}
