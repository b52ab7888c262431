/*
 * Holds one arbitrary object, given at construction, and returns it unchanged through getElement.
 */
package com.ti.ccstudio.debug.sourcelookup;

/**
 * Wraps a source element.
 * 
 */
public class NullSourceElement
{
	private Object element;
	public NullSourceElement(Object element)
	{
		this.element = element;
	}
	
	public Object getElement()
	{
		return element;
	}
}
