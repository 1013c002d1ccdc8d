/*
 * Models an RSS channel element whose fields are read and written as strings through XmlElement's
 * getValue and setValue under fixed keys. Constructing one applies defaults first, then stores the
 * title and description. writeImage and writeTextInput append the image and text-input blocks to a
 * caller's buffer, and only when their required fields are filled in. clone copies the channel's
 * child elements into a new instance.
 */
package SylaVik;

public class RssChannel extends XmlElement {

    public RssChannel() {
        this("", "");
    }

    public RssChannel(String title, String description) {
        // Passes the element name channel to XmlElement, then runs setDefaults so generator and
        // docs are in place before the title and description setters run.
        super("channel", "");
        setDefaults();

        initialized = true;
        setTitle(title);
        setDescription(description);
    }

    @Override
    public void setDefaults() {
        super.setDefaults();
        setGenerator("IP*Works! Version 8.0 RSS Component");
        setDocs("http://backend.userland.com/rss2");
    }
    // region Properties
    public String getCategory() throws TelnetException {
        // Each getter reads one fixed key through getValue; keys with a slash, such as image/url,
        // hold the fields that writeImage and writeTextInput write as nested elements.
        return getValue("category");
    }

    public String getCategoryDomain() throws TelnetException {
        return getValue("category@domain");
    }

    public String getCopyright() throws TelnetException {
        return getValue("copyright");
    }

    public String getDescription() throws TelnetException {
        return getValue("description");
    }

    public String getDocs() throws TelnetException {
        return getValue("docs");
    }

    public String getGenerator() throws TelnetException {
        return getValue("generator");
    }

    public String getImageDescription() throws TelnetException {
        return getValue("image/description");
    }

    public String getImageHeight() throws TelnetException {
        return getValue("image/height");
    }

    public String getImageLink() throws TelnetException {
        return getValue("image/link");
    }

    public String getImageTitle() throws TelnetException {
        return getValue("image/title");
    }

    public String getImageUrl() throws TelnetException {
        return getValue("image/url");
    }

    public String getImageWidth() throws TelnetException {
        return getValue("image/width");
    }

    public String getLanguage() throws TelnetException {
        return getValue("language");
    }

    public String getLastBuildDate() throws TelnetException {
        return getValue("lastBuildDate");
    }

    public String getLink() throws TelnetException {
        return getValue("link");
    }

    public String getManagingEditor() throws TelnetException {
        return getValue("managingEditor");
    }

    public String getPubDate() throws TelnetException {
        return getValue("pubDate");
    }

    public String getSkipDays() throws TelnetException {
        return getValue("skipDays");
    }

    public String getSkipHours() throws TelnetException {
        return getValue("skipHours");
    }

    public String getTextInputDescription() throws TelnetException {
        return getValue("textInput/description");
    }

    public String getTextInputLink() throws TelnetException {
        return getValue("textInput/link");
    }

    public String getTextInputName() throws TelnetException {
        return getValue("textInput/name");
    }

    public String getTextInputTitle() throws TelnetException {
        return getValue("textInput/title");
    }

    public String getTitle() throws TelnetException {
        return getValue("title");
    }

    public String getTtl() throws TelnetException {
        return getValue("ttl");
    }

    public String getWebMaster() throws TelnetException {
        return getValue("webMaster");
    }


  public void setCategory(String value) throws TelnetException {
    // Each setter writes under the same key its getter reads, so a key changed on one side must
    // change on the other or the value will not round-trip.
    setValue("category", value);
  }

  public void setCategoryDomain(String value) throws TelnetException {
    setValue("category@domain", value);
  }

  public void setCopyright(String value) throws TelnetException {
    setValue("copyright", value);
  }

  public void setDescription(String value) throws TelnetException {
    setValue("description", value);
  }

  public void setDocs(String value) throws TelnetException {
    setValue("docs", value);
  }

  public void setGenerator(String value) throws TelnetException {
    setValue("generator", value);
  }

  public void setImageDescription(String value) throws TelnetException {
    setValue("image/description", value);
  }

  public void setImageHeight(String value) throws TelnetException {
    setValue("image/height", value);
  }

