/*
 * Parses a stored procedure call of the form name(?, ?, ...) and renders it back as a {CALL ...}
 * escape. Each '?' argument becomes a generated column, and render emits one '?' per column. Any
 * argument other than '?' is rejected.
 */
package SylaVik;

public class StoredProcedureCall extends SqlStatement {
   public StoredProcedureCall() {
   }

   public StoredProcedureCall(SqlParser parser) throws Exception {
      this.parseProcedureName(parser);
      // Parentheses are optional; a bare name yields no parameter columns and renders as {CALL
      // name()}.
      if(parser.peek().equals("(")) {
         parser.next();
         if(parser.peek().equals(")")) parser.next(); // {call name()}: no parameters
         else this.parseParameters(parser);
      }

   }

   private void parseProcedureName(SqlParser parser) throws Exception {
      SqlToken token = parser.next();
      if(token.isEndOfStatement()) {
         throw parser.error(ErrorFactory.localize("Expected stored procedure name but statement ended prematurely."));
      } else {
         this.nameToken = token;
         this.tableName = this.name = token.text;
      }
   }

   /**
    * Alternates between '?' and ',' until ')', which must end the statement; for example, "(?, ?)"
    * adds two columns with consecutive @ numbers taken from parameterIndex.
    */
   private void parseParameters(SqlParser parser) throws Exception {
      while(true) {
         SqlToken token = parser.next();
         if(token.isEndOfStatement()) {
            throw parser.error(ErrorFactory.localize("Statement ended prematurely before \')\'."));
         }

         if(!token.equals(SqlToken.QUESTION_MARK)) {
            throw parser.error(ErrorFactory.localizeFormat("Expected \'?\' but found: {0}.", new Object[]{token.text}));
         }

         // each '?' becomes a generated parameter column "@<index>"
         SqlToken parameterToken = new SqlToken("@" + this.parameterIndex++, TokenType.Identifier);
         this.columns.add(new SelectColumn(parameterToken.text, "", parameterToken));
         token = parser.peek();
         if(token.equals(")")) {
            parser.next();
            // Any token after ')' is a syntax error that names that token.
            if(parser.atEnd()) {
               return;
            }

            throw parser.error(ErrorFactory.localizeFormat("Syntax error near [{0}]", new Object[]{parser.peek().text}));
         }

         if(!token.equals(",")) {
            throw parser.error(ErrorFactory.localizeFormat("Expected \',\', found \'{0}\'", new Object[]{token.text}));
         }

         parser.next();
      }
   }

   @Override
   public String render(SqlDialect dialect) {
      StringBuilder builder = new StringBuilder();
      // For two columns this builds {CALL <name quoted by the dialect>(?, ?)}.
      builder.append("{").append("CALL ").append(dialect.quoteIdentifier(this.name)).append("(");

      for(int i = 0; i < this.columns.size(); ++i) {
         if(i > 0) {
            builder.append(", ");
         }

         builder.append("?");
      }

      builder.append(")}");
      return builder.toString();
   }
}
