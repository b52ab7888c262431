// Stand-in for CDT DSF's IVMAdapter: hands a view model to each view (presentation context).
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentationFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxyFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerInputProvider;

public interface IVMAdapter extends IElementContentProvider, IModelProxyFactory, IColumnPresentationFactory,
		IViewerInputProvider {

	IVMProvider getVMProvider(IPresentationContext context);
}
