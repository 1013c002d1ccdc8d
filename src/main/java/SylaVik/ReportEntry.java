/*
 * Reads an Atom entry's OData data from its XML node and writes the entry back out as Atom XML.
 * Links, the edit URL, the ETag and the property list are parsed lazily on first request and then
 * cached. setSource clears all four caches, and setProperty clears the properties so they are
 * parsed again. getProperties flattens nested property elements into slash-separated names, and
 * toXml sorts those names and uses openPath to rebuild the nesting while writing. getField and
 * setField map field 0 to a combined "name <email>" author string and fields 1 and 2 to its parts.
 */
package SylaVik;

import java.util.Vector;

/**
 * An Atom entry whose OData properties are read from and written to XML.
 */
class ReportEntry extends FeedEntry
{
	/**
	 * Leaf properties parsed from the entry XML; null until getProperties fills them.
	 */
	private Vector 	properties = null;
	private Vector 	links = null;
	private String  editUrl = null;
	private String  etag = null;
	/**
	 * Base prepended to each property's URL in collectProperties.
	 */
	private String	mediaUrl = null;

	ReportEntry()
	{
		super();
	}

	ReportEntry(XmlNode parent, XmlNode node, int pipeContentDisposition,String baseUrl, String mediaUrl)
	{
		super(parent, node, pipeContentDisposition, baseUrl);
		this.mediaUrl = mediaUrl;
	}

	public String getEtag()
	{
		// Setting the empty string marks the value as looked up, so a missing ETag is not searched
		// for again. getLinks fills it from an edit or edit-media link.
		if (etag == null)
		{
			etag = "";
			getLinks();
		}
		return etag;
	}

	public void setEtag(String etag)
	{
		this.etag = etag;
	}

	public String getEditUrl()
	{
		if (editUrl == null)
		{
			editUrl = "";
			getLinks();
		}
		return editUrl;
	}

	@Override
	public void setSource(String url)
	{
		super.setSource(url);

		properties = null;
		links = null;
		editUrl = null;
		etag = null;
	}

	public String getField(int field)
	{
		// Field 0 joins name and email, e.g. "Ann" and "a@x" give "Ann <a@x>". With no name the
		// result is " <a@x>", and with no email it is just the name.
		if(field == 0)
		{
			String fieldValue = "";
			String authorName = getAuthorName();
			String authorEmail = getAuthorEmail();

			if(!TextUtil.isEmpty(authorName))
				fieldValue = fieldValue + authorName;

			if(!TextUtil.isEmpty(authorEmail))
			{
				fieldValue = fieldValue + " <";
				fieldValue = fieldValue + authorEmail;
				fieldValue = fieldValue + ">";
			}

			return fieldValue;
		}
		else if(field == 1)
			return getAuthorName();
		else if(field == 2)
			return getAuthorEmail();

		return "";
	}

	public void setField(int field, String value)
	{
		if(field == 0)
		{
			// Splits on the first " <" and the first ">". For "Ann <a@x>", lIdx is 3 and rIdx is
			// 8, so the name is "Ann" and the email is characters 5 to 7, "a@x". Without both
			// markers, the whole value becomes the name and the email is cleared.
			int lIdx = value.indexOf(" <");
    		int rIdx = value.indexOf(">");

    		if((lIdx == -1) || (rIdx == -1))
    		{
    			setAuthorName(value);
    			setAuthorEmail("");
    		}
    		else
    		{
    			setAuthorName(value.substring(0, lIdx));
    			setAuthorEmail(value.substring(lIdx + 2,rIdx));
    		}
		}
		else if(field == 1)
			setAuthorName(value);
		else if(field == 2)
			setAuthorEmail(value);
	}

