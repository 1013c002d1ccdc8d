/*
 * Builds a SOAP envelope from queued namespaces, header XML and either a ready body or a method
 * element with parameters, tags and raw XML, then posts it through SoapHttpRequest. It either
 * keeps the whole reply text or, in streaming mode, feeds the reply bytes into an XmlParser2 whose
 * element callbacks turn each element at the endpoint path into a row vector. Column names map to
 * shared indexes in columns, rows collect in records, and saveRecords pushes them to the
 * InputContext. Call reset before a streamed call, since it creates the stack and pending list the
 * callbacks use, then setEndpoint, then setStreaming(true).
 */
package SylaVik;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class SoapQueryClient implements HttpEventListener, XmlHandler
{
  // context used to create requests and output rows
  private InputContext ctx = null;

  // element path of a result row
  private String endpoint = null;

  // xml string sent back from server.
  private String response = "";

  // bytes passed to onCertificate.
  private byte[] keyData = null;

  // messages passed to onMessage.
  private Vector userTransactionStringData = new Vector();

  private String headerXml = null;
  private String bodyXml = null;
  private String namespace = null;
  private String docType = null;
  private String methodName = null;
  /**
   * This and the next three vectors keep insertion order; elementValues, paramValues and tags hold
   * one-key Hashtables, so a key may repeat.
   */
  private Vector rawXml = new Vector();
  private Vector elementValues = new Vector();
  private Vector paramValues = new Vector();
  private Vector tags = new Vector();
  /**
   * Maps a prefix to a namespace URI; the empty-string key is written as the default xmlns.
   */
  private Hashtable namespaces = new Hashtable();
  /**
   * Extra HTTP headers for the next invoke only; invoke clears them after adding them to the
   * request.
   */
  private Hashtable headers = new Hashtable();

  private XmlParser2 parser = null;
  private Hashtable attributes = null;
  /**
   * Slash-joined local names of the currently open elements, such as /Envelope/Body/result; it is
   * compared with endpoint to find rows.
   */
  private StringBuffer path = new StringBuffer();
  private Vector currentRow = null;
  /**
   * Nested record filled while insideRecords is set; it moves to pendingResultSets when its
   * records element closes.
   */
  private Vector record = null;
  private String currentName = null;
  private String currentText = null;
  /**
   * Maps a column name to an Integer index shared by every row, so the same name lands at the same
   * position in each vector.
   */
  private HashMap columns = new HashMap();
  private int columnIndex = -1;
  /**
   * Holds the TypeEntry objects pushed by pushType; each is popped when the element of the same
   * name closes.
   */
  private Stack stack = null;

  /**
   * Nested records waiting for the end of their parent row, which copies its columns into them.
   */
  private Vector pendingResultSets = null;
  private Vector records = null;
  private String recordSize = null;
  private String doneFlag = null;
  private String queryLocator = null;
  /**
   * Holds the latest error raised inside a parser callback, where it cannot be thrown; invoke
   * throws it once the transfer ends.
   */
  private OperationException pendingException = null;
  private ByteTextBuffer stringBuf = null;

  private boolean parse = false;
  private boolean insideRecords = false;
  private String listTags = null;
  private boolean streaming = false;
  private boolean doNotReturnRows = false;
  private String requestXml = null;
  private String url = null;
  private String soapAction = null;
  private Vector cookies = new Vector();

  public SoapQueryClient(InputContext ctx)
  {
    this.ctx = ctx;
  }

  /**
   * Clears the request queues and parse state for a new call. It leaves url, endpoint, soapAction,
   * bodyXml, the HTTP headers, the parse and setCollectRows flags, doneFlag and recordSize as they
   * were, and sets streaming to false without dropping the parser.
   */
  public void reset()
  {
    setDocType("");
    setHeaderXml("");
    setMethodName("");
    setNamespace("");
    elementValues = new Vector();
    paramValues = new Vector();
    rawXml = new Vector();
    tags = new Vector();
    setRequestXml("");
    response = "";

    namespaces = new Hashtable();
    attributes = new Hashtable();

    streaming = false;
    listTags = "";
    queryLocator = null;
    path = new StringBuffer();
    currentRow = null;
    record = null;
    currentName = null;
    currentText = null;
    columns = new HashMap();
    stack = new Stack();
    columnIndex = 0;
    pendingResultSets = new Vector();
    records = new Vector();
    pendingException = null;
  }

  /**
   * Example: prefix sf mapped to urn:s, method query in namespace urn:x and one parameter q = abc
   * give an Envelope with xmlns:sf="urn:s" and a Body holding <query
   * xmlns="urn:x"><q>abc</q></query>.
   */
  private String buildEnvelope()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    sb.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap." +
              "org/soap/envelope/\" SOAP-ENV:encodingStyle=\"http://schemas." +
              "xmlsoap.org/soap/encoding/\"");
    String ns = null;
    // Hashtable enumeration order is unspecified, so the order of the xmlns attributes is not
    // fixed.
    for( Enumeration e = namespaces.keys(); e.hasMoreElements(); ) {
      ns = (String)e.nextElement();
      sb.append(" xmlns");
      if(!StringUtil.isEmpty(ns)) {
        sb.append(":");
        sb.append(ns);
      }
      sb.append("=\"");
      sb.append((String)namespaces.get(ns));
      sb.append("\"");
    }
    sb.append(">");

    if(!StringUtil.isEmpty(headerXml)) {
      sb.append("<SOAP-ENV:Header>");
      sb.append(headerXml);
      sb.append("</SOAP-ENV:Header>");
    }
    sb.append("<SOAP-ENV:Body>");

    // A non-empty bodyXml replaces the whole method element, so methodName, namespace and every
    // queued parameter, tag, element and raw XML are ignored.
    if(!StringUtil.isEmpty(this.getBodyXml())) {
      sb.append(this.getBodyXml());
    } else {
      sb.append("<" + methodName + " xmlns=\"" + namespace + "\">");

      Enumeration e = paramValues.elements();
      while( e.hasMoreElements() ) {
        Hashtable h = (Hashtable)e.nextElement();
        String key = (String)h.keys().nextElement();
        String val = (String)h.get(key);
        // Parameters with a null or empty value are left out; values are escaped, but keys are
        // written as given.
        if(val != null && !val.equals("")) {
          sb.append("<" + key + ">");
          sb.append(StringUtil.escapeXml(val));
          sb.append("</" + key + ">");
        }
      }

      e = tags.elements();
      while( e.hasMoreElements() ) {
        Hashtable h = (Hashtable)e.nextElement();
        String key = (String)h.keys().nextElement();
        String val = (String)h.get(key);
        // The attribute string from addTag goes in verbatim after a space, e.g. key a with
        // attributes x="1" gives <a x="1">.
        sb.append("<" + key);
        if(!StringUtil.isEmpty(val)) {
          sb.append(" " + val);
        }
        sb.append(">");
      }

      e = elementValues.elements();
      while( e.hasMoreElements() ) {
        Hashtable h = (Hashtable)e.nextElement();
        String key = (String)h.keys().nextElement();
        String val = (String)h.get(key);
        if(val != null && !val.equals("")) {
          sb.append("<" + key + ">");
          sb.append(StringUtil.escapeXml(val));
          sb.append("</" + key + ">");
        }
      }

      // Raw XML fragments are appended unescaped, inside the tags opened above.
      e = rawXml.elements();
      while( e.hasMoreElements() ) {
        sb.append((String)e.nextElement());
      }

      e = tags.elements();
      while( e.hasMoreElements() ) {
        Hashtable h = (Hashtable)e.nextElement();
        String key = (String)h.keys().nextElement();
        sb.append("</" + key + ">");
      }

      sb.append("</" + methodName + ">");

    }
    sb.append("</SOAP-ENV:Body>");

    sb.append("</SOAP-ENV:Envelope>");

    return sb.toString();
  }

  /**
   * Needs endpoint set first, because it is read here. A trailing slash is cut, e.g. /a/b/ becomes
   * /a/b, because path never ends in a slash and row detection uses equals. Turning streaming on
   * also starts fresh records and text item lists.
   */
  public void setStreaming(boolean streaming)
  {
    this.streaming = streaming;
    if(streaming) {
      // set up streaming reader event handling
      parser = new XmlParser2();
      parser.setHandler(this);
      parser.setBuildDom(false);
      parser.setValidate(false);
      parser.config("CacheContent=False");
      parser.config("CheckPendingException=false");
      if(endpoint.endsWith("/")) {
        int len = endpoint.length();
        endpoint = endpoint.substring(0, len - 1);
      }
      userTransactionStringData = new Vector();
      records = new Vector();
      stringBuf = new ByteTextBuffer();
    }
  }

  /**
   * Feeds a whole document to the streaming parser, so setStreaming(true) must have run; rows then
   * appear through the same callbacks as for a streamed reply.
   */
  public void setQuery(String queryXml) throws OperationException
  {
    String s = StringUtil.normalize(queryXml);
    parser.input(s);
  }

  public void call() throws OperationException
  {
    this.invoke(null);
  }

  public void invoke(String logPrefix) throws OperationException
  {
    if(ctx == null) {
      throw MessageCatalog.createError("SoapException",
        "Internal Examplesoft error: ctx is null in call to ExecSoapService", new Object[0]);
    }
    SoapHttpRequest r = new SoapHttpRequest(ctx.getSettings(), logPrefix);

    Enumeration hdrKeys = headers.keys();
    String HdrKey = null;
    String HdrVal = null;

    try {
      while( hdrKeys.hasMoreElements() ) {
        HdrKey = (String)hdrKeys.nextElement();
        HdrVal = (String)headers.get(HdrKey);
        r.addHeader(HdrKey, HdrVal);
      }
      // Queued headers apply to this request only. Without setSoapAction, the SOAPAction header is
      // namespace/methodName, e.g. urn:x/query.
      headers.clear();

      //set header
      r.addHeader("SOAPAction", soapAction != null ? soapAction : namespace + "/" + methodName);

      r.setContentType("text/xml; charset=utf-8");
      String env = buildEnvelope();
      r.setPostData(env);

      try {
        // Only in streaming mode does the request report to this object, so onTransfer feeds reply
        // bytes to the parser during post.
        if(streaming) {
          r.setListener(this);
        }
        r.post(this.url);
        // Each start element appends to path and each end trims it, so a non-empty path after the
        // post means the reply ended with elements still open.
        if(path.length() != 0) {
          throw MessageCatalog.createError("SoapException",
                                           "The response received from Salesforce was invalid.", new Object[0]);
        }
      } catch( SoapFaultException se ) {
        String msg = se.getMessage();
        if(!StringUtil.isEmpty(msg)) {
          // The fault text is taken from the faultstring element of the reply; if that parse
          // fails, the original message is rethrown instead.
          XmlParser2 p = new XmlParser2();
          p.setBuildDom(true);
          p.setValidate(true);
          try {
            p.input(r.getResponseText());
            p.setXPath("/soapenv:envelope/soapenv:body/soapenv:fault/faultstring");
          } catch( Exception e2 ) {
            throw new SoapFaultException(se.getMessage());
          }
          throw new SoapFaultException(p.getText());
        }
      }

      if(!streaming) {
        this.response = r.getResponseText();
      }

      if(pendingException != null) {
        throw pendingException;
      }
    } finally {
      // The request is closed on every way out of the method, including faults.
      if(!r.isClosed()) {
        r.close();
      }
    }

  }

  /**
   * Each stored record becomes an output row in vector mode; all rows share one lower-cased column
   * map built before the loop, so columns are looked up by lower-case name.
   */
  public void saveRecords() throws OperationException
  {
    HashMap records2 = getRecordMap();
    for( int i = 0; i < records.size(); i++ ) {
      JsonRecord row = ctx.newOutputRow();
      ((RowWrapper)row).setVectorMode(true);
      ((RowWrapper)row).setValues((Vector)records.get(i));
      ((RowWrapper)row).setColumnMap(records2);
      ctx.pushOutputRow();
    }
  }

  public Vector getRecords()
  {
    return records;
  }

  /**
   * Returns a new map, so changing it leaves columns untouched; e.g. Account_Name becomes
   * account_name with the same index.
   */
  public HashMap getRecordMap()
  {
    return lowerCaseKeys(columns);
  }

  public void addElement(String key, String value)
  {
    Hashtable h = new Hashtable();
    h.put(key, value);
    elementValues.add(h);
  }

  public void addParam(String key, String value)
  {
    Hashtable h = new Hashtable();
    h.put(key, value);
    paramValues.add(h);
  }

  public void addRawXml(String value)
  {
    rawXml.add(value);
  }

  public void addTag(String key, String attributes)
  {
    Hashtable h = new Hashtable();
    h.put(key, attributes);
    tags.add(h);
  }

  public void addNamespace(String abbr, String ns)
  {
    if(!StringUtil.isEmpty(abbr)) {
      namespaces.put(abbr, ns);
    } else {
      namespaces.put("", ns);
    }
  }

  //Method to set the default namespace.
  public void setDefaultNamespace(String ns)
  {
    namespaces.put("", ns);
  }



  //getter for endpoint.
  public String getEndpoint()
  {
    return endpoint;
  }

  //setter for endpoint.
  public void setEndpoint(String endpoint)
  {
    this.endpoint = endpoint;
  }

  //getter for the response xml.
  public String getResponse()
  {
    return response;
  }

  public String getHeaderXml()
  {
    return headerXml;
  }

  public void setHeaderXml(String headerXml)
  {
    this.headerXml = headerXml;
  }

  public String getBodyXml()
  {
    return bodyXml;
  }

  public void setBodyXml(String bodyXml)
  {
    this.bodyXml = bodyXml;
  }

  public String getMethodName()
  {
    return methodName;
  }

  public void setMethodName(String methodName)
  {
    this.methodName = methodName;
  }

  public String getNamespace()
  {
    return namespace;
  }

  public void setNamespace(String namespace)
  {
    this.namespace = namespace;
  }

  public String getDocType()
  {
    return docType;
  }

  public void setDocType(String docType)
  {
    this.docType = docType;
  }

  public String getRequestXml()
  {
    return requestXml;
  }

  public void setRequestXml(String xml)
  {
    requestXml = xml;
  }

  public void addHttpHeader(String name, String value)
  {
    headers.put(name, value);
  }

  public void clearHttpHeaders()
  {
    headers.clear();
  }

  /**
   * Returns a reference to the userTransactionStringData vector.
   * @return A reference to the userTransactionStringData vector.
   */
  public Vector getTextItems()
  {
    return this.userTransactionStringData;
  } // getTextItems

  public byte[] getKeyData()
  {
    return this.keyData;
  }

  private HashMap lowerCaseKeys(HashMap columns)
  {
    if(columns == null) {
      return null;
    }
    HashMap r = new HashMap();
    Object key;
    for( Enumeration e = StringUtil.keys(columns); e.hasMoreElements(); ) {
      key = e.nextElement();
      Object value = columns.get(key);
      if(key instanceof String) {
        String keyStr = (String)key;
        r.put(keyStr.toLowerCase(), value);
      } else {
        r.put(key, value);
      }
    }
    return r;
  }

  /**
   * Grows v with nulls up to index i; e.g. with size 2 and i 4 it adds three nulls, then sets
   * index 4.
   */
  private void setAt(Vector v, Object o, int i)
  {
    for( int n = v.size(); n <= i; n++ ) {
      v.add(null);
    }
    v.setElementAt(o, i);
  }

  /**
   * A name seen for the first time takes the next index, so if Id and then Name are found they get
   * 0 and 1, and a later row without Id keeps null at 0.
   */
  private void addColumn(Vector row, String key, String text)
  {
    Object col = columns.get(key);
    if(col == null) {
      col = new Integer(columnIndex++);
      columns.put(key, col);
    }
    setAt(row, text, ((Integer)col).intValue());
  }


  public void onDisconnected(int code, String text)
  {
  }


  public void onConnectionStatus(String event, int code, String text)
  { // stub
  }


  public void onError(int code, String text)
  { // stub
  }


  public void onStartTransfer(int direction)
  { // stub
  }


  public void onConnected(int code, String text)
  { // stub
  }


  public void onHeader(String name, String value)
  { // stub
  }


  public void onRedirect(String location, boolean[] accept)
  { // stub
  }


  /**
   * Keeps the last certificate bytes; the accept flag is left unchanged.
   */
  public void onCertificate(byte[] cert, String subject, String issuer, String status, boolean[] accept)
  {
    this.keyData = cert;
  }


  public void onMessage(String value)
  {
    this.userTransactionStringData.add(value);
  }


  public void onCookie(String name, String value, String expires, String domain, String cookiePath, boolean secure)
  { // stub
  }


  public void onEndTransfer(int direction)
  { // stub
  }


  public void onStatus(String version, int code, String description)
  { // stub
  }


  // response bytes are fed to the streaming parser as they arrive
  public void onTransfer(int direction, long count, int percent, byte[] value)
  {
    // Only direction 1 is parsed, and only once setStreaming(true) has created the parser; bytes
    // pass through stringBuf before the parser gets them as text.
    if(direction == 1 && parser != null) {
      try {
        stringBuf.append(value);
        parser.input(stringBuf.takeText());
      } catch( OperationException e ) {
        pendingException = e;
      }
    }
  }

  /**
   * Text collects only between a start element, which sets currentText to an empty string, and its
   * end, which sets it to null, so text after a child element is dropped and only leaf elements
   * carry a value at their end.
   */
  public void onCharacters(byte[] value)
  {
    try {
      if(currentText != null) {
        currentText += StringUtil.unescapeXml(StringUtil.decode(value, "utf-8"));
      }
    } catch( Exception e ) {
      // A decoding failure blanks the text and records an error for invoke to throw.
      currentText = "";
      pendingException = MessageCatalog.createError("soap",
        "Unable to process SOAP response, conversion from byte to string failed.", new Object[0]);
    }
  }

  public void onComment(String value)
  {}

  /**
   * Runs while the closing element is still the last part of path, which is trimmed at the end.
   */
  public void onEndElement(String namespaceURI, String localName, String name,
                boolean localElement)
  {
    String element = localName(localName);
    if(path.toString().equals(endpoint)) {
      // When the row element closes, a known queryLocator is added as column rows@next.
      if(queryLocator != null && currentRow != null) {
        addColumn(currentRow, "rows@next", queryLocator);
      }
      // if there is data in the pending result set then
      // transfer that data to the real records.
      if(pendingResultSets.size() > 0) {

        // for each pending record found
        // copy key/value pairs from current row to pending's vector
        // at their respective columnIndex's and then add it to
        // our main records vector
        Vector vecRowCopy = null;
        // Each pending nested record gets the parent row's non-null columns at the same indexes
        // and is stored; the parent row itself is not stored. E.g. a row with Id at 0 and two
        // nested records yields two records, each with that Id at 0.
        for( int i = 0; i < pendingResultSets.size(); i++ ) {
          vecRowCopy = (Vector)pendingResultSets.elementAt(i);
          if(currentRow != null) {
            for( int columnIndex = 0; columnIndex < currentRow.size();
                columnIndex++ ) {
              Object value = currentRow.elementAt(columnIndex);
              if(value != null) {
                setAt(vecRowCopy, value, columnIndex);
              }
            }
          }
          records.add(vecRowCopy);
        }
        // empty out the pending results vector until the
        // next time.
        pendingResultSets = new Vector();
      }
      // if no pending records were found, then just
      // copy the data from the current row directly to
      // our results.
      else if(currentRow != null && doNotReturnRows == false) {
        // setCollectRows(true) sets doNotReturnRows, which keeps plain rows out of records.
        records.add(currentRow);
      }
      currentRow = null;
      if(parse && !stack.isEmpty()) {
        stack.pop();
      }
    }
    if(parse) {
      TypeEntry ns = null;
      if(stack.size() == 0) {
        ns = null;
      } else {
        ns = (TypeEntry)stack.peek();
      }
      // Closing the element on top of the type stack pops it; a closing records element in records
      // mode moves the nested record into pendingResultSets.
      if(ns != null && ns.elementName.equals(element)) {
        stack.pop();
        if(ns.elementName.equals("records") && insideRecords) {
          pendingResultSets.add(record);
          record = null;
        }
      } else if(listTags.contains(element.toLowerCase())) {
        insideRecords = false;
      }
    }

    // if top level results
    if(element.equals("done") && currentRow == null && path.indexOf(
        "result/done") != -1) {
      // These top-level values are read only outside a row; path still includes the closing
      // element here, so it ends in result/done.
      doneFlag = currentText;
    }

    else if(element.equals("queryLocator") && currentRow == null && path
            .indexOf("result/queryLocator") != -1) {
      queryLocator = currentText;
    }

    else if(element.equals("size") && currentRow == null && path
            .indexOf("result/size") != -1) {
      recordSize = currentText;
    }

    // if nested results
    else if(currentRow != null && currentName != null && currentText != null) {
      // In records mode the value goes to the nested record, otherwise to the row.
      Vector rowCurrent = insideRecords ? record : currentRow;
      if(rowCurrent != null) {
        addColumn(rowCurrent, currentName, currentText);
      }
    }

    // Removes /element from path, e.g. /a/b/c with element c gives 6 - 2 = 4, leaving /a/b.
    int i = path.length() - (element.length() + 1);
    path.setLength(i);
    currentText = null;
    currentName = null;
  }

  private String localName(String localName)
  {
    String element = localName;
    // Strips a prefix, e.g. sf:Id becomes Id; a name without a colon is returned unchanged.
    int j = localName.indexOf(":");
    if(j != -1) {
      element = localName.substring(j + 1);
    }
    return element;
  }

  public void onProcessingInstruction(String value)
  {}

  public void onEntity(String name, String[] atts)
  {}

  public void onIgnorableWhitespace(String name)
  {}

  public void onMeta(String name)
  {}

  public void onEndPrefixMapping(String name)
  {}

  public void onSpecialSection(String name, String execInfo)
  {}


  public void onStartElement(String namespaceURI, String localName, String qName,
                boolean localElement)
  {
    String element = localName(localName);
    path.append("/" + element);
    // A start element at exactly the endpoint path begins a new row.
    if(path.toString().equals(endpoint)) {
      currentRow = new Vector();
      if(parse) {
        pushType(element);
      }
    }
    TypeEntry ns = null;
    // Elements below the row take their path relative to the endpoint as the column name; e.g.
    // endpoint /r/records and path /r/records/Owner/Name give Owner/Name.
    if(path.indexOf(endpoint) != -1 && path.length() > endpoint.length() &&
       currentRow != null) {
      currentName = path.substring(endpoint.length() + 1);
      // With parsing on, names come from the type stack instead, as typeName_element, e.g.
      // Account_Name; a list tag without a usable type attribute switches records mode on, and a
      // records element inside it starts a new nested record.
      if(parse) {
        if(listTags.contains(element.toLowerCase())) {
          currentName = null;

          //if there is no type def, but we use the list tags for the element name.
          if(pushType(element) == null) {
            insideRecords = true;
          }

        } else if(insideRecords) {

          if(element.equals("records")) {
            currentName = null;
            //we need a new row for the records
            ns = pushType(element);

            record = new Vector();
          } else if(!stack.isEmpty()) {
            //we only process the elements for this entry and then check stack for others
            ns = (TypeEntry)stack.peek();
            currentName = ns.typeName + "_" + element;
          }

        } else if(!stack.isEmpty()) {

          ns = (TypeEntry)stack.peek();
          currentName = ns.typeName + "_" + element;

        }
      }
    } else {
      currentName = null;
    }
    currentText = "";
  }

  // pushes the element with the prefix-stripped value of its "type" attribute
  private TypeEntry pushType(String element)
  {
    TypeEntry ns = null;
    String type = null;
    int ii = 0;
    // The first type attribute whose value has a colon is pushed, e.g. type="sf:Account" gives
    // typeName Account; with none, nothing is pushed and null is returned.
    while(ii < parser.getAttrCount()) {
      if(parser.getAttrName(ii).equals("type")) {
        type = parser.getAttrValue(ii);
      }
      if(type != null) {
        int ai = type.indexOf(":");
        if(ai != -1) {
          ns = new TypeEntry();
          ns.elementName = element;
          ns.typeName = type.substring(ai + 1);
          stack.push(ns);
          return ( ns );
        }
      }
      ii++;
    }
    return ( ns );
  }

  public void onStartPrefixMapping(String name, String execInfo)
  {}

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

  public void setParsing(boolean parse)
  {
    this.parse = parse;
  }

  public void setListTags(String listTags)
  {
    this.listTags = listTags.toLowerCase();
  }

  /**
   * True keeps plain rows out of records; nested records are still stored.
   */
  public void setCollectRows(boolean doNotReturn)
  {
    this.doNotReturnRows = doNotReturn;
  }

  // the names the operations call these members by

  public void addParameter(String key, String value)
  {
    addParam(key, value);
  }

  public void appendXml(String value)
  {
    addRawXml(value);
  }

  public void openElement(String key, String attributes)
  {
    addTag(key, attributes);
  }

  public void send() throws OperationException
  {
    call();
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  /**
   * Sets the same field as setUrl.
   */
  public void setServerUrl(String url)
  {
    this.url = url;
  }

  public String getUrl()
  {
    return url;
  }

  public void setMethod(String methodName)
  {
    setMethodName(methodName);
  }

  public void setResultPath(String endpoint)
  {
    setEndpoint(endpoint);
  }

  public void setSoapAction(String soapAction)
  {
    this.soapAction = soapAction;
  }

  // the namespace of the header elements that give none
  public void setHeaderNamespace(String ns)
  {
    setDefaultNamespace(ns);
  }

  public String getHeaders()
  {
    return getHeaderXml();
  }

  public void setHeaders(String headerXml)
  {
    setHeaderXml(headerXml);
  }

  public Vector getCookies()
  {
    return cookies;
  }

  // the SSL status messages and the status of the last answer: plain HTTP (and the JDK's TLS) give none here
  public String getSslStatus()
  {
    return "";
  }

  public String getResponseInfo()
  {
    return "";
  }

  public String getLocator()
  {
    return getQueryLocator();
  }

  public String getRecordCount()
  {
    return getRecordSize();
  }

  // the answer read as a document at the endpoint; the status is the text found there
  public XmlParser2 parseResponse() throws OperationException
  {
    // Uses response, which invoke fills only when not streaming, so it needs a non-streamed call
    // first.
    XmlParser2 p = new XmlParser2();
    try {
      p.parse(response);
      if(endpoint.length() != 0) p.setXPath(endpoint);
      status = p.getText();
    } catch( ExceptionUtils e ) {
      throw MessageCatalog.createError("SoapException", "The response received from Salesforce was invalid.", new Object[0]);
    }
    return p;
  }

  public String getStatus()
  {
    return status;
  }

  /**
   * Set only by parseResponse; empty until then.
   */
  private String status = "";

} // class SoapQueryClient
