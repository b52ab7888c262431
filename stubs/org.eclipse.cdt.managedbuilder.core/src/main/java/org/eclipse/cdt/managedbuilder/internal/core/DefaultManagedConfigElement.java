// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.internal.core.DefaultManagedConfigElement: a build-definition element backed by a plug-in extension's configuration element.
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

public class DefaultManagedConfigElement implements IManagedConfigElement {
	private final IConfigurationElement element;
	private final IExtension extension;

	public DefaultManagedConfigElement(IConfigurationElement element, IExtension extension) {
		this.element = element;
		this.extension = extension;
	}

	public static IManagedConfigElement[] convertArray(IConfigurationElement[] elements, IExtension extension) {
		IManagedConfigElement[] result = new IManagedConfigElement[elements.length];
		for (int i = 0; i < elements.length; i++) {
			result[i] = new DefaultManagedConfigElement(elements[i], extension);
		}
		return result;
	}

	public IConfigurationElement getConfigurationElement() {
		return element;
	}

	public IExtension getExtension() {
		return extension;
	}

	/** Creates the object named by a class attribute, in the contributing plug-in. */
	public Object createExecutableExtension(String attribute) throws CoreException {
		return element.createExecutableExtension(attribute);
	}

	@Override
	public String getName() {
		return element.getName();
	}

	@Override
	public String getAttribute(String name) {
		return element.getAttribute(name);
	}

	@Override
	public IManagedConfigElement[] getChildren() {
		return convertArray(element.getChildren(), extension);
	}

	@Override
	public IManagedConfigElement[] getChildren(String elementName) {
		List<IManagedConfigElement> children = new ArrayList<IManagedConfigElement>();
		for (IConfigurationElement c : element.getChildren(elementName)) {
			children.add(new DefaultManagedConfigElement(c, extension));
		}
		return children.toArray(new IManagedConfigElement[children.size()]);
	}
}
