/*
 * Builds the key numbers from a KeyBlob's byte arrays. Each of p, q, g, y and x is read as an
 * unsigned big-endian integer, and any that is null or empty is skipped. The password is stored
 * afterwards.
 */
package SylaVik;

import java.math.BigInteger;

class PasswordProtectedKey extends KeyBase 
{
  public PasswordProtectedKey(KeyBlob privateKey, String password)
  {
    try
    {
      if(privateKey.p != null && privateKey.p.length > 0)
      {
        this.p = new BigInteger(1, privateKey.p);
      }
      if(privateKey.q != null && privateKey.q.length > 0)
      {
        this.q = new BigInteger(1, privateKey.q);
      }
      if(privateKey.g != null && privateKey.g.length > 0)
      {
        this.g = new BigInteger(1, privateKey.g);
      }
      if(privateKey.y != null && privateKey.y.length > 0)
      {
        this.y = new BigInteger(1, privateKey.y);
      }
      if(privateKey.x != null && privateKey.x.length > 0)
      {
        this.x = new BigInteger(1, privateKey.x);
      }
    }
    catch (Exception exception)
    {
      // Any exception while decoding becomes TelnetException code 280 with an incorrect-password
      // message.
      throw new TelnetException(280, "Error decoding key: password was incorrect.");
    }
    this.setPassword(password);
  }
}
