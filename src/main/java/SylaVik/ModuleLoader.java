package SylaVik;

/** Loads the classes and resources of a plug-in module. */
interface ModuleLoader {
	ModuleResource findResource(String resourceKey) throws ConnectorException;

	LoadedClass loadClass(String className, int loaderId) throws ConnectorException;

	ModuleInfo getModuleInfo() throws ConnectorException;

	ModuleInfo readManifest(String jarUrl) throws ConnectorException;
}
