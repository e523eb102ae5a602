// Stand-in for the Newland device SDK (no registry serves it): base of the commands sent to a device.
package com.newland.mtypex.command;

import com.newland.mtypex.codec.MessageContext;
import com.newland.mtypex.packet.CommandEntity;

public abstract class AbstractCommand implements MessageContext {
	public CommandEntity getEntity() {
		return getClass().getAnnotation(CommandEntity.class);
	}
}
