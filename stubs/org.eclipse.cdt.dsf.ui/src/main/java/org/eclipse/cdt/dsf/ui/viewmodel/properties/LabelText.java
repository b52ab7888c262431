// Stand-in for CDT DSF's LabelText: label text formatted (MessageFormat) from properties.
package org.eclipse.cdt.dsf.ui.viewmodel.properties;

import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ILabelUpdate;

public class LabelText extends LabelAttribute {

	private final MessageFormat fMessageFormat;

	public LabelText(String formatPattern, String[] propertyNames) {
		super(propertyNames);
		fMessageFormat = new MessageFormat(formatPattern);
	}

	public MessageFormat getMessageFormat() {
		return fMessageFormat;
	}

	/** Enabled when every property the text uses is there. */
	@Override
	public boolean isEnabled(IStatus status, Map<String, Object> properties) {
		for (String p : getPropertyNames()) {
			if (properties.get(p) == null) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void updateAttribute(ILabelUpdate update, int columnIndex, IStatus status, Map<String, Object> properties) {
		String[] names = getPropertyNames();
		Object[] values = new Object[names.length];
		for (int i = 0; i < names.length; i++) {
			values[i] = properties.get(names[i]);
		}
		update.setLabel(fMessageFormat.format(values, new StringBuffer(), null).toString(), columnIndex);
	}
}
