// Stand-in for CDT DSF's ICachingVMProvider: a view model whose shown data can be refreshed on request.
package org.eclipse.cdt.dsf.ui.viewmodel.update;

import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;

public interface ICachingVMProvider extends IVMProvider {

	/** Re-reads all data the views of this view model show. */
	void refresh();
}
