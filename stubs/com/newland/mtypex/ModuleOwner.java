// Stand-in for the Newland device SDK (no registry serves it): what a module sends its commands through: the device.
package com.newland.mtypex;

import com.newland.mtypex.command.AbstractCommand;

import java.util.concurrent.TimeUnit;

public interface ModuleOwner {
	/** Sends the command and waits for its answer, read into the command's response class. */
	Object execute(AbstractCommand command, long timeout, TimeUnit timeUnit);
}
