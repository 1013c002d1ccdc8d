/*
 * Adds no members to ValidatorTag.
 */
package SylaVik;

class ValidatorTagBase extends ValidatorTag
{
}
