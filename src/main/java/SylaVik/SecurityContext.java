/*
 * Holds the cryptographic steps one side of a handshake runs on its state: version checks, the SSL
 * 3 and TLS 1.0 pseudo-random functions, RSA pre-master secret encryption and decryption, and RSA
 * or DSA signing and verifying. Private extract methods turn the JDK key interfaces of the local
 * and peer CertificateEntry into RsaKeyParams or DsaKeyParams. A key type of 1 is treated as RSA
 * and 2 as DSA. isServerSide flips which CipherState receives each key and which Finished label is
 * returned, so it must be set before keys are installed.
 */
package SylaVik;

import java.math.BigInteger;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * This class keeps all the state related to encryption and decryption as well.
 * This effectively contains the TLS/SSL security contexts
 */
public class SecurityContext
{
  public boolean isServerSide = true;
  public boolean isLegacyMode = false;
  /**
   * Wire version as major and minor bytes: 0x0300 is SSL 3.0, 0x0301 TLS 1.0 and 0x0303 TLS 1.2,
   * as the checks below test.
   */
  public short version;
  public short compressionMethod;
  public byte[] clientRandom;
  public byte[] serverRandom;
  public byte[] masterSecret;
  public byte[] preMasterSecret;
  public CertificateEntry localCertificate;
  public CertificateEntry peerCertificate;
  /**
   * Set only through setKeyOverride. extractRsaPublicKey returns it for any RSA certificate, but
   * only after checking that the certificate exists and is RSA.
   */
  private RsaKeyParams overrideKey;
  private boolean hasOverrideKey = false;
  public KeyExchangeParams keyParams;

  public CipherState clientState = new CipherState();
  public CipherState serverState = new CipherState();

  public boolean isSsl3()
  {
    return version == 0x0300;
  }

  public boolean isTls10OrLater()
  {
    return version >= 0x0301;
  }

  public boolean isTls12()
  {
    return version == 0x0303;
  }

  public boolean isServerCipherReady()
  {
    return serverState.isReady();
  }

  public boolean isClientCipherReady()
  {
    return clientState.isReady();
  }

  public void setKeyOverride(RsaKeyParams key)
  {
    overrideKey = key;
    hasOverrideKey = true;
  }

  /**
   * Precedence is explicit keyParams first, then a fixed 512 when an export key is needed. After
   * that it uses the RSA modulus size, read from the local certificate (or override key) on the
   * server side or the peer certificate's private key otherwise. Any failure, including a missing
   * certificate, yields 0.
   */
  public int getKeySize()
  {
    if(keyParams != null) {
      return keyParams.getKeySize();
    }

    if(needsExportKey()) {
      return 512;
    }

    try {
      RsaKeyParams rsaKey = null;
      if(isServerSide) {
        rsaKey = extractRsaPublicKey(localCertificate);
      }
      else
      {
        rsaKey = extractRsaPrivateKey(peerCertificate);
      }
      // The unsigned bytes may start with 0x00, which keeps the BigInteger positive. A 1024-bit
      // modulus arrives as 129 bytes and bitLength still returns 1024.
      BigInteger bigInt = new BigInteger(rsaKey.modulus);
      return bigInt.bitLength();
    }
    catch(Exception x)
    {
      return 0;
    }
  }

  /**
   * On the server side the server key goes to serverState; on the client side it goes to
   * clientState. updateClientCipher mirrors this.
   */
  public void updateServerCipher(byte[] cipherKey, byte[] cipherIv) throws CryptoException
  {
    if (isServerSide) {
      serverState.setKeyAndIv(cipherKey, cipherIv);
    } else {
      clientState.setKeyAndIv(cipherKey, cipherIv);
    }
  }

  public void updateClientCipher(byte[] cipherKey, byte[] cipherIv) throws CryptoException
  {
    if (isServerSide) {
      clientState.setKeyAndIv(cipherKey, cipherIv);
    } else {
      serverState.setKeyAndIv(cipherKey, cipherIv);
    }
  }
  
