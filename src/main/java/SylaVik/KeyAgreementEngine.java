/*
 * Holds one KeyAgreement instance and hands that same instance back through its getter.
 */
package SylaVik;

import javax.crypto.KeyAgreement;

/** A provider's KeyAgreement (JCE). */
class KeyAgreementEngine {
	private final KeyAgreement engine;

	KeyAgreementEngine(KeyAgreement engine) {
		this.engine = engine;
	}

	KeyAgreement getKeyAgreement() {
		return engine;
	}
}
