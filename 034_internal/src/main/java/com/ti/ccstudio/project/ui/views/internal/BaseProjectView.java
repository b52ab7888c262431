/*
 * Provides an abstract workbench view that shows information about one context project, swapping
 * between a subclass-built control and a hidden start composite. createPartControl lays out the
 * parent, builds the start composite, asks the subclass for its control, hooks a selection
 * listener (only when an active window exists) and a project-state listener, then runs a first
 * updateView. A selection change clears the cached context project so the next lookup resolves it
 * again. Post-build and active-configuration events for the cached project queue an update on the
 * display thread. dispose sets isDisposed first, so queued updates become no-ops.
 */
package com.ti.ccstudio.project.ui.views.internal;

import com.ti.ccstudio.project.ui.util.ProjectUIUtils;
import com.ti.ccstudio.project.ui.views.internal.widgets.GraphPalette;
import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.internal.events.IProjectStateListener;
import com.ti.common.project.core.internal.events.ProjectStateMonitor;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * Base class that can be extended to implement a project-level StartPage
 * view.
 * 
 */
@SuppressWarnings("nls")
public abstract class BaseProjectView extends ViewPart
{
    /** Has this control been disposed? */
    protected boolean isDisposed;

    /** The view's control */
    protected Control control;

    /**
     * Cached context project; null means not yet resolved, and getContextProject fills it lazily.
     */
    private IProject contextProject;

    private final ISelectionListener selectionListener =
        new ISelectionListener()
        {
            @Override
            public void selectionChanged(IWorkbenchPart part, final ISelection selection) {
                // Selections made inside this view, or in parts that are not visible, are ignored
                // so they do not change which project is shown.
                if (part == BaseProjectView.this || !part.getSite().getPage().isPartVisible(part)) {
                    return;
                }

                // Clearing the cache makes the getContextProject call inside updateView resolve
                // the project again through ProjectUIUtils.
                contextProject = null;
                updateView();
            }
        }; // selectionListener

    /**
     * Updates go through asyncUpdateView, which queues the work with asyncExec on the display
     * thread, whichever thread delivers the event.
     */
    private final IProjectStateListener projectListener =
        new AProjectStateAdapter()
        {
            @Override
            public void onProjectBuild_Post(ICProjectDescription project, int buildKind)
                throws CoreException
            {
                updateViewIfApplicable(project.getProject());
            }

            @Override
            public void onActiveConfigurationChanged(ICProjectDescription project,
                                                     ICConfigurationDescription newActiveConfiguration,
                                                     ICConfigurationDescription previousActiveConfiguration)
                throws CoreException
            {
                updateViewIfApplicable(project.getProject());
            }

            private void updateViewIfApplicable(IProject affectedProject) {
                // This local shadows the field, and going through getContextProject may resolve
                // and cache a project here.
                IProject contextProject = getContextProject();
                // Events are ignored when no project is resolved or when they concern a different
                // project.
                if (contextProject == null) {
                    return;
                }
                else if (!contextProject.equals(affectedProject)) {
                    return;
                }

                asyncUpdateView();
            }

        }; // projectListener

    protected Composite cmpStart;

//======================== Lifecycle
    public BaseProjectView() {
    }

