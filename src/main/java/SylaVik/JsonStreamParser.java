package SylaVik;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stream parser for JSON.
 */
public class JsonStreamParser extends StreamParserBase {
  /**
   * Parse error codes are offset by 10000.
   */
  public static final int ERROR_OFFSET = 10000;
  public static final int ERROR_STATE = ERROR_OFFSET + 231;
  public static final int ERROR_JSON_MARKUP = ERROR_OFFSET + 232;
  public static final int ERROR_INVALID_XPATH = ERROR_OFFSET + 233;
  public static final int ERROR_NO_DOM = ERROR_OFFSET + 234;

  /**
   * States, container types and flush types share one number range. Only TYPE_OBJECT and
   * CONTAINER_ARRAY go on containerStack, and the FLUSH values are only passed to flushToken, so
   * their overlap with states does not matter.
   */
  private static final int TYPE_ROOT = 0;
  private static final int TYPE_TEXT = 1;
  private static final int TYPE_OBJECT = 2;
  private static final int FLUSH_VALUE = 0;
  private static final int FLUSH_WHITESPACE = 1;
  private static final int FLUSH_NAME = 2;
  private static final int CONTAINER_ARRAY = 3;
  private static final int STATE_OBJECT_OPEN = 4;
  private static final int STATE_VALUE_START = 5;
  private static final int STATE_MEMBER_NAME = 6;
  private static final int STATE_STRING_VALUE = 7;
  private static final int STATE_NUMBER = 8;
  private static final int STATE_LITERAL = 9;
  private static final int STATE_NAME_END = 10;
  private static final int STATE_CLOSE = 11;
  private static final int STATE_DONE = 13;

  private int charCount = 0;
  private int state = TYPE_ROOT;
  private IntStack containerStack = new IntStack();
  private Vector nameStack = new Vector();
  protected DomNode currentNode = null;
  protected DomNode selectedNode = null;
  private StringBuffer contentBuffer = null;
  private StringBuffer tokenBuffer = null;
  private boolean buildDom = false;
  private boolean useNodeValue = true;
  /**
   * Characters in this string count as whitespace along with space, tab, CR, LF and form feed.
   */
  private String extraWhitespace = "";
  private String selectedPath = "";
  private char lastChar = 0;
  private boolean inFunction = false;
  /**
   * Number of characters still to be taken as part of an escape: 1 after a backslash, then 4 more
   * after 'u'.
   */
  private int escapeCount = 0;
  private boolean stripEscapes = false;
  private ParseHandler handler = null;

  /**
   * JsonStreamParser constructor.  Sets up a JSON parser with the given handler.
   *
   * @param c  Handler object to call methods upon.
   * @param resolver  Object passed on to the base parser.
   */
  public JsonStreamParser(Object c, Object resolver)
  {
    super(resolver);
    // If c is not a ParseHandler, handler stays null and every emit call does nothing.
    if(c instanceof ParseHandler) handler = (ParseHandler) c;

    reset();
  }
  
  /**
   * Reset.
   */
  private void reset()
  {
    // After reset, contentBuffer is non-null, so content caching is on until
    // setCacheContent(false). selectedPath and the last error are kept; restart clears them too.
    lastChar = 0;
    escapeCount = 0;
    charCount = 0;
    state = TYPE_ROOT;
    inFunction = false;
    containerStack.clear();
    nameStack.clear();
    contentBuffer = new StringBuffer();
    tokenBuffer = new StringBuffer();
    currentNode = null;
    selectedNode = null;
    setEncoding("utf-8");
  }
  
  /**
   * Restart the parse.
   *
   * @throws ExceptionUtils
   */
  public void restart() throws ExceptionUtils
  {
    reset();
    selectedPath = "";
    setLastError((Exception) null);
  }

  @Override
  protected String configure(ConfigProperty attr) throws ExceptionUtils
  {
    if(attr.nameIs("CacheContent"))
    {
      if(attr.isGet())
        return "" + isCacheContent();
      else
        setCacheContent(attr.getBoolean());
      
      return "";
    }
    else
      return super.configure(attr);
  }

  /**
   * Returns true if we're building a DOM; otherwise false.
   *
   * @return  True if we're building a DOM; otherwise false.
   */
  public boolean isBuildDom()
  {
    return buildDom;
  }

