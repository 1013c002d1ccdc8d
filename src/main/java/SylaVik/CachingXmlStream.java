/*
 * Text stream that keeps parsed content in a ContentCache and forwards tag events to an optional
 * listener. Text enters through parse, parseFile or the setHtmlText/setXmlText/setJsonText
 * overrides. All of these funnel into feed, which either replaces or extends the cache. After each
 * append, feed checks whether the cache contains the configured lastError token and throws that
 * error if so. configure exposes the cache switches as named options that can be queried or set.
 * init must have run before feeding, because feed reads lastError.
 */
package SylaVik;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

public class CachingXmlStream extends TagStream
implements TagEventHandler {

	/**
	 * The UTF-8 byte order mark. parseFile drops it from the front of file data before decoding.
	 */
	private static final byte[] UTF8_BOM = {-17, -69, -65};

  private ContentCache cacheWrapper;
  /**
   * When true, emit rejects any response whose content type does not contain "json", throwing
   * error 10232.
   */
  private boolean requireJsonContentType = false;
  /** When set, parsed text is added to the cached content instead of replacing it. */
  private boolean supportStreamingInput   = false;

  /**
   * Set only when the first constructor argument implements TagStreamEvents. Otherwise it stays
   * null and every forwarded event is dropped.
   */
  private TagStreamEvents listener;
  /**
   * Token searched for in the cached content after each feed. An empty string turns the check off.
   */
  private String lastError;

  public CachingXmlStream(Object xml_listener, Object dom_listener) {

    super(xml_listener, dom_listener);
    
    if (xml_listener instanceof TagStreamEvents) {
      listener = (TagStreamEvents)xml_listener;
    }

    // Created after super(...) returns, using the settings the superclass holds.
    cacheWrapper = new ContentCache(this, settings);

    try {
      // A StreamException from init is swallowed, so construction always completes.
      init();
    } catch (StreamException ex) {

    }

  }

  /**
   * Reinitializes the cache wrapper, then resets the stream.
   */
  @Override
  public void resetStream(boolean complete) {

    // cacheWrapper stays null until the constructor body assigns it after super(...) returns. The
    // check lets a reset run before that point.
    if (cacheWrapper != null) {
      cacheWrapper.reinitialize();
    }
    super.resetStream(complete);
  }

  public boolean isRequireJsonContentType() {
	  return requireJsonContentType;
  }

  public void setRequireJsonContentType(boolean requireContentType) {
	  requireJsonContentType = requireContentType;
  }


  /**
   * For each option it knows, a query returns the current value as a string and a set returns "".
   * Unknown names go to the superclass. ReturnRawString is stored inverted: setting it to true
   * turns string parsing off.
   */
  @Override
  protected String configure(ConfigItem item)
      throws StreamException {    

  	if (item.matches("CacheContent")) {

      if (item.isQuery()) {
        return cacheWrapper.isCachingContent() + "";
      }

      cacheWrapper.setCachingContent(item.getBoolean());

    } else if (item.matches("RequireJSONContentType")) {

    	if (item.isQuery()) return isRequireJsonContentType() + "";

    	setRequireJsonContentType(item.getBoolean());

    } else if (item.matches("ReturnRawString")) {

      if (item.isQuery()) {
        return (! cacheWrapper.isParsingStrings()) + "";
      }

      cacheWrapper.setParsingStrings(! item.getBoolean());

    } else if (item.matches("AttachedFile")) {

      if (item.isQuery()) {
        return getAttachedFile();
      }

      setAttachedFile(item.getValue());

    } else if (item.matches("IgnoreExtraChars")) {

      if (item.isQuery()) {
        return cacheWrapper.isIgnoringExtraChars() + "";
      }

      cacheWrapper.setIgnoringExtraChars(item.getBoolean());

    } else if (item.matches("SupportStreamingInput")) {

      if (item.isQuery()) {
        return supportStreamingInput + "";
      }

      supportStreamingInput = item.getBoolean();

    } else if (item.matches("FireEventsOnBrackets")) {

      if (item.isQuery()) {
        return cacheWrapper.isFiringEventsOnBrackets() + "";
      }

      cacheWrapper.setFiringEventsOnBrackets(item.getBoolean());
    }

    else {
      return super.configure(item);
    }

    return "";
  }

  /**
   * Order matters here. lastError is emptied before anything is fed, so the error check in feed is
   * off until setLastError runs. The cache is cleared last, after the defaults and the text/xml
   * content type are applied.
   */
  public void init()
      throws StreamException {

    setContentLength(-1L);
    lastError = "";

    applyOptions(defaultOptions);

    super.setContentKind(4);
    setContentType("text/xml");  // set default content-type

    cacheWrapper.clear();
  }

  /**
   * With streaming input off, each call replaces the cached content. With it on, each call appends
   * to what is already there.
   */
  public void parse(String txt) throws StreamException {

    feed(txt, ! supportStreamingInput);
  }

  public void parseFile(String path)
      throws StreamException {

  	// read the whole file, then decode it with the stream's encoding, skipping a UTF-8 BOM.

  	ByteAccumulator fileBytes = new ByteAccumulator();

		FileInputStream           stream = null;

		try {

			stream = new FileInputStream(path);

			byte[] bbuf = new byte[16384];
			int bbytesRead = 0;
			// Reads in 16 KB chunks until read returns -1 at end of file.
			while ((bbytesRead = stream.read(bbuf, 0, bbuf.length)) > 0)
				fileBytes.append(bbuf, 0, bbytesRead);

		}
		catch (IOException ex) {

			// Any read failure becomes error 305, naming the path. A failure while closing the
			// stream in the finally block is ignored.
			throw new StreamException(305, "Can't read file \"" + path + "\".");

		}
		finally {

			if (stream != null) {
				try { stream.close(); } catch (IOException ex) { }
			}
		}

		byte[] data = fileBytes.toByteArray();

		if (ByteAccumulator.startsWith(data, CachingXmlStream.UTF8_BOM)) {
			// With the mark present, decoding starts after it and covers data.length minus its
			// length. For a 10-byte file that starts with the mark, 7 bytes are decoded. File
			// input always replaces the cache.
			feed(StringSplitter.decodeRange(data, CachingXmlStream.UTF8_BOM.length, data.length - CachingXmlStream.UTF8_BOM.length, getEncoding()), true);
		}
		else
			feed(StringSplitter.decode(data, getEncoding()), true);
  }

  @Override
  public void setHtmlText(String texts)
      throws StreamException {

    emit(1, texts);
  }

  @Override
  public void setXmlText(String xml)
      throws StreamException {

    emit(2, xml);
  }

  @Override
  public void setJsonText(String json)
      throws StreamException {

    emit(5, json);
  }

  public boolean isCachedUrl(String url) {

    return cacheWrapper.contains(url);
  }

  /**
   * The raw data and content kind are stored before the JSON check, so they stay set even when the
   * check throws. For example, "application/json; charset=utf-8" passes and "text/xml" fails.
   * Accepted text is normalized and fed as a complete document.
   */
  private void emit(int type, String data) {

    setRawData(data);  // set data
    setContentKind(type);  // set type

    if (isRequireJsonContentType()) {
        if (getContentType().indexOf("json") < 0) {

        	String errMsg = "Server returned unexpected content type \"" + getContentType() + "\".";

        	throw new StreamException(10232, errMsg);
        }
    }

    feed(TextUtil.normalize(getRawData()), true);
  }

  /**
   * A finished feed clears the cache first, so only this text is held. A non-finished feed appends
   * to the cache. If the cache then contains lastError, that entry is selected and its message is
   * thrown with code 0.
   */
  private void feed(String data, boolean finished) {

    if (finished) {
      cacheWrapper.clear();
    }

    cacheWrapper.append(data);

    // a cached token matching the last error makes the stream fail with its message.

    if (lastError.length() > 0) {

      if (cacheWrapper.contains(lastError)) {

        cacheWrapper.select(lastError);
        throw new StreamException(0, cacheWrapper.getErrorMessage());
      }

    }

  }

  // wrapper methods.
  public boolean isCacheContent() { return  cacheWrapper.isCacheEnabled(); }
  public void setCacheContent(boolean cache) { cacheWrapper.setCacheEnabled(cache); }
  public Vector getItems  () { return   cacheWrapper.getItems(); }
  public String getContent() { return   cacheWrapper.getContent(); }
  public String getText   () { return  cacheWrapper.getText(); }
  public String getPending() { return  cacheWrapper.getPending(); }

  public void loadFromFile(String path) throws StreamException {

    cacheWrapper.select(path);
  }

  public String getData() {

    return cacheWrapper.getData();
  }

  public String getErrorMessage() {

    return cacheWrapper.getErrorMessage();
  }

  public String getLastError() {

    return lastError;
  }

  /**
   * A non-empty value turns on the check in feed. The check applies only from the next feed
   * onward.
   */
  public void setLastError(String error) {

    lastError = error;
  }


  // TagEventHandler callbacks, forwarded to the listener.

  @Override
  public void onText(int elementIndex, String body) {

    if (listener != null) {

      listener.onText(elementIndex, body);
    }
  }

  @Override
  public void onStartTag(String tagName, int elementIndex, String attributes, String prefix) {

    // The prefix argument is not passed on to the listener.
    if (listener != null) {

      listener.onStartTag(tagName, elementIndex, attributes);
    }
  }

  @Override
  public void onEndTag(int elementIndex, String tagName) {

    if (listener != null) {

      listener.onEndTag(elementIndex, tagName);
    }
  }

  @Override
  public void onCloseTag(int elementIndex, String tagName) {

    if (listener != null) {

      listener.onCloseTag(elementIndex, tagName);
    }
  }

  @Override
  public void onTag(String tagName, String attributes) {

    // Tag and element events are held back while attributeBuffer is non-null.
    if (listener != null && attributeBuffer == null) {

      listener.onTag(tagName, attributes);
    }
  }

  @Override
  public void onTagFlags(String tagOrText, boolean[] flags) {

    if (listener != null) {

      listener.onTagFlags(tagOrText, flags);
    }
  }

  @Override
  public void onElement(String prefix, String uri, String tagName, String elementId, String attributes, boolean lastElement) {

    if (listener != null && attributeBuffer == null) {

      listener.onElement(prefix, uri, tagName, elementId, attributes, lastElement);
    }
  }

  @Override
  public void onElementText(String tagName, int elementIndex, String attributes) {

    if (listener != null) {

      listener.onElementText(tagName, elementIndex, attributes);
    }
  }

  public void onBinaryData(byte[] data) {

    if (listener != null) 
      listener.onBinaryData(data);
  }

  public void onRawData(String text) {

    if (listener != null) 
      listener.onRawData(text);
  }

  public void onTextData(String text) {

    if (listener != null) 
      listener.onTextData(text);
  }

  public void onSummary(String error) {

    if (listener != null) 
      listener.onSummary(error);
  }
}
