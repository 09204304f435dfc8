/*
 * Runs the SDK's tools one after another the way a game would, printing each result instead of
 * asserting. It reads device facts, makes three HTTP DNS calls against a local HttpDnsServer, and
 * looks up the channel from an archive in the cache dir. It then sends the back key to a tagged
 * fragment and measures a MyListView. Only the DNS step waits: it polls the main looper until
 * three callbacks arrive or about five seconds pass, then stops the server.
 */
package com.fentenix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.fentenix.SdkEnvironment;
import com.fentenix.apppaysystem.DeviceInfo;
import com.fentenix.apppaysystem.NetworkHelper;
import com.fentenix.interfaces.fragment.HandleBackInterface;
import com.fentenix.interfaces.fragment.HandleBackUtil;
import com.fentenix.service.network.IpHelper;
import com.fentenix.service.network.NetResult;
import com.fentenix.service.network.RespCallback;
import com.fentenix.stub.HttpDnsServer;
import com.fentenix.ui.widget.MyListView;
import com.fentenix.utils.channel.ChannelUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's part: device facts, HTTP DNS, channel, back key, MyListView. */
@RunWith(RobolectricTestRunner.class)
public class SdkToolsExample {

    /**
     * Fragment that claims the back key. Its view is an empty FrameLayout because it only needs to
     * be added and shown.
     */
    public static class BackFragment extends Fragment implements HandleBackInterface {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(getActivity());
        }

        @Override
        public boolean onBackPressed() {
            System.out.println("fragment took the back key");
            // Returning true makes handleBackPress report the key as handled.
            return true;
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEnvironment.getInstance().init(activity);
        DeviceInfo info = DeviceInfo.getInstance();
        info.init(activity);
        System.out.println("device hash " + info.getDeviceHash() + ", network " + info.getNetworkType()
                + ", carrier " + NetworkHelper.getCarrier() + ", resolution " + info.getResolution()
                + ", disk " + info.getDiskSpace() + ", cpu " + info.getCpuInfo() + ", wifi " + info.getWifiScanResults());

        HttpDnsServer dns = new HttpDnsServer();
        // Points IpHelper at the local DNS server before any of the three calls.
        System.setProperty(IpHelper.HTTP_DNS_SETTING, dns.getAddress());
        List<String> answers = new ArrayList<>();
        RespCallback callback = new RespCallback() {
            @Override
            public void onResp(NetResult res) {
                answers.add("host " + res.getHost() + " response " + res.getResponse() + " data " + res.getData()
                        + " ip " + res.getIp() + " domain " + res.getDomain());
            }

            @Override
            public void onError(NetResult res) {
                answers.add("error");
            }
        };
        String host = "http://localhost:" + dns.getPort() + "/";
        IpHelper.checkIp(activity, "127.0.0.1", host, callback);
        IpHelper.checkTencentIp(activity, "127.0.0.1", host, callback);
        // Uploads a one-entry domain-to-IP map; the server keeps each body for getUploads().
        IpHelper.uploadData(activity, "http://" + dns.getAddress() + "/upload", "{\"localhost\":\"127.0.0.1\"}",
                "localhost", "127.0.0.1", callback);
        // Counts onError entries as well, so three answers of any kind end the wait; a timeout
        // just prints whatever arrived.
        for (int i = 0; i < 500 && answers.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("HTTP DNS " + answers + ", uploaded " + dns.getUploads());
        dns.stop();

        File apk = new File(activity.getCacheDir(), "game.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The archive's only entry is an empty META-INF marker; ChannelUtil is expected to
            // take the channel from that entry's name.
            zip.putNextEntry(new ZipEntry("META-INF/channel_huawei"));
        }
        // Points sourceDir at the new archive so the channel lookup reads it instead of the test
        // APK.
        activity.getApplicationInfo().sourceDir = apk.getPath();
        System.out.println("channel " + ChannelUtil.getChannel());

        // commitNow adds the fragment at once, so the tag lookup on the next line already finds
        // it.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, new BackFragment(), "pay").commitNow();
        // Only fragments whose tags are in the array are asked; "pay" is the tag given above.
        System.out.println("back key handled " + HandleBackUtil.handleBackPress(activity.getFragmentManager(), new String[] {"pay"}));

        MyListView list = new MyListView(activity, null);
        String[] rows = new String[50];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "row " + i;
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // Width is fixed at 480 px and height is unspecified, so the printed height is what the
        // list asks for to show all 50 rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        System.out.println("MyListView: " + rows.length + " rows measured " + list.getMeasuredHeight() + " px high");
    }
}
