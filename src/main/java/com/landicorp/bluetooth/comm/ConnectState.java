package com.landicorp.bluetooth.comm;

/* 连接状态 */ 
enum ConnectState
{
	/**
	 * These states describe only the connect action, not whether the link is up.
	 */
	NOTSTART,	//未开始执行连接动作
	START,		//已经开始执行连接动作
	FINISHED;	//结束执行连接动作（无论成功失败）
}
