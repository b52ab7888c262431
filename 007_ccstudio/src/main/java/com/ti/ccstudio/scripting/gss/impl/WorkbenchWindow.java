/*
 * Extends the base scripting workbench window with service objects that are created on demand for
 * each window, and with a mapping from Eclipse view IDs to scripting view wrappers. Each service
 * getter logs the call, builds its service on first use with this window as argument, and returns
 * that same instance afterwards. The service therefore lives as long as this window object.
 * createView picks a wrapper class by exact view ID and asks the control factory for a concrete
 * view. It falls back to the superclass when no ID matches or the factory throws. openLaunchDialog
 * and openResourceExplorer drive the UI through the window's toolbar and shell.
 */
package com.ti.ccstudio.scripting.gss.impl;

import com.ti.ccstudio.internal.resource.explorer.editors.ResourceExplorerPage;
import com.ti.ccstudio.resource.explorer.ResourceExplorerOpener;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.IWorkbenchWindow;
import com.ti.ccstudio.scripting.gss.service.IBreakpointService;
import com.ti.ccstudio.scripting.gss.service.IDebugService;
import com.ti.ccstudio.scripting.gss.service.IPreferenceService;
import com.ti.ccstudio.scripting.gss.service.IProjectService;
import com.ti.ccstudio.scripting.gss.service.ISourceLookupService;
import com.ti.ccstudio.scripting.gss.service.IStatusLineManagerService;
import com.ti.ccstudio.scripting.gss.service.ITargetConfigurationService;
import com.ti.ccstudio.scripting.gss.service.IWorkbenchWindowService;
import com.ti.ccstudio.scripting.gss.service.impl.BreakpointService;
import com.ti.ccstudio.scripting.gss.service.impl.DebugService;
import com.ti.ccstudio.scripting.gss.service.impl.PreferenceService;
import com.ti.ccstudio.scripting.gss.service.impl.ProjectService;
import com.ti.ccstudio.scripting.gss.service.impl.SourceLookupService;
import com.ti.ccstudio.scripting.gss.service.impl.StatusLineManagerService;
import com.ti.ccstudio.scripting.gss.service.impl.TargetConfigurationrService;
import com.ti.ccstudio.scripting.gss.service.impl.WorkbenchWindowService;
import com.ti.ccstudio.scripting.gss.view.IResourceExplorer;
import com.ti.ccstudio.scripting.gss.view.impl.BreakpointView;
import com.ti.ccstudio.scripting.gss.view.impl.ConsoleView;
import com.ti.ccstudio.scripting.gss.view.impl.ControlPanel;
import com.ti.ccstudio.scripting.gss.view.impl.DebugView;
import com.ti.ccstudio.scripting.gss.view.impl.DisassemblyView;
import com.ti.ccstudio.scripting.gss.view.impl.MemoryView;
import com.ti.ccstudio.scripting.gss.view.impl.ModulesView;
import com.ti.ccstudio.scripting.gss.view.impl.OutlineView;
import com.ti.ccstudio.scripting.gss.view.impl.PinConnectView;
import com.ti.ccstudio.scripting.gss.view.impl.PortConnectView;
import com.ti.ccstudio.scripting.gss.view.impl.ProblemView;
import com.ti.ccstudio.scripting.gss.view.impl.ProjectView;
import com.ti.ccstudio.scripting.gss.view.impl.ResourceExplorer;
import com.ti.ccstudio.scripting.gss.view.impl.ScriptingConsoleView;
import com.ti.ccstudio.scripting.gss.view.impl.TargetConfigurationView;
import com.ti.ccstudio.scripting.gss.view.impl.TargetStatusView;
import com.ti.ccstudio.scripting.gss.view.impl.TraceView;
import com.ti.ccstudio.scripting.ui.CommonConstants;
import com.ti.ccstudio.scripting.ui.IDialog;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.action.IToolbarAction;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.ShellUtils;
import com.ti.ccstudio.scripting.ui.view.IView;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

