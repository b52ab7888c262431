package com.ti.ccstudio.project.ui.internal;

import com.ti.ccstudio.project.core.internal.build.CCSBuildRunner;
import com.ti.ccstudio.project.core.internal.build.ProjectAdviceManager;
import com.ti.ccstudio.project.core.util.ProjectCoreUtils;
import com.ti.common.project.core.internal.events.AProjectStateAdapter;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * This class listens for project state change events, such as project build,
 * creation and import, and triggers the CCS UI actions required upon them.
 */
public class ProjectStateListener extends AProjectStateAdapter
{
    /** PreferenceStore indicator that the user wants to hide the cancelled build warnings **/
    private static final String PREF__HIDE_BUILD_CANCEL_WARNING = "HIDE_BUILD_CANCEL_WARNING"; //$NON-NLS-1$

    /**
     * Constructs a new ProjectStateListener.
     */
    public ProjectStateListener()
    {
    }

    /**
     * @param projectDescription - The <code>ICProjectDescription</code> of the project which was built.
     * @param buildKind          - The <code>IncrementalProjectBuilder</code> kind of build action.
     *
     * @throws CoreException
     */
    public void onProjectBuild_Post(ICProjectDescription projectDescription, int buildKind)
        throws CoreException
    {
        // If workbench not running...then no reason to check...
        if (!PlatformUI.isWorkbenchRunning()) {
            // Everything below touches views, dialogs or the UI display, so headless builds stop
            // here.
            return;
        }

        IProject project = projectDescription.getProject();
        if (!ProjectCoreUtils.isCCSProject(project)) {
            return;
        }

        IPath buildArtifactPath = CTIProjectCoreUtils.getBuildArtifactLocation(project);

		// Link an external build artifact into the build directory of the active configuration.
		if (buildArtifactPath != null && !buildArtifactPath.isEmpty()) {
    		ICConfigurationDescription activeConfiguration = projectDescription.getActiveConfiguration();
    		// Marker raw location for the linked artifact; the branch below uses it to recognise
    		// and remove links that this method created.
    		IPath            buildArtifactStub      = new Path("EXTERNAL_BUILD_ARTIFACT"); //$NON-NLS-1$
    		IFolder          buildDirectoryFolder  = project.getFolder(activeConfiguration.getName());
    		IFile            buildArtifactFile      = buildDirectoryFolder.getFile(buildArtifactPath.lastSegment());

    		// Avoid creating "pseudo" resources for internal build outputs.
    		if (!project.getLocation().isPrefixOf(buildArtifactPath))
    		{
    			if (buildArtifactPath.toFile().exists() && (!buildArtifactFile.exists() || !buildArtifactFile.isLinked())) {
    				// REPLACE overwrites an existing non-linked resource with the same name;
    				// ALLOW_MISSING_LOCAL lets the link point at the marker path, which does not
    				// resolve to a real file.
    				buildArtifactFile.createLink(buildArtifactStub, IResource.ALLOW_MISSING_LOCAL | IResource.REPLACE, null);
    				// Marked derived so it is treated as build output, not as source.
    				buildArtifactFile.setDerived(true, null);
    			}
    		}
    		else {
    			// The artifact is now inside the project, so a marker link left from an earlier
    			// external build is deleted. Links to any other location are kept.
    			if (buildArtifactFile.isLinked() && buildArtifactStub.equals(buildArtifactFile.getRawLocation())) {
    				buildArtifactFile.delete(true, null);
    			}
    		}

    		// Depth one is enough: only the configuration folder's direct children changed.
    		buildDirectoryFolder.refreshLocal(IResource.DEPTH_ONE, null);
		}

		if (buildKind == IncrementalProjectBuilder.CLEAN_BUILD) {
            // After a clean build, touching the project produces a resource change even though the
            // clean build has removed its outputs.
            project.touch(null);
        }

        // Auto-builds only raise views while workspace auto-building is turned on. Explicit builds
        // always do.
        if (buildKind != IncrementalProjectBuilder.AUTO_BUILD || ResourcesPlugin.getWorkspace().isAutoBuilding()) {
            // Ensures that the appropriate view is brought to the top for the Problems view and
            // corresponding Advice view.
            int maxProblemSeverity = project.findMaxProblemSeverity(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);

            if (maxProblemSeverity >= IMarker.SEVERITY_WARNING) {
                showMarkersView("org.eclipse.ui.views.ProblemView", maxProblemSeverity, project); //$NON-NLS-1$
            }

            IMarker[] markers = project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
            for (IMarker m : markers) {
                // Severity 0 is IMarker.SEVERITY_INFO. A single info marker is enough to raise the
                // Advice view, so the loop stops at the first match.
                if (Integer.valueOf(0).equals(m.getAttribute(IMarker.SEVERITY))) {
                    showMarkersView("com.ti.ccstudio.project.ui.views.AdviceView", maxProblemSeverity, project); //$NON-NLS-1$
                    break; // Break either on first Advice detected, or on end of markers
                }
            }
        }

        // Comparison by project: the dialog appears only when the last cancelled build was this
        // project.
        if (project.equals(CCSBuildRunner.wasLastBuildCancelled)) {

            // Asynchronously show info dialog to user that the build was cancelled
            PlatformUI.getWorkbench().getDisplay().asyncExec(
                new Runnable() {
                    // Runs later on the UI thread, so the build thread is not blocked while the
                    // modal dialog is open.
                    public void run() {

                        // Check the "Do not show again" flag
                        IPreferenceStore ps = ProjectUIPlugin.getDefault().getPreferenceStore();
                        boolean doHide = ps.getBoolean(ProjectStateListener.PREF__HIDE_BUILD_CANCEL_WARNING);
                        if (doHide) {
                            return;
                        }

                        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                        if (window == null) {
                            return;
                        }

                        MessageDialogWithToggle mdwt = MessageDialogWithToggle.openWarning(
                                window.getShell(),
                                ProjectUIMessages.MessageBox_warningTitle,
                                NLS.bind(ProjectUIMessages.projectStateListener_msg_buildCancelled, project.getName()),
                                ProjectUIMessages.MessageBox_doNotShowAgain,
                                doHide, null, null);

                        // The toggle state is saved on every close; ticking "do not show again"
                        // suppresses all later cancel warnings.
                        doHide = mdwt.getToggleState();
                        ps.setValue(ProjectStateListener.PREF__HIDE_BUILD_CANCEL_WARNING, doHide);
                    }
                }
            );
        }
    }

