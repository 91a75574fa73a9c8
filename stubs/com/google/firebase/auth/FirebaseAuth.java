package com.google.firebase.auth;

import java.util.UUID;

/**
 * Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here. Nobody is
 * signed in until the app signs a user in under a name; the user is kept in memory for the
 * process.
 */
public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in a new user under the given name; with no name the user is anonymous.
     */
    public FirebaseUser signInWithName(String displayName) {
        currentUser = new FirebaseUser(UUID.randomUUID().toString(), displayName);
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
