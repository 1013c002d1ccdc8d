/*
 * Parses XML, or loosely formed HTML, one character at a time. feedChar records each character and
 * processChar advances a state machine held in parseState. Text gathers in textBuffer, tag names,
 * attribute values and markup bodies in nameBuffer, and entity names in entityBuffer. Finished
 * pieces go through the emit methods to an optional ParserListener. When DOM building is on, each
 * element becomes a TagAttributes node that is linked to its parent once its end tag is seen.
 * Strict mode adds tag-balance checks and namespace resolution through a stack of per-element
 * scopes and a cache of qualified names. After the input ends, checkEndState validates the final
 * state, and selectPath or findNode walk the tree by slash-separated paths, moving currentNode and
 * the attribute and namespace lists it exposes.
 */
package SylaVik;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Character-driven XML parser that reports events to a listener and can optionally build a DOM tree
 * that is navigated with simple XPath expressions. */
public class XmlParser extends ComponentBase
{
    /**
     * Error codes carried by the ExceptionUtils values that this class throws or reports when
     * parsing, index checks or path selection fail.
     */
    public static final int ERROR_GENERIC = 10000;
    public static final int ERROR_UNBALANCED_TAG = 201;
    public static final int ERROR_INVALID_INDEX = 202;
    public static final int ERROR_UNKNOWN_ATTR_PREFIX = 203;
    public static final int ERROR_INVALID_MARKUP = 204;
    public static final int ERROR_INVALID_END_STATE = 205;
    public static final int ERROR_UNBALANCED_ELEMENTS = 206;
    public static final int ERROR_INVALID_XPATH = 207;
    public static final int ERROR_NOT_SUPPORTED = 208;
    public static final int ERROR_INVALID_ARGUMENT = 209;
    public static final int ERROR_DOM_UNAVAILABLE = 210;
    public static final int ERROR_PARSE_FAILURE = 10201;

    /**
     * Modes for flushBuffer. FLUSH_TEXT emits all pending text and FLUSH_NAME emits it as
     * ignorable whitespace. FLUSH_TRIM emits the text but splits off trailing whitespace as
     * ignorable. FLUSH_TRIM_KEEP emits the text and keeps the trailing whitespace buffered.
     */
    private static final int FLUSH_TEXT = 0;
    private static final int FLUSH_NAME = 1;
    private static final int FLUSH_TRIM = 2;
    private static final int FLUSH_TRIM_KEEP = 3;

    /**
     * States of the character machine stored in parseState; the values only need to be distinct so
     * that the switch in processChar can tell them apart.
     */
    private static final int STATE_CONTENT = 0;

    private static final int STATE_LT = 2;
    private static final int STATE_TAG_NAME = 1;
    private static final int STATE_ATTR_SPACE = 3;
    private static final int STATE_ATTR_NAME = 4;
    private static final int STATE_ATTR_EQ = 5;
    private static final int STATE_ATTR_VALUE_START = 6;
    private static final int STATE_ATTR_VALUE_BARE = 7;
    private static final int STATE_AFTER_TAG = 8;
    private static final int STATE_RESERVED_9 = 9;
    private static final int STATE_RESERVED_10 = 10;
    private static final int STATE_ATTR_SQ = 11;
    private static final int STATE_ATTR_DQ = 12;
    private static final int STATE_CLOSE_TAG = 13;
    private static final int STATE_CLOSE_NAME = 29;
    private static final int STATE_ENTITY_TEXT = 14;
    private static final int STATE_ENTITY_ATTR = 15;
    private static final int STATE_ENTITY_ATTR_SQ = 16;
    private static final int STATE_ENTITY_ATTR_DQ = 17;
    private static final int STATE_SKIP_TO_END = 18;
    private static final int STATE_COMMENT_START = 19;
    private static final int STATE_COMMENT = 20;
    private static final int STATE_COMMENT_DASH = 30;
    private static final int STATE_COMMENT_END = 31;
    private static final int STATE_PI = 21;
    private static final int STATE_BANG = 22;
    private static final int STATE_DECL = 23;
    private static final int STATE_CDATA_END = 24;
    private static final int STATE_CDATA_START = 25;
    private static final int STATE_DECL_SQ = 26;
    private static final int STATE_DECL_DQ = 27;
    private static final int STATE_DECL_BRACKET = 28;

    /**
     * Bits of parseOptions. While bit 1 is set, an unknown attribute prefix throws from
     * resolveAttributeNamespace; while bit 2 is set, an unknown element prefix throws from
     * resolveElementNamespace; otherwise the error is only reported.
     */
    private static final int ATTR_STRICT_FLAG = 1;
    private static final int ELEMENT_STRICT_FLAG = 2;

    private static final boolean TRUE_FLAG = true;
    private static final boolean FALSE_FLAG = false;

    /**
     * Pattern text applied to processing-instruction bodies: group 1 is the name before '=', group
     * 2 is an optional opening quote, and group 3 is the value up to the matching quote, or a run
     * of word characters when unquoted. For example, version="1.0" gives the name version and the
     * value 1.0.
     */
    private static AttributePattern attributePattern = new AttributePattern("(\\w*)=(\"|\')?((?:(?<=\')[^\']*)|(?:(?<=\")[^\"]*)|[\\w]*)\\2?");
    /**
     * Shared namespace with empty prefix and URI that clear installs as currentNamespace, so
     * setNamespaceUri right after a reset changes this shared object.
     */
    private Namespace emptyNamespace = new Namespace("", "");
    private int parseState = STATE_CONTENT;
    /**
     * The last two characters processed; they detect "/>", "?>", "</" and "]]>", which span
     * several calls to processChar.
     */
    private char previousChar = '\0';
    private char charBeforePrevious = '\0';
    /**
     * Character data not yet emitted; it also holds the body of a CDATA section until "]]>" is
     * seen.
     */
    private StringBuffer textBuffer = null;
    private StringBuffer entityBuffer = null;
    /**
     * Holds the current tag name, then each attribute name and value in turn, and the bodies of
     * comments, processing instructions and declarations.
     */
    private StringBuffer nameBuffer = null;
    /**
     * Expansion of the last entity, built by flushEntity and possibly replaced by the listener in
     * emitEntity.
     */
    private StringBuffer entityValueBuffer = null;
    /**
     * Raw copy of every character fed in, present only while caching is on; the offsets stored in
     * TagAttributes nodes index into it.
     */
    protected StringBuffer sourceBuffer = null;
    private String elementName = null;
    private String attributeName = null;
    private boolean strictMode = false;
    private boolean buildDomEnabled = false;
    private boolean htmlComments = false;
    /**
     * In strict mode, stack of the open element names, checked against each end tag and at end of
     * input.
     */
    protected Vector openElements = null;
    /**
     * One entry per open element: null until that element declares a namespace, then a Vector of
     * its Namespace declarations.
     */
    protected Vector namespaceStack = null;
    /**
     * Namespace declarations gathered for the element being opened; after selectPath it is the
     * selected node's list.
     */
    protected Vector namespaces = null;
    /**
     * Maps a raw qualified name, and name plus ":" plus URI, to a QualifiedName; clear does not
     * empty it, so entries survive between documents.
     */
    protected Hashtable qNameCache = new Hashtable();
    private boolean addNamespaceDecls = true;
    private String xPath = "";
    private boolean resolveXPathOnSet = true;
    /**
     * Attributes of the tag being read, handed to the new TagAttributes node in openElement; after
     * selectPath it refers to the selected node's attribute list.
     */
    protected Vector attributes = null;
    /**
     * While parsing with DOM building on, the node of the innermost open element; once the top
     * element closes it stays on that element, because its parent is null.
     */
    protected TagAttributes rootNode = null;
    /**
     * Node chosen by selectPath; null until a path is selected and again after clear.
     */
    protected TagAttributes currentNode = null;
    private Namespace currentNamespace = null;
    private String extraNameChars = "";
    private String extraWhitespaceChars = "";
    private int parseOptions = 0;
    private boolean trimWhitespace = TRUE_FLAG;
    private boolean inScript = FALSE_FLAG;
    /**
     * Characters fed since the last clear; feedChar increments it before processing, so during
     * processChar the zero-based index of the current character is charCount - 1.
     */
    int charCount = 0;
    /**
     * Zero-based index of the most recent '<'; openElement uses it as the start of an element, and
     * closeElement uses it as the end of the element's content.
     */
    private int elementStartOffset = 0;
    private ParserListener listener = null;
    int lineNumber = 1;
    int depthCounter = 0;
    int spareCounter = 0;
    String stringDataLabel = "string-data";
    String emptyText = "";
    private String requiredPrefix = null;

