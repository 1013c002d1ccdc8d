/*
 * Holds a MEMORYQUERY statement's table name and query text. It can be built directly or parsed
 * from tokens, and toSql writes it back as the keyword, a dialect-formatted identifier and a
 * formatted string literal.
 */
package SylaVik;

/**
 * Statement of the form: MEMORYQUERY table 'query'
 */
public class MemoryQuery extends SqlStatement
{
  public String value = null;

  public MemoryQuery()
  {  }
  
  /**
   * Sets an empty table name and leaves tableToken unset.
   */
  public MemoryQuery(String value)
  {
    tableName = "";
    this.value = value;
  }

  public MemoryQuery(String table, String value)
  {
    tableToken = new SqlToken(table, false, TokenType.Identifier);
    this.tableName = table;
    this.value = value;    
  }
  
  /**
   * Reads the table token first and then the quoted query string, before finishParse handles the
   * rest of the input.
   */
  public MemoryQuery(SqlParser parser) throws Exception
  {
    super();
    
    this.tableToken = parser.nextToken();
    this.tableName = tableToken.text;
    this.value = parser.nextString();
    
    finishParse(parser);
  }


  @Override
  public String toSql(SqlDialect dialect)
  {
    StringBuffer sb = new StringBuffer();
    
    sb.append("MEMORYQUERY");
    sb.append(' ');
    sb.append(SqlParser.formatToken(new SqlToken(tableName, TokenType.Identifier), dialect));
    sb.append(' ');
    sb.append(SqlParser.formatToken(new SqlToken(value, TokenType.Str), dialect));

    return sb.toString();
  }
  
  @Override
  protected SqlStatement copy()
  {
    // The copy builds a new identifier token from tableName.
    return new MemoryQuery(this.tableName, this.value);
  }
}