  /**
   * Set true to build a DOM; otherwise false.
   *
   * @param val  True to build a DOM; otherwise false.
   */
  public void setBuildDom(boolean val)
  {
    this.buildDom = val;
  }

  /**
   * Set true to cache all content in the stream; otherwise false.
   *
   * @param val  True to cache content; otherwise false.
   */
  public void setCacheContent(boolean val)
  {
    // Turning caching on discards anything cached so far.
    if(val)
      contentBuffer = new StringBuffer(65536);
    else
      contentBuffer = null;
  }
  
  /**
   * Returns true if escapes should be stripped.
   *
   * @return  True if escapes should be stripped.
   */
  public boolean isStripEscapes()
  {
    return this.stripEscapes;
  }

  /**
   * Set true to strip escapes.
   *
   * @param val  True to strip escapes.
   */
  public void setStripEscapes(boolean val)
  {
    this.stripEscapes = val;
  }
  
  /**
   * Check whether content is being cached.
   *
   * @return  True if content is being cached.
   */
  public boolean isCacheContent()
  {
    return contentBuffer != null;
  }
  
  /**
   * Get the current node's children.
   *
   * @return  The current node's children.
   */
  public Vector getSelectedChildren()
  {
    if(selectedNode == null)
      return new Vector();
    
    return selectedNode.getChildren();
  }
  
  /**
   * Get the current node's name.
   *
   * @return  The current node's name.
   */
  public String getSelectedText()
  {
    if(selectedNode == null)
      return "";
    
    return selectedNode.getName();
  }
  
  /**
   * Get the parent node's name.
   *
   * @return  The parent node's name.
   */
  public String getParentText()
  {
    if((selectedNode == null) || (selectedNode.getParent() == null))
      return "";
    else
      return selectedNode.getParent().getName();
  }

  /**
   * Check if the given XPath is valid.
   *
   * @param loc  XPath pseudolocation.
   *
   * @return  True if the given XPath is valid.
   */
  public boolean hasPath(String loc)
  {
    boolean result;
    
    // Null, empty and "." count as absent here, although validatePath accepts them.
    if ((loc == null) || (loc.equals("")) || (loc.equals(".")))
      result = false;
    else if(currentNode == null)
      result = false;
    else
    {
      DomNode node = findNode(loc);
      result = (node != null);
    }
    
    return result;
  }
  
  /**
   * Returns the current selected path.
   *
   * @return  The current selected path.
   */
  public String getSelectedPath()
  {
    return selectedPath;
  }
  
  /**
   * Validates a path and throws an exception if it is not valid. 
   *
   * @param loc  XPath pseudolocation.
   *
   * @throws ExceptionUtils 
   */
  public void validatePath(String loc) throws ExceptionUtils
  {
    // Null, empty and "." pass without a DOM. Any other path goes through selectPath, which throws
    // ERROR_NO_DOM when there is no tree.
    if ((loc == null) || (loc.equals("")) || (loc.equals(".")))
    {
      // ok
    }
    else if(!selectPath(loc))
      throw new ExceptionUtils(ERROR_INVALID_XPATH, "Invalid XPath.");
  }

  /**
   * Moves the current selected element defined by the given XPath pseudolocation.
   *
   * @param loc XPath pseudolocation.
   *
   * @throws ExceptionUtils
   */
  public boolean selectPath(String loc)
  {
    if ((loc == null) || (loc.equals("")) || (loc.equals(".")))
      return false;
    else if(currentNode == null)
      throw new ExceptionUtils(ERROR_NO_DOM, "DOM tree unavailable (set BuildDOM to true and reparse).");
    else
    {
      DomNode node = findNode(loc);

      if(node != null)
      {
        selectedNode = node;

        // useNodeValue is never changed in this class, so the stored path is always the node's own
        // path.
        if(useNodeValue)
          selectedPath = node.getPath();
        else
          selectedPath = loc;
      }
    
      return (node != null);
    }
  }
  