    /**
     * Keeps the handler only if it implements ParserListener; any other object leaves listener
     * null, and all emit methods then do nothing.
     */
    public XmlParser (Object handler, Object parent)
    {
        super(parent);
        if (handler instanceof ParserListener)
        {
            listener = (ParserListener) handler;
        }
        initialize();
    }

    public void setHandler (Object handler)
    {
        if (handler instanceof ParserListener)
        {
            listener = (ParserListener) handler;
        }
    }

    /**
     * Each known property returns its current value as "true" or "false" when queried; otherwise
     * it applies the boolean and returns an empty string. Unknown names go to the base class.
     */
    @Override
    protected String handleProperty (ConfigProperty property) throws ExceptionUtils
    {
        if (property.matches("IgnoreBadAttributePrefixes"))
        {
            if (property.isQuery()) return "" + isIgnoreBadAttributePrefixes();
            setIgnoreBadAttributePrefixes(property.getBoolean());
        }
        else if (property.matches("IgnoreBadElementPrefixes"))
        {
            if (property.isQuery()) return "" + isIgnoreBadElementPrefixes();
            setIgnoreBadElementPrefixes(property.getBoolean());
        }
        else if (property.matches("CacheContent"))
        {
            if (property.isQuery()) return "" + isCacheContent();
            setCacheContent(property.getBoolean());
        }
        else if (property.matches("HTMLComments"))
        {
            if (property.isQuery()) return "" + htmlComments;
            htmlComments = property.getBoolean();
        }
        else if (property.matches("ResolveXPathOnSet"))
        {
            if (property.isQuery()) return "" + resolveXPathOnSet;
            resolveXPathOnSet = property.getBoolean();
        }
        else return super.handleProperty(property);
        return "";
    }

    public boolean isCaching()
    {
        return sourceBuffer != null;
    }

    /**
     * Enabling keeps an existing cache and its content; disabling drops it.
     */
    public void setCaching (boolean caching)
    {
        if (caching && sourceBuffer == null)
        {
            sourceBuffer = new StringBuffer();
        }
        else if (caching == false)
        {
            sourceBuffer = null;
        }
    }

    public boolean isResolveXPathOnSet()
    {
        return resolveXPathOnSet;
    }

    public void setResolveXPathOnSet (boolean resolveXPathOnSet)
    {
        this.resolveXPathOnSet = resolveXPathOnSet;
    }

    /**
     * Changes whatever Namespace is current, which after clear is the shared emptyNamespace
     * object.
     */
    public void setNamespaceUri (String uri)
    {
        currentNamespace.setUri(uri);
    }

    /**
     * Setting true turns on bit 1 of parseOptions and false turns it off;
     * isIgnoreBadAttributePrefixes reads the same bit.
     */
    public void setIgnoreBadAttributePrefixes (boolean ignore)
    {
        parseOptions = (ignore) ?
            parseOptions | ATTR_STRICT_FLAG :
            parseOptions & ~ATTR_STRICT_FLAG;
    }

    public boolean isIgnoreBadAttributePrefixes()
    {
        return (parseOptions & ATTR_STRICT_FLAG) != 0;
    }

    /**
     * Setting true clears bit 2 of parseOptions, so resolveElementNamespace reports unknown
     * element prefixes instead of throwing; setting false makes them throw.
     */
    public void setIgnoreBadElementPrefixes (boolean ignore)
    {
        parseOptions = (ignore) ?
            parseOptions & ~ELEMENT_STRICT_FLAG :
            parseOptions | ELEMENT_STRICT_FLAG;
    }

    public boolean isIgnoreBadElementPrefixes()
    {
        return (parseOptions & ELEMENT_STRICT_FLAG) == 0;
    }

    /**
     * When false, xmlns declarations still open namespace scopes and fire events but are not added
     * to the namespaces list that nodes receive.
     */
    public void setAddNamespaceDecls (boolean addNamespaceDecls)
    {
        this.addNamespaceDecls = addNamespaceDecls;
    }

    /**
     * Allocates the working buffers and lists once; clear then only empties them, so later resets
     * reuse the same objects.
     */
    private void initialize()
    {
        textBuffer = new StringBuffer();
        entityBuffer = new StringBuffer(16);
        nameBuffer = new StringBuffer(16);
        entityValueBuffer = new StringBuffer(16);
        openElements = new Vector();
        namespaceStack = new Vector();
        attributes = new Vector();
        namespaces = new Vector();
        clear();
    }

    /**
     * Returns the machine to the content state and drops the partial input, open element stack,
     * namespace scopes and DOM. Options, the listener and qNameCache are kept.
     */
    private void clear()
    {
        parseState = STATE_CONTENT;
        previousChar = ' ';
        charBeforePrevious = ' ';
        inScript = FALSE_FLAG;
        textBuffer.setLength(0);
        entityBuffer.setLength(0);
        nameBuffer.setLength(0);
        entityValueBuffer.setLength(0);
        elementName = "";
        attributeName = "";
        charCount = 0;
        elementStartOffset = 0;
        openElements.clear();
        namespaceStack.clear();
        rootNode = null;
        currentNode = null;
        attributes.clear();
        namespaces.clear();
        currentNamespace = emptyNamespace;
        if (sourceBuffer != null)
        {
            sourceBuffer.setLength(0);
        }
        // setEncoding is also changed by an encoding attribute in a processing instruction, so
        // each reset restores the default.
        setEncoding("utf-8"); // default encoding
    }

    int getAttributeCount() throws ExceptionUtils
    {
        return attributes.size();
    }

    String getAttributeName (int index) throws ExceptionUtils
    {
        return ((Attribute)attributes.elementAt(index)).getName();
    }

    String getAttributeValue (int index) throws ExceptionUtils
    {
        return ((Attribute)attributes.elementAt(index)).getValue();
    }

    /**
     * Linear search that returns the first attribute with this exact name; a missing attribute and
     * an empty value both give "".
     */
    String getAttributeValue (String name) throws ExceptionUtils
    {
        int i = 0;
        while (i < attributes.size())
        {
            Attribute attribute = (Attribute)attributes.elementAt(i);
            if (attribute.getName().equals(name)) return attribute.getValue();
            i++;
        }
        return "";
    }

    public String getAttribute (String name) throws ExceptionUtils
    {
        return getAttributeValue(name);
    }

    public void finishParse() throws ExceptionUtils
    {
        checkEndState(TRUE_FLAG);
    }

    /**
     * Feeds text without resetting or checking the end state, so a document can be passed in
     * pieces across several calls before finishParse.
     */
    public void parseString (String text) throws ExceptionUtils
    {
        feedString(text);
    }

    /**
     * Resolves against the selected node if there is one; otherwise against rootNode, which during
     * parsing is the innermost open element.
     */
    public String resolveNamespace (String prefix) throws ExceptionUtils
    {
        if (currentNode != null)
        {
            return currentNode.resolvePrefix(prefix);
        }
        else if (rootNode != null)
        {
            return rootNode.resolvePrefix(prefix);
        }
        return "";
    }


    /**
     * Decodes with the platform default charset in 4096-character chunks and does not check the
     * end state or select a node. ExceptionUtils must be unchecked, since it is thrown here
     * without a throws clause.
     */
    public void parseStream (InputStream stream)
    {
        try
        {
            InputStreamReader reader = new InputStreamReader(stream);
            char[] chars = new char[4096];
            int count = 0;
            // Reader.read returns -1 at end of stream, which the > 0 test turns into loop exit.
            while ((count = reader.read(chars, 0, chars.length)) > 0)
            {
                feedChars(chars, 0, count);
            }
        }
        catch (IOException error)
        {
            throw new ExceptionUtils(error, 305, ExceptionUtils.messageOf(error));
        }
    }

    /**
     * Reads in 10000-character chunks, calling doEvents once per chunk. It does not run
     * checkEndState, so a truncated document is not reported here.
     */
    public void parseFile (String fileName) throws ExceptionUtils
    {
        BufferedReader reader = null;
        try
        {
            int bufferSize = 10000;
            reader = StreamUtil.openReader(new FileInputStream(fileName));
            char[] cbuffer = new char[bufferSize];
            int count = 0;
            while ((count = reader.read(cbuffer, 0, cbuffer.length)) > 0)
            {
                for (int i = 0; i < count; i++)
                {
                    feedChar(cbuffer[i]);
                }
                doEvents();
            }
            // Selecting "/" makes the top element current when a tree was built; without DOM
            // building rootNode is null and no selection happens.
            if (rootNode != null)
            {
                requirePath("/");
            }
        }
        catch (IOException e)
        {
            throw new ExceptionUtils(e, 303, "Could not parse XML file: " + ExceptionUtils.messageOf(e));
        }
        finally
        {
            // The reader is closed even when parsing throws, and a failure on close is ignored so
            // it cannot hide the original error.
            if (reader != null) try { reader.close(); } catch (IOException e) {}
        }
    }

