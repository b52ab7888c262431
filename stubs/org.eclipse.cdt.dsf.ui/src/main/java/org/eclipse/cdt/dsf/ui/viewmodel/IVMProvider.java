// Stand-in for CDT DSF's IVMProvider: the view model of one presentation context (one view), a graph of nodes.
package org.eclipse.cdt.dsf.ui.viewmodel;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IColumnPresentationFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IElementContentProvider;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IModelProxyFactory;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IViewerInputProvider;

public interface IVMProvider extends IElementContentProvider, IModelProxyFactory, IColumnPresentationFactory,
		IViewerInputProvider {

	IVMAdapter getVMAdapter();

	IPresentationContext getPresentationContext();

	IRootVMNode getRootVMNode();

	IVMNode[] getAllVMNodes();

	IVMNode[] getChildVMNodes(IVMNode node);

	void dispose();

	/** Turns the event into model deltas of the views this provider serves. */
	void handleEvent(Object event, RequestMonitor rm);
}
