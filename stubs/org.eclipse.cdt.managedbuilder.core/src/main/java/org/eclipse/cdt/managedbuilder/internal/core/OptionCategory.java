// Part of the stand-in for Eclipse CDT managed build's model: a group of options (org.eclipse.cdt.managedbuilder.core.IOptionCategory).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;

public class OptionCategory extends BuildObject implements IOptionCategory {
	private final HoldsOptions holder;
	private IOptionCategory owner;
	String ownerId;

	public OptionCategory(HoldsOptions holder, String id, String name, String ownerId, boolean isExtension) {
		this.holder = holder;
		this.id = id;
		this.name = name;
		this.ownerId = ownerId;
		this.isExtensionElement = isExtension;
	}

	@Override
	public IOptionCategory getOwner() {
		if (owner == null && ownerId != null) {
			owner = holder.getOptionCategory(ownerId);
			if (owner == null && holder instanceof IOptionCategory) {
				// a category owned by the tool (or a tool it derives from) hangs under the tool
				owner = (IOptionCategory) holder;
			}
		}
		return owner;
	}

	@Override
	public IOptionCategory[] getChildCategories() {
		List<IOptionCategory> children = new ArrayList<IOptionCategory>();
		for (IOptionCategory c : holder.getAllCategories()) {
			if (c.getOwner() == this) {
				children.add(c);
			}
		}
		return children.toArray(new IOptionCategory[children.size()]);
	}

	@Override
	public IHoldsOptions getOptionHolder() {
		return holder;
	}
}
