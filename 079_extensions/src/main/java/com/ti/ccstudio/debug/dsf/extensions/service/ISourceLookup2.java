package com.ti.ccstudio.debug.dsf.extensions.service;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.ISourceLookup;

/**
 * The source lookup service that also finds all source elements of an object, as the launch's
 * source lookup director does.
 */
public interface ISourceLookup2 extends ISourceLookup {

	void findSourceElements(ISourceLookupDMContext ctx, Object object, DataRequestMonitor<Object[]> rm);
}
