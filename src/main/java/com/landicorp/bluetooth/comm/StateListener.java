/*
 * Callback interface that receives one integer state code per notification.
 */
package com.landicorp.bluetooth.comm;

public interface StateListener {
	public void onState(int state);
}
