/*
 * Encrypts a byte array using RC2 in CBC mode with PKCS5 padding through the standard JCE Cipher
 * API, taking the raw key, the IV and the effective key size in bits as arguments.
 */
package SylaVik;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Rc2Cipher {
  public static byte[] encrypt(byte[] data,byte[] key,byte[] iv,int keySize) throws Exception {
    SecretKeySpec keySpec = new SecretKeySpec(key, "RC2");
    // A new Cipher is created on every call, so no cipher state is shared between calls.
    Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
    RC2ParameterSpec rc2ParameterSpec = new RC2ParameterSpec(keySize, iv);
    cipher.init(Cipher.ENCRYPT_MODE, keySpec, rc2ParameterSpec);
    return cipher.doFinal(data);
  }
}
