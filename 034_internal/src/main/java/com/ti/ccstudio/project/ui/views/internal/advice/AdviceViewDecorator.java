package com.ti.ccstudio.project.ui.views.internal.advice;

import com.ti.ccstudio.project.ui.util.ProjectUIUtils;
import com.ti.ccstudio.project.ui.views.internal.optassist.OptimizerAssistantView;
import com.ti.ccstudio.ui.internal.decorations.DecorationDelegate;
import com.ti.common.project.core.util.CTIProjectCoreUtils;

import java.lang.reflect.Field;

import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.views.markers.ExtendedMarkersView;
import org.eclipse.ui.internal.views.markers.MarkersTreeViewer;

/**
 * This decorator adds special "click" handling to the Advice View.
 */
public class AdviceViewDecorator extends DecorationDelegate {

    private static final String ACTION__GOTO_BUILD_OPTION = "gotoBuildOption:"; //$NON-NLS-1$
    private static final String ACTION__RUN_OPT_ASSISTANT = "runOptAssistant"; //$NON-NLS-1$

    @Override
    public void init(IWorkbenchWindow window) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void handlePartOpened(IWorkbenchPart part) {
        // If this is not the Advice View, ignore
        if (!(part instanceof AdviceView)) {
            return;
        }
        AdviceView adviceView = (AdviceView)part;

        // Get the Viewer that is part of the Advice View - since it was "opened" we are guaranteed
        // that it will not be null
        try {
            // Reflection on a private field of ExtendedMarkersView; if the field is renamed, the
            // exception below means the listener is simply never added.
            Field viewerField = ExtendedMarkersView.class.getDeclaredField("viewer"); //$NON-NLS-1$
            viewerField.setAccessible(true);
            // The view is only decorated when it opens, so one listener is added per opened
            // instance.
            MarkersTreeViewer viewer = (MarkersTreeViewer)viewerField.get(adviceView);

            // Add a double click listener to the viewer so we can handle actions
            viewer.addDoubleClickListener(new IDoubleClickListener() {
                @Override
                public void doubleClick(DoubleClickEvent e) {
                    try {
                        // Make sure we have a context project
                        IProject project = ProjectUIUtils.findContextProject();
                        // Both actions need a project, so without a context project a double click
                        // does nothing.
                        if (project == null) {
                            return;
                        }

                        // Make sure double clicked selection is a markers
                        Object o = ((IStructuredSelection)e.getSelection()).getFirstElement();
                        if (!(o instanceof IAdaptable)) {
                            return;
                        }
                        // Rows that do not adapt to a marker, such as category or group rows,
                        // return null here and are ignored.
                        IMarker marker = ((IAdaptable)o).getAdapter(IMarker.class);
                        if (marker == null) {
                            return;
                        }

                        // See if the user double clicked on a marker that has our attribute
                        // for determining an action - if not, we're done, nothing to do
                        String action = marker.getAttribute("CCS.ACTION", null); //$NON-NLS-1$
                        if (action == null) {
                            return;
                        }

                        //
                        // Action - "goto build option"
                        // Goal:  open the properties page and take us right to the option in
                        // question.  That option is determined by the alias given in the action.
                        //
                        if (action.startsWith(ACTION__GOTO_BUILD_OPTION)) {
                            // Everything after the prefix is the alias; "gotoBuildOption:" with
                            // nothing after it gives an empty alias.
                            String optionAlias = action.substring(ACTION__GOTO_BUILD_OPTION.length());
                            // Look-up option so we can navigate to it
                            IOption option = CTIProjectCoreUtils.findOptionByAlias(optionAlias, project);
                            // If this alias represents a valid option, open it
                            if (option == null) {
                                return;
                            }
                            ProjectUIUtils.openPropertiesDialog(project, option);
                        }

                        //
                        // Action - "run optimization assistant"
                        // Goal: open the Optimizer Assistant view and start the analysis
                        //
                        else if (action.equals(ACTION__RUN_OPT_ASSISTANT)) {
                            // Assumes an active window and page exist; if not, the exception is
                            // swallowed and nothing opens.
                            OptimizerAssistantView view = (OptimizerAssistantView)PlatformUI.getWorkbench()
                                .getActiveWorkbenchWindow().getActivePage()
                                .showView("com.ti.ccstudio.project.ui.views.OptimizerAssistantView"); //$NON-NLS-1$
                            // Focus is given before the analysis starts so the view is fully
                            // active first.
                            view.setFocus();
                            view.startAnalysis();
                        }
                    }
                    catch (Exception ex) {
                        // For now ignore, if there's an error just don't do anything
                    }
                }
            });
        }
        catch (Exception e) {
            // Just be done with this, if something went wrong it wasn't important
        }
    }
}
