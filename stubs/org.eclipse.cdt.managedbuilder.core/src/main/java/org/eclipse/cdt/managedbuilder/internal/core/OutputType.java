// Part of the stand-in for Eclipse CDT managed build's model: a kind of output of a tool (org.eclipse.cdt.managedbuilder.core.IOutputType).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IManagedOutputNameProvider;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;

public class OutputType extends BuildObject implements IOutputType {
	private final Tool parent;
	private IOutputType superClass;
	private String superClassId;
	private String outputs;
	private String outputContentType;
	private String outputNames;
	private String outputPrefix;
	private String buildVariable;
	private Boolean primaryOutput;
	private IManagedConfigElement element;
	private IManagedOutputNameProvider nameProvider;

	public OutputType(Tool parent, IManagedConfigElement element) {
		this.parent = parent;
		this.element = element;
		this.isExtensionElement = true;
		this.id = element.getAttribute("id"); //$NON-NLS-1$
		this.name = element.getAttribute("name"); //$NON-NLS-1$
		this.superClassId = element.getAttribute("superClass"); //$NON-NLS-1$
		this.outputs = element.getAttribute("outputs"); //$NON-NLS-1$
		this.outputContentType = element.getAttribute("outputContentType"); //$NON-NLS-1$
		this.outputNames = element.getAttribute("outputNames"); //$NON-NLS-1$
		this.outputPrefix = element.getAttribute("outputPrefix"); //$NON-NLS-1$
		this.buildVariable = element.getAttribute("buildVariable"); //$NON-NLS-1$
		String p = element.getAttribute("primaryOutput"); //$NON-NLS-1$
		if (p != null) {
			primaryOutput = Boolean.valueOf(p);
		}
	}

	public OutputType(Tool parent, IOutputType superClass, String id, String name, boolean isExtension) {
		this.parent = parent;
		this.superClass = superClass;
		this.id = id;
		this.name = name;
		this.isExtensionElement = isExtension;
	}

	OutputType(Tool parent, OutputType from) {
		this(parent, from.superClass, from.id, from.name, false);
		this.superClassId = from.superClassId;
		this.outputs = from.outputs;
		this.outputContentType = from.outputContentType;
		this.outputNames = from.outputNames;
		this.outputPrefix = from.outputPrefix;
		this.buildVariable = from.buildVariable;
		this.primaryOutput = from.primaryOutput;
		this.element = from.element;
	}

	void resolveReferences(Tool tool) {
		if (superClass == null && superClassId != null && tool.getSuperClass() != null) {
			for (IOutputType t : tool.getSuperClass().getOutputTypes()) {
				if (superClassId.equals(t.getId())) {
					superClass = t;
				}
			}
		}
	}

	@Override
	protected IBuildObject getSuperObject() {
		return superClass;
	}

	@Override
	public ITool getParent() {
		return parent;
	}

	@Override
	public IOutputType getSuperClass() {
		return superClass;
	}

	/**
	 * Extensions from outputs and from the content type are merged here, whereas CDT uses the
	 * content type's file specs in place of the outputs list when that content type is registered.
	 */
	@Override
	public String[] getOutputExtensions() {
		List<String> exts = new ArrayList<String>();
		if (outputs != null) {
			exts.addAll(Arrays.asList(outputs.split(","))); //$NON-NLS-1$
		}
		if (outputContentType != null && Platform.isRunning()) {
			IContentType type = Platform.getContentTypeManager().getContentType(outputContentType);
			if (type != null) {
				exts.addAll(Arrays.asList(type.getFileSpecs(IContentType.FILE_EXTENSION_SPEC)));
			}
		}
		if (exts.isEmpty() && superClass != null) {
			return superClass.getOutputExtensions();
		}
		return exts.toArray(new String[exts.size()]);
	}

	@Override
	public boolean isOutputExtension(String ext) {
		for (String e : getOutputExtensions()) {
			if (e.trim().equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String[] getOutputNames() {
		if (outputNames != null) {
			return outputNames.length() == 0 ? new String[0] : outputNames.split(";"); //$NON-NLS-1$
		}
		return superClass != null ? superClass.getOutputNames() : null;
	}

	@Override
	public void setOutputNames(String names) {
		this.outputNames = names;
	}

	@Override
	public String getOutputPrefix() {
		if (outputPrefix != null) {
			return outputPrefix;
		}
		return superClass != null ? superClass.getOutputPrefix() : ""; //$NON-NLS-1$
	}

	/**
	 * This only stores the prefix, whereas CDT's setter also marks the output type dirty and in
	 * need of a rebuild when the value changes.
	 */
	@Override
	public void setOutputPrefix(String prefix) {
		this.outputPrefix = prefix;
	}

	@Override
	public boolean getPrimaryOutput() {
		if (primaryOutput != null) {
			return primaryOutput.booleanValue();
		}
		return superClass != null && superClass.getPrimaryOutput();
	}

	@Override
	public String getBuildVariable() {
		if (buildVariable != null) {
			return buildVariable;
		}
		return superClass != null ? superClass.getBuildVariable() : ""; //$NON-NLS-1$
	}

	@Override
	public IManagedOutputNameProvider getNameProvider() {
		if (nameProvider == null && element != null) {
			nameProvider = (IManagedOutputNameProvider) ManagedBuildManager.createExecutable(element, "nameProvider"); //$NON-NLS-1$
		}
		if (nameProvider == null && superClass != null) {
			return superClass.getNameProvider();
		}
		return nameProvider;
	}
}
