/*
 * The base proxy for one debug-server property. Name, description and flags are read from the
 * delegate. With a null delegate it reads as disabled, not editable, and with empty name and
 * description. Typed subclasses add value access.
 */
package com.ti.dvt.control.engine.activities.debugserver.properites;

import com.ti.debug.genericproperties.IProperties;
import com.ti.debug.genericproperties.IProperty;
import com.ti.dvt.control.engine.types.properties.IPropertiesProxy;
import com.ti.dvt.control.engine.types.properties.IPropertyProxy;

public class PropertyProxy implements IPropertyProxy {
	
	IProperty propertyDelegate;


	public PropertyProxy(IProperty property){
		propertyDelegate = property;
	}

	public boolean disabled() {
		return (propertyDelegate != null ? propertyDelegate.disabled() : true);	}

	public boolean editable() {
		return (propertyDelegate != null ? propertyDelegate.editable() : false);
	}

	/**
	 * Equal when it is the same proxy or the same delegate. Otherwise the delegate compares itself
	 * with the other proxy's adapted IProperty, and a null delegate counts as unequal.
	 */
	public boolean equalTo(IPropertyProxy prop) {
		if(prop == this)
			return true;

		IProperty temp = (IProperty) prop.getAdapter(IProperty.class);
		if(propertyDelegate == temp)
			return true;

		if(propertyDelegate != null)
			return propertyDelegate.equalTo(temp);

		return false;
	}

	public String getDescription() {
		return (propertyDelegate != null ? propertyDelegate.getDescription() : "");
	}

	public String getName() {
		return (propertyDelegate != null ? propertyDelegate.getName() : "");
	}

	public IPropertyProxy getParentProperty() {
		if(propertyDelegate != null){
			IProperty parent = propertyDelegate.getParentProperty();
			// Always wraps the parent in the base proxy, not a typed one.
			return new PropertyProxy(parent);
		}
		return null;
	}

	public IPropertiesProxy getSubProperties() {
		if(propertyDelegate != null){
			IProperties child = propertyDelegate.getSubProperties();
			// A null operator makes explicitCommit() on the sub-collection do nothing.
			return new PropertiesProxy(child, null);
		}
		return null;
	}

	@Override
	public Object getAdapter(Class adapter) {
		if(adapter == IProperty.class)
				return propertyDelegate;
		return null;
	}

	/**
	 * The base proxy has no value; the typed subclasses override this.
	 */
	public Object getValueObject() {
		return null;
	}

	
}
