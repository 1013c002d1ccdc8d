package SylaVik;

/** A TLS cipher suite's properties that the security context reads. */
class CipherSuite {
	boolean exportable;

	boolean isExportable() {
		return exportable;
	}
}
