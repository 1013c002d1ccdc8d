package SylaVik;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
* An item holding its attributes either in a hash table or in an index based list,
* with optional child items and properties.
*
*/
public class Item
{
    /**
     * Selects the storage: when true only hashItem is used, when false only vectorItem. Almost
     * every method dispatches on this flag. The initializer runs before any constructor body, so
     * the name-based constructors always build hash storage.
     */
    private boolean hashBased = true;
    private HashItem hashItem = null;
    private AttributeList vectorItem = null;

    /**
     * Set while this item is being searched. A child graph that leads back to an item already on
     * the current path contributes nothing instead of recursing without end.
     */
    private boolean visiting = false;
    private Vector children = null;
    public String name = null;
    private HashMap properties = null;
    
    public Item()
    {
        this("anonymous", false);
    }
    
    public Item(boolean allowEmpty)
    {
        this("anonymous", allowEmpty);
    }
    
    public Item(String name)
    {
        this(name, false);
    }
    
    public Item(String name, boolean allowEmpty)
    {
        this.name = name;
        
        if (hashBased)
            hashItem = new HashItem(allowEmpty);
        else
            vectorItem = new AttributeList(allowEmpty);
    }
    
    public Item(String name, HashItem item)
    {
        this.name = name;
        this.hashBased = true;
        this.hashItem = item;
    }
    
    public Item(String name, AttributeList item)
    {
        this.name = name;
        this.hashBased = false;
        this.vectorItem = item;
    }
    
    /**
     * Attribute storage is copied through HashItem.copy or AttributeList.copy. When copyChildren
     * is set, only the child list is new; the child items themselves are shared with the source.
     * Properties are copied whatever copyChildren says.
     */
    public static Item deepCopy(Item item, boolean copyChildren)
            throws ConnectorException
    {
    	Item newItem = null;
    	if (item.isHashBased())
    	{
    		newItem = new Item(item.name, HashItem.copy(item.hashItem));
    	}
    	else
    	{
    		newItem = new Item(item.name, AttributeList.copy(item.vectorItem));
    	}
    	if (copyChildren && (item.children != null))
        {
            newItem.children = new Vector();
            Item child;
            for (int i = 0; i < item.children.size(); i++)
            {
                child = (Item)item.children.elementAt(i);
                newItem.children.add(child);
            }
        }
    	if (item.properties != null)
    	{
    		String s, t;
    		// Goes through setProperty, so keys are normalized again and entries with empty values
    		// are dropped.
    		Enumeration e = AttributeUtil.enumerateKeys(item.properties);
    		while (e.hasMoreElements())
    		{
    			s = (String)e.nextElement();
    			t = (String)item.properties.get(s);
    			newItem.setProperty(s, t);
    		}
    	}
    	newItem.setValues(item.getValues());
    	return newItem;
    }
    
    /**
     * Makes new storage containers filled from the source, but shares the child list object itself
     * when copyChildren is set. Adding to or clearing one item's children then affects the other.
     * Properties are not copied.
     */
    public static Item shallowCopy(Item item, boolean copyChildren)
    {
        Item newItem = null;
    	if (item.isHashBased())
    	{
    		// isEmpty reports the allow-empty setting, so the copy keeps it.
    		HashItem hashItem = new HashItem(item.isEmpty());
    		try
            {
                // getAttributes throws only for vector items, and this branch is reached only for
                // hash items.
                hashItem.putAll(item.getAttributes());
            }
            catch (ConnectorException ignore)
            {
                // ignored
            }
            newItem = new Item(item.name, hashItem);
    	}
    	else
        {
            AttributeList vectorItem = new AttributeList(item.isEmpty());
            // The name-to-index map is copied as well as the values; positional lookups would not
            // line up without it.
            vectorItem.setIndexByName(item.vectorItem.getIndexByName());
            vectorItem.setAllValues(item.vectorItem.getAllValues());
            newItem = new Item(item.name, vectorItem);
        }
        if (copyChildren) 
        {
        	newItem.children = item.children;
        }
        newItem.setValues(item.getValues());
        return newItem;
    }
    
