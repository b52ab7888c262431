// Stand-in for CDT DSF's IDebugVMConstants: column ids and property names of the debug view models.
package org.eclipse.cdt.dsf.debug.ui.viewmodel;

public interface IDebugVMConstants {

	String ID = "org.eclipse.cdt.dsf.ui"; //$NON-NLS-1$

	String COLUMN_ID__NAME = ID + ".COLUMN_ID__NAME"; //$NON-NLS-1$
	String COLUMN_ID__TYPE = ID + ".COLUMN_ID__TYPE"; //$NON-NLS-1$
	String COLUMN_ID__VALUE = ID + ".COLUMN_ID__VALUE"; //$NON-NLS-1$
	String COLUMN_ID__DESCRIPTION = ID + ".COLUMN_ID__DESCRIPTION"; //$NON-NLS-1$
	String COLUMN_ID__EXPRESSION = ID + ".COLUMN_ID__EXPRESSION"; //$NON-NLS-1$
	String COLUMN_ID__ADDRESS = ID + ".COLUMN_ID__ADDRESS"; //$NON-NLS-1$

	/** Property of the view's presentation context holding its number format. */
	String PROP_FORMATTED_VALUE_FORMAT_PREFERENCE = "CurrentNumericStyle"; //$NON-NLS-1$

	/** Element property: the value in the active format. */
	String PROP_FORMATTED_VALUE_ACTIVE_FORMAT_VALUE = "formatted_value_active_format_value"; //$NON-NLS-1$

	/** Element property: the active format's id. */
	String PROP_FORMATTED_VALUE_ACTIVE_FORMAT = "formatted_value_active_format"; //$NON-NLS-1$
}
