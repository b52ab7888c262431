/*
 * Wraps one platform workbench window so that scripts can drive it. Scripts can activate, resize
 * and close the window; open, find and close views and editors; locate menu and toolbar items;
 * wait for dialogs, windows, editors and perspectives; and fetch services. Operations typically
 * log the call and often activate the window first. They then put the UI work into a SafeRunnable
 * and run it on the display thread, through ShellUtils.waitAndRunWhenUserAccessible, a direct
 * syncExec, or the polling helper getAction0. Afterwards they read the runnable's result and
 * rethrow any recorded failure through UIScripting. Views, editors and services come from
 * factories contributed through ScriptingPlugin, and the wrapped platform window is the only
 * state.
 */
package com.ti.ccstudio.scripting.ui.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IControlFactory;
import com.ti.ccstudio.scripting.ui.IDialog;
import com.ti.ccstudio.scripting.ui.IDialogBtnAutoClicker;
import com.ti.ccstudio.scripting.ui.IEditorFactory;
import com.ti.ccstudio.scripting.ui.IServiceFactory;
import com.ti.ccstudio.scripting.ui.IViewFactory;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.ScriptingPlugin;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;
import com.ti.ccstudio.scripting.ui.action.impl.MenuAction;
import com.ti.ccstudio.scripting.ui.action.impl.ToolbarAction;
import com.ti.ccstudio.scripting.ui.internal.ObjectLocator;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.ShellUtils;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.service.IService;
import com.ti.ccstudio.scripting.ui.view.IEditor;
import com.ti.ccstudio.scripting.ui.view.ISourceEditor;
import com.ti.ccstudio.scripting.ui.view.IView;
import com.ti.ccstudio.scripting.ui.view.impl.SourceEditor;
import com.ti.ccstudio.scripting.ui.view.impl.SourceNotFoundEditor;
import com.ti.ccstudio.scripting.ui.view.impl.UnsupportedView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.e4.ui.workbench.renderers.swt.HandledContributionItem;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.internal.EditorReference;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * {@link IWorkbenchWindow} implementation.
 */
public class WorkbenchWindow implements IWorkbenchWindow
{
	/**
	 * Workbench window
	 */
	protected org.eclipse.ui.IWorkbenchWindow fWorkbenchWindow;

	/**
	 * Constructor
	 * 
	 * @param workbenchWindow platform workbench window.
	 */
	public WorkbenchWindow(org.eclipse.ui.IWorkbenchWindow workbenchWindow)
	{
		// The window may be null as far as getShell, equals and hashCode are concerned, but
		// methods such as activate dereference it directly inside their runnables.
		fWorkbenchWindow = workbenchWindow;
	}

	/*--------------------------------------------------------------------------
	 *	IWorkbenchWindow interface
	 *-------------------------------------------------------------------------*/
	@Override
	public void activate() throws ScriptingException
	{
		UIScripting.log();

		// Shared pattern: the UI work goes into a SafeRunnable, whose failure field is inspected
		// after it has run, so exceptions thrown on the display thread surface to the script.
		SafeRunnable r = new SafeRunnable()
		{
			@Override
			protected void safeRun() throws Exception
			{
				Shell shell = fWorkbenchWindow.getShell();
				// Avoid failure like "Widget is disposed"
				if ((shell != null) && !shell.isDisposed())
				{
					shell.setActive();
				}
			}
		};
		
		// The runnable is handed to ShellUtils together with this window's shell; getShell returns
		// null when no platform window is wrapped.
		ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
		
		// Rethrowing here turns an exception caught on the UI thread into a ScriptingException on
		// the calling thread.
		if (r.failure != null) UIScripting.throwException(r.failure);
	}

	@Override
	public void close() throws ScriptingException
	{
		UIScripting.log();

		// Activating first brings this window to the front before it is asked to close.
		activate();

		SafeRunnable r = new SafeRunnable()
		{
			@Override
			protected void safeRun() throws Exception, WorkbenchException
			{
				fWorkbenchWindow.close();
			}
		};
		
		ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
		
		if (r.failure != null) UIScripting.throwException(r.failure);
	}

