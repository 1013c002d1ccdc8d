package SylaVik;

/** The engine's optional behaviours; 5: a bare "*" attribute name matches every prefix. */
public class FeatureFlags {
	public static boolean isEnabled(int feature) {
		return feature == 5;
	}
}
