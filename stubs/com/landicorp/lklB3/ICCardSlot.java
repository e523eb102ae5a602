// Stand-in for the B3 band's device SDK (com.landicorp.lklB3): the card slot of the band's secure element.
package com.landicorp.lklB3;

public enum ICCardSlot {
    IC_SLOT_SLE
}
