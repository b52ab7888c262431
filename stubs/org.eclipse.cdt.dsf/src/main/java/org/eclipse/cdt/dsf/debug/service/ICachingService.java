// Stand-in for CDT DSF's debug service interface ICachingService: a service whose cached data can be flushed.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface ICachingService {

	void flushCache(IDMContext context);
}
