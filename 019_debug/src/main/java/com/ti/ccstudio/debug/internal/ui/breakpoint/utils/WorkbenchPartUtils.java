package com.ti.ccstudio.debug.internal.ui.breakpoint.utils;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.IDeclaration;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers to reach the selection and the resource of workbench parts.
 */
public class WorkbenchPartUtils
{
	/**
	 * @return the selection of the active part of the active workbench page, or null when there is
	 *         none
	 */
	public static ISelection getActivePartSelection()
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Any step of the chain may be missing, for example when no workbench window is active, so
		// each one is null-checked.
		IWorkbenchPage page = window != null ? window.getActivePage() : null;
		IWorkbenchPart part = page != null ? page.getActivePart() : null;
		if (part == null || part.getSite() == null || part.getSite().getSelectionProvider() == null)
		{
			return null;
		}
		return part.getSite().getSelectionProvider().getSelection();
	}

	/**
	 * Returns the resource a part shows: the file of an editor's input, or the resource of the
	 * first selected element of a view.
	 *
	 * @param part The workbench part
	 * @return The resource, or null when the part shows none
	 */
	public static IResource getResource(IWorkbenchPart part)
	{
		// For an editor, its input decides and its selection is never consulted. For a view, only
		// the first selected element counts.
		if (part instanceof IEditorPart)
		{
			IEditorInput input = ((IEditorPart) part).getEditorInput();
			// The result is null when the input doesn't adapt to a resource.
			return input != null ? input.getAdapter(IResource.class) : null;
		}
		if (part != null && part.getSite() != null && part.getSite().getSelectionProvider() != null)
		{
			ISelection selection = part.getSite().getSelectionProvider().getSelection();
			if (selection instanceof IStructuredSelection)
			{
				Object element = ((IStructuredSelection) selection).getFirstElement();
				// A C model element gives its resource directly, and other elements are adapted.
				if (element instanceof ICElement)
				{
					return ((ICElement) element).getResource();
				}
				if (element instanceof IAdaptable)
				{
					return ((IAdaptable) element).getAdapter(IResource.class);
				}
			}
		}
		return null;
	}

	/**
	 * @see MethodObjectUtils#getSelectionDeclaration(IWorkbenchPart, ISelection)
	 */
	public static IDeclaration getSelectionDeclaration(IWorkbenchPart part, ISelection selection)
	{
		return MethodObjectUtils.getSelectionDeclaration(part, selection);
	}
}
