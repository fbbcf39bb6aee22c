/*
 * Stand-in for Firebase Realtime Database (com.google.firebase.database), which no registry here
 * serves: a small working replacement that holds the whole database tree in this process.
 */
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The tree as JSON: every node is an object, a leaf is a value. */
    private JsonElement root = new JsonObject();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** A copy of the node at path, or null where nothing is stored. */
    synchronized JsonElement get(List<String> path) {
        JsonElement node = root;
        for (String key : path) {
            if (node == null || !node.isJsonObject()) {
                return null;
            }
            node = node.getAsJsonObject().get(key);
        }
        return node == null ? null : node.deepCopy();
    }

    /** Replaces the node at path; a null or JSON null value removes it. */
    synchronized void set(List<String> path, JsonElement value) {
        root = with(root, path, 0, value.deepCopy());
    }

    private static JsonElement with(JsonElement node, List<String> path, int depth, JsonElement value) {
        if (depth == path.size()) {
            return value;
        }
        JsonObject object = node != null && node.isJsonObject() ? node.getAsJsonObject() : new JsonObject();
        String key = path.get(depth);
        JsonElement child = with(object.get(key), path, depth + 1, value);
        if (child.isJsonNull()) {
            object.remove(key);
        } else {
            object.add(key, child);
        }
        return object;
    }
}
