package SylaVik;

/** {@link MetadataElement} under the name the CSDL lists extend. */
class NamedElement extends MetadataElement {
	NamedElement() {
	}

	NamedElement(String name, SourceBuffer buffer) {
		super(name, buffer);
	}
}
