// Stands in for the UDP test reflector that can't be had here: on localhost, it sends every
// datagram it gets back to its sender, until stopped.
package standins.measurement;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UdpEchoServer implements Runnable {
    public final DatagramSocket socket;
    public volatile int echoed;

    public UdpEchoServer() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread thread = new Thread(this, "UdpEchoServer");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                socket.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                echoed++;
            } catch (IOException e) {
                return;
            }
        }
    }

    public void stop() {
        socket.close();
    }
}
