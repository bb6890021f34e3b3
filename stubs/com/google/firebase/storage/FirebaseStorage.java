/*
 * Stand-in for Firebase Storage, which is not served here: its objects are the files in the folder
 * named by the setting (system property) firebase.storage.dir, stubs/sample by default, whatever
 * the bucket's URL.
 */
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReferenceFromUrl(String fullUrl) {
        return new StorageReference("");
    }
}