	@Override
	public void closeAllEditor() throws ScriptingException
	{
		UIScripting.log();
		activate();

		SafeRunnable r = new SafeRunnable()
		{
			@Override
			protected void safeRun() throws Exception
			{
				try
				{
					// closeAllEditors(false) discards unsaved changes instead of saving them; a
					// false return, or no active page, becomes a failure in the runnable.
					IWorkbenchPage wbp = fWorkbenchWindow.getActivePage();
					if ((wbp == null) || !wbp.closeAllEditors(false)) throw new Exception("Failed to close all editors.");
				}
				catch (AssertionFailedException e)
				{
				}
			}
		};
		
		// An AssertionFailedException raised by the page is swallowed above, so in that case the
		// call completes without reporting a failure.
		ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
		
		if (r.failure != null) UIScripting.throwException(r.failure);
	}

	@Override
	public void closeEditor(final String filename, final boolean save) throws ScriptingException
	{
		UIScripting.log();
		activate();

		SafeRunnable r = new SafeRunnable()
		{
			@Override
			protected void safeRun() throws Exception
			{
				// getEditorReference performs its own syncExec; because this code already runs on
				// the display thread, SWT executes that nested runnable immediately rather than
				// deadlocking.
				IEditorReference ref = getEditorReference(filename);
				if (ref == null) throw new Exception("Editor not found in workbench window.");
				IWorkbenchPage wbp = fWorkbenchWindow.getActivePage();
				// The save flag goes straight to the platform; if there is no active page, nothing
				// is closed and no error is raised.
				if (wbp != null) wbp.closeEditors(new IEditorReference[] { ref }, save);
			}
		};
		
		ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
		
		if (r.failure != null) UIScripting.throwException(r.failure);
	}

	@Override
	public IEditor findOpenEditor(final String filename) throws ScriptingException
	{
		UIScripting.log();

		SafeRunnable r = new SafeRunnable()
		{
			@Override
			protected void safeRun() throws Exception
			{
				IEditorReference ref = getEditorReference(filename);
				// createEditor returns null for a null reference, so an unmatched filename yields
				// a null IEditor instead of an exception.
				result = createEditor(ref);
			}
		};

		// Must be called from the UI thread
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null) UIScripting.throwException(r.failure);
		
