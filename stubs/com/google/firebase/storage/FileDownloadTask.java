/*
 * Replacement for Firebase Storage's download task (served by no registry): the listener call that
 * ProFirebase chains first, handing on to the finished play-services task.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class FileDownloadTask {
    private final Task<TaskSnapshot> task;

    FileDownloadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(listener);
    }

    public static class TaskSnapshot {
    }
}
