/*
 * Stand-in for Firebase Storage's FileDownloadTask (see StorageReference.getFile).
 */
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    /**
     * This snapshot holds only a total byte count, with no bytes-transferred count as Firebase's
     * has.
     */
    public static class TaskSnapshot {

        private final long totalByteCount;

        TaskSnapshot(long totalByteCount) {
            this.totalByteCount = totalByteCount;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
