// Stand-in for CDT DSF's FormattedValueVMUtil: the number format a view prefers.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.numberformat;

import org.eclipse.cdt.dsf.debug.service.IFormattedValues;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.IDebugVMConstants;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

public class FormattedValueVMUtil {

	/** The view's number format (its presentation context property), natural by default. */
	public static String getPreferredFormat(IPresentationContext context) {
		Object format = context != null ? context.getProperty(IDebugVMConstants.PROP_FORMATTED_VALUE_FORMAT_PREFERENCE) : null;
		return format instanceof String ? (String) format : IFormattedValues.NATURAL_FORMAT;
	}

	/** The label of a format id. */
	public static String getFormatLabel(String formatId) {
		if (IFormattedValues.HEX_FORMAT.equals(formatId)) {
			return "Hex"; //$NON-NLS-1$
		} else if (IFormattedValues.DECIMAL_FORMAT.equals(formatId)) {
			return "Decimal"; //$NON-NLS-1$
		} else if (IFormattedValues.OCTAL_FORMAT.equals(formatId)) {
			return "Octal"; //$NON-NLS-1$
		} else if (IFormattedValues.BINARY_FORMAT.equals(formatId)) {
			return "Binary"; //$NON-NLS-1$
		} else if (IFormattedValues.NATURAL_FORMAT.equals(formatId)) {
			return "Natural"; //$NON-NLS-1$
		} else if (IFormattedValues.STRING_FORMAT.equals(formatId)) {
			return "String"; //$NON-NLS-1$
		}
		return formatId;
	}
}
