/*
 * Tests IpHelper's three calls against a local HttpDnsServer started in the constructor. JUnit
 * builds a new instance for each test, so every test gets a fresh server, which @After stops.
 * Callbacks append to answers or errors, and await idles the main looper until their combined size
 * reaches a target. The second test shows that bad input fails at once, while an unreachable
 * server fails later.
 */
package com.fentenix.service.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fentenix.stub.HttpDnsServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IpHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final HttpDnsServer dns;
    private final List<NetResult> answers = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final RespCallback callback = new RespCallback() {
        @Override
        public void onResp(NetResult res) {
            answers.add(res);
        }

        @Override
        public void onError(NetResult res) {
            errors.add(String.valueOf(res));
        }
    };

    public IpHelperTest() throws Exception {
        dns = new HttpDnsServer();
        // Published before any IpHelper call in this instance.
        System.setProperty(IpHelper.HTTP_DNS_SETTING, dns.getAddress());
    }

    @After
    public void stop() {
        dns.stop();
    }

    private void await(int count) throws InterruptedException {
        // Counts errors too, so a failure also ends the wait. It gives up after about five seconds
        // without failing and leaves the asserts to report.
        for (int i = 0; i < 500 && answers.size() + errors.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void checksAndUploadReachTheDnsService() throws Exception {
        String host = "http://localhost:" + dns.getPort() + "/login";
        IpHelper.checkIp(context, "127.0.0.1", host, callback);
        await(1);
        // checkIp echoes the host and puts the resolved IP in response.
        assertEquals(host, answers.get(0).getHost());
        assertEquals("127.0.0.1", answers.get(0).getResponse());

        IpHelper.checkTencentIp(context, "127.0.0.1", host, callback);
        await(2);
        // checkTencentIp puts the IP in data and leaves response null.
        assertEquals("127.0.0.1", answers.get(1).getData());
        assertNull(answers.get(1).getResponse());

        IpHelper.uploadData(context, "http://" + dns.getAddress() + "/upload", "{\"dn\":\"localhost\"}", "localhost", "127.0.0.1", callback);
        await(3);
        assertEquals("localhost", answers.get(2).getDomain());
        assertEquals("127.0.0.1", answers.get(2).getIp());
        // The server recorded exactly the uploaded body, once.
        assertEquals("[{\"dn\":\"localhost\"}]", dns.getUploads().toString());
        assertEquals(0, errors.size());
    }

    @Test
    public void missingSourceAndUnreachableServiceAreErrors() throws Exception {
        // An empty source IP, and on the next call an empty host, report an error at once, with no
        // await.
        IpHelper.checkIp(context, "", "http://localhost:" + dns.getPort() + "/", callback);
        assertEquals(1, errors.size());
        IpHelper.checkIp(context, "127.0.0.1", "", callback);
        assertEquals(2, errors.size());
        // The stopped server's port is reused so the request reaches nothing; that error arrives
        // asynchronously, hence the await.
        dns.stop();
        IpHelper.checkIp(context, "127.0.0.1", "http://localhost:" + dns.getPort() + "/", callback);
        await(3);
        assertEquals(3, errors.size());
        assertEquals(0, answers.size());
    }
}
