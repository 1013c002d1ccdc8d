/*
 * Package-private subclass of ValidatorTag that adds no members of its own.
 */
package SylaVik;

class ConfigBase extends ValidatorTag {
}
