// Stand-in for CDT DSF's LabelColumnInfo: the label attributes of one column; the first enabled text and the
// first enabled image are used, and every other enabled attribute.
package org.eclipse.cdt.dsf.ui.viewmodel.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ILabelUpdate;

public class LabelColumnInfo {

	private final List<LabelAttribute> fAttributes = new ArrayList<LabelAttribute>();

	public LabelColumnInfo(LabelAttribute[] attributes) {
		fAttributes.addAll(Arrays.asList(attributes));
	}

	public LabelAttribute[] getLabelAttributes() {
		return fAttributes.toArray(new LabelAttribute[0]);
	}

	public void addAttribute(LabelAttribute attribute) {
		fAttributes.add(attribute);
	}

	public void insertAttribute(LabelAttribute attribute) {
		fAttributes.add(0, attribute);
	}

	/** The properties all attributes of this column use. */
	public String[] getPropertyNames() {
		Set<String> names = new LinkedHashSet<String>();
		for (LabelAttribute a : fAttributes) {
			names.addAll(Arrays.asList(a.getPropertyNames()));
		}
		return names.toArray(new String[0]);
	}

	public void updateColumn(ILabelUpdate update, int columnIndex, IStatus status, Map<String, Object> properties) {
		boolean textDone = false;
		boolean imageDone = false;
		for (LabelAttribute a : fAttributes) {
			if (!a.isEnabled(status, properties)) {
				continue;
			}
			if (a instanceof LabelText) {
				if (textDone) {
					continue;
				}
				textDone = true;
			} else if (a instanceof LabelImage) {
				if (imageDone) {
					continue;
				}
				imageDone = true;
			}
			a.updateAttribute(update, columnIndex, status, properties);
		}
	}
}
