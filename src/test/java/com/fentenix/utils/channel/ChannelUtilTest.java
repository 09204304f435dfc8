/*
 * Checks the order in which ChannelUtil.getChannel picks a channel. A channel saved in the SDK's
 * shared preferences comes first, unless it is "999". Next comes the name after
 * "META-INF/channel_" in the APK that sourceDir points to. Otherwise the result is "999", which
 * the test expects both for an empty suffix and for an APK file that does not exist. The single
 * test changes the prefs and the APK step by step, so each assertion depends on the state the
 * earlier steps left behind.
 */
package com.fentenix.utils.channel;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fentenix.SdkEnvironment;
import com.fentenix.utils.PhoneNumberChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

    /**
     * Writes a zip whose entries hold no data, because only entry names matter here. Every call
     * overwrites the same base.apk, so a later call replaces the earlier entries. Pointing
     * sourceDir at the file lets getChannel find it through the context.
     */
    private static void apk(Context context, String... entries) throws Exception {
        File apk = new File(context.getCacheDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
            }
        }
        context.getApplicationInfo().sourceDir = apk.getPath();
    }

    /**
     * commit() writes synchronously, so the saved channel is already there when the next
     * getChannel call reads it.
     */
    private static void prefs(Context context, String channel) {
        context.getSharedPreferences(PhoneNumberChecker.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(PhoneNumberChecker.KEY_CHANNEL, channel).commit();
    }

    @Test
    public void savedChannelElseApkChannelElse999() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SdkEnvironment.getInstance().init(context);
        apk(context, "classes.dex", "META-INF/channel_xiaomi");
        assertEquals("xiaomi", ChannelUtil.getChannel());
        prefs(context, "oppo");
        assertEquals("oppo", ChannelUtil.getChannel());
        // A saved "999" counts as no saved channel, so the APK's "xiaomi" comes back.
        prefs(context, "999");
        assertEquals("xiaomi", ChannelUtil.getChannel());
        // "channel_" with nothing after it gives no APK channel. With "999" still saved, the test
        // expects the fallback.
        apk(context, "classes.dex", "META-INF/channel_");
        assertEquals("999", ChannelUtil.getChannel());
        // The path names a file that is never created.
        context.getApplicationInfo().sourceDir = new File(context.getCacheDir(), "missing.apk").getPath();
        assertEquals("999", ChannelUtil.getChannel());
    }
}
