// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.BuildException: a failure of the build model.
package org.eclipse.cdt.managedbuilder.core;

public class BuildException extends Exception {
	private static final long serialVersionUID = 1L;

	public BuildException(String msg) {
		super(msg);
	}
}
