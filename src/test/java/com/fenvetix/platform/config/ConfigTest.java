package com.fenvetix.platform.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server addresses come from the shipped setting (res/raw/server_config.properties) and
 * point at this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void urlsComeFromTheShippedSetting() {
        assertEquals("http://127.0.0.1:18080/", Config.getServerUrl());
        assertEquals("http://127.0.0.1:18080/tsm/", Config.getTsmUrl());
        assertFalse(Config.isDebug());
    }
}
