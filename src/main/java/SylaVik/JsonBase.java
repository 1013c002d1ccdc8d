/*
 * Turns JSON parse events into key/value records. The parser set up in prepareWithPaths reports to
 * this listener's startElement, onBytes and endElement. Those callbacks keep parallel stacks of
 * element names and child counters, three path strings and a value buffer. Each finished value is
 * filed under a path-derived key in one of four places: the current item, a child item under the
 * target path, values copied into every record, or a serialized subtree for trigger paths. Callers
 * construct it, call prepareWithPath(s), feed text, then call finish to push records or
 * collectItems to return them. Callback failures are stored in parseError and rethrown by the next
 * feed, finish or collectItems.
 */
package SylaVik;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class JsonBase
    implements ParseListener
{
    public static String FORMAT_XML = "xml";
    public static String FORMAT_JSON = "json";
    public static String PUSH_EACH_ENTRY = "pusheachentry";
    public static String PUSH_AS_DELIMITED = "pushasdelimited";
    /**
     * In default mode each value becomes its own entry. In delimited mode, chosen through
     * setRepeatMode, scalar array items are joined with separator into one value that is emitted
     * when the array closes.
     */
    private static int REPEAT_MODE_DEFAULT = 0;
    private static int REPEAT_MODE_DELIMITED = 1;
    private int repeatMode = REPEAT_MODE_DEFAULT;
    protected Exception parseError;
    /**
     * Parallel stacks with one entry per open element: its name ("{" or "[" for unnamed
     * containers) and a child counter. For a "[" entry the counter starts at -1 and becomes the
     * index of its latest child.
     */
    protected ArrayList<String> elementNames;
    protected ArrayList<Integer> elementIndexes;
    protected Hashtable keyMap;
    protected Hashtable valueKeyMap;
    protected Hashtable<String, Vector<String>> repeatedValues;
    protected ArrayList<String> pathFilters;
    protected ArrayList<String> wildcardPaths;
    protected ArrayList<JsonRecord> completedItems;
    protected ArrayList<JsonRecord> pendingItems;
    protected JsonRecord currentItem;
    protected JsonRecord pendingChildItem;
    protected String encoding;
    protected StringBuffer valueBuffer;
    protected boolean emptyValue;
    /**
     * currentPath carries real array indexes such as data[2]. fullPath omits plain element indexes
     * and uses the placeholder [i] where arrays nest. normalizedPath follows fullPath, but a
     * wildcard match replaces it with the wildcard pattern.
     */
    protected String currentPath;
    protected String fullPath;
    protected String normalizedPath;
    /**
     * fullPath at the moment a filter matched; when fullPath is back at this value, a closing
     * token completes the item.
     */
    protected String itemPath;
    protected String targetPath;
    protected String wildcardMatch;
    protected boolean inMatchedPath;
    protected boolean inTargetPath;
    public boolean emitOnBrackets;
    protected int elementCount;
    protected boolean useArrayIndexes;
    protected InputContext recordContext;
    StreamParser streamParser;
    protected EventSink recordSink;

    Hashtable attributeKeyMap;
    Hashtable<String, StringBuilder> attributeValues;

    private String separator;
    private String outputFormat;
    private Hashtable triggerPaths;
    private boolean triggerMatched;
    /**
     * Stack position of the element that started the trigger capture; emitRow builds row paths
     * from this position up to the top of the stack.
     */
    private int triggerDepth;
    private XPathXmlWriter xmlWriter;
    private JsonWriter jsonWriter;
    /**
     * Name and token of the element closed last. An empty previousToken means the last close was
     * an unnamed scalar array item; previousName is used to skip repeats of the same name.
     */
    private String previousName;
    private String previousToken;

    /**
     * Scratch builders reused by buildValuePath and emitRow; each is reset before use.
     */
    StringBuilder pathBuilder;
    StringBuilder rowPathBuilder;

    public JsonBase(InputContext context)
        throws RsbException
    {
        elementNames = new ArrayList();
        elementIndexes = new ArrayList();
        valueKeyMap = new Hashtable();
        repeatedValues = new Hashtable();
        pathFilters = new ArrayList();
        wildcardPaths = new ArrayList();
        completedItems = new ArrayList();
        pendingItems = new ArrayList();
        encoding = "utf-8";
        valueBuffer = new StringBuffer();
        emptyValue = true;
        currentPath = "";
        fullPath = "";
        normalizedPath = "";
        inMatchedPath = false;
        inTargetPath = false;
        emitOnBrackets = true;
        elementCount = 0;
        useArrayIndexes = true;
        streamParser = new StreamParser();
        attributeKeyMap = new Hashtable();
        attributeValues = new Hashtable();
        separator = ",";
        outputFormat = FORMAT_JSON;
        triggerPaths = new Hashtable();
        triggerMatched = false;
        triggerDepth = 0;
        previousName = "";
        previousToken = "";
        pathBuilder = new StringBuilder();
        rowPathBuilder = new StringBuilder();

        // The record context is needed below to create currentItem and pendingChildItem, so a null
        // context fails here before any record exists.
        if( context == null )
        {
            throw new RsbException( "JsonBase",
                "The context must be specified for JsonBase to create items." );
        }

        recordContext = context;
        currentItem = context.createRecord();
        pendingChildItem = context.createRecord();
    }

    public void parse( String json )
        throws RsbException
    {
        // Uses the root filter "/json", no key mappings and bracket events.
        parseWithPath( json, null, "/json", true );
    }

    public void parseAt( String json, String path )
        throws RsbException
    {
        parseWithPath( json, null, path, true );
    }

    public void parseWithPath( String json, Hashtable keys, String path, boolean onBrackets )
        throws RsbException
    {
        ArrayList list = new ArrayList();
        list.add( path );
        parseWithPaths( json, keys, list, onBrackets );
    }

    public void parseWithPaths( String json, Hashtable keys, ArrayList<String> paths,
        boolean onBrackets )
        throws RsbException
    {
        // The three steps must run in this order: prepare installs the listener and filters before
        // any input reaches the parser, and finish flushes the last item.
        prepareWithPaths( keys, paths, onBrackets );
        feed( json );
        finish();
    }

    public void prepareWithPath( Hashtable keys, String path, boolean onBrackets )
        throws RsbException
    {
        ArrayList list = new ArrayList();

        // An empty path leaves the list empty, which prepareWithPaths turns into the default
        // "/json" filter.
        if( path.length() > 0 )
        {
            list.add( path );
        }

        prepareWithPaths( keys, list, onBrackets );
    }

    public void prepareWithPaths( Hashtable keys, ArrayList<String> paths, boolean onBrackets )
        throws RsbException
    {
        streamParser.setValidate( false );
        streamParser.setListener( this );
        streamParser.config( "SupportStreamingInput=True" );
        emitOnBrackets = onBrackets;
        keyMap = normalizeKeys( keys );

        // With no paths, "/json" is added to the existing filter list. Otherwise the list is
        // replaced, so earlier filters are dropped. If every path is a wildcard, pathFilters ends
        // up empty.
        if( paths.size() == 0 )
        {
            pathFilters.add( "/json" );
        }
        else
        {
            ArrayList list = new ArrayList();

            for( String path : paths )
            {
                if( path.endsWith( "/*" ) )
                {
                    wildcardPaths.add( path );
                    continue;
                }

                list.add( normalizePath( path ) );
            }

            pathFilters = list;
        }

        // Bracket events are enabled in the parser regardless of onBrackets; that argument only
        // sets emitOnBrackets.
        streamParser.config( "FireEventsOnBrackets=True" );
    }

    public void feed( String json )
        throws RsbException
    {
        // Callbacks cannot throw, so a failure recorded while parsing earlier input surfaces here
        // before more text is parsed.
        throwPendingError();
        streamParser.input( json );
    }

    public void finish()
        throws RsbException
    {
        throwPendingError();

        // An item still open at the end of input is kept only if it received values.
        if( currentItem.getValues().length > 0 )
        {
            completedItems.add( currentItem );
        }

        emitItems();
    }

    public void setUseArrayIndexes( boolean value )
    {
        useArrayIndexes = value;
    }

    public void setRepeatMode( String mode )
    {
        // The comparison ignores case. Any other value, including PUSH_EACH_ENTRY, selects the
        // default mode.
        if( mode.toLowerCase().equals( PUSH_AS_DELIMITED ) )
        {
            repeatMode = REPEAT_MODE_DELIMITED;
        }
        else
        {
            repeatMode = REPEAT_MODE_DEFAULT;
        }
    }

    public void setTargetPath( String path )
    {
        targetPath = normalizePath( path );
    }

    public void setValueKeys( Hashtable keys )
    {
        valueKeyMap = normalizeKeys( keys );
    }

    public String normalizePath( String path )
    {
        if( path.length() <= 0 )
        {
            return "";
        }

        // Backslashes and dots become slashes. Example: "json.data[0].items\" becomes
        // "json/data[0]/items/", then "/json/data[0]/items/", loses its trailing slash, and ends
        // as "/json/data/items" once "[0]" is removed.
        String s = path.replaceAll( "\\\\", "/" ).replaceAll( "\\.", "/" ).replaceAll( "//", "/" );

        if( !s.startsWith( "/" ) )
        {
            s = "/" + s;
        }

        // The prefix check ignores case, so "/JSON/x" keeps its own spelling; "data" becomes
        // "/json/data".
        if( !s.toLowerCase().startsWith( "/json" ) )
        {
            s = "/json" + s;
        }

        if( s.endsWith( "/" ) )
        {
            s = s.substring( 0, s.length() - 1 );
        }

        // Only "[0]" is removed, so a first element matches its parent path; "[1]" and higher stay
        // in the path.
        s = s.replaceAll( "\\[0\\]", "" );
        return s;
    }

    public Hashtable normalizeKeys( Hashtable keys )
    {
        Hashtable hashtable = new Hashtable();

        // A null table yields an empty map, so later containsKey lookups simply miss.
        if( keys == null )
        {
            return hashtable;
        }

        for( Enumeration enumeration = keys.keys(); enumeration.hasMoreElements(); )
        {
            String key = (String)enumeration.nextElement();
            String value = (String)keys.get( key );
            // Keys are normalized and values kept as they are; both are cast to String, so other
            // entry types fail here.
            hashtable.put( normalizePath( key ), value );
        }

        return hashtable;
    }

    public void setEncoding( String value )
    {
        encoding = value;
    }

    public void setEventSink( EventSink sink )
    {
        recordSink = sink ;
    }

    public void setTriggerPaths( Hashtable paths )
    {
        triggerPaths = paths ;
    }

    public void setAttributeKeys( Hashtable keys )
    {
        attributeKeyMap = keys ;
    }

    public void setOutputFormat( String format )
    {
        String s = format .toLowerCase();

        // An unrecognized format is ignored and the current format stays in effect.
        if( s.equals( FORMAT_JSON ) || s.equals( FORMAT_XML ) )
        {
            outputFormat = s.toLowerCase();
        }
    }

    public void setSeparator( String value )
    {
        separator = value ;
    }

    private void throwPendingError()
        throws RsbException
    {
        // Nothing in this class clears parseError, so once it is set every later feed, finish and
        // collectItems throws again. An RsbException is rethrown as it is; other exceptions are
        // wrapped.
        if( parseError != null )
        {
            if( parseError  instanceof RsbException )
            {
                throw (RsbException)parseError ;
            }

            throw new RsbException( "JSON parsing error.", StringUtil.getExceptionMessage( parseError  ) );
        }
    }

    private void emitItems()
        throws RsbException
    {
        // Each completed item is copied into the context's output record, the shared values are
        // added, and then the record is pushed by the context or the context is handed to the
        // sink.
        for( int i = 0; i < completedItems.size(); i++ )
        {
            JsonRecord record = recordContext.getOutputRecord();
            record.setName( "*" );
            record.copyFrom( completedItems.get( i ) );

            // Values collected outside any item are added to every record under their key plus
            // "#", with one put per collected value.
            for( Enumeration keys = repeatedValues.keys(); keys.hasMoreElements(); )
            {
                String key = (String)keys.nextElement();
                Vector<String> vector = repeatedValues.get( key );

                for( String value : vector )
                {
                    record.put( key + "#", value );
                }
            }

            // Attribute values were already joined into one string per key, so each key gets a
            // single put.
            for( Enumeration keys = attributeValues.keys(); keys.hasMoreElements(); )
            {
                String key = (String)keys.nextElement();
                record.put( key + "#", attributeValues.get( key ).toString() );
            }

            if( recordSink == null )
            {
                recordContext.pushRecord();
            }
            else
            {
                recordSink.onRecord( recordContext );
            }
        }
    }

    public ArrayList<JsonRecord> collectItems()
        throws RsbException
    {
        throwPendingError();

        if( currentItem.getValues().length > 0 )
        {
            completedItems.add( currentItem );
        }

        // Applies the same shared values as emitItems, but to completedItems itself, and pushes
        // nothing.
        for( int i = 0; i < completedItems.size(); i++ )
        {
            for( Enumeration keys = repeatedValues.keys(); keys.hasMoreElements(); )
            {
                String key = (String)keys.nextElement();
                Vector<String> vector = repeatedValues.get( key );

                for( String value : vector )
                {
                    completedItems.get( i ).put( key + "#", value );
                }
            }

            for( Enumeration keys = attributeValues.keys(); keys.hasMoreElements(); )
            {
                String key = (String)keys.nextElement();
                completedItems.get( i ).put( key + "#", attributeValues.get( key ).toString() );
            }
        }

        return completedItems;
    }

    private String buildValuePath()
    {
        String path = "/";

        // Inside the target path, the key is the part of fullPath after itemPath and its slash.
        if( inTargetPath )
        {
            if( targetPath.length() <= fullPath.length())
            {
                path = fullPath.substring( itemPath.length() + 1 );
            }
        }
        else if( inMatchedPath )
        {
            // Inside a matched item, the key is currentPath after the item's own segment. Example:
            // itemPath "/json/data" and currentPath "/json/data[1]/name" give tail "data[1]/name"
            // and path "name". Outside any item the path stays "/", which becomes "_".
            if( currentPath.lastIndexOf( '/' ) > itemPath.lastIndexOf( '/' ) )
            {
                String tail = currentPath.substring( itemPath.lastIndexOf( '/' ) + 1 );
                path = tail.substring( tail.indexOf( '/' ) + 1 );
            }
        }

        pathBuilder.setLength( 0 );

        // Separators become underscores; dots and closing brackets are dropped
        for( int i = 0; i < path.length(); i++ )
        {
            char c = path.charAt( i );

            if( (c == '/') || (c == '[') )
            {
                pathBuilder.append( "_" );
            }
            else if( (c != '.') && (c != ']') )
            {
                pathBuilder.append( c );
            }
        }

        return pathBuilder.toString();
    }

    public String unquote( String value )
    {
        // Removes one pair of surrounding double quotes, so "\"a\"" becomes "a"; any other value
        // is returned unchanged.
        if( (value.indexOf( '"' ) == 0) && value.endsWith( "\"" ) )
        {
            return value.substring( 1, value.length() - 1 );
        }

        return value;
    }

    public void onBytes( byte[] data )
    {
        if( parseError != null )
        {
            return;
        }

        try
        {
            String s = "";

            // While a trigger subtree is captured in JSON format, the raw token text is kept still
            // escaped and quoted, so the writer receives it unaltered.
            if( triggerMatched && !outputFormat.equals( FORMAT_XML ) )
            {
                if( outputFormat.equals( FORMAT_JSON ) )
                {
                    s = StringUtil.bytesToString( data, encoding );
                }
            }
            else
            {
                String text = StringUtil.bytesToString( data, encoding );

                // The literal null adds nothing to the buffer and sets emptyValue, so the value is
                // later emitted as "".
                if( !text.equals( "null" ) )
                {
                    s = unquote( StringUtil.unescape( text ) );
                    emptyValue = false;
                }
                else
                {
                    s = null;
                    emptyValue = true;
                }
            }

            // Several chunks for one element are joined with separator. So are successive array
            // items in delimited mode, where endElement keeps the buffer; e.g. ["a","b"] yields
            // "a,b".
            if( valueBuffer.length() > 0 )
            {
                valueBuffer.append( separator );
            }

            if( s != null )
            {
                valueBuffer.append( s );
            }
        }
        catch( DecodeException e )
        {
            parseError = e;
        }
    }

    public void startElement( String name )
    {
        if( parseError != null )
        {
            return;
        }

        try
        {
            String wildcardPath = "";
            elementNames.add( name );
            // A "[" entry starts at -1 so that its first child, which increments the counter on
            // entry, gets index 0.
            elementIndexes.add( Integer.valueOf( name.equals( "[" ) ? -1 : 0 ) );
            int i = elementNames.size() - 1;

            // For an array element, the parent "[" counter is advanced and j is this child's
            // index.
            if( isInArray( i ) )
            {
                int j = elementIndexes.get( i - 1 ).intValue() + 1;
                elementIndexes.set( i - 1, Integer.valueOf( j ) );

                if( useArrayIndexes )
                {
                    if( name.equals( "[" ) )
                    {
                        // When the enclosing array is itself an array item, the index becomes a
                        // separate "/[n]" step instead of being attached to the previous name.
                        if( isNestedArray( i ) )
                        {
                            currentPath = (currentPath + "/");
                            fullPath = (fullPath + "/");
                            normalizedPath = (normalizedPath + "/");
                        }

                        currentPath = (currentPath + "[" + j + "]");
                        fullPath = (fullPath + "[i]");
                        normalizedPath = (normalizedPath + "[i]");
                    }
                    else if( isNestedArray( i ) )
                    {
                        currentPath = (currentPath + "/[" + StringUtil.intToString( j ) + "]");
                        fullPath = (fullPath + "/[i]");
                        normalizedPath = (normalizedPath + "/[i]");
                    }
                    else if( j > 0 )
                    {
                        currentPath = (currentPath + "[" + j + "]");
                    }
                }
            }
            else if( !name.equals( "{" ) && !name.equals( "[" ) )
            {
                wildcardPath = currentPath + "/*";
                currentPath = (currentPath + "/" + name);
                fullPath = (fullPath + "/" + name);
                normalizedPath = (normalizedPath + "/" + name);
            }

            // Filters are checked only while no item is open, so a filter path nested inside an
            // open item does not start a new item.
            if( !inMatchedPath )
            {
                if( wildcardPaths.contains( wildcardPath ) )
                {
                    inMatchedPath = true;
                    wildcardMatch = wildcardPath;
                    normalizedPath = wildcardPath;
                    itemPath = fullPath;
                }
                else if( (pathFilters.contains( currentPath )) || (pathFilters.contains( fullPath ) ) )
                {
                    inMatchedPath = true;
                    itemPath = fullPath;
                }
            }

            // Entering the target path sends later values to pendingChildItem, through emitValue.
            if( fullPath.equals( targetPath ) )
            {
                inTargetPath = true;
            }

            // A capture starts only inside a matched item and only when none is already running;
            // triggerDepth marks where its row paths begin.
            if( (!triggerMatched) && (inMatchedPath) && (triggerPaths.size() > 0) &&
                ((triggerPaths.containsKey( fullPath )) ||
                (triggerPaths.containsKey( normalizedPath ))) )
            {
                triggerMatched = true;
                triggerDepth = i;

                if( outputFormat.equals( FORMAT_XML ) )
                {
                    xmlWriter = new XPathXmlWriter();
                    xmlWriter.setFormatted( false );
                }
                else if( outputFormat.equals( FORMAT_JSON ) )
                {
                    jsonWriter = new JsonWriter();
                }
            }

            emptyValue = true;
        }
        catch( Exception e )
        {
            parseError = e;
        }
    }

    public void endElement( String name )
    {
        if( parseError != null )
        {
            return;
        }

        int i = elementNames.size() - 1;

        // The closing tokens "]", "}" and the root "json" only unwind the stacks and paths; no
        // value is emitted for them except the delimited array value.
        if( (name.equals( "]" )) || (name.equals( "}" )) || (name.equals( "json" )) )
        {
            if( isInArray( i ) )
            {
                // When an array item inside another array closes, its separate "/[n]" step is
                // removed.
                if( (useArrayIndexes) && (isNestedArray( i )) )
                {
                    popPath( "/[i]" );
                }
                else
                {
                    if( !triggerMatched )
                    {
                        try
                        {
                            // Closing an array element at the item path completes the current
                            // item, unless a trigger capture is running.
                            if( closeItemIfMatch( name ) )
                            {
                                emptyValue = true;
                            }
                        } catch( Exception e ) {
                            parseError = e;
                        }
                    }

                    if( name.equals( "]" ) )
                    {
                        // In delimited mode, an array that closes right after a scalar item emits
                        // the joined buffer once, under the array's value path plus "#".
                        if( (repeatMode == REPEAT_MODE_DELIMITED) && (StringUtil.isEmpty( previousToken ) ) )
                        {
                            try
                            {
                                String key = buildValuePath() + "#";
                                emitValue( key, valueBuffer.toString() );
                            } catch( Exception e ) {
                                parseError = e;
                            }
                        }

                        if( useArrayIndexes )
                        {
                            popPath( "[i]" );
                        }
                    }
                    else if( (useArrayIndexes) &&
                        (elementIndexes.get( i - 1 ).intValue()) >= 1 )
                    {
                        popPath( "[i]" );
                    }
                }
            }

            // After an array of scalars closes directly under a named element, that element's
            // counter is bumped; the key trimming further down reads this counter.
            if( (name.equals( "]" )) && (StringUtil.isEmpty( previousToken ) ) && (!isInArray( i )) )
            {
                elementIndexes.set( i - 1,
                    Integer.valueOf( elementIndexes.get( i - 1 ).intValue() + 1 ) );
            }

            previousName = (i > 0 ? elementNames.get( i - 1 ) : "");
            previousToken = name;
            elementNames.remove( i );
            elementIndexes.remove( i );
            return;
        }

        String elementName = elementNames.get( i );
        // An unnamed value whose top entry is "[" is a scalar array item. That "[" entry belongs
        // to the still-open array, so it is not removed at the end of this method.
        boolean isArrayValue = ( (StringUtil.isEmpty( name )) && (elementName.equals( "[" ) ) );

        try
        {
            String key = null;

            // Key sources are tried in this order: keyMap by currentPath, valueKeyMap by fullPath,
            // attributeKeyMap by fullPath, keyMap by fullPath inside the target path, then a key
            // built from the path.
            if( keyMap.containsKey( currentPath ) )
            {
                if( !previousName.equals( name ) )
                {
                    key = (String)keyMap.get( currentPath );

                    // Outside an item, the value joins repeatedValues, which every emitted record
                    // receives, and key is cleared so nothing is emitted now. In delimited mode,
                    // an array item first clears the earlier list.
                    if( !inMatchedPath )
                    {
                        if( !repeatedValues.containsKey( key ) )
                        {
                            repeatedValues.put( key, new Vector() );
                        }
                        else if( (isArrayValue) && (repeatMode == REPEAT_MODE_DELIMITED) )
                        {
                            repeatedValues.get( key ).clear();
                        }

                        repeatedValues.get( key ).add( valueBuffer.toString() );
                        key = null;
                    }
                }
            }
            else if( valueKeyMap.containsKey( fullPath ) )
            {
                if( !previousName.equals( name ) )
                {
                    key = (String)valueKeyMap.get( fullPath );

                    if( !inMatchedPath)
                    {
                        if( !repeatedValues.containsKey( key ) )
                        {
                            repeatedValues.put( key, new Vector() );
                        }
                        else if( (isArrayValue) && (repeatMode == REPEAT_MODE_DELIMITED) )
                        {
                            repeatedValues.get( key ).clear();
                        }

                        repeatedValues.get( key ).add( valueBuffer.toString() );
                        key = null;
                    }
                }
            }
            else if( attributeKeyMap.containsKey( fullPath ) )
            {
                if( !previousName.equals( name ))
                {
                    String attributeKey = (String)attributeKeyMap.get( fullPath );

                    // Repeats are joined: values "x" then "y" give "x,y" with the default
                    // separator. In delimited mode an array item replaces the text instead.
                    if( attributeValues.containsKey( attributeKey ) )
                    {
                        if( (isArrayValue) && (repeatMode == REPEAT_MODE_DELIMITED) )
                        {
                            attributeValues.get( attributeKey ).setLength( 0 );
                            attributeValues.get( attributeKey ).append( valueBuffer.toString() );
                        }
                        else
                        {
                            attributeValues.get( attributeKey ).append( separator ).append(
                                valueBuffer.toString() );
                        }
                    }
                    else
                    {
                        attributeValues.put( attributeKey, new StringBuilder( valueBuffer.toString() ) );
                    }

                    key = null;
                }
            }
            else if( (inTargetPath) && (keyMap.containsKey( fullPath )) )
            {
                key = (String)keyMap.get( fullPath );
            }
            else if( (emitOnBrackets) && (inMatchedPath) && (!triggerMatched) )
            {
                key = buildValuePath();

                if( !elementName.equals( "[" ) )
                {
                    int j = elementIndexes.get( i - 1 ).intValue();
                    String suffix = "_" + StringUtil.intToString(j);

                    // Strip the index suffix that buildValuePath appended
                    if(j > 0 )
                    {
                        // Trims from the key a tail as long as the normalized "_j" suffix built
                        // from the parent's counter.
                        key = key.substring( 0, key.length() - StringUtil.normalize(suffix ).length() );
                    }
                }
            }

            // While a trigger subtree is captured, values go to its writer instead of the record.
            if( triggerMatched )
            {
                emitRow( name, isArrayValue );
            }
            else if( !StringUtil.isEmpty( key ) )
            {
                // In delimited mode, unnamed array items are skipped here because they are joined
                // when the array closes. A named value is skipped only when it repeats the
                // previous name with an empty value.
                if( repeatMode == REPEAT_MODE_DELIMITED )
                {
                    if( (!StringUtil.isEmpty( name )) &&
                        ((!previousName.equals( name )) || (!emptyValue)) )
                    {
                        String valueKey = StringUtil.toKeyName( key ) + "#";
                        emitValue( valueKey, emptyValue ? "" : valueBuffer.toString() );
                        // The key itself is also stored under "xml:repeatElementOrder#" after each
                        // emitted value.
                        emitValue( "xml:repeatElementOrder#", key );
                    }
                }
                else if( (repeatMode == REPEAT_MODE_DEFAULT) &&
                    ((!previousName.equals( name )) || (isArrayValue)) )
                {
                    String valueKey = StringUtil.toKeyName( key ) + "#";
                    emitValue( valueKey, emptyValue ? "" : valueBuffer.toString() );
                    emitValue( "xml:repeatElementOrder#", key );
                }

                // A value element that is itself the item or the target path also closes that
                // record.
                if( elementName.equals( name ) )
                {
                    closeItemIfMatch( name );
                }
            }
        }
        catch( Exception e )
        {
            parseError = e;
        }

        // The buffer survives only for unnamed array items in delimited mode outside a capture,
        // which lets those items accumulate.
        if( (!name.equals( "" )) || (triggerMatched) || (repeatMode == REPEAT_MODE_DEFAULT) )
        {
            valueBuffer.setLength( 0 );
            emptyValue = true;
        }

        if( !StringUtil.isEmpty( name ))
        {
            popPath( "/" + name );
        }

        previousToken = name;

        if( !isArrayValue )
        {
            previousName = elementName;
            elementNames.remove( i );
            elementIndexes.remove( i );
        }
        else
        {
            previousName = (i > 0 ? elementNames.get( i - 1 ) : "");
        }
    }

    private boolean isInArray( int index )
    {
        if( index < 1 )
        {
            return false;
        }

        // True when the parent entry is an array, so the element at this position is an array
        // item.
        if( elementNames.get( index - 1 ).equals( "[" ) )
        {
            return true;
        }

        return false;
    }

    private boolean isNestedArray( int index )
    {
        if( index < 2 )
        {
            return false;
        }

        // True when the grandparent entry is an array, meaning the enclosing array is itself an
        // array item.
        if( elementNames.get( index - 2 ).equals( "[" ) )
        {
            return true;
        }

        return false;
    }

    private void emitValue( String key, String value )
        throws RsbException
    {
        // While inside the target path, values go to the child record, which closeItemIfMatch
        // later merges with its parent item.
        JsonRecord jsonrecord = currentItem;

        if( inTargetPath )
        {
            jsonrecord = pendingChildItem;
        }

        jsonrecord.put(key, value );
        valueBuffer.setLength( 0 );
        emptyValue = true;
    }

    private boolean closeItemIfMatch( String name )
        throws RsbException
    {
        if( fullPath.equals( itemPath ))
        {
            // Only a named close clears inMatchedPath. A "}" closing one array element at the item
            // path leaves it set, so the next element becomes another item.
            if( (currentPath.endsWith( name )) && (!StringUtil.isEmpty( name )) )
            {
                inMatchedPath = false;
            }

            // If child records are pending, each one is passed with the parent item to
            // StringUtil.copyValues and queued in place of the parent.
            if( pendingItems.size() > 0 )
            {
                for(JsonRecord record : pendingItems )
                {
                    StringUtil.copyValues( currentItem, record, false );
                    completedItems.add( record );
                }

                pendingItems = new ArrayList();
            }
            else if( ((inMatchedPath) || (currentItem.getValues().length > 0)) &&
                ((StringUtil.isEmpty( wildcardMatch)) ||
                (!(itemPath + "/*").equals( wildcardMatch))) )
            {
                completedItems.add( currentItem );
            }

            currentItem = recordContext.createRecord();
            return true;
        }

        if( fullPath.equals( targetPath ) )
        {
            // A named close ends the target path. The child is queued while the path is still open
            // or if it has values, and a fresh child record replaces it.
            if( (fullPath.endsWith( name ) ) )
            {
                inTargetPath = false;
            }

            if( (inTargetPath) || (pendingChildItem.getValues().length > 0))
            {
                pendingItems.add( pendingChildItem );
                pendingChildItem = recordContext.createRecord();
            }

            return true;
        }

        return false;
    }

    private void emitRow( String name, boolean isArrayValue )
        throws RsbException
    {
        int i = elementNames.size()- 1;

        if( ((!previousName.equals( name ) ) && (!previousToken.equals( "]" ) )) ||
            ((elementIndexes.get( i )).intValue() == 0 ) )
        {
            // The row path runs from triggerDepth to the top of the stack. It skips "{", writes
            // "/Row" for inner arrays and "[n]" for positive counters, e.g.
            // "/order/items/Row[1]/sku".
            rowPathBuilder.setLength( 0 );

            for( int j = triggerDepth; j <= i; j++ )
            {
                if( elementNames.get( j ).equals( "{" ) )
                {
                    continue;
                }

                if( elementNames.get( j ).equals( "[" ) )
                {
                    if( j != i )
                    {
                        rowPathBuilder.append( "/Row" );
                    }
                    else if( elementIndexes.get( i ).intValue() < 0 )
                    {
                        elementIndexes.set( i, Integer.valueOf( 0 ) );
                    }
                }
                else
                {
                    rowPathBuilder.append( "/" ).append( elementNames.get( j ));
                }

                if( elementIndexes.get( j).intValue() <= 0 )
                {
                    continue;
                }

                rowPathBuilder.append( "[" ).append( elementIndexes.get( j )).append( "]" );
            }

            if( outputFormat.equals( FORMAT_XML ) )
            {
                xmlWriter.setValue( rowPathBuilder.toString(), valueBuffer.toString() );
            }
            else if( outputFormat.equals( FORMAT_JSON ))
            {
                if( isArrayValue )
                {
                    jsonWriter.setTypedValue( rowPathBuilder.toString(), valueBuffer.toString(),
                        JsonElement.TYPE_ARRAY);
                }
                else if( (previousToken.equals( "]" )) && (previousName.equals( name ) ) )
                {
                    jsonWriter.setTypedValue( rowPathBuilder.toString(), emptyValue ? null : valueBuffer.toString(),
                        JsonElement.TYPE_ARRAY);
                }
                else if( (previousToken.equals( "}" ) ) && (previousName.equals( name ) ) )
                {
                    jsonWriter.setTypedValue( rowPathBuilder.toString(), emptyValue ? null : valueBuffer.toString(),
                        JsonElement.TYPE_OBJECT);
                }
                else
                {
                    jsonWriter.setValue( rowPathBuilder.toString(), valueBuffer.toString() );
                }
            }

            if( isArrayValue )
            {
                elementIndexes.set( i, Integer.valueOf( elementIndexes.get( i).intValue() + 1 ) );
            }
        }

        // When the trigger element itself closes, the writer's text is stored under the trigger's
        // mapped name plus "#" and capturing stops.
        if( (inMatchedPath) && (!isArrayValue) &&
            ((triggerPaths.containsKey( fullPath )) ||
            (triggerPaths.containsKey( normalizedPath ))) )
        {
            if( outputFormat.equals( FORMAT_XML))
            {
                if( triggerPaths.containsKey( fullPath ) )
                {
                    String key = triggerPaths.get( fullPath) + "#";
                    emitValue( key, xmlWriter.toString() );
                }
                else
                {
                    String key = triggerPaths.get( normalizedPath) + "#";
                    emitValue( key, xmlWriter.toString() );
                }
            }
            else if( outputFormat.equals( FORMAT_JSON) )
            {
                if( triggerPaths.containsKey( fullPath))
                {
                    String key = triggerPaths.get( fullPath) + "#";
                    emitValue( key, jsonWriter.toString() );
                }
                else
                {
                    String key = triggerPaths.get( normalizedPath) + "#";
                    emitValue( key, jsonWriter.toString() );
                }
            }

            triggerMatched = false;
        }
    }

    private void popPath( String token )
    {
        String s = token;

        if( (useArrayIndexes) && (token.endsWith( "[i]" )) )
        {
            // With indexes on, "[i]" is replaced by the parent's current counter, so "[i]" with
            // counter 2 removes "[2]".
            s = s.replace( "[i]", "[" + elementIndexes.get(elementIndexes.size() - 2) + "]" );
        }

        int j = currentPath.lastIndexOf( s );

        if( j >= 0 )
        {
            currentPath = currentPath.substring( 0, j );
        }
        else
        {
            // If the segment cannot be found, the error is stored in parseError and surfaces at
            // the next feed or finish.
            parseError = new RsbException( "JsonBaseFireEndElement",
                "Unexpected close tag: " + token );
        }

        int k = fullPath.lastIndexOf( token );

        // fullPath is cut only when the token lies inside its last segment. Example: popping "[i]"
        // from "/json/data" leaves it unchanged, because plain element indexes were never added
        // there.
        if( (k >= 0) && (k >= fullPath.lastIndexOf( "/" ) ) )
        {
            fullPath = fullPath.substring( 0, k );
        }

        if( normalizedPath.endsWith( "*") )
        {
            k = normalizedPath.lastIndexOf( "/" );
        }
        else
        {
            k = normalizedPath.lastIndexOf( token );
        }

        if( (k >= 0) && (k >= normalizedPath.lastIndexOf( "/" ) ))
        {
            normalizedPath = normalizedPath.substring( 0, k );
        }
    }

    /**
     * This callback and the other empty ones below ignore their events; only onBytes, startElement
     * and endElement build records.
     */
    public void onBooleanValue( int type, String value )
    {
    }

    public void onNumberWithPath( String path, int type, String value )
    {
    }

    public void onNumber( int type, String value )
    {
    }

    public void onIndexedEnd( int index, String name )
    {
    }

    public void onNamedValue( String name, String value )
    {
    }

    public void onText( String text )
    {
    }

    public void onFlags( String name, boolean[] flags )
    {
    }

    public void onEntry( String name, String prefix, String uri, String path, String value,
        boolean empty )
    {
    }

    public void onTypedValue( String path, int type, String value )
    {
    }

    public Hashtable<String, Vector<String>> getRepeatedValues()
    {
        // Returns the live table, so changes made by the caller affect later emitted records.
        return repeatedValues;
    }
}
