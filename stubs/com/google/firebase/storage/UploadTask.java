/*
 * Replacement for Firebase Storage's upload task (served by no registry): the listener call that
 * ProFirebase chains first, handing on to the finished play-services task.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public class UploadTask {
    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        return task.addOnFailureListener(listener);
    }

    public static class TaskSnapshot {
    }
}
