/*
 * Replacement for Firebase Storage's reference (served by no registry): the object at a path under
 * the storage root, copied to and from local files. The copy is done at once; the listeners of the
 * finished task run on the main thread.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        return new StorageReference(root, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    @Override
    public String toString() {
        return "gs://" + root + "/" + path;
    }

    /** Fails when the local file is missing. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(copy(new File(uri.getPath()), new File(root, path), new UploadTask.TaskSnapshot()));
    }

    /** Fails when there is no such object. */
    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(copy(new File(root, path), destinationFile, new FileDownloadTask.TaskSnapshot()));
    }

    private static <T> Task<T> copy(File from, File to, T snapshot) {
        try {
            to.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(snapshot);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