    private void zoomOut() {
        try {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

            if ( window == null ) { // if no active window was found, just let the windows decide...
                // Falls back to the first workbench window. This throws if there are no windows,
                // and the catch below absorbs that.
                window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
            }

            if(window != null) {
                IWorkbenchPage page = window.getActivePage();

                if(page != null) {
                    IWorkbenchPartReference ref = page.getActivePartReference();

                    if(ref != null) {
                        // Restores the active part from a maximized or minimized state, so the new
                        // or imported project's views are visible again.
                        page.setPartState(ref, IWorkbenchPage.STATE_RESTORED);
                    }
                }
            }
        }
        catch(Exception e) {
        }
    }

    /**
     * @see com.ti.common.project.core.internal.events.AProjectStateAdapter#onProjectCreated(org.eclipse.cdt.core.settings.model.ICProjectDescription)
     */
    @Override
    public void onProjectCreated(ICProjectDescription projectDescription) throws CoreException {
        // Same layout reset as on import.
        zoomOut();
    }

    /**
     * @see com.ti.common.project.core.internal.events.AProjectStateAdapter#onProjectImported(org.eclipse.cdt.core.settings.model.ICProjectDescription)
     */
    @Override
    public void onProjectImported(ICProjectDescription project) throws CoreException {
        zoomOut();
    }

    /**
     * Ensures that the markers view is visible, and brought to the top
     * for the specified project to given problems view or corresponding
     * Advice view.
     * @param markersViewId - Id String of the view to bring to the top
     * @param maxProblemSeverity - Severity of the max marker type present
     * @param project - The project which is associated with problems
     */
    private void showMarkersView(final String markersViewId, final int maxProblemSeverity, final IProject project) {

        // Invoke the GUI updates on the UI thread
        PlatformUI.getWorkbench().getDisplay().syncExec(
            new Runnable() {
                @Override
                public void run() {
                    // syncExec blocks the calling build thread until the UI work is finished, so
                    // the views update in step with the build result.
                    final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    if (window == null) {
                        return;
                    }

                    final IWorkbenchPage page = window.getActivePage();
                    if (page == null) {
                        return;
                    }

                    // Make sure that the CCS Perspective is active for this action
                    if (!"com.ti.ccstudio.TICPerspective".equals(page.getPerspective().getId())) { //$NON-NLS-1$
                        return;
                    }

                    try {
                        IViewPart markersView = page.findView(markersViewId);
                        if (markersView == null) {
                            // The active part is saved before showView, which changes it, so focus
                            // can be handed back at the end of this block.
                            IWorkbenchPart activePart = page.getActivePart();
                            markersView = page.showView(markersViewId);

                            // Reveal the project in the Project Explorer
                            IViewPart peView = page.findView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
                            if (peView != null) {
                                // The Project Explorer has to be active for selectReveal to take
                                // effect; focus goes back to the saved part afterwards.
                                page.activate(peView);

                                ISetSelectionTarget target = peView.getAdapter(ISetSelectionTarget.class);
                                if (target != null) {
                                    target.selectReveal(new StructuredSelection(project));
                                }
                            }

                            page.activate(activePart);
                        }

                        // Obtain the problem views
                        IViewPart cdtProbsView =     page.findView("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$
                        IViewPart ccsAdviceView =    page.findView("com.ti.ccstudio.project.ui.views.AdviceView"); //$NON-NLS-1$

                        // SEVERITY_WARNING and SEVERITY_ERROR raise Problems, SEVERITY_INFO raises
                        // Advice. Either view can be null here; that case is passed on to
                        // isPartVisible and bringToTop unchecked.
                        if (maxProblemSeverity >= IMarker.SEVERITY_WARNING) {
                            // Bring the problems view to the top
                            if (!page.isPartVisible(cdtProbsView)) {
                                page.bringToTop(cdtProbsView);
                            }
                        }
                        else if (maxProblemSeverity == IMarker.SEVERITY_INFO) {
                            // Bring the advice view to the top
                            if (!page.isPartVisible(ccsAdviceView)) {
                                page.bringToTop(ccsAdviceView);
                            }

                            // Check for benchmarking sequence
                            if (ProjectAdviceManager.getDefault().isBenchmarkingSequenceRunning(project)) {
                                // The project is revealed in the Project Explorer again during
                                // benchmarking, without changing the active part.
                                IViewPart peView = page.findView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
                                if (peView != null) {
                                    ISetSelectionTarget target = peView.getAdapter(ISetSelectionTarget.class);
                                    if (target != null) {
                                        target.selectReveal(new StructuredSelection(project));
                                    }
                                }
                            }
                        }
                    }
                    catch (PartInitException pie) {
                        ProjectUIPlugin.log(pie);
                    }
                }
            }
        );
    }
}
