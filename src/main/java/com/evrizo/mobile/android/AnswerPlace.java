package com.evrizo.mobile.android;

/**
 * An answer place from the mobile config (such as Office or Home): its id and display name.
 */
public class AnswerPlace {

    final String id;
    final String name;

    public AnswerPlace(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
