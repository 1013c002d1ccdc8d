/*
 * Extends BasicComponent without adding or overriding any member.
 */
package SylaVik;

class DefaultComponent extends BasicComponent
	{
	}
