/*
 * Renders result items as an HTML page, building markup in a StringBuffer and flushing it to the
 * context output after every row, error and footer. The page head is written by whichever of those
 * calls comes first. The first row fixes the column set and header row that later rows follow, and
 * writeFooter closes any open table and the document.
 */
package SylaVik;

import java.util.Vector;

public class HtmlResultWriter implements ResultWriter
{
  public static final String MIME_TYPE = "text/html";
  
  private boolean tableOpen = false;
  private int columnCount = 0;
  private boolean nonRssMode  = false;
  private boolean headerWritten = false;
  /**
   * Holds the column names taken from the first item and stays non-null afterwards, so later items
   * are read only by these names and any extra attributes they carry are ignored.
   */
  private Vector columns= null;
  private StringBuffer out = new StringBuffer();
  private int rowCounter = 0;

  private String rowHeader = "";
  private String rowValues = "";
  
  
  /**
   * Appends cells to rowHeader and rowValues, which writeRow has just reset to "<tr>". Only the
   * first call builds the column list and header cells. A name is skipped when it has no
   * ElementState, or when its state text is rss while nonRssMode is set.
   */
  private void collectColumns(Item item)
  {
    if (columns == null)
    {
      columns = new Vector();
      Vector names = item.listAttributeNames(null, false);
      if (names.size() > 0)
      {
      }
      for (int i=0; i<names.size(); i++)
      {
        String name = (String) names.elementAt(i);
        ElementState es = AttributeUtil.getElementState(name);
        
        if (es == null 
            || (es.text != null && es.text.equals("rss") && nonRssMode))
          continue;
        
        columns.addElement(name);
        rowHeader += "<th>" + es.key + "</th>";
        rowValues  += "<td>" + joinValues(item.lookupValues(name, true)) + "</td>";
        
        columnCount++; 
      }
    }    
    else      
    {
      for (int i=0; i<columns.size(); i++)
      {
        String name = (String) columns.elementAt(i);
        rowValues  += "<td>" + joinValues(item.lookupValues(name, true)) + "</td>";
      }
    }
  }
  
  private void writeHtmlHead(ExecutionContext ctx)
  {
    Item profile = null;
    
    out.append("<html>\n");
    out.append("<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf8\" />");
    
    boolean simpleStyle = true;        

    // A stylesheet from the _profile item replaces the inline style. Any exception while reading
    // it is swallowed and leaves simpleStyle true, so the inline style is used instead.
    if (ctx != null && (profile = ctx.getItem("_profile")) != null)
    {
      try
      {
        String style = AttributeUtil.htmlEncode(profile.getAttribute("htmlcsssheet"));
        if (style != null)
        {
          simpleStyle = false;
          out.append("<link href=\"" + style + "\" rel=\"stylesheet\" type=\"text/css\"></link>"); 
        }
      }
      catch(Exception e)
      { }
    }
    
    if (simpleStyle)
    {
      out.append("<style>table, td, th { font-family:verdana, arial; font-size:.85em; padding: 3; border:1px solid gainsboro; border-collapse: collapse} </style>\n");
    }

    // end head
    out.append("</head>\n");
    out.append("<body>\n");
  }
  
  public void writeRow(ExecutionContext ctx, Item item) throws RsbException
  {
    // columnCount is reset for each row but rowCounter never is, so only the first row reaches the
    // header branch below.
    columnCount = 0;
    rowCounter++;

    rowHeader = "<tr>";
    rowValues = "<tr>"; 
        
    if (!headerWritten)
    {
      writeHtmlHead(ctx);
      headerWritten = true;
    }
    
    collectColumns(item);
    
    // finish the rows
    rowHeader += "</tr>\n";
    rowValues += "</tr>\n";
    
    
    
    if (rowCounter == 1)
    {      
      // writeError may already have opened a table, and that table is closed before the data table
      // starts.
      if (tableOpen)
        out.append("</table>");

      out.append("<table>");
      out.append(rowHeader);      
      tableOpen = true;
    }

    out.append(rowValues);
    
    flushBuffer(ctx);
  }
  

  public void writeFooter(ExecutionContext ctx) throws RsbException
  {
    if (!headerWritten)
    {
      writeHtmlHead(ctx);
      headerWritten = true;
    }
    
    if (tableOpen)
      out.append("</table>");
    
    tableOpen = false;

    // end body
    out.append("</body>\n");
    out.append("</html>\n");
    
    flushBuffer(ctx);
  }

  
  /**
   * Writes and flushes the markup only when ctx.output is set, then starts a fresh buffer, so text
   * is dropped when there is no output. On a failed write the buffer is kept and the error is
   * rethrown as RsbException.
   */
  private void flushBuffer(ExecutionContext ctx) throws RsbException
  {
    try
    {
      byte[] b = CodecUtil.getBytes(out.toString());
      if (ctx.output != null)
      {
        ctx.output.write(b);
        ctx.output.flush();
      }
      out = new StringBuffer();
    }
    catch(Exception e)
    {
      throw new RsbException("rsb:html_repsonse", "Unable to write HTML to the response." + "The write failed because of the following error." + ExceptionUtils.getDetails(e));
    }
  }
  
  /**
   * Returns an empty string for null. A single value is only HTML-encoded, while each of several
   * values has its commas escaped with '/', is encoded, and is joined to the others with commas.
   */
  private String joinValues(Vector values)
  {
    String name = "";
    
    if (values != null)
    {
      if (values.size() == 1)
      {
        name = (String) values.elementAt(0);
        name = AttributeUtil.htmlEncode(name);
      }
      else
      {
        for (int i=0; i<values.size(); i++)
        {
          if (i != 0)
            name += ',';
  
          name += AttributeUtil.htmlEncode(AttributeUtil.escape(
              (String)values.elementAt(i), 
              new char[] {','}, 
              '/'));
        }
      }
    }
    
    return name;
  }
  
  public void writeError(ExecutionContext ctx, RsbException e) throws RsbException
  {
    String details = e.getMessage() + "";
    
    if (!headerWritten)
    {
      writeHtmlHead(ctx);
      headerWritten = true;
    }
    
    if (!tableOpen)
    {
      out.append("<table>\n");
      tableOpen = true;
    }
    
    out.append("<tr><td>Error Code</td><td>Error Description</td></tr>\n");
    out.append("<tr><td>" + AttributeUtil.htmlEncode(e.getCode()) + "</td>");
    out.append("<td>" + AttributeUtil.htmlEncode(details) + "</td></tr>");
    
    flushBuffer(ctx);
  }

  /**
   * This has to run before the first writeRow to change anything, because the column list is fixed
   * at that point.
   */
  public void checkNonRssFlag(ExecutionContext ctx) throws RsbException
  {
    if (AttributeUtil.hasOption("ex_non_rss", ctx.flags))
      nonRssMode = true;
  }

}
