package SylaVik;

/** The registered type bindings. */
interface TypeRegistry {
	/**
	 * Finds the binding for a type name; failures come as EngineException.
	 */
	TypeBinding lookup(String typeNameUri, int minOccurs) throws EngineException;
}
