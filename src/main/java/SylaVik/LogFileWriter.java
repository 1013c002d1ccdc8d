/*
 * Drains a shared Vector of queued lines into a UTF-8 file opened for appending, and is meant to
 * run on its own thread. Each batch is flushed on its last line, or once more than 500 KB are
 * buffered. The file is rotated through StringUtil.rotateFile when buffered plus on-disk bytes
 * reach maxFileSize. The loop ends after stop() or after the queue stays empty past the two-second
 * interval, and the finally block closes the file.
 */
package SylaVik;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Vector;

class LogFileWriter implements Runnable{
	/**
	 * Static, so file operations are serialized across every instance, not just within one.
	 */
	private static Object fileLock = new Object();
	private static final int MAX_BUFFER_BYTES = 500 * 1024, FLUSH_INTERVAL_MS = 2000;
	private Vector pendingLines;
	private String filePath;
	/**
	 * currentFileSize is the on-disk length, reread at open, flush and close; bytesBuffered counts
	 * line bytes written since the last flush, excluding separators.
	 */
	private long maxFileSize, currentFileSize, bytesBuffered;
	private boolean stopped;
	BufferedWriter writer = null;

	public LogFileWriter(String filePath, long maxFileSize, Vector pendingLines){
		this.filePath = filePath;
		this.maxFileSize = maxFileSize;
		this.pendingLines = pendingLines;
		currentFileSize = 0;
		bytesBuffered = 0;
		stopped = false;
	}
	
	public void run(){
		stopped = false;
		if(StringUtil.isNullOrEmpty(filePath)){
			stopped = true;
			return;
		}
		try{
			open();
			// Idle deadline: it is pushed forward each time a batch is written.
			long forceFlush = now() + FLUSH_INTERVAL_MS;
			while(true){
				synchronized(pendingLines){
					int count = pendingLines.size();
					// leave once the queue has stayed empty for the whole interval
					if(now() > forceFlush && count == 0){
						break;
					}
					for(int i = 0; i < count; i++){
						writeLine((String) pendingLines.get(i), i == count - 1);
					}
					// Vector's own methods lock the Vector, so producers cannot add between the
					// writes and this clear.
					pendingLines.clear();
					// Checked only after draining, so lines already queued when stop() is called
					// are still written.
					if(stopped){
						break;
					}
					if(count == 0){
						// wait releases the Vector's monitor so producers can enqueue; it returns
						// on notify or after 100 ms.
						waitOn(pendingLines, 100);
					}
					else{
						forceFlush = now() + FLUSH_INTERVAL_MS;
					}
				}
			}
		}
		catch(Exception e){
		}
		finally{
			try{
				close();
				stopped = true;
			}
			catch(Exception e){
			}
		}
	}
	
	public void stop(){
		stopped = true;
	}
	
	public boolean isStopped(){
		return stopped;
	}
	
	private void open() throws Exception{
		synchronized(fileLock){
			if(writer == null){
				OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(filePath, true), "UTF-8");
				writer = new BufferedWriter(osw);
				// Append mode keeps existing content, so size accounting starts from the current
				// length.
				currentFileSize = new File(filePath).length();
				bytesBuffered = 0;
			}
		}
	}

	private void writeLine(String str, boolean forceFlush) throws Exception{
		synchronized(fileLock){
			if(writer != null && str != null){
				rotateIfNeeded();
				writer.write(str);
				writer.write(System.getProperty("line.separator"));
				bytesBuffered += StringUtil.getBytes(str).length;
				if(forceFlush || bytesBuffered > MAX_BUFFER_BYTES){
					writer.flush();
					bytesBuffered = 0;
					currentFileSize = new File(filePath).length();
				}
			}
		}
	}

	private void close() throws Exception{
		synchronized(fileLock){
			if(writer != null){
				writer.close();
			}
			currentFileSize = new File(filePath).length();
			bytesBuffered = 0;
			writer = null;
		}
	}

	// when the size limit is reached the current file is handed off and a new one is started
	private void rotateIfNeeded() throws Exception{
		// A zero or negative limit disables rotation.
		if(maxFileSize <= 0){
			return;
		}
		// Example: limit 1,000,000, file 990,000, buffered 12,000 gives 1,002,000, so it rotates.
		// Because close() flushes first, the buffered bytes land in the old file.
		if(bytesBuffered + currentFileSize >= maxFileSize){
			close();
			StringUtil.rotateFile(filePath);
			open();
		}
	}
	
	/**
	 * The caller must hold obj's monitor, otherwise wait throws IllegalMonitorStateException; run
	 * calls this inside synchronized(pendingLines).
	 */
	private static void waitOn(Object obj, int ms){
		try{
			obj.wait(ms);
		}
		catch(InterruptedException e){
		}
	}
	
	private static long now(){
		return Calendar.getInstance().getTimeInMillis();
	}
	
}
