package com.ti.ccstudio.debug.ui.sourcelookup;

import org.eclipse.cdt.debug.internal.ui.sourcelookup.CSourceNotFoundEditorInput;

/**
 * CCS Version of CSourceNotFoundEditorInput. Its equals() treats another
 * CSourceNotFoundEditorInput as equal only when it is the same instance.
 *
 */
public class CCSSourceNotFoundEditorInput extends CSourceNotFoundEditorInput
{

	public CCSSourceNotFoundEditorInput(Object element)
	{
		super(element);
	}


	/* (non-Javadoc)
	 * @see org.eclipse.cdt.debug.internal.ui.sourcelookup.CSourceNotFoundEditorInput#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Another not-found input, even of the same element, is never equal unless it is the same
		// object, so each one opens its own editor instead of reusing an existing one.
		if (obj instanceof CSourceNotFoundEditorInput) {
			if (this == obj) {
				return true;
			}
			return false;
		}
		return super.equals(obj);
	}
}
