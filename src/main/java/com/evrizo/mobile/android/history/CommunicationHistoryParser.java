/*
 * Turns a JSON history response into a list of ContentValues rows for the history provider.
 * parseHistory reads the batch-level fields into a leading "general" row, then sends each history
 * item through parseItem. parseItem uses readInt, toContentValues and parseCallOutputIds to
 * flatten one item into provider columns. While walking the items, parseHistory keeps a map of
 * missed calls so that a later voicemail can hide its related call and take over that call's start
 * time.
 */
package com.evrizo.mobile.android.history;

import android.content.ContentValues;
import android.text.TextUtils;

import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class CommunicationHistoryParser {
    /**
     * Row 0 of the result is the general row, and the item rows follow in array order. The
     * response must parse to a JSON object, because the value from nextValue() is cast to
     * JSONObject.
     */
    public static ArrayList<ContentValues> parseHistory(String response) throws JSONException {
        HashMap<Integer, String> missedCallsMap = new HashMap<>();
        ArrayList<ContentValues> parsedValues = new ArrayList<>();
        JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
        // The batch may be wrapped in one outer key. If the first key's value is an object, that
        // object is used as the root; otherwise the top-level object itself is read.
        JSONObject json = jsonObject.optJSONObject(jsonObject.keys().next());
        if (json == null) {
            json = jsonObject;
        }
        ContentValues generalData = new ContentValues();
        generalData.put("general", "true");

        if (json.has("flushCache")) {
            generalData.put("flushCache", json
                    .getString("flushCache"));
        }

        if (json.has("generatedAt")) {
            generalData.put("generatedAt", json
                    .getString("generatedAt"));
        }

        if (json.has("hintCount")) {
            generalData.put("hintCount", json
                    .getString("hintCount"));
        }

        // This row is added before any item is parsed, so it is present even when the response has
        // no "historyItems".
        parsedValues.add(generalData);

        // A JSONException raised while reading items is swallowed. Items already parsed stay in
        // the result, and the failing item and all items after it are dropped.
        try {
            JSONArray array = json.optJSONArray("historyItems");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    ContentValues contentValues = parseItem(array.getJSONObject(i));
                    // Take a missed call with itemId 12 and startTime S, followed later in the
                    // array by a voicemail whose data2 (callItemId) is 12. The code adds a row
                    // {itemId 12, hidden true}, and the voicemail row gets startTime S.
                    if (CommunicationHistoryProvider.ItemType.VOICEMAIL.name().equals(contentValues.getAsString("itemType"))) {
                        if (!TextUtils.isEmpty(contentValues.getAsString("data2"))) {
                            ContentValues callData = new ContentValues();
                            int relatedCallItemId = contentValues.getAsInteger("data2");
                            callData.put("itemId", relatedCallItemId);
                            callData.put("hidden", true);
                            parsedValues.add(callData);
                            // The lookup only finds missed calls seen earlier in the array. If the
                            // voicemail comes first, it keeps its own startTime.
                            String startTime = missedCallsMap.get(relatedCallItemId);
                            if (!TextUtils.isEmpty(startTime)) {
                                contentValues.put("startTime", startTime);
                            }
                        }
                    } else if (CommunicationHistoryProvider.ItemType.MISSED_CALL.name().equals(contentValues.getAsString("itemType"))) {
                        // Missed calls are remembered by itemId so that a voicemail later in the
                        // same array can find them.
                        missedCallsMap.put(contentValues.getAsInteger("itemId"), contentValues.getAsString("startTime"));
                    }
                    parsedValues.add(contentValues);
                }
            }
        } catch (JSONException e) {

        }
        return parsedValues;
    }

    /**
     * Every key whose value is not JSON null is copied as the text from optString, so numbers and
     * nested objects are stored as strings.
     */
    public static ContentValues toContentValues(JSONObject itemJson) throws JSONException {
        ContentValues values = new ContentValues();
        for (Iterator<String> it = itemJson.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!itemJson.isNull(key)) {
                values.put(key, itemJson.optString(key));
            }
        }
        return values;
    }

    /**
     * An item may be wrapped as {"someKey": {...}}. The fields are read from the first key's value
     * when that value is an object, and otherwise nothing is read.
     */
    private static ContentValues parseItem(JSONObject jsonObject) throws JSONException {
        ContentValues values = new ContentValues();
        JSONObject json = jsonObject;
        String topLevelKey = null;
        for (Iterator<String> keyIterator = jsonObject.keys(); keyIterator.hasNext(); ) {
            topLevelKey = keyIterator.next();
            break;
        }
        if (!TextUtils.isEmpty(topLevelKey)) {
            // If the first key's value is not an object, json becomes null and the item yields
            // empty ContentValues.
            json = jsonObject.optJSONObject(topLevelKey);
        }
        if (json != null) {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                if (key.contentEquals("itemType") ||
                        key.contentEquals("isSeen") ||
                        key.contentEquals("contactId") ||
                        key.contentEquals("displayName") ||
                        key.contentEquals("number") ||
                        key.contentEquals("startTime")
                        ) {
                    if (!json.isNull(key)) {
                        values.put(key, json.optString(key));
                    }
                } else if (key.contentEquals("itemId")) {
                    // itemId is stored as an int; it is -1 when the value is missing or not
                    // numeric.
                    values.put(key, readInt(key, json));
                } else if (key.contentEquals("remoteParty")) {
                    // A null or non-object remoteParty adds nothing.
                    if (json.optJSONObject(key) != null) {
                        ContentValues remoteParty = toContentValues(json.optJSONObject(key));
                        // The remote party's fields are merged flat into the item row, and they
                        // overwrite any same-named keys already put.
                        values.putAll(remoteParty);
                    }
                } else if (key.contentEquals("callOutputItemIds")) {
                    // Both this key and callItemId write data2, so the last write made during key
                    // iteration decides the stored value.
                    values.putAll(parseCallOutputIds(json.get(key)));
                } else {
                    // This branch runs for each key not listed above. It copies the fixed set of
                    // optional fields into data1 to data6 each time, so repeated runs store the
                    // same values again.
                    if (json.has("duration")) {
                        values.put("data1", json.optString("duration", "0"));
                    }

                    if (json.has("callItemId")) {
                        values.put("data2", readInt("callItemId", json));
                    }

                    if (json.has("size")) {
                        values.put("data3", json.optString("size"));
                    }

                    if (json.has("url")) {
                        values.put("data4", json.optString("url"));
                    }

                    if (json.has("isPlayed")) {
                        values.put("data5", json.optString("isPlayed"));
                    }

                    if (json.has("")) {
                        values.put("data6", json.optString(""));
                    }
                }
            }
        }
        return values;
    }

    /**
     * An object gives a single id, and an array gives the ids joined with commas, e.g.
     * [{"callOutputItemId":7},{"callOutputItemId":9}] gives "7,9". Any other type gives empty
     * values. If an element lacks the id, data2 is left out.
     */
    public static ContentValues parseCallOutputIds(Object data) {
        ContentValues contentValues = new ContentValues();
        if (data instanceof JSONObject) {
            try {
                contentValues.put("data2", ((JSONObject) data).getString("callOutputItemId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (data instanceof JSONArray) {
            String callOutputItemIds = "";
            try {
                for (int i = 0; i < ((JSONArray) data).length(); i++) {
                    callOutputItemIds += (((JSONArray) data).optJSONObject(i)).getString("callOutputItemId");
                    if (i < ((JSONArray) data).length() - 1) {
                        callOutputItemIds += ",";
                    }
                }
                contentValues.put("data2", callOutputItemIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contentValues;
    }

    /**
     * The -1 from optInt is treated as "not read", so a real -1 also goes through the string
     * fallback. For example, "42" gives 42 and "abc" gives -1.
     */
    private static int readInt(final String key, final JSONObject json) {
        int value = json.optInt(key, -1);
        if (value == -1) {
            final String newValue = json.optString(key, null);
            if (!TextUtils.isEmpty(newValue)) {
                try {
                    value = Integer.parseInt(newValue);
                } catch (NumberFormatException e) {
                    // JSON null or text that is no number stays -1.
                }
            }
        }
        return value;
    }
}
