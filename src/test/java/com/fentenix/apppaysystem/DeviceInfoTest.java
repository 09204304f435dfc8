package com.fentenix.apppaysystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void deviceFactsComeFromTheContext() {
        DeviceInfo info = DeviceInfo.getInstance();
        info.init(RuntimeEnvironment.getApplication());
        assertEquals(32, info.getDeviceHash().length());
        assertNotNull(info.getNetworkType());
        assertEquals("com.solrozo.endlesswintercn", info.getPackageName());
    }
}
