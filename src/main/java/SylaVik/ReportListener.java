/*
 * Callback interface that receives a string value together with a count.
 */
package SylaVik;

public interface ReportListener
{

public void onValue(int count, String value);

}
