/*
 * Stand-in for the debug server's IActivity (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.genericproperties.IPropertyOperations;
import com.ti.debug.genericproperties.IProperties;
import com.ti.debug.genericproperties.IPropertyOperations;

public interface IActivity extends IPropertyOperations {
	boolean canEnable();
	void enable(boolean enable);
	String getDescription();
	String getName();
	IProperties getProperties();
	boolean isEnabled();
	IObjectEvent onActivityEnableComplete();

	/** An operation of this object failed. */
	class ActivityException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public ActivityException(String message) {
			super(message);
		}
	}
}
