/*
 * Picks a proxy class from the property's interfaces, checked in the order boolean, integer,
 * string. A property that implements several gets the first match. Any other IProperty gets the
 * base proxy, and null yields null.
 */
package com.ti.dvt.control.engine.activities.debugserver.properites;

import com.ti.debug.genericproperties.IBooleanProperty;
import com.ti.debug.genericproperties.IIntegerProperty;
import com.ti.debug.genericproperties.IProperty;
import com.ti.debug.genericproperties.IStringProperty;

public class PropertyProxyFactory {
	
	public static PropertyProxy createProxy(IProperty prop){
		
		if(prop instanceof IBooleanProperty){
			return new BooleanPropertyProxy((IBooleanProperty)prop);					
		}
			
		if(prop instanceof IIntegerProperty){
			return new LongPropertyProxy((IIntegerProperty)prop);					
		}	
		
		if(prop instanceof IStringProperty){
			return new StringPropertyProxy((IStringProperty) prop);					
		}	
		
		if(prop instanceof IProperty){
			return new PropertyProxy(prop);					
		}	
		
		return null;
	}

}
