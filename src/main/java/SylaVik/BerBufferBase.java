/*
 * Declares an empty package-private subclass of CommonBase that adds no members of its own.
 */
package SylaVik;

class BerBufferBase extends CommonBase {
}
