/*
 * Builds an XML tree from slash-separated paths with values and renders it as text. addPath walks
 * the path segments with _currentNode as a cursor. The first segment is matched against the
 * top-level list and later ones against the cursor's children. A node is reused by name and
 * zero-based [n] index, or appended, and an @name suffix sets an attribute instead of the text.
 * The cursor is cleared after every call, so each path starts at the top again.
 */
package SylaVik;

import java.util.Vector;

public class XPathXmlWriter {
	private boolean	_bWriteDeclaration = true;
	private Vector	_XMLNodes = new Vector();
	/**
	 * A cursor that lives only within one addPath call; null means the next segment is matched
	 * against the top-level list.
	 */
	private XmlNode	_currentNode;

	public XPathXmlWriter() {
	}

	/**
	 * Pairs elements with values by position. Unequal sizes leave the writer empty, null entries
	 * become empty strings, and an exception from one pair skips only that pair.
	 */
	public XPathXmlWriter( Vector vElements, Vector vValues ) {
		if( vElements.size() != vValues.size() )
			return;
		for( int ii=0; ii < vElements.size(); ++ii ) {
			try {
				String sElement = StringUtil.valueOrDefault((String) vElements.get(ii), "");
				String sValue   = StringUtil.valueOrDefault((String) vValues.get(ii),   "");
				addPath( sElement, sValue );
			} catch( Exception e ) {}
		}
	}

	/*
		Splits the path on the separator, keeping bracketed predicates intact.
	*/
	private String[] splitPath( String s, char cSeparator ) {
		Vector	vStrings = new Vector();	// Vector of strings.
		int		iSplitBase = 0;				// Position of the start of the next split.
		boolean	bInBrackets = false;
		int		iPos = 0;

		for( ; iPos < s.length(); ++iPos ) {
			if( s.charAt( iPos ) == '[' )
				bInBrackets = true;
			else if( s.charAt( iPos ) == ']' )
				bInBrackets = false;

			// Separators between '[' and ']' do not split, so "/a/b[x/y]/c" yields "", "a",
			// "b[x/y]", "c"; addPath skips the leading empty segment.
			if( s.charAt( iPos ) == cSeparator  && !bInBrackets ) {
				vStrings.add( s.substring( iSplitBase, iPos ) );
				iSplitBase = iPos + 1;
			}
		}
		// Adds the trailing segment, so a path ending in the separator yields a final empty
		// string.
		vStrings.add( s.substring( iSplitBase, iPos ) );

		String[] asStrings = new String[ vStrings.size() ];
		for( int ii = 0; ii < vStrings.size(); ++ii )
			asStrings[ii] = (String) vStrings.get( ii );
		return asStrings;
	}

	public void addElement( String xPathName ) throws ConnectorException {
		addPath( xPathName, "" );
	}

