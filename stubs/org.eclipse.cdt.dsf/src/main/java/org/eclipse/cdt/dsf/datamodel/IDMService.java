// Stand-in for CDT DSF's IDMService: a DSF service that provides data-model contexts.
package org.eclipse.cdt.dsf.datamodel;

import org.eclipse.cdt.dsf.service.IDsfService;

public interface IDMService extends IDsfService {
}
