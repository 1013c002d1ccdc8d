/*
 * Stands in for whichever item the execution context reports as current. Every overridden method
 * looks up context.currentItem() at call time, forwards its arguments unchanged and returns that
 * item's result. The overridden methods never touch this object's own inherited item state, so one
 * instance can be handed out once and still follow the context as its current item changes.
 */
package SylaVik;

import java.util.HashMap;
import java.util.Vector;

/**
 * An item that forwards every call to the current item of its context.
 */

public class DelegatingItem extends Item
{
    /**
     * The only link to real data. It must be non-null, and its current item must be set before any
     * forwarded call, or the call fails with a NullPointerException.
     */
    private ExecutionContext context = null;
    String separator = "_";
    
    public DelegatingItem(ExecutionContext context)
    {
    	this.context = context;
    }
    
    @Override
    public void setProperty(String aKey, String aValue)
    {
    	// The current item is looked up again on every call rather than cached, so two consecutive
    	// calls can reach different items if the context moves between them.
    	context.currentItem().setProperty(aKey, aValue);
    }
    
	@Override
	public void addChild(Item aChild)
	{
		context.currentItem().addChild(aChild);
	}
	
	@Override
	public void addAttribute(String aAttrName, String aAttrValue) throws RsbException
	{
		context.currentItem().addAttribute(aAttrName,aAttrValue);
	}
	
	@Override
	public void clearAttribute(String aAttrName) throws RsbException
	{
		context.currentItem().clearAttribute(aAttrName);
	}
	
	
	@Override
	public void  clearChildren(){
		context.currentItem().clearChildren();
	}
	
	
	@Override
	public Item subset(String aQuery, boolean assertRecs) throws RsbException
	{
		// The returned Item is whatever the current item produces, so later changes of the
		// context's current item do not redirect it.
		return context.currentItem().subset(aQuery,assertRecs);
	}
	
	@Override
	public void copyFrom(Item aSrc, boolean assertRecs) throws RsbException
	{
		context.currentItem().copyFrom(aSrc,assertRecs);
	}
	
	
	@Override
	public String  getAttributeValue(String aAttrName, boolean aAssertRecs) throws RsbException
	{
		return context.currentItem().getAttributeValue(aAttrName, aAssertRecs);
	}
	
	
	@Override
	public String getIndexedValue(String aAttrName, boolean aAssertRecs, int aIndex) throws RsbException
	{
		return context.currentItem().getIndexedValue(aAttrName, aAssertRecs, aIndex);
	}
	
	@Override
	public int  countValues(String aName, boolean aAssertRecs) throws RsbException
	{
		return context.currentItem().countValues(aName, aAssertRecs);
	}
	
	
	@Override
	public Vector lookupValues(String aName, boolean aAssert)
	{
		return context.currentItem().lookupValues(aName, aAssert);
	}
	
	@Override
	public String  getFirstValue(String aName, boolean aAssert)
	{
		return context.currentItem().getFirstValue(aName, aAssert);
	}
	
	@Override
	public Vector  getChildList()
	{
		return context.currentItem().getChildList();
	}
	 
	@Override
	public String  getProperty(String aKey)
	{
		return context.currentItem().getProperty(aKey);
	}
	
	
	@Override
	public HashMap  getProperties(){
		return context.currentItem().getProperties();
	}
	
	
	@Override
	public Vector  listAttributeNames(String aPrefix, boolean aAssert)
	{
		return context.currentItem().listAttributeNames(aPrefix, aAssert);
	}
	
	
	@Override
	public void  removeProperty(String aKey, String aValue) throws RsbException
	{
		context.currentItem().removeProperty(aKey, aValue);
	}

	
	@Override
	public boolean tryAssign(String aName, String aValue)
	{
		// The boolean result comes straight from the current item, with no handling of its own.
		return context.currentItem().tryAssign(aName,aValue);
	}
	
	
	@Override
	public void assignAttribute(String aAttrName, String aAttrValue) throws RsbException
	{
		context.currentItem().assignAttribute(aAttrName,aAttrValue);
	}
	
	
	@Override
	public void putValue(String aName, String aValue)
	{
		context.currentItem().putValue(aName, aValue);
	}
	
	
	@Override
	public void  putValues(String aName, Vector aValues)
	{
		context.currentItem().putValues(aName, aValues);
	}
	
	@Override
	public void replaceChildren(Vector aChildList)
	{
		context.currentItem().replaceChildren(aChildList);
	}
    
}
