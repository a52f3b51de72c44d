/*
 * Holds the speed test so the session's owner can reach it when a run ends.
 */
package unnamed;

public class UdpTestCallback implements UdpTestSession.Callback {

	public final UdpSpeedTest speedTest;

	public UdpTestCallback(UdpSpeedTest speedTest) {
		this.speedTest = speedTest;
	}
}
