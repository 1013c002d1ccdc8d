/*
 * Represents one XML element. Because the class extends Vector, its child elements are stored in
 * the element itself, alongside a name, text and a Vector of XmlAttribute. It is either built
 * directly or parsed from an XmlToken. It is then read and changed through names of the form name,
 * name[n] or name@attribute, and written out with writeTo, which emits the open tag, body and
 * close tag in turn. Elements whose names start with image/ or textinput/ are left out of all
 * output.
 */
package SylaVik;

import java.util.Vector;

class XmlElement extends Vector {

    private String name;
    private String text;
    /**
     * Set by setValueAt and cleared by writeTo and reset.
     */
    boolean modified;
    Vector attributes;
    Vector children;
    /**
     * Used as a flag by writeBody: 0 escapes the text, and any other value writes it raw; no
     * indentation whitespace is written from it.
     */
    public int indent;

    public XmlElement(String name, String text) {
        this.modified = false;
        this.attributes = new Vector();
        this.children = new Vector();
        this.indent = 0;
        this.name = "";
        this.text = "";
        this.name = name;
        this.text = text;
    }

    public XmlElement(SourceBuffer buffer, XmlToken token, boolean keepContent) throws StreamException {
        this.modified = false;
        this.attributes = new Vector();
        this.children = new Vector();
        this.indent = 0;
        this.name = "";
        this.text = "";
        this.parse(buffer, token, keepContent);
    }

    protected void parse(SourceBuffer buffer, XmlToken token, boolean keepContent) throws StreamException {
        this.name = token.getName();
        XmlToken child = token.getParent();
        // Children of image or textinput tokens get a path-like prefix, and the write methods then
        // skip these elements entirely.
        if (child != null && child.getName().toLowerCase().equals("image")) {
            this.name = "image/" + this.name;
        }
        else if (child != null && child.getName().toLowerCase().equals("textinput")) {
            this.name = "textInput/" + this.name;
        }

        // The token's attribute Vector is taken by reference, so setAttribute and reset later
        // change that same Vector.
        this.attributes = token.attributes;
        int capacity = 16;
        // With keepContent, the text also receives the raw source of each child token, and the
        // buffer is sized to the token's content span.
        if (keepContent) {
            capacity = token.contentEnd - token.contentStart;
        }
        StringBuffer sb = new StringBuffer(capacity);
        sb.append(token.text.toString());
        if (keepContent) {
            child = token.getFirstChild();
            while (child != null) {
                sb.append(buffer.substring(child.rawStart, child.rawEnd));
                child = child.getNextSibling();
            }
        }
        this.text = sb.toString();
    }

    /**
     * Counts direct children whose name equals name exactly and returns the count as a string,
     * such as "3".
     */
    public String countNamed(String name) {
        int idx = 0;
        for (int i = 0; i < this.size(); i++) {
            if (this.getChild(i).getName().equals(name)) {
                idx++;
            }
        }
        return idx + "";
    }

    /**
     * A missing child gives "", while a missing attribute on a found child gives null from
     * getAttribute. Example: "link@href" reads the href attribute of the first link child.
     */
    public String getValueAt(String name) {
        String[] parts = StringSplitter.split(name, "@");
        XmlElement child = this.findChild(parts[0]);
        if (child == null) {
            return "";
        }
        if (parts.length > 1) {
            return child.getAttribute(parts[1]);
        }
        return child.getText();
    }

    public void setValueAt(String pathAndAttr, String value) {
        String[] parts = StringSplitter.split(pathAndAttr, "@");
        XmlElement child = this.findChild(parts[0]);
        if (child == null) {
            // A trailing [n] is stripped, so a missed item[3] appends a new item at the end
            // whatever n was.
            child = new XmlElement(parts[0].replaceFirst("\\[\\d+\\]$", ""), "");
            this.add(child);
        }
        if (parts.length > 1) {
            child.setAttribute(parts[1], value);
        }
        else {
            child.setText(value);
        }
        // Only this element is marked modified, not the child that changed.
        this.modified = true;
    }

