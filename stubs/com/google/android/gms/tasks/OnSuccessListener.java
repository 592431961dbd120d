package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services listener of a successful task.
 */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
