package SylaVik;

/** A type name bound to a class. */
class TypeBinding {
	/**
	 * A raw Class, so any class can be bound.
	 */
	public Class type;
}
