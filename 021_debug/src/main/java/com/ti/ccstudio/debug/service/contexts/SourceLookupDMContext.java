package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.sourcelookup.CCSDsfSourceLookupDirector;

import org.eclipse.cdt.dsf.debug.service.ISourceLookup;

/**
 * Source Lookup data model context.
 */
public class SourceLookupDMContext
    extends ThreadChildDMContext
    implements ISourceLookup.ISourceLookupDMContext
{	
	public SourceLookupDMContext(ThreadDMContext threadDMContext) {
        super(threadDMContext, "SourceLookupContext"); //$NON-NLS-1$
    }

	/**
	 * Get the source lookup director of the launch.
	 * 
	 * @return director for this launch
	 */
	public CCSDsfSourceLookupDirector getDirector() {
		// Always reads the director from the current launch, so it follows source locator changes.
		return getApplicationDMContext().getLaunch().getSourceLocator();
	}
}
