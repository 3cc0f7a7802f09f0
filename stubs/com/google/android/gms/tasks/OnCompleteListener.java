// Stand-in for Play services' task completion listener: written from the app's calls only.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