  /**
   * Same side-dependent swap as the two methods above, but through setKey only, with no IV.
   */
  public void updateBothCiphers(byte[] serverKey, byte[] clientKey) throws CryptoException
  {
    if(isServerSide) {
      clientState.setKey(clientKey);
      serverState.setKey(serverKey);
    }
    else
    {
      clientState.setKey(serverKey);
      serverState.setKey(clientKey);      
    }
  }

  /**
   * client=true returns the client label on the server side and the server label on the client
   * side; client=false does the reverse. SSL 3 uses the sender constants and later versions the
   * Finished labels.
   */
  public byte[] getFinishedLabel(boolean client)
  {
    if(client) {
      if(isSsl3()) {
        return isServerSide ? TlsUtils.SSL3_SENDER_CLIENT : TlsUtils.SSL3_SENDER_SERVER;
      }
      else
      {
        return isServerSide ? TlsUtils.CLIENT_FINISHED_LABEL : TlsUtils.SERVER_FINISHED_LABEL;              
      }
    }
    else
    {
      if(isSsl3()) {
        return isServerSide ? TlsUtils.SSL3_SENDER_SERVER : TlsUtils.SSL3_SENDER_CLIENT;
      }
      else
      {
        return isServerSide ? TlsUtils.SERVER_FINISHED_LABEL : TlsUtils.CLIENT_FINISHED_LABEL;              
      }
    }
  }

  public SecurityParameters getSecurityParameters()
  {
    return new SecurityParameters(clientRandom, serverRandom);
  }

  /**
   * Copies handshake results and certificates by reference, so the byte arrays are shared with
   * other. isServerSide, keyParams and both CipherState objects are not copied.
   */
  public void copyFrom(SecurityContext other)
  {
    masterSecret = other.masterSecret;
    compressionMethod = other.compressionMethod;
    isLegacyMode = other.isLegacyMode;
    serverRandom = other.serverRandom;
    overrideKey = other.overrideKey;
    hasOverrideKey = other.hasOverrideKey;
    peerCertificate = other.peerCertificate;
    localCertificate = other.localCertificate;
    version = other.version;
    preMasterSecret = other.preMasterSecret;
    clientRandom = other.clientRandom;
  }

  /**
   * Only exportable suites can need the temporary key. It is needed unless the peer certificate's
   * RSA modulus is at most 512 bits. It is assumed needed when there is no peer certificate or
   * reading its key throws CryptoException.
   */
  public boolean needsExportKey()
  {
    if(clientState.cipherSuite.isExportable()) {
      if(peerCertificate != null) {
        try
        {
          RsaKeyParams rsaKey = extractRsaPrivateKey(peerCertificate);
          BigInteger bigInt = new BigInteger(rsaKey.modulus);
          return bigInt.bitLength() > 512;
        }
        catch(CryptoException x)
        {
          return true;
        }
      }
      else
      {
        return true;
      }
    }
    else
    {
      return false;
    }
  }

  private static RsaKeyParams cachedExportKey;
  private static Object exportKeyLock = new Object();
  private static boolean exportKeyReady = false;

  /**
   * Generates one 512-bit RSA key lazily and shares it across all instances. The flag is rechecked
   * inside the lock so only the first caller generates it.
   */
  public static RsaKeyParams getExportKey() throws CryptoException
  {
    if(!exportKeyReady) {
      synchronized (exportKeyLock) {
        if (!exportKeyReady) {
          RsaEngine engine = (RsaEngine)CryptoUtils.createEngine("RSA");
          CryptoUtils.initEngine(engine, 512);
          cachedExportKey = engine.generateKey(true);
          exportKeyReady = true;
        }
      }
    }
    return cachedExportKey;
  }