    /** 
     * Returns a subset of this Item as an Item.
     * 
     * @param attrName is the mask for the attribute names.
     * @param valueSearch is a boolean that indicates whether or not to continue looking at the child items if
     *        values are not found in the main Item that calls lookupValues.
     */
    public Item subset(String attrName, boolean valueSearch)
            throws ConnectorException
    {
    	boolean allowEmpty = false;
    	if (hashBased)
    		allowEmpty = hashItem.allowsEmpty();
    	else
    		allowEmpty = vectorItem.allowsEmpty();
        // The result is always hash based, because this constructor always is. For a vector
        // source, single values are assigned one name at a time. Children are not carried over.
        Item item = new Item(
                this.name, allowEmpty);

        Vector attrList = listAttributeNames(attrName, valueSearch);
        String s;
        for (int i = 0; i < attrList.size(); i++)
        {
            s = (String) attrList.elementAt(i);
            if (hashBased)
            {
                item.putValues(s, new Vector(lookupValues(s, valueSearch)));
            }
            else
            {
                item.assignAttribute(s, getAttributeValue(s, valueSearch));
            }
        }
        return item;    	
    }
    
    /**
     * Answers whether this item allows empty values.
     */
    public boolean isEmpty()
    {
    	if (hashBased)
    		return hashItem.allowsEmpty();
    	else
        	return vectorItem.allowsEmpty();
    }
    
    /**
     * Set whether this item allows empty values.
     */
    public void setAllowEmpty(boolean allow) 
    throws ConnectorException
    {
    	if (hashBased)
    		hashItem.setAllowEmpty(allow);
    	else
        	vectorItem.setAllowEmpty(allow);
    }
    
    /**
     * Adds a child item unless the very same item is already a child.
     */
    public void addChild(Item child)
    {
        // Duplicates are detected by identity, not equals. Two equal but distinct items are both
        // added.
        if (children == null)
        {
            children = new Vector();
        }
        for (int i = 0; i < children.size(); i++)
        {
            if (children.get(i) == child)
            {
                return;
            }
        }
        children.add(child);
    }
    
    public Vector getChildren()
    {
        // Created lazily so callers never get null; the returned list is the live one, not a copy.
        if (children == null)
        {
            children = new Vector();
        }
        return children;
    }
    
    public void setChildren(Vector list)
    {
        children = list;
    }
    
    public void clearChildren()
    {
        if (children != null)
        {
            children.clear();
        }
    }
    
    /**
     * Adds an attribute value to the item.
     *
     * @param attributeName is the name of the attribute.
     * @param attributeValue is the attribute value.
     * @exception ConnectorException is thrown for vector based items.
     */
    public void addAttribute(String attributeName, String attributeValue)
            throws ConnectorException
    {
	    if (hashBased)
	    	hashItem.addAttribute(attributeName, attributeValue);
	    else
	        throw new ConnectorException("rsbVectorItem", "Attributes with multiple values are not supported with Vector items.");
    }
    
    /**
     * Removes the attributes matching the mask from the item.
     * 
     * @param attrName is the mask for the attribute name; null, "*" or "*:*" remove all.
     */
    public void clearAttribute(String attrName)
            throws ConnectorException
    {
        Vector keyList = null;
        // null, "*" and "*:*" pass a null key list, which means all attributes. Any other mask is
        // first expanded to the concrete matching names.
        if (attrName != null && !attrName.equals("*") && !attrName.equals("*:*"))
        {
        	// we use local list for the attribute names
            keyList = listAttributeNames(attrName, false);
        }

        if (hashBased)
        	hashItem.clearAttributes(keyList);
        else
            vectorItem.clearAttributes(keyList);
    }

