package SylaVik;

/**
 *
 * IndexedHolder - holds a position into an array of index entries.
 *
 */
public abstract class IndexedHolder
{
    /**
     * The current position.
     */
    protected int position;

    /**
     * The backing array.
     */
    protected IndexEntry[] entries;

    /**
     * Sets the current position, after checking it against the entries.
     * @param rec Entry index
     * @throws DigestException if the index check fails
     */
    public void setPosition(int rec) throws DigestException
    {
        // The check runs before the assignment, so an index that is rejected with an exception
        // leaves the old position in place.
        if (!ArrayIndexUtil.isValidIndex(entries, rec))
        {
            ArrayIndexUtil.reportInvalidIndex(entries);
        }

        position = rec;
    }
}
