/*
 * Entry point for starting home-icon zip downloads; each call runs the download on a new thread.
 */
package com.fenvetix.cardwatch.homeicon;

import android.content.Context;

public class ZipDownloadManager {
    private static final String TAG = ZipDownloadManager.class.getSimpleName();

    private static ZipDownloadManager instance;

    private ZipDownloadManager() {

    }

    public static ZipDownloadManager getInstance() {
        if (instance == null) {
            instance = new ZipDownloadManager();
        }
        return instance;
    }

    /**
     * 开始下载主页图标文件
     * @param context 上下文
     * @param imgUrl 文件的网络地址
     * @param filepath 下载好的文件存储在本地的路径
     */
    public static void startDownload(Context context,String imgUrl,String filepath) {
        // Static, so no instance is needed; every call starts its own task, even for a URL that is
        // already downloading.
        new HomeIconDowloadTask(context,imgUrl, filepath).start();
    }
}
