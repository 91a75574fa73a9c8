package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Firebase snapshot: a copy of the value under one key.
 */
public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String child) {
        return new DataSnapshot(child, value instanceof Map ? ((Map<?, ?>) value).get(child) : null);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public boolean hasChild(String child) {
        return value instanceof Map && ((Map<?, ?>) value).containsKey(child);
    }

    /** The children in the order of their keys. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    /**
     * The value as the given class: a stored map fills the public fields of a new instance.
     */
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof Map) || type.isInstance(value)) return type.cast(value);
        try {
            T result = type.newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Field f;
                try {
                    f = type.getField((String) e.getKey());
                } catch (NoSuchFieldException unknown) {
                    continue;
                }
                Object v = e.getValue();
                // Only long and Long fields get a number converted; real Firebase also converts to
                // int, double and other number types, and fills setters as well as public fields.
                if (v instanceof Number && (f.getType() == long.class || f.getType() == Long.class)) v = ((Number) v).longValue();
                f.set(result, v);
            }
            return result;
        } catch (ReflectiveOperationException e) {
            // Real Firebase throws DatabaseException here.
            throw new IllegalArgumentException(e);
        }
    }
}