    /**
     * Returns this item internal attributes HashMap.
     */
    public HashMap getAttributes()
            throws ConnectorException
    {
    	if (hashBased)
        	return hashItem.getAttributes();
    	else
            throw new ConnectorException("rsbVectorItem", "The attribute hash is not available for the Vector items.");
    }
    
    public Vector getValues()
    {
      	if (hashBased)
            return hashItem.getValues();
      	else
        	return vectorItem.getValues();
          
    }
    
    public void addValue(String value) 
    throws ConnectorException
    {
    	getValues().add(value);
    }
    
    public void setValues(Vector values)
    {
      	if (hashBased)
            hashItem.setValues(values);
       	else
        	vectorItem.setValues(values);
    }
    
    /**
     * Copies the content of an Item into this Item.
     * 
     * @param  item is the Item to be copied into this Item.
     * @param  copyChildren whether the children of item are added to this Item.
     */
    public void copyFrom(Item item, boolean copyChildren)
            throws ConnectorException
    {
      	// Expects the source item to use the same storage kind as this one, since only the
      	// matching field of item is read. Children are appended without the duplicate check that
      	// addChild applies.
      	if (hashBased)
            hashItem.copyFrom(item.hashItem);
       	else
        	vectorItem.copyFrom(item.vectorItem);
    	
        if (copyChildren && (item.children != null))
        {
            if (children == null)  {
                children = new Vector();
            }
            
            Item child;
            for (int i = 0; i < item.children.size(); i++)
            {
                child = (Item)item.children.elementAt(i);
                children.add(child);
            }
        }
    }

    /**
     * Get the value of the specified attribute in this item.
     * 
     * @param attrName is the name of the attribute.
     * @return a String representing the attribute value; null if the
     *   attribute does not exist.
     * @exception ConnectorException is raised when there are more than
     *   one value for the attribute, and it's not a valid part
     *   to refer to a specific value.
     */
    public String getAttribute(String attrName)
            throws ConnectorException
    {
        return getAttributeValue(attrName, true);
    }

    /**
     * Get the value of the specified attribute in this item.
     * @param attrName is the attribute name.
     * @param valueSearch is a boolean that indicates whether or not to continue looking at the child items if
     *        values are not found in the main Item that calls lookupValues.
     * @return a String representing the attribute value; null if the
     *	 attribute does not exist.
     * @exception ConnectorException is raised when there are more than
     *   one value for the attribute, and it's not a valid part
     *   to refer to a specific value.
     */
    public String getAttributeValue(String attrName, boolean valueSearch)
            throws ConnectorException
    {
    	Object attrState = null;
      	if (hashBased)
    	   attrState = AttributeUtil.parseAttributeName(attrName, hashItem.allowsEmpty());
      	else
        	attrState = AttributeUtil.parseAttributeName(attrName, vectorItem.allowsEmpty());
      	
        if (attrState == null)
        {
        	return null;
        }
        
        return formatValue((ElementState)attrState, valueSearch);
    }

    /**
     * Rules for the result. A skip state gives the number of distinct matching names. A closed
     * state at position -1 gives the value count. A closed state at position p gives the p-th
     * value, counted from 1, or null when there are fewer values. An open state gives its single
     * value, null for none, and throws when there are several. Example: with values [a, b], name#2
     * gives "b", name#3 gives null, and plain name throws.
     */
    public String formatValue(ElementState elemState, boolean valueSearch)
        throws ConnectorException
    {
    	String retValue = null;
    	Vector attrValues = null;
        if (elemState.skip)
        {
            HashMap attrIndexedList = new HashMap();
            collectNames(elemState, attrIndexedList, valueSearch);
            retValue = "" + attrIndexedList.size();
        }		
        else
        {
            if (elemState.text == null) 
            {
                attrValues = lookupValues(elemState.key, valueSearch);
            }
            else
            {
                // A state with a text part is looked up under the combined key "text:key".
                attrValues = lookupValues(elemState.text + ":" + elemState.key, valueSearch);
            }

            if (attrValues != null)
            {
                if (elemState.closed)
                {
                    if (elemState.position == -1) 
                    {
                        retValue = "" + attrValues.size();
                    }
                    else if (attrValues.size() >= elemState.position)
                    {
                        retValue = (String)attrValues.elementAt(elemState.position - 1);
                    }
                }
                else
                {
                    if (attrValues.size() > 1)
                    {
                        throw new ConnectorException("rsb:item", "More than one value is available for the attribute '" +
                                elemState.key + "'. Please be explicit by using a name of the form attrname#1.");
                    }
                    else if (attrValues.size() == 1)
                    {
                        retValue = (String)attrValues.elementAt(0);
                    }
                }
            }
        }
        return retValue;   	
    }
    
