package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here. Nobody is
 * signed in until the app signs a user in under a name; the user is kept in memory for the
 * process.
 */
public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;
    /** The id of each name that signed in, so the same name signs in as the same user. */
    private final Map<String, String> ids = new HashMap<>();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in under the given name, as the user that signed in under it before, or as a new one;
     * with no name the user is a new anonymous one.
     */
    public FirebaseUser signInWithName(String displayName) {
        String uid = ids.get(displayName);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            if (displayName != null && !displayName.isEmpty()) ids.put(displayName, uid);
        }
        currentUser = new FirebaseUser(uid, displayName);
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
