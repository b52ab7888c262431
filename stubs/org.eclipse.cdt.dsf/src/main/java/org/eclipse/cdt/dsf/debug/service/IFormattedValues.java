// Stand-in for CDT DSF's debug service interface IFormattedValues: values of a data context shown in a chosen format.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMData;
import org.eclipse.cdt.dsf.datamodel.IDMService;
import org.eclipse.cdt.dsf.service.IDsfService;

public interface IFormattedValues extends IDMService {

	String HEX_FORMAT = "HEX.Format"; //$NON-NLS-1$
	String OCTAL_FORMAT = "OCTAL.Format"; //$NON-NLS-1$
	String NATURAL_FORMAT = "NATURAL.Format"; //$NON-NLS-1$
	String BINARY_FORMAT = "BINARY.Format"; //$NON-NLS-1$
	String DECIMAL_FORMAT = "DECIMAL.Format"; //$NON-NLS-1$
	String STRING_FORMAT = "STRING.Format"; //$NON-NLS-1$

	/** A context whose value can be formatted. */
	interface IFormattedDataDMContext extends IDMContext {
	}

	/** The value of a formatted-data context in one format. */
	class FormattedValueDMContext extends AbstractDMContext {
		private final String fFormatID;

		public FormattedValueDMContext(IDsfService service, IFormattedDataDMContext parent, String formatId) {
			super(service, new IDMContext[] { parent });
			fFormatID = formatId;
		}

		public FormattedValueDMContext(String sessionId, IFormattedDataDMContext parent, String formatId) {
			super(sessionId, new IDMContext[] { parent });
			fFormatID = formatId;
		}

		public String getFormatID() {
			return fFormatID;
		}

		@Override
		public boolean equals(Object obj) {
			return baseEquals(obj) && ((FormattedValueDMContext) obj).fFormatID.equals(fFormatID);
		}

		@Override
		public int hashCode() {
			return baseHashCode() + fFormatID.hashCode();
		}

		@Override
		public String toString() {
			return baseToString() + ".format(" + fFormatID + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** A formatted value and the form in which it can be edited. */
	class FormattedValueDMData implements IDMData {
		private final String fValue;
		private final String fEditableValue;

		public FormattedValueDMData(String value) {
			this(value, value);
		}

		public FormattedValueDMData(String value, String editableValue) {
			fValue = value;
			fEditableValue = editableValue;
		}

		public String getFormattedValue() {
			return fValue;
		}

		public String getEditableValue() {
			return fEditableValue;
		}

		@Override
		public String toString() {
			return fValue;
		}
	}

	void getAvailableFormats(IFormattedDataDMContext dmc, DataRequestMonitor<String[]> rm);

	FormattedValueDMContext getFormattedValueContext(IFormattedDataDMContext dmc, String formatId);

	void getFormattedExpressionValue(FormattedValueDMContext dmc, DataRequestMonitor<FormattedValueDMData> rm);
}
