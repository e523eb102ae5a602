package com.fenvetix.platform.device;

/**
 * 连接状态
 */
 public enum DeviceManger$DeviceConnectState {
	/**
	 * 未连接
	 */
	STATE_NONE,

	/**
	 * 搜索中
	 */
	STATE_SEARCH,

	/**
	 * 搜索完成
	 */
	STATE_SEARCH_DONE,

	/**
	 * 连接中
	 */
	STATE_CONNECTING,

	/**
	 * 已经连接
	 */
	STATE_CONNECTED,

	/**
	 * 获取KSN,公钥阶段
	 */
	STATE_FETCH_KSN,

	/**
	 * 获取AID I/O中
	 */
	STATE_FETCH_SE,

	/**
	 * 鉴权
	 */
	STATE_AUTHORITY,

	/**
	 * OTA 中
	 */
	STATE_OTA,

}
