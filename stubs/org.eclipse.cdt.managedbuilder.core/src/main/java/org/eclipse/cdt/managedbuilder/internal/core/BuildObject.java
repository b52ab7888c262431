// Part of the stand-in for Eclipse CDT managed build's model (org.eclipse.cdt.managedbuilder.internal.core): the id and name every model element has.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;

public abstract class BuildObject implements IBuildObject {
	protected String id;
	protected String name;
	protected boolean isExtensionElement;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		if (name == null && getSuperObject() != null) {
			return getSuperObject().getName();
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isExtensionElement() {
		return isExtensionElement;
	}

	/** The element this one derives from, or null. */
	protected IBuildObject getSuperObject() {
		return null;
	}

	@Override
	public String getBaseId() {
		if (isExtensionElement || id == null) {
			return id;
		}
		IBuildObject sup = getSuperObject();
		if (sup != null) {
			return sup.getBaseId();
		}
		return stripNumber(id);
	}

	/** The id without a trailing ".<number>" that copies of extension elements get. */
	static String stripNumber(String id) {
		int dot = id.lastIndexOf('.');
		if (dot > 0 && dot < id.length() - 1) {
			for (int i = dot + 1; i < id.length(); i++) {
				if (!Character.isDigit(id.charAt(i))) {
					return id;
				}
			}
			return id.substring(0, dot);
		}
		return id;
	}

	@Override
	public String toString() {
		return getName() != null ? getName() : String.valueOf(id);
	}
}
