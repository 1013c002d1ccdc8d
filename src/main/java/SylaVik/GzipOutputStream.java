/*
 * Writes the gzip format over a compressing stream. writeHeader emits the fixed gzip fields plus
 * an optional name and comment. write compresses each chunk while keeping a running checksum and
 * byte count, and writeTrailer appends both. The name, comment and modification time are read only
 * when the header is written.
 */
package SylaVik;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

class GzipOutputStream extends CompressingOutputStream
{
    private static byte[] GZIP_MAGIC = { 31, -117 };
    long uncompressedSize;
    long modificationTime = 0L;
    private String fileName = "";
    
    private String comment = "";
    private Checksum checksum = new Checksum();

    void setModificationTime( long millis )
    {
        // The header holds whole seconds, so 1500 ms is stored as 1.
        modificationTime = (millis / 1000L);
    }

    public void setFileName( String value )
    {
        fileName = value;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setComment( String value )
    {
        comment = value;
    }

    public String getComment()
    {
        return comment;
    }

    GzipOutputStream( OutputStream stream, String name, DeflaterOptions options )
    {
        output = new BufferedOutput( stream, options );
        deflater = new DeflaterWrapper( output );
        headerWritten = false;
        uncompressedSize = 0L;
    }

    public GzipOutputStream( OutputStream stream )
    {
        this( stream, "", null );
    }

    @Override
    protected void writeHeader()
        throws IOException
    {
        // Magic bytes and the deflate compression method
        output.writeBytes( GZIP_MAGIC, 0, 2 );
        output.writeByte( 8 );
        int flags = 0;

        // Flag bit 0x8 announces the zero-terminated name written below, and 0x10 announces the
        // comment; each is clear when its string is empty.
        if( fileName.length() > 0 )
        {
            flags |= 0x8;
        }

        if( comment.length() > 0 )
        {
            flags |= 0x10;
        }

        output.writeByte( flags );

        // Zero means no time was set, so the current clock time is used.
        if( modificationTime == 0L )
        {
            setModificationTime( new Date().getTime() );
        }

        // The cast keeps only the low 32 bits of the seconds value.
        writeInt( (int)(modificationTime & 0xFFFFFFFF) );
        output.writeByte( 0 );
        output.writeByte( 255 );

        if( fileName.length() > 0 )
        {
            byte[] nameBytes = CodecUtil.getBytes( fileName );
            output.writeBytes( nameBytes, 0, nameBytes.length );
            output.writeByte( 0 );
        }

        if( comment.length() > 0 )
        {
            byte[] commentBytes = CodecUtil.getBytes( comment );
            output.writeBytes( commentBytes, 0, commentBytes.length );
            output.writeByte( 0 );
        }
    }

    @Override
    public void write( byte[] buffer, int offset, int length )
        throws IOException
    {
        // The checksum and size describe the uncompressed input, so they are updated from the
        // caller's bytes.
        super.write( buffer, offset, length );
        checksum.update( buffer, offset, length );
        uncompressedSize += length;
    }

    @Override
    protected void writeTrailer()
        throws IOException
    {
        // Both fields keep only 32 bits, so 2^32 + 5 input bytes are recorded as a size of 5.
        writeInt( (int)(checksum.getValue() & 0xFFFFFFFF) );
        writeInt( (int)(uncompressedSize & 0xFFFFFFFF) );
    }
}
