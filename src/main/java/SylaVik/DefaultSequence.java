/*
 * Subclass of SequenceBase that adds no fields or methods.
 */
package SylaVik;

class DefaultSequence extends SequenceBase {
}
