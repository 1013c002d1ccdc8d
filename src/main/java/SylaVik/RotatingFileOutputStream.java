package SylaVik;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that moves on to a new file once a maximum file size
 * is reached.
 *
 */
class RotatingFileOutputStream extends OutputStream
{
  // underlying output stream
  OutputStream out = null;

  // overwrite existing files
  private boolean Overwrite = false;

  // base filename that is modified to create rotating filenames
  private String Filename = "";

  // maximum filesize. Default (0) is no limit.
  private long MaxFileSize = 0;

  // size of current file
  private long fileSize = 0;

  // file index counter
  private int fileIndex = 0;

  /**
   * The first file is opened here, so it is created even if nothing is ever written.
   */
  public RotatingFileOutputStream(String filename, long maxFileSize, boolean overwrite) throws ServiceException
  {
    this.MaxFileSize = filename.indexOf("?") >= 0 ? maxFileSize : 0; // without "?" there is no next file name
    this.Filename = filename;
    this.Overwrite = overwrite;

    openFile(filename);
  }

  private void openFile(String filename) throws ServiceException
  {

    // close previous file.
    try {
      // The previous file is closed before the next one is opened, so only one file is held open
      // at a time.
      if(out != null) {
        out.close();
      }
    } catch( IOException e ) {
      throw new ServiceException(304, "Error closing file \"" + filename + "\".");
    }

    fileSize = 0;

    // if MaxFileSize is actually set and filename has replacement chars
    // "?".
    if(MaxFileSize > 0 && filename.indexOf("?") >= 0) {
      // The first run of consecutive '?' is replaced by fileIndex, padded with zeros to the run's
      // length. For example, "log???.txt" with index 7 gives "log007.txt". A wider index is not
      // cut, so 1234 gives "log1234.txt". Later runs of '?' stay as they are.
      int index = filename.indexOf("?");
      int count = 0;
      for( int i = index; i < filename.length(); i++ ) {
        if(filename.charAt(i) == '?') {
          count++;
        } else {
          break;
        }
      }
      String f = "" + fileIndex;

      // pad file index with preceeding 0s
      while(count > f.length()) {
        f = "0" + f;
      }
      filename = filename.substring(0, index) + f + filename.substring(index + count);
      // The first file gets index 0.
      fileIndex++;
    }

    boolean fileExists = (new File(filename)).exists();

    // if overwrite is false and filename alread exists -> error.
    if(Overwrite == false && fileExists) {
      // This check runs for every rotated file too, so a leftover file with the next name stops
      // writing midway.
      throw new ServiceException(8, "File \"" + filename + "\" exists and Overwrite is set to false.");
    }

    // open file
    try {
      out = new BufferedOutputStream(new FileOutputStream(filename));
    } catch( IOException e ) {
      throw new ServiceException(3, "Cannot create file \"" + filename + "\".");
    }
  }

  @Override
  public void write(byte b[])
      throws IOException
  {write(b, 0, b.length);
  }

  @Override
  public void write(byte b[],
      int off,
      int len)
      throws IOException
  {
    if(b == null) {
      throw new NullPointerException();
    } else if(off < 0 || off > b.length || len < 0 || off + len > b.length
        || off + len < 0) {
      throw new IndexOutOfBoundsException();
    } else if(len == 0) {
      return;
    }

    // loop until there's still data to write
    while(len > 0) {
      // Chunks are cut so that no file exceeds MaxFileSize. With a limit of 100, 90 bytes already
      // written and 25 requested, 10 bytes go here, the file rotates, and 15 go into the next
      // file.
      int bytesToWrite = len;
      if(MaxFileSize > 0) {
        bytesToWrite = (int)Math.min(len, MaxFileSize - fileSize);
      }

      out.write(b, off, bytesToWrite);

      off += bytesToWrite;
      len -= bytesToWrite;
      fileSize += bytesToWrite;

      // Rotation happens as soon as a file is full, so a write ending exactly at the limit already
      // opens the next, possibly empty, file.
      if(MaxFileSize > 0 && fileSize >= MaxFileSize) {
        openFile(Filename);
      }
    }
  }

  @Override
  public void flush() throws IOException
  {out.flush();
  }

  @Override
  public void close() throws IOException
  {out.close();
  }

  @Override
  public void write(int b) throws ServiceException
  {
    // The single-byte path rotates before writing instead, so it opens a new file only when a byte
    // actually needs one.
    if(MaxFileSize > 0 && fileSize >= MaxFileSize) {
      openFile(Filename);
    }

    try {
      out.write(b);
    } catch( IOException e1 ) {
      throw new ServiceException(3, "Cannot create file \"" + Filename + "\".");
    }

    fileSize++;
  }

  /**
   * This is the index the next opened file will use, one past the current file's index when
   * rotating.
   */
  public int getFileIndex()
  {return fileIndex;
  }
}
