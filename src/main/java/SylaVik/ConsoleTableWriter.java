/*
 * Formats each record item as text and writes it to the context's output stream at once. In the
 * default mode each item becomes a block of sorted attribute lines. In compact mode the first item
 * fixes the column set and the header, and later items fill those columns. printRecord resets the
 * row strings, calls formatItem, adds the header only for the first item and flushes through
 * writeOutput. configure sets the mode and width, so it has to run before the first printRecord
 * for them to apply.
 */
package SylaVik;

import java.util.Arrays;
import java.util.Vector;

public class ConsoleTableWriter implements RecordWriter
	{

	private int maxWidth = 20;
	/**
	 * 0 gives left-aligned attribute blocks; 1, set by configure, gives right-aligned table
	 * columns.
	 */
	private int compactMode = 0;
	private int itemCount = 0;
	/**
	 * Stays null until the first compact item; it then holds the attribute names that every later
	 * row is read by.
	 */
	private Vector columnNames = null;
	private StringBuffer output = new StringBuffer();

	private int itemIndex = 0;
	private String headerRow = "";
	private String dataRow = "";

	private void formatItem(Item item)
		{
		Vector names = item.listAttributeNames(null,
			false);
		String[] attNames = new String[names.size()];
		for (int z = 0; z < names.size(); z++ )
			attNames[z]
				=
				(String) names.elementAt(z);

		Arrays.sort(attNames);

		// In this mode attributes without an element lookup are skipped, and names are sorted so
		// blocks list attributes alphabetically.
		if ( compactMode == 0 )
			{
			dataRow += "\n  ##### Item " + itemIndex + "#####\n";

			for (int i = 0; i < attNames.length; i++ )
				{
				String name = attNames[i];
				ElementState ms = AttributeUtil.lookupElement(name);
				if ( ms != null )
					{
					dataRow += "\n" + padText(name) + " : "
						+ joinValues(item.lookupValues(name,
							true));
					}
				}
			}
		else if ( columnNames == null )
			{
			// first row
			columnNames = new Vector();
			for (int i = 0; i < attNames.length; i++ )
				{
				String name = attNames[i];
				ElementState ms = AttributeUtil.lookupElement(name);
				if ( ms != null )
					{
					// A column is kept only when its element's text is not "rss"; the header shows
					// the element key rather than the attribute name.
					if ( ms.text
						== null || !ms.text
						.equals("rss") )
						{
						columnNames.add(name);
						headerRow += padText(ms.key);
						dataRow
							+=
							padText(joinValues(item
								.lookupValues(name,
									true)));
						itemCount++ ;
						}
					}
				}

			// itemCount was reset by printRecord, so 0 here means no attribute qualified for this
			// first item.
			if ( itemCount == 0 )
				{
				// no attribute qualified, so display all attributes
				for (int i = 0; i < attNames.length; i++ )
					{
					String name = attNames[i];
					ElementState ms = AttributeUtil.lookupElement(name);

					columnNames.add(name);
					headerRow += padText(ms == null ? name : ms.key);
					dataRow
						+=
						padText(joinValues(item
							.lookupValues(name,
								true)));
					itemCount++ ;
					}
				}
			}
		else
			{
			// Later items are read by the stored columns only, so an attribute missing from an
			// item yields an empty padded cell and extra attributes are dropped.
			for (int i = 0; i < columnNames.size(); i++ )
				{
				String name = (String) columnNames.elementAt(i);
				dataRow
					+=
					padText(joinValues(item
						.lookupValues(name,
							true)));
				}
			}
		}

	public void printRecord(ExecutionContext ctx,
		   Item crt)
		throws RsbException
		{
		itemCount = 0;
		itemIndex++ ;
		headerRow = "";
		dataRow = "";

		formatItem(crt);

		if ( itemIndex
			== 1 )
			{
			output.append(headerRow + "\n");
			}

		output.append(dataRow + "\n");

		writeOutput(ctx);

		}

	public void flush(ExecutionContext ctx)
		throws RsbException
		{
		writeOutput(ctx);
		}

	private void writeOutput(ExecutionContext ctx)
		throws RsbException
		{
		try
			{
			byte[] byData = CodecUtil.toBytes(output.toString());

			if ( ctx.outputStream
				!= null )
				{
				ctx.outputStream.write(byData);
				ctx.outputStream.flush();
				}

			// The buffer is replaced even when there is no output stream, so text is discarded
			// rather than kept for flush.
			output = new StringBuffer();
			}
		catch ( Exception e )
			{
			throw new RsbException( "rsb:console_repsonse",
				"Unable to write to the console."
					+
					"The write failed because of the following error."
					+ ExceptionUtils.describe(e) );
			}
		}

	private String joinValues(Vector v)
		{
		String str = "";
		if ( v
			!= null )
			{
			// A single value is returned unescaped; zero values give "" and several are joined
			// with commas, each value escaped for ',' with '/'.
			if ( v.size()
				!= 1 )
				{
				for (int i = 0; i < v.size(); i++ )
					{
					if ( i != 0 )
						str += ',';
					str += AttributeUtil.escape(
						(String) v.elementAt(i),
						new char[]
							{
							',' },
						'/');
					}
				}
			else
				{
				str = (String) v.elementAt(0);
				}
			}
		return str;
		}

	private String padText(String value)
		{
		String str;
		// Text of maxWidth characters or more is cut to maxWidth-6 characters plus " ...". With
		// width 20, a 25-character value becomes 14 characters plus " ..." (18), then gets 2
		// spaces of padding.
		if ( value.length()
			> ( maxWidth - 1 ) )
			str
				= value.substring(0,
					( maxWidth - 6 ) ) + " ...";
		else
			str = value;

		// Pads on the right in default mode and on the left in compact mode, so every cell is
		// exactly maxWidth wide.
		while ( ( maxWidth - str
			.length() ) > 0 )
			{
			if ( compactMode == 0 )
				str += " ";
			else
				str = " " + str;
			}

		return str;
		}

	public void handleError(ExecutionContext ctx,
		   RsbException error)
		throws RsbException
		{
		throw error;
		}

	public void configure(ExecutionContext ctx)
		throws RsbException
		{
		if ( ctx.options.compact
			)
			compactMode
				=
				1;

		String width = ctx.options.columnWidth
			;
		if ( width
			!= null )
			{
			// A parsed 0 keeps the current width. Anything below 10 becomes 10, which keeps
			// maxWidth-6 positive for the cut in padText; for example "5" gives 10.
			int num = AttributeUtil.parseInt(width);
			if ( num != 0 )
				maxWidth = num;
			if ( maxWidth < 10 )
				maxWidth = 10;
			}
		}
	}
