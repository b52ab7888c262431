// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IConvertManagedBuildObject: converts a build object from one definition to another.
package org.eclipse.cdt.managedbuilder.core;

public interface IConvertManagedBuildObject {
	IBuildObject convert(IBuildObject buildObj, String fromId, String toId, boolean isConfirmed);
}
