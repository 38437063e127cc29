/*
 * Upload callbacks for progress against a maximum, completion, and a typed error.
 */
package com.calmevel.morecore.network.koalahttp;

/**
 * @ Description : For Internet Communication
 */

public interface KoalaOnUploadListener {

    void onProgress(int progress, int max);

    void onUploadCompletion(String info);

    void onUploadError(String type, String info);
}
