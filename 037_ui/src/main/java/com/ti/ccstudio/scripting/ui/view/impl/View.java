package com.ti.ccstudio.scripting.ui.view.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;
import com.ti.ccstudio.scripting.ui.action.impl.MenuAction;
import com.ti.ccstudio.scripting.ui.action.impl.ToolbarAction;
import com.ti.ccstudio.scripting.ui.action.impl.ToolbarComboBoxAction;
import com.ti.ccstudio.scripting.ui.action.impl.ToolbarTextAction;
import com.ti.ccstudio.scripting.ui.control.impl.Control;
import com.ti.ccstudio.scripting.ui.internal.ObjectLocator;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.ShellUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;
import com.ti.ccstudio.scripting.ui.internal.swt.SWTExtensionProvider;
import com.ti.ccstudio.scripting.ui.view.IView;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * This class is used to provide actions for a view.
 */
public abstract class View implements IView {
	/**
	 * The associated IViewPart instance.
	 */
	protected IViewPart fViewPart;

	/**
	 * The associated parent workbench window
	 */
    protected IWorkbenchWindow fWorkbenchWindow;

	/**
	 * The ID for this viewPart.
	 */
	protected String fViewID;

	/**
	 * The optional secondary ID for this viewPart. 
	 */
	protected String fViewSecondaryId;

	/**
	 * Constructor
	 * @param viewPart The Platform View object.
	 * @param id The view ID for this view.
	 * @param workbenchWindow The parent workbench window
	 */
	public View(IViewPart viewPart, String id, IWorkbenchWindow workbenchWindow) {
		fViewPart = viewPart;
		fWorkbenchWindow = workbenchWindow;
		fViewID = id;
		// The secondary ID is kept so activate() reopens this same instance when several views
		// share one ID.
		fViewSecondaryId = viewPart.getViewSite().getSecondaryId();	
	}

    /**
     * Constructor
     * @param viewPart The Platform View object.
     * @param window The parent workbench window
     */
    public View(IViewPart viewPart, IWorkbenchWindow window) {
        fViewPart = viewPart;
        fWorkbenchWindow = window;
        fViewID = viewPart.getSite().getId();
        fViewSecondaryId = viewPart.getViewSite().getSecondaryId();
    }

	/**
	 * @return IViewPart The platform view.
	 */
	public IViewPart getPlatformView() {
		return fViewPart;
	}

    @Override
    public IWorkbenchWindow getWorkbenchWindow() throws ScriptingException {
        UIScripting.log();
        return UIScripting.getInstance().getControlFactory().getConcreteWorkbenchWindow(fWorkbenchWindow);
    }

