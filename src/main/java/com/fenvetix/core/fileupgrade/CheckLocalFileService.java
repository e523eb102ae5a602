/*
 * Runs one local file check per start request on a single-thread executor, then posts the outcome
 * to a handler on a background HandlerThread, which broadcasts a failure and stops that start. An
 * "isServiceRunning" preference is set true on create and on each start, and false on destroy;
 * CheckLocalFileReceiver reads it to skip starting another check.
 */
package com.fenvetix.core.fileupgrade;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;

import com.fenvetix.core.LibApplicationEx;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CheckLocalFileService extends Service {
    private ServiceHandler handler;

    /**
     * Created lazily by markServiceRunning; onDestroy takes a null preferences to mean the flag
     * was never written.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override public void onCreate() {
        markServiceRunning();

        HandlerThread thread = new HandlerThread("CheckLocalFileService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        Looper looper = thread.getLooper();

        // postMessage sends to this handler, so messages are handled on the background thread,
        // whose looper onDestroy quits.
        handler = new ServiceHandler(this, looper);
    }

    private void markServiceRunning() {
        if (preferences == null){
            preferences = PreferenceManager
                    .getDefaultSharedPreferences(LibApplicationEx.getInstance());
            editor = preferences.edit();
        }
        editor.putBoolean("isServiceRunning", true);
        // commit writes the flag synchronously, before onStartCommand starts the check task.
        editor.commit();
    }

    @Override public void onDestroy() {
        if (preferences != null) {
            editor.putBoolean("isServiceRunning", false);
            editor.commit();
        }
        if (handler != null) {
            handler.getLooper().quit();
        }
        super.onDestroy();
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        markServiceRunning();

        runCheckTask(startId);
        // Once the system kills the service, it is not recreated to redo the check.
        return START_NOT_STICKY;
    }

    private void runCheckTask(final int startId) {
        // A new one-thread pool is made for each start; shutdown lets the queued task finish and
        // then releases the thread.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(new Runnable() {
                    @Override public void run() {
                        boolean success = FileUpgradeExternalInvoke.getInstance(null).checkLocalFiles();

                        if (success) {
                            // what 1 means success and 0 means failure; startId travels in arg1 so
                            // ServiceHandler can stop this start.
                            postMessage(1, startId);
                        } else {
                            postMessage(0, startId);
                        }
                    }
                });
        executor.shutdown();
    }

    final void postMessage(int what, int arg1) {
        Message message = handler.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        handler.sendMessage(message);
    }

    /**
     * Receives the outcome of the local file check: a failure (what 0) is broadcast as
     * "com.fenvetix.fileupgrade.local_file_invalided" (BaseActionBarActivity listens); then the start
     * in arg1 is stopped.
     */
    static final class ServiceHandler extends Handler {
        final CheckLocalFileService service;

        ServiceHandler(CheckLocalFileService service, Looper looper) {
            super(looper);
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                service.sendBroadcast(new Intent("com.fenvetix.fileupgrade.local_file_invalided"));
            }
            // stopSelf(startId) stops the service only if this is the most recent start, so a
            // check that finishes early does not end a later one still running.
            service.stopSelf(msg.arg1);
        }
    }
}
