/*
 * Writes results as a JSONP call of the form
 * callback({"data":[[...],...],"columnnames":[...],"columntypes":[...]}). writeStart must run
 * first: it finds the table, resolves the column list and opens the call. writeRecord then adds
 * one array of quoted values per row. writeEnd closes the data and lists each column name with its
 * type, defaulting to "string". Column order is fixed by resolveColumns, except that a "*" column
 * lets each record add new attribute names.
 */
package SylaVik;

import java.util.Hashtable;
import java.util.Vector;

public class JsonResultWriter
        extends ResultWriterBase
        implements ResultWriter
{

    public static final String JAVASCRIPT_MIME_TYPE = "application/javascript";

    /**
     * Set from the context's result item on the first writeStart, and kept on later ones.
     */
    public Item rootRecord = null;
    private TableInfo currentTable = null;

    /**
     * Set when the table declares a "*" column. Each record's attribute names are then merged into
     * columnNames.
     */
    private boolean allColumns = false;
    private Vector columnNames = new Vector();
    private Hashtable columnTypes = new Hashtable();
    /**
     * Used to put a comma before every row except the first.
     */
    private boolean firstRecord = true;

    @Override
    public void writeRecord(ExecutionContext ctx, Item r)
            throws ConnectorException
    {
        if (!firstRecord) {
            output.append(",");
        }
        output.append("[");

        Vector cols = null;

        // New names are appended in first-seen order. Each row writes only the columns known at
        // that moment.
        if (allColumns) {
            cols = r.listAttributeNames(null, false);
            for (int i = 0; i < cols.size(); i++) {
                if (!columnNames.contains(cols.get(i)))
                    columnNames.add(cols.get(i));
            }
        }

        for (int i = 0; i < columnNames.size(); i++) {
            if (i > 0) output.append(",");

            output.append("\"");
            // Every cell is written as an escaped JSON string, whatever the column's type.
            output.append(escape(r.getAttribute((String) columnNames.get(i))));
            output.append("\"");
        }

        output.append("]");
        firstRecord = false;

        flush(ctx);
    }

    @Override
    public void writeStart(ExecutionContext ctx)
            throws ConnectorException
    {
        if (rootRecord == null)
            rootRecord = ctx.getResultItem();

        // A running script's table takes priority. Without one, the table is looked up by the root
        // item's _opname attribute. If neither gives a table, no columns are pre-resolved.
        if (ctx.state.scriptStack.size() > 0) {
            Script script = (Script) ctx.state.scriptStack.peek();

            if (script != null)
                currentTable = script.getTable();
        } else {
            String opName = rootRecord.getAttributeValue("_opname", false);
            if (opName != null) {
                currentTable = (TableInfo) ctx.state.tables.get(opName);
            }
        }

        resolveColumns();

        output.append(ctx.state.callback);
        output.append("({\"data\":[");
    }

    @Override
    public void writeEnd(ExecutionContext ctx)
            throws ConnectorException
    {
        output.append("],");
        output.append("\"columnnames\":["); // column names
        for (int i = 0; i < columnNames.size(); i++) {
            if (i > 0) output.append(",");
            output.append("\""); output.append(escape(columnNames.get(i).toString())); output.append("\"");
        }
        output.append("],\"columntypes\":["); // column types
        for (int i = 0; i < columnNames.size(); i++) {
            if (i > 0) output.append(",");

            String type = "string";
            String columnName = (String)columnNames.get(i);
            if (columnTypes.containsKey(columnName))
                type = (String)columnTypes.get(columnName);

            output.append("\""); output.append(escape(type)); output.append("\"");
        }

        output.append("]})");

        flush(ctx);
    }

    /**
     * Wraps the base class's error output in the callback, so the response is still a JSONP call.
     */
    @Override
    public void writeError(ExecutionContext ctx, ConnectorException ex) throws ConnectorException {
        output.append(ctx.state.callback);
        output.append("(");

        super.writeError(ctx, ex);

        output.append(")");
        flush(ctx);
    }

    /**
     * Custom columns are used when present and non-empty, otherwise the table's columns. Names are
     * lowercased, and a type is recorded only when it is non-empty.
     */
    private void resolveColumns()
            throws ConnectorException
    {
        if (currentTable == null)
            return;

        Vector columns = new Vector();

        if (currentTable.customColumns != null && currentTable.customColumns.size() > 0)
            columns = currentTable.customColumns;
        else if (currentTable.columns != null)
            columns = currentTable.columns;

        for (int i = 0; i < columns.size(); i++) {
            ColumnInfo col = (ColumnInfo) columns.get(i);
            String colName = col.name.toLowerCase();

            if (colName.equals("*")) {
                allColumns = true;
            } else {
                columnNames.add(colName);
                if (col.type != null && col.type.length() > 0)
                    columnTypes.put(colName, col.type);
            }
        }

        // typed metadata columns on the first child item replace the columns found above
        if (rootRecord.getChildren().size() > 0) {
            Item rootItem = (Item) rootRecord.getChildren().elementAt(0);
            Vector metaTypeNodes = rootItem.listAttributeNames("prov:*@type", false);
            if (metaTypeNodes.size() > 0) {
                columnNames.clear();
                for (int i=0; i<metaTypeNodes.size(); i++) {
                    String metaColumnName = (String) metaTypeNodes.elementAt(i);
                    // The slice strips the "prov:" prefix and the "@type" suffix. For
                    // "prov:amount@type" (16 characters) it takes substring(5, 11), giving
                    // "amount". A type already found in the table columns is kept over the
                    // metadata one.
                    int start = 5;
                    int end = metaColumnName.length() - 5;
                    String columnName = metaColumnName.substring(start, end);
                    columnNames.add(columnName);
                    if (!columnTypes.containsKey(columnName)) {
                        String type = rootItem.getAttribute(metaColumnName);
                        columnTypes.put(columnName, type);
                    }
                }
            }
        }
    }
}
