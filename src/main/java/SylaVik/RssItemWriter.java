/*
 * Writes the current row from the inherited reader as an RSS item with a title and a description.
 * Each value comes from the first non-empty key in a chain of fallbacks. The class overrides
 * FeedElementWriter hooks for the element name, the namespace prefix, the item body and key
 * preference.
 */
package SylaVik;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 * Prints out the element as an rss item.
 */
class RssItemWriter extends FeedElementWriter
{
    /**
     * Key prefixes accepted by this writer.
     */
    protected Vector preferredKeys = new Vector();

    /**
     * Called on creation.
     */
    RssItemWriter()
    {
        // Prefixes that isPreferredKey tests in this order; they are also the keys writeItem
        // reads.
        preferredKeys.add("rss:title");
        preferredKeys.add("rss:description");
        preferredKeys.add("atom:content");
        preferredKeys.add("atom:title");
    }

    @Override
    protected String getElementName()
    {
        return "item";
    }

    @Override
    protected String getNamespacePrefix()
    {
        return "rss";
    }

    @Override
    protected void writeItem(OutputStreamWriter outWriter)
            throws ConnectorException, IOException
    {
        ResultRow resultRow = getReader().getRow();
        StringBuffer output = new StringBuffer();

        String description = resultRow.get("rss:description");
        String title = resultRow.get("rss:title");

        // try to find some other keys if not exists
        if (description == null || description.equals(""))
            description = resultRow.get("atom:content");
        // The last fallback for the description is the text of the inherited content field.
        if (description == null || description.equals(""))
            description = content.toString();
        if (title == null || title.equals(""))
            title = resultRow.get("atom:title");
        // A title that is missing or empty under both keys becomes the fixed text Untitled Item,
        // so a title element always has a value.
        if (title == null || title.equals(""))
            title = "Untitled Item";

        appendElement(output, "title", title);
        appendElement(output, "description", description);

        outWriter.write(output.toString());
    }

    @Override
    protected boolean isPreferredKey(String key)
    {
        // Matches by prefix, so a key such as rss:titleExtra also counts as preferred; a null key
        // throws NullPointerException.
        for (int i = 0; i < preferredKeys.size(); i++)
        {
            if (key.startsWith((String)preferredKeys.get(i)))
            {
                return true;
            }
        }
        return false;
    }
}
