package com.landicorp.ble.burst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleBurstTransferTest {

    @Test
    public void aCreditResponseTooShortForItsFieldsIsLeftToTheApp() {
        BleBurstTransfer burst = new BleBurstTransfer();
        assertEquals(0, burst.parseResponse(new byte[]{0x00, 0x24, 0x00, 0x17}, 0, 4, null));
        assertFalse(burst.hasCredit());
    }
}
