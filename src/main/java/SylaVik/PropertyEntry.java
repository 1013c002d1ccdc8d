package SylaVik;

/** A CSDL Property element: its name, type and whether it may be null, read from the selected element. */
class PropertyEntry extends NamedElement {
	private final String propertyName;
	private final String type;
	private final boolean nullable;

	PropertyEntry(String owner, SourceBuffer buffer) {
		super(owner, buffer);
		propertyName = buffer.getAttribute("Name");
		type = buffer.getAttribute("Type");
		nullable = !"false".equalsIgnoreCase(buffer.getAttribute("Nullable"));
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getType() {
		return type;
	}

	public boolean isNullable() {
		return nullable;
	}
}
