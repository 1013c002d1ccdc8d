/*
 * Inherits all behaviour of ObjectIdentifierExtension without adding or overriding any member.
 */
package SylaVik;

class PlainObjectIdentifier extends ObjectIdentifierExtension
	{
	}
