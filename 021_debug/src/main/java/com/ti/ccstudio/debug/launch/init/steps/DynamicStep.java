/*
 * Base for the launch steps: it holds the shared init data and reads boolean properties of the
 * step's thread, such as whether soft launch failures should be ignored.
 */
package com.ti.ccstudio.debug.launch.init.steps;

import org.eclipse.cdt.dsf.concurrent.Sequence;

public class DynamicStep extends Sequence.Step {
	
	DynamicStepInitData data;
	DynamicStep(DynamicStepInitData data) {
		super();
		this.data = data;
	}

	boolean getBooleanProperty(String name) {
		return data.thread.getPropertiesDMContext().getBooleanProperty(name) ;
	}
	
	boolean ignoreSoftLaunchFailures() {
		return getBooleanProperty("IgnoreSoftLaunchFailures"); //$NON-NLS-1$
	}
	

}
