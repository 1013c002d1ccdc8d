/*
 * Supplies a set of parameter names and reports whether they are required.
 */
package SylaVik;

public interface ParameterSource
{

	public String[] getNames();
	public boolean isRequired();
}
