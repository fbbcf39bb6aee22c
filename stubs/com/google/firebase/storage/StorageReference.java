/*
 * Stand-in for Firebase Storage's StorageReference: a path in a bucket folder (see
 * FirebaseStorage); each object is a file there.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final File object;

    StorageReference(File object) {
        this.object = object;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(object, pathString));
    }

    public UploadTask putFile(Uri uri) {
        try {
            // Only a file path is read here; Firebase also opens content: URIs through the
            // ContentResolver.
            return putBytes(Files.readAllBytes(new File(uri.getPath()).toPath()));
        } catch (IOException e) {
            UploadTask task = new UploadTask();
            task.source.setException(e);
            return task;
        }
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        try {
            object.getParentFile().mkdirs();
            Files.write(object.toPath(), bytes);
            // The download url is a file: URI of the local copy, not an https address as in
            // Firebase.
            task.source.setResult(new UploadTask.TaskSnapshot(Uri.fromFile(object)));
        } catch (IOException e) {
            task.source.setException(e);
        }
        return task;
    }

    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask();
        try {
            if (!object.isFile()) {
                throw new FileNotFoundException("Object does not exist at location: " + object);
            }
            Files.copy(object.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            task.source.setResult(new FileDownloadTask.TaskSnapshot(object.length()));
        } catch (IOException e) {
            task.source.setException(e);
        }
        return task;
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (object.isFile() && object.delete()) {
            source.setResult(null);
        } else {
            source.setException(new FileNotFoundException("Object does not exist at location: " + object));
        }
        return source.getTask();
    }
}
