/*
 * Lists three value sources; parse needs an exact, case-sensitive constant name, such as Formula.
 */
package SylaVik;

public enum ValueSource
{
    Column,
    Constant,
    Formula;

    public static final ValueSource[] allValues()
    {
        return values().clone();
    }

    public static ValueSource parse(String name)
    {
        return (Enum.valueOf(ValueSource.class, name));
    }
}
