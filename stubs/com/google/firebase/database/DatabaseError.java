/*
 * Stand-in for Firebase Realtime Database's error, which the in-memory tree never raises.
 */
package com.google.firebase.database;

public class DatabaseError {
}
