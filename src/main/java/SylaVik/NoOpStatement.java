package SylaVik;

public class NoOpStatement extends SqlStatement
{
	public NoOpStatement()
	{
	}

	/**
	 * Checks the parser's current token and throws a QueryException
	 * unless the token is valid.
	 *
	 * @exception Exception on errors.
	 */
	public NoOpStatement(SqlParser parser)
			throws Exception
	{
		SqlToken token = parser.currentToken();

		// Only validity is checked here; the parser is not advanced.
		if (!token.isValid())
		{
			// get the data for the current lexical token.
			throw ErrorFactory.create(
					"QueryException", "Unexpected token encountered: " +
					"[{0}].", new Object[] {token.text});
		}
	}
}
