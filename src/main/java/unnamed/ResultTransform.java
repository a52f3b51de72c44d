/*
 * Takes an InetAddress array and returns its first element; an empty array throws
 * ArrayIndexOutOfBoundsException.
 */
package unnamed;

import java.net.InetAddress;

/**
 * Picks the first of a host's looked-up addresses.
 */
public class ResultTransform {
    public final EventLoop loop;

    public ResultTransform(EventLoop loop) {
        this.loop = loop;
    }

    public Object apply(Object addresses) {
        return ((InetAddress[]) addresses)[0];
    }
}
