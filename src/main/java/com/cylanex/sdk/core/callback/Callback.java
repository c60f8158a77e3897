/*
 * Groups the asynchronous task callback types. PrepareCallback splits the work into a background
 * conversion step and notifications on the main thread. CancelledException is the unchecked type
 * handed to onCancelled.
 */
package com.cylanex.sdk.core.callback;

/**
 * 异步任务回调
 */
public interface Callback {

    /**
     * prepare在后台线程把原始结果P转换为R，其余方法在主线程回调
     */
    interface PrepareCallback<P, R> extends Callback {
        R prepare(P rawResult) throws Throwable;

        void onSuccess(R result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);
    }

    /**
     * Unchecked, so it can be thrown through code that does not declare it.
     */
    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
