/*
 * Stand-in for Firebase Auth, a sign-in service that is not rebuilt here: the signed-in user is the
 * one whose uid the setting (system property) firebase.auth.uid names, user1 by default.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return new FirebaseUser(System.getProperty("firebase.auth.uid", "user1"));
    }
}
