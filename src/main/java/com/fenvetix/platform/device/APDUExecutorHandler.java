/*
 * Callbacks that APDUExecutor posts on the UI handler as a run starts, progresses, finishes,
 * succeeds or fails.
 */
package com.fenvetix.platform.device;

public interface APDUExecutorHandler {
	public void onStarted(APDUExecutor executor);
	public void onProgress(APDUExecutor executor,int progress);
	public void onFinished(APDUExecutor executor);
	public void onSuccess(APDUExecutor executor);
	public void onFailed(APDUExecutor executor,Exception exception);
}
