package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database, a server that cannot be had here: one tree in
 * memory for the app's process. Values are strings, numbers, booleans and maps; objects are stored
 * as maps of their public fields. Listeners are told on the main thread, after the call that
 * registered them or changed their path has returned.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private final Map<String, Object> root = new TreeMap<>();
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private long lastKeyTime;
    private int keyCount;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** Keys that sort in the order they were made. */
    synchronized String newKey() {
        long now = System.currentTimeMillis();
        keyCount = now == lastKeyTime ? keyCount + 1 : 0;
        lastKeyTime = now;
        // Keys are a zero-padded 13-digit millisecond time plus a 4-digit counter, unlike real
        // Firebase push keys, which are 20 characters mixing a timestamp with random characters.
        return String.format("%013d%04d", now, keyCount);
    }

    synchronized DataSnapshot snapshot(String path) {
        Object node = root;
        for (String part : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), copy(node));
    }

    @SuppressWarnings("unchecked")
    void set(String path, Object value) {
        synchronized (this) {
            String[] parts = path.split("/");
            Map<String, Object> node = root;
            for (int i = 0; i < parts.length - 1; i++) {
                Object next = node.get(parts[i]);
                if (!(next instanceof Map)) {
                    next = new TreeMap<String, Object>();
                    node.put(parts[i], next);
                }
                node = (Map<String, Object>) next;
            }
            Object stored = toStored(value);
            // An empty map is stored as it is, and a parent emptied by a removal stays in place,
            // so exists() is true for both; real Firebase drops empty nodes.
            if (stored == null) node.remove(parts[parts.length - 1]);
            else node.put(parts[parts.length - 1], stored);
        }
        for (Map.Entry<String, ValueEventListener> entry : registered()) {
            String other = entry.getKey();
            if (other.equals(path) || other.startsWith(path + "/") || path.startsWith(other + "/")) {
                tell(entry);
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        Map.Entry<String, ValueEventListener> entry = new AbstractMap.SimpleEntry<>(path, listener);
        listeners.add(entry);
        tell(entry);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        listeners.remove(new AbstractMap.SimpleEntry<>(path, listener));
    }

    private synchronized List<Map.Entry<String, ValueEventListener>> registered() {
        return new ArrayList<>(listeners);
    }

    private synchronized boolean isRegistered(Map.Entry<String, ValueEventListener> entry) {
        return listeners.contains(entry);
    }

    private void tell(final Map.Entry<String, ValueEventListener> entry) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // A listener removed before this runs is not told.
                if (isRegistered(entry)) {
                    entry.getValue().onDataChange(snapshot(entry.getKey()));
                }
            }
        });
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    private static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = toStored(e.getValue());
                if (v != null) map.put(String.valueOf(e.getKey()), v);
            }
            return map;
        }
        try {
            for (Field f : value.getClass().getFields()) {
                // Only public fields are read, where real Firebase also uses getters and stores
                // lists under index keys; a List here has no public fields and becomes an empty
                // map.
                Object v = Modifier.isStatic(f.getModifiers()) ? null : toStored(f.get(value));
                if (v != null) map.put(f.getName(), v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return map;
    }
}