	public Vector getLinks()
	{
		if (links == null)
		{
			links = new Vector();  // of Link

			if (entryNode != null)
			{
				XmlNode n = entryNode.getFirstChild();
				while (n != null)
				{
					// Only direct children of the entry whose local name is link are examined.
					if (TextUtil.equal("link", n.getLocalName()))
					{
						String rel = attributeValue(n, "rel");
						String href = attributeValue(n, "href");
						if (rel != null)
						{
							// Links whose rel starts with this schema prefix are kept as Link
							// objects. Edit and edit-media links only supply the edit URL and the
							// ETag.
							if(rel.startsWith("http://schemas.microsoft.com"))
							{
								links.add( new Link( attributeValue(n, "title"), href, rel ) );
							}
							else if(rel.equals("edit"))
							{
								editUrl = href;
								// The first non-empty etag attribute from an edit or edit-media
								// link wins; later ones do not overwrite it.
								if(!TextUtil.isEmpty(attributeValue(n, "etag")) && TextUtil.isEmpty(etag))
									etag = attributeValue(n, "etag");
							}
							else if (rel.equals("edit-media"))
							{
								if(!TextUtil.isEmpty(attributeValue(n, "etag")) && TextUtil.isEmpty(etag))
								{
									etag = attributeValue(n, "etag");
								}
							}
						}
					}
					n = n.getNextSibling();
				}
			}
		}
		return links;
	}

