// Stand-in for the Newland device SDK (no registry serves it): base of a device module: sends commands through its owner.
package com.newland.mtypex;

import com.newland.mtype.DeviceModule;
import com.newland.mtypex.command.AbstractCommand;

import java.util.concurrent.TimeUnit;

public abstract class AbstractModule implements DeviceModule {
	public static final long DEFAULT_TIMEOUT_SECONDS = 30;
	protected final ModuleOwner owner;

	protected AbstractModule(ModuleOwner owner) {
		this.owner = owner;
	}

	protected Object execute(AbstractCommand command) {
		return owner.execute(command, DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
	}

	protected Object execute(AbstractCommand command, long timeout, TimeUnit timeUnit) {
		return owner.execute(command, timeout, timeUnit);
	}

	public ModuleOwner getOwner() {
		return owner;
	}
}
