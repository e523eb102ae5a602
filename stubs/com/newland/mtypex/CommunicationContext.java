// Stand-in for the Newland device SDK (no registry serves it): the device as a module's channel.
package com.newland.mtypex;

public interface CommunicationContext extends ModuleOwner {
}
