package SylaVik;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/** The class loader of one jar, known by the jar's path. */
class NamedClassLoader extends URLClassLoader {
	private final String name;

	NamedClassLoader(String jarPath, ClassLoader parent) throws IOException {
		super(new URL[] { new File(jarPath).toURI().toURL() }, parent);
		this.name = jarPath;
	}

	public String getPath() {
		return name;
	}
}