    /**
     * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public final void createPartControl(Composite parent) {
    	// Zero margins and spacing let whichever child is shown fill the parent edge to edge.
    	GridLayout gl = new GridLayout();
    	gl.marginWidth = 0;
    	gl.marginHeight = 0;
    	gl.verticalSpacing = 0;
    	parent.setLayout(gl);

        // Setup the startup screen
    	cmpStart = new Composite(parent, SWT.NONE);
        GridData gdCmpStart = new GridData(GridData.FILL_BOTH);
        // The start composite begins hidden and excluded from layout, taking no space until
        // showStartupScreen(true).
        gdCmpStart.exclude = true;
        cmpStart.setLayoutData(gdCmpStart);
        cmpStart.setLayout(new GridLayout());
        cmpStart.setBackground(
            GraphPalette.INSTANCE.get(GraphPalette.RGB__BACKGROUND));
        cmpStart.setVisible(false);

        // showStartupScreen casts this control's layout data to GridData, so doCreatePartControl
        // must give the returned control GridData.
        this.control = doCreatePartControl(parent);

        // dispose removes the listener from whatever window is active then, which need not be the
        // window used here.
        IWorkbenchWindow ww = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (ww != null) {
            ww.getSelectionService().addSelectionListener(selectionListener);
        }
        ProjectStateMonitor.INSTANCE.addListener(projectListener);

        // Actions are created before the first updateView, so doUpdateActions already sees them.
        createActions(getViewSite().getActionBars());
        updateView();
    }

    @Override
    public void dispose() {
        // Set before anything else so that runnables already queued by asyncUpdateView or
        // asyncUpdateActions return early.
        isDisposed = true;
        try {
            ProjectStateMonitor.INSTANCE.removeListener(projectListener);

            IWorkbenchWindow ww = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (ww != null) {
                ww.getSelectionService().removeSelectionListener(selectionListener);
            }
        }
        finally {
            // The finally block runs super.dispose even if removing a listener throws.
            super.dispose();
        }
    }

//======================== Protected methods
    protected abstract Control doCreatePartControl(Composite parent);

    protected final void asyncUpdateView() {
        Display.getDefault().asyncExec(
            new Runnable()
            {
                @Override
                public void run() {
                    updateView();
                }
            });
    }

    /**
     * Does nothing after dispose. The subclass hooks run with the possibly null project, and the
     * content description is set afterwards.
     */
    protected final void updateView() {
        if (isDisposed) {
            return;
        }

        IProject project = getContextProject();
        doUpdateView(project);
        doUpdateActions(project);

        if (project != null) {
            String description =
                NLS.bind(
                    ProjectViewsMessages.baseProjectView_contentDescription,
                    project.getName());

            String message = doGetContentDescription(project);
            if (message != null) {
                // The subclass message is appended after a colon and space, so a null message
                // leaves only the bound project text.
                description += ": " + message;
            }
            setContentDescription(description);
        }
        else {
            setContentDescription(
                ProjectViewsMessages.baseProjectView_msg_selectProject);
        }
    }

    protected String doGetContentDescription(IProject contextProject) {
        return null;
    }

    protected abstract void doUpdateView(IProject project);

    protected final void asyncUpdateActions() {
        Display.getDefault().asyncExec(
            new Runnable()
            {
                @Override
                public void run() {
                    updateActions();
                }
            });
    }

    /**
     * Refreshes only the actions. The view content and description stay as they are.
     */
    protected final void updateActions() {
        if (isDisposed) {
            return;
        }

        IProject project = getContextProject();
        doUpdateActions(project);
    }

    protected void createActions(IActionBars actionBars) {
    }

    protected void doUpdateActions(IProject contextProject) {
    }

    @Override
    public void setFocus() {
    }

    /**
     * Exactly one of the subclass control and the start composite is visible. The hidden one is
     * also excluded from the grid so it takes no space, and the parent is laid out again.
     */
    protected void showStartupScreen(boolean value) {
        boolean showStartupScreen = value;
        boolean showGraph = !showStartupScreen;

        // Show/hide the graph
        ((GridData)control.getLayoutData()).exclude = !showGraph;
        control.setVisible(showGraph);

        // Show/hide the startup composite
        ((GridData)cmpStart.getLayoutData()).exclude = !showStartupScreen;
        cmpStart.setVisible(showStartupScreen);

        // Update layout
        cmpStart.getParent().layout(true);
    }

    /**
     * The instruction must be a child of cmpStart with GridData layout data, because only cmpStart
     * is laid out again.
     */
    protected void showStartupInstruction(Control instruction, boolean value) {
        ((GridData)instruction.getLayoutData()).exclude = !value;
        instruction.setVisible(value);

        cmpStart.layout(true);
    }

    /**
     * The result stays cached until a selection change clears it. A null result is not cached, so
     * the next call looks again.
     */
    protected IProject getContextProject() {
        if (contextProject == null) {
            contextProject = ProjectUIUtils.findContextProject();
        }
        return contextProject;
    }

    protected IWorkbenchSiteProgressService getProgressService() {
        return getSite().getService(IWorkbenchSiteProgressService.class);
    }

    /**
     * Parses "0x"-prefixed text as hex and anything else as decimal, returning 0 on any
     * NumberFormatException. For example, "0x1F" gives 31 and "100" gives 100. "0X1F" and
     * "0xFFFFFFFFFFFFFFFF" (larger than Long.MAX_VALUE) both give 0, and s must not be null.
     */
    protected static long toLong(String s) {
        try {
            if (s.startsWith("0x")) {
                return Long.parseLong(s.substring(2), 16);
            }
            else {
                return Long.parseLong(s);
            }
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }
}
