/*
 * Joins ReadableSource and WritableSink into one type and adds no members.
 */
package SylaVik;

public interface CombinedInterface extends ReadableSource, WritableSink {
}
