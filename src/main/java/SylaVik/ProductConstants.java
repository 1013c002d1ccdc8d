/*
 * Fixed product name, service name and build number strings.
 */
package SylaVik;

public class ProductConstants
{
  public static final String productName = "ExampleSoft";
  public static final String serviceName = "Salesforce";
  public static final String buildNumber = "5518";
}
