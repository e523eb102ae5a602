package com.fenvetix.platform.request.zhengxin.lklencrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonEncryptTest {

    @Test
    public void dataEncryptedUnderASessionKeyDecryptsWithIt() throws Exception {
        String key = CommonEncrypt.generateKey();
        assertEquals(16, key.length());
        assertNotEquals(key, CommonEncrypt.generateKey());

        String data = "{\"mobile\":\"13800000000\",\"_guid\":\"abc\"}";
        String encrypted = CommonEncrypt.encrypt(key, data);
        assertNotEquals(data, encrypted);
        assertEquals(data, CommonEncrypt.decrypt(key, encrypted));
    }

    @Test(expected = Exception.class)
    public void anotherKeyCannotDecrypt() throws Exception {
        String encrypted = CommonEncrypt.encrypt("0123456789abcdef", "a longer text to decrypt");
        // a wrong key gives bad padding (or, rarely, other text)
        assertEquals("a longer text to decrypt", CommonEncrypt.decrypt("fedcba9876543210", encrypted));
    }
}