  public byte[] computePrfWithLabel(byte[] secret, byte[] label, byte[] seed, int length) throws Exception
  {
    // first get a concatenation of label and seed
    if(label.length > 0) {
      byte[] combo = TlsUtils.concat(label, seed);
      return computePrf(secret, combo, length);
    }
    else
    {
      return computePrf(secret, seed, length);
    }
  }

  /**
   * Every version other than SSL 3 and TLS 1.2 uses the TLS 1.0 construction, so TLS 1.1 takes
   * that path too. TLS 1.2 is rejected with an ExceptionUtils error.
   */
  public byte[] computePrf(byte[] secret, byte[] seed, int size) throws Exception
  {
    if(isSsl3()) {
      return computeSsl3Prf(secret, seed, size);
    }
    else if(isTls12()) {
    throw new ExceptionUtils(278, "TLS 1.2 Not supported yet");
    }
    else
    {
      return computeTls10Prf(secret, seed, size);
    }
  }

  public byte[] computeTls10Prf(byte[] secret, byte[] seed, int size) throws CryptoException
  {
    // step 1: split secret in two parts returning 2 secrets (each of MD5 and SHA1)
    int secLen = secret.length;
    // The halves overlap by one byte when the length is odd. A 48-byte secret gives bytes 0-23 and
    // 24-47; a 47-byte secret gives 0-23 and 23-46.
    int split = (int)Math.ceil(secLen / 2.0);
    byte[] secMD5 = new byte[split];
    byte[] secSHA1 = new byte[split];
    System.arraycopy(secret, 0, secMD5, 0, split);
    System.arraycopy(secret, secLen - split, secSHA1, 0, split);
    // step 2: compute p_hash for each half, once for each algorithm
    Md5Hmac digMD5 = new Md5Hmac(secMD5);
    Sha1Hmac digSHA1 = new Sha1Hmac(secSHA1);
    byte[] md5Res = computePHash(digMD5, seed, size);
    byte[] sha1Res = computePHash(digSHA1, seed, size);
    // step 3: XOR the results
    byte[] fullRes = new byte[md5Res.length];
    for(int ix = 0; ix < fullRes.length; ix++)
    {
      fullRes[ix] = (byte)(md5Res[ix] ^ sha1Res[ix]);
    }
    return fullRes;
  }

  /**
   * Round i hashes i copies of the letter 'A'+i-1 ("A", "BB", "CCC" and so on), the secret and the
   * seed under SHA-1. It then hashes the secret and that SHA-1 output under MD5, adding 16 bytes
   * per round, so size 48 takes three rounds.
   */
  public byte[] computeSsl3Prf(byte[] secret, byte[] seed, int size) throws CryptoException
  {
    // step 1: loop until we have enough data (at least amount asked)
    Digest md5 = Digest.getInstance("MD5");
    Digest sha1 = Digest.getInstance("SHA1");
    byte startLetter = 'A';
    byte[] result = new byte[size];
    // Holds the repeated letter for one round, so at most 100 rounds (1600 bytes of output) fit.
    byte[] stringOfLetters = new byte[100];
    int availability = 1;
    int remaining = result.length;
    int resultPos = 0;
    while(remaining > 0)
    {
      // initialize the letters
      for(int ix = 0; ix < availability; ix++)
      {
        stringOfLetters[ix] = startLetter;
      }
      // now do SHA1
      sha1.reset();
      sha1.process(stringOfLetters, 0, availability, stringOfLetters, 0);
      sha1.process(secret, 0, secret.length, secret, 0);
      sha1.update(seed, 0, seed.length);
      byte[] sha1Res = CryptoUtils.finishDigest(sha1);
      // now ready to do the MD5
      md5.reset();
      md5.process(secret, 0, secret.length, secret, 0);
      md5.update(sha1Res, 0, sha1Res.length);
      byte[] md5Res = CryptoUtils.finishDigest(md5);
      // The last round copies only what is still needed. For size 20, round one copies 16 bytes
      // and round two copies 4, after which remaining is negative and the loop ends.
      System.arraycopy(md5Res, 0, result, resultPos, Math.min(md5Res.length, remaining));
      remaining -= md5Res.length;
      resultPos += md5Res.length;
      availability++;
      startLetter++;
    }
    return result;
  }

