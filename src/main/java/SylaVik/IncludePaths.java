package SylaVik;

/** The resolved path of an included script and its directory. */
public class IncludePaths {
	public String directory;
	public String path;
}
