/*
 * Callback contract a progress operation uses to report that it was cancelled.
 */
package com.callero.youdao.net.progress;

/**
 *  监听取消操作
 */
public interface ProgressCancelListener {
    void onCancelProgress();
}
