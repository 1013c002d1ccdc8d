/*
 * Produces and checks DSA signatures with BigInteger arithmetic over the prime p, the subgroup
 * order q, the generator g and the keys held by the instance. setParameters must be called first;
 * signing also needs the private key, and verification needs the public key. The message methods
 * hash their input with the digest source and delegate to signHash or verifyHash. A signature is r
 * followed by s, each written as unsigned bytes.
 */
package SylaVik;

import java.math.BigInteger;

public class DsaSigner extends SignatureBase {
	private static BigInteger TWO = BigInteger.valueOf(2);

	private static BigInteger TWO_POW_160 = TWO.pow(160);

	private int state = 0;

	// computes the message digests that are signed and verified
	private RandomSource digest = new SecureRandomSource();

	private BigInteger prime = null;

	private BigInteger subgroupOrder = null;

	private BigInteger generator = null;

	private BigInteger publicKey = null;

	private BigInteger privateKey = null;

	private BigInteger spare = null;

	private boolean validateKeySize = false;


	public DsaSigner() {
		this(false);
	}

	/**
	 * With validate true, setParameters rejects primes outside 512 to 4096 bits in steps of 64.
	 * keySize starts at 1024 and is replaced by the prime's bit length.
	 */
	public DsaSigner(boolean validate) {
		this.validateKeySize = validate;
		this.legalKeySizes = new DsaKeySizeRange[] { new DsaKeySizeRange(512, 4096, 64) };
		this.keySize = 1024;
	}

	/**
	 * Returns r followed by s, each exactly len = bitLength(q)/8 bytes, for example 20 bytes each
	 * for a 160-bit q. The loop retries with a new k whenever r or s encodes shorter than len.
	 */
	public byte[] signHash(byte[] rgbHash) throws CryptoException {
		if (rgbHash == null)
			throw new NullParameterException("rgbHash");
		if (generator == null)
			throw new CryptoException("DSA parameters not set.");
		if (privateKey == null)
			throw new CryptoException("Cannot sign without a private key.");

		int len = subgroupOrder.bitLength() / 8;

		for (;;) {
			int index = 0;
			byte[] rgbKRandom = BigIntegerUtils.randomBytes(len);

			rgbKRandom[0] = 0;

			byte[] rgbQ = subgroupOrder.toByteArray();

			// keep the random k below q
			while (index < len) {
				if (rgbKRandom[index] < rgbQ[index]) {
					break;
				}

				if (rgbQ[index] == 0) {
					rgbKRandom[index++] = 0;
				} else {
					rgbKRandom[index] = (byte) (rgbQ[index] - 1);
					break;
				}
			}

			// k is drawn from len+8 random bytes, reduced mod q-1 and shifted up by one, so it
			// lies in [1, q-1]; the 8 extra bytes keep the modulo bias small.
			BigInteger randk = new BigInteger(1, BigIntegerUtils.randomBytes(len + 8)).mod(subgroupOrder.subtract(BigInteger.ONE)).add(BigInteger.ONE);
			// The whole hash is read as the unsigned integer m, without truncating it to q's
			// length.
			BigInteger m = new BigInteger(1, rgbHash);

			// r = (g^k mod p) mod q.
			BigInteger r = this.generator.modPow(randk, prime);
			r = r.mod(subgroupOrder);

			BigInteger q = privateKey.multiply(r);
			BigInteger numerator = m.add(q);
			// s = k^-1 (m + x r) mod q, where x is the private key.
			BigInteger invK = randk.modInverse(subgroupOrder);
			BigInteger s = invK.multiply(numerator);
			s = s.mod(subgroupOrder);

			byte[] rgbR = BigIntegerUtils.toUnsignedBytes(r);
			byte[] rgbS = BigIntegerUtils.toUnsignedBytes(s);

			if (rgbR.length != len || rgbS.length != len) {
				continue;
			}

			byte[] rgbSig = new byte[rgbR.length + rgbS.length];

			System.arraycopy(rgbR, 0, rgbSig, 0, rgbR.length);
			System.arraycopy(rgbS, 0, rgbSig, rgbR.length, rgbS.length);

			return rgbSig;
		}
	}

