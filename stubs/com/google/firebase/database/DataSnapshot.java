/*
 * Stand-in for the Firebase Realtime Database snapshot (see FirebaseDatabase): an immutable copy of
 * one node; children iterate in key order.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference reference;
    private final Object value;

    DataSnapshot(DatabaseReference reference, Object value) {
        this.reference = reference;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String part : FirebaseDatabase.split(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        return new DataSnapshot(reference.child(path), node);
    }

    /**
     * A node always comes back as a shallow-copied map here; the real client gives a List when the
     * keys look like array indices.
     */
    public Object getValue() {
        return value instanceof Map ? new HashMap<>((Map<?, ?>) value) : value;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) for (Object key : ((Map<?, ?>) value).keySet()) children.add(child((String) key));
        return children;
    }

    public DatabaseReference getRef() {
        return reference;
    }
}
