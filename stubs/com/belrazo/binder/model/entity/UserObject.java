// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: a user of the binder server.
package com.belrazo.binder.model.entity;

public class UserObject {
}
