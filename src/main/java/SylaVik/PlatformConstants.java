package SylaVik;

import java.io.File;

public class PlatformConstants {

	// Frequently used constants
	public static final byte[]	EMPTY_BYTES = new byte[0];
	public static final char[]	EMPTY_CHARS = new char[0];
	
	// Common control and whitespace byte sequences
	public static final byte[]	CR_BYTES = { 0x0D };
	public static final byte[]	LF_BYTES = { 0x0A };
	public static final byte[]	SPACE_BYTES = { 0x20 };
	public static final byte[]	TAB_BYTES = { 0x09 };
	public static final byte[]	CRLF_BYTES = { 0x0D, 0x0A };
	public static final byte[]	DOUBLE_CRLF_BYTES = { 0x0D, 0x0A, 0x0D, 0x0A };

	// Platform file path separator
	public static final String FILE_SEPARATOR = File.separator;
	
	// Platform line separator
	public static final String LINE_SEPARATOR = lineSeparator();
	/**
	 * Static fields initialise in textual order, so this must stay below LINE_SEPARATOR or it
	 * would read null.
	 */
	public static final byte[]	LINE_SEPARATOR_BYTES = StringSplitter.getBytes( LINE_SEPARATOR );

	// JDK version
	public static final String JDK_VERSION = jdkVersionString();

	// Line separator, defaulting to CRLF when the property is not set
	public static String lineSeparator() {	
		// Falls back to CRLF only when the property is absent.
		return System.getProperty( "line.separator", "\r\n" );
	}

	// "JDK" followed by the part of the Java version after the first dot
	public static String jdkVersionString() {

		String sVer = System.getProperty( "java.version", "1.1" );
		// With no dot, indexOf gives -1 and the whole string is kept. The default "1.1" gives
		// "JDK1".
		return "JDK" + sVer.substring( sVer.indexOf( "." ) + 1 );
	}

	public static String platformName() {	
		return "Java";
	}
}
