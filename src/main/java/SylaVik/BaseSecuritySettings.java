/*
 * Empty subclass of BaseProxySettings that adds no fields or methods.
 */
package SylaVik;

public class BaseSecuritySettings extends BaseProxySettings
{
}
