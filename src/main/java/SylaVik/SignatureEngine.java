/*
 * Holds a java.security.Signature given at construction and returns that same instance.
 */
package SylaVik;

import java.security.Signature;

/** A provider's Signature (JCE). */
class SignatureEngine {
	private final Signature engine;

	SignatureEngine(Signature engine) {
		this.engine = engine;
	}

	Signature getSignature() {
		return engine;
	}
}