	/**
	 * p, q and g must be present and at least one key must be given, otherwise CryptoException is
	 * thrown. Each byte array is read as an unsigned integer.
	 */
	public void setParameters(DsaParameters p) throws CryptoException {
		BigInteger p_BigInt = null;
		BigInteger q_BigInt = null;

		if (p.prime == null
				|| (p_BigInt = new BigInteger(1, p.prime)).intValue() == 0) {
			throw new CryptoException("Specified DSA parameters are invalid.");
		}

		if (p.subprime == null
				|| (q_BigInt = new BigInteger(1, p.subprime)).intValue() == 0) {
			throw new CryptoException("Specified DSA parameters are invalid.");
		}

		if (p.generator == null) {
			throw new CryptoException("Specified DSA parameters are invalid.");
		}

		if (p.publicKey == null && p.privateKey == null) {
			throw new CryptoException("Specified DSA parameters are invalid.");
		}

		if (validateKeySize) {
			if (!BigIntegerUtils.isValidKeySize(this.legalKeySizes, p_BigInt.bitLength())) {
				BigIntegerUtils.rejectKeySize(this.legalKeySizes);
			}
		}

		// keySize follows the actual prime, so a 2048-bit p gives 2048.
		this.keySize = p_BigInt.bitLength();

		this.prime = p_BigInt;
		this.subgroupOrder = q_BigInt;
		this.generator = new BigInteger(1, p.generator);

		// A key absent from p leaves any earlier value of that field in place.
		if (p.publicKey != null) {
			this.publicKey = new BigInteger(1, p.publicKey);
		}

		if (p.privateKey != null) {
			privateKey = new BigInteger(1, p.privateKey);
		}
	}

	public byte[] signMessage(byte[] message) throws CryptoException {
		return signRange(message, 0, message.length);
	}

	public byte[] signRange(byte[] message, int startIndex, int len)
			throws CryptoException {
		byte[] rgbHash = digest.hashRange(message, startIndex, len);
		return signHash(rgbHash);
	}

	public boolean verifyMessage(byte[] message, byte[] signature)
			throws CryptoException {
		message = digest.hash(message);
		return verifyHash(message, signature);
	}

	/**
	 * Splits the signature at the hash length: the first rgbHash.length bytes are r and the rest
	 * are s, so a 20-byte hash with a 40-byte signature reads r from bytes 0-19 and s from bytes
	 * 20-39. Computes w = s^-1 mod q, u1 = m w and u2 = r w, and accepts when (g^u1 y^u2 mod p)
	 * mod q equals r; the public key must be set.
	 */
	public boolean verifyHash(byte[] rgbHash, byte[] rgbSignature)
			throws CryptoException {
		if (rgbHash == null) {
			throw new NullParameterException("rgbHash");
		}

		if (rgbSignature == null) {
			throw new NullParameterException("rgbSignature");
		}

		if (generator == null)
			throw new CryptoException("DSA parameters not set.");

		byte[] rgbR = new byte[rgbHash.length];
		System.arraycopy(rgbSignature, 0, rgbR, 0, rgbHash.length);

		byte[] rgbS = new byte[rgbSignature.length - rgbHash.length];
		System.arraycopy(rgbSignature, rgbHash.length, rgbS, 0,
				rgbSignature.length - rgbHash.length);

		BigInteger r = new BigInteger(1, rgbR);
		BigInteger s = new BigInteger(1, rgbS);

		BigInteger messageDigest = new BigInteger(1, rgbHash);

		BigInteger k = s.modInverse(subgroupOrder);

		BigInteger u = messageDigest.multiply(k).mod(subgroupOrder);
		BigInteger v = r.multiply(k).mod(subgroupOrder);

		BigInteger computedR = generator.modPow(u, prime);
		BigInteger multiplier = publicKey.modPow(v, prime);

		BigInteger resultR = computedR.multiply(multiplier);
		resultR = resultR.mod(prime).mod(subgroupOrder);

		return resultR.equals(r);
	}

}
