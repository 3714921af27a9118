// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: a participant of a meet.
package com.belrazo.binder.model.entity;

public class SessionRoster extends UserObject {
}
