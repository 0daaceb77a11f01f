package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for Firebase Storage's reference: a path in the local bucket folder.
 */
public class StorageReference {

    private final File bucket;
    private final String path;

    StorageReference(File bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(bucket, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** The file's URI when the file exists, else a failed task. */
    public Task<Uri> getDownloadUrl() {
        File file = new File(bucket, path);
        if (file.isFile()) {
            return Tasks.forResult(Uri.fromFile(file));
        }
        // A missing object fails with FileNotFoundException here, not Firebase's StorageException.
        return Tasks.forException(new FileNotFoundException("no object at " + this));
    }

    @Override
    public String toString() {
        return "gs://" + bucket.getName() + "/" + path;
    }
}
