// Stand-in for the Newland device SDK (no registry serves it): an event that a device sends.
package com.newland.mtype;

public interface Event {
}
