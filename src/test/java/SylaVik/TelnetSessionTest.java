package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.*;
import java.util.concurrent.*;
import org.junit.jupiter.api.Test;

class TelnetSessionTest implements TelnetListener {
	final ByteArrayOutputStream received = new ByteArrayOutputStream();
	final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	TelnetSession session;

	public void onDo(int option) {
		session.sendWont(option);
		events.add("do " + option);
	}
	public void onData(byte[] data) { synchronized (received) { received.writeBytes(data); } }
	public void onSubnegotiation(byte[] data) { events.add("sb " + data[0] + " " + data[1]); }
	public void onEnd() { events.add("end"); }
	public void onByte(int command) { }
	public void onNotice(int code, String message) { }
	public void onSession(String key, int timeout, String txid) { }
	public void onFailure(int code, String message) { }
	public void onDont(int option) { }
	public void onWill(int option) { }
	public void onWont(int option) { }
	public void onError(int code, String message) { events.add("error " + code); }

	/** A loopback telnet peer: asks DO TTYPE, expects WONT TTYPE and a framed subnegotiation, answers a line. */
	static void peer(ServerSocket server) {
		try (Socket s = server.accept()) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			out.write(new byte[] { -1, -3, 24 });
			out.write("Hello\r\n".getBytes());
			byte[] wont = in.readNBytes(3);
			byte[] sb = in.readNBytes(8);
			String line = new BufferedReader(new InputStreamReader(in)).readLine();
			out.write(new byte[] { -1, -6, 24, 1, -1, -16 });
			out.write(("echo " + (wont[1] == -4 ? "wont " : "? ") + (sb[1] == -6 && sb[7] == -16 ? "sb " : "? ") + line + "\r\n").getBytes());
		} catch (IOException e) {
		}
	}

	@Test
	void sessionNegotiatesAndExchangesALine() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> peer(server)).start();
			session = new TelnetSession(this, null);
			session.connect("127.0.0.1", server.getLocalPort());
			assertEquals("do 24", events.poll(5, TimeUnit.SECONDS));
			session.sendSubnegotiationData(new byte[] { 24, 0, 'V', 'T' });
			session.sendString("ping\r\n");
			assertEquals("sb 24 1", events.poll(5, TimeUnit.SECONDS));
			assertEquals("end", events.poll(5, TimeUnit.SECONDS));
			assertEquals("Hello\r\necho wont sb ping\r\n", received.toString());
		}
	}

	@Test
	void sslSessionDefaultsToPort992() {
		assertEquals(992, new TelnetSession(this, Boolean.TRUE).getPort());
	}
}
