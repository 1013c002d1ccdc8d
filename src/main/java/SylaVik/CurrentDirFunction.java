package SylaVik;

import java.io.File;
import java.io.IOException;

public class CurrentDirFunction implements Described{

	public String getInfo(){
		return "<rsb:info title='[rss:attr | getcwd()]' desc='Returns the current working directory.'>" +
				"<ns prefix='Path'           name=http://www.acmesoft.example/formatters/path />" +
				"<output desc='The current working directory.'/>" +
				"</rsb:info>";	
	}

	/**
	 * Return the current working directory.
	 * <p>
	 * Usage: <br>
	 * &nbsp;&nbsp;&nbsp;&nbsp;[rss:attr | getcwd()]
	 * @param data The attribute data.
	 * @param parms The function parms.
	 * @return The canonical path of the current directory.
	 */
	public String evaluate(String[] data, String[] parms) throws RsbException{
		try{
			// The canonical path is absolute with "." resolved. An I/O failure becomes an
			// RsbException that names this function as its source.
			return new File( "." ).getCanonicalPath();
		}catch(IOException e){
			throw new RsbException(RsbUtil.sourceName(this), "Could not get current directory: "+RsbUtil.describeError(e));
		}
	}
}
