package com.fenvetix.platform.fileupgrade;

/**
 * 项目资源移动完成回调
 */
public interface CheckBundleTask$MoveCallBack {
  public void onMoveFinished();
}
