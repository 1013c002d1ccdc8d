/*
 * Exposes ExtensionCore as a concrete class without adding any members.
 */
package SylaVik;

public class ExtensionBase extends ExtensionCore
{

}
