/*
 * Stand-in for the Firebase Realtime Database client (not served by any registry here): an
 * in-process database. The tree lives in this process and starts from the JSON file named by the
 * system property "firebase.database.file" (empty without it); a new application process starts
 * it anew. Writes go to the tree at once; listeners are called later on the main thread, as the
 * real client calls them.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private static Object owner;

    final TreeMap<String, Object> root = new TreeMap<>();
    final List<DatabaseReference.ChildListener> childListeners = new ArrayList<>();
    private long lastPushTime;
    private int pushCounter;

    public static synchronized FirebaseDatabase getInstance() {
        Object application = currentApplication();
        if (instance == null || owner != application) {
            instance = new FirebaseDatabase();
            owner = application;
            instance.load(System.getProperty("firebase.database.file"));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private void load(String file) {
        if (file == null || file.isEmpty()) return;
        try {
            String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            root.putAll(toTree(new JSONObject(json)));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private static TreeMap<String, Object> toTree(JSONObject object) throws Exception {
        TreeMap<String, Object> node = new TreeMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = toValue(object.get(key));
            if (value != null) node.put(key, value);
        }
        return node;
    }

    private static Object toValue(Object json) throws Exception {
        if (json instanceof JSONObject) return toTree((JSONObject) json);
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            TreeMap<String, Object> node = new TreeMap<>();
            for (int i = 0; i < array.length(); i++) node.put(String.valueOf(i), toValue(array.get(i)));
            return node;
        }
        if (json instanceof Integer) return ((Integer) json).longValue();
        if (json == JSONObject.NULL) return null;
        return json;
    }

    /** Keys that sort by creation time, like the real client's push ids. */
    synchronized String nextPushKey() {
        // Unlike the real 20-character ids drawn from a 64-character alphabet, these are a dash,
        // 13 digits of milliseconds and a 5-digit counter; for example, a third key in one
        // millisecond ends in 00002, so keys still sort by time within one process.
        long now = System.currentTimeMillis();
        if (now == lastPushTime) pushCounter++;
        else pushCounter = 0;
        lastPushTime = now;
        return String.format(Locale.ROOT, "-%013d%05d", now, pushCounter);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    Object get(String path) {
        Object node = root;
        for (String part : split(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    /**
     * Writes each value (null removes it) at its path as one change, then tells each child listener
     * what changed under it.
     */
    void set(Map<String, Object> writes) {
        List<TreeMap<String, Object>> before = new ArrayList<>();
        for (DatabaseReference.ChildListener listener : childListeners) before.add(copyChildren(listener.path));
        for (Map.Entry<String, Object> write : writes.entrySet()) write(write.getKey(), write.getValue());
        for (int i = 0; i < childListeners.size(); i++) childListeners.get(i).changed(before.get(i), copyChildren(childListeners.get(i).path));
    }

    private void write(String path, Object value) {
        String[] parts = split(path);
        if (parts.length == 0) {
            root.clear();
            // At the root only a map is kept, so writing a plain value there leaves the tree
            // empty, whereas the real database can hold a single value at its root.
            if (value instanceof Map) root.putAll(toNode((Map<?, ?>) value));
        } else {
            TreeMap<String, Object> node = root;
            for (int i = 0; i < parts.length - 1; i++) {
                Object next = node.get(parts[i]);
                if (!(next instanceof TreeMap)) {
                    if (value == null) return;
                    next = new TreeMap<String, Object>();
                    node.put(parts[i], next);
                }
                //noinspection unchecked
                node = (TreeMap<String, Object>) next;
            }
            Object stored = value instanceof Map ? toNode((Map<?, ?>) value) : value;
            if (stored == null || (stored instanceof Map && ((Map<?, ?>) stored).isEmpty())) node.remove(parts[parts.length - 1]);
            else node.put(parts[parts.length - 1], stored);
            prune(parts);
        }
    }

    /** Removes the parents that the write left empty, as the real database keeps no empty node. */
    private void prune(String[] parts) {
        for (int depth = parts.length - 1; depth > 0; depth--) {
            Object parent = get(String.join("/", java.util.Arrays.copyOf(parts, depth - 1)));
            Object node = ((Map<?, ?>) parent).get(parts[depth - 1]);
            if (node instanceof Map && ((Map<?, ?>) node).isEmpty()) ((Map<?, ?>) parent).remove(parts[depth - 1]);
        }
    }

    TreeMap<String, Object> copyChildren(String path) {
        TreeMap<String, Object> copy = new TreeMap<>();
        Object node = get(path);
        if (node instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) copy.put((String) e.getKey(), deepCopy(e.getValue()));
        return copy;
    }

    static Object deepCopy(Object value) {
        return value instanceof Map ? toNode((Map<?, ?>) value) : value;
    }

    static TreeMap<String, Object> toNode(Map<?, ?> map) {
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Object value = e.getValue();
            if (value instanceof Integer) value = ((Integer) value).longValue();
            if (value instanceof Map) value = toNode((Map<?, ?>) value);
            if (value != null && !(value instanceof Map && ((Map<?, ?>) value).isEmpty())) node.put(String.valueOf(e.getKey()), value);
        }
        return node;
    }

    static String[] split(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }
}
