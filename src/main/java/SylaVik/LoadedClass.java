package SylaVik;

/** A class loaded from a plug-in module. */
class LoadedClass {
	public Class type;
}
