/*
 * Checks that DeviceInfo and NetworkHelper take their facts from the device's system services. The
 * tests set the Android ID, the active network and the SIM operator through Robolectric shadows,
 * then read them back through the SDK. The first test also pins how the device hash is formed and
 * shows that refreshNetwork() reports whether the network changed. The second walks parallel
 * arrays of network kinds and SIM codes against expected results.
 */
package com.fentenix.apppaysystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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

    /**
     * The fourth argument marks the network as available; only the connected flag changes between
     * the states built here.
     */
    private static NetworkInfo network(int type, int subtype, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, subtype,
                true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    @Test
    public void deviceFactsComeFromTheDevice() {
        Context context = RuntimeEnvironment.getApplication();
        // Set before init; the expected hash below includes this value.
        Settings.System.putString(context.getContentResolver(), Settings.System.ANDROID_ID, "a1b2c3");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0, true));
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        DeviceInfo info = DeviceInfo.getInstance();
        info.init(context);

        // The hash is expected to be Digest.hash over device id, Android ID and MAC joined in that
        // order with no separator.
        assertEquals(Digest.hash(info.getDeviceId() + "a1b2c3" + WifiMac.getMacAddress()), info.getDeviceHash());
        assertNotEquals("02:00:00:00:00:02", WifiMac.getMacAddress());
        // The network type is read after an explicit refresh, so each check refreshes first.
        NetworkHelper.refreshNetwork();
        assertEquals("wifi", info.getNetworkType());
        assertEquals(Carrier.CHINA_UNICOM, NetworkHelper.getCarrier());
        assertEquals("com.solrozo.endlesswintercn", info.getPackageName());

        shadowOf(cm).setActiveNetworkInfo(null);
        // After the active network is dropped, the first refresh reports a change (true) and an
        // unchanged second refresh reports none (false).
        assertTrue(NetworkHelper.refreshNetwork());
        assertFalse(NetworkHelper.refreshNetwork());
        assertEquals("none", info.getNetworkType());
    }

    @Test
    public void networkTypeAndCarrierFollowTheDevice() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        DeviceInfo info = DeviceInfo.getInstance();
        info.init(context);
        // Paired by index with types: a disconnected wifi reads as none, the EDGE, HSPAP, LTE and
        // NR subtypes read as 2g to 5g, and ethernet reads as other.
        NetworkInfo[] networks = {network(ConnectivityManager.TYPE_WIFI, 0, false),
                network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true),
                network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP, true),
                network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true),
                network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true),
                network(ConnectivityManager.TYPE_ETHERNET, 0, true)};
        String[] types = {"none", "2g", "3g", "4g", "5g", "other"};
        for (int i = 0; i < networks.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(networks[i]);
            NetworkHelper.refreshNetwork();
            assertEquals(types[i], info.getNetworkType());
        }
        // Paired by index with carriers: an unlisted code gives OTHER and an empty one gives NONE.
        // No refresh is called here, so getCarrier() is expected to follow the SIM on every call.
        String[] sims = {"46007", "46011", "310260", ""};
        Carrier[] carriers = {Carrier.CHINA_MOBILE, Carrier.CHINA_TELECOM, Carrier.OTHER, Carrier.NONE};
        for (int i = 0; i < sims.length; i++) {
            shadowOf(tm).setSimOperator(sims[i]);
            assertEquals(carriers[i], NetworkHelper.getCarrier());
        }
    }
}
