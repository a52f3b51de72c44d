/*
 * Runs the app's active measurements end to end against a local HTTP server and a local UDP echo
 * server. Both are created before each test and stopped after it. Config JSON is loaded into the
 * shared test config provider before a module is built. The module then measures, stores its row
 * in SQLite, and the test reads the tables back. The other tests drive the paced UDP sender, the
 * page-scraping video resolvers and the URL connectors directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import standins.measurement.MeasurementTestServer;
import standins.measurement.UdpEchoServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActiveTestsTest {
    private Application app;
    private MeasurementTestServer http;
    private UdpEchoServer udp;
    private File pages;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The production code reads its context from this static field, so it must be set before
        // any module is built.
        AppContext.context = app;
        // Modules check network state while measuring, so the permission is granted for every
        // test.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // The HTTP server serves files written to this folder. The video test writes its pages
        // here.
        pages = Files.createTempDirectory("pages").toFile();
        http = new MeasurementTestServer(pages);
        udp = new UdpEchoServer();
    }

    @After
    public void tearDown() {
        http.stop();
        udp.stop();
    }

    private static String udpTest(int port) {
        // Each train sends 5 bursts of 2 packets, so 5 × 2 = 10 packets. That matches the 10
        // timestamps and the 10 losses asserted below.
        return "{\"host\": \"127.0.0.1\", \"remote_port\": " + port + ", \"packet_count\": 5, \"burst_size\": 2,"
                + " \"packet_size\": 40, \"send_interval\": 10, \"duration\": 500}";
    }

    /**
     * Reads the first column of the first row, which suits single-value aggregate queries such as
     * `count(*)`.
     */
    private static long count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void speedTestStoresRowNotifiesAndChainsUdp() throws Exception {
        // Sets download to 200000 bytes and upload to 100000. With `udp_probability_post_speed` at
        // 100, the test can rely on a UDP run following the speed test.
        TestConfigProvider.getInstance().config.loadFromJson("{\"settings\": {\"speed_url\": \"" + http.url("/speed")
                + "\", \"speed_download_bytes\": 200000, \"speed_upload_bytes\": 100000, \"udp_probability_post_speed\": 100},"
                + " \"udp_tests\": {\"tests\": [" + udpTest(udp.getPort()) + "]}}");
        SignalStrengthMonitor.Holder.INSTANCE.start();
        // Idles the monitor's own looper so its start-up work has run before the speed test
        // begins.
        Shadows.shadowOf(((PhoneStateMonitor) SignalStrengthMonitor.Holder.INSTANCE).handlerThread.getLooper()).idle();
        // `running` is static, so it is cleared in case an earlier run in this process left it
        // set.
        SpeedTestModule.running = false;
        SpeedTestModule test = new SpeedTestModule();
        final CountDownLatch done = new CountDownLatch(1);
        test.listeners.add(done::countDown);
        RoutineInstruction ri = new RoutineInstruction("speeds_wifi", MeasurementType.CORE_X_SPEED, true);
        ri.runVideo = true;
        test.configure(ri);
        // The listener counts down the latch when the module reports done. The wait gives up after
        // 20 s.
        assertTrue(done.await(20, TimeUnit.SECONDS));

        try (Cursor rows = test.getCursor()) {
            assertTrue(rows.moveToFirst());
            assertEquals(200000, rows.getLong(rows.getColumnIndex("DL_BYTES")));
            assertTrue(rows.getDouble(rows.getColumnIndex("UL_SPEED")) > 0);
            assertEquals("speeds_wifi", rows.getString(rows.getColumnIndex("TAG")));
            int id = rows.getInt(rows.getColumnIndex("_id"));
            // Deletes by id range from this row to itself, which removes just this row. The table
            // count below then drops to 0.
            test.deleteRows(id, id);
        }
        assertEquals(0, count(SpeedDatabase.database, "select count(*) from speed"));
        SQLiteDatabase udpDb = DatabaseProvider.Holder.INSTANCE.database;
        // The chained UDP run is written in the background, so the test polls for up to about 10 s
        // for its row.
        for (int i = 0; i < 100 && count(udpDb, "select count(*) from udp where TYPE = 'udp_after_speed'") == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, count(udpDb, "select count(*) from udp where TYPE = 'udp_after_speed'"));
        // `finished` is set after the listeners are called, so the test polls up to about 5 s more
        // before asserting it.
        for (int i = 0; i < 50 && !test.finished; i++) {
            Thread.sleep(100);
        }
        assertTrue(test.finished);
        SignalStrengthMonitor.Holder.INSTANCE.stop();
    }

    @Test
    public void udpTrainIsEchoedOrLostAndStored() throws Exception {
        TestConfigProvider.getInstance().config.loadFromJson("{\"udp_tests\": {\"tests\": [" + udpTest(udp.getPort()) + "]}}");
        UdpDataCollector collector = new UdpDataCollector();
        collector.configure(new RoutineInstruction("udp_try", MeasurementType.CORE_X_UDP, true));
        UdpTestResult result = collector.resultHolder.result;
        // Against a live echo server, every one of the 10 packets comes back.
        assertEquals(0, result.getLostCount());
        assertEquals(10, result.detailedTimestamps.split(",").length);
        SQLiteDatabase db = DatabaseProvider.Holder.INSTANCE.database;
        assertEquals(0, count(db, "select UDP_LOST from udp where TYPE = 'udp_try'"));

        int silentPort = udp.getPort();
        // The port is kept but the echo server is stopped. Packets to it then get no answer and
        // all count as lost.
        udp.stop();
        TestConfigProvider.getInstance().config.loadFromJson("{\"udp_tests\": {\"tests\": [" + udpTest(silentPort) + "]}}");
        UdpDataCollector silent = new UdpDataCollector();
        silent.configure(new RoutineInstruction("udp_silent", MeasurementType.CORE_X_UDP, true));
        assertEquals(10, silent.resultHolder.result.getLostCount());
        assertEquals(10, count(db, "select UDP_LOST from udp where TYPE = 'udp_silent'"));
    }

    @Test
    public void pacedSendingSendsAllOrWhatWasSentWhenInterrupted() throws Exception {
        final List<String> events = new ArrayList<>();
        final List<List<SendResult>> finished = new ArrayList<>();
        PacketSender.SendListener listener = new PacketSender.SendListener() {
            public void onStart() {
                events.add("start");
            }

            public void onFinished(List<SendResult> sent) {
                finished.add(sent);
            }

            public void onError(Exception e) {
                events.add("error");
            }
        };
        DatagramChannel channel = DatagramChannel.open().connect(new InetSocketAddress("127.0.0.1", udp.getPort()));
        UdpTestSession session = new UdpTestSession(new UdpTestConfig(new JSONObject(
                "{\"packet_count\": 4, \"send_interval\": 10, \"packet_size\": 20}"), false, false, false), false);
        // Sends all 4 packets with no interruption, so the first `onFinished` gets 4 results.
        new PacedPacketSender(session, channel, new byte[4], listener).sendPaced(System.nanoTime());
        assertEquals(4, finished.get(0).size());

        UdpTestSession longSession = new UdpTestSession(new UdpTestConfig(new JSONObject(
                "{\"packet_count\": 100, \"send_interval\": 20, \"packet_size\": 20}"), false, false, false), false);
        final PacedPacketSender sender = new PacedPacketSender(longSession, channel, new byte[4], listener);
        Thread thread = new Thread(() -> sender.sendPaced(System.nanoTime()));
        thread.start();
        Thread.sleep(100);
        thread.interrupt();
        thread.join(5000);
        // The second `onFinished` call gets only what was sent before the interrupt. That is more
        // than none and fewer than 100, and `onError` is the last event.
        int sent = finished.get(1).size();
        assertTrue(sent > 0 && sent < 100);
        assertEquals("error", events.get(events.size() - 1));
        channel.close();
    }

    @Test
    public void videoResolversPickTheStreamOrFail() throws Exception {
        // This page carries three entries: itags 137 and 140 under `adaptive_fmts`, and 22 under
        // `url_encoded_fmt_stream_map`.
        Files.write(new File(pages, "abc").toPath(), ("<script>var c = {\"adaptive_fmts\":\"itag=137\\u0026url=http%3A%2F%2F127.0.0.1%2Fv137,"
                + "itag=140\\u0026url=http%3A%2F%2F127.0.0.1%2Fa140\",\"url_encoded_fmt_stream_map\":"
                + "\"itag=22\\u0026url=http%3A%2F%2F127.0.0.1%2Fv22\"};</script>").getBytes());
        Files.write(new File(pages, "fb").toPath(), "x = {sd_src:\"http://127.0.0.1/sd.mp4\",hd_src:\"http%3A%2F%2F127.0.0.1%2Fhd.mp4\"}".getBytes());
        Files.write(new File(pages, "none").toPath(), "no video here".getBytes());
        final List<String> failures = new ArrayList<>();
        final FetchManager owner = new FetchManager();
        FetchCallback callback = new FetchCallback(owner, null, null) {
            @Override
            public void onFailure() {
                failures.add("failed");
            }
        };
        ConnectionEvaluator evaluator = new ConnectionEvaluator(app);
        String pageUrl = http.url("/page/%s");

        new ItagUrlResolver(evaluator, "HD_1080", new StreamMapParser()).fetch("abc", pageUrl, callback);
        // For `HD_1080` the result is a split stream: the 137 link as the video and the 140 link
        // as the audio. Both are kept exactly as they appear in the page.
        SplitStreamResult split = (SplitStreamResult) owner.result;
        assertEquals("http%3A%2F%2F127.0.0.1%2Fv137", split.url);
        assertEquals("http%3A%2F%2F127.0.0.1%2Fa140", split.audioUrl);
        new ItagUrlResolver(evaluator, "HD", new StreamMapParser()).fetch("abc", pageUrl, callback);
        // For `HD` the resolver takes the itag 22 link from the other map, again as it appears in
        // the page.
        assertEquals("http%3A%2F%2F127.0.0.1%2Fv22", owner.result.url);

        new SourceUrlResolver(evaluator, "SD").fetch("fb", pageUrl, callback);
        assertEquals("http://127.0.0.1/sd.mp4", owner.result.url);
        new SourceUrlResolver(evaluator, "HD").fetch("fb", pageUrl, callback);
        // The source resolver returns the `hd_src` link in decoded form, although the page holds
        // it encoded.
        assertEquals("http://127.0.0.1/hd.mp4", owner.result.url);
        assertTrue(failures.isEmpty());
        new SourceUrlResolver(evaluator, "HD").fetch("none", pageUrl, callback);
        // A page with neither source key goes to `onFailure` once and does not throw.
        assertEquals(1, failures.size());
    }

    @Test
    public void connectorsOpenWithTheirTimeoutsAndHeaders() throws Exception {
        UrlConnector connector = new UrlConnector(new NamedEndpoint("speed", http.url("/speed?bytes=10")));
        HttpURLConnection connection = connector.openConnection();
        assertEquals(2000, connection.getConnectTimeout());
        assertEquals(1000, connection.getReadTimeout());
        // `identity` encoding keeps the body uncompressed, so the content length equals the 10
        // bytes asked for in the query.
        assertEquals("identity", connection.getRequestProperty("Accept-Encoding"));
        assertEquals(200, connection.getResponseCode());
        assertEquals(10, connection.getContentLength());
        connection.disconnect();

        HttpsURLConnection secure = (HttpsURLConnection) new InsecureSslUrlConnection(
                new NamedEndpoint("tls", "https://127.0.0.1:1/"), 3000L).openConnection();
        assertEquals(3000, secure.getConnectTimeout());
        assertNotNull(secure.getSSLSocketFactory());
        assertTrue(secure.getSSLSocketFactory() instanceof CustomSslSocketFactory);
    }
}
