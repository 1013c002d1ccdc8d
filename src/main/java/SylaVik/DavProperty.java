/*
 * Mutable holder for a property's namespace, name, count, prefix, uri and value, each with a plain
 * getter and setter. The two short constructors set the namespace to "DAV:", the count to zero and
 * every other field to an empty string.
 */
package SylaVik;

public class DavProperty extends BaseProperty {
    private String name;

    private int count;

    private String prefix;

    private String uri;

    private String namespace;

    private String value;

    public DavProperty() {
        this("DAV:", "", 0, "", "", "");
    }

    public DavProperty(String name) {
        this("DAV:", name, 0, "", "", "");
    }

    /**
     * No argument is checked, so a null is stored as given and later returned by its getter.
     */
    public DavProperty(String namespace, String name, int count, String prefix, String uri, String value) {
        this.namespace = namespace;
        this.name = name;
        this.count = count;
        this.prefix = prefix;
        this.uri = uri;
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public String getName() {
        return this.name;
    }

    public String getNamespace() {
        return this.namespace;
    }

    public int getCount() {
        return this.count;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getUri() {
        return this.uri;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Public and delegates to BaseProperty's clone; any CloneNotSupportedException from there
     * propagates.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
