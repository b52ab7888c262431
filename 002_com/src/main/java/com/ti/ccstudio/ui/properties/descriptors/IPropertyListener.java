package com.ti.ccstudio.ui.properties.descriptors;

/**
 * This interface is used by the property descriptors to make the value of the
 * property known.
 * 
 *
 */
public interface IPropertyListener {

	/**
	 * Called by the editors that wants to make the change to the property
	 * value known.
	 * 
	 * @param id The property id given to the property descriptor
	 * @param value The new value of the property
	 */
	public void propertyChanged(Object id, Object value);
	
	/**
	 * Called by the editors that wants to make the change to the property
	 * value known, but only as the edit is being entered (not yet committed)
	 * 
	 * @param id The property id given to the property descriptor
	 * @param value The same new value of the property
	 */
	public void propertyChanging(Object id, Object value);
}
