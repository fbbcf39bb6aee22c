/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: a node of the tree that
 * FirebaseDatabase holds in this process, mapped back to objects by field name.
 */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class DataSnapshot {

    private static final Gson GSON = new Gson();

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    /** Plain maps, lists, strings, numbers and booleans; null for a node that holds nothing. */
    public Object getValue() {
        // Every number comes back a Double, where Firebase gives whole numbers as Long.
        return getValue(Object.class);
    }

    public <T> T getValue(Class<T> valueType) {
        boolean empty = value == null || value.isJsonNull()
                || (value.isJsonObject() && value.getAsJsonObject().size() == 0);
        return empty ? null : GSON.fromJson(value, valueType);
    }
}