  /**
   * A(0) is the seed and A(i) is the MAC of A(i-1). Each output block is the MAC of A(i) followed
   * by the seed; blocks are concatenated and the last is trimmed to size.
   */
  public byte[] computePHash(DigestMac hashFunc, byte[] seed, int size) throws CryptoException
  {
    byte[] res = new byte[size];
    byte[] aValue = seed;
    int sizeRequested = size;
    int hashLen = (hashFunc.getDigestBits()) / 8;
    // Built once with the seed at offset hashLen, so each round overwrites only the first hashLen
    // bytes with the new A(i).
    byte[] nextA = new byte[hashLen + seed.length];
    System.arraycopy(seed, 0, nextA, hashLen, seed.length);
    int fillSize = 0;
    while(sizeRequested > 0)
    {
      // get A(i)
      aValue = hashFunc.compute(aValue);
      // Copied before the next compute call, so the A value and the fragment stay intact even if
      // the MAC returns a buffer it reuses.
      aValue = aValue.clone();
      System.arraycopy(aValue, 0, nextA, 0, aValue.length);
      // now get the digest out of this
      byte[] fragment = hashFunc.compute(nextA);
      fragment = fragment.clone();
      // With SHA-1's 20-byte blocks and size 48, the rounds copy 20, 20 and 8 bytes.
      int maxLen = Math.min(fragment.length, sizeRequested);
      System.arraycopy(fragment, 0, res, fillSize, maxLen);
      fillSize += maxLen;
      sizeRequested -= maxLen;
    }
    return res;
  }

  public void writePreMasterSecret(byte[] decrypted, ByteWriter where) throws Exception
  {
    // The RSA case: the local certificate's public key, or the override key, encrypts the secret.
    if(localCertificate.getKeyType() == 1) {
      byte[] encryptedBin = CryptoUtils.rsaEncrypt(extractRsaPublicKey(localCertificate), decrypted);
      int len = encryptedBin.length;
      // A leading zero byte of the RSA output is skipped. TLS 1.0 and later write the length
      // first, while SSL 3 writes the bytes bare. For example, a 129-byte result starting with 0
      // writes 128 bytes from offset 1.
      if(encryptedBin[0] == 0) {
        len--;
      }
      if(isTls10OrLater()) {
        where.writeLength(len);
      }
      where.write(encryptedBin, encryptedBin.length - len, len);
    }
    else
    {
      throw new ExceptionUtils(278, "Public Key Encryption only supported with RSA certificates");
    }
  }

  public byte[] encryptPreMasterSecret(byte[] encrypted) throws Exception
  {
    if(peerCertificate.getKeyType() == 1) {
      // Decrypts with the shared 512-bit export key when needsExportKey is true, otherwise with
      // the peer certificate's RSA private key, then drops one leading zero byte.
      byte[] decrypted = CryptoUtils.rsaDecrypt(needsExportKey() ? getExportKey() : extractRsaPrivateKey(peerCertificate), encrypted, false);
      return stripLeadingZero(decrypted);
    }
    else
    {
      throw new ExceptionUtils(278, "Public Key Encryption only supported with RSA certificates");
    }
  }

  public boolean verifyServerSignature(byte[] toVerify, byte[] theAsnSignature) throws Exception
  {
    return verifyCertificateSignature(localCertificate, toVerify, theAsnSignature);
  }

