package SylaVik;

/** A property of an OData entry: name (a/b for a complex one), EDM type, value or null. */
class PropertyValue {
	private String name = "", type = "", value = "", attributes = "", url = "";
	private boolean isNull;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public boolean isNull() { return isNull; }
	public void setNull(boolean isNull) { this.isNull = isNull; }
	public String getAttributes() { return attributes; }
	public void setAttributes(String attributes) { this.attributes = attributes; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
}
