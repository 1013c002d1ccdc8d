/*
 * Loads classes from a jar file and reads that jar's manifest into a ModuleInfo. The constructor
 * gets a class loader from ClassLoaderRegistry, keyed by the jar's canonical path, and loadClass
 * uses it.
 */
package SylaVik;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

class JarModuleLoader implements ModuleLoader {	

	private ModuleHost host;
	private ClassLoader classLoader;
	/**
	 * Throws IOException when the path does not exist. The canonical path is the registry key, so
	 * different spellings of one file give the same key.
	 */
	public JarModuleLoader(String jarPath, ModuleHost moduleHost) throws IOException {
		host = moduleHost;
		File jarFile = new File(jarPath);
		if(!jarFile.exists()) throw new IOException("File does not exist.");
		classLoader = ClassLoaderRegistry.getLoader(jarFile.getCanonicalPath());
	}
	
	public ModuleResource findResource(String resourceKey) throws ConnectorException {
		return null;
	}
	
	/**
	 * A ClassNotFoundException is swallowed, so a class that is not found yields null rather than
	 * an exception.
	 */
	public LoadedClass loadClass(String className, int loaderId) throws ConnectorException {
		LoadedClass lc = new LoadedClass();
		try {
			 lc.type = classLoader.loadClass(className);
			 if(lc.type != null) {
				 return lc;
			 }
		} catch(ClassNotFoundException ex) {			
		}
		return null;
	}
	
	public ModuleInfo getModuleInfo() throws ConnectorException {
		return null;
	}
	
	/**
	 * The jar stays open only long enough to take its name and manifest, and any IOException
	 * becomes a ConnectorException coded jar_not_found. A jar without a manifest gives null.
	 * Otherwise each field holds the matching main attribute, null when absent, and path holds
	 * jarUrl as given.
	 */
	public ModuleInfo readManifest(String jarUrl) throws ConnectorException {
		ModuleInfo rm = new ModuleInfo();
		Manifest mf = null;
		try (JarFile jarFile = new JarFile(jarUrl)) {
			rm.name = jarFile.getName();
			mf = jarFile.getManifest();
		} catch(IOException ex) {
			throw new ConnectorException("jar_not_found", "Unable to locate the module specified.");
		}
		if(mf != null) {
			Attributes attrs = mf.getMainAttributes();
			rm.company = attrs.getValue("Company");
			rm.configuration = attrs.getValue("Configuration");
			rm.copyright = attrs.getValue("Copyright");
			rm.description = attrs.getValue("Description");
			rm.path = jarUrl;
			rm.keywords = attrs.getValue("Keywords");
			rm.product = attrs.getValue("Product");
			rm.title = attrs.getValue("Specification-Title");
			rm.url = attrs.getValue("URL");
			rm.version = attrs.getValue("Implementation-Version");
			rm.platforms = attrs.getValue("Platforms");
			return rm;
		} else return null;
	}
}
