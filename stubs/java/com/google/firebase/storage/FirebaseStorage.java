package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase Storage (not served here): the bucket is a local folder, named by the JVM
 * system property sunshine.storage, stubs/storage when unset.
 */
public class FirebaseStorage {

    private final File bucket;

    private FirebaseStorage(File bucket) {
        this.bucket = bucket;
    }

    /**
     * Each call makes a new instance, while Firebase returns a shared one.
     */
    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(System.getProperty("sunshine.storage", "stubs/storage"))
                .getAbsoluteFile());
    }

    public StorageReference getReference() {
        return new StorageReference(bucket, "");
    }
}
