// Stand-in for the Newland device SDK (no registry serves it): a message written into a command frame.
package com.newland.mtypex.codec;

public interface MessageContext {
}
