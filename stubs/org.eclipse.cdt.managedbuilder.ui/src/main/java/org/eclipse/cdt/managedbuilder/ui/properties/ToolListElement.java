// Stand-in for Eclipse CDT managed build UI's org.eclipse.cdt.managedbuilder.ui.properties.ToolListElement: a node of the tool settings tree, a tool or one of its option categories.
package org.eclipse.cdt.managedbuilder.ui.properties;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.ITool;

public class ToolListElement {
	private final ToolListElement parent;
	private final ITool tool;
	private final IHoldsOptions holder;
	private final IOptionCategory category;

	/** The node of a tool. */
	public ToolListElement(ITool tool) {
		this.parent = null;
		this.tool = tool;
		this.holder = tool;
		this.category = null;
	}

	/** The node of an option category of the holder. */
	public ToolListElement(ToolListElement parent, IHoldsOptions holder, IOptionCategory category) {
		this.parent = parent;
		this.tool = null;
		this.holder = holder;
		this.category = category;
	}

	public ToolListElement getParent() {
		return parent;
	}

	/** The tool of a tool node; null for a category node. */
	public ITool getTool() {
		return tool;
	}

	public IHoldsOptions getHoldOptions() {
		return holder;
	}

	public IOptionCategory getOptionCategory() {
		return category;
	}
}