	public void addPath( String xPathName, String xPathValue ) throws ConnectorException {
		String		xPathSegment	= null;
		String		nodeName		= null;
		String		nodeValue		= null;
		String		attributeName 	= null;
		int      	index			= 0;

		try {
			String[]	asSegments;		// Each xPathName segment.

			asSegments = splitPath( xPathName, '/' );

			// String of each part of the xpath that is passed in
			for( int xPathValueIndex = 0; xPathValueIndex < asSegments.length; ++xPathValueIndex ) {
				xPathSegment = asSegments[xPathValueIndex];
				if( xPathSegment.equals("") )
					continue;

				nodeName = elementName( xPathSegment );
				// Every node created along the path is constructed with this escaped value, not
				// just the last one.
				nodeValue = escapeValue( xPathValue );
				// Zero when the segment has no brackets, so "b" and "b[0]" address the same first
				// match.
				index = predicateIndex( xPathSegment ); // what's the index that we've been passed?
				attributeName = attributeName( xPathSegment ); // does this xPathSegment have an attribute?

				if( _currentNode == null ) {
					int iRepeats = -1;	// Index of the last match so far.
					// Check the list of top level XMLNodes for a match
					for( int ii=0; ii < _XMLNodes.size(); ++ii ) {
						if( ((XmlNode) _XMLNodes.get(ii)).getName().equals( nodeName ) ) {
							// Only a non-positive index can select an existing root: index 0 takes
							// the first name match, while a positive index only counts matches in
							// iRepeats.
							if(index <= 0)
							{
								if(iRepeats == (index -1)) 
								{
									_currentNode = ((XmlNode) _XMLNodes.get(ii));
									break;
								}
							}
							++iRepeats;
						}
					}

					if( _currentNode == null ) {
						// Appends a root when none was selected and the count fits. With one
						// existing "a", "a[1]" adds a second root, while "a[2]" throws.
						if(index <= 0 || iRepeats == (index-1))
						{
							_currentNode = new XmlNode( nodeName, nodeValue, attributeName, null );
							_XMLNodes.add( _currentNode );
						}
						else
						{
							throw new ConnectorException("Invalid Xpath", "XPath index is invalid.  You have skipped a repeated element.");
						}
					}
					else if( !StringUtil.isNullOrEmpty( attributeName ) )
						_currentNode.setAttribute( attributeName, nodeValue );

				} else {
					boolean bFound=false;
					int iRepeats=-1;
					int iFoundAt=-1;
					// Stops once iRepeats reaches index, leaving iFoundAt on the index-th match.
					// Children b,b with "b[1]" end at the second b with iRepeats 1.
					for( int ii=0; iRepeats < index && ii < _currentNode.getChildren().size(); ++ii )  
					{
						if( _currentNode.getChild(ii).getName().equals( nodeName ) ) 
						{
							bFound = true;
							++iRepeats;
							iFoundAt = ii;
						}
					}
					// No child of that name exists yet, so one is appended whatever the index:
					// "b[5]" on an empty parent creates the first b.
					if( !bFound ) {
						XmlNode child = new XmlNode( nodeName, nodeValue, attributeName, null );
						child.setAttribute(attributeName, nodeValue);
						_currentNode.addChild( child );
						_currentNode = child;
					}
					else 
					{
						if(iRepeats == index)
						{
							// Only the last segment overwrites an existing node's attribute or
							// text; earlier segments just descend.
							if(xPathValueIndex == (asSegments.length-1))
							{
								_currentNode = _currentNode.getChild( iFoundAt );      
								if( !StringUtil.isNullOrEmpty( attributeName ) )
									_currentNode.setAttribute( attributeName, nodeValue );
								else
									_currentNode.setValue( nodeValue );                
							}
							else
							{
								_currentNode = _currentNode.getChild( iFoundAt );      
							}
						}
						else if(iRepeats == (index -1))
						{
							// Exactly index matches exist, so the requested node is the next one;
							// it is appended and becomes the cursor.
							XmlNode child = new XmlNode( nodeName, nodeValue, attributeName, null );
							_currentNode.addChild( child );
							_currentNode = child;
						}
						else
						{
							// The index is more than one past the last match, for example "b[3]"
							// with two b children.
							throw new ConnectorException("Invalid Xpath", "XPath index is invalid.  You have skipped a repeated element.");
						}
					}
				}
			}
			// Reset so that the following addPath call starts at the top level.
			_currentNode = null;
		} catch( ConnectorException e ) {
			// Also reset on failure, so a half-walked path does not steer the next call; nodes
			// this call already created stay in the tree.
			_currentNode = null;
			throw new SoapFaultException("Error adding XPath: " + e.getErrorMessage() );
		}
	}

	private String attributeName( String xPathSegment ) {
		// Takes everything after the first '@', so "Envelope@xmlns:soap" gives "xmlns:soap".
		int	attributeIndex = xPathSegment.indexOf("@");
		if( attributeIndex == -1 )
			return "";
		return xPathSegment.substring(attributeIndex + 1);
	}