    /**
     * Get the value at the specified index for the specified attribute the item.
     * 
     * @param attrName is the mask for the attribute name.
     * @param valueIndex is the index of the value in the list of attribute values.
     * @return the value at the specified index, null if there are not enough values; Attribute value index starting from 1.
     * @exception ConnectorException is raised for an index of 0, an invalid attribute name or a vector based item.
     */
    public String getValueAt(String attrName, int valueIndex)
            throws ConnectorException
    {
        return getIndexedValue(attrName, true, valueIndex);
    }

    /**
     * Get the value at the specified index for the specified attribute in the item.
     * 
     * @param attrName is the mask for the attribute name.
     * @param valueSearch is a boolean that indicates whether or not to continue looking at the child items if
     *        values are not found in the main Item that calls lookupValues.
     * @param valueIndex is the index of the value in the list of attribute values.
     * @return the value at the specified index, null if there are not enough values; Attribute value index starting from 1.
     * @exception ConnectorException is raised for an index of 0, an invalid attribute name or a vector based item.
     */
    public String getIndexedValue(String attrName, boolean valueSearch, int valueIndex)
            throws ConnectorException
    {
    	// Only plain names are accepted. Closed (already indexed) or skip names are rejected,
    	// because the index comes from valueIndex, counted from 1. Example: with values [x, y, z],
    	// index 3 gives "z" and index 4 gives null.
    	if (hashBased)
    	{
	        ElementState attrState = null;
	        Vector attrValues;
	        String retValue = null;
	
	        attrState = AttributeUtil.parseAttributeName(attrName, hashItem.allowsEmpty());
	        if (attrState != null && !attrState.closed && !attrState.skip)
	        {
	            if (valueIndex == 0)
	            {
	                throw new ConnectorException("rsb:item", "Attribute value index cannot be 0. " +
	                        "Attribute value index start from 1.");
	            }
	
	            if (attrState.text == null)
	            {
	                attrValues = lookupValues(attrState.key, valueSearch);
	            }
	            else
	            {
	                attrValues = lookupValues(attrState.text + ":" + attrState.key, valueSearch);
	            }
	
	            if (attrValues != null)
	            {
	                if (attrValues.size() >= valueIndex)
	                {
	                    retValue = (String)attrValues.elementAt(valueIndex - 1);
	                }
	            }
	        }
	        else
	        {
	            throw new ConnectorException("rsb:item", "Invalid attribute name: '" + 
	                attrName + "'.");
	        }
	        return retValue;
    	}
    	else
    	{
            throw new ConnectorException("rsbVectorItem", "Multiple values for an attribute are not supported in index based items.");
    	}
    }
    
    /**
     * Get the total count of values for the specified attribute in the item.
     * 
     * @param attrName is the mask for the attribute name, 
     * @return the total count of values for the attribute. For example,
     *          'execute.input.headers." returns the number of values across all execute.input headers,
     *           'execute.input.headers#1." returns 0 or 1.
     * @exception ConnectorException is raised for an invalid attribute name.
     */
    public int countValues(String attrName)
            throws ConnectorException
    {
        return countValues(attrName, true);
    }