    public String getName() {
        return this.name;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAttribute(String name) {
        XmlAttribute attr = this.findAttribute(name);
        if (attr == null) {
            return null;
        }
        return attr.value;
    }

    private XmlAttribute findAttribute(String name) {
        for (int i = 0; i < this.attributes.size(); ++i) {
            if (((XmlAttribute) this.attributes.elementAt(i)).getName().equals(name)) {
                return (XmlAttribute) this.attributes.elementAt(i);
            }
        }
        return null;
    }

    public void setAttribute(String name, String value) {
        XmlAttribute attr = this.findAttribute(name);
        if (attr == null) {
            attr = new XmlAttribute();
            this.attributes.add(attr);
            attr.name = name;
        }
        attr.value = value;
    }

    public XmlElement getChild(int idx) {
        return (XmlElement)this.elementAt(idx);
    }

    public XmlElement findChild(String name) {
        int seen = 0;
        // Checks children in order, and an exact name match wins at once. Otherwise a name[n]
        // request counts children whose name is the part before [ and returns the one at 0-based
        // position n. Example: item[1] returns the second item child. A non-numeric index makes
        // Integer.parseInt throw.
        for (int i = 0; i < this.size(); ++i) {
            XmlElement child = this.getChild(i);
            if (child.getName().equals(name)) {
                return child;
            }
            if (name.startsWith(child.getName() + "[") && name.endsWith("]")) {
                int idx = Integer.parseInt(name.substring(name.indexOf("[") + 1, name.length() - 1));
                if (seen++ == idx) {
                    return child;
                }
            }
        }
        return null;
    }

    public void writeOpenTag(StringBuffer stream) {
        if (!this.name.startsWith("image/") && !this.name.toLowerCase().startsWith("textinput/")) {
            stream.append("<" + this.name);
            this.writeAttributes(stream);
            // Text stays on the same line as the open tag, a tag with only children ends with a
            // CRLF, and an element with neither is self-closed.
            if (this.hasContent()) {
                stream.append((this.text.length() > 0) ? ">" : ">\r\n");
            }
            else {
                stream.append("/>\r\n");
            }
        }
    }

    public boolean hasContent() {
        return this.text.length() > 0 || this.size() > 0;
    }

    public void writeAttributes(StringBuffer stream) {
        for (int i = 0; i < this.attributes.size(); i++) {
            XmlAttribute attr = (XmlAttribute)this.attributes.elementAt(i);
            stream.append(" ");
            // A non-empty prefix is written as prefix: before the name, and values are escaped
            // with double quotes turned into &quot;.
            if (attr.prefix.length() > 0) {
                stream.append(attr.prefix + ":");
            }
            stream.append(attr.name + "=\"" + escapeXml(attr.value, true) + "\"");
        }
    }

    public void writeCloseTag(StringBuffer stream) {
        if (!this.name.startsWith("image/") && !this.name.toLowerCase().startsWith("textinput/")) {
            if (this.hasContent()) {
                stream.append("</" + this.name + ">\r\n");
            }
        }
    }

    public void writeBody(StringBuffer stream) {
        if (!this.name.startsWith("image/") && !this.name.toLowerCase().startsWith("textinput/")) {
            if (this.hasContent()) {
                // Each child takes this element's indent before it is written, so the escape
                // choice carries down the tree.
                stream.append((this.indent == 0) ? escapeXml(this.text, false) : this.text);
                for (int i = 0; i < this.size(); i++) {
                    this.getChild(i).setIndent(this.indent);
                    this.getChild(i).writeTo(stream);
                }
            }
        }
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    /**
     * Replaces only >, <, & and, inside attributes, the double quote; apostrophes and all other
     * characters pass through. Example: a<b becomes a&lt;b.
     */
    static String escapeXml(String text, boolean inAttribute) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            switch (ch) {
                case ' ':
                case '\t':
                case '\n':
                case '\r': {
                    sb.append(ch);
                    break;
                }
                case '>': {
                    sb.append("&gt;");
                    break;
                }
                case '<': {
                    sb.append("&lt;");
                    break;
                }
                case '&': {
                    sb.append("&amp;");
                    break;
                }
                case '"': {
                    if (inAttribute) {
                        sb.append("&quot;");
                        break;
                    }
                    sb.append(ch);
                    break;
                }
                default: {
                    sb.append(ch);
                    break;
                }
            }
        }
        return sb.toString();
    }

    public void writeTo(StringBuffer stream) {
        this.writeOpenTag(stream);
        this.writeBody(stream);
        this.writeCloseTag(stream);
        // Cleared on this element only; each child clears its own flag when its writeTo runs.
        this.modified = false;
    }

    public void reset() {
        this.clear();
        this.attributes.clear();
        this.children.clear();
        // Only an element named item loses its name.
        if (this.name.equals("item")) {
            this.name = "";
        }
        this.text = "";
        this.modified = false;
    }

    @Override
    public Object clone() {
        // Vector.clone is shallow: the copy has its own list of the same child objects, while
        // name, text and the attributes and children Vectors are shared by reference.
        return super.clone();
    }

    // Members RssChannel calls.
    boolean initialized;

    public void setDefaults() {
        // Same as reset.
        this.reset();
    }

    public String getValue(String path) {
        return this.getValueAt(path);
    }

    public void setValue(String path, String value) {
        this.setValueAt(path, value);
    }
}
