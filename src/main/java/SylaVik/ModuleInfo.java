package SylaVik;

/** The manifest facts of a plug-in module. */
class ModuleInfo {
	public String name, company, configuration, copyright, description, path, keywords, product, title, url, version, platforms;
}
