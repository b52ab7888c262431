// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IManagedConfigElement: an element of a build definition.
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedConfigElement {
	String getName();

	String getAttribute(String name);

	IManagedConfigElement[] getChildren();

	IManagedConfigElement[] getChildren(String elementName);
}
