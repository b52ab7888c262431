// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IBuildObject: an element of the build model with an id and a name.
package org.eclipse.cdt.managedbuilder.core;

public interface IBuildObject {
	String getId();

	String getName();

	/** The id of the extension element this object derives from (the id without an added number). */
	String getBaseId();
}