  /**
   * Finds the current selected element defined by the given XPath pseudolocation.
   *
   * @param xpath  XPath pseudolocation.
   * 
   * @return The node.
   */
  public DomNode findNode(String xpath)
  {
    DomNode node;
    StringTokenizer st = new StringTokenizer(xpath, "/");
    
    // A leading '/' or no current selection searches from currentNode; otherwise the path is
    // relative to selectedNode. The tokenizer drops empty segments, so "/" alone returns the start
    // node itself.
    boolean fromRoot = xpath.startsWith("/") || (selectedNode == null);
      
    node = (fromRoot ? currentNode : selectedNode);
      
    if(st.hasMoreTokens() && (node != null))
    {
      node = node.find(st, fromRoot);
    }

    return node;
  }
  
  /**
   * Get the cached content.
   *
   * @return The cached content.
   */
  public String getCachedContent()
  {
    // start and end are offsets into contentBuffer, counted with charCount.
    if((selectedNode != null) && (contentBuffer != null))
      return substring(selectedNode.start, selectedNode.end);
    
    return "";
  }
  
  /**
   * Returns the substring of the cached content defined by the given character offsets.
   *  
   * @param start  The start index.
   * @param end  The end index.
   *
   * @return  The substring of the cached content defined by the given character offsets.
   */
  public String substring(int start, int end)
  {
    return CodecUtil.substring(contentBuffer, start, end);
  }
  
  /**
   * Get the selected node's text.
   *
   * @return The selected node's text.
   */
  public String getSelectedName()
  {
    if(selectedNode == null)
      return "";
    else
      return selectedNode.text.toString();
  }
  
  /**
   * Feeds an input string into the JSON handler.
   *
   * @param buffer  Buffer to feed into the JSON handler.
   *
   * @throws ExceptionUtils
   */
  public void parseInput(String buffer) throws ExceptionUtils
  {
    int len = buffer.length();

    for(int i = 0; i < len; i++)
    {
      feedChar(buffer.charAt(i));
    }
  }
  
  /**
   * Feed a character into the parser.
   *
   * @param c  Character to feed.
   *
   * @throws ExceptionUtils
   */
  protected void feedChar(char c) throws ExceptionUtils
  {
    // The character is cached and counted before it is processed. Offsets recorded while
    // processing it therefore already include it. For example, a node opened by the first '{'
    // starts at 1.
    if(contentBuffer != null)
      contentBuffer.append(c);
      
    charCount++;
    processChar(c);
  }

