/*
 * Callback interface with a single method that receives an ExecutionContext.
 */
package SylaVik;

interface RowVisitor
{

	void visit(ExecutionContext ctx);
}
