/*
 * Base for background jobs that report back through an ExecutingHandler. A subclass's run() does
 * the work and calls postResult, postError or postProgress. Each of these wraps the matching
 * onSuccess, onFailure or onProgress call in a Runnable posted to the application handler. When
 * either handler is null the post is skipped and the outcome is dropped without an error.
 */
package com.fenvetix.platform.device;

import android.os.Handler;

import com.fenvetix.platform.bean.Device;
import com.fenvetix.platform.common.ApplicationEx;

/**
 * 带Callback的Runnable, postResult将Result回调到Main Looper中
 */
public abstract class ExecutorTask implements Runnable {
    private Handler uiHandler;
    ExecutingHandler executingHandler;

    boolean running;

    private ExecutorTask(Handler uiHandler, ExecutingHandler executingHandler) {
        this.uiHandler = uiHandler;
        this.executingHandler = executingHandler;
        this.running = false;
    }

    /**
     * The public constructor always takes the application's handler, so callers cannot choose
     * where the callbacks run.
     */
    public ExecutorTask(ExecutingHandler executingHandler) {
        this(ApplicationEx.getInstance().getHandler(), executingHandler);
    }

    /**
     * 将成功消息回调到UI线程
     */

    public final void postResult(final Device device, final Object result) {
        if (uiHandler != null && executingHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    executingHandler.onSuccess(device, result);
                }
            });
        }
    }

    /**
     * 将错误消息回调到UI线程
     */
    public final void postError(final Exception e) {
        if (uiHandler != null && executingHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    executingHandler.onFailure(e);
                }
            });
        }
    }

    /**
     * 将进度消息回调到UI线程
     */
    public final void postProgress(final Object r, final int progress, final int max) {
        if (uiHandler != null && executingHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    executingHandler.onProgress(r, progress, max);
                }
            });
        }
    }

}
