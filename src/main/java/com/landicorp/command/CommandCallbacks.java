/*
 * Declares an empty interface with no methods to implement.
 */
package com.landicorp.command;

public interface CommandCallbacks {
}