	public byte[] toXml(Vector prefixTable, boolean includeLinks)
	{
		XmlTextWriter w = new XmlTextWriter(null,new Object());
		w.setIndent(" ");
		String atomNS = "";
		String adoNS = "";
		String metaNS = "";

		// With no bindings, Atom becomes the default namespace and the data services and metadata
		// namespaces are bound to d and m. A caller's empty vector is filled in place.
		if (prefixTable == null || prefixTable.size() <= 0)
		{
			if (prefixTable == null)
				prefixTable = new Vector();

			prefixTable.add(new NamespaceBinding("http://www.w3.org/2005/Atom",""));
			prefixTable.add(new NamespaceBinding("http://schemas.microsoft.com/ado/2007/08/dataservices","d"));
			prefixTable.add(new NamespaceBinding("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata","m"));
		}

		w.startDocument("1.0",true,true);

		// An entry node with no namespace is moved into the Atom namespace, which changes the
		// parsed node itself.
		if (TextUtil.isEmpty(entryNode.getNamespace()))
		    entryNode.setNamespace("http://www.w3.org/2005/Atom");

		w.startElement(entryNode.getQualifiedName(),entryNode.getNamespace());
		for (int i=0;i<prefixTable.size();i++)
		{
			NamespaceBinding iod = (NamespaceBinding) prefixTable.get(i);
			String prefix = "xmlns";
			if (!TextUtil.isEmpty(iod.getPrefix()))
				prefix += ":" + iod.getPrefix();
			w.writeAttribute(prefix,"",iod.getUri());
			// The prefix bound to each of the three known URIs is remembered and later given a
			// trailing colon, so element names read like "d:Name". The default namespace leaves
			// its prefix empty.
			if (TextUtil.equal(iod.getUri(),"http://www.w3.org/2005/Atom"))
				atomNS = iod.getPrefix();
			else if (TextUtil.equal(iod.getUri(),"http://schemas.microsoft.com/ado/2007/08/dataservices"))
				adoNS = iod.getPrefix();
			else if (TextUtil.equal(iod.getUri(),"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata"))
				metaNS = iod.getPrefix();
		}

		if (!TextUtil.isEmpty(atomNS))
		    atomNS = atomNS + ":";

		if (!TextUtil.isEmpty(adoNS))
		    adoNS = adoNS + ":";

		if (!TextUtil.isEmpty(metaNS))
		    metaNS = metaNS + ":";

		String id = getId();
		if (!TextUtil.isEmpty(id))
			w.writeElement(atomNS+"id","http://www.w3.org/2005/Atom",id);

		// Title and author are always written, even when empty; id, summary, email and category
		// are written only when present.
		w.startElement(atomNS+"title","http://www.w3.org/2005/Atom");
		w.writeAttribute("type","http://www.w3.org/2005/Atom","text");
		w.writeText(getTitle());
		w.endElement();

		String summary = getSummary();
		if (!TextUtil.isEmpty(summary))
		{
			w.startElement(atomNS+"summary","http://www.w3.org/2005/Atom");
			w.writeAttribute("type","http://www.w3.org/2005/Atom","text");
			w.writeText(summary);
			w.endElement();
		}

		String authorEmail = getAuthorEmail();

		w.startElement(atomNS+"author","http://www.w3.org/2005/Atom");
		w.writeElement(atomNS+"name","http://www.w3.org/2005/Atom",getAuthorName());
		if (!TextUtil.isEmpty(authorEmail))
			w.writeElement(atomNS+"email","http://www.w3.org/2005/Atom",authorEmail);
		w.endElement();

		if (includeLinks)
		{
			getLinks();
			for (int il=0;il<links.size();il++)
			{
				Link link = (Link) links.get(il);
				w.startElement(atomNS+"link","http://www.w3.org/2005/Atom");
				w.writeAttribute("rel","http://www.w3.org/2005/Atom",link.getRel());
				w.writeAttribute("title","http://www.w3.org/2005/Atom",link.getTitle());
				w.writeAttribute("href","http://www.w3.org/2005/Atom",link.getHref());
				w.writeAttribute("type","http://www.w3.org/2005/Atom","application/atom+xml;type=entry");
				w.endElement();
			}
		}

		String category = getCategory();
		if (!TextUtil.isEmpty(category))
		{
			w.startElement(atomNS+"category","http://www.w3.org/2005/Atom");
			w.writeAttribute("term","http://www.w3.org/2005/Atom",category);
			w.writeAttribute("scheme","http://www.w3.org/2005/Atom","http://schemas.microsoft.com/ado/2007/08/dataservices/scheme");
			w.endElement();
		}

		w.startElement(atomNS+"content","http://www.w3.org/2005/Atom");
		w.writeAttribute("type","http://www.w3.org/2005/Atom","application/xml");
		w.startElement(metaNS+"properties","http://schemas.microsoft.com/ado/2007/08/dataservices/metadata");

		getProperties();

		if(properties.size() > 0)
		{
			// Sorting puts names that share a path prefix next to each other, so openPath can keep
			// their parent open. For example, "Address/City", "Address/Zip" and "Name" open
			// Address and City, then close City and open Zip, then close Zip and Address and open
			// Name.
			sortProperties(properties);

			Vector openElements = new Vector();
			for (int ip=0;ip<properties.size();ip++)
			{
				PropertyValue prop = (PropertyValue) properties.get(ip);
				// Each leaf element is left open after its text is written; the next openPath call
				// or the loop below closes it.
				openPath(w, adoNS, prop.getName(), openElements);

				if (!TextUtil.isEmpty(prop.getType()))
					w.writeAttribute(metaNS+"type","http://schemas.microsoft.com/ado/2007/08/dataservices/metadata",prop.getType());

				if (prop.isNull())
					w.writeAttribute(metaNS+"null","http://schemas.microsoft.com/ado/2007/08/dataservices/metadata","true");
				else
					w.writeText(prop.getValue());
			}
			// Closes whatever elements the last property left open before the properties element
			// is closed.
			while (openElements.size() > 0)
			{
				w.endElement();
				openElements.removeElementAt(openElements.size()-1);
			}
		}

		w.endElement(); // </m:properties>
		w.endElement(); // </atom:content>
		w.endElement(); // </atom:entry>

		return w.toByteArray();
	}

	// Closes the open elements that are not on the path and opens the rest of it.
  	private void openPath(XmlTextWriter w, String nsPrefix, String elementPath, Vector openElements)
	{
		// An empty property name is rejected with error 906.
		if (TextUtil.isEmpty(elementPath))
			throw new TelnetException(906,"Name cannot be empty.");

		String[] path = Tokenizer.split(elementPath,"/");
		int openElements_cut = 0;
		// Counts how many leading path parts match the open elements. With [Address, City] open
		// and path "Address/Zip", the count is 1, so City is closed and Zip is opened.
		for (int i=0;i<openElements.size();i++)
		{
			if (i >= path.length || !TextUtil.equal(path[i], (String) openElements.get(i)))
				break;
			openElements_cut = i + 1;
		}

		while (openElements.size() > openElements_cut)
		{
			w.endElement();
			openElements.removeElementAt(openElements.size()-1);
		}

		for (int i=openElements_cut;i<path.length;i++)
		{
			w.startElement(nsPrefix + path[i],"http://schemas.microsoft.com/ado/2007/08/dataservices");
			openElements.add(path[i]);
		}
	}

