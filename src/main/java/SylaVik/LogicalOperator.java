/*
 * Lists the two logical connectives, And and Or.
 */
package SylaVik;

public enum LogicalOperator {
	And, Or
}
