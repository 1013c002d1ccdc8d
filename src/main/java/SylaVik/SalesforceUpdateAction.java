/*
 * Updates one entity on the table named in the language service's _query record, and uses the
 * _connection record for the settings. It first tries a bulk path when usebulkapi is set, and
 * otherwise tries tryExecute. If neither reports success, it queries the table's columns, builds
 * new:column parameters from the item and sends an UpdateRequest with this object as the result
 * handler. Rows arrive through addResult, which collects them in results. At the end the results
 * are either passed to returnResults after a successful tryExecute, or reduced to the first row's
 * id and success flag on the item.
 */
package SylaVik;

import java.util.Vector;

public class SalesforceUpdateAction extends OperationBase  implements Operation, ResultHandler {

  /**
   * Only date and datetime columns are reformatted, by parsing the value and writing it with
   * dateFormat or dateTimeFormat; any other type returns the value unchanged. The caller
   * lowercases dataType, so the lowercase literals match.
   */
  private String formatValue(String dataType, String value) throws RsbException {
    String result = value;

    if (dataType.equals("xsd:date") || dataType.equals("xsd:datetime")) {
        DateTimeValue dtValue = DateTimeValue.parse(value);
        if (dataType.endsWith("xsd:datetime")) {
            result = dtValue.format(dateTimeFormat);
        } else if (dataType.endsWith("xsd:date")) {
            result = dtValue.format(dateFormat);
        }
    }
    return result;
  }

  public void execute(InputContext ctx) throws RsbException {
    initialize(ctx); 
    
    LanguageService ls = (LanguageService)item.getObject("language.service");
    JsonRecord cRec = ls.getRecord("_connection");  
    JsonRecord qRec = ls.getRecord("_query");
    
    // set the table name in the output parameters
    params.set("objectname", qRec.get("table"));    
    
    boolean bulkUsed = false;
    boolean success = false;
    
    // Only one of bulkUsed and success can become true. With the bulk flag off, bulkUsed stays
    // false, so a failed tryExecute leads into the column-based update below.
    if (AttributeUtil.toBoolean(cRec.get("usebulkapi"), false)) {
    	/*  If the connection asks for the Bulk API, run the update through it. */
    	bulkUsed = this.executeBulk("salesforceUpdateRow", this);
    } else {
    	success = tryExecute("salesforceUpdateRow", this);
    }
    
    // This path runs when the bulk API is off and tryExecute reports failure.
    if (!bulkUsed && !success) {
	    JsonRecord inpCols = ctx.getInput();    
	    AttributeUtil.copyAttributes(cRec, inpCols, false);
	
	    inpCols.set("query:table", qRec.get("table"));  
	    inpCols.set("connectionobject", cRec.get("connectionobject"));
	    

	    // Fetch the columns of the table and copy the passed values of the
	    // columns that can be updated; pseudo columns and read-only columns are skipped
	    String nullUpdates = "," + qRec.get("NullUpdates").toLowerCase().replaceAll("[^,]*\\.", "") + ",";
	    
	    JsonRecord[] jrRec = ((ExecutionContext)ctx).queryRecords(new ColumnsRequest(), inpCols);    
	    
	    for (int n = 0; n < jrRec.length; n++) { 
	        JsonRecord colRec = jrRec[n];
	        // Pseudo columns and read-only columns are skipped, so only writable columns can
	        // become new:column parameters.
	        if (!AttributeUtil.toBoolean(colRec.get("IsPseudoColumn"), false) && !AttributeUtil.toBoolean(colRec.get("IsReadOnly"), false)) { 
	            String colname = colRec.get("columnName").toLowerCase();
	            String dataType = colRec.get("int_dstype").toLowerCase();
	            if (item.getValue(colname) != null) {
	                String value = formatValue(dataType, item.getValue(colname));
	                params.set("new:" + colname, value);
	            } else {
	                // nullUpdates is lowercased, stripped of any table prefix up to a dot and
	                // wrapped in commas, so whole names match. For example, "Account.Phone,Fax"
	                // becomes ",phone,fax,", and a missing phone value is then sent as an empty
	                // string to clear it.
	                if (nullUpdates.indexOf("," + colname + ",") != -1) {
	                    params.set("new:" + colname, "");
	                }
	            }
	        }
	    }
	    

	    // the id of the entity to update
	    params.set("id", item.getValue("id"));
	    
	    // This will assign the connection object to be used for this session    
	    params.set("connectionobject", SessionConfigurer.getConnectionObject(ctx));
	    
	    
	    ((ExecutionContext)ctx).queryWithHandler(new UpdateRequest(), params, this);
    }
    // After the bulk or column-based paths, the first collected row is copied onto the item by
    // emitResults.
    if (success) {
    	returnResults(results);
    } else {
    	emitResults(results);
    }
    
  }

    public String describe() {

        StringBuffer tempBuff = new StringBuffer();
        
        tempBuff.append("<rsb:info                     desc='Updates an entity or set of entities on a given table.'>");
        tempBuff.append("<input name='*'               desc='Inputs may vary for various operations.' />");
        tempBuff.append("<output name='id'             desc='Id of the updated entity.' />");
        tempBuff.append("<output name='*'              desc='Entities may be returned with additional values.' />");        
        tempBuff.append("</rsb:info>");
        
        return tempBuff.toString();
    }

    /**
     * Every row received here is expected to be a RowWrapper; its Item is appended to results.
     */
    public void addResult(JsonRecord rec) throws RsbException {
		RowWrapper jrec = (RowWrapper)rec;
		Item r = jrec.getItem();
		results.add(r);
	}
    
	/**
	 * Only the first result is used: its id and sf:success attributes go onto the item, which is
	 * then pushed. When results are empty, nothing is pushed.
	 */
	private void emitResults(Vector results) throws RsbException {
		if (results.size() > 0) {	  
			Item r = (Item)results.get(0);
			item.setValue("id", r.getAttribute("id"));
			item.setValue("success", r.getAttribute("sf:success"));
			item.push();
		}
	}	    
}
