package SylaVik;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import java.util.jar.*;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LibraryPartsTest {
	@TempDir
	Path dir;

	@Test
	void xoauth2String() {
		AuthStringBuilder builder = new AuthStringBuilder();
		// the example of Google's XOAUTH2 documentation
		assertEquals("dXNlcj1zb21ldXNlckBleGFtcGxlLmNvbQFhdXRoPUJlYXJlciB5YTI5LnZGOWRmdDRxbVRjMk52YjNSbGNrQmhkSFJoZG1semRHRXVZMjl0Q2cBAQ==",
			builder.buildAuthString("someuser@example.com", null, "ya29.vF9dft4qmTc2Nvb3RlckBhdHRhdmlzdGEuY29tCg"));
		builder.encodingMode = -1;
		assertEquals("user=u\u0001auth=Bearer t\u0001\u0001", builder.buildAuthString("u", null, "Bearer t"));
	}

	@Test
	void pluginJarIsLoaded() throws Exception {
		Path src = Files.writeString(dir.resolve("Hello.java"), "package plug; public class Hello { public String toString() { return \"hi from the plug-in\"; } }");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()));
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().putValue("Product", "Greeter");
		manifest.getMainAttributes().putValue("Implementation-Version", "1.2");
		Path jar = dir.resolve("plugin.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
			out.putNextEntry(new JarEntry("plug/Hello.class"));
			out.write(Files.readAllBytes(dir.resolve("plug/Hello.class")));
		}
		JarModuleLoader loader = new JarModuleLoader(jar.toString(), null);
		assertEquals("hi from the plug-in", loader.loadClass("plug.Hello", 0).type.getDeclaredConstructor().newInstance().toString());
		assertNull(loader.loadClass("plug.Missing", 0));
		ModuleInfo info = loader.readManifest(jar.toString());
		assertEquals("Greeter", info.product);
		assertEquals("1.2", info.version);
	}

	@Test
	void dotsAtLineStartAreDoubledFromTheOffset() throws IOException {
		InputStream in = new DotStuffingInputStream(new ByteArrayInputStream(".a\r\n.b\r\nc.d".getBytes()));
		byte[] target = new byte[40];
		int n, at = 3;
		while ((n = in.read(target, at, 4)) > 0)
			at += n;
		assertEquals("..a\r\n..b\r\nc.d", new String(target, 3, at - 3));
	}

	@Test
	void fileInfoReadsAValueLine() {
		FileInfo info = new FileInfo("filename;filetime filetime filesize");
		info.parseValues("report.csv 2024-01-02 10:30 1234");
		assertEquals("report.csv", info.getFileName());
		assertEquals("2024-01-02 10:30", info.getFileTime());
		assertEquals(1234, info.getSize());
	}

	@Test
	void logFilesRollOver() throws IOException {
		RotatingFileOutputStream out = new RotatingFileOutputStream(dir.resolve("log??.txt").toString(), 10, true);
		out.write("0123456789abcdefghijKLMNO".getBytes());
		out.close();
		assertEquals("0123456789", Files.readString(dir.resolve("log00.txt")));
		assertEquals("abcdefghij", Files.readString(dir.resolve("log01.txt")));
		assertEquals("KLMNO", Files.readString(dir.resolve("log02.txt")));
		// without a placeholder there is no next file: all is kept in the one file
		out = new RotatingFileOutputStream(dir.resolve("log.txt").toString(), 10, true);
		out.write("0123456789abcdefghijKLMNO".getBytes());
		out.close();
		assertEquals("0123456789abcdefghijKLMNO", Files.readString(dir.resolve("log.txt")));
	}

	@Test
	void parameterContinuationsAreAllJoined() {
		java.util.Vector pairs = NameValuePair.parse("filename*0*=utf-8''Quarterly%20; filename*1*=sales%20; filename*2*=report.csv");
		assertEquals("Quarterly sales report.csv", NameValuePair.findValue(pairs, "filename"));
		assertFalse(NameValuePair.containsName(pairs, "filename*2*"));
	}
}
