/*
 * Holds one content part: a byte payload plus string descriptors such as charset, path, MIME type,
 * owner, source, target and encryption algorithm. Every field starts as an empty string, an empty
 * byte array or an empty Vector. The getters therefore return non-null values until a setter
 * stores null. The setters replace the values one at a time and check nothing.
 */
package SylaVik;

import java.util.Vector;

public class ContentPart
{
    private byte[] data = ByteConstants.EMPTY;
    private int position = 0;
    private String name = "" ;
    private String type = "";
    private String charset = "";
    private String path = "";
    private String mimeType = "";
    private String label = "";
    private String owner = "";
    private String source = "";
    private String target = "";
    private String version = "";
    private String host = "";
    private String port = "";
    private String extra = "";
    private boolean active = false;
    private Vector items = new Vector();

    /**
     * Package-private, so only classes in SylaVik can create a part.
     */
    ContentPart()
    {
    }

    public byte[] getData()
    {
        // Returns the stored array itself, not a copy, so changes the caller makes to it also
        // change this part's data.
        return this.data;
    }

    public void setData(byte[] data)
    {
        // Passes the input through StringSplitter.copyBytes instead of keeping the caller's array
        // reference directly.
        this.data = StringSplitter.copyBytes(data);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setItems(Vector items)
    {
        // Keeps the caller's Vector object itself, so later changes the caller makes to it show up
        // here.
        this.items = items;
    }

    public String getCharset()
    {
        return charset;
    }

    public void setCharset(String charset)
    {
        this.charset = charset;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public String getTarget()
    {
        return target;
    }

    public void setTarget(String target)
    {
        this.target = target;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    public void setPort(String port)
    {
        this.port = port;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * Declared apart from the other fields, but it also starts as an empty string.
     */
    private String encryptionAlgorithm = "";

    public String getEncryptionAlgorithm()
    {
        return encryptionAlgorithm;
    }

    public void setEncryptionAlgorithm(String encryptionAlgorithm)
    {
        this.encryptionAlgorithm = encryptionAlgorithm;
    }
}
