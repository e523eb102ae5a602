// Stand-in for the Newland device SDK (no registry serves it): base of the classes a device answer is read into.
package com.newland.mtypex.packet;

import com.newland.mtypex.codec.Message2;

public abstract class AbstractResponse implements Message2 {
}