    /**
     * Get the total count of values for the specified attribute in the item.
     * 
     * @param attrName is the mask for the attribute name, 
     * @param valueSearch is a boolean that indicates whether or not to continue looking at the child items if
     *        values are not found in the main Item that calls lookupValues.
     * @return the total count of values for the attribute. For example,
     *          'execute.input.headers." returns the number of values across all execute.input headers,
     *           'execute.input.headers#1." returns 0 or 1.
     * @exception ConnectorException is raised for an invalid attribute name.
     */
    public int countValues(String attrName, boolean valueSearch)
            throws ConnectorException
    {
        ElementState attrState = null;
        Vector attrValues;
        int retValue = 0;

        attrState = AttributeUtil.parseAttributeName(attrName, hashBased ? hashItem.allowsEmpty() : vectorItem.allowsEmpty());
        if (attrState != null && !attrState.skip)
        {
        	if (attrState.text == null)
        	{
        		attrValues = lookupValues(attrState.key, valueSearch);
        	}
	        else 
	        {
        		attrValues = lookupValues(attrState.text + ":" + attrState.key, valueSearch);
	        }

	        if (attrValues != null)
	        {
	           	// A closed name counts as 1 when its position lies within the available values,
	           	// otherwise 0. An open name counts every value. Skip names are rejected below.
	           	if (attrState.closed && attrValues.size() >= attrState.position)
	           	{
	           		retValue = 1;
	           	}
	          	else if (!attrState.closed)
	        	{
	           		retValue = attrValues.size();
	           	}
	        }
        }
        else
        {
        	throw new ConnectorException("rsb:item", "Invalid attribute name: '" + 
               attrName + "'.");
        }
        return retValue;
    }

    /**
     * Return the attribute values of this item. If none are found and valueSearch is set,
     * the children items are searched.
     *
     * @param attrName is the name of the attribute for which values are to be looked up.
     *
     * @return a Vector containing the String values, or null.
     */
    public Vector lookupValues(String attrName, boolean valueSearch)
    {
    	// Values held by this item win. Children are searched only when nothing was found locally
    	// and valueSearch is set. The first child in list order with a non-null result wins, and
    	// an item already being visited returns null.
    	Vector retValues = null;
    	if (!visiting)
        {
        	visiting = true;
        	
    		if (hashBased)
    	    	retValues = hashItem.lookup(attrName);
           	else
            {
                // Vector storage holds one value per name, so it is wrapped in a fresh one-element
                // Vector to give both storage kinds the same return type.
                String value = vectorItem.lookup(attrName);
                if (value != null)
                {
                    retValues = new Vector();
                    retValues.add(value);
                }
            }
	        if (retValues == null && valueSearch && children != null)
	        {
	            for (int i = 0; i < children.size(); i++)
	            {
	                retValues = ((Item)children.elementAt(i)).lookupValues(attrName, valueSearch);
	                if (retValues != null)
	                {
	                    break;
	                }
	            }
	        }
        	visiting = false;
        }
        return retValues;
    }

	/**
	 * Return the first value of the attributes of the item or its children.
	 *
	 * @param attrName is the name of the attribute for which values are to be looked up.
	 *
	 * @return is a String for the first element in the list string array.
	 */
	public String getFirstValue(String attrName, boolean valueSearch)
	{
		Vector retValues;
	
		retValues = lookupValues(attrName, valueSearch);
		if (retValues != null && retValues.size() >= 1)
		{
			return (String)(retValues.elementAt(0));
		}
		return null;
	}
    
	public Vector getChildList()
	{
		if (children == null)
		{
			children = new Vector();
		}
		return children;
	}
    
    /**
     * Return the attribute names matching attrName. The search is recursive through to
     * children items.
     *
     * @param attrName is the mask for the attribute names to be listed.
     *
     * @return a Vector containing the names.
     */
    public Vector lookupValues(String attrName)
    {
        return listAttributeNames(attrName, true);
    }