    public void reset() throws ExceptionUtils
    {
        resetAll();
    }

    public void runVisitor (String expression) throws ExceptionUtils
    {
        UpdateVisitor visitor = new UpdateVisitor();
        visitor.apply(this, expression);
    }

    /**
     * Requires that DOM building was on during parsing and that a tree exists; otherwise it fails
     * with ERROR_DOM_UNAVAILABLE.
     */
    public void buildDom (String expression) throws ExceptionUtils
    {
        if (!buildDomEnabled || rootNode == null)
        {
            throw new ExceptionUtils(ERROR_DOM_UNAVAILABLE,
                                     "BuildDOM must have been enabled when parsing the file");
        }
        DomBuilder domBuilder = new DomBuilder();
        domBuilder.build(this, expression);
    }

    /**
     * Unlike setCaching, enabling always starts a new 64K buffer, so text already cached is
     * discarded and the stored offsets no longer match it.
     */
    public void setCacheContent (boolean cacheContent)
    {
        sourceBuffer = (cacheContent) ? new StringBuffer(65536) : null;
    }

    public boolean isCacheContent()
    {
        return (sourceBuffer != null);
    }

    /**
     * With a node selected, returns that node's list; otherwise returns the attributes gathered
     * for the tag being parsed.
     */
    public Vector getAttributes()
    {
        return (currentNode != null) ? currentNode.attributes : attributes;
    }

    void addAttribute (String name, String nsURI, String prefix, String value)
    {
        attributes.add(new Attribute(name, nsURI, prefix, value));
    }

    /**
     * Throws ERROR_INVALID_INDEX unless elemIndex lies in 0 to getChildCount() - 1 of the selected
     * node.
     */
    public TagAttributes getChild (int elemIndex) throws ExceptionUtils
    {
        checkChildIndex(elemIndex);
        return currentNode.getChild(elemIndex);
    }

    void checkChildIndex (int elemIndex) throws ExceptionUtils
    {
        if ((elemIndex < 0) || (elemIndex >= currentNode.getChildCount()))
        {
            throw new ExceptionUtils(ERROR_INVALID_INDEX, "Invalid ElementIndex.");
        }
    }

    public Vector getChildren()
    {
        if (currentNode == null) return new Vector();
        return currentNode.getChildren();
    }

    public int getChildCount()
    {
        if (currentNode == null) return 0;
        return currentNode.getChildCount();
    }

    public Namespace getNamespace (int index) throws ExceptionUtils
    {
        checkNamespaceIndex(index);
        return (Namespace)namespaces.elementAt(index);
    }

    void checkNamespaceIndex (int index) throws ExceptionUtils
    {
        if (index < 0 || index >= namespaces.size())
        {
            throw new ExceptionUtils(ERROR_INVALID_INDEX, "Invalid NamespaceIndex.");
        }
    }

    public Vector getNamespaces()
    {
        return namespaces;
    }

    public int getNamespaceCount()
    {
        return namespaces.size();
    }

    public String getExtraNameChars()
    {
        return extraNameChars;
    }

    /**
     * Characters added here are also accepted in tag, attribute and entity names by isNameChar;
     * they can only be added, never removed.
     */
    public void appendExtraNameChars (String nameChars)
    {
        if (nameChars == null)
        {
            return;
        }
        this.extraNameChars += nameChars;
    }

    public String getExtraWhitespaceChars()
    {
        return extraWhitespaceChars;
    }

    /**
     * Characters added here are treated like spaces between tags, around attributes, in end tags
     * and when trimming text.
     */
    public void appendExtraWhitespaceChars (String whitespaceChars)
    {
        if (whitespaceChars == null)
        {
            return;
        }
        this.extraWhitespaceChars += whitespaceChars;
    }

    public int getParseOptions()
    {
        return parseOptions;
    }

    /**
     * Replaces the whole bitmask, so both prefix flags take the given value.
     */
    public void setParseOptions (int options)
    {
        this.parseOptions = options;
    }

    public boolean isTrimWhitespace()
    {
        return trimWhitespace;
    }

    public void setTrimWhitespace (boolean trimWhitespace)
    {
        this.trimWhitespace = trimWhitespace;
    }

    public boolean isBuildDom()
    {
        return buildDomEnabled;
    }

    /**
     * Turning DOM building on also turns strict mode on, because nodes need qualified names;
     * turning it off leaves strict mode as it was.
     */
    public void setBuildDom (boolean buildDom)
    {
        this.buildDomEnabled = buildDom;
        if (buildDom == true)
        {
            strictMode = true;
        }
    }

    public boolean isStrict()
    {
        return strictMode;
    }

    public void setStrict (boolean strict)
    {
        this.strictMode = strict;
    }

    public int getCharCount()
    {
        return charCount;
    }

    /**
     * Always resets first, then parses the whole text as one document and selects its top element.
     */
    public void parse (String text, boolean checkEnd) throws ExceptionUtils
    {
        parseText(text, checkEnd, TRUE_FLAG);
    }

    /**
     * Forces DOM building, and with it strict mode, before feeding. After the end check it selects
     * "/", which throws ERROR_INVALID_XPATH or ERROR_DOM_UNAVAILABLE when no tree was built, even
     * if checkEnd is false.
     */
    public void parseText (String text, boolean checkEnd, boolean resetParser) throws ExceptionUtils
    {
        if (resetParser)
        {
            resetAll();
        }
        setBuildDom(TRUE_FLAG);
        feedString(text);
        checkEndState(checkEnd);
        requirePath("/");
    }

    public void feedString (String mass) throws ExceptionUtils
    {
        int i = 0;
        int mxi = mass.length();
        while (i < mxi)
        {
            feedChar(mass.charAt(i));
            i++;
        }
    }

    /**
     * Ignores a null buffer or negative start and clips count to the end of the array: with length
     * 10, start 8 and count 5, only two characters are fed. A negative count feeds nothing.
     */
    public void feedChars (char[] buffer, int start, int count) throws ExceptionUtils
    {
        if (buffer == null || start < 0) return;
        if ((start + count) > buffer.length) count = buffer.length - start;
        int i = 0;
        while (i < count)
        {
            feedChar(buffer[start + i]);
            i++;
        }
    }

    public void flushText (boolean flush)
    {
        if (flush == FALSE_FLAG) return;
        flushBuffer(FLUSH_TEXT);
    }

    /**
     * Optionally emits pending text first, then resets the parsing state but keeps xPath and the
     * last exception.
     */
    public void flushAndReset (boolean flush)
    {
        if (flush == TRUE_FLAG)
        {
            flushBuffer(FLUSH_TEXT);
        }
        clear();
    }

    /**
     * Emits leftover text before discarding it, then also clears the selected path and the stored
     * exception.
     */
    public void resetAll()
    {
        flushBuffer(FLUSH_TEXT);
        clear();
        xPath = "";
        setLastException((Exception)null);
    }

    /**
     * Emits any remaining text with trailing whitespace split off as ignorable. Then, in order, it
     * rejects open elements in strict mode and a missing tree when one is required. Last it
     * rejects an input that stopped inside a tag, comment, entity or other markup: "x &amp" ends
     * in the entity state and throws ERROR_INVALID_END_STATE.
     */
    void checkEndState (boolean checkDomIsNonNull) throws ExceptionUtils
    {
        flushBuffer(FLUSH_TRIM);
        if (strictMode && openElements.size() > 0)
        {
            throw new ExceptionUtils(ERROR_UNBALANCED_ELEMENTS, "Document contains unbalanced elements.");
        }
        if (buildDomEnabled == TRUE_FLAG && checkDomIsNonNull && rootNode == null)
        {
            throw new ExceptionUtils(ERROR_DOM_UNAVAILABLE,
                                     "DOM tree unavailable: no XML markup was found in input text.");
        }
        if ((parseState != STATE_CONTENT) && (parseState != STATE_AFTER_TAG))
        {
            throw new ExceptionUtils(ERROR_INVALID_END_STATE, "Invalid end state for parser.");
        }
    }

    /**
     * Returns "" unless caching is on and a node is selected; the range is the one stored on the
     * node, up to just past its end tag as set by closeElement.
     */
    public String getStartTagSource()
    {
        if (currentNode != null && sourceBuffer != null)
        {
            return substringSource(currentNode.elementStart, currentNode.elementEnd);
        }
        return "";
    }

    /**
     * For "<a>x</a>", closeElement sets contentEnd to 4, the index of the end tag's '<'; empty
     * elements get contentEnd equal to contentStart, so this returns "".
     */
    public String getEndTagSource()
    {
        if (currentNode != null && sourceBuffer != null)
        {
            return substringSource(currentNode.contentStart, currentNode.contentEnd);
        }
        return "";
    }

