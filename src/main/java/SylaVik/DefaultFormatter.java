/*
 * Exposes DefaultFormatterBase under a concrete class name and adds no members.
 */
package SylaVik;

public class DefaultFormatter extends DefaultFormatterBase
{
}
