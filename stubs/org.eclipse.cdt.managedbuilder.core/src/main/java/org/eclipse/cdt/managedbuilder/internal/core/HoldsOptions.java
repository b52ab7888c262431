// Part of the stand-in for Eclipse CDT managed build's model: the options and option categories of a tool or tool-chain (org.eclipse.cdt.managedbuilder.core.IHoldsOptions).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

public abstract class HoldsOptions extends BuildObject implements IHoldsOptions {
	protected final List<Option> localOptions = new ArrayList<Option>();
	protected final List<OptionCategory> localCategories = new ArrayList<OptionCategory>();

	/** The holder this one inherits options from. */
	protected abstract HoldsOptions getSuperHolder();

	@Override
	protected IBuildObject getSuperObject() {
		return getSuperHolder();
	}

	/** Reads the option and optionCategory children of a definition element. */
	protected void loadOptionChildren(IManagedConfigElement element) {
		for (IManagedConfigElement child : element.getChildren()) {
			if ("option".equals(child.getName())) { //$NON-NLS-1$
				Option o = new Option(this, child);
				localOptions.add(o);
				ManagedBuildManager.addExtensionOption(o);
			} else if ("optionCategory".equals(child.getName())) { //$NON-NLS-1$
				localCategories.add(new OptionCategory(this, child.getAttribute("id"), child.getAttribute("name"), //$NON-NLS-1$ //$NON-NLS-2$
						child.getAttribute("owner"), true)); //$NON-NLS-1$
			}
		}
	}

	/** Links the options to their super-classes once all definitions are loaded. */
	protected void resolveOptions() {
		for (Option o : localOptions) {
			o.resolveReferences();
		}
	}

	@Override
	public IOption[] getOptions() {
		List<IOption> all = new ArrayList<IOption>();
		Map<IOption, Integer> index = new IdentityHashMap<IOption, Integer>();
		HoldsOptions sup = getSuperHolder();
		if (sup != null) {
			for (IOption o : sup.getOptions()) {
				index.put(o, Integer.valueOf(all.size()));
				all.add(o);
			}
		}
		for (Option o : localOptions) {
			// a local option replaces the inherited option it derives from
			Integer at = null;
			for (IOption s = o.getSuperClass(); s != null && at == null; s = s.getSuperClass()) {
				at = index.get(s);
			}
			if (at != null) {
				all.set(at.intValue(), o);
			} else {
				at = Integer.valueOf(all.size());
				all.add(o);
			}
			index.put(o, at);
		}
		return all.toArray(new IOption[all.size()]);
	}

	@Override
	public IOption getOptionById(String optionId) {
		for (IOption o : getOptions()) {
			if (o.getId().equals(optionId)) {
				return o;
			}
		}
		return null;
	}

	@Override
	public IOption getOptionBySuperClassId(String optionId) {
		if (optionId == null) {
			return null;
		}
		for (IOption o : getOptions()) {
			for (IOption s = o; s != null; s = s.getSuperClass()) {
				if (optionId.equals(s.getId())) {
					return o;
				}
			}
		}
		return null;
	}

	@Override
	public IOption getOptionToSet(IOption option, boolean adjustExtension) {
		// The adjustExtension argument is ignored in this stub, unlike CDT, where true makes the
		// holder set the value on the option at the extension-element level rather than on a plain
		// local child.
		if (option.getOptionHolder() == this && !option.isExtensionElement()) {
			return option;
		}
		Option child = new Option(this, (Option) option,
				ManagedBuildManager.calculateChildId(option.getId(), null), option.getName());
		addLocalOption(child);
		return child;
	}

	/** Adds an option to this holder, in place of a local option it overrides. */
	void addLocalOption(Option option) {
		for (int i = 0; i < localOptions.size(); i++) {
			if (localOptions.get(i) == option.getSuperClass()) {
				localOptions.set(i, option);
				return;
			}
		}
		localOptions.add(option);
	}

	@Override
	public void removeOption(IOption option) {
		localOptions.remove(option);
	}

	List<IOptionCategory> getAllCategories() {
		List<IOptionCategory> all = new ArrayList<IOptionCategory>();
		HoldsOptions sup = getSuperHolder();
		if (sup != null) {
			all.addAll(sup.getAllCategories());
		}
		all.addAll(localCategories);
		return all;
	}

	@Override
	public IOptionCategory getOptionCategory(String categoryId) {
		for (IOptionCategory c : getAllCategories()) {
			if (c.getId().equals(categoryId)) {
				return c;
			}
		}
		return null;
	}

	@Override
	public IOptionCategory[] getChildCategories() {
		List<IOptionCategory> top = new ArrayList<IOptionCategory>();
		for (IOptionCategory c : getAllCategories()) {
			IOptionCategory owner = c.getOwner();
			if (owner == null || owner instanceof IHoldsOptions) {
				top.add(c);
			}
		}
		return top.toArray(new IOptionCategory[top.size()]);
	}

	/** Copies the local options of another holder as children of them. */
	protected void copyOptions(HoldsOptions from) {
		for (Option o : from.localOptions) {
			if (o.isExtensionElement()) {
				continue;
			}
			localOptions.add(new Option(this, o));
		}
	}
}