  /**
   * Whitespace branches return before lastChar is set at the end. lastChar therefore holds the
   * last non-whitespace character, which lets "[ ]" and "{ }" be recognised as empty. Recursive
   * calls re-feed the same character after a state change.
   */
  private void processChar(char c) throws ExceptionUtils { 
    switch(state) { 
      // After the root container closes, only whitespace may follow, plus one ')' if the input
      // began with '('.
      case STATE_DONE:
        if(inFunction && (c == ')'))
          inFunction = false;
        else if(!isWhitespace(c)) 
          throw new ExceptionUtils(ERROR_JSON_MARKUP, "Invalid JSON markup.");
        
        break;

      case TYPE_ROOT:
        state = TYPE_TEXT;
        
        // A leading '(' wrapper is noted; any other first character falls through and must open an
        // object or array.
        if(c == '(')
        {
          inFunction = true;
          break;
        }
        
        // allow fallthru for insignificant whitespace before root

      case TYPE_TEXT:
        if(isWhitespace(c))
        {
          // keep track of it for emitting later.
          appendToken(c);
          return;
        }
        else
        {
          flushToken(FLUSH_WHITESPACE);
          
          switch(c)
          {          
            case '{': 
              openContainer(true, TYPE_OBJECT); 
              break; 
  
            case '[': 
              openContainer(true, CONTAINER_ARRAY); 
              break; 
              
            default:
              throw new ExceptionUtils(ERROR_JSON_MARKUP, "Invalid JSON markup.");
          } 
        } 
        
        break; 
        
      case STATE_OBJECT_OPEN: 
        escapeCount = 0;
        
        if(isWhitespace(c))
        {
          appendToken(c);
          return;
        }
        else
        {
          flushToken(FLUSH_WHITESPACE);
          
          // The '}' is re-fed in STATE_CLOSE while lastChar is still '{'. That pops the container
          // without closing a value there, so closeValue runs once, here.
          if(c == '}') 
          {
            // empty object.
            state = STATE_CLOSE;
            processChar(c); 
            closeValue();
          }
          else if(c == '"')
            // start entry. 
            state = STATE_MEMBER_NAME; 
          else
            throw new ExceptionUtils(ERROR_JSON_MARKUP, "Invalid JSON markup.");
        }
        break; 
          
      case STATE_VALUE_START: 
        escapeCount = 0;
        
        if(isWhitespace(c))
        {
          appendToken(c); 
          return;
        }
        else
        {
          flushToken(FLUSH_WHITESPACE);
          
          if(c == '"') 
          {
            // String values keep their quotes in tokenBuffer; unescape removes them only when
            // stripEscapes is on.
            appendToken(c); 
            state = STATE_STRING_VALUE; 
          } 
          else if(isNumberChar(c)) 
          {
            //parameter is a number.
            appendToken(c); 
            state = STATE_NUMBER; 
          } 
          else if(c == '{') 
          {
            // parameter is an object. 
            openContainer(true, TYPE_OBJECT);
          } 
          else if(c == '[') 
          {
            // parameter is an array. 
            openContainer(true, CONTAINER_ARRAY);
          } 
          else if(c == ']') 
          {
            // no parameter, end of list. 
            state = STATE_CLOSE;
            processChar(c);
          } 
          else 
          {
            // literal value.
            appendToken(c);
            state = STATE_LITERAL; 
          } 
        } 
        break; 
  
      case STATE_NAME_END:
        if(isWhitespace(c))
        {
          appendToken(c); 
          return;
        }
        else
        {
          flushToken(FLUSH_WHITESPACE);
          
          if(c == ':') 
            state = STATE_VALUE_START;
          else
            throw new ExceptionUtils(ERROR_JSON_MARKUP, "Invalid JSON markup.");
        } 
        break; 
        
      case STATE_MEMBER_NAME: 
        if(escapeCount != 0) 
        {       
          appendToken(c);
          escapeCount--;

          if(c == 'u')
            escapeCount = 4;
        }
        else 
        {
          if(c == '\\')
          {
            appendToken(c);
            escapeCount = 1;
          }
          else if(c == '"') 
          {
            // end entry. 
            if(currentNode != null)
              currentNode.setName(unescape(tokenBuffer.toString()));

            // The raw name, not the unescaped one, goes onto the name stack and to onNode.
            flushToken(FLUSH_NAME);
            state = STATE_NAME_END; 
          } 
          else
            appendToken(c);
        }
        break; 
      
      case STATE_STRING_VALUE: 
        // The character is appended before the checks, so the closing quote and escape characters
        // stay in the value.
        appendToken(c); 

        if(escapeCount != 0) 
        {
          escapeCount--;
          
          if(c == 'u')
            escapeCount = 4;
        }
        else 
        {
          if(c == '\\')
            escapeCount = 1;
          else if(c == '"') 
          {
            // end entry. 
            flushToken(FLUSH_VALUE);
            closeValue();
            state = STATE_CLOSE;
          } 
        }
        break; 
        
      case STATE_NUMBER: 
        // The terminating character is re-fed in STATE_CLOSE, so a ',' '}' or ']' still takes
        // effect.
        if(isWhitespace(c) || isDelimiter(c)) 
        {
          flushToken(FLUSH_VALUE);
          closeValue();
          state = STATE_CLOSE;
          processChar(c);
        } 
        else if(isNumberChar(c))
          appendToken(c);
        else
          throw new ExceptionUtils(ERROR_JSON_MARKUP, "Invalid JSON markup.");
          
        break; 
        
      case STATE_LITERAL:
        if(isWhitespace(c) || isDelimiter(c)) 
        {
          String test = tokenBuffer.toString();

          // The comparison ignores case, so "TRUE" and "Null" are accepted.
          if(test.equalsIgnoreCase("true") || test.equalsIgnoreCase("false") || test.equalsIgnoreCase("null"))
          {
            flushToken(FLUSH_VALUE);
            closeValue();
            state = STATE_CLOSE;
            processChar(c); 
          }
          else
            throw new ExceptionUtils(ERROR_JSON_MARKUP, "Invalid JSON markup.");
        }
        else if(tokenBuffer.length() < 5)
          appendToken(c);
        else
          throw new ExceptionUtils(ERROR_JSON_MARKUP, "Invalid JSON markup.");
        
        break;
        
      case STATE_CLOSE:
        if(isWhitespace(c))
        {
          appendToken(c);
          return;
        }
        else
        {
          flushToken(FLUSH_WHITESPACE);          

          switch(c)
          {
            // The container is already on the stack, so it is not pushed again. A new entry is
            // opened: object members go to STATE_OBJECT_OPEN, array elements to STATE_VALUE_START.
            // lastChar is set here because return skips the assignment at the end.
            case ',':
              openContainer(false, containerStack.peek());
              lastChar = c;
              return;
            
            case ']':
              // The container is popped before its type is checked; a '}' closing an array or a
              // ']' closing an object throws.
              if(containerStack.pop() != CONTAINER_ARRAY)
                throw new ExceptionUtils(ERROR_JSON_MARKUP, "Invalid JSON markup.");

              // empty array.
              if(lastChar == '[')
              {
                popName("");
                if(buildDom)
                  currentNode = currentNode.getParent();
              }
              
              closeValue();

              // Depth zero means the root has closed.
              if(containerStack.size() == 0)
                state = STATE_DONE;
              
              lastChar = c;
              return;
              
            case '}':
              if(containerStack.pop() != TYPE_OBJECT)
                throw new ExceptionUtils(ERROR_JSON_MARKUP, "Invalid JSON markup.");

              // empty object.
              if(lastChar == '{')
              {
                if(buildDom)
                  currentNode = currentNode.getParent();
              }
              else
              {
                closeValue();
              }
                
              if(containerStack.size() == 0)
                state = STATE_DONE;
              
              lastChar = c;
              return;
              
            default:
              throw new ExceptionUtils(ERROR_JSON_MARKUP, "Invalid JSON markup.");
          }
        }
    } 
    
    lastChar = c; 
  }
  
