// Stand-in for CDT DSF's AbstractCachingVMProvider: a view model that can be refreshed. This stand-in keeps no
// cache: every request goes to the nodes, and refresh tells the views to read all of their content again.
package org.eclipse.cdt.dsf.ui.viewmodel.update;

import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.AbstractVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMModelProxy;
import org.eclipse.cdt.dsf.ui.viewmodel.VMDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelDelta;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;

public abstract class AbstractCachingVMProvider extends AbstractVMProvider implements ICachingVMProvider {

	public AbstractCachingVMProvider(AbstractVMAdapter adapter, IPresentationContext presentationContext) {
		super(adapter, presentationContext);
	}

	public void refresh() {
		getExecutor().execute(new DsfRunnable() {
			public void run() {
				for (IVMModelProxy proxy : getActiveModelProxies()) {
					if (!proxy.isDisposed()) {
						proxy.fireModelChanged(new VMDelta(proxy.getRootElement(), IModelDelta.CONTENT));
					}
				}
			}
		});
	}
}
