package com.fenvetix.cardwatch.startpage;

import android.content.Context;

public class FileDownLoadManager {

    private static final String tag = FileDownLoadManager.class.getSimpleName();

    private static FileDownLoadManager instance = null;

    private FileDownLoadManager() {

    }

    /**
     * Creates the single instance on the first call.
     */
    public static FileDownLoadManager getInstance() {
        if (instance == null) {
            instance = new FileDownLoadManager();
        }

        return instance;
    }

    /**
     * Starts a background download of the given url into filePath.
     * @param context
     * @param url
     * @param filePath
     */
    public static void download(Context context, String url, String filePath) {
        // Each call starts a new thread. The method is static, so it does not depend on
        // getInstance.
        new StartPageDowloadTask(context, url, filePath).start();
    }
}
