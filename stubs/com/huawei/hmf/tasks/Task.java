// Stand-in for the Huawei HMS push SDK (com.huawei.hms / com.huawei.hmf / com.huawei.agconnect), which no registry serves: only the members the app calls; no push connection is made.
package com.huawei.hmf.tasks;

/**
 * Stand-in: an already finished task; listeners are called at once.
 */
public class Task<TResult> {
    private final boolean successful;
    private final Exception exception;

    public Task(boolean successful, Exception exception) {
        this.successful = successful;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (listener != null) {
            listener.onComplete(this);
        }
        return this;
    }
}