    public String substringSource (int start, int end)
    {
        return CodecUtil.substring(sourceBuffer, start, end);
    }

    public String getCurrentName()
    {
        if (currentNode == null) return "";
        return currentNode.getName();
    }

    public String getCurrentNamespace()
    {
        if (currentNode == null) return "";
        return currentNode.getNamespaceUri();
    }

    public String getCurrentText()
    {
        if (currentNode == null) return "";
        return currentNode.getText();
    }

    public String getCurrentPrefix()
    {
        if (currentNode == null) return "";
        return currentNode.getPrefix();
    }

    public String getParentName()
    {
        if (currentNode == null || currentNode.getParent() == null) return "";
        return currentNode.getParent().getName();
    }

    public int getCurrentIndex()
    {
        if (currentNode == null) return 0;
        return currentNode.getIndex();
    }

    public String getCurrentContent()
    {
        if (currentNode == null) return "";
        return currentNode.getContent();
    }

    /**
     * Raw text collected into the node while parsing, including CDATA bodies and expanded entities
     * that reached the text stream.
     */
    public String getCurrentTextBuffer()
    {
        if (currentNode == null) return "";
        return currentNode.textContent.toString();
    }

    public String getXPath()
    {
        return xPath;
    }

    /**
     * Unlike selectPath, returns false instead of throwing when no tree exists, and does not
     * change the selection.
     */
    public boolean pathExists (String path)
    {
        if (path == null || path.equals("") || path.equals(".")) return FALSE_FLAG; // current element
        if (rootNode == null) return FALSE_FLAG;
        return findNode(path) != null;
    }

    /**
     * A leading '/' starts from rootNode; a relative path starts from the selected node, or from
     * rootNode when none is selected. A path of just "/" has no tokens and returns the start node
     * itself, so "/" yields the top element.
     */
    public TagAttributes findNode (String path)
    {
        String xPath = path;
        boolean absolutePath = FALSE_FLAG;
        if (path.startsWith("/"))
        {
            absolutePath = TRUE_FLAG;
            xPath = path.substring(1);
        }
        TagAttributes startTag = null;
        if (absolutePath || currentNode == null) startTag = rootNode;
        else startTag = currentNode;
        StringTokenizer st = new StringTokenizer(xPath, "/");
        TagAttributes result = startTag;
        if (st.hasMoreTokens() && result != null)
        {
            result = result.find(st, absolutePath);
        }
        return result;
    }

    /**
     * Wraps selectPath and turns a path that matches nothing into ERROR_INVALID_XPATH.
     */
    public void requirePath (String xPath) throws ExceptionUtils
    {
        if (selectPath(xPath) == FALSE_FLAG)
        {
            throw new ExceptionUtils(ERROR_INVALID_XPATH, "Invalid XPath.");
        }
    }

    /**
     * On a match, makes the node current and points attributes and namespaces at the node's own
     * lists, so the getters report that node. xPath becomes the node's canonical path when
     * resolveXPathOnSet is on, otherwise the path as given.
     */
    public boolean selectPath (String path)
    {
        if (path == null || path.equals("") || path.equals(".")) return FALSE_FLAG; // current element
        // Checked after the empty-path test, so "" returns false even without a tree.
        if (rootNode == null)
        {
            throw new ExceptionUtils(ERROR_DOM_UNAVAILABLE,
                                     "DOM tree unavailable (set BuildDOM to true and reparse).");
        }
        String xPath = path;
        TagAttributes tag = findNode(xPath);
        if (tag != null)
        {
            currentNode = tag;
            attributes = currentNode.attributes;
            namespaces = currentNode.namespaces;
            if (resolveXPathOnSet)
            {
                xPath = tag.getPath();
            }
            this.xPath = xPath;
        }
        return (tag != null);
    }

    /**
     * When set, only tags whose names start with this text are parsed as markup; null accepts
     * every tag.
     */
    public void setRequiredPrefix (String requiredPrefix)
    {
        this.requiredPrefix = requiredPrefix;
    }

    private boolean isWhitespaceChar (char ch)
    {
        return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f' || extraWhitespaceChars.indexOf(ch) != -1;
    }

    /**
     * ASCII letters, digits and ". - _ :" plus any extra name characters; other non-ASCII letters
     * end a name unless they were added.
     */
    private boolean isNameChar (char ch)
    {
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || ch == '.' ||
            ch == '-' || ch == '_' || ch == ':' || extraNameChars.indexOf(ch) != -1;
    }

    private boolean isNameStartChar (char ch)
    {
        return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || ch == '_' || ch == ':';
    }

    /**
     * With required prefix "x:", "<x:a>" passes and "<b>" fails, so processChar writes "<b" back
     * out as text.
     */
    private boolean matchesRequiredPrefix (StringBuffer buf)
    {
        if (requiredPrefix == null || buf.toString().startsWith(requiredPrefix))
        {
            return TRUE_FLAG;
        }
        return FALSE_FLAG;
    }

    private void appendChar (char c)
    {
        textBuffer.append(c);
    }

    private void appendText (String s)
    {
        textBuffer.append(s);
    }

    /**
     * Does nothing when no text is pending. Text emitted as real text is also appended to
     * rootNode's text, which while parsing is the innermost open element.
     */
    private void flushBuffer (int mode)
    {
        String text = null;
        int keep = 0;
        if ((textBuffer.length() == 0)) return;
        switch (mode)
        {
            case FLUSH_NAME:
                emitCharacters(textBuffer.toString());
                break;
            case FLUSH_TEXT:
                text = textBuffer.toString();
                emitText(text);
                if (buildDomEnabled == TRUE_FLAG && rootNode != null)
                {
                    rootNode.textContent.append(text);
                }
                break;
            // Finds keep, the length without trailing whitespace: for "ab  " the loop steps back
            // over both spaces, stops on 'b' at index 1 and adds one back, giving keep = 2.
            // All-whitespace text leaves keep at 0, so only ignorable whitespace is emitted.
            case FLUSH_TRIM:
                keep = textBuffer.length();
                while (keep > 0)
                {
                    keep--;
                    char ch = CodecUtil.charAt(textBuffer, keep);
                    if (!isWhitespaceChar(ch)) { keep++; break; }
                }
                if (keep > 0)
                {
                    text = CodecUtil.substring(textBuffer, 0, keep);
                    emitText(text);
                    if (buildDomEnabled == TRUE_FLAG && rootNode != null)
                    {
                        rootNode.textContent.append(text);
                    }
                }
                if (keep < textBuffer.length())
                {
                    emitCharacters(CodecUtil.tail(textBuffer, keep));
                }
                break;
            // Same split as FLUSH_TRIM, but the trailing whitespace stays in a new buffer for the
            // next flush: "ab\n" emits "ab" and keeps "\n". It returns before the final reset so
            // that remainder survives.
            case FLUSH_TRIM_KEEP:
                keep = textBuffer.length();
                while (keep > 0)
                {
                    keep--;
                    char ch = CodecUtil.charAt(textBuffer, keep);
                    if (!isWhitespaceChar(ch)) { keep++; break; }
                }
                if (keep > 0)
                {
                    text = CodecUtil.substring(textBuffer, 0, keep);
                    emitText(text);
                    if (buildDomEnabled == TRUE_FLAG && rootNode != null)
                    {
                        rootNode.textContent.append(text);
                    }
                }
                // keep the trailing whitespace for later
                textBuffer = new StringBuffer(CodecUtil.tail(textBuffer, keep));
                return;
        }
        textBuffer.setLength(0);
    }


    /**
     * Text before the entity is emitted first so events stay in document order. Only with DOM
     * building are the five predefined entities and numeric references expanded: "#65" and "#x41"
     * both give 'A'.
     */
    private void flushEntity (char terminator)
    {
        flushBuffer(FLUSH_TEXT);
        entityValueBuffer.setLength(0);
        String entity = entityBuffer.toString();
        if (buildDomEnabled == TRUE_FLAG)
        {
            if (entity.equals("lt"))
            {
                entityValueBuffer.append("<");
            }
            else if (entity.equals("gt"))
            {
                entityValueBuffer.append(">");
            }
            else if (entity.equals("amp"))
            {
                entityValueBuffer.append("&");
            }
            else if (entity.equals("apos"))
            {
                entityValueBuffer.append("\'");
            }
            else if (entity.equals("quot"))
            {
                entityValueBuffer.append("\"");
            }
            else if (entity.startsWith("#"))
            {
                // A bad number such as "#xZZ", an uppercase "#X41" or a code point rejected by
                // appendCodePoint is swallowed here, leaving the buffer empty so the reference
                // falls through to being kept as written.
                try
                {
                    entityValueBuffer.appendCodePoint(entity.startsWith("#x") ?
                        Integer.parseInt(entity.substring(2), 16) : Integer.parseInt(entity.substring(1)));
                }
                catch (Exception ex) {}
            }
        }
        // An unexpanded reference is rebuilt as written: "&nbsp;" stays "&nbsp;", while "&foo "
        // becomes "&foo" and the caller reprocesses the space itself.
        if (entityValueBuffer.length() == 0)
        {
            entityValueBuffer.append('&');
            entityValueBuffer.append(entity);
            if (terminator == ';') entityValueBuffer.append(terminator);
        }
        emitEntity(entity, entityValueBuffer);
        entityBuffer.setLength(0);
    }

