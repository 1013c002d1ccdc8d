/*
 * Abstract subclass of CryptoElement that declares no members of its own.
 */
package SylaVik;

public abstract class SignatureBase extends CryptoElement
{

}
