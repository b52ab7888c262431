package com.ti.ccstudio.debug.cacheview.symbols;

import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;

/**
 * 
 * This class is the symbol line creator object.  To help with
 * this, it keeps current values for all of these items:
 * 
 * 1. The ID
 * 
 *
 * ************************************************************************
 */
public class CtrvSymbolDisplayHdlrCreator implements IFactoryObjectCreator
{
	

	/**
	 * ************************************************************************
	 *
	 * This constructor will create an instance of this object.
	 *
	 * ************************************************************************
	 */ 
	public CtrvSymbolDisplayHdlrCreator()
	{

	}
	
	
	/**
	 * ************************************************************************
	 *
	 * This method will create a new CtrvSymbolDisplayHdlr object.
	 * 
	 * @return an object created by this creator.
	 *
	 * ************************************************************************
	 */ 
	public IFactoryCreatedObject createObject()
	{
		// Post-increment gives the first object id 0, and each later object gets the next value.
		// Ids are unique only within this one creator.
		return new CtrvSymbolDisplayHdlr(id++);
	}
	
	
	/**
	 * ID given to the next created object.  
	 */ 
	private long id = 0;
}
