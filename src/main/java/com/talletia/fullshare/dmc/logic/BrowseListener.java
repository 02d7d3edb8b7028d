package com.talletia.fullshare.dmc.logic;

/**
 * Callbacks for a browse: start, an error with a type and message, progress as current of total,
 * and finish.
 */
public interface BrowseListener {
    void onStart();

    void onError(int errorType, String errorMsg);

    void onProgress(int current, int total);

    void onFinish();
}
