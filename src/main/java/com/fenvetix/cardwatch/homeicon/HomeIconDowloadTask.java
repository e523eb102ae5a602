/*
 * Background thread that downloads one zip file to a local path through FileDownloadThread
 * workers, waits for them, and unzips the result when the byte total equals the server's content
 * length. It records success as 1 or failure as 0 in the HomeIocnDao isDownload flag for the URL.
 * ZipDownloadManager creates and starts it.
 */
package com.fenvetix.cardwatch.homeicon;

import android.content.Context;

import com.fenvetix.cardwatch.dao.HomeIocnDao;
import com.fenvetix.cardwatch.startpage.FileDownloadThread;
import com.fenvetix.cardwatch.startpage.StartPageDowloadTask;
import com.fenvetix.library.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class HomeIconDowloadTask extends Thread{
    private static final String TAG = StartPageDowloadTask.class.getSimpleName();

    //资源存储的绝对路径 包含文件名
    private String savePath;
    //文件输入流
    private InputStream inputStream;
    //上下文
    private Context context;
    // 需要下载的路径 图片路径
    private String downloadUrl;
    // 下载线程数
    private int threadCount = 1;
    /**
     * Number of bytes assigned to each worker, computed in run.
     */
    private int blockSize;

    public HomeIconDowloadTask(Context context,String downloadUrl, String path) {
        this.context=context;
        this.downloadUrl=downloadUrl;
        this.threadCount=1;
        this.savePath=path;
    }


    /**
     * 下载文件逻辑处理过程
     */
    @Override
    public void run() {
        //用来保存每个线程下载的文件
        FileDownloadThread[] threads=new FileDownloadThread[threadCount];
        URL url = null;
        try {
            //将此路径封装成URL对象
            url = new URL(downloadUrl);

            new StringBuilder("download file http path:").append(downloadUrl);
            //根据url获取相应的connection链接
            URLConnection urlConnection=url.openConnection();
            // 获得文件长度
            int fileSize=urlConnection.getContentLength();
            // A missing or zero content length ends the task before any download starts, leaving
            // the stored flag unchanged.
            if(fileSize<=0){
                System.out.println("读取文件失败");
                return;
            }
            //计算每个线程去执行的长度
            blockSize = (fileSize % threadCount) == 0 ? fileSize / threadCount : fileSize / threadCount + 1;
            new StringBuilder("fileSize:").append(fileSize).append("  blockSize:");

            File fileZip= new File(savePath);

            //分割文件，分配线程去下载
            for(int i = 0; i < threads.length; i++){
                //启动线程，分别下载每个线程需要下载的部分
                threads[i] = new FileDownloadThread(url, fileZip, blockSize, (i + 1));
                threads[i].setName("Thread:"+i);
                threads[i].start();
            }
            boolean isfinished = false;
            int downloadedAllSize = 0;
            // Polls until every worker reports finished, recomputing the total downloaded bytes on
            // each pass.
            while(!isfinished){
                isfinished = true;
                //当前所有线程下载总量
                downloadedAllSize = 0;
                for(int i = 0; i < threads.length; i++){
                    downloadedAllSize += threads[i].getDownloadedSize();
                    if(!threads[i].isFinished()){
                        isfinished = false;
                    }
                }
            }
            // A complete download is unzipped and flagged 1; a total that differs from the content
            // length is flagged 0.
            if(fileSize==downloadedAllSize){
                FileUtil.unzip(new File(savePath),"");
                HomeIocnDao.getInstance().updateDownloadState(downloadUrl, "1");

            }else {
                HomeIocnDao.getInstance().updateDownloadState(downloadUrl, "0");

            }



        } catch (Exception e) {
            // Exceptions are only printed; one thrown before the state update leaves the flag
            // unchanged.
            e.printStackTrace();
        }finally {
            if(inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
