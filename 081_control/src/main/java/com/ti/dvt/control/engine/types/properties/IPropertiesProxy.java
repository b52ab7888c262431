package com.ti.dvt.control.engine.types.properties;

/**
 * An ordered set of properties; explicitCommit applies the edited values to their owner.
 */
public interface IPropertiesProxy
{
	int getCount();

	/**
	 * index runs from 0 to getCount() - 1; the property dialog skips a null item.
	 */
	IPropertyProxy getItem(int index);

	Object getAdapter(Class adapter);

	void explicitCommit();
}
