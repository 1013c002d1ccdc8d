/*
 * Checks AbstractServerListener through Greeter, which always reports a free slot, writes one
 * greeting line to each accepted socket and records errors in errors. The test holds the first
 * port of the range open, so listening must report an error for that port, bind to a later one in
 * the range, serve a client, and release the port once listening is turned off.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.*;
import java.util.*;
import org.junit.jupiter.api.Test;

class ServerListenerTest {
	final List<String> errors = Collections.synchronizedList(new ArrayList<>());

	class Greeter extends AbstractServerListener {
		Greeter() {
			super(null);
		}

		protected boolean hasFreeSlot() {
			return true;
		}

		protected boolean handleSocket(Socket socket) {
			try {
				socket.getOutputStream().write("hello\n".getBytes());
			} catch (IOException e) {
			}
			return false;
		}

		protected void onError(int code, String message) {
			errors.add(message);
		}
	}

	@Test
	void listensOnTheFirstFreePortOfTheRangeAndAcceptsAClient() throws Exception {
		try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			int taken = busy.getLocalPort();
			Greeter server = new Greeter();
			server.config("LocalHost=127.0.0.1");
			server.setPortRange(taken + "-" + (taken + 20));
			server.setListening(true);
			assertTrue(server.isListening());
			int port = server.getLocalPort();
			assertTrue(port > taken && port <= taken + 20);
			// The occupied first port of the range produces at least one onError call before a
			// free port is found.
			assertFalse(errors.isEmpty());
			try (Socket client = new Socket("127.0.0.1", port)) {
				assertEquals("hello", new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
			}
			server.setListening(false);
			assertFalse(server.isListening());
			// Once listening is off, the port refuses new connections.
			assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port).close());
		}
	}
}
