package com.calmevel.morecore.network.koalahttp;

import com.calmevel.morecore.network.response.BaseResponse;

/**
 * Receives the outcome of RequestLogic.execute(). The response class is read from T, so every
 * listener must be a subclass with a concrete type argument.
 */
public abstract class KoalaTaskListener<T extends BaseResponse> {

    /**
     * Where onResponse and onFinish run: MAIN on the main thread, BACKGROUND on the worker that
     * made the request.
     */
    public enum MODE {
        BACKGROUND, MAIN
    }

    final MODE mode;

    public KoalaTaskListener() {
        this(MODE.MAIN);
    }

    public KoalaTaskListener(MODE mode) {
        this.mode = mode;
    }

    protected abstract void onResponse(T result);

    /**
     * Runs after onResponse, whatever the outcome.
     */
    protected void onFinish() {
    }
}
