// Stand-in for the Newland device SDK (no registry serves it): a message read from a device answer.
package com.newland.mtypex.codec;

public interface Message2 {
}