    /**
     * Runs as soon as the tag name ends, before any attributes, so the namespace scope exists when
     * xmlns attributes add declarations to it.
     */
    private void onElementOpen()
    {
        flushBuffer(FLUSH_TEXT);
        elementName = nameBuffer.toString();
        nameBuffer.setLength(0);
        attributeName = "";
        pushNamespaceScope();
        if (strictMode == TRUE_FLAG) openElements.addElement(elementName);
    }

    private void onAttrName()
    {
        attributeName = nameBuffer.toString();
        nameBuffer.setLength(0);
    }

    /**
     * In strict mode, an attribute named xmlns or xmlns:p declares a namespace in the current
     * element's scope. "xmlns" gives the empty prefix and "xmlns:p" the prefix p, and the value is
     * the URI.
     */
    private void onAttrValue()
    {
        if (strictMode == TRUE_FLAG && attributeName.startsWith("xmlns"))
        {
            String prefix = "";
            int colon = attributeName.indexOf(":");
            if (colon > 0) {
                prefix = attributeName.substring(colon + 1);
            }
            String uri = nameBuffer.toString();
            Namespace ns = new Namespace(uri, prefix);
            if (prefix.equals("xmlns"))
            {
                currentNamespace = ns;
            }
            if (addNamespaceDecls == TRUE_FLAG)
            {
                namespaces.add(ns);
            }
            addNamespace(ns);
            emitNamespaceDecl(prefix, uri);
        }
        else
        {
            // An ExceptionUtils from prefix resolution is caught here, so in this path an unknown
            // attribute prefix never escapes; the attribute is kept under its raw name instead.
            QualifiedName qname = null;
            try
            {
                qname = resolveAttrQName(attributeName);
            }
            catch (ExceptionUtils e)
            {
                qname = new QualifiedName(attributeName);
            }
            addAttribute(qname.localName, qname.namespaceUri, qname.prefix, nameBuffer.toString());
        }
        attributeName = "";
        nameBuffer.setLength(0);
    }

    /**
     * openElement clears elementName and closeElement reads the name from nameBuffer, so the name
     * is copied back before the start and end events are emitted back to back.
     */
    private void closeEmptyElement() throws ExceptionUtils
    {
        nameBuffer.setLength(0);
        nameBuffer.append(elementName);
        openElement(TRUE_FLAG);
        closeElement(TRUE_FLAG);
    }

    /**
     * Runs at the '>' of a start tag, once all attributes and namespace declarations are known. In
     * strict mode the name is resolved through the namespace scopes; otherwise it is taken as is.
     */
    private void openElement (boolean empty) throws ExceptionUtils
    {
        QualifiedName qname = null;
        if (strictMode == TRUE_FLAG)
        {
            qname = lookupQName(elementName);
        }
        else
        {
            qname = new QualifiedName(elementName);
        }
        // Inside a SCRIPT element, other tags are passed through as text until the matching end
        // tag.
        if (elementName.equalsIgnoreCase("SCRIPT")) inScript = TRUE_FLAG;
        emitStartElement(qname.namespaceUri, qname.localName, elementName, empty);
        if (buildDomEnabled)
        {
            String nsURI = qname.namespaceUri;
            // The new node takes the current node as its parent and becomes the current node. It
            // receives the '<' offset, the count just past '>' and the line number.
            rootNode = new TagAttributes(rootNode, qname, attributes, namespaces,
                                         elementStartOffset, charCount, this, lineNumber);
        }
        // A new list is started so the node keeps the one it was given and the next tag's
        // attributes do not mix into it.
        attributes = new Vector();
        elementName = "";
    }

    /**
     * Events and the tree are updated before the balance check, so a mismatched end tag in strict
     * mode throws only after the end event has been emitted.
     */
    private void closeElement (boolean empty) throws ExceptionUtils
    {
        flushBuffer(FLUSH_TEXT);
        String name = nameBuffer.toString();
        QualifiedName qname = null;
        if (strictMode == TRUE_FLAG) qname = lookupQName(name);
        else qname = new QualifiedName(name);
        if (inScript && name.equalsIgnoreCase("SCRIPT")) inScript = FALSE_FLAG;
        emitEndElement(qname.namespaceUri, qname.localName, name, empty);
        if (buildDomEnabled == TRUE_FLAG && rootNode != null)
        {
            // For "<a>x</a>", elementEnd is 8, just past the final '>', and contentEnd is 4, where
            // the end tag's '<' stands.
            rootNode.elementEnd = charCount;
            if (empty) rootNode.contentEnd = rootNode.contentStart;
            else rootNode.contentEnd = elementStartOffset;
            // A node joins its parent's children only when it closes, so an element left open
            // never appears in the tree.
            if (rootNode.getParent() != null)
            {
                rootNode.getParent().addChild(rootNode);
                rootNode = rootNode.getParent();
            }
        }
        if (strictMode == TRUE_FLAG)
        {
            if (openElements.isEmpty() || !name.equals(openElements.lastElement()))
            {
                throw new ExceptionUtils(ERROR_UNBALANCED_TAG, "Unbalanced element tag: " + name);
            }
            openElements.setSize(openElements.size() - 1);
            Vector nsBuffer = null;
            int nsCount = getNamespaceCount();
            // Before the scope is popped, an end-of-mapping event is fired with the URI of each
            // namespace this element declared.
            nsBuffer = (Vector)namespaceStack.get(namespaceStack.size() - 1);
            if (nsBuffer != null)
            {
                int i = 0;
                while (i < nsBuffer.size())
                {
                    emitNamespaceName(((Namespace)nsBuffer.get(i)).getUri());
                    i++;
                }
            }
        }
        popNamespaceScope();
        // Falls back to the default namespace of an enclosing element, or null when none is
        // declared.
        currentNamespace = findNamespace("");
        nameBuffer.setLength(0);
    }

    /**
     * Comment bodies are reported through emitComment, which delivers them as character events.
     */
    private void onComment()
    {
        flushBuffer(FLUSH_TEXT);
        emitComment(nameBuffer.toString());
        nameBuffer.setLength(0);
    }

    /**
     * For "xml version="1.0" encoding="utf-8"", the text after the first space yields the
     * attributes version and encoding. The encoding also changes how later text is converted. The
     * attributes stay readable during the listener call and are then cleared.
     */
    private void onProcessingInstruction()
    {
        flushBuffer(FLUSH_TEXT);
        String instruction = nameBuffer.toString();
        int space = instruction.indexOf(" ");
        if (space > -1)
        {
            String attrs = instruction.substring(space+1);
            AttributeMatcher matcher = attributePattern.matcher(attrs);
            if (matcher.find() == TRUE_FLAG)
            {
                do
                {
                    String attrName = matcher.group(1);
                    String attrValue = matcher.group(3);
                    if (attrName.equalsIgnoreCase("encoding")) setEncoding(attrValue);
                    attributes.add(new Attribute(attrName, "", "", attrValue));
                }
                while (matcher.findNext() == TRUE_FLAG);
            }
        }
        emitProcessingInstruction(instruction);
        attributes.clear();
        nameBuffer.setLength(0);
    }

    private void onDoctype()
    {
        flushBuffer(FLUSH_TEXT);
        emitDoctype(nameBuffer.toString());
        nameBuffer.setLength(0);
    }

    /**
     * Called for CDATA sections with the keyword in nameBuffer and the body in textBuffer. Only a
     * section named exactly CDATA adds its body to the DOM text.
     */
    private void onCdata()
    {
        emitDeclaration(nameBuffer.toString().trim(), textBuffer.toString());
        if (buildDomEnabled == TRUE_FLAG && nameBuffer.toString().equals("CDATA") && rootNode != null)
        {
            rootNode.textContent.append(textBuffer);
        }
        nameBuffer.setLength(0);
        textBuffer.setLength(0);
    }

    private void emitEmpty()
    {
        emitCharacters("");
    }

