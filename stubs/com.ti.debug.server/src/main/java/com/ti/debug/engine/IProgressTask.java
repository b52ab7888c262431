/*
 * Stand-in for the debug server's IProgressTask (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IObjectEvent;
import com.ti.debug.engine.events.types.IStringEvent;

public interface IProgressTask {
	void cancel();
	boolean getCanCancel();
	boolean getHasPercentComplete();
	String getName();
	String getSubActivity();
	String getTask();
	IStringEvent onCompleted();
	IObjectEvent onUpdate();
}