	private int predicateIndex( String xPathSegment ) throws ConnectorException {
		int predicateStartIndex = xPathSegment.indexOf("[");
		int predicateEndIndex = xPathSegment.indexOf("]");
		String indexString = "0";
		if(predicateStartIndex >= 0 && predicateEndIndex >= 0) {
			// Takes the text between the first '[' and the first ']'; a non-numeric predicate
			// fails to parse and is reported as ConnectorException.
			indexString = xPathSegment.substring(predicateStartIndex+1, predicateEndIndex);
		}
		try{
			return StringUtil.parseInt(indexString);
		}
		catch(Exception e){
			throw new ConnectorException("RSBXmlWriter Error", "Illegal XPath, predicate only supports indicies. XPath=" + xPathSegment);
		}
	}

	private String escapeValue( String nodeValue ) {
		return StringUtil.escapeXml(nodeValue);
	}

	private String elementName( String xPathSegment ) {
		// Cuts at '[' before '@', so "f[1]@id" yields "f".
		int		predicateStartIndex = xPathSegment.indexOf("[");
		if( predicateStartIndex >= 0 )
			return xPathSegment.substring(0, predicateStartIndex );
		if( xPathSegment.indexOf("@") >= 0 )
			return xPathSegment.substring( 0, xPathSegment.indexOf("@") );
		return xPathSegment;
	}

	public void setWriteDeclaration( boolean bWriteDeclaration ) {
		_bWriteDeclaration = bWriteDeclaration;
	}

	@Override
	public String toString() {
		StringBuilder	Temp = new StringBuilder();
		if( _bWriteDeclaration )
			Temp.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		for( int ii = 0; ii < _XMLNodes.size(); ++ii )
			((XmlNode) _XMLNodes.get(ii)).write( "", Temp  );
		return Temp.toString();
	}

	public static void runDemo( String[] args ) {
		try {
			XPathXmlWriter writer;

			writer = new XPathXmlWriter();
			writer.addPath( "/soap:Envelope@xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/" );
			writer.addPath( "/soap:Envelope@xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance" );
			writer.addPath( "/soap:Envelope@xmlns:xsd", "http://www.w3.org/2001/XMLSchema" );


			writer.addElement("/soap:Envelope/soap:Header");
			writer.addPath( "/soap:Envelope/soap:Header/RequestHeader@xmlns", "https://adwords.google.com/api/adwords/cm/v201109_1" );
			writer.addPath( "/soap:Envelope/soap:Header/RequestHeader/authToken@xmlns", "https://adwords.google.com/api/adwords/cm/v201109_1");
			writer.addPath( "/soap:Envelope/soap:Header/RequestHeader/authToken", "******" );



			writer.addElement("/a/b/c");
			writer.addPath( "/a/b/d", "TestD" );
			writer.addPath( "/a/b/e", "TestE" );
			writer.addPath( "/a/b/f/a", "TestFA" );
			writer.addPath( "/a/b/f/b", "TestFB" );
			// A repeated unindexed path reuses the existing b and replaces its text with TestFC.
			writer.addPath( "/a/b/f/b", "TestFC" );
			// With one b under the first f, [1] appends a second b.
			writer.addPath( "/a/b/f/b[1]", "TestFC" );
			// [1] on f appends a second f, and the later f[1] paths resolve to it.
			writer.addPath( "/a/b/f[1]/a", "TestFA" );
			writer.addPath( "/a/b/f[1]/b", "TestFB" );
			writer.addPath( "/a/b/f[1]/b", "TestFC" );
			writer.addPath( "/a/b/f[1]/b[1]", "TestFC" );		
			writer.addPath( "/a/b/f[1]/b[2]", "TestFC" );		
			// An unindexed f resolves to the first f again, overwriting its first b.
			writer.addPath( "/a/b/f/b", "TestFZ" );
			writer.addPath( "/a/b/g", "TestG" );

			System.out.println( writer.toString() );
		} catch( ConnectorException e ) {
			System.out.println( e.getErrorMessage() );
		}
	}

	/** Whether the XML declaration is written (JsonBase's name of setWriteDeclaration). */
	public void setFormatted( boolean bFormatted ) {
		setWriteDeclaration( bFormatted );
	}

	/** JsonBase's name of addPath. */
	public void setValue( String sXPath, String sValue ) throws ConnectorException {
		addPath( sXPath, sValue );
	}
}
