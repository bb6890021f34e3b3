/*
 * Stand-in for Firebase Storage's reference to an object: a file under the folder of
 * FirebaseStorage.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<Uri> getDownloadUrl() {
        File file = new File(System.getProperty("firebase.storage.dir", "stubs/sample"), path);
        if (file.isFile()) {
            // Gives a local file URI, unlike Firebase Storage, whose download URL is an https
            // link.
            return Tasks.forResult(Uri.fromFile(file));
        }
        return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
    }
}
