/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path into the tree that
 * FirebaseDatabase holds in this process.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private static final Gson GSON = new Gson();

    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this(database, new ArrayList<String>(), path);
    }

    private DatabaseReference(FirebaseDatabase database, List<String> parent, String path) {
        this.database = database;
        this.path = new ArrayList<>(parent);
        // Keys are not checked here; Firebase rejects paths holding '.', '#', '$', '[' or ']'.
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                this.path.add(key);
            }
        }
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, this.path, path);
    }

    /** The tree is in this process already, so there is nothing to keep in sync. */
    public void keepSynced(boolean keepSynced) {
    }

    /** Stores the value's fields by name, as JSON; null removes the node. */
    public Task<Void> setValue(Object value) {
        // Gson writes private fields too, where Firebase takes only public fields and getters.
        database.set(path, GSON.toJsonTree(value));
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** Hands the node as it is now to the listener, once, on the main thread. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(database.get(path));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}
