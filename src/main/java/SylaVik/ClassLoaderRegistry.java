package SylaVik;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Registry for ClassLoader objects.
 * <p>
 * ClassLoader objects are looked up via key and if no ClassLoader was
 * registered under the requested key, are created on-the-fly.
 * 
 */
class ClassLoaderRegistry
{
	/**
	 * A single shared instance, so every caller sees the same key-to-loader map.
	 */
	private static final ClassLoaderRegistry INSTANCE = new ClassLoaderRegistry();
	
	public static ClassLoaderRegistry getInstance()
	{
		return INSTANCE;
	}
	
	public static void register(String key, ClassLoader loader)
	{
		getInstance().putLoader(key, loader);
	}
	
	public static ClassLoader getLoader(String key) throws IOException
	{
		return getInstance().findOrCreate(key);
	}
	
	private Hashtable loaders = new Hashtable();
	private Object lock = new Object();

	private ClassLoaderRegistry()
	{
	}
	
	public void putLoader(String key, ClassLoader loader)
	{
		synchronized (lock)
		{
			loaders.put(key, loader);
		}
	}
	
	public ClassLoader findOrCreate(String key) throws IOException
	{
		// Lookup and creation share one lock, so concurrent callers for the same key get the same
		// loader; the nested putLoader call re-enters that lock, which Java monitors allow.
		synchronized (lock)
		{
			ClassLoader loader = (ClassLoader) loaders.get(key);
			if (loader == null)
			{
				loader = new NamedClassLoader(key, getClass().getClassLoader());
				putLoader(key, loader);
			}
			return loader;
		}
	}
}
