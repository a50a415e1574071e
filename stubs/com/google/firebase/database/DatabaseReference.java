/*
 * Stand-in for the Firebase Realtime Database reference (see FirebaseDatabase): a path in the
 * in-process tree, with the calls this app makes.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class DatabaseReference {

    private final FirebaseDatabase database;
    final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Outer slashes are stripped, but any characters pass; the real client throws a
     * DatabaseException for '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference child(String pathString) {
        String clean = pathString.replaceAll("^/+|/+$", "");
        return new DatabaseReference(database, path.isEmpty() ? clean : path + "/" + clean);
    }

    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Non-map values are stored as given, so an Integer set here stays an Integer; the real client
     * reads numbers back as Long, turns custom objects into maps and rejects types it cannot
     * serialize.
     */
    public void setValue(Object value) {
        database.set(Collections.singletonMap(path, value));
    }

    public void removeValue() {
        setValue(null);
    }

    /** Each key may be a relative path; the other children stay as they are. */
    public void updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) writes.put(child(entry.getKey()).path, entry.getValue());
        database.set(writes);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.post(() -> listener.onDataChange(new DataSnapshot(this, FirebaseDatabase.deepCopy(database.get(path)))));
    }

    /** The listener hears of every existing child, then of each child added, changed or removed. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        ChildListener registration = new ChildListener(path, listener);
        database.childListeners.add(registration);
        registration.changed(new TreeMap<>(), database.copyChildren(path));
        return listener;
    }

    final class ChildListener {
        final String path;
        private final ChildEventListener listener;

        ChildListener(String path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }

        void changed(TreeMap<String, Object> before, TreeMap<String, Object> after) {
            String previous = null;
            for (Map.Entry<String, Object> entry : after.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(child(entry.getKey()), entry.getValue());
                String previousKey = previous;
                if (!before.containsKey(entry.getKey())) FirebaseDatabase.post(() -> listener.onChildAdded(snapshot, previousKey));
                else if (!Objects.equals(before.get(entry.getKey()), entry.getValue())) FirebaseDatabase.post(() -> listener.onChildChanged(snapshot, previousKey));
                previous = entry.getKey();
            }
            for (Map.Entry<String, Object> entry : before.entrySet()) {
                if (!after.containsKey(entry.getKey())) {
                    DataSnapshot snapshot = new DataSnapshot(child(entry.getKey()), entry.getValue());
                    FirebaseDatabase.post(() -> listener.onChildRemoved(snapshot));
                }
            }
        }

        private DatabaseReference child(String key) {
            return DatabaseReference.this.child(key);
        }
    }
}