    /**
     * A cached name is re-resolved against the current scopes, because the same prefix can map to
     * another URI elsewhere. The != test compares references, but cacheQName compares URIs with
     * equals and returns the existing entry when they match.
     */
    private QualifiedName lookupQName (String name) throws ExceptionUtils
    {
        QualifiedName qname = getCachedQName(name);
        if (qname != null)
        {
            String nsURI = resolveElementNamespace(qname.prefix);
            if (nsURI != qname.namespaceUri)
            {
                qname = cacheQName(name, qname.prefix, qname.localName, nsURI);
            }
        }
        else
        {
            // Splits at the first colon: "x:item" gives prefix x and local name item. Without a
            // colon, indexOf gives -1 and substring(0) keeps the whole name; ":a" gives local name
            // a with an empty prefix.
            String prefix = "";
            String localName = name;
            int colon = localName.indexOf(':');
            localName = localName.substring(colon+1);
            if (colon > 0)
            {
                prefix = name.substring(0, colon);
            }
            String nsURI = resolveElementNamespace(prefix);
            qname = cacheQName(name, prefix, localName, nsURI);
        }
        return qname;
    }

    /**
     * An empty prefix with no default namespace in scope resolves to "" without error; only an
     * unknown non-empty prefix is reported, or thrown when bit 2 of parseOptions is set.
     */
    private String resolveElementNamespace (String prefix)
    {
        Namespace ns = findNamespace(prefix);
        if (ns == null && prefix.length() > 0)
        {
            ExceptionUtils error = new ExceptionUtils(ERROR_INVALID_INDEX,
                    "Unknown element prefix (can't find namespace).");
            if ((parseOptions & ELEMENT_STRICT_FLAG) != 0)
            {
                throw error;
            }
            else
            {
                reportError(error);
                return "";
            }
        }
        return (ns == null) ? "" : ns.getUri();
    }

    /**
     * Unprefixed attributes never take the default namespace, following the XML namespaces rule,
     * so an empty prefix returns "" at once.
     */
    private String resolveAttributeNamespace (String prefix)
    {
        if (prefix == null || prefix.length() == 0)
        {
            return "";
        }
        Namespace ns = findNamespace(prefix);
        if (ns == null)
        {
            ExceptionUtils error = new ExceptionUtils(ERROR_UNKNOWN_ATTR_PREFIX,
                    "Unknown attribute prefix (can't find namespace).");
            if ((parseOptions & ATTR_STRICT_FLAG) != 0)
            {
                throw error;
            }
            reportError(error);
            return "";
        }
        return ns.getUri();
    }

    private QualifiedName getCachedQName (String name)
    {
        return (QualifiedName)StreamUtil.getEntry(qNameCache, name);
    }

    /**
     * Stores the entry under "name:uri" when a URI exists and also under the bare name, so
     * getCachedQName finds the latest resolution. For "x:item" in namespace u1, the keys are
     * "x:item:u1" and "x:item".
     */
    QualifiedName cacheQName (String name, String prefix,
                              String localName, String nsURI)
    {
        String key = name;
        if (nsURI != null && nsURI.length() > 0)
        {
            key += ":" + nsURI;
        }
        QualifiedName qname = (QualifiedName)StreamUtil.getEntry(qNameCache, key);
        // An entry already cached under the same key and URI is reused instead of replaced.
        if (qname == null || !qname.namespaceUri.equals(nsURI))
        {
            qname = new QualifiedName(prefix, localName, nsURI, name);
            StreamUtil.putEntry(qNameCache, key, qname);
            //Cache using only original element name
            if (nsURI != null && nsURI.length() > 0)
            {
                StreamUtil.putEntry(qNameCache, name, qname);
            }
        }
        return qname;
    }

    /**
     * Guarded so an end tag without a matching scope, possible in lenient mode, does not shrink
     * the stack below empty.
     */
    private void popNamespaceScope()
    {
        //Remove last Vector from namespace stack
        if (namespaceStack.size() > 0)
        {
            namespaceStack.setSize(namespaceStack.size() - 1);
        }
    }

    /**
     * A null placeholder stands for an element that declares no namespaces; addNamespace allocates
     * the Vector only when needed.
     */
    private void pushNamespaceScope()
    {
        //Push new Vector onto namespace stack
        namespaceStack.add(null);
    }

    /**
     * Assumes at least one scope, which onElementOpen pushes before any attribute of the tag is
     * read.
     */
    private void addNamespace (Namespace ns)
    {
        Vector buffer = null;
        int offset = namespaceStack.size() - 1;
        buffer = (Vector)namespaceStack.get(offset);
        if (buffer == null)
        {
            buffer = new Vector();
            namespaceStack.setElementAt(buffer, offset);
        }
        buffer.add(ns);
    }

    /**
     * Searches from the innermost scope outward, so an inner declaration hides an outer one with
     * the same prefix; a null prefix is treated as empty, and null means no binding.
     */
    private Namespace findNamespace (String prefix)
    {
        Vector buffer = null;
        String thisPrefix = (prefix == null) ? "" : prefix;
        int i = namespaceStack.size() - 1;
        while (i >= 0)
        {
            buffer = (Vector)namespaceStack.get(i);
            if (buffer != null)
            {
                int j = 0;
                while (j < buffer.size())
                {
                    Namespace ns = (Namespace)buffer.get(j);
                    if (thisPrefix.equals(ns.getPrefix()))
                    {
                        return ns;
                    }
                    j++;
                }
            }
            i--;
        }
        return null;
    }

    /**
     * The xml prefix is bound to the fixed XML namespace URI without any declaration, and a cached
     * xml entry keeps its URI instead of being resolved again.
     */
    private QualifiedName resolveAttrQName (String name) throws ExceptionUtils
    {
        QualifiedName qname = getCachedQName(name);
        if (qname != null)
        {
            String nsURI = qname.prefix.equals("xml") ? qname.namespaceUri : resolveAttributeNamespace(qname.prefix);
            if (nsURI != qname.namespaceUri)
            {
                qname = cacheQName(name, qname.prefix, qname.localName, nsURI);
            }
        }
        else
        {
            String localName = name;
            String nsURI = "";
            String prefix = "";
            int colon = name.indexOf(':');
            if (colon > 0)
            {
                prefix = name.substring(0, colon);
                if (prefix.equals("xml"))
                {
                    nsURI = "http://www.w3.org/XML/1998/namespace";
                }
                localName = name.substring(colon+1);
            }
            qname = cacheQName(name, prefix, localName,
                               (nsURI.length() > 0) ? nsURI : resolveAttributeNamespace(prefix));
        }
        return qname;
    }

    /**
     * Caching, line counting and the character count happen before the state machine runs, so
     * offsets taken during processChar already include c.
     */
    protected void feedChar (char c) throws ExceptionUtils
    {
        if (sourceBuffer != null) sourceBuffer.append(c);
        if (c == '\n') lineNumber++;
        charCount++;
        processChar(c);
    }

