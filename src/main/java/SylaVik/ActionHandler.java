/*
 * Declares one callback that runs an action against an InputContext and may fail with
 * RsbException.
 */
package SylaVik;

public interface ActionHandler {
	public void execute(InputContext ctx) throws RsbException;
}
