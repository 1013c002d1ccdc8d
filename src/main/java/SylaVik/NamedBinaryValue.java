package SylaVik;

public class NamedBinaryValue extends BaseValue
	{

	private String name;

	/**
	 * Holds the value as text in a buffer whose charset is set in the constructor.
	 */
	private TextBuffer buffer = new TextBuffer();

	private String description;


	/**
	 * Constructor for the NamedBinaryValue class
	 */
	public NamedBinaryValue()
		{
		// Defaults are empty strings, so name and description are never null unless set later.
		this("",
				"",
				"");
		}
	/**
	 * Constructor for the NamedBinaryValue class
	 * @param varName
	 * @param varValue
	 */
	public NamedBinaryValue(String varName,
			 String varValue)
		{
		this(varName,
				varValue,
				"");
		}
	/**
	 * Constructor for the NamedBinaryValue class
	 * @param varName     Name of the Binary Value
	 * @param varValue    Value of the Binary Value
	 * @param description Description of the Binary Value
	 */
	public NamedBinaryValue(String varName,
			 String varValue,
			 String description)
		{
		name = varName;
		buffer.setCharset("UTF8");
		// The value goes into the buffer only after its charset is chosen.
		buffer.setText(varValue);
		this.description
			=
			description;
		}
	/**
	 * Method to obtain the name of the Binary Value
	 * @return Binary Value name
	 */
	public String getName()
		{
		return name;
		}
	/**
	 * Method to obtain the value of the Binary Value
	 * @return Binary Value value
	 */
	public String getValue()
		{
		return buffer.getText();
		}
	/**
	 * Method to obtain a segment of the Binary Value
	 * @param startPos   Start position of the Binary Value segment
	 * @param segLength  Length of the Binary Value segment
	 * @return Segment of the Binary Value
	 */
	public byte[] getSlice(int startPos,
				 int segLength)
		{
		// Converts the length into an end position: start 4 with length 3 asks the buffer for
		// positions 4 up to 7.
		return buffer.getBytes(startPos,
			startPos + segLength);
		}
	/**
	 * Method to obtain the length of the Binary Value
	 * @return Length of the Binary Value
	 */
	public int getLength()
		{
		// Reports the buffer's length, which can differ from getValue().length() for non-ASCII
		// text.
		return buffer.getLength();
		}
	/**
	 * Method to obtain the description of the Binary Value
	 * @return Binary Value Description
	 */
	public String getDescription()
		{
		return this.description;
		}
	/**
	 * Method to set the name of the Binary Value
	 * @param varName   Name of the Binary Value
	 */
	public void setName(String varName)
		{
		name = varName;
		}
	/**
	 * Method to set the value of the Binary Value
	 * @param varValue  Value of the Binary Value
	 */
	public void setValue(String varValue)
		{
		buffer.setText(varValue);
		}
	/**
	 * Method to set the description of the Binary Value
	 * @param description  Description of the Binary Value
	 */
	public void setDescription(String description)
		{
		this.description
			=
			description;
		}
	/**
   * Creates a new object that is a copy of the current instance
   */
	@Override
	public Object clone()
			throws CloneNotSupportedException
		{
		return super.clone();
		}

	};
