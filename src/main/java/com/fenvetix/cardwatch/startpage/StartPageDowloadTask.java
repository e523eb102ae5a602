/*
 * Downloads a start-page image on its own thread and records the outcome through StartPageDao. run
 * reads the content length and splits it into blocks across FileDownloadThread workers that target
 * filePath. It spins until every worker reports finished, then compares the summed downloaded
 * sizes with that length. On a match it decodes the connection's stream as a Bitmap, writes it as
 * PNG to filePath and marks the url's state "1"; otherwise it marks "0".
 */
package com.fenvetix.cardwatch.startpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvetix.cardwatch.dao.StartPageDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class StartPageDowloadTask extends Thread {

    private static final String tag = StartPageDowloadTask.class.getSimpleName();

    private Context context;

    private String url;

    private String filePath;
    
    /**
     * Bytes per worker, set in run from the content length.
     */
    private int blockSize;
    
    private int threadCount;

    private Bitmap bitmap;

    private InputStream inputStream;

    public StartPageDowloadTask(Context context, String url, String filePath) {
        this.context = context;
        this.url = url;
        // A single worker, so one block covers the whole file.
        this.threadCount = 1;
        this.filePath = filePath;
    }


    @Override
    public void run() {

        FileDownloadThread[] fds = new FileDownloadThread[threadCount];
        try {
            URL downUrl = new URL(url);
            new StringBuilder().append("download file http path:").append(url);
            URLConnection conn = downUrl.openConnection();
            int fileSize = conn.getContentLength();

            // An unknown length (getContentLength returns -1) ends the task without touching the
            // download state.
            if (fileSize <= 0) {
                System.out.println("读取文件失败");
                return;
            }

            // Ceiling division: 1000 bytes over 3 workers gives 334 per block. With threadCount 1
            // the block equals fileSize.
            blockSize = (fileSize % threadCount) == 0 ? (fileSize / threadCount) : (fileSize / threadCount + 1);

            new StringBuilder().append("fileSize:").append(fileSize).append("  blockSize:");
            File file = new File(filePath);
            for (int i = 0; i < fds.length; i++) {
                // Worker indices passed here are 1-based.
                fds[i] = new FileDownloadThread(downUrl, file, blockSize, (i + 1));
                fds[i].setName("Thread:" + i);
                fds[i].start();
            }

            boolean finished = false;
            int downloadedAllSize = 0;
            // Polls without pausing and rebuilds the total from zero on each pass, so it reflects
            // the latest sizes.
            while (!finished) {
                finished = true;
                downloadedAllSize = 0;
                for (int i = 0; i < fds.length; i++) {
                    downloadedAllSize += fds[i].getDownloadedSize();
                    if (!fds[i].isFinished()) {
                        finished = false;
                    }
                }
            }

            // Success needs the summed sizes to equal the reported length exactly.
            if (fileSize == downloadedAllSize){

                inputStream = conn.getInputStream();

                bitmap = BitmapFactory.decodeStream(inputStream);

                saveBitmap(bitmap, filePath);

                StartPageDao.getInstance().updateDownloadState(url, "1");
            }else{

                StartPageDao.getInstance().updateDownloadState(url, "0");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the decode stream opened in the success branch is closed here.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the bitmap as PNG, which is lossless. Exceptions are printed, not rethrown, so run
     * still marks state "1" afterwards.
     */
    private static void saveBitmap(Bitmap bm, String filePath) {

        File f = new File(filePath);

        if (!f.exists()) {
            f.mkdir();
        }

        try {
            FileOutputStream out = new FileOutputStream(filePath);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
