/*
 * Callback through which ProgressSubscriber delivers each decoded reply.
 */
package com.callero.youdao.net.subscribers;

public interface SubscriberOnNextListener<T> {
    void onNext(T t);
}
