/*
 * Empty subclass of AbstractOptions that declares no members of its own.
 */
package SylaVik;

public class HttpRequestOptions extends AbstractOptions
{
}
