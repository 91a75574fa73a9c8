package com.google.firebase.auth;

/**
 * Stand-in for a Firebase user: an id and a display name; a user without a name is anonymous.
 */
public class FirebaseUser {

    private final String uid;
    private final String displayName;

    FirebaseUser(String uid, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isAnonymous() {
        return displayName == null || displayName.isEmpty();
    }
}
