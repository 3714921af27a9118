// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: a reference of a flow to files of a binder.
package com.belrazo.binder.model.entity;

public class FlowReference extends BinderReference {
}
