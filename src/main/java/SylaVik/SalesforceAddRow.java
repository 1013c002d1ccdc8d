package SylaVik;

import java.util.Vector;

public class SalesforceAddRow extends OperationBase implements
        OperationInfo, ResultHandler
{
    /**
     * Writes one row as an add or an upsert. It tries the bulk or the input operation first, then
     * falls back to a column-driven add or upsert.
     */
    public void addRow(InputContext input) throws ConnectorException
    {
        prepare(input);

        String entityAction = "salesforceAddRow";

        // Get the language service.
        LanguageService language = (LanguageService)context.getService("language.service");

        // Get hidden connection and query parameter.
        ResultRow hiddenConnection = language.getHidden("_connection");
        ResultRow hiddenQuery = language.getHidden("_query");

        // Check to see if the external ID column is set.
        // If so, switch the action to upsert.
        parameters.set("objectname", hiddenQuery.get("table"));
        // An explicit externalidcolumn input takes precedence over the IsUpsert flag of the hidden
        // query.
        if (!StringUtil.isEmpty(input.getValue("externalidcolumn")))
        {
            // Set the external id column value.
            parameters.set("externalidcolumn", input.getValue("externalidcolumn"));

            // Switch to upsert action.
            entityAction = "salesforceUpsertRow";
        }
        else if (hiddenQuery.get("IsUpsert").equals("true"))
        {
            // Set the default external id column to Id.
            parameters.set("externalidcolumn", "id");

            // Switch to upsert action.
            entityAction = "salesforceUpsertRow";
        }

        // Whether the bulk or the input operation handled the row.
        boolean useBulkSuccess = false;
        // At most one of these flags can end up true, since only one of the two paths below runs.
        boolean useInputSuccess = false;

        // ---------------- Use Bulk API Section ------------- //

        boolean usebulkapi = StringUtil.toBoolean(
                hiddenConnection.get("usebulkapi"), false);

        // If the user has selected the bulk API, use it.
        if (usebulkapi)
        {
            useBulkSuccess = tryBulk(entityAction, this);
        }


        // ---------------- Use Non Bulk API Section ------------- //

        // Otherwise use the input operation.
        else
        {
            useInputSuccess = tryInputs(entityAction, this);
        }

        // Method didn't succeed.
        if (!useBulkSuccess && !useInputSuccess)
        {
            // Runs only when the chosen path reported no success.
            ResultRow qParams = input.getQueryParameters();

            // Copy the connection settings into the query parameters.
            StringUtil.copyValues(hiddenConnection, qParams, false);

            // Set the queryParams table to the table being written.
            qParams.set("query:table", hiddenQuery.get("table"));
            qParams.set("connectionobject", hiddenConnection.get("connectionobject"));

            // Fetch the columns of the table.
            results.clear();
            ((OperationRunner)input).run(new ColumnQuery(), qParams, this);

            // Creating or Upserting
            for (int i = 0; i < results.size(); i++)
            {
                Item item = (Item)results.elementAt(i);

                // Use writable columns, and the external id column when upserting.
                if (!StringUtil.toBoolean(
                        item.getAttribute("IsPseudoColumn"), false) &&
                        !StringUtil.toBoolean(item.getAttribute("IsReadOnly"), false) ||
                        entityAction.equals("salesforceUpsertRow") &&
                        parameters.get("externalidcolumn").toLowerCase().equals(
                                item.getAttribute("columnname").toLowerCase()))
                {
                    String columnName = item.getAttribute("columnName");
                    String tablecolumnName = item.getAttribute("int_dstype").toLowerCase();

                    // Only columns with an input value are added.
                    if (context.getInput(columnName) != null)
                    {
                        String val = context.getInput(columnName);

                        // Process Date details
                        if (tablecolumnName.equals("xsd:date") || tablecolumnName.equals("xsd:datetime"))
                        {
                            DateTimeValue dtv = DateTimeValue.parse(val);
                            if (tablecolumnName.endsWith("xsd:datetime"))
                            {
                                val = dtv.format(dateTimeFormat);
                            }
                            else if (tablecolumnName.endsWith("xsd:date"))
                            {
                                val = dtv.format(dateFormat);
                            }
                        }

                        // Set the value for the addRowParam...
                        parameters.set("new:" + columnName, val);
                    }
                }
            }

            // Store the connection object in the parameters.
            parameters.set("connectionobject", SessionConfigurer.getConnectionObject(input));

            // Run the add or upsert operation.
            results.clear();
            ((OperationRunner)input).run(OperationBase.createOperation(entityAction),
                    parameters, this);
        }

        // Emit values.
        if (useInputSuccess)
        {
            // The input path may return several entities and emits them all. Every other outcome
            // emits at most the first one.
            emitAll(results);
        }
        else
        {
            emitFirstRow(results);
        }
    }

    public String describe()
    {
        StringBuffer description = new StringBuffer();
        description.append("<rsb:info                     desc='Adds a " +
                "new entity or set of entities to a given table.'>");
        description.append("<input name='*'               desc='Inputs may vary for various " +
                "operations.' />");
        description
                .append("<output name='id'             desc='Id of the inserted entity.' />");
        description.append("<output name='*'              desc='Entities may be returned with " +
                "additional values.' />");
        description.append("</rsb:info>");
        return description.toString();
    }

    /**
     * Called once per returned row. The row must be a RowWrapper, or the cast throws
     * ClassCastException.
     */
    public void collectRow(ResultRow row) throws ConnectorException
    {
        Item entity = ((RowWrapper)row).getItem();
        results.add(entity);
    }

    /**
     * Emit the first row in a list, if there is one.
     *
     * @param entities Vector The entities to process.
     *
     * @throws ConnectorException on errors.
     */
    private void emitFirstRow(Vector entities) throws ConnectorException
    {
        // An empty result pushes no output at all.
        if (entities.size() > 0)
        {
            Item entity = (Item)entities.get(0);
            context.setOutput("id", entity.getAttribute("id"));
            context.setOutput("success", entity.getAttribute("sf:success"));
            context.pushOutput();
        }
    }
}
