// Stand-in for Firebase Storage (not served by any registry): buckets are folders under a local
// root, the folder named by the system property firebase.storage.dir (by default
// firebase-storage in the temporary folder, the app's cache on a device).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(System.getProperty("firebase.storage.dir",
                    new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath())));
        }
        return instance;
    }

    /** A gs://bucket URL names the bucket's folder. */
    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(new File(root, url.replaceFirst("^gs://", "")));
    }
}
