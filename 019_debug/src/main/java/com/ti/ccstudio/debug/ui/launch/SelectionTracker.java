/*
 * Keeps one shared record of the resource selected in the active workbench window and of the last
 * debuggable project found from it. initialize registers a window listener, and each window
 * activation moves the single selection listener from the previous page to the new active page.
 * Each selection change stores the resource and selection, but replaces the project only when
 * LaunchableObject finds one, so a later selection with no project keeps the earlier project.
 * shutdown removes the window listener and clears the stored state.
 */
package com.ti.ccstudio.debug.ui.launch;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class tracks the currently selected resource in the active workbench
 * window.
 */
public class SelectionTracker
{
	private IWorkbench workbench;

	private IWindowListener windowListener;

	private ISelectionListener selectionListener;

	private IWorkbenchPage activePage;

	private IResource selectedResource;

	private ISelection selection;

	private IProject debuggableProject;

	public static SelectionTracker INSTANCE = new SelectionTracker();

	public void initialize()
	{
		workbench = PlatformUI.getWorkbench();

		windowListener = new IWindowListener()
		{

			public void windowActivated(IWorkbenchWindow w)
			{
				onWindowActivated(w);
			}

			public void windowDeactivated(IWorkbenchWindow w)
			{
			}

			public void windowClosed(IWorkbenchWindow w)
			{
			}

			public void windowOpened(IWorkbenchWindow w)
			{
			}

		};

		selectionListener = new ISelectionListener()
		{
			public void selectionChanged(IWorkbenchPart part, ISelection sel)
			{
				onSelectionChanged(part, sel);
			}
		};

		workbench.addWindowListener(windowListener);

		// Deferred with asyncExec so the window that is already active, which sends no activation
		// event, gets hooked once the UI thread runs this.
		Display.getDefault().asyncExec(new Runnable()
		{

			public void run()
			{
				IWorkbenchWindow w = workbench.getActiveWorkbenchWindow();
				if (w != null)
				{
					onWindowActivated(w);
				}
			}

		});

	}

	private void onWindowActivated(IWorkbenchWindow w)
	{
		IWorkbenchPage page = w.getActivePage();
		// Returning early for the same page keeps the listener from being added twice to one page.
		if (page == activePage)
		{
			return;
		}
		if (activePage != null)
		{
			activePage.removeSelectionListener(selectionListener);
		}
		activePage = page;
		if (activePage != null)
		{
			activePage.addSelectionListener(selectionListener);
		}
	}

	public void shutdown()
	{
		workbench.removeWindowListener(windowListener);

		selectedResource = null;
		selection = null;
		debuggableProject = null;
	}

	private void onSelectionChanged(IWorkbenchPart part, ISelection sel)
	{
		// Use the resource being edited, otherwise the first resource in the
		// selection
		IResource resource = null;
		// An editor's input takes precedence over the selection. For a structured selection the
		// loop stops at the first element that adapts to IResource, so [non-resource object, file,
		// folder] yields the file.
		if (part instanceof IEditorPart)
		{
			IEditorPart epart = (IEditorPart) part;
			resource = epart.getEditorInput().getAdapter(IResource.class);
		}
		else if (sel instanceof IStructuredSelection)
		{
			IStructuredSelection ss = (IStructuredSelection) sel;
			if (!ss.isEmpty())
			{
				Iterator<?> iterator = ss.iterator();
				while (iterator.hasNext()
						&& resource == null)
				{
					Object next = iterator.next();
					resource = Platform.getAdapterManager().getAdapter(next,
							IResource.class);
				}
			}
		}

		selectedResource = resource;
		selection = sel;

		IProject p = LaunchableObject.getDebuggableProject(selectedResource, selection);

		if (p != null)
		{
			debuggableProject = p;
		}
	}

	public IProject getMostRecentlySelectedDebuggableProject()
	{
		if (debuggableProject != null)
		{
			// A project that was closed or deleted is dropped, so the caller gets null and not a
			// stale project.
			if (!debuggableProject.isAccessible() || !debuggableProject.exists())
			{
				debuggableProject = null;
			}
		}
		return debuggableProject;
	}

}
