package SylaVik;

/** Platform switches: in legacy mode every certificate store up to type 5 is read through the JDK KeyStore. */
class Platform {
	static boolean legacyMode = false;
}
