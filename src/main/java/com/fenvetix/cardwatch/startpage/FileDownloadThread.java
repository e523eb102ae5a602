package com.fenvetix.cardwatch.startpage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one block of a start-page image: block threadId (from 1) of blockSize bytes, written
 * at its offset in the file. The task polls getDownloadedSize and isFinished.
 */
public class FileDownloadThread extends Thread {

    private final URL url;
    private final File file;
    private final int blockSize;
    private final int threadId;
    private volatile int downloadedSize = 0;
    private volatile boolean finished = false;

    public FileDownloadThread(URL url, File file, int blockSize, int threadId) {
        this.url = url;
        this.file = file;
        this.blockSize = blockSize;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        long start = (long) (threadId - 1) * blockSize;
        long end = start + blockSize - 1;
        RandomAccessFile raf = null;
        BufferedInputStream in = null;
        try {
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            in = new BufferedInputStream(conn.getInputStream());
            raf = new RandomAccessFile(file, "rw");
            raf.seek(start);
            byte[] buffer = new byte[4096];
            int len;
            while (downloadedSize < blockSize && (len = in.read(buffer, 0, buffer.length)) != -1) {
                len = Math.min(len, blockSize - downloadedSize);
                raf.write(buffer, 0, len);
                downloadedSize += len;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finished = true;
            try {
                if (in != null) in.close();
                if (raf != null) raf.close();
            } catch (Exception e) {
            }
        }
    }

    public final int getDownloadedSize() {
        return downloadedSize;
    }

    public final boolean isFinished() {
        return finished;
    }
}
