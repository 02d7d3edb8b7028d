/*
 * Implemented by code that follows an upload. The interface holds no state and sets no call order.
 */
package com.talletia.fullshare.dmc.logic;

/**
 * Callbacks for an upload: cancel, an error with a type and message, progress as current of total,
 * and finish.
 */
public interface UploadListener {
    void onCancel();

    void onError(int errorType, String errorMsg);

    void onProgress(int current, int total);

    void onFinish();
}
