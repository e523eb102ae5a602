package com.landicorp.command;

/**
 * Base of the command result listeners: every command can fail with a code and its message.
 */
public interface CommandListener {
    void onError(int errorCode, String errorMessage);
}
