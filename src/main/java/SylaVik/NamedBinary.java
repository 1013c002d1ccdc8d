/*
 * Pairs a name and an encrypted flag, both fixed at construction, with a byte array that setData
 * can replace.
 */
package SylaVik;

/**
 * A binary data item with a name.
 */
public class NamedBinary extends BaseBinary {

	private String name = "";
	private byte[] data = new byte[0];
	private boolean encrypted = false;

	public NamedBinary(String name, byte[] data, boolean encrypted) {
		this.name = name;
		this.data = data;
		this.encrypted = encrypted;
	}
	
	public String getName() {
		return name;
	}
	
	public byte[] getData(){
		return data;
	}
	
	public boolean isEncrypted(){
		return encrypted;
	}
	
	public void setData(byte[] val){
		// Replacement goes through ByteUtils.copy, while the constructor keeps the very array it
		// is given.
		data = ByteUtils.copy(val);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
	
}
