package com.google.firebase.database;

/**
 * Stand-in for Firebase's value listener: told of the value under its path, first after it is
 * added and then after each change there.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);
}
