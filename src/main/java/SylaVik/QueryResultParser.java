/*
 * Turns an XML query response into a Vector of Hashtable rows, one per element found at rootPath.
 * By default (useTree) the whole document is loaded into an XmlTree and rows are selected from it,
 * optionally renamed through the column-alias map; with useTree off, the parser registers itself
 * as an XmlHandler and builds rows as events stream in. In streaming mode, startElement and
 * endElement share the path stack, the current row and field, and the captured text, while
 * rowCounts pads repeated fields so the values of sibling records line up. rootPath must be set
 * before parse, and for streaming reset must run first so that rowCounts exists.
 */
package SylaVik;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class QueryResultParser implements XmlHandler 
{
	private InputContext context;

	private String rootPath=null;
	private boolean useTree = true;

	/**
	 * Maps a tag path in a row to the output column alias; an alias ending in '#' holds a
	 * multi-value column.
	 */
	private Hashtable colHeaderByTagPath = new Hashtable();
	private XmlTree tree = null;
	private XmlParser2 parser = null;
	
	/**
	 * Keyed by element path; each entry is a Vector of [number of closed container elements,
	 * Hashtable of per-field value counts].
	 */
	private Hashtable rowCounts = null;
	/**
	 * Slash-joined stack of the currently open element names, for example
	 * "/Envelope/Body/records".
	 */
	private StringBuffer path = new StringBuffer();
	private Hashtable currentRow = null;
	private String currentField = null;
	/**
	 * Null whenever no tracked element is open; appendText only accumulates while it is non-null.
	 */
	private String text = null;
	private String recordSize = null;
	private String doneFlag = null;
	private String queryLocator = null;	
	private Vector rows = null;
	private String encoding = "utf-8";

	/**
	 * Holds a text-conversion failure raised inside appendText, which cannot throw, until parse
	 * rethrows it.
	 */
	private RsbException error = null; 

	public QueryResultParser(InputContext context) 
	{
		this.context = context;
	}

	public Vector parse(byte[] consumedInput) throws RsbException
	{
	    Vector list = new Vector();
	    
		if (!useTree)
		{
			parser = new XmlParser2();
			parser.setHandler(this);
			parser.setValidating(false);
			parser.setKeepWhitespace(false);
			
			// A trailing slash is dropped, so "/a/b/" becomes "/a/b" and can equal the path
			// startElement builds, which never ends in '/'.
			if (rootPath.endsWith("/"))
			{
				int l = rootPath.length();
				rootPath = rootPath.substring(0,l-1);
			}
			
			int lr = rootPath.lastIndexOf("/");
			
			rows = new Vector();
		}
		
		// A non-empty path means elements were left open from an earlier run, and the input is
		// rejected.
		if (path.length()!=0)
			throw MessageCatalog.createError("QueryException", 
			        "The response received from Salesforce was invalid.", new Object[] { } );
        
		if (useTree)
		{
			
			if (consumedInput == null)
				throw new DecodeException("Unable to do a " + context.getAttribute("method") + " on " + context.getAttribute("url"));
			
			String rawData = StringUtil.fromBytes (consumedInput);
			tree = new XmlTree (context, rawData);

			Hashtable row = null;

			// When column mappings exist, each selected row's keys are lowercased and each mapped
			// path is looked up case-insensitively.
			if (colHeaderByTagPath.keys().hasMoreElements())
			{
				String value = readQueryLocator();
				Vector vDataRows = tree.select(rootPath);

				Enumeration e;

				int vDataRowsSize = vDataRows.size();
				for (int k = 0; k < vDataRowsSize; k++)
				{
					row = lowerCaseKeys((Hashtable) vDataRows.get(k));
					Hashtable outRow = new Hashtable();
					e = colHeaderByTagPath.keys();

					while (e.hasMoreElements())
					{
						String path = (String)e.nextElement();
						String alias = (String)colHeaderByTagPath.get(path);

						path = path.toLowerCase();

						if (row.containsKey(path))
						{
							if (row.get(path) instanceof String)
							{
								if (outRow.contains(alias))
								{
									Vector vColValues = new Vector();
									vColValues.add(outRow.get(alias));
									vColValues.add(row.get(path));
									outRow.remove(alias);
									outRow.put(alias, vColValues);
								}
								else
									outRow.put(alias, (String) row.get(path));
							}
							else 
							{
								if (!alias.endsWith("#"))
									alias = alias + "#";
								
								Vector vColValues = new Vector();
								Vector vValues = (Vector) row.get(path);
								
								for (int i = 0; i < vValues.size(); i++) 
								{
									String val = "" + vValues.get(i);
									vColValues.add(val);
								}

								outRow.put(alias, vColValues);
							}
						}
						else if (!alias.endsWith("#"))
							outRow.put(alias, "");
					}
					// The query locator, when present, is repeated on every row.
					if (!StringUtil.isNullOrEmpty(value))
                        outRow.put("querylocator", value);
											
					list.add(outRow);
				}
			} 
			else 
			{			     
				// With no mappings, each selected row is copied entry for entry.
				Vector vRows = tree.select(rootPath);        
                
				int vRowsSize = vRows.size();
				for (int i = 0; i < vRowsSize; i++) 
				{
					Hashtable vDataCols = (Hashtable) vRows.get(i);
                    Hashtable outRow = new Hashtable();
					
					for (Enumeration ee = vDataCols.keys(); ee.hasMoreElements();) 
					{
						String key = (String) ee.nextElement();
						outRow.put(key, vDataCols.get(key));
					}
					
					list.add(outRow);
				}
			}
		}
		else	
		{		    
			String text = "";
			String data = null;
			// If decoding with the configured charset throws, the bytes are converted by
			// StringUtil.fromBytes instead.
			try {
			    data = StringUtil.decode(consumedInput, encoding);
			}
			catch (Exception e) {
			    data = StringUtil.fromBytes (consumedInput);
			}
			parser.parse(data);
			// Errors recorded by the handler callbacks surface here, after parsing ends.
			if (error != null)
			    throw error;
			list = rows;
		}
			
		return list;
	}
	
	
	/**
	 * False switches parse to the streaming handler mode.
	 */
	public void setUseTree (boolean flag)
	{
		useTree = flag;
	}

	/**
	 * Clears the alias map and streaming state and creates rowCounts, which endElement needs;
	 * rootPath and useTree are kept.
	 */
	public void reset()
	{
		colHeaderByTagPath.clear();
		rowCounts = new Hashtable();
		path = new StringBuffer();
		currentRow = null;
		currentField = null;
		text = null;
	}
	
	// This is the Xpath expression after which the response rows are returned.
	public String getRootPath()
	{
		return rootPath;
	}
	public void setRootPath(String value)
	{
		rootPath = value;
	}
	
	/**
	 * Returns "" when the response has no locator element; otherwise returns the "queryLocator"
	 * entry of the first match.
	 */
	private String readQueryLocator() throws RsbException
	{
		Vector vData = tree.select("/soapenv:Envelope/soapenv:Body/queryResponse/result/queryLocator");
		
		if (vData.size() < 1)
			return "";
		
		Hashtable first = (Hashtable) vData.get(0);
			
		return (String) first.get("queryLocator");
	}

	/** Returns a Hashtable with all of the hashtables's keys in lowerCase **/
	private Hashtable lowerCaseKeys (Hashtable table)
	{
		if (table == null)
			return null;

		Hashtable result = new Hashtable();

		for (Enumeration e = table.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			Object value = table.get(key);

			if (key instanceof String)
				result.put(((String)key).toLowerCase(), value);
			else
				result.put(key, value);
		}

		return result;
	}


	// XmlHandler implementation methods
	public void onMessage (int messageIndex, String message)
	{
	}

	/**
	 * Text is decoded with the parser's charset and then unescaped; on failure the text is cleared
	 * and an error is saved for parse.
	 */
	public void appendText(byte[] bytes)
	{
		try
        {
            if (text != null)
                text += StringUtil.unescape (StringUtil.decode (bytes, encoding));
        }
        catch (Exception e)
        {
           text = "";
           error = MessageCatalog.createError("soap", "Unable to process SOAP response, conversion from byte to string failed.", new Object[] { });
        }
	}
	
	public void onComment(java.lang.String comment)
	{
	}
	
	public void onDtd(java.lang.String name, java.lang.String[] value)
	{
	}
	
	public void onEntityRef(String name)
	{
	}
	
	public void onEntityStart(String name)
	{
	}
	
	public void onEntityEnd(String id)
	{
	}
	
	public void onWhitespace(String strBuff)
	{
	}
	
	public void onNamespace(java.lang.String prefix, java.lang.String URI)
	{
	}
	
	public void onEndNamespace(String prefix, String URI)
	{
	}
	
	/**
	 * Closing the rootPath element itself moves the finished row into rows; this check runs before
	 * the path is popped.
	 */
	public void endElement(String qName, String nameSpace, String localName, boolean isEmpty)
	{
		if (path.toString().equals(rootPath))
		{
			if (currentRow != null)
				rows.add(currentRow);
			currentRow = null;
		}
		
		if (
			currentRow != null &&
			currentField != null &&
			text != null
		) 
		{
			// A field seen again in the same row becomes a Vector: a second Email adds to "a" to
			// give ["a", "b"].
			if (currentRow.containsKey(currentField))
			{
				Object val = currentRow.get(currentField);
				if (val instanceof String) 
				{
					String strVal = (String) val;
					Vector vector = new Vector();
					vector.add(strVal);
					vector.add(text);
					currentRow.put(currentField, vector);
				}
				else if (val instanceof Vector) 
				{
					Vector vector = (Vector) val;
					vector.add(text);
				}
			} 
			else 
			{
				currentRow.put(currentField, text);
			}
		}
		
		// The done, queryLocator and size values are captured wherever they appear under a result
		// element, not only inside rows.
		if (localName.equals("done") && path.indexOf("result/done")!=-1)
			doneFlag = text;
		else if (localName.equals("queryLocator") && path.indexOf("result/queryLocator")!=-1)
			queryLocator = text;
		else if (localName.equals("size") && path.indexOf("result/size")!=-1 )
			recordSize = text;
		
		// Pops the closing name: "/r/rec/Name" with localName "Name" drops 5 characters, leaving
		// "/r/rec".
		int iPathLenth = path.length() - (localName.length()+1);
		String rowPath = path.toString();
		path.setLength(iPathLenth);
		
		// A text element counts against its parent path, and a container element counts against
		// its own path.
		if (text!=null)
			rowPath= path.toString();

		Vector vecData = null;

		if (!rowCounts.containsKey(rowPath)) 
		{
			vecData = new Vector();
			vecData.add(new Integer(0));
			vecData.add(new Hashtable());
			rowCounts.put(rowPath, vecData);
		} 
		else 
		{
			vecData = (Vector) rowCounts.get(rowPath);
		}

		int iCurrentCount = ((Integer) vecData.get(0)).intValue();

		// When a container closes inside a row, its count rises and every field it recorded with
		// fewer values gets "" appended; at count 2, a field with one value becomes [v, ""].
		if (currentRow != null) 
		{
			if (text == null) 
			{
				iCurrentCount++;
				vecData.setElementAt(new Integer(iCurrentCount), 0);

				Hashtable fieldCounts = (Hashtable) vecData.get(1);

				// pad "" to all fields whose count is behind the current count
				Enumeration it = fieldCounts.keys();

				
				while (it.hasMoreElements()) 
				{
					String field = (String) it.nextElement();
					Object value = currentRow.get(field);
					int fc = ((Integer) fieldCounts.get(field)).intValue();
					int iMax = iCurrentCount - fc;

					for (int i = 0; i < iMax; i++) 
					{
						fc++;

						fieldCounts.put(field, new Integer(fc));

						if (value instanceof String) 
						{
							String strVal = (String) value;
							Vector vector = new Vector();
							vector.add(strVal);
							vector.add("");
							currentRow.put(field, vector);
						} 
						else if (value instanceof Vector) 
						{
							Vector vector = (Vector) value;
							vector.add("");
						}
					}
				}
			} 
			else 
			{
				// For a text field, the number of values under this parent is tracked; a string
				// field first seen after the parent has already closed twice gets two "" entries
				// ahead of its value, ["", "", "x"], and is recorded with a count of 3.
				Hashtable fieldCounts = (Hashtable) vecData.get(1);
				int fc = 0;

				if (fieldCounts.containsKey(currentField)) 
					fc = ((Integer) fieldCounts.get(currentField)).intValue();
				else if (iCurrentCount >= 1) // Pad "" if second time value
				{		
					Object currentValue = currentRow.get(currentField);

					if (currentValue instanceof String) 
					{
                        Vector vector = new Vector();

						for (int i = 0; i < iCurrentCount; i++) 
						{
							vector.add("");
							fc++;
						}

						vector.add(currentValue);
						currentRow.put(currentField, vector);
					}
				}

				fieldCounts.put(currentField, new Integer(fc + 1));
			}
		}
		// Stops text capture until the next tracked element opens.
		text = null;
	}

	/**
	 * The record size, done flag and query locator are filled only by a streaming parse and stay
	 * null until their elements are seen.
	 */
	public String getRecordSize()
	{
		return recordSize;
	}
	
	public String getDoneFlag()
	{
		return doneFlag;
	}
	public String getQueryLocator()
	{
		return queryLocator;
	}
	
	public void startElement(	String qName,  String nameSpace, String localName, boolean isEmpty)
	{
		path.append("/" + localName);
		
		if (path.toString().equals(rootPath))
		{
			currentRow = new Hashtable();
		}
		
		int indx = path.indexOf(rootPath);
		// done, queryLocator and size under a result element start capturing text even outside a
		// row.
		if (localName.equals("done") && path.indexOf("result/done")!=-1)
			text = "";
		else if (localName.equals("queryLocator") && path.indexOf("result/queryLocator")!=-1)
			text = "";	
		else if (localName.equals("size") && path.indexOf("result/size")!=-1)
			text = "";	

		if (	(path.indexOf(rootPath) != -1) && path.length() > rootPath.length() &&
						  currentRow != null	) 
		{
			// The field name is the path below rootPath, with nested names joined by '_' and
			// namespace prefixes stripped after the first segment; "records/Owner/sf:Name" gives
			// "Owner_Name".
			currentField = path.substring(rootPath.length()+1);
			if (currentField.indexOf('/')!=-1)
			{	
				String [] names = currentField.split("/");
				for ( int i=0;i< names.length;i++) 
				{
					String name = names[i];
					if (i!=0)
					{
						int cIndx = names[i].indexOf(':');
						if (cIndx!=-1)
							name = names[i].substring(cIndx+1);
						currentField += "_" +name;
					}		
					else
						currentField =  name;					
				}	
			}
		
			text = "";
		}
		else
			currentField = null;
	}

}
