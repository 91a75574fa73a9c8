package com.google.firebase.database;

/**
 * Stand-in for a Firebase database reference: a path in the in-memory tree of FirebaseDatabase.
 */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(database, path + "/" + child);
    }

    /** A child under a new key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        return child(database.newKey());
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public void setValue(Object value) {
        database.set(path, value);
    }

    public void removeValue() {
        database.set(path, null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    /** The listener is told once and then removed. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                removeEventListener(this);
                listener.onDataChange(snapshot);
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }
}
