// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IAdditionalInput: extra inputs or dependencies of an input type.
package org.eclipse.cdt.managedbuilder.core;

public interface IAdditionalInput {
	int KIND_ADDITIONAL_INPUT = 1;
	int KIND_ADDITIONAL_DEPENDENCY = 2;
	int KIND_ADDITIONAL_INPUT_DEPENDENCY = 3;

	IInputType getParent();

	String[] getPaths();

	void setPaths(String paths);

	int getKind();

	void setKind(int kind);
}
