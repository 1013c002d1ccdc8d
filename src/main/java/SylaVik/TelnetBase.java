package SylaVik;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TCP (or, when secure, TLS) client under a telnet session: connects, writes text and bytes with
 * 0xFF (IAC) doubled, writes raw commands, and hands every block received to {@link #parseInput} on a
 * reader thread, which calls {@link #onEnd()} when the peer closes.
 */
public abstract class TelnetBase {
	protected boolean secure = false;
	protected int port = 23;
	protected int baudRate = 0;
	protected String host = "";
	protected int timeout = 60;

	private Socket socket;
	private OutputStream out;
	private Thread reader;
	private volatile boolean connected = false;

	/** @param owner the component (or listener) using the session; @param secure Boolean.TRUE for TLS */
	protected TelnetBase(Object owner, Object secure) {
		// Only Boolean.TRUE selects TLS; null or any other object means plain TCP.
		this.secure = Boolean.TRUE.equals(secure);
	}

	public void setPort(int port) throws TelnetException {
		if (port < 0 || port > 65535)
			throw new TelnetException(4002, "Port out of range: " + port);
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public boolean isConnected() {
		return connected;
	}

	/** Opens the session to host on the current port. */
	public void connect(String host) throws TelnetException {
		// An open session is closed first; its reader then ends with onEnd but no onError.
		if (connected)
			disconnect();
		reset();
		this.host = host;
		initBaudRate();
		try {
			socket = secure ? SSLSocketFactory.getDefault().createSocket() : new Socket();
			if (secure) {
				SSLParameters params = ((SSLSocket) socket).getSSLParameters();
				params.setEndpointIdentificationAlgorithm("HTTPS"); // the certificate must name the host
				((SSLSocket) socket).setSSLParameters(params);
			}
			// timeout is in seconds and connect takes milliseconds, so 60 becomes 60000.
			socket.connect(new InetSocketAddress(host, port), timeout * 1000);
			out = socket.getOutputStream();
		} catch (IOException e) {
			// connected stays false, so writeRaw refuses with 4005 rather than use a null stream.
			socket = null;
			throw new TelnetException(e, 4003, "Cannot connect to " + host + ":" + port + ": " + e.getMessage());
		}
		connected = true;
		final InputStream in;
		try {
			in = socket.getInputStream();
		} catch (IOException e) {
			disconnect();
			throw new TelnetException(e, 4003, e.getMessage());
		}
		reader = new Thread(() -> readLoop(in), "telnet " + host + ":" + port);
		reader.setDaemon(true);
		reader.start();
	}

	public void connect(String host, int port) throws TelnetException {
		setPort(port);
		connect(host);
	}

	public void disconnect() {
		connected = false;
		if (socket != null)
			try {
				socket.close();
			} catch (IOException e) {
			}
	}

	private void readLoop(InputStream in) {
		byte[] buffer = new byte[4096];
		try {
			int n;
			// read returns -1 when the peer closes. Each block is copied because buffer is
			// refilled on the next read.
			while ((n = in.read(buffer)) > 0)
				parseInput(java.util.Arrays.copyOf(buffer, n), false);
		} catch (IOException e) {
			// After disconnect the closed socket throws here too; connected is false then, so no
			// error is reported.
			if (connected)
				onError(4004, "Connection error: " + e.getMessage());
		}
		connected = false;
		onEnd();
	}

	/** Writes text (ISO-8859-1) with IAC doubled, and flushes. */
	protected void writeText(String text) throws TelnetException {
		byte[] b = text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		writeRange(b, 0, b.length);
	}

	/** Writes a byte range with IAC doubled. */
	protected void writeRange(byte[] b, int offset, int count) throws TelnetException {
		ByteQueue escaped = new ByteQueue();
		for (int i = offset; i < offset + count; i++) {
			escaped.add(b[i]);
			// -1 is the byte 0xFF (IAC). Sent twice, it reads as one data byte at the peer, e.g.
			// {0x41, 0xFF} goes out as {0x41, 0xFF, 0xFF}.
			if (b[i] == -1)
				escaped.add(b[i]);
		}
		writeRaw(escaped.toArray());
	}

	/** Writes bytes as they are (telnet commands). */
	protected void writeRaw(byte[] b) throws TelnetException {
		if (!connected)
			throw new TelnetException(4005, "Not connected.");
		try {
			// Writes from several threads are serialized, so commands and data never mix within
			// one write.
			synchronized (this) {
				out.write(b);
			}
		} catch (IOException e) {
			throw new TelnetException(e, 4004, "Cannot send: " + e.getMessage());
		}
	}

	protected void flush(boolean wait) throws TelnetException {
		try {
			// out is null before the first connect and after reset; flushing then does nothing.
			if (out != null)
				out.flush();
		} catch (IOException e) {
			throw new TelnetException(e, 4004, "Cannot send: " + e.getMessage());
		}
	}

	/** Reports an error of the session and closes it. */
	protected void raise(TelnetException e) {
		onError(e.getErrorCode(), e.getMessage());
		disconnect();
	}

	void reset() {
		disconnect();
		socket = null;
		out = null;
	}

	void resetState() {
		host = "";
	}

	void initBaudRate() {
		baudRate = computeBaudRate();
	}

	/** The line speed reported to the peer when asked; 0 when not known. */
	int computeBaudRate() {
		return 0;
	}

	public abstract void parseInput(byte[] b, boolean escaped);

	public void onNotice(int code, String message) {
	}

	public void onSession(String key, int timeout, String txid, String server) {
	}

	public void onFailure(int code, String message) {
	}

	public void onError(int code, String message) {
	}

	public void onEnd() {
	}
}
