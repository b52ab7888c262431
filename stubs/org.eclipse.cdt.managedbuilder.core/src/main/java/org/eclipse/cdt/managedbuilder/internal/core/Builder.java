// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.internal.core.Builder: the make program of a tool-chain, read from a build definition or derived from one.
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;

/**
 * Each value a builder does not set comes from its super-class, which resolveReferences looks up
 * by id through the manager, with make, empty arguments and managed build on as the last defaults.
 */
public class Builder extends BuildObject implements IBuilder {
	private IToolChain parent;
	private IBuilder superClass;
	private String superClassId;
	private boolean resolved;
	private String command;
	private String arguments;
	private String buildPath;
	private String errorParsers;
	private Boolean managedBuildOn;
	private IManagedConfigElement element;
	private final java.util.Map<String, String> buildAttributes = new java.util.HashMap<String, String>();

	/**
	 * Reads only these attributes of the definition; CDT's Builder reads more of them, such as the
	 * ignore-errors and parallel-build commands.
	 */
	public Builder(IToolChain parent, IManagedConfigElement element, String managedBuildRevision) {
		this.parent = parent;
		this.isExtensionElement = true;
		this.element = element;
		this.id = element.getAttribute("id"); //$NON-NLS-1$
		this.name = element.getAttribute("name"); //$NON-NLS-1$
		this.superClassId = element.getAttribute("superClass"); //$NON-NLS-1$
		this.command = element.getAttribute("command"); //$NON-NLS-1$
		this.arguments = element.getAttribute("arguments"); //$NON-NLS-1$
		this.buildPath = element.getAttribute("buildPath"); //$NON-NLS-1$
		this.errorParsers = element.getAttribute("errorParsers"); //$NON-NLS-1$
		String mb = element.getAttribute("isManagedBuildOn"); //$NON-NLS-1$
		if (mb != null) {
			managedBuildOn = Boolean.valueOf(mb);
		}
		ManagedBuildManager.addExtensionBuilder(this);
	}

	public Builder(IToolChain parent, IBuilder superClass, String id, String name, boolean isExtensionElement) {
		this.parent = parent;
		this.superClass = superClass;
		this.id = id;
		this.name = name;
		this.isExtensionElement = isExtensionElement;
	}

	public void resolveReferences() {
		if (resolved) {
			return;
		}
		resolved = true;
		if (superClass == null && superClassId != null) {
			superClass = ManagedBuildManager.getExtensionBuilder(superClassId);
		}
	}

	/** Takes over the command, arguments, build path and the managed-build flag of another builder. */
	public void copySettings(Builder from, boolean allBuildSettings) {
		this.command = from.command;
		this.arguments = from.arguments;
		this.managedBuildOn = from.managedBuildOn;
		this.buildAttributes.putAll(from.buildAttributes);
		if (allBuildSettings) {
			this.buildPath = from.buildPath;
			this.errorParsers = from.errorParsers;
		}
	}

	@Override
	protected IBuildObject getSuperObject() {
		return superClass;
	}

	@Override
	public IToolChain getParent() {
		return parent;
	}

	void setParent(IToolChain parent) {
		this.parent = parent;
	}

	@Override
	public IBuilder getSuperClass() {
		return superClass;
	}

	@Override
	public String getCommand() {
		if (command != null) {
			return command;
		}
		return superClass != null ? superClass.getCommand() : "make"; //$NON-NLS-1$
	}

	@Override
	public void setCommand(String command) {
		this.command = command;
	}

	@Override
	public String getArguments() {
		if (arguments != null) {
			return arguments;
		}
		return superClass != null ? superClass.getArguments() : ""; //$NON-NLS-1$
	}

	@Override
	public void setArguments(String args) {
		this.arguments = args;
	}

	/** The build path as set on this builder or its super-classes, unresolved; null when none is set. */
	public String getBuildPathAttribute() {
		if (buildPath != null) {
			return buildPath;
		}
		return superClass instanceof Builder ? ((Builder) superClass).getBuildPathAttribute() : null;
	}

	@Override
	public String getBuildPath() {
		String path = getBuildPathAttribute();
		return path != null ? path : ""; //$NON-NLS-1$
	}

	@Override
	public void setBuildPath(String path) {
		this.buildPath = path;
	}

	@Override
	public boolean isManagedBuildOn() {
		if (managedBuildOn != null) {
			return managedBuildOn.booleanValue();
		}
		return superClass == null || superClass.isManagedBuildOn();
	}

	@Override
	public void setManagedBuildOn(boolean on) {
		this.managedBuildOn = Boolean.valueOf(on);
	}

	@Override
	public void setBuildAttribute(String attributeName, String value) {
		buildAttributes.put(attributeName, value);
	}

	@Override
	public String getBuildAttribute(String attributeName, String defaultValue) {
		String v = buildAttributes.get(attributeName);
		if (v == null && superClass != null) {
			return superClass.getBuildAttribute(attributeName, defaultValue);
		}
		return v != null ? v : defaultValue;
	}

	/** A new object of the class the definition names in the attribute, looked up along the super-classes; null when none. */
	public Object createExecutable(String attribute) {
		if (element != null && element.getAttribute(attribute) != null) {
			return ManagedBuildManager.createExecutable(element, attribute);
		}
		return superClass instanceof Builder ? ((Builder) superClass).createExecutable(attribute) : null;
	}

	@Override
	public String getErrorParserIds() {
		if (errorParsers != null) {
			return errorParsers;
		}
		return superClass != null ? superClass.getErrorParserIds() : null;
	}
}
