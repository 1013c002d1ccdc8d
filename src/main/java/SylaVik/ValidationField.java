/*
 * Plain holder for a field's name, value and required and read-only flags.
 */
package SylaVik;

class ValidationField
{
  public String name = "";
  public String value = "";
  public boolean isRequired = false;
  public boolean isReadOnly = false;
}