		return (IEditor)r.result;
	}

	@Override
	public IView[] findOpenedView(final String title) throws ScriptingException
	{
		UIScripting.log();

		SafeRunnable r = new SafeRunnable()
		{
			@Override
			protected void safeRun() throws Exception
			{
				// The views are collected into a list, so no matching title gives an empty array
				// rather than null.
				ArrayList<IView> views = new ArrayList<IView>();
				IWorkbenchPage activePage = fWorkbenchWindow.getActivePage();
				// The active page is used without a null check; if it is missing, the resulting
				// exception is recorded as the runnable's failure.
				IViewReference[] viewReferences = activePage.getViewReferences();
				for (int i = 0; i < viewReferences.length; i++)
				{
					// Each title is matched with StringUtils.match, and getPart(true) below
					// restores a matching view part if it is not yet created.
					String viewTitle = viewReferences[i].getTitle();
					IViewPart viewPart = null;
					// If current view title matches specified title.
					if (StringUtils.match(viewTitle, title))
					{
						// Get view part.
						viewPart = (IViewPart)viewReferences[i].getPart(true);
						// If view part is valid.
						if (viewPart != null)
						{
							// Create view object for view part.
							views.add(createView(viewPart.getViewSite().getId(), viewPart.getViewSite().getSecondaryId(),
									viewPart));
						}
					}
				}

				// Each wrapper is built from the part's own site IDs, not the search title, so two
				// instances of one view with different secondary IDs both appear.
				result = views.toArray(new IView[views.size()]);
			}
		};

		// Must be called from the UI thread
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null) UIScripting.throwException(r.failure);

		return (IView[]) r.result;
	}

	@Override
	public IMenuAction getMenuAction(final String menuPath) throws ScriptingException
	{
		UIScripting.log();

		// A null path returns null before activating the window or touching the UI.
		if (menuPath == null) return null;
		activate();

		SafeRunnable r = new SafeRunnable()
		{
			@Override
			protected void safeRun() throws Exception
			{
				// ObjectLocator resolves the slash-separated path, for example "Window/New
				// Window", to the SWT MenuItem, or leaves result null.
				result = ObjectLocator.locateWorkbenchMenuItem(fWorkbenchWindow, menuPath);
			}
		};
		// getAction0 polls until the item appears or the wait times out, so a missing item costs
		// the full wait and then returns null.
		getAction0(r);

		if (r.result != null) return new MenuAction((MenuItem) r.result, menuPath, fWorkbenchWindow, this);
		return null;
	}

	/**
	 * @return Menu action count of this window. 
	 * @throws ScriptingException If any.
	 */
	public int getMenuActionCount() throws ScriptingException
	{
		UIScripting.log();

		activate();

		SafeRunnable r = new SafeRunnable()
		{
			@Override
			protected void safeRun() throws Exception
			{
				// Reaches the menu bar through the internal workbench window class, so the wrapped
				// window must be that concrete type.
				MenuManager menuManager = ((org.eclipse.ui.internal.WorkbenchWindow)fWorkbenchWindow)
						.getMenuManager();
				Menu menu = menuManager.getMenu();
				// Any existing menu sets a non-null result, even with zero items, which ends the
				// polling at once.
				if (menu != null) result = menu.getItemCount();
			}
		};
		getAction0(r);
		
		// If polling times out with no result, for example because there is no menu yet, the count
		// is reported as 0.
		if (r.result != null) return (Integer) r.result;
		return 0;
	}

	@Override
	public IToolbarAction getToolbarAction(final String actionName) throws ScriptingException
	{
		UIScripting.log();

		if (actionName == null) return null;
		activate();

		SafeRunnable r = new SafeRunnable()
		{
			@Override
			protected void safeRun() throws Exception
			{
				// Locates the SWT ToolItem by action name in the same way as menu items; each poll
				// repeats the search on the display thread.
				result = ObjectLocator.locateWorkbenchToolbarItem(fWorkbenchWindow, actionName);
			}
		};
		getAction0(r);

		if (r.result != null) return new ToolbarAction((ToolItem) r.result, this);
		return null;
	}

	/**
	 * @return Toolbar action count of this window. 
	 * @throws ScriptingException If any.
	 */
	public int getToolbarActionCount() throws ScriptingException
	{
		UIScripting.log();

		activate();

		SafeRunnable r = new SafeRunnable()
		{
			@Override
			protected void safeRun() throws Exception
			{
				// Walks every toolbar contribution in the cool bar and counts the SWT tool items
				// whose data is a non-separator action or handled contribution.
				org.eclipse.ui.internal.WorkbenchWindow workbenchWindow = (org.eclipse.ui.internal.WorkbenchWindow) fWorkbenchWindow;
				ICoolBarManager coolbarMgr = workbenchWindow.getCoolBarManager2();
				int count = 0;
				for (IContributionItem item : coolbarMgr.getItems())
				{ 
					if (item instanceof ToolBarContributionItem)
					{
						ToolBarContributionItem ciTtem = (ToolBarContributionItem) item;
						ToolBarManager toolBarMgr = (ToolBarManager)ciTtem.getToolBarManager();
						ToolBar toolBar = toolBarMgr.getControl();
						// Toolbars that have no control yet, or whose control is disposed,
						// contribute nothing to the count.
						if ((toolBar != null) && !toolBar.isDisposed())
						{
							for (ToolItem item1 : toolBar.getItems())
							{
								if (item1.getData() instanceof ActionContributionItem ||
										item1.getData() instanceof HandledContributionItem)
								{
									ContributionItem ci = (ContributionItem) (item1.getData());
									// Example: one toolbar with three actions and a separator plus
									// another with two actions gives 5, since only the separator
									// is skipped.
									if (!ci.isSeparator()) count++;
								}
							}
						}
					}
				}
				// A count of zero leaves result null, so getAction0 keeps polling until its
				// timeout and the method then returns 0; a positive count ends polling at once.
				if (count > 0) result = count;
			}
		};
		getAction0(r);

		if (r.result != null) return (Integer) r.result;
		return 0;
	}

	@Override
	public IDialog getTopMostDialog() throws ScriptingException
	{
		UIScripting.log();

		// getTopMostDialog and the waitUntil methods differ only in the arguments passed to
		// Dialog: a null title with false, false here; true as the third argument for each
		// waitUntil variant; true as the fourth for waitUntilShellOpens or when allowShells is
		// set.
		return new Dialog(fWorkbenchWindow, null, false, false);
	}

	@Override
	public void maximize(final boolean set) throws ScriptingException
	{
		UIScripting.log();

		activate();

		SafeRunnable r = new SafeRunnable()
		{
			@Override
			protected void safeRun() throws Exception
			{
				// The shell is fetched again on the UI thread because it may have been disposed
				// since activate ran.
				Shell shell = fWorkbenchWindow.getShell();
				// Avoid failure
				if ((shell != null) && !shell.isDisposed()) shell.setMaximized(set);
			}
		};
		
		// Try best to maximize this window.
		ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
		
		if (r.failure != null) UIScripting.throwException(r.failure);
		
		// Waiting for the UI to update afterwards lets the new window size take effect before the
		// script continues.
		Waiter.waitUntilUIUpdates();
	}

	@Override
	public void restoreSize() throws ScriptingException
	{
		UIScripting.log();

		activate();

		SafeRunnable r = new SafeRunnable()
		{
			@Override
			protected void safeRun() throws Exception
			{
				Shell shell = fWorkbenchWindow.getShell();
				// Avoid failure
				if ((shell != null) && !shell.isDisposed()) shell.setMaximized(false);
			}
		};
		
		ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
		
		if (r.failure != null) UIScripting.throwException(r.failure);
		
		// Restoring is maximize(false) inlined, followed by the same wait for the UI to settle.
		Waiter.waitUntilUIUpdates();
	}

	@Override
	public IView openView(final String viewID) throws ScriptingException
	{
		UIScripting.log();
		activate();

		// Delegates with no secondary ID and the VIEW_ACTIVATE mode, so the opened view also gets
		// focus.
		return openView(viewID, null, IWorkbenchPage.VIEW_ACTIVATE);
	}

	@Override
	public IView openView(final String viewID, final String secondaryID, final int mode) throws ScriptingException
	{
		UIScripting.log();
		activate();

		// OpenViewRunnable receives this window so it can do the platform work, and it leaves the
		// opened IViewPart in result.
		SafeRunnable r = new OpenViewRunnable(this, viewID, secondaryID, mode);
		
		ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
		
		if (r.failure != null) UIScripting.throwException(r.failure);

		// A run that records no failure but also yields no part is still treated as an error.
		if (r.result == null)
		{
			UIScripting.throwException("Can't open view with ID =" + viewID + ", view part is NULL!");
		}

		// The raw view part is wrapped by the first view factory that accepts it, or by
		// UnsupportedView.
		return createView(viewID, secondaryID, (IViewPart) r.result);
	}

	@Override
	public IEditor openEditor(final String editorId, final boolean maximized) throws ScriptingException
	{
		UIScripting.log();
		activate();

		SafeRunnable r = new SafeRunnable()
		{
			@Override
			protected void safeRun() throws Exception
			{
				IEditor editor = null;

				// Editor factories are tried in the map's iteration order, and the first non-null
				// editor wins.
				Map<String, IEditorFactory> editorFactories = ScriptingPlugin.getEditorFactoryExtension();
				try
				{
					IWorkbenchWindow window = UIScripting.getInstance().getControlFactory().getConcreteWorkbenchWindow(
							fWorkbenchWindow);
					// A ScriptingException from getConcreteWorkbenchWindow or any factory ends the
					// loop silently, leaving result null, which is reported after the run.
					for (IEditorFactory f : editorFactories.values())
					{
						// Create editor.
						if ((editor = f.createEditor(editorId, window)) != null)
						{
							IWorkbenchPage page = fWorkbenchWindow.getActivePage();
							result = editor;
							// The part state is set on the page after creation: STATE_MAXIMIZED
							// when maximized is true, otherwise STATE_RESTORED.
							IWorkbenchPartReference partRef = page.getReference(editor.getEditorPart());
							page.setPartState(partRef, maximized ? IWorkbenchPage.STATE_MAXIMIZED
									: IWorkbenchPage.STATE_RESTORED);
							return;
						}
					}
				}
				catch (ScriptingException e1)
				{
				}
			}
		};
		
		ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
		
		if (r.failure != null) UIScripting.throwException(r.failure);

		// No factory recognising editorId also ends here, with the editor ID in the message.
		if (r.result == null)
		{
			UIScripting.throwException("Can't open editor with ID =" + editorId + ", editor part is NULL!");
		}

		return (IEditor) r.result;
	}

	@Override
	public IWorkbenchWindow openNew() throws ScriptingException
	{
		UIScripting.log();
		activate();

		// Get current window list.
		IWorkbenchWindow[] existingWBs = UIScripting.getInstance().getWorkbenchWindows();

		// Open new workbench window.
		getMenuAction("Window/New Window").run();

		// The window list was captured before running the menu action, so the new window can be
		// told apart from those that already existed.
		IControlFactory controlFactory = UIScripting.getInstance().getControlFactory();
		// doWaitUntilNewWindowOpens already returns a concrete window, and that result is passed
		// through getConcreteWorkbenchWindow once more here.
		return controlFactory.getConcreteWorkbenchWindow(doWaitUntilNewWindowOpens(existingWBs));
	}

	@Override
	public IDialog waitUntilDialogOpens() throws ScriptingException
	{
		UIScripting.log();

		return new Dialog(fWorkbenchWindow, null, true, false);
	}

	@Override
	public IDialog waitUntilDialogOpens(final String title) throws ScriptingException
	{
		UIScripting.log();

		return new Dialog(fWorkbenchWindow, title, true, false);
	}

	@Override
	public IDialog waitUntilDialogOpens(final String title, final boolean allowShells) throws ScriptingException
	{
		UIScripting.log();

		return new Dialog(fWorkbenchWindow, title, true, allowShells);
	}

	@Override
	public IDialog waitUntilShellOpens(final String title) throws ScriptingException
	{
		UIScripting.log();

		return new Dialog(fWorkbenchWindow, title, true, true);
	}

	@Override
	public IEditor waitUntilEditorOpens(final String filename) throws ScriptingException
	{
		UIScripting.log();

		// Unlike most calls, the wait runnable runs directly on the calling thread; only a null
		// result is checked, giving a time-out error naming the file.
		SafeRunnable r = new WaitForEditorRunnable(this, filename);
		
		r.run();
		if (r.result == null)
		{
			UIScripting.throwException("Wait condition time out.",
					"Failed to find the specified editor with filename " + filename);
		}

		return (IEditor) r.result;
	}

	@Override
	public IView waitUntilViewOpens(final String viewName) throws ScriptingException
	{
		UIScripting.log();

		// Same pattern as waitUntilEditorOpens: WaitForViewRunnable runs on the caller's thread,
		// and a null result becomes a time-out error.
		SafeRunnable r = new WaitForViewRunnable(this, viewName);
		
		r.run();
		if (r.result == null)
		{
			UIScripting.throwException("Wait condition time out.",
					"Failed to find the specified view with name " + viewName);
		}

		return (IView) r.result;
	}

	@Override
	public IWorkbenchWindow waitUntilWindowOpens() throws ScriptingException
	{
		UIScripting.log();

		// This operation is reported as unsupported through UIScripting.throwException.
		UIScripting.throwException("The calling method is not supported.");

		return null;
	}

	/*-------------------------------------------------------------------------
	 * Internal used method
	 *-------------------------------------------------------------------------*/
	final IViewPart showViewEx(IWorkbenchPage wbp, String viewID, String secondaryID, int mode)
	{
		// Package-private helper: asks each view factory for a platform view part and returns the
		// first non-null one.
		Map<String, IViewFactory> viewFactories = ScriptingPlugin.getViewFactoryExtension();
		for (IViewFactory f : viewFactories.values())
		{
			try
			{
				// A factory that returns null does not handle this view ID; a factory that throws
				// is skipped in the same way, and null is returned when none succeeds.
				IViewPart viewPart = f.createPlatformViewPart(wbp, viewID, secondaryID, mode);
				// Here, check if the view is supported by the creator.
				if (viewPart == null) continue;

				// OK return.
				return viewPart;
			}
			catch (Throwable e)
			{
			}
		}

		return null;
	}

	/**
	 * Create a concrete view from given view part.
	 * 
	 * @param viewID view ID.
	 * @param secondaryID secondary ID. Can be null.
	 * @param viewPart view part.
	 * 
	 * @return Return a concrete view.
	 */
	protected IView createView(String viewID, String secondaryID, IViewPart viewPart)
	{
		// Each factory gets the concrete scripting window wrapping this platform window, and the
		// first non-null IView is returned.
		Map<String, IViewFactory> viewFactories = ScriptingPlugin.getViewFactoryExtension();

		try
		{
			IWorkbenchWindow window = UIScripting.getInstance().getControlFactory()
					.getConcreteWorkbenchWindow(fWorkbenchWindow);
			for (IViewFactory f : viewFactories.values())
			{
				try
				{
					IView view = f.createView(viewPart, viewID, secondaryID, window);
					if (view != null) return view;
				}
				catch (Throwable e)
				{
					// A failing factory prints its stack trace and the next factory is tried.
					e.printStackTrace();
				}
			}
		}
		catch (ScriptingException e1)
		{
		}

		// Fallback when no factory handles the part: UnsupportedView is bound to the window that
		// owns the part's site, not necessarily this one.
		return new UnsupportedView(viewPart, viewID, new WorkbenchWindow(viewPart.getSite().getWorkbenchWindow()));
	}

	/**
	 * Create a concrete editor from given editor reference.
	 * 
	 * @param ref editor Reference.
	 * 
	 * @return Return a concrete editor, or null.
	 */
	protected IEditor createEditor(IEditorReference ref) throws Exception
	{
		if (ref == null) return null;

		// getEditor(false) does not restore the editor, so only parts that are already created are
		// inspected.
		IEditorPart part = ref.getEditor(false);
		if (part instanceof ITextEditor)
		{
			// Text editors become SourceEditor wrappers; anything else falls through to the
			// pane-based fallback.
			return createSourceEditor((ITextEditor) part);
		}

		// The cast to the internal EditorReference exposes the pane control, so references of any
		// other class fail here.
		EditorReference editorRef = (EditorReference) ref;

		Control control = editorRef.getPane().getControl();
		if (control instanceof Composite)
		{
			Composite composite = (Composite) control;
			// A non-text editor whose pane control is a Composite is wrapped as
			// SourceNotFoundEditor; any other control shape yields null.
			return new SourceNotFoundEditor(part, new WorkbenchWindow(part.getSite().getWorkbenchWindow()), composite);
		}

		return null;
	}

	/**
	 * Create source editor from given text editor.
	 * 
	 * @param part text editor.
	 * 
	 * @return Return a concrete source editor.
	 */
	protected ISourceEditor createSourceEditor(ITextEditor part) throws ScriptingException
	{
		// The wrapper is bound to the window that owns the text editor's site.
		return new SourceEditor(part, new WorkbenchWindow(part.getSite().getWorkbenchWindow()));
	}

	/**
	 * Get concrete editor reference.
	 * 
	 * @param filename file name to be found.
	 * 
	 * @return If editor is found then return valid editor reference, otherwise return null.
	 */
	protected IEditorReference getEditorReference(final String filename) throws ScriptingException
	{
		SafeRunnable r = new SafeRunnable()
		{
			@Override
			protected void safeRun() throws PartInitException
			{
				// Get current work bench page.
				IWorkbenchPage wbp = fWorkbenchWindow.getActivePage();
				// Editors are scanned in page order, and the first whose input matches filename is
				// returned.
				IEditorReference[] editorRef = wbp.getEditorReferences();
				boolean matched = false;
				for (int i = 0; i < editorRef.length; i++)
				{
					IEditorInput input = editorRef[i].getEditorInput();
					// Path inputs are compared with matchOSPathsPattern on the OS path; other
					// inputs go through getEditorFilePath and plain StringUtils.match.
					if (input instanceof IPathEditorInput)
					{
						// If it is a path editor input.
						IPathEditorInput pathInput = (IPathEditorInput) input;
						String path = pathInput.getPath().toOSString();
						// Matching file name.
						matched = StringUtils.matchOSPathsPattern(path, filename);
					}
					else if (input instanceof IEditorInput)
					{
						// If it is a plain editor input.
						String name = getEditorFilePath(input);
						// Matching file name.
						matched = StringUtils.match(name, filename);
					}

					// If matched.
					if (matched)
					{
						// Return current editor reference.
						result = editorRef[i];
						// Returning on the first match leaves result set; if nothing matches,
						// result stays null and the method returns null.
						return;
					}
				}
			}
		};
		
		// Interact with the UI.
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null) UIScripting.throwException(r.failure);
		
		return (IEditorReference)r.result;
	}

	public int getOpenedViewCount() throws ScriptingException
	{
		UIScripting.log();

		activate();

		SafeRunnable r = new SafeRunnable()
		{
			@Override
			protected void safeRun() throws Exception
			{
				// Counts view references on the active page without restoring the parts.
				IViewReference[] viewRef = fWorkbenchWindow.getActivePage().getViewReferences();
				// An empty page still sets result to 0, which ends polling at once; only a missing
				// array or a failure leaves the polling to time out.
				if (viewRef != null) result = viewRef.length;
			}
		};

		getAction0(r);

		if (r.result != null) return (Integer) r.result;
		return 0;
	}

	/**
	 * Wait the new workbench window opens.
	 * 
	 * @param existingWBs Existing window list.
	 * 
	 * @return If window opens then return the window, otherwise return null.
	 * 
	 * @throws ScriptingException If waiting for the new window times out.
	 */
	protected IWorkbenchWindow doWaitUntilNewWindowOpens(final IWorkbenchWindow[] existingWBs)
			throws ScriptingException
	{
		SafeRunnable r = new WaitForNewWindowRunnable(this, existingWBs);

		// Runs on the calling thread; WaitForNewWindowRunnable gets the earlier window list so it
		// can detect a window that is not in it.
		r.run();
		if (r.result == null)
		{
			UIScripting.throwException("Wait condition time out.", "Failed to find new workbench window.");
		}
		
		// A null result has already thrown above, so the cast here always sees the window that was
		// found.
		return UIScripting.getInstance().getControlFactory().getConcreteWorkbenchWindow((IWorkbenchWindow)r.result);
	}

	/**
	 * Get the platform window shell.
	 * 
	 * @return Platform workbench window shell. Could be null.
	 */
	protected Shell getShell()
	{
		// Null-safe so the activate and wait calls can pass a null shell when no platform window
		// is wrapped.
		return (fWorkbenchWindow != null) ? fWorkbenchWindow.getShell() : null;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this) return true;
		if (!(obj instanceof WorkbenchWindow)) return false;

		WorkbenchWindow other = (WorkbenchWindow) obj;
		// Equality depends only on the wrapped platform window, so two wrappers built for the same
		// window are equal.
		return ((fWorkbenchWindow == null) ? (other.fWorkbenchWindow == null) : fWorkbenchWindow.equals(other.fWorkbenchWindow));
	}

	@Override
	public int hashCode()
	{
		// Kept consistent with equals: the platform window's hash, or 0 for a null window.
		return (fWorkbenchWindow == null) ? 0 : fWorkbenchWindow.hashCode();
	}

	/**
	 * Get the underlying platform window.
	 * 
	 * @return Platform workbench window.
	 */
	public org.eclipse.ui.IWorkbenchWindow getPlatformWorkbenchWindow()
	{
		return this.fWorkbenchWindow;
	}

	/*-------------------------------------------------------------------------
	 * API 
     *-------------------------------------------------------------------------*/
	@Override
	public IDialogBtnAutoClicker createBtnAutoClicker() throws ScriptingException
	{
		UIScripting.log();

		// The auto-clicker holds this window so it can watch dialogs opened from it.
		return new DialogBtnAutoClicker(this);
	}

	@Override
	public void openFile(final String filePath) throws ScriptingException
	{
		UIScripting.log();

		// Set the file path.
		UIScripting.setOpenFileByPass(filePath);

		// The path is registered with UIScripting before the menu runs, so the Open File command
		// can pick it up.
		SafeRunnable r = new SafeRunnable()
		{
			@Override
			protected void safeRun() throws Exception
			{
				// getMenuAction polls from inside this display-thread runnable until the menu item
				// appears or the wait times out.
				getMenuAction("File/Open File...").run();
			}
		};

		// Interact with the UI.
		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		
		// Waiting on the same path ties the call's success to the matching editor appearing; a
		// time-out throws before the bypass is cleared.
		waitUntilEditorOpens(filePath);
		
		// Clearing the registered path means later Open File commands go back to normal behaviour.
		UIScripting.setOpenFileByPass(null);
	}

	@Override
	public IService getService(String id) throws ScriptingException
	{
		// Service factories are asked in the map's iteration order, and the first non-null service
		// is returned; if none supplies it, an error naming the ID is raised.
		Map<String, IServiceFactory> serviceFactories = ScriptingPlugin.getServiceFactoryExtension();
		for (IServiceFactory f : serviceFactories.values())
		{
			IService service = f.getService(id);
			if (service != null) return service;
		}

		UIScripting.throwException("Service is not available for \"" + id + "\".");
		return null;
	}

	@Override
	public void waitUntilPerspectiveActivated(final String perspectiveId) throws ScriptingException
	{
		UIScripting.log();

		// The perspective wait goes through the shell-accessibility helper rather than running on
		// the caller's thread.
		SafeRunnable r = new WaitForPerspectiveRunnable(this, perspectiveId);

		ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);

		if (r.failure != null) UIScripting.throwException(r.failure);
	}

	/*-------------------------------------------------------------------------
	 * Utility methods
	 *-------------------------------------------------------------------------*/
	private static String getEditorFilePath(IEditorInput input)
	{
		// Input types are checked in a fixed order: workspace file location, storage full path,
		// path input, file-store URI, then the display name.
		if (input instanceof IFileEditorInput)
		{
			IPath location = ((IFileEditorInput) input).getFile().getLocation();
			// A workspace file with no local location falls through to the later checks instead of
			// returning null.
			if (location != null) return location.toOSString();
		}

		if (input instanceof IStorageEditorInput)
		{
			try
			{
				// A CoreException while reading the storage falls through to the remaining checks.
				return ((IStorageEditorInput) input).getStorage().getFullPath().toOSString();
			}
			catch (CoreException e)
			{
			}
		}

		if (input instanceof IPathEditorInput)
		{
			return ((IPathEditorInput) input).getPath().toOSString();
		}

		if (input instanceof FileStoreEditorInput)
		{
			// For file-store inputs the URI is turned into a java.io.File, and its path is
			// returned.
			return new File(((FileStoreEditorInput) input).getURI()).getPath();
		}

		// Any other input is matched by its display name; only a null input yields null.
		if (input != null)
		{
			return input.getName();
		}

		return null;
	}

	private void getAction0(final SafeRunnable r)
	{
		try
		{
			// Repeats the condition check until it returns true or the Waiter gives up; every
			// exception, including the time-out, is swallowed, so callers see a null result.
			Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition()
			{
				@Override
				public boolean check() throws Exception
				{
					// Each attempt runs the runnable synchronously on the display thread, and a
					// non-null result is the only signal to stop polling.
					PlatformUI.getWorkbench().getDisplay().syncExec(r);

					if (r.result != null) return true;
					return false;
				}
			});
		}
		catch (Exception e)
		{
		}
	}
}
