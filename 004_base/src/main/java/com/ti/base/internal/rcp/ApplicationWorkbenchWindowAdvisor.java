/*
 * Configures the single workbench window and chooses a startup mode from the gc.webApp system
 * property. Before opening, it sets the size, resizability and title and hides the cool bar and
 * status line. After opening, mixed mode opens the resource explorer editor and registers a part
 * listener that keeps at least one editor open. Otherwise it opens the named web app through
 * ResourceExplorerDelegate. Tab strips are hidden by giving them zero height and are shown only
 * while more than one editor is open. shuttingDown, set when the shell starts closing, stops the
 * listener from reopening editors.
 */
package com.ti.base.internal.rcp;

import com.ti.base.rcp.BasePlugin;
import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerPlugin;
import com.ti.ccstudio.internal.resource.explorer.editors.ResourceExplorerEditorInput;
import com.ti.ccstudio.resource.explorer.ResourceExplorerOpener;

import java.util.Collection;

import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

/**
 * A workbench window advisor is responsible for configuring a workbench window.
 * It is called before the window is opened. Details of the initial window
 * configuration can be specified here.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor 
{
	/**
	 * Read once at class load; ApplicationBrowserEditor and MenuTester also read these statics.
	 */
	public static String gsWebApp = System.getProperty("gc.webApp"); //$NON-NLS-1$
	/**
	 * Example: an unset or "  " value gives mixed mode, while "myApp" opens only that web app and
	 * uses myApp as the window title.
	 */
	public static boolean gsMixedMode = gsWebApp == null || gsWebApp.trim().isEmpty();
	private boolean shuttingDown;
	
	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) 
	{
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) 
	{
		return new ApplicationActionBarAdvisor(configurer);
	}
	
	public void preWindowOpen() 
	{
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		// Defaults used when window.width or window.height is absent or not an integer; for
		// example window.width=abc is logged and 1027 is kept.
		int initialWidth = 1027;
		int initialHeight = 768;
		String width = System.getProperty("window.width"); //$NON-NLS-1$
		if(width != null) 
		{
			try 
			{
				initialWidth = Integer.parseInt(width);
			} 
			catch (Throwable ignore) 
			{
				BasePlugin.log(ignore);
			}
		}
		String height = System.getProperty("window.height"); //$NON-NLS-1$
		if(height != null) 
		{
			try 
			{
				initialHeight = Integer.parseInt(height);
			} 
			catch (Throwable ignore) 
			{
				BasePlugin.log(ignore);
			}
		}
		// Only the property's presence matters; any value, even empty, makes the shell
		// non-resizable.
		String noWinResize = System.getProperty("window.noresize"); //$NON-NLS-1$
		if (noWinResize != null) 
		{
			try 
			{
				int style = configurer.getShellStyle();
				// remove resizable flag
				style &= (~SWT.RESIZE);
				configurer.setShellStyle(style);
			} 
			catch (Throwable ignore) {BasePlugin.log(ignore);}
		}
		try 
		{
			// Size failures are logged and do not stop the rest of the configuration.
			Shell shell = configurer.getWindow().getShell();
			shell.setSize(initialWidth, initialHeight);
		} 
		catch (Throwable ignore) {BasePlugin.log(ignore);}
		configurer.setShowCoolBar(false);
		configurer.setShowStatusLine(false);
		if (gsMixedMode)
		{
			String title = "TI Resource Explorer";
			String viewPackage = System.getProperty(ResourceExplorerPlugin.TIREX_VIEWPACKAGE_PROP);
			if (viewPackage != null)
			{
				title += " - " + viewPackage;
			}
			configurer.setTitle(title);
		}
		else
		{
			getWindowConfigurer().setTitle(gsWebApp);
		}
	}
	
	public boolean preWindowShellClose()
	{
		// Set before the explorer editor is closed, so the partClosed listener from initMixedMode
		// returns early instead of reopening it while the window closes.
		shuttingDown = true;
        IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = win.getActivePage();
		// findEditor matches by input equality with a fresh ResourceExplorerEditorInput; the
		// editor is closed without a save prompt.
		IEditorPart editor = page.findEditor(new ResourceExplorerEditorInput());
		if (editor != null)
		{
        	page.closeEditor(editor, false);
		}
		return super.preWindowShellClose();
	}

	
	public void postWindowOpen() 
	{
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		IWorkbenchWindow window = configurer.getWindow();
		try 
		{ 
			IWorkbenchPage page = window.getActivePage();
			Shell shell = page.getWorkbenchWindow().getShell();
			try 
			{
				// Tabs are hidden and redraw is suspended while editors open, so tab strips do not
				// flash; the finally block restores redraw even if opening throws.
				setTabsVisible(false);
				shell.redraw();
				shell.setRedraw(false);
				if(page != null)
				{
					// set up editor stuff
					if (gsMixedMode)
					{
						initMixedMode(page);
					}
					// setup GC only
					else
					{
						initGCMode(page);
					}
				}
			}
			finally 
			{
				shell.setRedraw(true);
				shell.redraw();
			}
		} 
		catch (PartInitException e) 
		{
			BasePlugin.log(e);
		}
	}
	
	private void initGCMode(IWorkbenchPage page)
	{
		final ResourceExplorerDelegate delegate = new ResourceExplorerDelegate();
		// The web app is opened by name alone; its URL argument is empty.
		delegate.openApplicationViewer(gsWebApp, "");
		// Repeated because opening the editor adds a part whose tab folder must also be hidden.
		setTabsVisible(false);
	}
	
	private void initMixedMode(final IWorkbenchPage page) throws PartInitException
	{
		final ResourceExplorerEditorInput input = new ResourceExplorerEditorInput();
		// listen for - closed and ensure there's at least
		// one editor open all the time
		page.addPartListener(new IPartListener() 
		{
			public void partOpened(IWorkbenchPart part) 
			{
				// Tabs show only with two or more editors, so a lone editor has no visible tab to
				// close.
				IEditorReference[] refs = page.getEditorReferences();
				// make sure the last editor closeable
				setTabsVisible(refs.length > 1);
			}
			public void partDeactivated(IWorkbenchPart part) {}
			public void partClosed(IWorkbenchPart part) 
			{
				// if about to quit, do not bother
				if (shuttingDown) 
				{
					return;
				}
				// One remaining editor keeps its tab unless it is the resource explorer, which is
				// then made uncloseable; with none left, the explorer is reopened with the shared
				// input.
				IEditorReference[] refs = page.getEditorReferences();
				// make sure the last editor is not
				// closed or closeable
				if (refs.length == 1) 
				{
					boolean isRexEd = ResourceExplorerOpener.EDITOR_ID.equals(refs[0].getId());
					setTabsVisible(!isRexEd);
				}
				// open tirex always
				else if (refs.length == 0) 
				{
					try 
					{
						page.openEditor(input, ResourceExplorerOpener.EDITOR_ID);
					} 
					catch (PartInitException e) 
					{
						BasePlugin.log(e);
					}
				}
			}
			public void partBroughtToTop(IWorkbenchPart part) {}
			public void partActivated(IWorkbenchPart part) {}
		});
		// The listener is registered first, so it already sees this opening; tabs are then hidden
		// explicitly.
		page.openEditor(input, ResourceExplorerOpener.EDITOR_ID);
		setTabsVisible(false);
	}

	/**
	 * Walks every part known to EPartService, including views. Where the parent container is drawn
	 * as a CTabFolder, it sets tab height 20 to show tabs or 0 to hide them. Tab drag detection is
	 * disabled in both cases.
	 */
	private void setTabsVisible(boolean update)
	{
		IWorkbenchWindow window = getWindowConfigurer().getWindow();
		EPartService service =
			window.getService(EPartService.class);
		Collection<MPart> parts = service.getParts();
		for(MPart part: parts)
		{
			MElementContainer<MUIElement> element = part.getParent();
			if(element != null)
			{
				Object widget = element.getWidget();
				if(widget instanceof CTabFolder)
				{
					CTabFolder tabFolder = (CTabFolder) widget;
					tabFolder.setDragDetect(false);
					tabFolder.setTabHeight(update ? 20 : 0);
					tabFolder.update();
				}
			}
		}
	}
}