    /**
     * Unlike lookupValues, every child is visited when valueSearch is set. Names accumulate in
     * attrTable, whose keys remove duplicates across items.
     */
    private void collectNames(ElementState attrState, HashMap attrTable, boolean valueSearch)
    {
       	if (!visiting)
        {
        	visiting = true;
        	if (hashBased)
	            hashItem.collectNames(attrState, attrTable, valueSearch);
	        else
	            vectorItem.collectNames(attrState, attrTable, valueSearch);
	
	        if (valueSearch && children != null)
	        {
	            for (int i = 0; i < children.size(); i++)
	            {
	                ((Item)children.elementAt(i)).collectNames(attrState, attrTable, valueSearch);
	            }
	        }
        	visiting = false;
        }
    }
    
    /**
     * Return the attribute names of this item, they are fully qualified names (with index).
     *
     * @param attrName is the name of the attribute for which values are to be looked up,
     *   or null, for the entire list.
     * @param valueSearch is a boolean that indicates whether or not to continue looking at the child items if
     *        attribute names are not found in the main Item that calls listAttributeNames.
     *
     * @return a Vector containing the names.
     */
    public Vector listAttributeNames(String attrName, boolean valueSearch) 
    {
    	if (attrName == null)
        {
        	// A null mask means every attribute name.
        	attrName = "*:*";
        }

        HashMap listNames = new HashMap();
        ElementState attrState = AttributeUtil.parseAttributeName(attrName,
        		hashBased ? hashItem.allowsEmpty() : vectorItem.allowsEmpty());
        // An unparsable mask yields an empty list rather than an exception.
        if (attrState == null)
        {
        	return new Vector();
        }
        collectNames(attrState, listNames, valueSearch);
        
        Vector retList = new Vector();
        Enumeration nameList = AttributeUtil.enumerateKeys(listNames);
        while (nameList.hasMoreElements())
        {
        	retList.add(nameList.nextElement());
        }
        return retList;
    }
    
    /** 
     * Try assigning an attribute to an item value; returns false if the assignment fails.
     */
    public boolean tryAssign(String attrName, String value)
    {
    	// Exact name matches only; any ConnectorException is turned into false.
    	try
    	{
    		return assignAttribute(attrName, value, true);
    	}
    	catch (ConnectorException e)
    	{
    		return false;
    	}
    }

    public void assignAttribute(String attrName, String value)
       	throws ConnectorException
    {
    	assignAttribute(attrName, value, false);
    }    
    /** 
     * Assigns the value to the attribute in the underlying storage.
     */
    private boolean assignAttribute(String attrName, String value, boolean onlyExactMatch)
       	throws ConnectorException
    {
        if (hashBased)
        	return hashItem.assign(attrName, value, onlyExactMatch);
        else
        	return vectorItem.assign(attrName, value, onlyExactMatch);
    }
    
    public void setChildrenList(Vector list)
    {
		children = list;
    }

    public void putValue(String key, String value) 
    {
    	if (hashBased)
    		hashItem.put(key, value);
		else
			vectorItem.put(key, value);
    }
    
    /**
     * Silently does nothing for vector items, as does putValues below.
     */
    public void putIfHashBased(String key, String value) 
    {
		if (hashBased)
			hashItem.put(key, value);
    }
    
    public void putValues(String key, Vector values)
    {
    	if (hashBased)
    		hashItem.putValues(key, values);
    }
    
    public void putAll(HashMap table) 
    throws ConnectorException
    {
     	if (hashBased)
    		hashItem.putAll(table);
       	else
            throw new ConnectorException("rsbVectorItem", "Hashes are not supported in vector based items.");
    }
    
    @Override
    public String toString()
    {
    	if (hashBased)
        	return hashItem.toString();
       	else
        	return vectorItem.toString();
    }
    
