/*
 * Holds one column's metadata (key, name, description, count and a string value) and notifies an
 * optional ValueChangeListener whenever setValue runs. Equality compares the key with another
 * descriptor's key or with a bare ItemKey.
 */
package SylaVik;

public class ColumnDescriptor2
  extends ItemBase
{
  ItemKey key = null;
  String name = "";
  String description = "";
  int count = 0;
  String value = "";
  String note = "";
  int flags = 0;
  String availability = "Available.";
  ValueChangeListener listener = null;
  
  /**
   * The listener may be null, in which case setValue only stores the value.
   */
  public ColumnDescriptor2(ValueChangeListener listener)
  {
    this.value = "";
    this.key = null;
    this.description = "";
    this.name = "";
    this.count = 0;
    this.listener = listener;
  }
  
  public ColumnDescriptor2()
  {
    this(null);
  }
  
  @Override
  public boolean equals(Object other)
  {
    // Requires key to be set; a null key throws NullPointerException here.
    if ((other instanceof ColumnDescriptor2)) {
      return this.key.equals(((ColumnDescriptor2)other).key);
    }
    if ((other instanceof ItemKey)) {
      return this.key.equals(other);
    }
    return false;
  }
  
  @Override
  public int hashCode()
  {
    return super.hashCode();
  }
  
  public String getValue()
  {
    return this.value;
  }
  
  public String getTitle()
  {
    return this.key.title;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public int getCount()
  {
    return this.count;
  }
  
  public void setValue(String value)
  {
    this.value = value;
    // The listener is called after the field is updated, so it sees the new value through
    // getValue.
    if (this.listener != null) {
      this.listener.valueChanged(this);
    }
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
