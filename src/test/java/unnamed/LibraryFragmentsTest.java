/*
 * Runs small pieces of the library under Robolectric, each test building objects directly and
 * checking the observable result. The mDNS tests use one loopback UDP socket as the multicast
 * target, so packets the code sends can be read back and their DNS header fields checked by byte
 * offset. Other tests cover the video listener adapter, track selection forwarding, EGL surfaces,
 * JSON wrappers and models, and the cost chain. No test depends on another, but the mDNS test
 * reads the shared starter singleton keyed by its host.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.google.android.exoplayer2.source.chunk.MediaChunkIterator;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibraryFragmentsTest {

    @Test
    public void mdnsNamesAndPort() throws Exception {
        UniqueNameResolver.DefaultResolver resolver = new UniqueNameResolver.DefaultResolver();
        InetAddress address = InetAddress.getLoopbackAddress();
        // A host name that clashes gets "-N" inserted before ".local.", and a name that already
        // ends in "-1" is raised to "-2" rather than given a second suffix.
        assertEquals("host-1.local.", resolver.resolveUniqueName(address, "host.local.", UniqueNameResolver.NameKind.HOST));
        assertEquals("host-2.local.", resolver.resolveUniqueName(address, "host-1.local.", UniqueNameResolver.NameKind.HOST));
        // Service names use " (N)" instead, starting at 2 on the first clash, so "Name" becomes
        // "Name (2)" and "Name (2)" becomes "Name (3)".
        assertEquals("Name (2)", resolver.resolveUniqueName(address, "Name", UniqueNameResolver.NameKind.SERVICE));
        assertEquals("Name (3)", resolver.resolveUniqueName(address, "Name (2)", UniqueNameResolver.NameKind.SERVICE));
        // The port is read from the system property when set and otherwise falls back to the
        // standard mDNS port.
        assertEquals(Integer.parseInt(System.getProperty("net.mdns.port", "5353")), MdnsConstants.port);
    }

    @Test
    public void mdnsAnnouncerSendsItsRoundsAndResolverAsksAndFillsFromCache() throws Exception {
        long now = System.currentTimeMillis();
        // The socket is both the target the code sends to and the reader the test uses, so the
        // code under test never touches a real multicast group.
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            socket.setSoTimeout(5000);
            DnsHost host = new DnsHost("printer.local.");
            host.group = InetAddress.getLoopbackAddress();
            host.port = socket.getLocalPort();
            host.cache.add(DnsRecordEntry.address("printer.local.", InetAddress.getByName("192.168.1.7"), 120, now));
            host.cache.add(DnsRecordEntry.service("Printer._ipp._tcp.local.", 631, "printer.local.", 120, now));
            Announcer announcer = new Announcer(host);
            // Two rounds are expected, each one an announcement packet.
            announcer.start(host.timer, 0, 20);
            for (int round = 0; round < 2; round++) {
                DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
                socket.receive(packet);
                ByteBuffer message = ByteBuffer.wrap(packet.getData());
                // In the DNS header, offset 2 holds the flags: 0x8400 is a response with the
                // authoritative-answer bit set.
                assertEquals(0x8400, message.getShort(2) & 0xffff);
                // Offset 6 is the answer count: both cached records, the address and the service,
                // go into every round.
                assertEquals(2, message.getShort(6));
            }
            // Announcing finishes on the timer thread, so this polls for up to 100 × 50 ms = 5 s
            // until the host is marked announced and a renewer task exists.
            for (int wait = 0; wait < 100 && (!host.isAnnounced() || TaskStarter.Factory.getInstance().getStarter(host).renewer == null); wait++) {
                Thread.sleep(50);
            }
            assertTrue(host.isAnnounced());
            assertEquals(DnsState.ANNOUNCED, announcer.state);
            assertNotNull(TaskStarter.Factory.getInstance().getStarter(host).renewer);

            DnsCache cache = new DnsCache("lo");
            cache.group = InetAddress.getLoopbackAddress();
            cache.port = socket.getLocalPort();
            cache.recordCache.add(DnsRecordEntry.service("Printer._ipp._tcp.local.", 631, "printer.local.", 120, now));
            cache.recordCache.add(DnsRecordEntry.text("Printer._ipp._tcp.local.", new byte[]{3, 'a', '=', '1'}, 120, now));
            cache.recordCache.add(DnsRecordEntry.address("printer.local.", InetAddress.getByName("192.168.1.7"), 120, now));
            ServiceInfo info = new ServiceInfo("Printer._ipp._tcp.local.");
            ServiceInfoResolver resolver = new ServiceInfoResolver(cache, info);
            // These values are already filled by the constructor alone, taken from the cache
            // before any packet is sent.
            assertEquals(631, info.port);
            assertEquals("printer.local.", info.getHostname());
            assertEquals(InetAddress.getByName("192.168.1.7"), info.addresses.get(0));
            // The text record is length-prefixed, so the byte 3 plus "a=1" gives four bytes.
            assertEquals(4, info.text.length);

            // Emptying the addresses makes the resolver ask again: four questions whose last is an
            // AAAA query, and the three cached records go in as known answers.
            info.addresses.clear();
            DnsOutgoing query = resolver.addAnswers(resolver.addQuestions(new DnsOutgoing(0)));
            assertEquals(4, query.questions.size());
            assertEquals(DnsType.TYPE_AAAA, query.questions.get(3).type);
            assertEquals(3, query.answers.size());
            resolver.run();
            DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
            socket.receive(packet);
            // Offset 4 is the question count, so the packet actually sent carries the same four
            // questions as the query built above.
            assertEquals(4, ByteBuffer.wrap(packet.getData()).getShort(4));
            resolver.cancel();
            // Cancelling has to unregister the resolver from the cache, or the cache would keep
            // notifying it.
            assertTrue(cache.listeners.isEmpty());
        }
    }

    @Test
    public void videoPlayerHelpers() {
        // The filter is called with 4 and the frame id T, I, T, 2 and must reject it.
        assertFalse(Id3FrameFilter.INSTANCE.evaluate(4, 'T', 'I', 'T', '2'));
        List<String> events = new ArrayList<>();
        VideoListenerAdapter adapter = new VideoListenerAdapter(new VideoEventHandler() {
            @Override
            public void onFirstFrame() {
                events.add("first");
            }

            @Override
            public void onVideoSize(int width, int height) {
                events.add(width + "x" + height);
            }
        });
        adapter.onRenderedFirstFrame();
        adapter.onVideoSizeChanged(640, 360, 90, 1f);
        // Rotation and pixel ratio are dropped from the size callback, and surface size changes
        // are not forwarded at all, so only two events are recorded.
        adapter.onSurfaceSizeChanged(10, 10);
        assertEquals(List.of("first", "640x360"), events);
        List<Object> forwarded = new ArrayList<>();
        // The proxy records the arguments of every call, so the test can see what the helper
        // passes on without a real track selection.
        ExoTrackSelection selection = (ExoTrackSelection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ExoTrackSelection.class}, (proxy, method, args) -> {
                    forwarded.addAll(Arrays.asList(args));
                    return null;
                });
        TrackSelectionUtil.updateSelectedTrack(selection, 1L, 2L, 3L, Collections.emptyList(), new MediaChunkIterator[0]);
        // The three longs must arrive first and in the same order.
        assertEquals(Arrays.asList(1L, 2L, 3L), forwarded.subList(0, 3));
        assertNull(MediaSourceDefaults.getTag(null));
    }

    @Test
    public void eglWindowSurfaceIsCreatedMadeCurrentAndReleased() {
        EglCore core = new EglCore();
        EglWindowSurface surface = new EglWindowSurface(core);
        // A SurfaceTexture backs the window surface here, so no on-screen view is needed.
        surface.createWindowSurface(new SurfaceTexture(0));
        assertNotEquals(EGL14.EGL_NO_SURFACE, surface.eglSurface);
        surface.makeCurrent();
        surface.releaseSurface();
        // Releasing puts the handle back to EGL_NO_SURFACE and the width to -1, the state of a
        // surface not yet created.
        assertEquals(EGL14.EGL_NO_SURFACE, surface.eglSurface);
        assertEquals(-1, surface.width);
        // Runs with a null first argument and location 3, and must not throw.
        new UniformVec3Uploader(null, 3, new float[]{1f, 0.5f, 0f}).run();
    }

    @Test
    public void jsonModelsAndHelpers() throws Exception {
        JsonWrapper json = new JsonWrapper(new JSONObject("{\"on\":true,\"o\":{\"a\":1},\"l\":[1,2]}"));
        assertTrue(json.getBooleanOr("on", false));
        // The default is returned only when the key is missing; a present key returns its stored
        // value.
        assertTrue(json.getBooleanOr("missing", true));
        assertEquals(1, json.getObject("o").getInt("a"));
        // Asking for an object or an array under a key of another type gives an empty one rather
        // than null, so callers can chain without checks.
        assertEquals(0, json.getObject("on").length());
        assertEquals(2, json.getArray("l").length());
        assertEquals(0, json.getArray("o").length());

        LiveChatFanFundingEventDetails bundle = new LiveChatFanFundingEventDetails();
        // The setters return the bundle so calls chain; a string amount is converted to
        // BigInteger, and 5000000000 is beyond the int range.
        bundle.set("amountMicros", "5000000000").set("currency", "EUR").set("extra", 7);
        assertEquals(new BigInteger("5000000000"), bundle.amountMicros);
        assertEquals("EUR", bundle.currency);
        // A key with no matching field is kept in the bundle and read back with get.
        assertEquals(7, bundle.get("extra"));
        LiveChatFanFundingEventDetails copy = bundle.copy();
        copy.setDynamic("currency", "USD");
        // Changing the copy leaves the original as it was, so the copy does not share its fields.
        assertEquals("EUR", bundle.currency);

        ThumbnailDetails details = new ThumbnailDetails();
        details.set("default", new JSONObject("{\"url\":\"http://img/d.jpg\",\"width\":120,\"height\":90}"));
        // The JSON key "default" lands in the field default__, since default is a Java keyword.
        assertEquals("http://img/d.jpg", details.default__.url);
        assertEquals(Long.valueOf(120), details.default__.width);
        assertNull(details.high);

        ReflectiveProperty length = new ReflectiveProperty() {
            @Override
            public Object get(Object receiver) {
                return ((String) receiver).length();
            }
        };
        // Both invoke and the descriptor's call go through the overridden get.
        assertEquals(5, length.invoke("hello"));
        assertEquals(3, length.descriptor().call("abc"));

        // The shared instance carries no stack trace.
        assertEquals(0, PrecomputedException.INSTANCE.getStackTrace().length);
        System.setProperty("http.agent", "Agent\u00e9/1.0");
        // A non-ASCII character in http.agent is replaced by '?' in the User-Agent header.
        assertEquals("Agent?/1.0", ServiceContract.DEFAULT.getHeaders().get("User-Agent"));
    }

    @Test
    public void costStateAppendsAndCompares() {
        CostState literal = CostState.INITIAL.appendLiteral(0).appendLiteral(1);
        // Each appended literal adds to the cost, and two literals give 18 + 8 here.
        assertEquals(18 + 8, literal.cost);
        assertEquals(2, literal.length);
        CostState flushed = literal.flushLiterals(2);
        assertEquals(0, flushed.length);
        // Flushing sets the pending literal count to zero and leaves a LiteralNode that starts at
        // index 0 as the previous link.
        assertEquals(0, ((LiteralNode) flushed.previous).start);
        CostState digit = CostState.INITIAL.appendCopy(2, 5);
        assertEquals(5 + 4, digit.cost);
        assertEquals(2, digit.type);
        CostState shifted = digit.appendDistance(4, 3);
        assertEquals(9 + 9, shifted.cost);
        // A distance adds a node, so the CommandNode two links back holds value 0.
        assertEquals(0, ((CommandNode) shifted.previous.previous).value);
        assertEquals("DIGIT bits=9 bytes=0", digit.toString());
        // INITIAL dominates a longer state but not the other way round, so the check is not
        // symmetric.
        assertTrue(CostState.INITIAL.dominates(digit));
        assertFalse(digit.dominates(CostState.INITIAL));
    }
}