public class WorkbenchWindow extends com.ti.ccstudio.scripting.ui.impl.WorkbenchWindow implements
        IWorkbenchWindow, CommonConstants
{
    /**
     * Service fields stay null until their getter first runs, then hold the single instance that
     * getter returns from then on. They are protected, so subclasses can read or preset them.
     */
    protected DebugService fDebugService;

    protected ProjectService fProjectServices;

    protected PreferenceService fPreferenceService;

    protected StatusLineManagerService fStatusLineManagerService;

    protected WorkbenchWindowService fWorkbenchWindowService;

    protected BreakpointService fBreakpointService;

    protected TargetConfigurationrService fTargetConfigurationService;

    protected SourceLookupService fSourceLookupService;

    public WorkbenchWindow(org.eclipse.ui.IWorkbenchWindow window)
    {
        super(window);
    }

    /**
     * Goes through the part's site to that site's workbench window, so all three constructors end
     * in the window constructor.
     */
    public WorkbenchWindow(IWorkbenchPart part)
    {
        this(part.getSite());
    }

    public WorkbenchWindow(IWorkbenchPartSite site)
    {
        this(site.getWorkbenchWindow());
    }

    @Override
    public IBreakpointService getBreakpointService() throws ScriptingException
    {
        // Logging happens before the null check, so every call is logged, including calls that
        // return the cached service.
        UIScripting.log();
        if (fBreakpointService == null)
        {
            // The service receives this scripting window, not the platform window, so it can reach
            // the window's other scripting helpers.
            fBreakpointService = new BreakpointService(this);
        }
        return fBreakpointService;
    }

    @Override
    public IStatusLineManagerService getStatusLineManagerService()
    {
        UIScripting.log();
        if (fStatusLineManagerService == null)
        {
            fStatusLineManagerService = new StatusLineManagerService(this);
        }
        return fStatusLineManagerService;
    }

    @Override
    public ITargetConfigurationService getTargetConfigurationService()
    {
        UIScripting.log();
        if (fTargetConfigurationService == null)
        {
            // The created service is reused by later calls, so any state it holds persists across
            // script calls on this window.
            fTargetConfigurationService = new TargetConfigurationrService(this);
        }
        return fTargetConfigurationService;
    }

    @Override
    public IDebugService getDebugService() throws ScriptingException
    {
        UIScripting.log();
        if (fDebugService == null)
        {
            fDebugService = new DebugService(this);
        }
        return fDebugService;
    }

    @Override
    public IProjectService getProjectService() throws ScriptingException
    {
        UIScripting.log();
        if (fProjectServices == null)
        {
            fProjectServices = new ProjectService(this);
        }
        return fProjectServices;
    }

    @Override
    public IPreferenceService getPreferenceService() throws ScriptingException
    {
        UIScripting.log();
        if (fPreferenceService == null)
        {
            fPreferenceService = new PreferenceService(this);
        }
        return fPreferenceService;
    }

    @Override
    public IWorkbenchWindowService getWorkbenchWindowService() throws ScriptingException
    {
        UIScripting.log();
        if (fWorkbenchWindowService == null)
        {
            fWorkbenchWindowService = new WorkbenchWindowService(this);
        }
        return fWorkbenchWindowService;
    }

    /**
     * Returns a scripting wrapper for an opened view part; secondaryID is only passed on to the
     * superclass.
     */
    @Override
    protected IView createView(String viewID, String secondaryID, IViewPart viewPart)
    {
        IView retView = null;

        // Exact string comparison against known view IDs. A null viewID throws
        // NullPointerException at this first equals.
        if (viewID.equals("org.eclipse.ui.navigator.ProjectExplorer"))

        {
            retView = new ProjectView(viewPart);

        }
        else if (viewID.equals("org.eclipse.cdt.dsf.debug.ui.disassembly.view"))
        {
            retView = new DisassemblyView(viewPart);
        }
        else if (viewID.equals("org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser"))
        {
            retView = new MemoryView(viewPart);
        }
        else if (viewID.equals("com.ti.ccstudio.multi.purpose.view.ui.TargetSpecificView"))
        {
            retView = new ControlPanel(viewPart);
        }
        else if (viewID.equals("com.ti.ccstudio.pinconnect.ui.PinConnectView"))
        {
            // Pin connect and port connect views are returned directly, so they skip the control
            // factory wrapping that the other matches get below.
            return new PinConnectView(viewPart);
        }
        else if (viewID.equals("com.ti.ccstudio.portconnect.ui.PortConnectView"))
        {
            return new PortConnectView(viewPart);
        }
        else if (viewID.equals("org.eclipse.debug.ui.BreakpointView"))
        {
            retView = new BreakpointView(viewPart);
        }
        else if (viewID.equals("org.eclipse.debug.ui.DebugView"))
        {
            retView = new DebugView(viewPart);
        }
        else if (viewID.equals("org.eclipse.ui.console.ConsoleView"))
        {
            retView = new ConsoleView(viewPart);
        }
        else if (viewID.equals("org.eclipse.ui.views.ProblemView"))
        {
            retView = new ProblemView(viewPart);
        }
        else if (viewID.equals("org.eclipse.debug.ui.ModuleView"))
        {
            retView = new ModulesView(viewPart);
        }
        else if (viewID.equals("org.eclipse.ui.views.ContentOutline"))
        {
            retView = new OutlineView(viewPart);
        }
        else if (viewID.equals("com.ti.ccstudio.scripting.console.ConsoleView"))
        {
            retView = new ScriptingConsoleView(viewPart);
        }
        else if (viewID.equals("com.ti.ccstudio.debug.trace.ui.TraceView"))
        {
            retView = new TraceView(viewPart);
        }
        else if (viewID.equals("com.ti.ccstudio.system.setup.ui.views.TargetConfigurationView"))
        {
            retView = new TargetConfigurationView(viewPart);
        }
        else if (viewID.equals("com.ti.ccstudio.debug.ui.target.status"))
        {
            retView = new TargetStatusView(viewPart);
        }

        // Only a matched ID reaches the control factory, and the factory's concrete view is what
        // the caller receives, not retView itself.
        if (retView != null)
        {
            // A ScriptingException from the factory is swallowed, and control falls through to the
            // superclass. The caller then gets the base view instead of an error.
            try
            {
                return UIScripting.getInstance().getControlFactory().getConcreteView(retView);
            }
            catch (ScriptingException e)
            {
            }
        }

        // Reached when no ID matched or when the factory threw.
        return super.createView(viewID, secondaryID, viewPart);
    }

    @Override
    public IDialog openLaunchDialog() throws ScriptingException
    {
        // Finds the toolbar action whose label matches the regexp Debug.* and then the entry in
        // its dropdown matching Debug Configurations.*. After running that entry, it blocks until
        // a dialog with that title opens and returns it.
        IToolbarAction debugToolbar = getToolbarAction("<regexp>Debug.*");
        IMenuAction menuAction = debugToolbar.getMenuAction("<regexp>Debug Configurations.*");
        menuAction.run();
        return waitUntilDialogOpens("Debug Configurations");
    }

    @Override
    public ISourceLookupService getSourceLookupService() throws ScriptingException
    {
        UIScripting.log();
        if (fSourceLookupService == null)
        {
            fSourceLookupService = new SourceLookupService(this);
        }
        return fSourceLookupService;
    }

    @Override
    public IResourceExplorer openResourceExplorer(final boolean maximized)
            throws ScriptingException
    {
        UIScripting.log();
        // The window is activated first so the editor opens in this window.
        activate();
        // The body runs inside a SafeRunnable: an exception is captured in r.failure and the
        // created wrapper in r.result, and both are read after the run.
        SafeRunnable r = new SafeRunnable()
        {
            @Override
            protected void safeRun() throws Exception
            {
                com.ti.ccstudio.resource.explorer.IResourceExplorer editor = ResourceExplorerOpener
                        .openEditor(WorkbenchWindow.this.getPlatformWorkbenchWindow(), maximized);
                // The casts through Object let the compiler accept an instanceof test between the
                // returned interface and the page class. When the editor is any other
                // implementation, result stays null and the null check below throws.
                if ((Object) editor instanceof ResourceExplorerPage)
                {
                    IEditorPart part = (IEditorPart) ((ResourceExplorerPage) (Object) editor)
                            .getEditorSite().getPart();
                    result = new ResourceExplorer(part);
                }
            }
        };
        // The fields of r are read right after this call, so the code relies on r having finished
        // by the time it returns.
        ShellUtils.waitAndRunWhenUserAccessible(getShell(), r);
        if (r.failure != null)
        {
            // Failure is checked before the null result, so a captured exception is reported
            // instead of the generic message.
            UIScripting.throwException(r.failure);
        }
        if (r.result == null)
        {
            UIScripting.throwException("Can't open TI Resource Explorer!");
        }
        // Only a ResourceExplorer is ever stored in result, so this cast matches what safeRun put
        // there.
        return (ResourceExplorer) r.result;
    }

}