    /**
     * Takes effect only when the requested kind differs from the current one. Switching discards
     * all attributes and starts from empty storage with allowEmpty false.
     */
    public void setVectorBased(boolean b)
    {
        if (hashBased == b)
        {
        	hashBased = !b;
        	if (hashBased)
        	{
            	hashItem = new HashItem(false);
            	vectorItem = null;
        	}
        	else
        	{	
            	hashItem = null;
            	vectorItem = new AttributeList(false);
        	}
        }
    }
    
	/**
	 * Valid only for vector items; hash items throw.
	 */
	public HashMap getKeyIndex()
	    throws ConnectorException
	{
	    if (hashBased)
	        throw new ConnectorException("rsbHashItem", "Getting key index is " +
	                "not applicable for a hashtable based item.");
		return vectorItem.getIndexByName();
	}
    
	public void setKeyIndex(HashMap keyIndex)
	    throws ConnectorException
	{
	    if (hashBased)
	        throw new ConnectorException("rsbHashItem", "Setting key index is " +
	                "not applicable for a hashtable based item.");
		vectorItem.setIndexByName(keyIndex);
	}

	public boolean isVectorBased()
    {
    	return ! hashBased;
    }
    
	/*
	 * returns the values array
	 */
	
	public Vector getAllValues()
	    throws ConnectorException
	{
	    if (hashBased)
	         throw new ConnectorException("rsbHashItem", "Getting values is " +
	                 "not applicable for a hashtable based item.");
		return vectorItem.getAllValues();
	}

	public void setAllValues(Vector values) 
	    throws ConnectorException
	{
	    if (hashBased)
		    throw new ConnectorException("rsbHashItem", "Setting values is " +
			        "not applicable for a hashtable based item.");
		vectorItem.setAllValues(values);
	}

	public boolean isHashBased()
	{
    	return hashBased;
	}

	public String getProperty(String propertyName)
	{
	    String key = null;
	    
	    key = AttributeUtil.normalizeKey(propertyName);
	    if (key == null)
	        return null;
	    
	    if (properties == null)
	        return null;

	    return (String) properties.get(key);
	}

    public HashMap getProperties()
    {
	     if (properties == null)
	     {
	    	 properties = new HashMap();
	     }
	     return properties;
    }
    
    public void setProperty(String propertyName, String propertyValue)
    {
        String key;
        // An empty name or value is ignored, so a property can never be set to an empty string.
        // Keys are normalized, so lookups must go through normalizeKey as well.
        if (AttributeUtil.isNullOrEmpty(propertyName))
            return;
        
        if (AttributeUtil.isNullOrEmpty(propertyValue))
            return;

        key = AttributeUtil.normalizeKey(propertyName);
        if (key == null)
            return;
        
        if (properties == null)
            properties = new HashMap();
        
        properties.put(key, propertyValue);
    }

    public void removeProperty(String propertyName, String propertyValue)
            throws ConnectorException
    {
        String key;
        String value;
        
        if (properties == null)
            return;
        
        if (AttributeUtil.isNullOrEmpty(propertyName))
            return;
        
        if (AttributeUtil.isNullOrEmpty(propertyValue))
            return;

        key = AttributeUtil.normalizeKey(propertyName);
        if (key == null)
            return;
        
        value = (String)properties.get(key);
        // Removes the property only when its current value equals the given one; a different value
        // leaves it in place.
        if (value != null && value.equals(propertyValue))
        {
            properties.remove(key);
        }
    }

    /** The names operations call getAttribute by. */
    public String get(String attrName) throws ConnectorException
    {
        // Same as getAttribute, including the search through child items.
        return getAttribute(attrName);
    }

    public String getValue(String attrName) throws ConnectorException
    {
        return getAttribute(attrName);
    }

    private Object source = null;

    /** The row the item was made from, if any. */
    public void setSource(Object source)
    {
        this.source = source;
    }

    public Object getSource()
    {
        return source;
    }

    /** Replaces the children (as setChildren). */
    public void replaceChildren(Vector children)
    {
        setChildren(children);
    }
}
