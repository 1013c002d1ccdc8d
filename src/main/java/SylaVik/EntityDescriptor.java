/*
 * A descriptor that also records the EntityType property from the bag it is built from; the
 * no-argument form leaves the type empty.
 */
package SylaVik;

public class EntityDescriptor
  extends DescriptorBase
{
  private String entityType = "";
  
  public EntityDescriptor() {}
  
  public EntityDescriptor(String name, PropertyBag properties)
  {
    super(name, properties);
    this.entityType = properties.getProperty("EntityType");
  }
  
  public String getEntityType()
  {
    return this.entityType;
  }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
