package SylaVik;

import java.util.Vector;

/**
 * Holds one JSON tree node: a name, a raw value string, one of three types and a Vector of child
 * nodes; writeJson writes the tree as indented text. Children must be JsonElement instances, since
 * getChild casts them. Nodes named Row are written without a key and choose their brackets from
 * their first child, so a Row of Rows becomes an array and any other Row becomes an object.
 */
public class JsonElement {
    public static int TYPE_VALUE = 0;
    public static int TYPE_OBJECT = 1;
    public static int TYPE_ARRAY = 2;
    private String name;
    private String value;
    private int type;
    /**
     * Null only while the constructor runs; it is non-null once the constructor returns.
     */
    private Vector children;

    public JsonElement()
            throws ConnectorException {
        this(null, null, TYPE_VALUE, null);
    }

    public JsonElement(String name)
            throws ConnectorException {
        this(name, null, TYPE_VALUE, null);
    }

    public JsonElement(String name, String value)
            throws ConnectorException {
        this(name, value, TYPE_VALUE, null);
    }

    public JsonElement(String name, String value, int type)
            throws ConnectorException {
        this(name, value, type, null);
    }

    public JsonElement(String name, int type, Vector children)
            throws ConnectorException {
        this(name, null, type, children);
    }

    /**
     * setName runs while children is still null, so an empty name is accepted here and stored as
     * an empty string. A name is enforced only when a children Vector is passed in, and that
     * Vector is then kept by reference.
     */
    public JsonElement(String name, String value, int type, Vector children)
            throws ConnectorException {
        setName(name);
        setValue(value);
        setType(type);
        if (children == null)
            this.children = new Vector();
        else if (StringUtil.isNullOrEmpty(name))
            throw new ConnectorException("JsonElement Error", "You must specify an element name.");
        else
            this.children = children;
    }

    public String getName() { return name; }

    public void setName(String name) throws ConnectorException {
        // After construction children is non-null, so any later empty or null name is rejected.
        if (children != null && StringUtil.isNullOrEmpty(name))
            throw new ConnectorException("JsonElement Error", "You must specify an element name.");
        else if (StringUtil.isNullOrEmpty(name))
            this.name = "";
        else
            this.name = name;
    }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public int getType() { return type; }

    public void setType(int type)
            throws ConnectorException {
        // Accepts only 0, 1 and 2.
        if (type < 0 || type > 2)
            throw new ConnectorException("JsonElement Error", "Invalid JsonElement type.");
        else
            this.type = type;
    }

    public Vector getChildren() { return children; }

    public JsonElement getChild(int index) { return (JsonElement)children.get(index); }

    public void addChild(JsonElement element)
            throws ConnectorException {
        // Only named nodes may hold children.
        if (StringUtil.isNullOrEmpty(name))
            throw new ConnectorException("JsonElement Error", "You must specify an element name when adding children.");
        getChildren().add(element);
    }

    public void removeChild(int index)
            throws ConnectorException {
        // A bad index makes Vector.remove throw ArrayIndexOutOfBoundsException.
        getChildren().remove(index);
    }

    public void clearChildren()
            throws ConnectorException {
        getChildren().clear();
    }

    /**
     * Values are appended as they are, with no quoting or escaping, so a string value must already
     * include its quotes. Every element after the first starts on a new CRLF line, and children
     * indent two more spaces. Example: a keyed object with children x and y writes its key and {,
     * then the children separated by commas, then a CRLF, the indent and }.
     */
    public void writeJson(String indent, StringBuilder sb) {
        boolean hasChildren = getChildren().size() > 0;
        if (sb.length() > 0)
            sb.append("\r\n");
        // An unnamed leaf writes only its value; a null value appears as null.
        if (hasChildren == false && StringUtil.isNullOrEmpty(getName()))
            sb.append(indent).append(getValue());
        else {
            if (getName().equals("Row")) {
                if (hasChildren == true && getChild(0).getName().equals("Row"))
                    sb.append(indent).append("[");
                else
                    sb.append(indent).append("{");
            }
            else {
                // The key is skipped while the buffer is empty, so the outermost element is
                // written without one.
                if (sb.length() > 0)
                    sb.append(indent).append("\"").append(getName()).append("\": ");
                // Array type, or a first child named Row, opens with [. Object type or any
                // children opens with {. A plain value leaf opens nothing.
                if (getType() == TYPE_ARRAY ||
                        (hasChildren && getChild(0).getName().equals("Row")))
                    sb.append("[");
                else if (getType() == TYPE_OBJECT || hasChildren)
                    sb.append("{");
            }
            // A leaf's value follows its key or bracket directly and is closed by the same rule
            // that opened it.
            if (hasChildren == false) {
                if (value != null)
                    sb.append(value);
                if (getName().equals("Row"))
                    sb.append("}");
                else if (getType() == TYPE_ARRAY)
                    sb.append("]");
                else if (getType() == TYPE_OBJECT)
                    sb.append("}");
            }
            else {
                for (int idx = 0; idx < getChildren().size(); idx++) {
                    if (idx > 0)
                        sb.append(",");
                    getChild(idx).writeJson(indent + "  ", sb);
                }
                sb.append("\r\n").append(indent);
                if (getName().equals("Row")) {
                    if (hasChildren == true && getChild(0).getName().equals("Row"))
                        sb.append("]");
                    else
                        sb.append("}");
                }
                else {
                    // Repeats the opening test, so every opened bracket gets its match.
                    if (getType() == TYPE_ARRAY ||
                            (hasChildren && getChild(0).getName().equals("Row")))
                        sb.append("]");
                    else if (getType() == TYPE_OBJECT || hasChildren)
                        sb.append("}");
                }
            }
        }
    }

}
