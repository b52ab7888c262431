package com.ti.ccstudio.debug.internal.ui.modules;

import com.ti.ccstudio.debug.internal.modules.IPartInitData;
import com.ti.ccstudio.debug.service.contexts.modules.IElement;
import com.ti.ccstudio.ui.internal.decorations.DecorationDelegate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.internal.ui.viewers.model.provisional.TreeModelViewer;
import org.eclipse.debug.internal.ui.views.modules.ModulesView;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

/**
 * Modules View decorator. Handles events for a Modules viewer
 * (org.eclipse.debug.internal.ui.views.modules.ModulesView).
 */
public class ModulesViewDecorator extends DecorationDelegate {

	private IWorkbenchWindow fWindow;
	private IWorkbenchPart fPart;
	/**
	 * Kept so the same activation can be released when the view loses focus.
	 */
	IContextActivation fActivateContext;

	/**
	 * The openers tried, in order, when an element is double-clicked.
	 */
	private static final WorkbenchPartOpener[] fDoubleClickOpeners = new WorkbenchPartOpener[] { new CSourceEditorOpener(),
			new DisassemblyPartOpener(), new MemoryViewOpener() };

	private static WorkbenchPartOpener[] getDoubleClickOpeners() {
		return fDoubleClickOpeners;
	}

	@Override
	public void init(IWorkbenchWindow window) {
		fWindow = window;
	}

	@Override
	public void handlePartOpened(IWorkbenchPart part) {
		// I don't anticipate having to deal with any other view events.
		if (part instanceof ModulesView) {
			// Remembered for the focus handlers, which compare ids against this part's site.
			fPart = part;
			Viewer v = ((ModulesView) part).getViewer();
			if (v instanceof TreeModelViewer) {
				((TreeModelViewer) v).addDoubleClickListener(new IDoubleClickListener() {
					@Override
					public void doubleClick(DoubleClickEvent event) {
						handleDoubleclick(event);
					}
				});
			}
		}
	}

	/**
	 * This method is called when a part gets the focus.
	 */
	@Override
	public void handlePartActivated(IWorkbenchPart part) {

		String partId = part.getSite().getId();

		// Assumes the Modules view has been opened first; fPart is null before that.
		IWorkbenchPartSite site = fPart.getSite();
		String id = site.getId();
		// Check if this is this part that got the focus
		if (id.equals(partId)) {
			// It is, create a new context
			IContextService contextService = site.getService(IContextService.class);
			// Uses the view id as the context id, so key bindings for that context apply only
			// while the view has focus.
			fActivateContext = contextService.activateContext(id);
		}
	}

	/**
	 * This method is called when a part loses the focus.
	 */
	@Override
	public void handlePartDeactivated(IWorkbenchPart part) {

		if (fActivateContext != null) {
			String partId = part.getSite().getId();

			IWorkbenchPartSite site = fPart.getSite();
			String id = site.getId();
			// Check if this is this part that lost the focus
			if (id.equals(partId)) {
				// It is, destroy the context
				IContextService contextService = site.getService(IContextService.class);
				contextService.deactivateContext(fActivateContext);
			}
			// Cleared even when another part lost focus, so a later deactivation of this view does
			// not deactivate it again.
			fActivateContext = null;
		}
	}

	/**
	 * Called when an element in the viewer has been double-clicked.
	 *
	 * @param event
	 *            the double-click event
	 */
	private void handleDoubleclick(DoubleClickEvent event) {
		ISelection selection = event.getSelection();
		// Convert the selection to init data that specifies how to
		// navigate the viewer.
		List<IPartInitData[]> data = getPartInitData(selection);
		// Only a double-click on exactly one element with open data navigates; none or several are
		// ignored.
		if (data.size() == 1) {
			// The selected node contains data about how to navigate the
			// viewer, use that data to find the node and open the
			// corresponding source file.
			open(data, fWindow);
		}
	}

	/**
	 * Get the part specific data associated with this selection.
	 *
	 * @param selection
	 *            the selection of modules view to get the information.
	 * @return the part init data or an empty list if not available
	 */
	public static List<IPartInitData[]> getPartInitData(ISelection selection) {

		List<IPartInitData[]> result = new ArrayList<>();

		if (!(selection instanceof IStructuredSelection)) {
			return result;
		}

		IStructuredSelection ss = (IStructuredSelection) selection;
		for (Object element : ss.toArray()) {
			if (element instanceof IDMVMContext) {
				IDMContext cntx = ((IDMVMContext) element).getDMContext();
				if (cntx instanceof IElement) {
					IPartInitData[] data = ((IElement) cntx).getOpenPartData();
					// Elements without open data are skipped, so the list length counts only
					// navigable elements.
					if (data.length > 0) {
						result.add(data);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Open the editor associated with node containing data. The end result would
	 * be an editor that should be associated with the address represented by the
	 * node.
	 *
	 * @param allNodesData data corresponding to the selected nodes
	 */
	public static void open(final List<IPartInitData[]> allNodesData, final IWorkbenchWindow window) {

		// Opening runs in a background job; each opener syncs to the UI thread itself.
		Job job = new Job("Open workbench part") { //$NON-NLS-1

			{
				// Make this job be invisible to the end user, although it's
				// visible to the developers.
				setSystem(true);
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {

				boolean openSucceeded = false;
				for (IPartInitData[] data : allNodesData) {
					if (open(data, window)) {
						openSucceeded = true;
					}
				}

				// CANCEL is returned only when no node could be opened; a partial success reports
				// OK.
				return openSucceeded ? Status.OK_STATUS : Status.CANCEL_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Open the editor associated with an array of init data elements.
	 *
	 * @param data Init data to be passed to the opener
	 *
	 * @return true if an editor was found
	 */
	private static boolean open(IPartInitData[] data, IWorkbenchWindow window) {
		WorkbenchPartOpener[] openers = getDoubleClickOpeners();
		for (IPartInitData partInitData : data) {
			for (WorkbenchPartOpener opener : openers) {
				// A null part means this opener does not handle the data or failed, so the next
				// opener is tried.
				IWorkbenchPart part = opener.open(window, partInitData);
				if (part != null) {
					// Stops at the first part opened, so later init data for the same node is not
					// used.
					return true;
				}
			}
		}
		return false;
	}
}
