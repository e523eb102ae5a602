// Stand-in for the Newland device SDK (no registry serves it): base of a device module that works through the device's communication context.
package com.newland.mtypex;

public abstract class AbstractDeviceModule extends AbstractModule {
	protected AbstractDeviceModule(CommunicationContext context) {
		super(context);
	}
}
