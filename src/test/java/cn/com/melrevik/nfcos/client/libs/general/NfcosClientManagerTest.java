package cn.com.melrevik.nfcos.client.libs.general;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import cn.com.melrevik.nfcos.communication.external.ApduExternalHandler;
import cn.com.melrevik.script.ScriptHandlerFactory;
import cn.com.melrevik.script.bean.ApduRequestList;
import cn.com.melrevik.script.exception.FMScriptHandleException;
import cn.com.melrevik.tsm.business.bean.CardAppRecord;
import cn.com.melrevik.tsm.business.enums.EnumCardAppType;
import cn.com.melrevik.tsm.business.enums.EnumTradeType;
import cn.com.melrevik.tsm.business.exception.BusinessException;
import cn.com.melrevik.util.FM_Bytes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The NFCOS client reads a transit card's balance through its APDU handler, from the card's answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NfcosClientManagerTest {

    private static final byte[] TRANSIT_AID = { (byte) 0xA0, 0x00, 0x00, 0x00, 0x03, (byte) 0x86, (byte) 0x98, 0x07, 0x01 };
    private static final byte[] OK = { (byte) 0x90, 0x00 };

    /** A card in the test: answers the transit application's select, 3F01 and the balance command from its state. */
    static class TestCard extends ApduExternalHandler {
        final List<byte[]> commands = new ArrayList<>();
        byte[] aid = TRANSIT_AID;
        int balance;
        byte[] record;
        boolean open;

        @Override
        public boolean open() {
            open = true;
            return true;
        }

        @Override
        public void close() {
            open = false;
        }

        @Override
        public boolean isBusy() {
            return open;
        }

        @Override
        public void onReset() {
        }

        @Override
        public byte[] buildApdu(byte[] command) {
            commands.add(command);
            if (command[1] == (byte) 0xA4 && command[2] == 0x04) {
                byte[] name = Arrays.copyOfRange(command, 5, command.length);
                return Arrays.equals(name, aid) ? OK : new byte[] { 0x6A, (byte) 0x82 };
            }
            if (command[1] == (byte) 0xA4) {
                return OK;
            }
            if (command[0] == (byte) 0x80 && command[1] == 0x50) {
                byte[] answer = new byte[17];
                answer[0] = (byte) (balance >> 24);
                answer[1] = (byte) (balance >> 16);
                answer[2] = (byte) (balance >> 8);
                answer[3] = (byte) balance;
                answer[15] = (byte) 0x90;
                return answer;
            }
            if (command[1] == (byte) 0xB2 && command[2] == 1 && record != null) {
                return FM_Bytes.concat(record, new byte[][] { OK });
            }
            return new byte[] { 0x6D, 0x00 };
        }
    }

    @Test
    public void readsBalanceThroughTheApduHandler() throws Exception {
        TestCard card = new TestCard();
        card.balance = 5000;
        NfcosClientManager client = NfcosClientManagerFactory.getNfcosClientManager();
        client.setApduHandler(card);

        assertEquals(Integer.valueOf(5000), client.queryCardCount(EnumCardAppType.SH_TOUR_CARD));
        byte[] select = card.commands.get(0);
        assertArrayEquals(TRANSIT_AID, Arrays.copyOfRange(select, 5, select.length));
        assertEquals(3, card.commands.size());
        assertEquals(false, card.open);
    }

    @Test
    public void cardWithoutTheApplicationFails() throws Exception {
        TestCard card = new TestCard();
        card.aid = new byte[] { 1, 2, 3 };
        NfcosClientManager client = NfcosClientManagerFactory.getNfcosClientManager();
        client.setApduHandler(card);
        try {
            client.queryCardCount(EnumCardAppType.SH_TOUR_CARD);
            fail();
        } catch (BusinessException e) {
            assertEquals("0014", e.getErrorMessage().getCode());
        }
        assertEquals(1, card.commands.size());
    }

    @Test
    public void scriptWithoutRequestsFails() {
        TestCard card = new TestCard();
        try {
            ScriptHandlerFactory.getScriptHandler(card).processRequests(new ApduRequestList());
            fail();
        } catch (FMScriptHandleException e) {
            assertEquals(FMScriptHandleException.ScriptHandleExceptionType.NO_REQUEST, e.getType());
        }
        assertEquals(0, card.commands.size());
    }

    @Test
    public void listsTheTradeRecordsThatTheCardKeeps() throws Exception {
        TestCard card = new TestCard();
        card.aid = new byte[0];
        // number, overdraft limit, amount, kind, terminal, date, time
        card.record = new byte[] { 0, 1, 0, 0, 0, 0, 0, 0x27, 0x10, 6, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66,
                0x20, 0x24, 0x01, 0x05, 0x12, 0x30, 0x45 };
        NfcosClientManager client = NfcosClientManagerFactory.getNfcosClientManager();
        client.setApduHandler(card);

        List records = client.listCardApps(EnumCardAppType.NO_AID);
        assertEquals(1, records.size());
        CardAppRecord record = (CardAppRecord) records.get(0);
        assertEquals(10000, record.getAmount());
        assertEquals(EnumTradeType.PURCHASE, record.getTradeType());
        assertEquals("20240105", record.getTradeDate());
        assertEquals("123045", record.getTradeTime());
    }

    @Test
    public void countWithoutItsConfigurationFailsForTheMissingKey() throws Exception {
        NfcosClientManager client = NfcosClientManagerFactory.getNfcosClientManager();
        client.setApduHandler(new TestCard());
        try {
            client.queryCount();
            fail();
        } catch (BusinessException e) {
            assertEquals("0021", e.getErrorMessage().getCode());
        }
    }
}
