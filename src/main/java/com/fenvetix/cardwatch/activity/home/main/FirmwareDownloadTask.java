/*
 * Downloads the watch firmware from downloadUrl on a background thread into the file chosen by
 * prepareDownloadFile. It streams 1 KB chunks and, for each chunk, updates the shared progress and
 * sends message 74. At end of stream it sends message 75 so the main thread starts the watch
 * transfer; any exception sends message 77 instead.
 */
package com.fenvetix.cardwatch.activity.home.main;

import com.fenvetix.library.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class FirmwareDownloadTask implements Runnable
{
  final DeviceActivity activity;

  FirmwareDownloadTask(DeviceActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    FileOutputStream fileOutputStream = null;
    InputStream inputStream = null;
    try
    {
      // Cleared first, so a cancel left over from an earlier run doesn't stop this one.
      this.activity.downloadCancelled = false;
      HttpURLConnection conn = (HttpURLConnection) new URL(this.activity.downloadUrl).openConnection();
      conn.connect();
      int length = conn.getContentLength();
      inputStream = conn.getInputStream();
      // A null file (empty URL or one without a slash) makes the FileOutputStream constructor
      // throw, which ends as message 77.
      File file = DeviceActivity.callPrepareDownloadFile(this.activity, this.activity.downloadUrl);
      fileOutputStream = new FileOutputStream(file);
      byte[] buffer = new byte[1024];
      int count = 0;
      while (true)
      {
        int len = inputStream.read(buffer);
        if (len <= 0)
        {
          // download complete: go on with the watch upgrade
          this.activity.handler.sendEmptyMessage(75);
          this.activity.updateAvailable = false;
          this.activity.autoUpdate = false;
        }
        else
        {
          count += len;
          // For B3, 512 of 2048 bytes gives 3*512/(2048*10) = 0.075, and the full file gives 0.3
          // (0.4 for other watches).
          this.activity.progress = (float) ((this.activity.isB3Watch ? 3 : 4) * count) / (length * 10);
          this.activity.handler.sendEmptyMessage(74);
          fileOutputStream.write(buffer, 0, len);
          // A cancel stops after the current chunk and flushes what was written, without sending
          // 75.
          if (!this.activity.downloadCancelled)
            continue;
        }
        fileOutputStream.flush();
        break;
      }
    }
    catch (MalformedURLException e)
    {
      e.printStackTrace();
      this.activity.handler.sendEmptyMessage(77);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      this.activity.handler.sendEmptyMessage(77);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.activity.handler.sendEmptyMessage(77);
    }
    finally
    {
      try
      {
        if (fileOutputStream != null)
          fileOutputStream.close();
        if (inputStream != null)
          inputStream.close();
      }
      catch (Exception e)
      {
        e.getMessage();
        LogUtil.log();
      }
    }
  }
}
