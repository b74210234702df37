/*
 * Ties a request's Subscriber to a screen. onNext forwards each reply to the listener. onCompleted
 * and onError close the optional dialog, and onError also shows a toast. A subscriber is spent
 * once it finishes or is unsubscribed, so make a new one for each request.
 */
package com.callero.youdao.net.subscribers;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.callero.youdao.net.progress.ProgressCancelListener;
import com.vondear.rxtools.view.dialog.RxDialogLoading;

import rx.Subscriber;

/**
 * Shows a loading dialog while a request runs (when asked) and hands the whole reply to the
 * listener, whatever its error code; cancelling the dialog unsubscribes.
 */
public class ProgressSubscriber<T> extends Subscriber<T> implements ProgressCancelListener {

    private SubscriberOnNextListener mSubscriberOnNextListener;
    private Context context;
    private RxDialogLoading dialog;

    /**
     * The dialog is created here but shown in onStart, which runs on the thread that subscribes.
     * With showDialog true, requests must therefore start on the main thread.
     */
    public ProgressSubscriber(SubscriberOnNextListener mSubscriberOnNextListener, Context context, boolean showDialog) {
        this.mSubscriberOnNextListener = mSubscriberOnNextListener;
        this.context = context;
        if (showDialog) {
            dialog = new RxDialogLoading(context);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    onCancelProgress();
                }
            });
        }
    }

    @Override
    public void onStart() {
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onCompleted() {
        dismissProgressDialog();
    }

    @Override
    public void onError(Throwable e) {
        dismissProgressDialog();
        // Runs for every failure kind, not only for a lost connection.
        Toast.makeText(context, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNext(T t) {
        // A null listener drops the reply, and the dialog still closes in onCompleted.
        if (mSubscriberOnNextListener != null) {
            mSubscriberOnNextListener.onNext(t);
        }
    }

    @Override
    public void onCancelProgress() {
        // After this, no onCompleted or onError arrives, but the dialog has already closed by
        // being cancelled.
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }

    private void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