  /**
   * Filter escaped characters.
   *
   * @param s  String to unescape.
   *
   * @return  String with escaped characters resolved or removed.
   */  
  private String unescape(String s)
  {
    // The input is returned unchanged unless stripEscapes is set, so by default values keep their
    // quotes and escapes.
    if((s == null) || (s.length() == 0) || !stripEscapes)
      return s;
    else
    {
      StringBuffer sb = new StringBuffer();
      
      for(int i = 0; i < s.length(); i++)
      {
        char c = s.charAt(i);
        
        // A backslash in the last position has nothing to escape and is kept by the branch below.
        if((c == '\\') && (i < s.length() - 1))
        {
          char d = s.charAt(++i);
          
          switch(d)
          {
            case 'b':
              sb.append('\b');
              break;
              
            case 'f':
              sb.append('\f');
              break;
              
            case 'n':
              sb.append('\n');
              break;

            case 'r':
              sb.append('\r');
              break;

            case 't':
              sb.append('\t');
              break;
              
            case 'u':
              if(i < s.length() - 4)
              {
                byte[] data = new byte[2];
                data[0] = (byte)(Integer.parseInt(s.substring(i + 1, i + 3), 16) & 0xFF);
                data[1] = (byte)(Integer.parseInt(s.substring(i + 3, i + 5), 16) & 0xFF);
                char d2 = (char) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
                sb.append(d2);
                // Together with the loop increment, this skips the four hex digits.
                i += 4;
                continue;
              }
              
              // too short, keep the escape as is.
              sb.append('\\');
              sb.append(d);
              break;

            case '"':
            case '\\':
            case '/':
              sb.append(d);
              break;
              
            default:
              sb.append('\\');
              sb.append(d);
              break;
          }
        }
        else if((c != '"') || ((i != 0) && (i != s.length() - 1)))
          sb.append(c);
      }
      
      return sb.toString();
    }
  }
  
  /**
   * Open a container and create a node.
   *
   * @param type  Container type.
   */
  private void openContainer(boolean shouldEmit, int type)
  {
    // shouldEmit is false only for ',', where the container is already on the stack.
    if(shouldEmit)
      containerStack.push(type); 
    
    // The first container also creates the root "json" node and name, even when buildDom is false.
    if(currentNode == null) 
    {
      currentNode = new DomNode(currentNode, "json", charCount);
      pushName("json"); 
    }
    
    // Opening a container, or a ',', creates the node for the next member or element. The
    // container itself gets no separate node.
    if(type == TYPE_OBJECT)
    { 
      if(buildDom)
        currentNode = new DomNode(currentNode, charCount);

      state = STATE_OBJECT_OPEN; 
    } 
    else 
    {
      if(buildDom)
        currentNode = new DomNode(currentNode, "", charCount);

      pushName("");
      state = STATE_VALUE_START; 
    } 
  }
 
