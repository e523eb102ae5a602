package com.fenvetix.cswiper6.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.newland.me.B1Watch;
import com.newland.me.module.security.GetDeviceInfo;
import com.newland.mtype.conn.BluetoothConnectListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.manage.FileType;
import com.newland.mtype.module.common.tlvmsgmanage.PersonalParams;
import com.newland.mtype.util.ISOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** CSwiperController drives the B1 watch stand-in through the Newland SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CSwiperControllerTest {

    /** Records what the controller tells its listeners. */
    static class Events implements CSwiperController.CSwiperStateChangedListener, CSwiperController.EmvControllerListener {
        final List<String> messages = new ArrayList<String>();
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch online = new CountDownLatch(1);
        final CountDownLatch ended = new CountDownLatch(1);
        volatile EmvTransController controller;
        volatile EmvTransInfo info;

        public void onDeviceInfo(String deviceName, String address, int rssi) {}
        public void onDecodeResult(CSwiperController.DecodeResult decodeResult) {}
        public void onPowerOn() {}
        public void onPowerOff() {}
        public void onSwipeStart() {}
        public void onDeviceReady() {}
        public void onDeviceBusy() {}
        public void onDeviceIdle() {}
        public void onMessage(String message) { messages.add(message); }
        public void onSwipeEnd() {}
        public void onDeviceClosed() {}
        public void onTransactionResult(String PAN, String serialNo, String mac, int IcType, int IsSetAid,
                                        int icCase, String tractData, String cardInfo, String cardSequence, String AppMode) {}

        public void onEmvStart(EmvTransController controller, EmvTransInfo transInfo) {
            this.controller = controller;
            this.info = transInfo;
            started.countDown();
        }
        public void onCardInfo(EmvTransInfo transInfo) { info = transInfo; }
        public void onOnlineCardInfo(boolean sign, EmvTransInfo transInfo) { online.countDown(); }
        public void onEmvEnd() { ended.countDown(); }
    }

    static CSwiperController connect(String address, Events events) throws Exception {
        CSwiperController controller = new CSwiperController(RuntimeEnvironment.getApplication(), events, events);
        assertTrue(controller.initBluetooth(new String[]{"btaddr:" + address}));
        final boolean[] state = new boolean[2];
        controller.connect(new BluetoothConnectListener() {
            public void isConnected(boolean isConnected, int status) {
                state[0] = true;
                state[1] = isConnected;
            }
        });
        for (int i = 0; i < 400 && !state[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("connect reported", state[0] && state[1]);
        return controller;
    }

    @Test
    public void connectsAndReadsDeviceInfoBatteryAndPersonalParams() throws Exception {
        String address = "C0:11:22:33:45:01";
        B1Watch.find(address).setBattery(100);
        CSwiperController controller = connect(address, new Events());

        GetDeviceInfo info = controller.getDeviceInfo2();
        assertEquals(B1Watch.find(address).getSerialNumber(), info.getFenvetixSn());
        assertEquals(Integer.valueOf(100), controller.getBatteryLevel());
        B1Watch.find(address).setBattery(37);
        assertEquals(Integer.valueOf(37), controller.getBatteryLevel());

        PersonalParams params = new PersonalParams();
        params.setHeight(180);
        params.setWeight(0);
        params.setSex(1);
        controller.setPersonalParams(params);
        PersonalParams back = controller.getPersonalParams();
        assertEquals(180, back.getHeight());
        // a weight of 0 is not sent, so the watch keeps its own
        assertEquals(60, back.getWeight());
        assertEquals(1, back.getSex());
    }

    @Test
    public void powersTheCardAndExchangesApdus() throws Exception {
        String address = "C0:11:22:33:45:02";
        B1Watch.find(address).setBalance("A000000333010102", 2550);
        CSwiperController controller = connect(address, new Events());

        assertNotNull(controller.powerOnCard(ICCardSlot.IC1));
        byte[] select = controller.callCard(ICCardSlot.IC1, ISOUtils.hex2byte("00A4040008A000000333010102"));
        assertTrue(ISOUtils.hexString(select).endsWith("9000"));
        assertEquals("000009F69000", ISOUtils.hexString(controller.callCard(ICCardSlot.IC1, ISOUtils.hex2byte("805C000204"))));
        controller.powerOffCard(ICCardSlot.IC1);
        assertFalse(B1Watch.find(address).isPowered(0));
    }

    @Test
    public void emvRunIsApprovedOnlineAndShowsInTheTradeDetails() throws Exception {
        String address = "C0:11:22:33:45:03";
        Events events = new Events();
        CSwiperController controller = connect(address, events);
        assertTrue(controller.setMerchantName("Noodle Bar"));
        assertEquals(0, controller.readTradeDetails().size());

        controller.startEmv(new BigDecimal("8.50"));
        assertTrue(events.started.await(5, TimeUnit.SECONDS));
        assertEquals(2, events.info.getAidSelectMap().size());
        events.controller.selectApplication(ISOUtils.hex2byte("A000000333010101"));
        assertTrue(events.online.await(5, TimeUnit.SECONDS));
        assertEquals(B1Watch.find(address).getPan("A000000333010101"), events.info.getCardNo());

        SecondIssuanceRequest answer = new SecondIssuanceRequest();
        answer.setAuthorisationResponseCode("00");
        controller.startSecondIssuance(answer);
        assertTrue(events.ended.await(5, TimeUnit.SECONDS));

        List details = controller.readTradeDetails();
        assertEquals(1, details.size());
        TradeDetail trade = (TradeDetail) details.get(0);
        assertEquals(new BigDecimal("850"), trade.getAmount());
        assertEquals("Noodle Bar", trade.getReferenceNo());
    }

    @Test
    public void declinedEmvRunLogsNothing() throws Exception {
        String address = "C0:11:22:33:45:04";
        Events events = new Events();
        CSwiperController controller = connect(address, events);
        controller.startEmv(new BigDecimal("1.00"));
        assertTrue(events.started.await(5, TimeUnit.SECONDS));
        events.controller.selectApplication(ISOUtils.hex2byte("A000000333010101"));
        assertTrue(events.online.await(5, TimeUnit.SECONDS));
        SecondIssuanceRequest answer = new SecondIssuanceRequest();
        answer.setAuthorisationResponseCode("05");
        controller.startSecondIssuance(answer);
        assertTrue(events.ended.await(5, TimeUnit.SECONDS));
        assertEquals(0, controller.readTradeDetails().size());
    }

    @Test
    public void startedEmvRunCanBeCancelled() throws Exception {
        String address = "C0:11:22:33:45:05";
        Events events = new Events();
        CSwiperController controller = connect(address, events);
        controller.startEmv(new BigDecimal("2.00"));
        assertTrue(events.started.await(5, TimeUnit.SECONDS));
        controller.cancelEmv(false);
        assertTrue(events.ended.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void profileOfAnotherNameLeavesTheWatchScriptsInPlace() throws Exception {
        String address = "C0:11:22:33:45:06";
        CSwiperController controller = connect(address, new Events());
        String profile = "MAIN_START(bus)\r\nAID_START(A1)\r\nscript\r\nAID_END\r\n";
        controller.writeFile2(new ByteArrayInputStream(profile.getBytes("GBK")), FileType.SCRIPT, "bus");
        assertNotNull(B1Watch.find(address).getFile("SCRIPT/A1"));
        try {
            controller.writeFile2(new ByteArrayInputStream(profile.getBytes("GBK")), FileType.SCRIPT, "metro");
            fail("a profile of another name is refused");
        } catch (Exception expected) {
        }
        assertNotNull(B1Watch.find(address).getFile("SCRIPT/A1"));
    }
}
