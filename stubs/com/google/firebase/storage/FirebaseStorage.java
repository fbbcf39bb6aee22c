/*
 * Stand-in for Firebase Storage (com.google.firebase.storage), which no registry here serves: a
 * small working replacement in which each bucket is a local folder under the folder that the
 * system property firebase.storage.root names (by default firebase-storage in java.io.tmpdir).
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class FirebaseStorage {

    private final File bucket;

    private FirebaseStorage(String bucketName) {
        String root = System.getProperty("firebase.storage.root",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath());
        bucket = new File(root, bucketName);
    }

    public static FirebaseStorage getInstance() {
        // Always the bucket "default", not the app's configured one as in Firebase.
        return new FirebaseStorage("default");
    }

    /** url is the bucket's address, such as gs://name. */
    public static FirebaseStorage getInstance(String url) {
        return new FirebaseStorage(Uri.parse(url).getAuthority());
    }

    // Every operation here ends at once, so there is nothing to retry.

    public void setMaxDownloadRetryTimeMillis(long maxTransferRetryMillis) {
    }

    public void setMaxOperationRetryTimeMillis(long maxTransferRetryMillis) {
    }

    public void setMaxUploadRetryTimeMillis(long maxTransferRetryMillis) {
    }

    public StorageReference getReference() {
        return new StorageReference(bucket);
    }
}
