/*
 * Stand-in for the Firebase Realtime Database (served by no registry): ProFirebase only asks for it.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }
}
