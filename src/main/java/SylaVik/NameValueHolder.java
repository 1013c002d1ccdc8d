/*
 * Holds a key and a value, both starting empty, and a parent node that starts null.
 */
package SylaVik;

class NameValueHolder

	{

	String key;
	String value;
	TreeNode parent;

	NameValueHolder()
		{
		key = "";
		value = "";
		parent = null;
		}
	}
