// Stand-in for the Newland device SDK (no registry serves it): the state of a card slot.
package com.newland.mtype.module.common.iccard;

public enum ICCardSlotState {
	NO_CARD, CARD_INSERTED, CARD_POWERED
}
