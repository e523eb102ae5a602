package com.fenvetix.platform.watch.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenvetix.platform.watch.bean.LKLDeviceInfo;
import com.fenvetix.platform.watch.bean.LKLICCardInfo;
import com.fenvetix.platform.watch.bean.LKLPersonalInfo;
import com.fenvetix.platform.watch.bean.LKLTradeDetail;
import com.fenvetix.platform.watch.listener.LKLDeviceConnectListener;
import com.fenvetix.platform.watch.listener.WatchControllerListener;
import com.newland.me.B1Watch;
import com.newland.me.module.emv.level2.PbocTransLog;
import com.newland.mtype.util.ISOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** FenvetixB1Adapter drives the B1 watch stand-in through CSwiperController and the Newland SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FenvetixB1AdapterTest {

    static FenvetixB1Adapter connect(String address, WatchControllerListener listener) throws Exception {
        FenvetixB1Adapter adapter = new FenvetixB1Adapter(RuntimeEnvironment.getApplication());
        adapter.setControllerListener(listener);
        HashMap<String, String> config = new HashMap<String, String>();
        config.put("btaddr", address);
        adapter.setConfig(config);
        final boolean[] state = new boolean[2];
        adapter.setConnectListener(new LKLDeviceConnectListener() {
            @Override
            public void onConnectStateChanged(boolean connected, int newState) {
                state[0] = true;
                state[1] = connected;
            }
        });
        for (int i = 0; i < 400 && !state[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("connect reported", state[0]);
        assertTrue(state[1]);
        return adapter;
    }

    @Test
    public void aFailedLinkLeavesTheAdapterUnbonded() throws Exception {
        FenvetixB1Adapter adapter = new FenvetixB1Adapter(RuntimeEnvironment.getApplication());
        final boolean[] reported = new boolean[1];
        adapter.setConnectListener(new LKLDeviceConnectListener() {
            @Override
            public void onConnectStateChanged(boolean connected, int newState) {
                reported[0] = true;
            }
        });
        for (int i = 0; i < 400 && !reported[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(reported[0]);
        assertFalse(adapter.isBonded());
    }

    @Test
    public void connectsAndReadsDeviceInfoBatteryAndPersonalInfo() throws Exception {
        String address = "C0:11:22:33:44:01";
        B1Watch.find(address).setBattery(100);
        FenvetixB1Adapter adapter = connect(address, null);

        LKLDeviceInfo info = adapter.getDeviceInfo();
        assertEquals(B1Watch.find(address).getSerialNumber(), info.getSn());
        assertEquals(100, adapter.getStepCount());

        LKLPersonalInfo person = new LKLPersonalInfo();
        person.setHeight(175);
        person.setWeight(68);
        person.setAge(1);
        adapter.setPersonalInfo(person);
        LKLPersonalInfo back = adapter.getPersonalInfo();
        assertEquals(175, back.getHeight());
        assertEquals(68, back.getWeight());
        assertEquals(1, back.getAge());
    }

    @Test
    public void powersTheCardAndExchangesApdus() throws Exception {
        String address = "C0:11:22:33:44:02";
        B1Watch.find(address).setBalance("A000000333010101", 1000);
        FenvetixB1Adapter adapter = connect(address, null);

        adapter.startScan();
        byte[] select = adapter.transceive(ISOUtils.hex2byte("00A4040008A000000333010101"));
        assertTrue(ISOUtils.hexString(select).endsWith("9000"));
        byte[] balance = adapter.transceive(ISOUtils.hex2byte("805C000204"));
        assertEquals("000003E89000", ISOUtils.hexString(balance));
        adapter.stopScan();
        assertFalse(B1Watch.find(address).isPowered(0));
    }

    @Test
    public void emvRunGoesOnlineAndLogsTheApprovedTrade() throws Exception {
        String address = "C0:11:22:33:44:03";
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch online = new CountDownLatch(1);
        final CountDownLatch ended = new CountDownLatch(1);
        final LKLICCardInfo[] card = new LKLICCardInfo[1];
        FenvetixB1Adapter adapter = connect(address, new WatchControllerListener() {
            @Override
            public void onEmvStart() {
                started.countDown();
            }

            @Override
            public void onCardInfo(LKLICCardInfo cardInfo) {
                card[0] = cardInfo;
            }

            @Override
            public void onOnlineCardInfo(boolean sign, LKLICCardInfo cardInfo) {
                online.countDown();
            }

            @Override
            public void onEmvEnd() {
                ended.countDown();
            }
        });
        adapter.setDeviceName("Coffee");
        assertEquals(0, adapter.queryTradeDetails("").size());

        adapter.setAuthKey("156", "12.34");
        assertTrue(started.await(5, TimeUnit.SECONDS));
        adapter.deleteFile("");
        assertTrue(online.await(5, TimeUnit.SECONDS));
        assertNotNull(card[0]);
        String pan = B1Watch.find(address).getPan("A000000333010101");
        assertEquals(pan.substring(0, 6), card[0].getCardNumber().substring(0, 6));
        assertTrue(card[0].getCardNumber().contains("*"));

        adapter.bindAccount("00", "");
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        List trades = adapter.queryTradeDetails("");
        assertEquals(1, trades.size());
        LKLTradeDetail trade = (LKLTradeDetail) trades.get(0);
        assertEquals(new BigDecimal("1234"), trade.getTradeAmount());
        assertEquals("Coffee", trade.getMerchantName());
    }

    @Test
    public void tradeDetailsKeepTheTerminalCountryApartFromTheCurrency() throws Exception {
        String address = "C0:11:22:33:44:04";
        // a trade logged by a terminal in Germany, in euro
        B1Watch.find(address).addPbocLog(new PbocTransLog(ISOUtils.hex2byte("240501"), ISOUtils.hex2byte("101500"),
                ISOUtils.hex2byte("000000000850"), new byte[6], ISOUtils.hex2byte("0276"), ISOUtils.hex2byte("0978"),
                new byte[20], new byte[] {0x00}));
        FenvetixB1Adapter adapter = connect(address, null);
        LKLTradeDetail trade = (LKLTradeDetail) adapter.queryTradeDetails("").get(0);
        assertEquals("276", trade.getCountryCode());
        assertEquals("978", trade.getCurrencyCode());
    }
}