  /**
   * End a container and close the node for it.
   */
  private void closeValue()
  { 
    // Without a DOM the popped name comes from nameStack; the argument is used only when that
    // stack is empty.
    popName((currentNode == null ? "" : currentNode.getName()));
    
    if(buildDom)
    {
      currentNode.end = charCount;
  
      // The root node has no parent, so it stays current and is never added as a child.
      if(currentNode.getParent() != null)
      {
        currentNode.getParent().addChild(currentNode);
        currentNode = currentNode.getParent();
      }
    }
  }
  
  /**
   * Append a token to temp buffer.
   *
   * @param c  Character to append.
   */
  private void appendToken(char c) 
  { 
    tokenBuffer.append(c); 
  } 

  /**
   * Flush the temp buffer.
   *
   * @param type  Flush type.
   */
  private void flushToken(int type) 
  { 
    if(tokenBuffer.length() == 0)
      return;

    switch(type)
    {
      // Buffered whitespace is reported to the handler through onKey.
      case FLUSH_WHITESPACE:
        if(tokenBuffer.length() > 0)
        {
          emitKey(tokenBuffer.toString());
        }
        
        break;
        
      case FLUSH_NAME:
        if(tokenBuffer.length() > 0) 
          pushName(tokenBuffer.toString());
        
        break;
        
      case FLUSH_VALUE:
        if(tokenBuffer.length() > 0) 
        {
          // The node keeps the unescaped text; the handler receives it re-escaped by
          // CodecUtil.escape.
          String s = unescape(tokenBuffer.toString());
          emitEscapedValue(s); 
          
          if(currentNode != null)
            currentNode.text.append(s);
        }
        
        break;
    }
    
    tokenBuffer.setLength(0);
  }
  
  /**
   * Check for whitespace.
   * 
   * @return True if whitespace.
   */
  private boolean isWhitespace(char c)
  {
    return ((c == ' ') || (c == '\t') || (c == '\n') || (c == '\r') || (c == '\f') || (extraWhitespace.indexOf(c) != -1));
  }
  
  /**
   * Check for number.
   * 
   * @return True if a number character.
   */
  private boolean isNumberChar(char c)
  {
    return ((c >= '0') && (c <= '9')) || (c == '-') || (c == '+') || (c == '.') || (c == 'e') || (c == 'E');
  }
  
  /**
   * Check for delimiter.
   * 
   * @return True if delimiter.
   */
  private boolean isDelimiter(char c)
  {
    return (c == ',') || (c == '}') || (c == ']');
  }

  /**
   * Push a name onto the name stack and emit it.
   */
  private void pushName(String name)
  {
    // nameStack is kept only when no DOM is built; with a DOM, names come from the nodes.
    if(!buildDom)
      nameStack.add(name);

    emitNode(name);
  }

  /**
   * Pop a name off the name stack and emit it.
   */
  private void popName(String name)
  {
    if(!buildDom && (nameStack.size() > 0))
    {
      name = (String) nameStack.elementAt(nameStack.size() - 1);
      nameStack.removeElementAt(nameStack.size() - 1);
    }
    
    emitValue(name);
  }

  /**
   * Emit a string event with escaping.
   *
   * @param s  String to emit.
   */
  public void emitEscapedValue(String s)
  {
    if(handler != null)
      handler.onValue(CodecUtil.escape(s));
  }
  
  /**
   * Emit a string event.
   *
   * @param s  String to emit.
   */
  public void emitValue(String s)
  {
    if(handler != null)
      handler.onValue(s);
  }
  
  /**
   * Forward an event to the handler.
   *
   * @param code  Code.
   * @param msg  Message.
   */  
  @Override
  public void onEvent(int code, String msg)
  {
    if(handler != null)
      handler.onEvent(code, msg);
  }
  
  /**
   * Emit a key event.
   *
   * @param n  Key to emit.
   */
  public void emitKey(String n)
  {
    if(handler != null)
      handler.onKey(n);
  }

  /**
   * Emit a node event.
   *
   * @param n  Node to emit.
   */
  public void emitNode(String n)
  {
    if(handler != null)
      handler.onNode(n);
  }
}
