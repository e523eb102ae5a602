/*
 * Three transfer stages in declared order: NOTSTART, START, FINISHED.
 */
package com.landicorp.bluetooth.comm;

enum TransferState
{
	NOTSTART,START,FINISHED;

  private TransferState() {}
}
