/*
 * Runs a UDP packet test in one blocking call to configure: it prepares the session's timestamp
 * arrays and watchers, opens and connects a DatagramChannel to the configured server, starts a
 * receiving and a sending thread, waits for both, tears down and publishes a UdpTestResult. Both
 * constructors install a UdpTestCallback pointing back here, and getSingleResult exposes the
 * result once finish runs.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class UdpSpeedTest extends CheckTaskBase implements CheckTask {

	public transient UdpTestSession session;
	public transient UdpResultProvider resultProvider;

	public UdpSpeedTest()
	{
		super();

		// The default constructor tests against a randomly chosen configuration.
		session = new UdpTestSession(TestConfigProvider.getInstance().getRandomTestConfig(), false);
		resultProvider = new UdpResultProvider();
		session.callback = new UdpTestCallback(this);
	}

	public UdpSpeedTest(UdpTestSession session)
	{
		this.session = session;
		this.resultProvider = new UdpResultProvider();
		session.callback = new UdpTestCallback(this);
	}

	@Override
	public int getResultCount() {
		return -1;
	}

	@Override
	public void configure(RoutineInstruction instruction) {
		UdpTestSession udpSession = session;
		Context context = AppContext.context;
		// The session's running flag makes a call during a test in progress do nothing.
		if (!udpSession.running.getAndSet(true))
		{
			UdpTestConfig config = udpSession.config;
			int packetCount = config.packetCount;
			// Sized per run, e.g. packetCount 100 and burstSize 5 give 100 and 500 slots, all
			// starting at -1 so any slot never written stays -1 in the result.
			long[] timestamps = udpSession.timestamps = new long[packetCount];
			udpSession.detailedTimestamps = new long[packetCount * config.burstSize];
			Arrays.fill(timestamps, -1L);
			Arrays.fill(udpSession.detailedTimestamps, -1L);
			udpSession.eventLog.clear();
			// Throwing null raises a NullPointerException when the session has no callback.
			if (udpSession.callback == null) {
				throw null;
			}
			udpSession.tracker.start(context);
			udpSession.connectionChanged = false;
			ConnectionEvaluator evaluator = new ConnectionEvaluator(context);
			ConnectionChangeListener listener = new ConnectionChangeListener(udpSession);
			(udpSession.connectionWatcher = new ConnectionWatcher(evaluator, listener)).start();
			// one count each for the sending and the receiving thread
			udpSession.latch = new CountDownLatch(2);
			ThreadChecker threadChecker = ThreadChecker.Holder.INSTANCE;
			Thread.currentThread();
			if (threadChecker == null) {
				throw null;
			}
			String hostAddress;
			try {
				udpSession.channel = DatagramChannel.open();
				InetSocketAddress localAddress = new InetSocketAddress(udpSession.config.localPort);
				DatagramSocket socket = udpSession.channel.socket();
				socket.setReceiveBufferSize(524288);
				socket.getSoTimeout();
				socket.bind(localAddress);
				InetAddress remoteAddress = InetAddress.getByName(udpSession.config.host);
				hostAddress = remoteAddress.getHostAddress();
				InetSocketAddress remoteSocketAddress = new InetSocketAddress(remoteAddress, udpSession.config.remotePort);
				// Connecting limits the channel to this server, and its socket then reports a
				// remote address, which the check below relies on.
				udpSession.channel.connect(remoteSocketAddress);
			} catch (IOException e) {
				// On a socket or lookup failure the error is logged and the server address is
				// recorded as empty.
				udpSession.eventLog.logError(e, udpSession.snapshot());
				hostAddress = "";
			}
			udpSession.serverAddress = hostAddress;
			DatagramChannel channel = udpSession.channel;
			// A missing or unconnected channel skips sending and receiving but still reaches
			// teardown and the result.
			if (channel != null && channel.socket().getInetAddress() != null)
			{
				byte[] token = new byte[4];
				new Random().nextBytes(token);
				udpSession.startTime = AppContext.currentTime();
				udpSession.eventLog.logEvent("START", null, udpSession.snapshot());
				DatagramChannel receiveChannel = udpSession.channel;
				long receiveStartTime = udpSession.startTime;
				UdpReceiver receiver = new UdpReceiver(udpSession.config, receiveChannel, udpSession.new ReceiveHandler());
				new Thread(new ReceiverTask(receiver, receiveStartTime)).start();
				DatagramChannel sendChannel = udpSession.channel;
				long sendStartTime = udpSession.startTime;
				boolean randomPayload = udpSession.config.randomPayload;
				new Thread(new SenderTask(udpSession, sendChannel, token, randomPayload, sendStartTime)).start();
				try {
					// Blocks until both threads have counted down; an interrupt restores the flag
					// and moves on to teardown.
					udpSession.latch.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			else
			{
				udpSession.eventLog.logEvent("INVALID_DATAGRAM_CHANNEL", null, udpSession.snapshot());
			}
			// Only the call that flips running back to false closes the channel and stops the
			// watcher and tracker, so teardown happens once.
			if (udpSession.running.getAndSet(false))
			{
				ThreadChecker stopThreadChecker = ThreadChecker.Holder.INSTANCE;
				Thread.currentThread();
				if (stopThreadChecker == null) {
					throw null;
				}
				try {
					udpSession.channel.close();
					udpSession.channel.socket().close();
				} catch (IOException ignored) {
				}
				ConnectionWatcher connectionWatcher = udpSession.connectionWatcher;
				if (connectionWatcher != null) {
					connectionWatcher.stop();
				}
				udpSession.tracker.stop();
			}
			udpSession.eventLog.logEvent("STOP", null, udpSession.snapshot());
			UdpTestResult.Builder builder = new UdpTestResult.Builder();
			String log = udpSession.eventLog.dump();
			UdpTestConfig resultConfig = udpSession.config;
			builder.duration = resultConfig.duration;
			builder.burstSize = resultConfig.burstSize;
			builder.packetSize = resultConfig.packetSize;
			builder.packetCount = resultConfig.packetCount;
			builder.sendInterval = resultConfig.sendInterval;
			builder.host = resultConfig.host;
			builder.serverAddress = udpSession.serverAddress;
			builder.timestamps = udpSession.format(udpSession.timestamps);
			builder.detailedTimestamps = udpSession.format(udpSession.detailedTimestamps);
			builder.connectionChanged = udpSession.connectionChanged;
			builder.log = log;
			UdpTestResult result = new UdpTestResult(builder);
			// The callback must be a UdpTestCallback; its speedTest is normally this object, since
			// both constructors install one pointing here.
			UdpTestCallback testCallback = (UdpTestCallback) udpSession.callback;
			if (testCallback == null) {
				throw null;
			}
			UdpSpeedTest speedTest = testCallback.speedTest;
			speedTest.resultProvider.result = result;
			speedTest.finish();
		}
	}

	@Override
	@Nullable
	public MeasurementType getType() {
		return MeasurementType.UDP;
	}

	@Override
	@Nullable
	public ContentValuesProvider getSingleResult() {
		// Returns the provider whose result is filled at the end of configure.
		return resultProvider;
	}
}
