/*
 * A JFace action whose run only forwards to the Rhino plugin's static interrupt call.
 */
package com.ti.ccstudio.scripting.console.control;

import com.ti.ccstudio.rhino.RhinoPlugin;

import org.eclipse.jface.action.Action;

public class InterruptAction extends Action {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		RhinoPlugin.interrupt();
	}
}
