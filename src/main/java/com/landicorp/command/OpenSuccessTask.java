package com.landicorp.command;

class OpenSuccessTask implements Runnable {

	/** 监听 */
	private final OpenDeviceListener listener;

	/** 所属线程 */
	final OpenDeviceThread owner;

	/**
	 * 构造器
	 * 
	 * @param owner 所属线程
	 * @param listener 监听
	 */
	OpenSuccessTask(OpenDeviceThread owner, OpenDeviceListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void run() {
		this.listener.onSuccess();
	}
}
