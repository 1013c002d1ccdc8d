/*
 * Plain mutable pair of a public name and value, both null until assigned.
 */
package SylaVik;

public class NameValuePair2 {
   public String name;
   public String value;
}
