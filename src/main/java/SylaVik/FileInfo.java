package SylaVik;

import java.util.StringTokenizer;
import java.util.Vector;

/****************************************************************************

 Description:

 This class represents a file header and the values corresponding
 to that header.

*****************************************************************************/

class FileInfo
{
    /*************************************************************************

     Fields

    *************************************************************************/

    /** The columns. */
    private String[] columns = null;
    /** The header name for this set of columns. */
    private String header = null;
    /** Whether the FileInfo is valid or not. */
    private boolean valid = false;
    /** Size of the file. */
    private long size = 0;
    /** Time of the file. */
    private String fileTime = "";
    /** Name of the file. */
    private String fileName = "";

    /*************************************************************************

     Constructor

    *************************************************************************/

    /**
     * Constructs a new FileInfo using the following header.
     * @param header Header.
     */
    FileInfo(String header)
    {
        // A null header throws NullPointerException from StringTokenizer, so no FileInfo is built.
        setHeader(header);
    }

    /*************************************************************************

     Attribute Modifiers

    *************************************************************************/

    /**
     * Get the header setting.
     * @return header.
     */
    public String getHeader()
    {
        return header;
    }

    /**
     * Sets the header and splits it into column names.
     * @param header Header setting.
     */
    public void setHeader(String header)
    {
        // Create a vector to make up for the array
        // in the next step.
        Vector columns = new Vector();

        // Generate columns.
        StringTokenizer tokenizer = new StringTokenizer(header, " ;");
        // Spaces and semicolons both split the header, and runs of them give no empty tokens. For
        // example, "filename; filesize" gives two columns.
        while (tokenizer.hasMoreTokens() == true)
        {
            // Spaces are already delimiters, so trim only strips other whitespace such as tabs.
            columns.add(tokenizer.nextToken().trim());
        }

        // Set the column array.
        this.columns = (String[])columns.toArray(new String[0]);

        // The raw header is kept as given. Only the columns array is used for parsing.
        this.header = header;
    }

    /*************************************************************************

     Information

    *************************************************************************/

    /**
     * Check if this FileInfo is valid.
     * @return true if valid;
     */
    public boolean isValid()
    {
        // Stays false until parseValues has run to the end at least once.
        return valid;
    }

    /*************************************************************************

     Output

    *************************************************************************/

    /**
     * Returns the size of this file in bytes.
     * @return File size.
     */
    public long getSize()
    {
        return size;
    }

    /**
     * Returns the file time, in String format.
     * @return File date.
     */
    public String getFileTime()
    {
        return fileTime;
    }

    /**
     * Return name of the file this FileInfo is for.
     * @return File name.
     */
    public String getFileName()
    {
        return fileName;
    }

    /*************************************************************************

     Operations

    *************************************************************************/

    /**
     * Parses a line of values against the header columns.
     * @param values Line of values.
     */
    public void parseValues(String values)
    {
        // Number of columns.
        int colCount = columns.length;

        // Get line data.
        StringTokenizer tokenizer = new StringTokenizer(values, " ;");

        // Values are matched to columns by position, and column names are compared
        // case-insensitively. Extra values are ignored, and a short line stops early, leaving the
        // later fields unchanged.
        for (int i = 0;i < colCount && tokenizer.hasMoreTokens();i++)
        {
            String token = tokenizer.nextToken();
            String columnName = columns[i];
            if (columnName.equalsIgnoreCase("filename"))
            {
                fileName = token;
            }
            else if (columnName.equalsIgnoreCase("filetime"))
            {
                // fileTime is never cleared, so repeated filetime columns, and repeated calls,
                // keep appending. For example, two filetime columns with values "a" and "b" give
                // "a b".
                if (fileTime.length() > 0)
                {
                    // Add a space to separate.
                    fileTime += " ";
                }

                // Add time value.
                fileTime += token;
            }
            else if (columnName.equalsIgnoreCase("filesize"))
            {
                // A non-numeric size throws NumberFormatException. valid then stays unchanged,
                // while fields from earlier columns are already set.
                size = Long.parseLong(token);
            }
        }
        // Set after any completed pass, even when no column matched or the line was empty.
        valid = true;
    }
}
