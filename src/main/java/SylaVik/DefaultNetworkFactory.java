/*
 * Implements NetworkFactory over the JDK's own socket and file classes, so each method either
 * passes straight through to one JDK call or adds a small guard first. The buffer-size setters
 * apply a size only when it exceeds 2048 bytes. The temp-file methods fall back to the default
 * temp directory when the given one is missing. Random-access files are opened read-write and
 * sized to a requested length.
 */
package SylaVik;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 *  Default implementation built on the JDK socket and file classes.
 */
class DefaultNetworkFactory implements NetworkFactory {

    /**
     * Returns false for every socket, without looking at the socket.
     */
    public boolean isEnabled(DatagramSocket socket) {
        return false;
    }

    public void setSocketReceiveBuffer(Socket socket, int size) throws SocketException {
        // Sizes of 2048 or less are ignored, so the socket keeps its current buffer size; for
        // example, 1024 changes nothing and 4096 is applied.
        if (size > 2048) {
            socket.setReceiveBufferSize(size); 
        }
    }

    public void setSocketSendBuffer(Socket socket, int size) throws SocketException {
        if (size > 2048) {
            socket.setSendBufferSize(size); 
        }
    }

    public DatagramSocket createDatagramSocket(InetAddress addr, int port, boolean reuse) 
            throws IOException {
        // The socket is created unbound so that the reuse-address flag can be set; the flag has to
        // be set before bind to take effect.
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(reuse);
        socket.bind(new InetSocketAddress(addr, port));
        return socket;
    }

    public void connectSocket(DatagramSocket socket, InetAddress addr, int port) 
            throws IllegalArgumentException, SecurityException {
        socket.connect(addr, port);                                                                                                  
    }

    public void setDatagramReceiveBuffer(DatagramSocket socket, int size) throws SocketException {
        if (size > 2048) {
            socket.setReceiveBufferSize(size); 
        }
    }

    public void setDatagramSendBuffer(DatagramSocket socket, int size) throws SocketException {
        if (size > 2048) {
            socket.setSendBufferSize(size); 
        }
    }

    public void setPacketData(DatagramPacket packet, byte[] buf, int off, int len) {
        packet.setData(buf, off, len);
    }

    public File createTempFile() throws ServiceException {
        return createTempFileIn(null);
    }

    @Override
    public File createTempFileIn(String tmpDir) throws ServiceException {
        try {
            // Use the given directory only if it exists; otherwise the default one.
            File dir=null;
            // A null, empty or nonexistent directory leaves dir null, which makes createTempFile
            // use the system default temp directory. The file name gets the "ipw" prefix and the
            // default suffix.
            if (tmpDir!=null && tmpDir.length()>0) {
                dir = new File(tmpDir);
                if (!dir.exists()) {
                    dir=null;
                } 
            }
            
            // Create file and return a reference to it.
            return File.createTempFile("ipw", null, dir);
        }
        catch (IOException e) {
            // No temp directory or failure to create file.
            String msg = "Error creating temporary file: " + ServiceException.messageOf(e);
            // Any IOException is rethrown as ServiceException code 285, with the cause's message
            // added to the text.
            throw new ServiceException(285, msg);
        }
    }

    public File[] listRoots() {
        return File.listRoots();
    }
    
    public RandomAccessFile openRandomAccessFile(String path, long length) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "rw");
        // After setLength the file is exactly length bytes long, growing or truncating as needed.
        // The file pointer also sits at length, so later writes append; for example, a length of
        // 100 leaves the pointer at 100.
        file.seek(length);
        file.setLength(length);
        return file;
    }
}
