/*
 * Groups the socket buffer, datagram socket and file calls behind one interface, so the callers
 * depend only on these signatures and not on a concrete class; it holds no state and sets no call
 * order of its own.
 */
package SylaVik;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/** Creates the sockets and files the network components use. */
interface NetworkFactory {
	boolean isEnabled(DatagramSocket socket);

	void setSocketReceiveBuffer(Socket socket, int size) throws SocketException;

	void setSocketSendBuffer(Socket socket, int size) throws SocketException;

	DatagramSocket createDatagramSocket(InetAddress addr, int port, boolean reuse) throws IOException;

	void connectSocket(DatagramSocket socket, InetAddress addr, int port);

	void setDatagramReceiveBuffer(DatagramSocket socket, int size) throws SocketException;

	void setDatagramSendBuffer(DatagramSocket socket, int size) throws SocketException;

	void setPacketData(DatagramPacket packet, byte[] buf, int off, int len);

	/**
	 * Both temp-file methods report failure as ServiceException, unlike the socket and file-open
	 * methods, which throw IOException or SocketException.
	 */
	File createTempFile() throws ServiceException;

	File createTempFileIn(String tmpDir) throws ServiceException;

	File[] listRoots();

	RandomAccessFile openRandomAccessFile(String path, long length) throws IOException;
}