  public void setImageLink(String value) throws TelnetException {
    setValue("image/link", value);
  }

  public void setImageTitle(String value) throws TelnetException {
    setValue("image/title", value);
  }

  public void setImageUrl(String value) throws TelnetException {
    setValue("image/url", value);
  }

  public void setImageWidth(String value) throws TelnetException {
    setValue("image/width", value);
  }

  public void setLanguage(String value) throws TelnetException {
    setValue("language", value);
  }

  public void setLastBuildDate(String value) throws TelnetException {
    setValue("lastBuildDate", value);
  }

  public void setLink(String value) throws TelnetException {
    setValue("link", value);
  }

  public void setManagingEditor(String value) throws TelnetException {
    setValue("managingEditor", value);
  }

  public void setPubDate(String value) throws TelnetException {
    setValue("pubDate", value);
  }

  public void setSkipDays(String value) throws TelnetException {
    setValue("skipDays", value);
  }

  public void setSkipHours(String value) throws TelnetException {
    setValue("skipHours", value);
  }

  public void setTitle(String value) throws TelnetException {
    setValue("title", value);
  }

  public void setTtl(String value) throws TelnetException {
    setValue("ttl", value);
  }

  public void setWebMaster(String value) throws TelnetException {
    setValue("webMaster", value);
  }

  // endregion

  public void writeImage(StringBuffer builder) {
    // The block is written only when title, url and link are all non-empty; if any one of them is
    // empty, nothing is appended, not even an empty image element.
    if (getImageTitle().length() != 0 && getImageUrl().length() != 0 && getImageLink().length() != 0) {
      // Every value passes through escapeXml with false as its second argument, and every line
      // ends in CRLF.
      builder.append("<image>\r\n<title>"+ escapeXml(getImageTitle(), false) +"</title>\r\n");
      builder.append("<url>"+ escapeXml(getImageUrl(), false) +"</url>\r\n");
      builder.append("<link>"+ escapeXml(getImageLink(), false) +"</link>\r\n");
      // Description, height and width are optional and each is written only when non-empty; for
      // example, height 31 with an empty width gives a height line and no width line.
      if (getImageDescription().length() > 0) {
        builder.append("<description>"+ escapeXml(getImageDescription(), false) +"</description>\r\n");
      }
      if (getImageHeight().length() > 0) {
        builder.append("<height>"+ escapeXml(getImageHeight(), false) +"</height>\r\n");
      }
      if (getImageWidth().length() > 0) {
        builder.append("<width>"+ escapeXml(getImageWidth(), false) +"</width>\r\n");
      }
      builder.append("</image>\r\n");
    }
  }

  /**
   * Appends a lowercase textinput block only when description, link, name and title are all
   * non-empty; unlike writeImage, it has no optional children.
   */
  public void writeTextInput(StringBuffer builder) {
    if (getTextInputDescription().length() != 0 && getTextInputLink().length() != 0 && getTextInputName().length() != 0 && getTextInputTitle().length() != 0) {
      builder.append("<textinput>\r\n");
      builder.append("<description>" + escapeXml(getTextInputDescription(), false) + "</description>\r\n");
      builder.append("<link>"+ escapeXml(getTextInputLink(), false) +"</link>\r\n");
      builder.append("<name>"+ escapeXml(getTextInputName(), false) +"</name>\r\n");
      builder.append("<title>"+ escapeXml(getTextInputTitle(), false) +"</title>\r\n");
      builder.append("</textinput>\r\n");
    }
  }

  /**
   * Builds a new RssChannel and fills it with this channel's children in their existing order.
   */
  @Override
  public Object clone() {
    RssChannel copy = new RssChannel();
    // clear runs first so the copy starts empty instead of keeping what its no-argument
    // constructor set up; only this channel's children end up in it.
    copy.clear();
    for (int i = 0; i < this.size(); i++) {
      // Children that implement Cloneable are cloned as XmlElement; any other child is added as
      // the same object, so both channels share it.
      if (this.elementAt(i) instanceof Cloneable) {
        copy.add(((XmlElement)this.elementAt(i)).clone());
      }
      else {
        copy.add(this.elementAt(i));
      }
    }
    return copy;
  }
}