  public boolean verifyCertificateSignature(CertificateEntry certificate, byte[] toVerify, byte[] theAsnSignature) throws Exception
  {
    if(certificate.getKeyType() == 1) {
      return CryptoUtils.verifyRsa(extractRsaPublicKey(certificate), theAsnSignature, toVerify, "MD5SHA1");
    }
    else
    {      
      // Decode ASN Signature as r + s
      Asn1Encoder decoder = new Asn1Encoder(theAsnSignature);  
      // Expects a SEQUENCE of two INTEGERs. After one leading zero is removed, r and s are
      // right-aligned into the 20-byte halves of a 40-byte buffer, so each must then be at most 20
      // bytes. For example, a 19-byte r lands at offset 1 with a zero in front.
      decoder.readSequence();
      byte[] r = decoder.readInteger();
      byte[] s = decoder.readInteger();
      r = stripLeadingZero(r);
      s = stripLeadingZero(s);
      byte[] fullSignature = new byte[40];
      System.arraycopy(r, 0, fullSignature, 20 - r.length, r.length);
      System.arraycopy(s, 0, fullSignature, 40 - s.length, s.length);
      return CryptoUtils.verifyDsa(extractDsaPublicKey(certificate), fullSignature, toVerify, "SHA1");
    }
  }

  public byte[] signServerKeyExchange(byte[] theBlob) throws CryptoException
  {
    if(peerCertificate.getKeyType() == 1) {
      byte[] signature = CryptoUtils.signRsa(extractRsaPrivateKey(peerCertificate), theBlob, "MD5SHA1");
      return stripLeadingZero(signature);
    }
    else
    {
      // Important: The signature is given by DSA in an R and S value, so first step is to get those
      byte[] sigBinary = CryptoUtils.signDsa(extractDsaPrivateKey(peerCertificate), theBlob, "SHA1");
      byte[] r = new byte[20];
      byte[] s = new byte[sigBinary.length - r.length];
      System.arraycopy(sigBinary, 0, r, 0, r.length);
      System.arraycopy(sigBinary, r.length, s, 0, s.length);
      // We'll need in ASN.1 notation encoded, so we will have to reencode
      Asn1Encoder encoder = new Asn1Encoder();
      encoder.beginSequence();
      // Tag 2 is the ASN.1 INTEGER. BigInteger(1, ...) reads r and s as unsigned, and toByteArray
      // adds a leading zero when the top bit is set, keeping each INTEGER positive.
      encoder.writeTagged(new BigInteger(1, r).toByteArray(), 2);
      encoder.writeTagged(new BigInteger(1, s).toByteArray(), 2);
      return encoder.toByteArray();
    }
  }
  
  /**
   * Removes at most one zero byte and returns the input array itself when nothing is removed. The
   * array must be non-empty.
   */
  public static byte[] stripLeadingZero(byte[] bs)
  {
    if(bs[0] == 0) {
      byte[] rs = new byte[bs.length - 1];
      System.arraycopy(bs, 1, rs, 0, rs.length);
      return rs;
    }
    else
    {
      return bs;
    }
  }

  private RsaKeyParams extractRsaPrivateKey(CertificateEntry certificate) throws ExceptionUtils, CryptoException
  {
    if(null == certificate)
    {
      throw new ExceptionUtils(278, "Have no Certificate to get private keys from");
    }
    RsaKeyParams rsaKey = new RsaKeyParams();
    // The cast assumes an RSA private key. CRT fields are filled only for an RSAPrivateCrtKey;
    // otherwise they stay as RsaKeyParams leaves them.
    RSAPrivateKey privKey = (RSAPrivateKey)certificate.getPrivateKey();
    rsaKey.modulus = toUnsignedBytes(privKey.getModulus());
    rsaKey.privateExponent = toUnsignedBytes(privKey.getPrivateExponent());
    // check if it has more info
    if(privKey instanceof RSAPrivateCrtKey)
    {
      RSAPrivateCrtKey privCrtKey = (RSAPrivateCrtKey)privKey;
      rsaKey.publicExponent = toUnsignedBytes(privCrtKey.getPublicExponent());
      rsaKey.primeP = toUnsignedBytes(privCrtKey.getPrimeP());
      rsaKey.primeQ = toUnsignedBytes(privCrtKey.getPrimeQ());
      rsaKey.primeExponentP = toUnsignedBytes(privCrtKey.getPrimeExponentP());
      rsaKey.primeExponentQ = toUnsignedBytes(privCrtKey.getPrimeExponentQ());
      rsaKey.crtCoefficient = toUnsignedBytes(privCrtKey.getCrtCoefficient());
    }
    return rsaKey;
  }

