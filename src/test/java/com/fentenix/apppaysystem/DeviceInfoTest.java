package com.fentenix.apppaysystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fentenix.apppaysystem.crypto.Digest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private static NetworkInfo network(int type, int subtype, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, subtype,
                true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void deviceFactsComeFromTheDevice() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putString(context.getContentResolver(), Settings.System.ANDROID_ID, "a1b2c3");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, true));
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        DeviceInfo info = DeviceInfo.getInstance();
        info.init(context);

        assertEquals(Digest.hash(info.getDeviceId() + "a1b2c3" + WifiMac.getMacAddress()), info.getDeviceHash());
        NetworkHelper.refreshNetwork();
        assertEquals("wifi", info.getNetworkType());
        assertEquals(Carrier.CHINA_UNICOM, NetworkHelper.getCarrier());
        assertEquals("com.solrozo.endlesswintercn", info.getPackageName());

        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(NetworkHelper.refreshNetwork());
        assertFalse(NetworkHelper.refreshNetwork());
        assertEquals("none", info.getNetworkType());
    }

    @Test
    public void networkTypeFollowsTheConnection() {
        NetworkState parser = NetworkState.getInstance();
        assertEquals("none", parser.parse(null).getType().getName());
        assertEquals("none", parser.parse(network(ConnectivityManager.TYPE_WIFI, 0, false)).getType().getName());
        assertEquals("2g", parser.parse(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true)).getType().getName());
        assertEquals("3g", parser.parse(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP, true)).getType().getName());
        assertEquals("4g", parser.parse(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true)).getType().getName());
        assertEquals("5g", parser.parse(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true)).getType().getName());
        assertEquals("other", parser.parse(network(ConnectivityManager.TYPE_ETHERNET, 0, true)).getType().getName());
    }

    @Test
    public void carrierComesFromTheSimOperator() {
        assertEquals(Carrier.CHINA_MOBILE, Carrier.fromSimOperator("46007"));
        assertEquals(Carrier.CHINA_TELECOM, Carrier.fromSimOperator("46011"));
        assertEquals(Carrier.OTHER, Carrier.fromSimOperator("310260"));
        assertEquals(Carrier.NONE, Carrier.fromSimOperator(""));
        assertEquals(Carrier.NONE, Carrier.fromSimOperator(null));
    }
}
