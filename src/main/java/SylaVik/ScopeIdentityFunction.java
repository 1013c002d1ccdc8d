package SylaVik;

import java.util.List;

/**
 * 
 * Identity custom function returning the last inserted identity column value.
 * Returns a value only if an explicit value has been passed on the table's 
 * primary key columns.
 *  
 */
class ScopeIdentityFunction extends ScalarFunction
{
	private final static String IDENTITY_NAME = "SCOPE_IDENTITY";
	
	private InternalConnection connection;
  
  	public ScopeIdentityFunction(InternalConnection connection) 
  	{
  		super(IDENTITY_NAME, "String", 0, 0);
    
  		this.connection = connection;
  	}
  
  	@Override
  	public String getIdentity(	JsonRecord dataContainer, FunctionContext contextParams, String[] parameters, 
  													  String[] parameterTypes) throws RsbException	
	{
		
		// If no table name is recorded from an earlier insert, the function returns null.
		String tableName = connection.lastTableName;
		
		if (tableName == null || tableName.length()==0)
			return null;					

    	try 
    	{
	    	// get table's columns and look for the key ones
	    	for (JsonRecord column : connection.getColumns(tableName, 0)) 
	    	{
	    		// The first key column with a value in the first row of the last insert keys
	    		// decides the result. If no keys were recorded, the function returns null.
	    		if (BooleanParser.isTrue(column.getString("ISKEY")))
	    		{
	    			// returns value passed to last insert statement
	    			String columnName = column.getString("COLUMN_NAME");
	    			List pkeyColValues = connection.getLastInsertKeys();
	    			if (pkeyColValues!=null && pkeyColValues.size()>0)
	    				return ((JsonRecord)pkeyColValues.get(0)).getString(columnName);
	    		}
			} 
    	}
  	    catch (Exception e) 
    	{
  	    	// An RsbException is rethrown as it is, and any other exception is wrapped with the
  	    	// function name.
  	    	throw e instanceof RsbException ? (RsbException) e : new RsbException(IDENTITY_NAME, e.getMessage(), e);
  	    }  		  		

    	return null;
  	}

}