  private RsaKeyParams extractRsaPublicKey(CertificateEntry certificate) throws ExceptionUtils
  {
    // The RSA check runs before the override, so a missing or non-RSA certificate fails even when
    // an override is set. A null public key returns params with no modulus or exponent.
    if(null == certificate || (certificate.getKeyType() != 1))
    {
      throw new ExceptionUtils(278, "No RSA Public Key Available");
    }

    // see if we have override parameters
    if(hasOverrideKey) {
      return overrideKey;
    }

    RSAPublicKey certPublicKey = (RSAPublicKey)certificate.getPublicKey();
    RsaKeyParams rsaKey = new RsaKeyParams();
    if(null != certPublicKey)
    {
      rsaKey.modulus = toUnsignedBytes(certPublicKey.getModulus());
      rsaKey.publicExponent = toUnsignedBytes(certPublicKey.getPublicExponent());
    }
    return rsaKey;
  }

  private DsaKeyParams extractDsaPrivateKey(CertificateEntry certificate)
  {
    if(null == certificate)
    {
      throw new ExceptionUtils(278, "Have no Certificate to get private keys from");
    }
    DSAPrivateKey certPrivKey = (DSAPrivateKey)certificate.getPrivateKey();
    DsaKeyParams dsaKeys = new DsaKeyParams();
    DSAParams dsaParams = null;
    if(null != certPrivKey)
    {
      dsaKeys.x = toUnsignedBytes(certPrivKey.getX());
      dsaParams = certPrivKey.getParams();
    }
    if(null != dsaParams)
    {
      dsaKeys.p = toUnsignedBytes(dsaParams.getP());
      dsaKeys.g = toUnsignedBytes(dsaParams.getG());
      dsaKeys.q = toUnsignedBytes(dsaParams.getQ());
    }
    return dsaKeys;
  }

  private DsaKeyParams extractDsaPublicKey(CertificateEntry certificate)
  {
    if(null == certificate || (certificate.getKeyType() != 2))
    {
      throw new ExceptionUtils(278, "No DSA Public Key Available");
    }
    DSAPublicKey certPublicKey = (DSAPublicKey)certificate.getPublicKey();
    if(null != certPublicKey)
    {
      DsaKeyParams dsaKeys = new DsaKeyParams();
      DSAParams dsaParams = null;
      if(null != certPublicKey)
      {
        dsaKeys.y = toUnsignedBytes(certPublicKey.getY());
        dsaParams = certPublicKey.getParams();
      }
      if(null != dsaParams)
      {
        dsaKeys.p = toUnsignedBytes(dsaParams.getP());
        dsaKeys.g = toUnsignedBytes(dsaParams.getG());
        dsaKeys.q = toUnsignedBytes(dsaParams.getQ());
      }
      return dsaKeys;
    }
    throw new ExceptionUtils(278, "No DSA Public Key Available");
  }

  private byte[] toUnsignedBytes(BigInteger theValue)
  {
    if(null == theValue)
    {
      return null;
    }
    // Reinterprets the two's-complement bytes as unsigned. The result's toByteArray keeps a
    // leading 0x00 when the top bit is set, so 0x80 becomes 00 80.
    BigInteger unsignedValue = new BigInteger(1, theValue.toByteArray());
    return unsignedValue.toByteArray();
  }
}
