/*
 * Runs TelnetSession against peers on loopback sockets, with the test object as its
 * TelnetListener. Each test starts a peer thread, connects a session to the peer's port, then
 * polls the events queue, which the callbacks fill, in the expected order, and checks received
 * last. session must be set before connect, since onDo answers through it.
 */
package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.concurrent.*;
import javax.net.ssl.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TelnetSessionTest implements TelnetListener {
	final ByteArrayOutputStream received = new ByteArrayOutputStream();
	/**
	 * poll with a five-second timeout returns null if an event never comes, so a test fails
	 * instead of hanging.
	 */
	final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	TelnetSession session;

	/**
	 * Every requested option is refused: DO 24 sends WONT 24 and records "do 24".
	 */
	public void onDo(int option) {
		session.sendWont(option);
		events.add("do " + option);
	}
	public void onData(byte[] data) { synchronized (received) { received.writeBytes(data); } }
	/**
	 * The payload starts with the option byte, with the framing removed: IAC SB 24 1 IAC SE is
	 * recorded as "sb 24 1".
	 */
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
			// The four payload bytes arrive framed as IAC SB 24 0 V T IAC SE, eight bytes, so SB
			// sits at index 1 and SE at index 7.
			byte[] sb = in.readNBytes(8);
			String line = new BufferedReader(new InputStreamReader(in)).readLine();
			out.write(new byte[] { -1, -6, 24, 1, -1, -16 });
			// Echoes what it checked, so data ending in "echo wont sb ping" shows that all three
			// arrived in order; a mismatch shows as ? instead.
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

	@Test
	void subnegotiationSplitAcrossReadsIsDeliveredWhole() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					// The first write stops inside a subnegotiation, and the pause makes the rest
					// likely to come in a later read, so the session must keep the partial frame
					// and deliver it once while Hi and ! still pass as data.
					s.getOutputStream().write(new byte[] { 'H', 'i', -1, -6, 24 });
					Thread.sleep(300);
					s.getOutputStream().write(new byte[] { 1, -1, -16, '!' });
				} catch (Exception e) {
				}
			}).start();
			session = new TelnetSession(this, null);
			session.connect("127.0.0.1", server.getLocalPort());
			assertEquals("sb 24 1", events.poll(5, TimeUnit.SECONDS));
			assertEquals("end", events.poll(5, TimeUnit.SECONDS));
			assertEquals("Hi!", received.toString());
		}
	}

	@Test
	void secureSessionRefusesACertificateForAnotherHost(@TempDir Path dir) throws Exception {
		Path keys = dir.resolve("peer.p12");
		assertEquals(0, new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "peer",
			"-keyalg", "RSA", "-dname", "CN=peer.example", "-ext", "SAN=dns:peer.example", "-keystore", keys.toString(), "-storepass", "changeit",
			"-storetype", "PKCS12").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new ByteArrayInputStream(Files.readAllBytes(keys)), "changeit".toCharArray());
		KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		km.init(store, "changeit".toCharArray());
		TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tm.init(store);
		SSLContext tls = SSLContext.getInstance("TLS"), previous = SSLContext.getDefault();
		tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
		// The default is process-wide, so the finally block restores the previous one for other
		// tests.
		SSLContext.setDefault(tls);
		try (ServerSocket server = tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					s.getOutputStream().write("Hello\r\n".getBytes());
				} catch (IOException e) {
				}
			}).start();
			session = new TelnetSession(this, Boolean.TRUE);
			session.connect("127.0.0.1", server.getLocalPort());
			// The refused handshake yields error 4004 and then "end", with no data passed on.
			assertEquals("error 4004", events.poll(5, TimeUnit.SECONDS));
			assertEquals("end", events.poll(5, TimeUnit.SECONDS));
			assertEquals("", received.toString());
		} finally {
			SSLContext.setDefault(previous);
		}
	}
}