	/**
	 * Locate the toolbar action with type and sequence number within the
	 * view's toolbar.
	 * 
	 * @param type
	 *            The type of the toolbar action.
	 * @param seqNumber
	 *            The sequence number of the action.
	 * @return IToolbarAction The toolbar action with type and sequence number.
	 */
	@Override
	public IToolbarAction findToolbarAction(final Class type, final int seqNumber)
			throws ScriptingException {
		UIScripting.log();
		//
		// Bring the desired view to the front before do UI find.
		//
		this.activate();

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				IToolBarManager toolbarMgr = fViewPart.getViewSite()
						.getActionBars().getToolBarManager();
				if (toolbarMgr != null) {
					ToolBar toolbar = ((ToolBarManager) toolbarMgr).getControl();
					if (toolbar != null) {
						result = ObjectLocator.locateToolbarItem(toolbar,
								type, seqNumber);
					}
				}
			}
		};
		// Retries until an item is found or the waiter times out; a timeout gives a null result.
		getAction0(r);
		if (r.result != null) {
			ToolItem toolItem = (ToolItem) r.result;

			// The requested widget type, not the item found, decides which action wrapper is
			// returned.
			if (type.equals(Combo.class)) {
				return new ToolbarComboBoxAction(toolItem, this);
			}

			if (type.equals(Text.class)) {
				return new ToolbarTextAction(toolItem, this);
			}

			return new ToolbarAction(toolItem, this);
		}
		return null;
	}

	/**
	 * Return the toolbar action with specified name
	 * @param toolbarName Description of the toolbar action.
	 * @return IToolbarAction The toolbar action with specified description.
	 */
	@Override
	public IToolbarAction getToolbarAction(final String toolbarName)
			throws ScriptingException {
		UIScripting.log();
		//
		// Bring the desired view to the front before do UI find.
		//
		this.activate();

		if (toolbarName == null) {
			return null;
		}
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				result = ObjectLocator.locateViewToolbarItem(fViewPart, toolbarName);
			}
		};
		getAction0(r);
		if (r.result != null) {
			final ToolItem toolItem = (ToolItem) r.result;

			SafeRunnable tooltip = new SafeRunnable() {
				@Override
				protected void safeRun() throws Exception {
					result = toolItem.getToolTipText();
				}
			};
			PlatformUI.getWorkbench().getDisplay().syncExec(tooltip);
			if (tooltip.result != null) {
				String tooltipText = (String) tooltip.result;
				// Combo toolbar items are recognised by their tooltip prefix; every other item
				// becomes a plain ToolbarAction.
				if (tooltipText.startsWith("ComboBoxAction")) { //$NON-NLS-1$
					return new ToolbarComboBoxAction(toolItem, this);
				}
			}

			return new ToolbarAction(toolItem, this);
		}
		return null;
	}

	/**
	 * Return the menu action with specified path from the view menu.
	 * @param menuPath Description of the menu item's path.
	 * @return IMenuAction The menu action instance.
	 * @throws ScriptingException If fails to get menu action.
	 */
	@Override
	public IMenuAction getMenuAction(final String menuPath)
			throws ScriptingException {
		UIScripting.log();

		//
		// Bring the desired view to the front before do UI find.
		//
		this.activate();

		// Null is checked only after activation, so the view is still brought to the front for a
		// null path.
		if (menuPath == null) {
			return null;
		}
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				result = ObjectLocator.locateViewMenuItem(fViewPart, menuPath);
			}
		};
		getAction0(r);
		if (r.result != null) {
			return new MenuAction((MenuItem) r.result, this);
		}
		return null;
	}

	/**
	 * Bring this view in front of the workbench window.
	 * @throws ScriptingException If failed to activate the View.
	 */
	@Override
	public void activate() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				IWorkbenchPage page = fViewPart.getViewSite().getPage();
				// showView brings the view forward, or recreates it if it was hidden; activate
				// then gives it focus.
				page.showView(getId(), getSecondaryId(), IWorkbenchPage.VIEW_ACTIVATE);
				page.activate(fViewPart);
			}
		};

		ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
		if (r.failure != null) {
			UIScripting.throwException(r.failure);
		}
	}

	/**
	 * Close this view.
	 * @throws ScriptingException If close fails.
	 */
	@Override
	public void close() throws ScriptingException {
		UIScripting.log();
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				fViewPart.getViewSite().getPage()
						.hideView(fViewPart);
			}
		};

		// Failures while hiding are not rethrown, unlike activate.
		ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
	}

	/**
	 * Return the Id of this view.
	 * @return String The Id of the view.
	 * @throws ScriptingException If fails to get ID.
	 */
	@Override
	public String getId() throws ScriptingException {
		UIScripting.log(fViewID);
		return fViewID;
	}

	/**
	 * Return the secondary Id of this view.
	 * @return String The secondary Id of the view.
	 * @throws ScriptingException If fails to get secondary ID.
	 */
	public String getSecondaryId() throws ScriptingException {
		UIScripting.log();
		return fViewSecondaryId;
	}

	/**
	 * Open a new view with the same ID as the current one.
	 * 
	 * @return IView The new open View.
	 * @throws ScriptingException If fails to open a new view with the same ID.
	 */
	@Override
	public IView openNew() throws ScriptingException {
		UIScripting.log();
		// Always throws; the return exists only to satisfy the compiler.
		UIScripting.throwException("The calling method is not supported."); //$NON-NLS-1$
		return null;
	}

	/**
	 * Get the MenuAction with the specified menuPath from the platform 
	 * context menu of the subject view (E.g. ProjectExplorer, Registers...)
	 * @param menuPath  The menuPath of the menu action
	 * @return IMenuAction The menu action with the specified path
	 * @throws ScriptingException
	 */
	@Override
	public IMenuAction getContextMenuAction(final String menuPath)
			throws ScriptingException {
		UIScripting.log();

		// Bring the desired view to the front before do UI find.
		this.activate();
		// Unlike getMenuAction, a null path throws here rather than returning null.
		if (menuPath == null) {
			UIScripting.throwException("menuPath is null."); //$NON-NLS-1$
		}

		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				// Assumes the subclass control is a Control wrapper; a null control makes this
				// fail on every retry until timeout.
				result = ObjectLocator.locateContextMenuItem(
						((Control) getControl()).getSWTControl(), menuPath);
			}
		};
		getAction0(r);
		if (r.result != null) {
			return new MenuAction((MenuItem) r.result, this);
		}
		return null;
	}
	
    /**
     * Get the number of items in the context menu of the subject view
     * @return int The number of items in the context menu
     * @throws ScriptingException
     */
    public int getContextMenuActionCount() throws ScriptingException {
        UIScripting.log();
        
        // Bring the desired view to the front before do UI find.
        this.activate();
        
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                Control control = (Control) getControl();
                // Views with no control or no popup menu return no result, so the method reports 0
                // after the retry times out.
                if (control == null || control.getSWTControl() == null) {
                    return;
                }
                
                org.eclipse.swt.widgets.Control swtControl = control.getSWTControl();
                Menu popupMenu = swtControl.getMenu();
                if (popupMenu == null) {
                    return;
                }
                
                // Forced open so that dynamic contributions are populated before counting.
                SWTExtensionProvider.getMenuExtension().forceMenuOpen(popupMenu);
                                
                MenuItem[] items = popupMenu.getItems();
                int count = 0;
                for (MenuItem item : items) {
                    if (item.getData() instanceof IContributionItem) {
                        IContributionItem ci = (IContributionItem) item.getData();
                        if (ci.isVisible() && 
                                !ci.isSeparator() && !ci.isSeparator()) {
                            ++count;
                        }
                    }
                }
                
                result = count;
            }
        };
        getAction0(r);
        if (r.result != null) {
            return ((Integer) r.result).intValue();
        } else {
            return 0;
        }
    }

	/**
	 * Compares two views are equal or not.
	 * 
	 * @param obj
	 *            An IView object to test for equality with this object.
	 * @return True if the two views are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof View)) {
			return false;
		}
		View other = (View) obj;
		// Views are equal when they wrap the same part; hashCode is not overridden to match.
		return fViewPart == null ? other.fViewPart == null : fViewPart.equals(other.fViewPart);
	}

	/**
	 * Get a Shell that helps to find an accessible instance in terms of UI
	 * @return Shell An accessible shell.
	 */
	protected Shell getShell() throws ScriptingException {
		SafeRunnable r = new SafeRunnable() {
			@Override
			protected void safeRun() throws Exception {
				result = fViewPart.getSite().getShell();
			}

		};

		PlatformUI.getWorkbench().getDisplay().syncExec(r);
		if (r.failure != null) {
			UIScripting.throwException(r.failure);
		}
		return (Shell) r.result;
	}

	/**
	 * Runs the given runnable on the UI thread repeatedly until it yields a
	 * result or the wait times out.
	 * 
	 * @param r SafeRunnable
	 */
	private void getAction0(final SafeRunnable r) {
		try {
			// Each check runs the runnable again on the UI thread; earlier results are not
			// cleared, so only a non-null result ends the wait early.
			Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
				@Override
				public boolean check() throws Exception {
					PlatformUI.getWorkbench().getDisplay().syncExec(r);
					if (r.result != null) {
						return true;
					}
					return false;
				}
			});
		} catch (Exception e) {
			//Do nothing
		}
	}

    /**
     * Activate the subject view and return its shell.
     * @return Shell The {@link Shell} instance of the {@link View}.
     * @throws ScriptingException
     */
    public Shell detach() throws ScriptingException {
        UIScripting.log();
        
        // Bring the desired view to the front before do UI find.
        this.activate();
        
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                IWorkbenchPage page = fViewPart.getSite().getPage();
                // The returned reference is not used; only the shell is returned.
                page.findViewReference(getId());
                // getShell runs its own syncExec, which executes directly because this already
                // runs on the UI thread.
                result = getShell();
            }
        };
        
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }
        return (Shell) r.result;
    }
    
    /**
     * Activate the subject view and look up its view reference.
     * @throws ScriptingException
     */
    public void attach() throws ScriptingException {
        UIScripting.log();
        
        // Bring the desired view to the front before do UI find.
        this.activate();
        
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                IWorkbenchPage page = fViewPart.getSite().getPage();
                page.findViewReference(getId());
            }
        };
        
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }
    }
}
