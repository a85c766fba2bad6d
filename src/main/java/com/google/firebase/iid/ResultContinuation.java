/*
 * Continuation that takes the finished task's Bundle result, rethrowing the IOException the task
 * failed with, and hands it with the stored zzr owner to access$5000.
 */
package com.google.firebase.iid;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

final class ResultContinuation implements Continuation {
    private final zzr owner;

    ResultContinuation(zzr owner) {
        this.owner = owner;
    }

    @Override
    public final Object then(@NonNull Task task) throws Exception {
        Bundle result = (Bundle)((Task<?>)task).getResult(IOException.class);
        return zzr.access$5000(this.owner, result);
    }
}
