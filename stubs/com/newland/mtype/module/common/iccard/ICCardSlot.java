// Stand-in for the Newland device SDK (no registry serves it): the card slots of a device; SE is the watch's secure element.
package com.newland.mtype.module.common.iccard;

public enum ICCardSlot {
	IC1, IC2, IC3, IC4, IC5, IC6, SE, IC_SLOT_SLE
}
