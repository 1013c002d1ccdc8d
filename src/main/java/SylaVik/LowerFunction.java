/*
 * SQL LOWER function: getInfo supplies its description and evaluate lowercases its single
 * argument.
 */
package SylaVik;

public class LowerFunction extends BaseFunction implements Described{

	public String getInfo() {
		return "<rsb:info " +
				"title='LOWER ( character_expression )' " +
				"desc='Returns the character expression with the uppercase character data converted to lowercase.'>" +
				"<ns prefix=SqlString         name=http://www.acmesoft.example/formatters/string />" +
				"<input name='character_expression' desc='The character expression.' required='true' />" +
				"<output desc='The string in lowercase.'/>" +
				"</rsb:info>";
	}
	
	@Override
	public String evaluate(String args[]) throws RsbException {
		
		// Exactly one argument is accepted; zero or two throw. A null argument returns null, and
		// toLowerCase() uses the default locale, so "ABC" gives "abc".
		if(args.length!=1){
			throw ErrorFactory.create("lower", "You must set one parameter.", new Object[0]);
		}
		if(args[0]==null){
			return null;
		}
		return args[0].toLowerCase();
	}
}
