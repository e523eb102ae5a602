/*
 * Keeps APDU executors in insertion order and starts them one at a time. Each add broadcasts an
 * added intent with the executor's tag, then starts the first executor that is neither finished
 * nor already started. Finished executors stay in the list until they are removed by tag.
 */
package com.fenvetix.platform.device;

import android.content.Intent;
import android.text.TextUtils;

import com.fenvetix.platform.common.ApplicationEx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * TSM APDU执行队列
 *
 */
public class SimCardExecutorQueue{

    private static SimCardExecutorQueue instance = null;
    /**
     * Holds finished executors too; resumeNext passes over them using isFinished.
     */
    private List executors;

    public SimCardExecutorQueue() {
        executors = new ArrayList();
    }

    public static SimCardExecutorQueue getInstance() {
        if (instance == null)
            instance = new SimCardExecutorQueue();
        return instance;
    }

    /**
     * Returns the backing list itself, so changes made through it skip this lock and the added
     * broadcast.
     */
    public final synchronized List getExecutors() {
        return executors;
    }

    public final synchronized void addExecutor(APDUExecutor executor) {
        // Duplicates by equals are ignored, with no second broadcast and no resume.
        if (!this.executors.contains(executor)) {
            this.executors.add(executor);
            SimCardExecutorQueue.broadcastAdded(executor);

            this.resumeNext();
        }
    }

    public final synchronized APDUExecutor findByTag(String tag) {
        APDUExecutor target = null;

        for (Iterator i = this.executors.iterator(); i.hasNext(); ) {
            APDUExecutor curExecutor = (APDUExecutor) i.next();
            // A null or empty tag never matches, so the result is null.
            if (!TextUtils.isEmpty(tag) && tag.equals(curExecutor.getTag())) {
                target = curExecutor;
                break;
            }
        }
        return target;
    }

    public final synchronized void removeByTag(String tag) {
        for (Iterator i = this.executors.iterator(); i.hasNext(); ) {
            APDUExecutor executor = (APDUExecutor) i.next();
            // Removes every executor carrying this tag; a null tag throws here once the list is
            // non-empty.
            if (tag.equals(executor.getTag()))
                i.remove();
        }
    }

    private synchronized void resumeNext() {

        if (!executors.isEmpty()) {
            for (Iterator i = this.executors.iterator(); i.hasNext(); ) {
                APDUExecutor executor = (APDUExecutor) i.next();
                // Stops at the first unfinished executor even if it is already running, so each
                // call starts at most one executor.
                if (!executor.isFinished()) {
                    if (!executor.isStarted()) {
                        executor.start();
                    }
                    break;
                }
            }
        }
    }

    private static void broadcastAdded(APDUExecutor executor) {
        Intent intent = new Intent("com.fenvetix.cardwath.apduexecutor.action.added");
        intent.putExtra("tag", executor.getTag());
        ApplicationEx.getInstance().sendBroadcast(intent);
    }
}
