package SylaVik;

/** Base of property holders such as {@link DavProperty}; copies are made with clone(). */
abstract class BaseProperty implements Cloneable {
}
