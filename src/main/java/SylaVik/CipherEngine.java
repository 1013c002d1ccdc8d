package SylaVik;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.crypto.Cipher;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A cipher from a crypto provider (a JCE Cipher), and the RC4 stream statics on Bouncy
 * Castle's engine, whose state is held for the key array expandKey returned.
 */
class CipherEngine {
	private static final Map<int[], RC4Engine> STATES = Collections.synchronizedMap(new WeakHashMap<int[], RC4Engine>());

	private Cipher cipher;

	CipherEngine() {
	}

	CipherEngine(Cipher cipher) {
		this.cipher = cipher;
	}

	Cipher getCipher() {
		return cipher;
	}

	static int[] expandKey(byte[] key) {
		RC4Engine engine = new RC4Engine();
		engine.init(true, new KeyParameter(key));
		int[] handle = new int[1];
		STATES.put(handle, engine);
		return handle;
	}

	/** XORs the data with the next key stream bytes; counter[0] counts the bytes. */
	static void processBlock(byte[] data, int[] key, int[] counter) {
		STATES.get(key).processBytes(data, 0, data.length, data, 0);
		counter[0] += data.length;
	}
}
