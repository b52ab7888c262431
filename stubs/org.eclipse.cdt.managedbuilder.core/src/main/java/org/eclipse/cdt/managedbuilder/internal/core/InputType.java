// Part of the stand-in for Eclipse CDT managed build's model: a kind of input of a tool (org.eclipse.cdt.managedbuilder.core.IInputType).
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IAdditionalInput;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;

public class InputType extends BuildObject implements IInputType {
	private final Tool parent;
	private IInputType superClass;
	private String superClassId;
	private String sources;
	private String sourceContentType;
	private String buildVariable;
	private Boolean multipleOfType;
	private Boolean primaryInput;
	private final List<IAdditionalInput> additionalInputs = new ArrayList<IAdditionalInput>();

	public InputType(Tool parent, IManagedConfigElement element) {
		this.parent = parent;
		this.isExtensionElement = true;
		this.id = element.getAttribute("id"); //$NON-NLS-1$
		this.name = element.getAttribute("name"); //$NON-NLS-1$
		this.superClassId = element.getAttribute("superClass"); //$NON-NLS-1$
		this.sources = element.getAttribute("sources"); //$NON-NLS-1$
		this.sourceContentType = element.getAttribute("sourceContentType"); //$NON-NLS-1$
		this.buildVariable = element.getAttribute("buildVariable"); //$NON-NLS-1$
		String m = element.getAttribute("multipleOfType"); //$NON-NLS-1$
		if (m != null) {
			multipleOfType = Boolean.valueOf(m);
		}
		String p = element.getAttribute("primaryInput"); //$NON-NLS-1$
		if (p != null) {
			primaryInput = Boolean.valueOf(p);
		}
		for (IManagedConfigElement a : element.getChildren("additionalInput")) { //$NON-NLS-1$
			AdditionalInput ai = new AdditionalInput(this, a.getAttribute("paths")); //$NON-NLS-1$
			String kind = a.getAttribute("kind"); //$NON-NLS-1$
			ai.setKind("additionaldependency".equals(kind) ? IAdditionalInput.KIND_ADDITIONAL_DEPENDENCY //$NON-NLS-1$
					: "additionalinput".equals(kind) ? IAdditionalInput.KIND_ADDITIONAL_INPUT //$NON-NLS-1$
							: IAdditionalInput.KIND_ADDITIONAL_INPUT_DEPENDENCY);
			additionalInputs.add(ai);
		}
	}

	public InputType(Tool parent, IInputType superClass, String id, String name, boolean isExtension) {
		this.parent = parent;
		this.superClass = superClass;
		this.id = id;
		this.name = name;
		this.isExtensionElement = isExtension;
	}

	/** A copy for a copied tool. */
	InputType(Tool parent, InputType from) {
		this(parent, from.superClass, from.id, from.name, false);
		this.superClassId = from.superClassId;
		this.sources = from.sources;
		this.sourceContentType = from.sourceContentType;
		this.buildVariable = from.buildVariable;
		this.multipleOfType = from.multipleOfType;
		this.primaryInput = from.primaryInput;
		for (IAdditionalInput a : from.additionalInputs) {
			AdditionalInput c = new AdditionalInput(this, join(a.getPaths()));
			c.setKind(a.getKind());
			additionalInputs.add(c);
		}
	}

	static String join(String[] paths) {
		StringBuilder sb = new StringBuilder();
		for (String p : paths) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(p);
		}
		return sb.toString();
	}

	void resolveReferences(Tool tool) {
		if (superClass == null && superClassId != null && tool.getSuperClass() != null) {
			for (IInputType t : tool.getSuperClass().getInputTypes()) {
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
	public IInputType getSuperClass() {
		return superClass;
	}

	@Override
	public String[] getSourceExtensions(ITool tool) {
		List<String> exts = new ArrayList<String>();
		if (sources != null) {
			exts.addAll(Arrays.asList(sources.split(","))); //$NON-NLS-1$
		}
		if (sourceContentType != null && Platform.isRunning()) {
			for (String ct : sourceContentType.split(",")) { //$NON-NLS-1$
				IContentType type = Platform.getContentTypeManager().getContentType(ct.trim());
				if (type != null) {
					exts.addAll(Arrays.asList(type.getFileSpecs(IContentType.FILE_EXTENSION_SPEC)));
				}
			}
		}
		if (exts.isEmpty() && superClass != null) {
			return superClass.getSourceExtensions(tool);
		}
		return exts.toArray(new String[exts.size()]);
	}

	@Override
	public boolean isSourceExtension(ITool tool, String ext) {
		for (String e : getSourceExtensions(tool)) {
			if (e.trim().equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getBuildVariable() {
		if (buildVariable != null) {
			return buildVariable;
		}
		return superClass != null ? superClass.getBuildVariable() : ""; //$NON-NLS-1$
	}

	@Override
	public void setBuildVariable(String variableName) {
		this.buildVariable = variableName;
	}

	@Override
	public boolean getMultipleOfType() {
		if (multipleOfType != null) {
			return multipleOfType.booleanValue();
		}
		return superClass != null && superClass.getMultipleOfType();
	}

	@Override
	public void setMultipleOfType(boolean multiple) {
		this.multipleOfType = Boolean.valueOf(multiple);
	}

	@Override
	public boolean getPrimaryInput() {
		if (primaryInput != null) {
			return primaryInput.booleanValue();
		}
		return superClass != null && superClass.getPrimaryInput();
	}

	@Override
	public IAdditionalInput[] getAdditionalInputs() {
		if (additionalInputs.isEmpty() && superClass != null) {
			return superClass.getAdditionalInputs();
		}
		return additionalInputs.toArray(new IAdditionalInput[additionalInputs.size()]);
	}

	@Override
	public IAdditionalInput createAdditionalInput(String paths) {
		AdditionalInput ai = new AdditionalInput(this, paths);
		additionalInputs.add(ai);
		return ai;
	}
}
