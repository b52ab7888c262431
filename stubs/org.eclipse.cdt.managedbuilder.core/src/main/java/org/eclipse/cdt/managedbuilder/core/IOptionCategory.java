// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.core.IOptionCategory: a group of options in a tool.
package org.eclipse.cdt.managedbuilder.core;

public interface IOptionCategory extends IBuildObject {
	IOptionCategory getOwner();

	IOptionCategory[] getChildCategories();

	IHoldsOptions getOptionHolder();
}
