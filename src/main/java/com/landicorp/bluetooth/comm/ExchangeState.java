/*
 * Phases of one exchange; the manager's state field, the handle methods and the timeout tasks
 * compare against these.
 */
package com.landicorp.bluetooth.comm;

enum ExchangeState {
	STATE_CLOSED, STATE_OPENING, STATE_IDLE, STATE_SENDING, STATE_RECVING, STATE_CANCELING, STATE_CLOSING;
}
