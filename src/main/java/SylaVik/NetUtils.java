/*
 * Static helpers that wrap JDK calls for array copying, thread monitors, host name resolution, map
 * access, socket addresses and reader creation. The socket helpers return 0 or an empty string for
 * a null socket, and resolution failures surface as StreamException.
 */
package SylaVik;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

class NetUtils {

    static public void copyBytes(byte[] source, int sourceOff, byte[] target, int targetOffset, int length) {
        System.arraycopy(source, sourceOff, target, targetOffset, length);
    }

    static public Thread currentThread() {
        return Thread.currentThread();
    }

    /**
     * The caller must hold target's monitor, or the JDK throws IllegalMonitorStateException;
     * waitFor has the same rule.
     */
    static public void notifyAll(Object target) {
        target.notifyAll();
    }

    /**
     * The timeout is in milliseconds, and 0 waits until notified. An interrupt is swallowed, and
     * because wait clears the interrupt status when it throws, the caller cannot tell that the
     * wait was interrupted.
     */
    static public void waitFor(Object target, int timeout) {
        try {
            target.wait(timeout);
        } catch (InterruptedException err) {
            // ignore
        }
    }

    static public String getLocalHostName() throws StreamException {
        String res = "";

        try {
            res = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            throw new StreamException(e);
        }

        return res;
    }

    static public boolean isIpv6(InetAddress address) {
        return (address instanceof Inet6Address);
    }

    /**
     * Returns the first address of the requested family in resolver order and never falls back to
     * the other family. For example, if a host resolves to [IPv4, IPv6], preferIpv6 true returns
     * the IPv6 entry and false returns the IPv4 one. A host with only IPv4 addresses throws when
     * preferIpv6 is true.
     */
    static public InetAddress resolveAddress(String host, boolean preferIpv6) {
        InetAddress[] addresses = null;
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (Exception ex) {
            // Any lookup failure, including an unknown host, is rethrown as StreamException.
            throw new StreamException(ex);
        }
        for (int i = 0; i < addresses.length; i++) {
            if (preferIpv6 && isIpv6(addresses[i])) {
                return addresses[i];
            }
            if (!preferIpv6 && !isIpv6(addresses[i])) {
                return addresses[i];
            }
        }
        throw new StreamException (0, "Could not detect an IPv" + (preferIpv6 ? "6" : "4")
                + " address for hostname \"" + host + "\".");
    }

    static public String resolveHostAddress(String host, boolean preferIpv6) throws StreamException {
        InetAddress address = resolveAddress(host, preferIpv6);
        return address.getHostAddress();
    }

    static public String getLocalHostAddress(boolean preferIpv6) throws StreamException {
        String host = getLocalHostName();
        return resolveHostAddress(host, preferIpv6);
    }

    static public String getDefaultHostAddress() {
        // Resolves the local host name to an IPv4 address only.
        return getLocalHostAddress(false);
    }

    static public Object mapGet(Map map, Object key) {
        return map.get(key);
    }

    static public void mapPut(Map map, Object key, Object value) {
        map.put(key, value);
    }

    static public SimpleIterator mapKeys(Map map) {
        // A Hashtable is cloned first, so the iterator walks the keys present at this moment and
        // is not disturbed by later changes to the original. Any other map is iterated live.
        if (map instanceof Hashtable) {
            Hashtable ht = (Hashtable) map;
            map = (Map) ht.clone();
        }
        return iteratorOf(map.keySet());
    }

    static public SimpleIterator iteratorOf(Collection collection) {
        return new CollectionIterator(collection.iterator());
    }

    static public int mapSize(Map map) {
        return map.size();
    }

    static public int getServerPort(ServerSocket serverSocket) {
        // A null socket gives 0, and an unbound socket gives -1 from getLocalPort.
        if (serverSocket == null) return 0;

        return serverSocket.getLocalPort();
    }

    static public String getServerHostAddress(ServerSocket serverSocket) {
        if (serverSocket == null) return "";

        return serverSocket.getInetAddress().getHostAddress();
    }

    static public String getSocketHostAddress(Socket socket) {
        if (socket == null) return "";

        return socket.getInetAddress().getHostAddress();
    }

    static public int getSocketPort(Socket socket) {
        if (socket == null) return 0;

        return socket.getPort();
    }

    static public BufferedReader newReader(InputStream stream, String encoding) {
        InputStreamReader r = null;
            try {
                // An unknown encoding name falls back to the platform default charset instead of
                // failing.
                r = new InputStreamReader(stream, encoding);
            } catch (UnsupportedEncodingException e) {
                r = new InputStreamReader(stream);
            }
        return new BufferedReader(r);
    }

}
