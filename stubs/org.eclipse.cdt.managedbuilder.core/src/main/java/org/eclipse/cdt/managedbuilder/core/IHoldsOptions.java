// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IHoldsOptions: a build object with options (tool, tool-chain).
package org.eclipse.cdt.managedbuilder.core;

public interface IHoldsOptions extends IBuildObject {
	/** All options, the inherited ones replaced by their local overrides. */
	IOption[] getOptions();

	IOption getOptionById(String id);

	/** The option whose id or one of whose super-classes' ids is the given id. */
	IOption getOptionBySuperClassId(String id);

	/** A local option to set: the given option itself when it is local, else a new local child of it. */
	IOption getOptionToSet(IOption option, boolean adjustExtension) throws BuildException;

	void removeOption(IOption option);

	IOptionCategory getOptionCategory(String id);

	IOptionCategory[] getChildCategories();
}
