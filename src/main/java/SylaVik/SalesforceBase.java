/*
 * Declares no members of its own and only extends ServiceBase.
 */
package SylaVik;

public class SalesforceBase extends ServiceBase
{
}
