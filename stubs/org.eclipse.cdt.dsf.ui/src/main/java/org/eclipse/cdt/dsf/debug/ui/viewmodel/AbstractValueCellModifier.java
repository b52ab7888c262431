// Stand-in for CDT DSF's value cell modifier base: edits the value column in the view's number format and then
// refreshes the view.
package org.eclipse.cdt.dsf.debug.ui.viewmodel;

import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.ui.viewmodel.update.AbstractCachingVMProvider;
import org.eclipse.jface.viewers.ICellModifier;

public abstract class AbstractValueCellModifier implements ICellModifier {

	private final AbstractCachingVMProvider fProvider;

	protected AbstractValueCellModifier(AbstractCachingVMProvider provider) {
		fProvider = provider;
	}

	public AbstractCachingVMProvider getProvider() {
		return fProvider;
	}

	/** The number format the view shows values in. */
	protected String getFormatId() {
		Object f = fProvider.getPresentationContext().getProperty(IDebugVMConstants.PROP_FORMATTED_VALUE_FORMAT_PREFERENCE);
		return f instanceof String ? (String) f : IFormattedValues.NATURAL_FORMAT;
	}

	public boolean canModify(Object element, String property) {
		return IDebugVMConstants.COLUMN_ID__VALUE.equals(property) && canWrite(element);
	}

	public Object getValue(Object element, String property) {
		if (!IDebugVMConstants.COLUMN_ID__VALUE.equals(property)) {
			return ""; //$NON-NLS-1$
		}
		String value = readValue(element, getFormatId());
		return value != null ? value : ""; //$NON-NLS-1$
	}

	public void modify(Object element, String property, Object value) {
		if (IDebugVMConstants.COLUMN_ID__VALUE.equals(property) && value instanceof String) {
			writeValue(element, (String) value, getFormatId());
			fProvider.refresh();
		}
	}

	protected boolean canWrite(Object element) {
		return true;
	}

	protected abstract String readValue(Object element, String formatId);

	protected abstract void writeValue(Object element, String value, String formatId);
}
