// Stand-in for the app's backend server, which can't be had: an answer of one of its parts, a status and its JSON body.
package com.evrizo.backend;

import com.google.gson.JsonObject;

final class Answer {
    final int status;
    final JsonObject json;

    Answer(int status, JsonObject json) {
        this.status = status;
        this.json = json;
    }
}
