// Stand-in for the Newland device SDK (no registry serves it): the kinds of card in a slot.
package com.newland.mtype.module.common.iccard;

public enum ICCardType {
	CPUCARD
}
