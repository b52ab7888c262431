// Stands in for the Eclipse CDT managed build class of the same name (org.eclipse.cdt.managedbuilder.makegen.gnu.ManagedBuildGnuToolInfo), of which this package holds a private fork.
package com.ti.ccstudio.project.core.internal.build.temp;

import java.util.Vector;

import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * What the makefile generator knows of one tool of the configuration: the makefile macros that
 * hold its inputs and outputs.
 */
public class ManagedBuildGnuToolInfo {
	private final ITool tool;
	private final boolean isTargetTool;
	/**
	 * The order of the references is the order of the inputs on the tool's command line.
	 */
	private final Vector<String> commandInputs = new Vector<String>();
	private final Vector<String> commandOutputs = new Vector<String>();

	public ManagedBuildGnuToolInfo(ITool tool, boolean isTargetTool) {
		this.tool = tool;
		this.isTargetTool = isTargetTool;
	}

	public ITool getTool() {
		return tool;
	}

	public boolean isTargetTool() {
		return isTargetTool;
	}

	/**
	 * @return the macro references (for example <code>$(C_SRCS)</code>) of the tool's inputs
	 */
	public Vector<String> getCommandInputs() {
		// The list itself is returned, so callers fill it by adding to it, and duplicates are
		// theirs to avoid.
		return commandInputs;
	}

	/**
	 * @return the macro references or file names of the tool's outputs
	 */
	public Vector<String> getCommandOutputs() {
		return commandOutputs;
	}
}
