// Stand-in for the B3 band's device SDK (com.landicorp.lklB3): the files and record sets the band stores.
package com.landicorp.lklB3;

public enum FileType {
    TRADE_RECORD, HEART_RECORD, POWERUP_LOGO, CARD_SCIRPT
}
