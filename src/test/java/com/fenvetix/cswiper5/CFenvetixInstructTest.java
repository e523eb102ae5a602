package com.fenvetix.cswiper5;

import static org.junit.Assert.assertEquals;

import com.fenvetix.cswiper5.setting.CMH1601IOSetting;
import com.fenvetix.cswiper5.setting.CSetting;

import org.junit.Test;

/** The card reader's reply frames parse into the command they answer and an error code. */
public class CFenvetixInstructTest {

    @Test
    public void dataReplyWithFailedStatusIsADataError() {
        IInstruct instruct = new CMH1601IOSetting().createDefaultInstruct();
        byte[] reply = { (byte) 0x8F, 0x00, 0x02, 0x23, 0x01, (byte) 0xAF };

        assertEquals(IInstruct.CMD.CMD_MAX, instruct.parseFrame(reply));
        assertEquals(IInstruct.ERROR.ERROR_DATA, instruct.getLastError());

        IInstruct instructEx = new CSetting().createDefaultInstruct();
        byte[] request;
        do {
            request = instructEx.buildFrame(IInstruct.CMD.CMD_TO_DATA);
        } while (request[1] == 127 || request[1] == -128); // sequences whose window wraps
        byte[] replyEx = { (byte) 0x8F, request[1], 0x23, request[3], 0x00, 0x01, 0x01, 0 };
        for (int i = 0; i < 7; i++) {
            replyEx[7] ^= replyEx[i];
        }
        assertEquals(IInstruct.CMD.CMD_MAX, instructEx.parseFrame(replyEx));
        assertEquals(IInstruct.ERROR.ERROR_DATA, instructEx.getLastError());
    }
}
