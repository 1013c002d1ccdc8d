package SylaVik;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.bouncycastle.crypto.engines.TwofishEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Twofish (encryption) on Bouncy Castle's engine. The engine keeps the 40 subkeys and the
 * key-dependent S-boxes itself, so it is held for the subkey array it was set up for.
 */
class IdeaKeyOps {
	private static final Map<int[], TwofishEngine> ENGINES = Collections.synchronizedMap(new WeakHashMap<int[], TwofishEngine>());

	static void setupKey(byte[] key, int[] subKeys, int[] tables) {
		TwofishEngine engine = new TwofishEngine();
		engine.init(true, new KeyParameter(key));
		ENGINES.put(subKeys, engine);
	}

	static void cryptBlock(byte[] block, int[] subKeys, int[] tables) {
		ENGINES.get(subKeys).processBlock(block, 0, block, 0);
	}
}
