package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services listener of a failed task.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
