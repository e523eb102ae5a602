package com.dalbelia.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenvetix.ocr.bankcard.camera.ScanCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The bank-card OCR licence stays in force: without the maker's licence nothing is recognised. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BankCardLicenceTest {

    @Test
    public void scannerFrameGivesNoNumberWithoutLicence() {
        BankCardRecogUtils utils = new BankCardRecogUtils(RuntimeEnvironment.getApplication());
        int[] edges = new int[4];
        String[] result = utils.recognizeNV21(new byte[64 * 48 * 3 / 2], 64, 48, edges, new int[1],
                new int[32000], "");
        assertNotEquals("0", result[0]);
        assertNull(result[1]);
    }

    @Test
    public void lscModeRefusesTheLicence() {
        ModeAuthFileResult modes = new ModeAuthFileOperate().parseAuthMode("14:lsc\n11:file");
        assertTrue(modes.isLscAuthMode("14"));
        assertTrue(modes.isFileMode("11"));
        assertNotEquals(0, modes.authLscFile("14", "ANY-KEY", "com.fenvetix.cardwatch", "app", "company"));
        assertNotEquals(0, modes.authorizeByKey("14", "ANY-KEY"));
    }

    @Test
    public void authServiceRefuses() {
        AuthService service = Robolectric.setupService(AuthService.class);
        AuthService.authBinder binder = (AuthService.authBinder) service.onBind(new Intent());
        AuthParameterMessage message = new AuthParameterMessage();
        message.b = "devcode";
        assertNotEquals(0, binder.authenticate(message));
    }

    @Test
    public void scanScreenOpensWithRefusingEngine() {
        ScanCameraActivity activity = Robolectric.buildActivity(ScanCameraActivity.class, new Intent())
                .setup().get();
        assertEquals(false, activity.isFinishing());
    }

    @Test
    public void closedScanScreenLeavesNoReceiver() {
        Robolectric.buildActivity(ScanCameraActivity.class, new Intent()).setup().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("showresylt")).isEmpty());
    }
}
