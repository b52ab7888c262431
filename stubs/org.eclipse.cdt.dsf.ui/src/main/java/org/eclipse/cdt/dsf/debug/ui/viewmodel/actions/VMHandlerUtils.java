// Stand-in for CDT DSF's VMHandlerUtils: finds the view model behind a view, a selection or the active part.
package org.eclipse.cdt.dsf.debug.ui.viewmodel.actions;

import org.eclipse.cdt.dsf.ui.viewmodel.IVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.internal.ui.viewers.model.provisional.IPresentationContext;
import org.eclipse.debug.internal.ui.viewers.model.provisional.ITreeModelViewer;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.services.IServiceLocator;

public class VMHandlerUtils {

	/** The view model of the view's viewer (through its input), or null. */
	public static IVMProvider getVMProviderForPart(IWorkbenchPart part) {
		IDebugView view = part != null ? part.getAdapter(IDebugView.class) : null;
		Viewer viewer = view != null ? view.getViewer() : null;
		if (!(viewer instanceof ITreeModelViewer)) {
			return null;
		}
		IPresentationContext context = ((ITreeModelViewer) viewer).getPresentationContext();
		Object input = viewer.getInput();
		IVMAdapter adapter = input instanceof IAdaptable ? ((IAdaptable) input).getAdapter(IVMAdapter.class) : null;
		return adapter != null ? adapter.getVMProvider(context) : null;
	}

	/** The view model of the first selected view-model element, or null. */
	public static IVMProvider getVMProviderForSelection(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if (element instanceof IVMContext) {
				return ((IVMContext) element).getVMNode().getVMProvider();
			}
		}
		return null;
	}

	/** The view model of the active part. */
	public static IVMProvider getActiveVMProvider(IServiceLocator serviceLocator) {
		IWorkbenchWindow window = serviceLocator != null ? serviceLocator.getService(IWorkbenchWindow.class) : null;
		IWorkbenchPart part = window != null && window.getActivePage() != null ? window.getActivePage().getActivePart() : null;
		return getVMProviderForPart(part);
	}

	/** The selection in the active part. */
	public static ISelection getSelection(IServiceLocator serviceLocator) {
		ISelectionService service = serviceLocator != null ? serviceLocator.getService(ISelectionService.class) : null;
		return service != null ? service.getSelection() : null;
	}
}
