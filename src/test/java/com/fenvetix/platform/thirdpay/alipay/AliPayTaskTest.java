package com.fenvetix.platform.thirdpay.alipay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AliPayTaskTest {

    @Test
    public void anOrderIsAnsweredUnpaidBySplitStatus() {
        PayResult result = AliPayTask.payOrder(null, "partner=\"1\"&out_trade_no=\"42\"&total_fee=\"0.01\"");
        assertEquals("4000", result.getResultStatus());
        assertEquals("", result.getResult());
    }

    @Test
    public void aPaidAnswerIsSplitIntoItsParts() {
        PayResult result = new PayResult("resultStatus={9000};memo={ok};result={success=\"true\"}");
        assertEquals("9000", result.getResultStatus());
        assertEquals("ok", result.getMemo());
        assertEquals("success=\"true\"", result.getResult());
    }
}