    /**
     * Dispatches c on parseState. Branches that must look at c again in another state change state
     * and call themselves, and most of them return at once so the closing history update runs only
     * in the inner call.
     */
    private void processChar (char c) throws ExceptionUtils
    {
        switch (parseState)
        {
            case STATE_AFTER_TAG:
            {
                // Whitespace right after markup is gathered; when real content follows, it is
                // emitted as ignorable whitespace and c falls through to the content state.
                if (isWhitespaceChar(c))
                {
                    // Gather whitespace between tags
                    appendChar(c);
                    break;
                }
                else
                {
                    // Flush any gathered whitespace between tags if next char is significant
                    flushBuffer(FLUSH_NAME);
                    parseState = STATE_CONTENT;
                }
                // safe pass-through to next state
            }
            case STATE_CONTENT:
                switch (c)
                {
                    case '\n':
                        appendChar(c);
                        // With trimming on, text is emitted line by line: "ab  \n" emits "ab" and
                        // keeps "  \n", which a following '<' then emits as ignorable whitespace.
                        if (trimWhitespace == TRUE_FLAG)
                        {
                            // Emit text up to the trailing whitespace, keep the whitespace buffered
                            flushBuffer(FLUSH_TRIM_KEEP);
                        }
                        break;

                    case '<':
                        // charCount already counts the '<', so subtracting one gives its
                        // zero-based index; in "<a>x</a>" the end tag's '<' gets 4.
                        elementStartOffset = charCount - 1; // Set offset for new element
                        // Whitespace just before a tag is reported as ignorable rather than as
                        // text.
                        flushBuffer(FLUSH_TRIM);
                        nameBuffer.setLength(0);
                        parseState = STATE_LT;
                        break;
                    case '&':
                        entityBuffer.setLength(0);
                        parseState = STATE_ENTITY_TEXT;
                        break;
                    default:
                        appendChar(c);
                }
                break;
            case STATE_LT:
                // In strict mode, a '<' that cannot begin a tag, name, end tag, PI or declaration
                // is literal text: "a < b" stays text, and the space is reprocessed as content.
                // Outside strict mode the character goes straight to the tag-name state.
                if (strictMode && !isNameChar(c) && c != '/' && c != '?' && c != '!')
                {
                    appendChar('<');
                    parseState = STATE_CONTENT;
                    processChar(c);
                    return;
                }
                parseState = STATE_TAG_NAME;
                // Safe pass-through to next state

            case STATE_TAG_NAME:
                if (isNameChar(c))
                {
                    nameBuffer.append(c);
                    break;
                }
                if (c == '!')
                {
                    nameBuffer.setLength(0);
                    flushBuffer(FLUSH_TEXT);
                    parseState = STATE_BANG;
                    break;
                }
                if (c == '?')
                {
                    nameBuffer.setLength(0);
                    flushBuffer(FLUSH_TEXT);
                    parseState = STATE_PI;
                    break;
                }
                // Checking previousChar accepts '/' only right after '<', so "</a" starts an end
                // tag while "<a/" opens an element.
                if (c == '/' && previousChar == '<')
                {
                    parseState = STATE_CLOSE_TAG;
                    break;
                }
                // Comments, processing instructions and end tags were handled above, so inside a
                // script only other start tags are written back as text.
                if (inScript == TRUE_FLAG)
                {
                    // Treat tag as content and keep parsing:
                    appendChar('<');
                    appendText(nameBuffer.toString());
                    parseState = STATE_CONTENT;
                    processChar(c);
                    return;
                }
                if (!matchesRequiredPrefix(nameBuffer))
                {
                    // Just emit raw tag strings as characters/text
                    appendChar('<');
                    appendText(nameBuffer.toString());
                    parseState = STATE_CONTENT;

                    // Process the current char in the new state.
                    processChar(c);
                    return;
                }
                else
                {
                    // A '/' in "<br/>" moves to the attribute state, which skips it; the '>' then
                    // sees previousChar '/' and closes the element as empty.
                    onElementOpen();
                    if (c == '>')
                    {
                        if (previousChar == '/') closeEmptyElement();
                        else openElement(false);
                        parseState = STATE_AFTER_TAG;
                    }
                    else
                    {
                        parseState = STATE_ATTR_SPACE;
                    }
                }
                break;

            case STATE_ATTR_SPACE:
                // '/' is skipped here so that a following '>' can detect a self-closing tag
                // through previousChar.
                if (isWhitespaceChar(c) || c == '/')
                {
                    // Still looking for name or terminator
                }
                else if (c == '>')
                {
                    if (previousChar == '/') closeEmptyElement();
                    else openElement(false);
                    parseState = STATE_AFTER_TAG;
                }
                else
                {
                    nameBuffer.append(c);
                    parseState = STATE_ATTR_NAME;
                }
                break;

            case STATE_ATTR_NAME:
                if (isWhitespaceChar(c) || c == '>' || c == '=' || c == '/')
                {
                    onAttrName();
                    if (isWhitespaceChar(c))
                    {
                        parseState = STATE_ATTR_EQ;
                        break;
                    }
                    // An attribute ended by '>' or '/' has no value and is added with an empty
                    // one; nameBuffer was just emptied by onAttrName.
                    if (c != '=') onAttrValue(); // add empty attribute
                    if (c == '>')
                    {
                        if (previousChar == '/') closeEmptyElement();
                        else openElement(false);
                        parseState = STATE_AFTER_TAG;
                        break;
                    }
                    // After '/', the ATTR_EQ state handles the expected '>'.
                    parseState = (c == '=') ? STATE_ATTR_VALUE_START : STATE_ATTR_EQ;
                    break;
                }
                nameBuffer.append(c);
                break;

            case STATE_ATTR_EQ:
                if (isWhitespaceChar(c)) break;

                switch (c) {
                    case '=':
                        parseState = STATE_ATTR_VALUE_START;
                        break;
                    case '>':
                        onAttrValue(); // Add empty attribute
                        if (previousChar == '/') closeEmptyElement();
                        else openElement(false);
                        parseState = STATE_AFTER_TAG;
                        break;
                    // A new name without '=' ends the previous attribute with an empty value: in
                    // "<a b c=1>", the 'c' adds b as "" and starts reading c.
                    default:
                        onAttrValue(); // Add empty attribute
                        nameBuffer.append(c);
                        parseState = STATE_ATTR_NAME;
                }
                break;

            case STATE_ATTR_VALUE_START:
                if (isWhitespaceChar(c)) break;

                switch (c) {
                    case '"':
                        parseState = STATE_ATTR_DQ;
                        break;
                    case '\'':
                        parseState = STATE_ATTR_SQ;
                        break;
                    case '&':
                        entityBuffer.setLength(0);
                        parseState = STATE_ENTITY_ATTR;
                        break;
                    // Strict mode rejects "name=>" as invalid markup; lenient mode keeps the
                    // attribute with an empty value.
                    case '>':
                        if (strictMode) throw new ExceptionUtils(ERROR_INVALID_MARKUP, "Invalid XML markup.");
                        // Lenient mode: treat the attribute as having an empty value
                        onAttrValue();
                        if (previousChar == '/') closeEmptyElement();
                        else openElement(false);
                        parseState = STATE_AFTER_TAG;
                        break;
                    default:
                        nameBuffer.append(c);
                        parseState = STATE_ATTR_VALUE_BARE;
                }
                break;

            case STATE_ATTR_VALUE_BARE:
                // An entity inside an unquoted value is expanded into nameBuffer, and ENTITY_ATTR
                // then returns to this state.
                if (c == '&')
                {
                    entityBuffer.setLength(0);
                    parseState = STATE_ENTITY_ATTR;
                    break;
                }
                if (isWhitespaceChar(c) || c == '>')
                {
                    // Drop a trailing '/' of a self-closing tag from an unquoted value
                    if (c == '>' && previousChar == '/') nameBuffer.setLength(nameBuffer.length() - 1);
                    onAttrValue();
                    if (c == '>')
                    {
                        if (previousChar == '/') closeEmptyElement();
                        else openElement(false);
                        parseState = STATE_AFTER_TAG;
                        break;
                    }
                    parseState = STATE_ATTR_SPACE;
                    break;
                }
                nameBuffer.append(c);
                break;

            // Inside quotes, whitespace, '>' and the other quote character are part of the value;
            // only the matching quote ends it, after which further attributes may follow.
            case STATE_ATTR_SQ:
                switch (c) {
                    case '\'':
                        onAttrValue();
                        parseState = STATE_ATTR_SPACE;
                        break;
                    case '&':
                        entityBuffer.setLength(0);
                        parseState = STATE_ENTITY_ATTR_SQ;
                        break;
                    default:
                        nameBuffer.append(c);
                }
                break;

            case STATE_ATTR_DQ:
                switch (c) {
                    case '"':
                        onAttrValue();
                        parseState = STATE_ATTR_SPACE;
                        break;
                    case '&':
                        entityBuffer.setLength(0);
                        parseState = STATE_ENTITY_ATTR_DQ;
                        break;
                    default:
                        nameBuffer.append(c);
                }
                break;

            // The first character that cannot be part of a name ends the end-tag name and is
            // reprocessed in STATE_CLOSE_NAME.
            case STATE_CLOSE_TAG:
                if (isNameChar(c))
                {
                    nameBuffer.append(c);
                }
                else
                {
                    parseState = STATE_CLOSE_NAME;
                    processChar(c);
                }
                break;

            case STATE_CLOSE_NAME:
                if (isWhitespaceChar(c))
                {
                    break;
                }
                // An end tag without the required prefix is written back as text, together with
                // its "</", and c is reprocessed as content.
                if (!matchesRequiredPrefix(nameBuffer))
                {
                    appendText("</");
                    appendText(nameBuffer.toString());
                    parseState = STATE_CONTENT;
                    processChar(c);
                    return;
                }
                closeElement(FALSE_FLAG);

                // Anything other than '>' after the name, as in "</a x>", goes to
                // STATE_SKIP_TO_END.
                parseState = (c == '>') ? STATE_AFTER_TAG : STATE_SKIP_TO_END;
                break;

            // Name characters and '#' extend the entity; any other character ends it. A ';' is
            // consumed, while any other terminator is reprocessed as content, so "&amp " keeps its
            // space.
            case STATE_ENTITY_TEXT:
                if (isNameChar(c) || c == '#')
                {
                    entityBuffer.append(c);
                    break;
                }
                flushEntity(c);
                appendText(entityValueBuffer.toString());
                parseState = STATE_CONTENT;
                if (c == ';')
                {
                    break;
                }
                processChar(c);
                return;

            // Same as the text entity state, but the value goes into the attribute value and
            // control returns to the unquoted value state.
            case STATE_ENTITY_ATTR:
                if (isNameChar(c) || c == '#')
                {
                    entityBuffer.append(c);
                    break;
                }
                flushEntity(c);
                nameBuffer.append(entityValueBuffer.toString());
                parseState = STATE_ATTR_VALUE_BARE;
                if (c == ';')
                {
                    break;
                }
                processChar(c);
                return;

            case STATE_ENTITY_ATTR_SQ:
                if (isNameChar(c) || c == '#')
                {
                    entityBuffer.append(c);
                    break;
                }
                flushEntity(c);
                nameBuffer.append(entityValueBuffer.toString());
                parseState = STATE_ATTR_SQ;
                if (c == ';')
                {
                    break;
                }
                processChar(c);
                return;

            case STATE_ENTITY_ATTR_DQ:
                if (isNameChar(c) || c == '#')
                {
                    entityBuffer.append(c);
                    break;
                }
                flushEntity(c);
                nameBuffer.append(entityValueBuffer.toString());
                parseState = STATE_ATTR_DQ;
                if (c == ';')
                {
                    break;
                }
                processChar(c);
                return;

            case STATE_SKIP_TO_END:
                // The element was already closed; in strict mode the next character throws, even
                // if it is '>'. Lenient mode returns to plain content after '>' rather than to
                // STATE_AFTER_TAG.
                if (strictMode) throw new ExceptionUtils(ERROR_INVALID_MARKUP, "Invalid XML markup.");
                // Lenient mode: skip everything up to the end of the tag
                if (c == '>') parseState = STATE_CONTENT;
                break;

            // After "<!": '[' opens a CDATA-style section, '-' may start a comment, "<!>" is
            // ignored, and anything else starts a declaration such as DOCTYPE.
            case STATE_BANG:
                if (c == '[')
                {
                    parseState = STATE_CDATA_START;
                    break;
                }
                if (c == '-')
                {
                    // The '-' is kept in case no second '-' follows, in which case the text
                    // continues as a declaration.
                    nameBuffer.append(c);
                    parseState = STATE_COMMENT_START;
                    break;
                }
                if (c == '>')
                {
                    parseState = STATE_AFTER_TAG;
                    break;
                }
                parseState = STATE_DECL;
                nameBuffer.append(c);
                break;

            case STATE_DECL:
                // Only a '>' outside quotes and brackets ends the declaration, so "<!DOCTYPE x [
                // <!ENTITY e 'v'> ]>" is read whole, because the inner '>' falls in the bracket
                // state.
                if (c == '>')
                {
                    parseState = STATE_AFTER_TAG;
                    onDoctype();
                    break;
                }
                if (c == '[')
                {
                    parseState = STATE_DECL_BRACKET;
                }
                else if (c == '"')
                {
                    parseState = STATE_DECL_DQ;
                }
                else if (c == '\'')
                {
                    parseState = STATE_DECL_SQ;
                }
                nameBuffer.append(c);
                break;

            case STATE_PI:
                // A PI ends at "?>"; the '?' was already appended, so it is trimmed before the
                // body is handled.
                if (c == '>' && previousChar == '?')
                {
                    nameBuffer.setLength(nameBuffer.length() - 1);
                    onProcessingInstruction();
                    parseState = STATE_AFTER_TAG;
                    break;
                }
                nameBuffer.append(c);
                break;

            case STATE_COMMENT_START:
                if (c == '-')
                {
                    // The second '-' confirms "<!--"; clearing the buffer drops the first '-' from
                    // the comment text.
                    nameBuffer.setLength(0);
                    parseState = STATE_COMMENT;
                    break;
                }
                parseState = STATE_DECL;
                nameBuffer.append(c);
                break;

            case STATE_COMMENT:
                if (c == '-')
                {
                    parseState = STATE_COMMENT_DASH;
                    break;
                }
                nameBuffer.append(c);
                break;

            case STATE_COMMENT_DASH:
                if (c == '-')
                {
                    onComment();
                    parseState = STATE_COMMENT_END;
                    break;
                }
                // No ending characters for comment, just add previous then current char:
                nameBuffer.append(previousChar);
                nameBuffer.append(c);
                parseState = STATE_COMMENT;
                break;

            case STATE_COMMENT_END:
                // With HTML comments on, whitespace may follow "--" before '>', and another '-'
                // returns to STATE_COMMENT_START. Without it, anything but '>' after "--" throws.
                if (htmlComments == TRUE_FLAG)
                {
                    if (c == '-')
                    {
                        parseState = STATE_COMMENT_START;
                        break;
                    }
                    else if (Character.isWhitespace(c))
                    {
                        break;
                    }
                }
                if (c != '>')
                {
                    throw new ExceptionUtils(ERROR_INVALID_MARKUP,
                                             "Invalid XML: extra characters in comment declaration.");
                }
                parseState = STATE_AFTER_TAG;
                break;

            // Quoted and bracketed parts of a declaration are copied as they are, each waiting for
            // its own closing character.
            case STATE_DECL_SQ:
                if (c == '\'')
                {
                    parseState = STATE_DECL;
                }
                nameBuffer.append(c);
                break;

            case STATE_DECL_DQ:
                if (c == '"')
                {
                    parseState = STATE_DECL;
                }
                nameBuffer.append(c);
                break;

            case STATE_DECL_BRACKET:
                if (c == ']')
                {
                    parseState = STATE_DECL;
                }
                nameBuffer.append(c);
                break;

            // Gathers the section keyword, such as CDATA, until the second '['; "]>" instead ends
            // a section that has no body, dropping the ']' from the keyword.
            case STATE_CDATA_START:
                if (c == '[')
                {
                    parseState = STATE_CDATA_END;
                    break;
                }
                if (c == '>' && previousChar == ']')
                {
                    nameBuffer.setLength(nameBuffer.length() - 1);
                    onCdata();
                    parseState = STATE_CONTENT;
                    break;
                }
                nameBuffer.append(c);
                break;

            case STATE_CDATA_END:
                // Both ']' of "]]>" were already added to the body, so two characters are cut:
                // "a]]" becomes "a". A single ']' before '>' stays part of the body.
                if (c == '>' && previousChar == ']' && charBeforePrevious == ']')
                {
                    textBuffer.setLength(textBuffer.length() - 2); // Dump extra ]] chars
                    onCdata();
                    parseState = STATE_CONTENT;
                    break;
                }
                textBuffer.append(c);
                break;
            default:
        }
        // Records c as the newest character for the multi-character checks above, then lets the
        // base class run pending events.
        charBeforePrevious = previousChar;
        previousChar = c;
        doEvents();
    }

