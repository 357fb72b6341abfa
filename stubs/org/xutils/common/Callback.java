// Stand-in for xUtils3's Callback: the answer callbacks of x.http().
package org.xutils.common;

/**
 * Only CommonCallback is declared here; xUtils3 has more callback types.
 */
public interface Callback {
    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
