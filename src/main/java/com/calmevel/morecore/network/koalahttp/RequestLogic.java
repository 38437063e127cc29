package com.calmevel.morecore.network.koalahttp;

import android.os.Handler;
import android.os.Looper;

import com.calmevel.morecore.network.request.BaseRequest;
import com.calmevel.morecore.network.response.BaseResponse;

/**
 * @ Description : one request with its task id and listener, run in the background (execute) or
 * on the calling thread (executeSync).
 */
public class RequestLogic {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String taskId;
    private final BaseRequest request;
    private final KoalaTaskListener listener;

    private RequestLogic(Builder builder) {
        taskId = builder.taskId;
        request = builder.request;
        listener = builder.listener;
    }

    /**
     * Sends the request on a worker, then hands the result to the listener on the thread its MODE
     * names. Nothing is started while a task with the same id is still running.
     */
    public void execute() {
        ExecuteHelper.getLogicHelper().execute(new LogicTask(taskId) {
            @Override
            protected void execute() {
                final BaseResponse result = RequestHandler.generalRequestSync(listener == null ? null : KoalaHttpUtils.parserClass(listener), request);
                if (listener == null) {
                    return;
                }
                Runnable deliver = new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        listener.onResponse(result);
                        listener.onFinish();
                    }
                };
                if (listener.mode == KoalaTaskListener.MODE.BACKGROUND) {
                    deliver.run();
                } else {
                    mainHandler.post(deliver);
                }
            }
        });
    }

    /**
     * Blocks the calling thread until the response is there.
     */
    public <T extends BaseResponse> T executeSync(Class<T> cls) {
        return RequestHandler.generalRequestSync(cls, request);
    }

    public static class Builder {
        private String taskId;
        private BaseRequest request;
        private KoalaTaskListener listener;

        public Builder setTaskId(String taskId) {
            this.taskId = taskId;
            return this;
        }

        public Builder setRequest(BaseRequest request) {
            this.request = request;
            return this;
        }

        public Builder setListener(KoalaTaskListener<?> listener) {
            this.listener = listener;
            return this;
        }

        public RequestLogic build() {
            return new RequestLogic(this);
        }
    }
}
