/*
 * Answers JDBC parameter metadata from a list of JSON records, reading the info:name, info:type,
 * info:datatype, info:columnsize and info:scale fields. Lookups index the list with the 1-based
 * JDBC index directly, so the record at position 0 is never read as a parameter and the count
 * starts at one less than the list size. A separate array holds type codes set by the caller,
 * indexed from 0, and it is recreated whenever the count changes.
 */
package SylaVik;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

class ReportParameterMetaData implements ParameterMetaData
{
    private static final String OUTPUT_TYPE = "output";

    private int paramCount;
    private int[] paramTypes;
    List<JsonRecord> params = null;

    public ReportParameterMetaData(List<JsonRecord> params)
    {
    	this.params = params;
        // An empty list gives a count of -1, and the array allocation then throws
        // NegativeArraySizeException, so the list needs at least one record.
        paramCount = params.size() - 1;
      
        paramTypes = new int[paramCount];

    }

    public String getParameterName(int parameterIndex) throws SQLException
    {
    	// Each lookup first checks that the index is between 1 and the count, so position 0 of the
    	// list is never used.
    	checkIndex(parameterIndex);

    	try
    	{
    		JsonRecord input = params.get(parameterIndex);
    		
    		return input.get("info:name");
    	}
    	catch(Exception ex)
    	{
    		// Any exception from the lookup is rethrown as a JdbcException with the same message.
    		throw new JdbcException(ex.getMessage());
    	}

    }

    public String getParameterClassName(int parameterIndex) throws SQLException
    {
        checkIndex(parameterIndex);
        return SalesforceSchemaUtils.toJavaClassName(getParameterType(parameterIndex));
    }

    public int getParameterCount() throws SQLException
    {
    	return paramCount;
    }

    public int getParameterMode(int parameterIndex) throws SQLException
    {
        checkIndex(parameterIndex);
        JsonRecord input = params.get(parameterIndex);
        
        try
        {
        	// Only the exact value "output" gives OUT mode; anything else, null included, gives
        	// IN.
        	if(!OUTPUT_TYPE.equals(input.get("info:type")))
        		return ParameterMetaData.parameterModeIn;
        	else
        		return ParameterMetaData.parameterModeOut;
        }
        catch(RsbException ex)
        {
        	throw new JdbcException(ex.getMessage());
        }
    }

    public int getParameterType(int parameterIndex) throws SQLException
    {
        checkIndex(parameterIndex);
        
        try
        {
        	JsonRecord input = params.get(parameterIndex);
        	String datatype = input.get("info:datatype");
        	
        	// A missing or empty datatype is treated as "string" before it is mapped to a
        	// java.sql.Types code.
        	if(datatype == null || datatype.length() <= 0)
        		datatype = "string";
        	
    	    return SalesforceSchemaUtils.toSqlType(datatype);
        }
        catch(RsbException ex)
        {
        	throw new JdbcException(ex.getMessage());
        }    
    }

    public String getParameterTypeName(int parameterIndex) throws SQLException
    {
        checkIndex(parameterIndex);
        int paramType = getParameterType(parameterIndex);
        return SalesforceSchemaUtils.toSqlTypeName(paramType);
    }

    public int getPrecision(int parameterIndex) throws SQLException
    {
        checkIndex(parameterIndex);
        JsonRecord input = params.get(parameterIndex);
        String columnSize = null;
        
        try
        {
        	columnSize = input.get("info:columnsize");
        	
        	// Without info:columnsize, the precision defaults to 2000.
        	if(columnSize == null)
        		columnSize = "2000";

        }
        catch(RsbException ex)
        {
        	throw new JdbcException(ex.getMessage());
        }
        
        return Integer.valueOf(columnSize);
    }

    public int getScale(int parameterIndex) throws SQLException
    {
        checkIndex(parameterIndex);

        JsonRecord input = params.get(parameterIndex);
        String scale = null;
        
        try
        {
        	scale = input.get("info:scale");
        	
        	// Without info:scale, the scale is 6.
        	if(scale == null)
        		return 6;
        }
        catch(RsbException ex)
        {
        	throw new JdbcException(ex.getMessage());
        }

        return Integer.valueOf(scale);
    }

    public int isNullable(int param) throws SQLException
    {
      // Every parameter is reported as nullable and signed, whatever its record holds.
      return ParameterMetaData.parameterNullable;
    }

    public boolean isSigned(int param) throws SQLException
    {
      return true;
    }

    /**
     * Caller provides the request parameter count.
     */
    void setParameterCount(int paramCount) throws SQLException
    {
        // The count may range from 0 to size-1, matching the records after position 0; with 4
        // records, 0 to 3 are accepted.
        if (paramCount < 0 || paramCount >= this.params.size())
            throw new JdbcException(ErrorFactory.format("Procedure may have at most ({0}) parameters.",
            		this.params.size()));

        this.paramCount = paramCount;
        // Replacing the array discards every type set earlier through setParameterType.
        paramTypes = new int[paramCount];
  
    }

    int getParameterTypeCode(int index) throws SQLException
    {        
    	checkIndex(index);
       
        // A slot that still holds 0 was never set, so VARCHAR is reported. The array is 0-based,
        // hence index-1.
        if(paramTypes[index - 1] == 0)
        	return Types.VARCHAR;

        return paramTypes[index-1];
    }

    void setParameterType(int index, int value) throws SQLException
    {    
        checkIndex(index);
        
        paramTypes[index-1] = value;
    }

    void checkIndex(int index) throws SQLException
    {
        // Uses the current count, so the valid range follows any setParameterCount call.
        int paramCount = getParameterCount();
        
        if (index < 1 || index > paramCount)
            throw new JdbcException(ErrorFactory.format("Index [{0}] in the parameter metadata is out of range.", index));
    }
    

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        if (iface.isInstance(this)) return iface.cast(this);
        throw new JdbcException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return iface.isInstance(this);
    }
}
