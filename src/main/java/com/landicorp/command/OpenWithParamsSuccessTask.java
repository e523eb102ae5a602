package com.landicorp.command;

class OpenWithParamsSuccessTask implements Runnable {

	/** 监听 */
	private final OpenDeviceListener listener;

	/** 所属线程 */
	final OpenDeviceWithParamsThread owner;

	/**
	 * 构造器
	 * 
	 * @param owner 所属线程
	 * @param listener 监听
	 */
	OpenWithParamsSuccessTask(OpenDeviceWithParamsThread owner, OpenDeviceListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void run() {
		this.listener.onSuccess();
	}
}
