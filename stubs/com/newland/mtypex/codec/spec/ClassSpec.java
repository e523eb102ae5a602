// Stand-in for the Newland device SDK (no registry serves it): the class an answer is read into, with its fields.
package com.newland.mtypex.codec.spec;

public class ClassSpec extends MessageSpec {
	private final Class<?> messageClass;

	public ClassSpec(Class<?> messageClass) {
		super(messageClass);
		this.messageClass = messageClass;
	}

	public Class<?> getMessageClass() {
		return messageClass;
	}
}
