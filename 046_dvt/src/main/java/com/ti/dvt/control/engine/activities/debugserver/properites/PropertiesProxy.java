/*
 * Wraps a debug-server property collection together with the object that applies it. Each item is
 * wrapped through PropertyProxyFactory when it is read. explicitCommit() pushes the collection
 * back through the operator.
 */
package com.ti.dvt.control.engine.activities.debugserver.properites;

import com.ti.debug.genericproperties.IProperties;
import com.ti.debug.genericproperties.IPropertyOperations;
import com.ti.dvt.control.engine.types.properties.IPropertiesProxy;
import com.ti.dvt.control.engine.types.properties.IPropertyProxy;

public class PropertiesProxy implements IPropertiesProxy {

	IProperties propertiesDelegate;
	IPropertyOperations operatorDelegate;

	public PropertiesProxy(IProperties properties, IPropertyOperations operator){
		propertiesDelegate = properties;
		operatorDelegate = operator;
	}

	public int getCount() {
		return (propertiesDelegate != null ? propertiesDelegate.getCount() : 0);
	}

	/**
	 * Each call builds a new proxy. It returns null when there is no collection or the read throws
	 * PropertyException.
	 */
	public IPropertyProxy getItem(int index) {
		if(propertiesDelegate != null){
			try {
				return (PropertyProxyFactory.createProxy(propertiesDelegate.getItem(index)));
			} catch (IPropertyOperations.PropertyException e) {
			}
		}
		return null;
	}

	/**
	 * Gives callers the raw collection or operator behind this proxy.
	 */
	public Object getAdapter(Class adapter) {
		if(adapter == IProperties.class)
			return propertiesDelegate;
		if(adapter == IPropertyOperations.class)
			return operatorDelegate;
		return null;
	}

	public void explicitCommit(){
		if(operatorDelegate != null && propertiesDelegate != null){
			try {
				// Hands the collection to the operator, then takes the operator's copy back, so
				// later reads see the applied state. On failure the error is printed and the old
				// collection is kept.
				operatorDelegate.setProperties(propertiesDelegate);
				propertiesDelegate = operatorDelegate.getProperties();
			} catch (IPropertyOperations.PropertyException e) {
				e.printStackTrace();
			}
		}
	}
}
