/*
 * Receives a download's start, progress, completion, cancellation and failure from ConnectionTask.
 */
package com.talletia.fullshare.common.connection;

public interface TaskListener {
    void onCancel();

    void onComplete();

    void onError(int responseCode, String message);

    void onProgress(long current, long total);

    void onStart();
}
