/*
 * Resolves a type name to a TypeBinding, preferring an explicit class mapping and otherwise
 * delegating to the fallback registry. Without a mapping table every call delegates, and configure
 * does nothing.
 */
package SylaVik;

import java.util.Hashtable;

class TypeMappingResolver implements TypeResolver {
	private TypeRegistry fallbackResolver;
	private Hashtable<String, Class> classMappings;

	public TypeMappingResolver(TypeRegistry fallbackResolver) {
		this.fallbackResolver = fallbackResolver;
	}

	public TypeMappingResolver(TypeRegistry fallbackResolver,
			Hashtable<String, Class> classMappings) {
		this.fallbackResolver = fallbackResolver;
		this.classMappings = classMappings;
	}

	public void configure(String s1, String s2, String s3) throws EngineException {
	}

	public TypeBinding resolve(String typeNameUri, int minOccurs) throws EngineException {
		if (this.classMappings != null) {
			// Map keys must be stored in upper case, since the name is upper-cased before lookup.
			// A hit returns a binding with only its type set and ignores minOccurs.
			String typeName = typeNameUri.toUpperCase();
			if (classMappings.containsKey(typeName)) {
				TypeBinding newBinding = new TypeBinding();
				newBinding.type = classMappings.get(typeName);
				return newBinding;
			}
		}
		return fallbackResolver.lookup(typeNameUri, minOccurs);
	}
}
