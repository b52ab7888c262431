// Stand-in for CDT DSF's LabelAttribute: one attribute of an element's label, made from some of its properties.
package org.eclipse.cdt.dsf.ui.viewmodel.properties;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ILabelUpdate;

public abstract class LabelAttribute {

	private String[] fPropertyNames;

	public LabelAttribute() {
		this(new String[0]);
	}

	public LabelAttribute(String[] propertyNames) {
		fPropertyNames = propertyNames;
	}

	public String[] getPropertyNames() {
		return fPropertyNames;
	}

	protected void setPropertyNames(String[] propertyNames) {
		fPropertyNames = propertyNames;
	}

	/** Whether this attribute applies to an element with these properties. */
	public boolean isEnabled(IStatus status, Map<String, Object> properties) {
		return true;
	}

	public abstract void updateAttribute(ILabelUpdate update, int columnIndex, IStatus status,
			Map<String, Object> properties);
}
