/*
 * Runs the bundle check off the UI thread and then tells a callback. doInBackground prepares
 * FileUpgradeManager and checks bundles with the first Boolean given to execute. onPostExecute
 * then calls onMoveFinished on the UI thread.
 */
package com.fenvetix.platform.fileupgrade;

import android.os.AsyncTask;

/**
 * 项目资源移动任务
 */
public class CheckBundleTask extends AsyncTask<Boolean, String, String> {
  // 回调接口
  private MoveCallBack callback;

  @Override
  protected String doInBackground(Boolean... params) {

    return checkBundle(params);
  }

  @Override
  protected void onPostExecute(String result) {
    notifyCallback();
  }

  /**
   * 构造方法，带一个参数
   *
   * @param callback 移动完成回调
   */
  public CheckBundleTask(MoveCallBack callback) {
    this.callback = callback;
  }

  private static String checkBundle(Boolean... params) {
    // execute needs at least one non-null Boolean here. The returned string is not read.
    boolean params1 = params[0];
    FileUpgradeManager.prepare();
    FileUpgradeManager.getInstance().checkBundles(params1);
    return "success";
  }

  /**
   * 调用回调的方法，通知调用者，处理完了。
   */
  private void notifyCallback() {
    callback.onMoveFinished();
  }

  /**
   * 项目资源移动完成回调
   */
  public interface MoveCallBack {
    public void onMoveFinished();
  }
}
