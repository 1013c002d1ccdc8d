package SylaVik;

/** Resolves a type name to the class bound to it. */
interface TypeResolver {
	/**
	 * Three string settings whose meaning is left to each implementation.
	 */
	void configure(String s1, String s2, String s3) throws EngineException;

	TypeBinding resolve(String typeNameUri, int minOccurs) throws EngineException;
}