    public void emitText (String text)
    {
        // Text is converted with the current encoding, which defaults to utf-8 and can be changed
        // by a processing instruction.
        if (listener != null) listener.onCharacters(CodecUtil.convert(text, getEncoding()));
    }

    public void emitNamespaceDecl (String prefix, String nsURI)
    {
        if (listener != null) listener.onStartPrefixMapping(prefix, nsURI);
    }

    /**
     * Receives the namespace URI, not the prefix, for each declaration that goes out of scope.
     */
    public void emitNamespaceName (String nsURI)
    {
        if (listener != null) listener.onEndPrefixMapping(nsURI);
    }

    /**
     * Used for whitespace between or around tags, for raw text put back after markup, and for the
     * whitespace that trimming splits off.
     */
    public void emitCharacters (String text)
    {
        if (listener != null) listener.onIgnorableWhitespace(text);
    }

    /**
     * The listener gets the proposed value in a one-element array and may replace it; the buffer
     * then holds the listener's choice, which the caller inserts into text or attribute values.
     */
    public void emitEntity (String name, StringBuffer value)
    {
        if (listener != null)
        {
            String[] valueHolder = { value.toString() };
            listener.onEntityReference(name, valueHolder);
            value.setLength(0);
            value.append(valueHolder[0]);
        }
    }

    public void emitStartElement (String nsURI, String name, String qname, boolean empty)
    {
        if (listener != null) listener.onStartElement(nsURI, name, qname, empty);
    }

    public void emitEndElement (String nsURI, String name, String qname, boolean empty)
    {
        if (listener != null) listener.onEndElement(nsURI, name, qname, empty);
    }

    public void emitProcessingInstruction (String instruction)
    {
        if (listener != null) listener.onProcessingInstruction(instruction);
    }

    public void emitComment (String comment)
    {
        if (listener != null) listener.onCharacters(comment);
    }

    public void emitDeclaration (String name, String content)
    {
        if (listener != null) listener.onSpecialSection(name, content);
    }

    public void emitDoctype (String doctype)
    {
        if (listener != null) listener.onMeta(doctype);
    }

    @Override
    public void emitError (int errCode, String errStr)
    {
        if (listener != null) listener.onError(errCode, errStr);
    }

    public void onParseStart() {}
}
