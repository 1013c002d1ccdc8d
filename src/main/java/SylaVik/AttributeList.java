/*
 * Keeps named string attributes as a Vector of values plus a HashMap from each name to its Integer
 * position in that Vector, so every read or write first resolves a name to a position. findIndex
 * tries the exact name, then each entry of the prefixes list as "prefix:name" when the name has no
 * colon. setValue checks a name through AttributeUtil.parseElement before putValue stores it,
 * while putValue and removeAttributes null out slots instead of shrinking the Vector, so stored
 * positions stay valid. collectMatching reports stored names that fit a parsed ElementState, and
 * the members at the end forward to the main methods under other names.
 */
package SylaVik;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class AttributeList
{
    /**
     * Values are Integer positions into values; a removed name's slot is never reused, so
     * positions only grow.
     */
    private HashMap indexByName;
    private Vector values;
    /**
     * Tried in list order by findIndex for names without a colon, so an earlier prefix wins.
     */
    private Vector prefixes;
    /**
     * Passed to AttributeUtil.parseElement in setValue; once any name is stored it can only be
     * switched on, not off.
     */
    private boolean caseSensitive;
    
    
    //
    // copy item
    //
    
    public static AttributeList copy(AttributeList attrs) throws RsbException
    {
        if(attrs == null)
            return null;
        
        // Indices are copied unchanged and the Vector is sized to match, so null slots left by
        // removals keep their positions; the prefixes list starts empty in the copy.
        AttributeList copy = new AttributeList(attrs.isCaseSensitive());
        
        // copy field indices
        HashMap indexByName = copy.getIndexByName();
        
        Enumeration e = AttributeUtil.keys(attrs.indexByName);
        while(e.hasMoreElements())
        {
            String name = (String) e.nextElement();
            
            Integer index = (Integer) attrs.indexByName.get(name);
            indexByName.put(name , index);
        }
        
        // copy field values
        Vector values = copy.getValues();
        // setElementAt throws for an index at or past the size, so the Vector is grown to the
        // source size first.
        values.setSize(attrs.values.size());
        
        for(int n = 0; n < attrs.values.size(); n++)
        {
            Object attr = attrs.values.elementAt(n);
            values.setElementAt(attr , n);
        }
        
        return copy;
    }
    
    
    //
    // add all attributes from another item
    //
    
    public void addAllFrom(AttributeList attrs) throws RsbException
    {
        if(attrs == null)
            return;

        // Each entry goes through putValue, so a name not already found here is appended at a new
        // position rather than keeping the source position.
        Enumeration e = AttributeUtil.keys(attrs.indexByName);
        while(e.hasMoreElements())
        {
            String name = (String) e.nextElement();
            
            Integer index = (Integer) attrs.indexByName.get(name);
            String value = (String) attrs.values.elementAt(index.intValue());
            
            putValue(name , value);
        }
    }
    
    
    //
    // constructor
    //
    
    public AttributeList(boolean caseSens)
    {
        indexByName = new HashMap();
        values = new Vector();
        prefixes = new Vector();
        caseSensitive = false;
        
        caseSensitive = caseSens;
    }



    //
    // query state
    //
    
    public boolean isCaseSensitive()
    {
        return caseSensitive;
    }
    
    
    
    //
    // set case sensitivity
    //
    
    public void setCaseSensitive(boolean b) throws RsbException
    {
        // Only turning the flag off is blocked, and only when a name is stored; turning it on
        // always succeeds.
        if(!b)
        {
            if(indexByName.size() > 0)
            {
                throw new RsbException("" , "An " + "item" + " " +
                                             "that already has attributes" + " " + "cannot be changed from case-sensitive to case-insensitive.");
            }
        }
        
        caseSensitive = b;
    }


    
    //
    // set/get field indices
    //
    
    public HashMap getIndexByName()
    {
        // Returns the live map, so changes made through it alter this list directly; the same
        // holds for getValues and getPrefixes.
        return indexByName;
    }
    
    public void setIndexByName(HashMap value)
    {
        indexByName = value;
    }


    
    //
    // set/get field values
    //
    
    public Vector getValues()
    {
        return values;
    }
    
    public void setValues(Vector value)
    {
        values = value;
    }



    //
    // get/set prefixes
    // 
    
    public Vector getPrefixes()
    {
        return prefixes;
    }
    
    public void setPrefixes(Vector vvPrefixes)
    {
        prefixes = vvPrefixes;
    }



    //
    // find names matching a given prefix
    //
    
    public void collectMatching(ElementState es , HashMap out , boolean errOut)
    {
        // Each stored name is split at its first colon into category and key name, then both parts
        // must match the ElementState.
        Enumeration e = AttributeUtil.keys(indexByName);
        while(e.hasMoreElements())
        {
            boolean bMetadataAttribute = false, bPrefixMatched = false, bNameMatched = false;

            // get field name
            String attr = (String) e.nextElement();

            // parse text and field index
            String category = "";
            String keyName = "";
            int colon = attr.indexOf(":");
            if( colon != -1 )
            {
                // a colon that follows an '@' does not separate a prefix
                int at = attr.indexOf("@");
                // A colon after an '@' is part of the name: "x@y:z" has at=1, colon=3, so it stays
                // unsplit, while "ns:a@b" splits into "ns" and "a@b".
                if (at >= 0 && colon > at)
                    colon = -1;
            }
            
            if( colon != -1 )
            {
                category = attr.substring(0, colon);
                keyName = attr.substring(colon+1);
            }
            else
            {
                keyName = attr;
            }

            // compare text to prefix
            if (es.text != null)
            {
                // With text present, the category is wildcard-matched against it; without text,
                // only names that have no category match, or any name when feature 5 is on and the
                // key is "*".
                if( WildcardMatcher.matches(category , es.text) )
                    bPrefixMatched = true;
            }
            else
            {
                // match unnamed fields in attribute names
                if( category.equals("") )
                    bPrefixMatched = true;

                // "*" field name matches any prefix when feature 5 is enabled
                if (FeatureFlags.isEnabled(5) && es.key.equals("*"))
                    bPrefixMatched = true;
            }

            // compare field name to prefix
            if (es.key != null)
            {
                // A skip state matches key names by wildcard; otherwise the key must equal the key
                // name exactly.
                if (es.skip)
                {
                    // metadata attribute - use wildcard matching
                    if(WildcardMatcher.matches(keyName , es.key))
                        bNameMatched = true;
                }
                else
                {
                    // match regular fields
                    if (es.key.equals(keyName))
                        bNameMatched = true;
                }
            }

            // add matching names to the set
            if (bPrefixMatched  && bNameMatched && !es.closed)
            {
                out.put(attr, "");
            }
        }
    }



    //
    // find index of value by case-sensitive name
    //

    public int findIndex(String name)
    {
        // Example: with prefixes ["a","b"] and both "a:x" and "b:x" stored, findIndex("x") returns
        // the position of "a:x"; a name that contains a colon never falls back.
        Object indexObj = indexByName.get(name);
        if( (indexObj == null) && (name.indexOf(":") == -1))
        {
            // name not found directly and no prefix already provided, so look in the prefixes
            for(int i = 0; i < prefixes.size(); i++)
            {
                String prefix = (String) prefixes.elementAt(i);
                indexObj = indexByName.get(prefix + ":" + name);
                if(indexObj != null)
                    break;
            }
        }

        if(indexObj == null)
            return -1;
        else
            return ((Integer) indexObj).intValue();
    }


    //
    // get value by case-sensitive name
    //
    
    public String getValue(String name)
    {
        String value = null;
        
        int index = findIndex(name);
        if(index != -1)
        {
            // Guards against a Vector set through setValues that is shorter than the stored
            // positions.
            if(values.size() > index)
                value = (String) values.elementAt(index);
        }
        
        return value;
    }


    
    
    //
    // put attribute to collection
    // return true if attribute is valid and has been added
    // throw exception or return false if not
    //
    
    public boolean setValue(String name , String value, boolean returnFalseOnInvalidName) throws RsbException
    {
        // A null result means the name could not be parsed at all.
        ElementState es = AttributeUtil.parseElement(name, caseSensitive);
        if(es == null)
        {
            if (returnFalseOnInvalidName)
                return false;
            else
                throw new RsbException("" , "Invalid attribute name: '" + name + "'.");
        }
        
        // This check comes before the closed check, so a name that is both gets the meta-attribute
        // error.
        if(es.skip)
        {
            if (returnFalseOnInvalidName)
                return false;
            else
                throw new RsbException("" , "Attribute '" + name + "' is a meta attribute used to find the number of values available. It cannot be set." );
        }
            
        // The stored key is rebuilt from the parsed parts, not taken from the caller's string.
        if( es.text == null )
            name = es.key;
        else
            name = es.text + ":" + es.key;

        if (es.closed)
        {
            // multiple values are not supported for vector based items
            if (returnFalseOnInvalidName)
                return false;
            else
                throw new RsbException("RSBIntItemVector" , "Multiple-values are not supported in Vector based items.");
        }
        putValue(name , value);
        return true;
    }


    //
    // Add value for specified attribute.
    // Throws no exception if the value is being overwritten
    //

    public void putValue(String name , String value)
    {
        // A null value means removal; an unknown name with a null value is a no-op.
        int index = findIndex(name);

        if(value != null)
        {
            if(index == -1)
            {
                // Taking the size before the add makes the new index equal the position the value
                // lands at.
                index = values.size();
                indexByName.put(name , index);
                values.add(value);    // add at the end
            }
            else
                values.setElementAt(value, index);
        }
        else if( index != -1)
        {
            // The slot is set to null rather than removed so the other names' positions still
            // point at the right values.
            indexByName.remove(name);
            values.setElementAt(null, index);
        }

    }


    //
    // remove the given attributes; null removes all values
    //
    
    public void removeAttributes( Vector vAttrs) throws RsbException
    {
        if( vAttrs == null )
        {
            // Fresh containers replace the old ones, so references taken earlier through getValues
            // keep the old contents; the prefixes are kept.
            values = new Vector();  // remove all
            indexByName = new HashMap();
        }
        else
        {
            for(int i = 0; i < vAttrs.size(); i++)
            {
                String attrName = (String) vAttrs.elementAt(i);
                int index = findIndex(attrName);
                // A name absent both directly and under every prefix is skipped silently.
                if(index != -1)
                {
                    indexByName.remove(attrName);
                    values.setElementAt(null, index);
                }
            }
        }
    }
    
    
    
    //
    // diagnostics
    //
    
    @Override
    public String toString()
    {
        // Prints every slot, including removed ones as "null"; a list holding "x" at 0 gives
        // "[0]=x\r\n".
        StringBuffer sb = new StringBuffer();
        int numValues = values.size();
        for(int index = 0; index < numValues; index++)
        {
            String value = (String) values.elementAt(index);
            sb.append("[").append(index).append("]").append("=");
            sb.append(value);
            sb.append("\r\n");
        }
        return sb.toString();
    }


    //
    // the names Item calls these members by
    //

    public boolean allowsEmpty()
    {
        // Returns the case-sensitivity flag, so it shares its value and its restriction with
        // setCaseSensitive.
        return isCaseSensitive();
    }

    public void setAllowEmpty(boolean b) throws RsbException
    {
        setCaseSensitive(b);
    }

    public Vector getAllValues()
    {
        return getValues();
    }

    public void setAllValues(Vector value)
    {
        setValues(value);
    }

    /**
     * A null Vector clears everything, the same as removeAttributes.
     */
    public void clearAttributes(Vector vAttrs) throws RsbException
    {
        removeAttributes(vAttrs);
    }

    /**
     * Merges into this list through addAllFrom; existing names are overwritten, not dropped first.
     */
    public void copyFrom(AttributeList attrs) throws RsbException
    {
        addAllFrom(attrs);
    }

    public String lookup(String name)
    {
        return getValue(name);
    }

    public void collectNames(ElementState es, HashMap out, boolean errOut)
    {
        collectMatching(es, out, errOut);
    }

    /**
     * Follows the same rejection rules as setValue, including the choice between returning false
     * and throwing.
     */
    public boolean assign(String name, String value, boolean returnFalseOnInvalidName) throws RsbException
    {
        return setValue(name, value, returnFalseOnInvalidName);
    }

    public void put(String name, String value)
    {
        putValue(name, value);
    }
}