	// Bubble sort by property name.
	private void sortProperties(Vector props) {
		if (props == null || props.size() <= 1)
			return;

         	int i, j;
		Object temp;

		boolean swap;
		i = 0;

		// Each pass moves the smallest remaining name down to position i, and a pass with no swaps
		// ends the sort early. Names compare with String.compareTo, so ordering is case-sensitive
		// and equal names keep their order.
		while (i < props.size() - 1)
		{
			swap = false;

			for (j = props.size() - 1; j > i; j--)
			{
				if(((PropertyValue) props.get(j)).getName().compareTo(((PropertyValue) props.get(j-1)).getName()) < 0)
				{
					// swap
					temp = props.get(j);
					// Removing element j and reinserting it at j-1 moves it one step toward the
					// front.
					props.removeElementAt(j);
					props.insertElementAt(temp, j-1);
	
					swap = true;
				}
			}

			if (!swap)
				break;

			i++;
		}
	}

	@Override
	public void setProperty(String name, String value)
	{
		super.setProperty(name, value);
		// Clears the cached list so the next getProperties parses the entry node again.
		properties = null;
	}

	public Vector getProperties()
	{
		// Without an entry node nothing is parsed, and the cached value, possibly null, is
		// returned.
		if (properties == null && entryNode != null)
		{
			properties = new Vector();
			if (entryNode != null)
			{
				// properties sit either inside content or directly under the entry
				XmlNode n = entryNode.getFirstChild();
				while (n != null)
				{
					// Only the first match is used: a content child when getFormat() returns 3, or
					// a properties child. A content child under any other format is skipped, and
					// the search goes on.
					if (TextUtil.equal("content", n.getLocalName()) && getFormat() == 3)
					{
						XmlNode m = n.findChild("properties");
						collectProperties(m, "", "/content/properties/");

						break;
					}
					else if(TextUtil.equal("properties", n.getLocalName()))
					{
						collectProperties(n, "", "/properties/");
						break;
					}

					n = n.getNextSibling();
				}
			}
		}
		return properties;
	}

	private void collectProperties(XmlNode n, String body, String path)
	{
		if (n == null)
			return;
		
		// A slash is appended to a non-empty prefix so nested names join as "Address/City".
		if (!TextUtil.isEmpty(body) && !body.endsWith("/"))
			body += "/";

		XmlNode c = n.getFirstChild();
		while (c != null)
		{
			// Elements that have children become name prefixes rather than properties; only leaves
			// are stored.
			if (c.getChildCount() > 0)
			{
				// recurse into sub-properties (ADO)
				collectProperties(c, body+c.getLocalName(), path);
			}
			else
			{
				PropertyValue prop = new PropertyValue();
				prop.setName(body+c.getLocalName());
				prop.setType(attributeValue(c,"type"));
				prop.setNull(TextUtil.equal(attributeValue(c,"null"),"true"));
				prop.setValue(c.getText());
				prop.setAttributes(attributeString(c));
				// The URL is mediaUrl, then the section path, then the name, e.g. mediaUrl +
				// "/content/properties/Address/City".
				prop.setUrl(mediaUrl + path + body+c.getLocalName());
				properties.add(prop);
			}
			c = c.getNextSibling();
		}
	}

	private String attributeValue(XmlNode n, String s)
	{
		XmlAttribute attr = findAttribute(n.attributes,s);
		// A missing attribute reads as the empty string.
		if (attr == null)
			return "";
		return attr.getValue();
	}

	private String attributeString(XmlNode n)
	{
		String s = "";
		for (int i=0;i<n.attributes.size();i++)
		{
			XmlAttribute attr = (XmlAttribute) n.attributes.elementAt(i);
			// Builds name="value" pairs separated by spaces; trim drops the trailing space.
			s = s + attr.getName() + "=\"" + attr.getValue() + "\" ";
		}
		return s.trim();
	}

}
