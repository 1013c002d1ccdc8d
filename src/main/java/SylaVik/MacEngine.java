package SylaVik;

import javax.crypto.Mac;

/** A provider's Mac (JCE). */
class MacEngine {
	private final Mac engine;

	MacEngine(Mac engine) {
		this.engine = engine;
	}

	Mac getMac() {
		return engine;
	}
}
