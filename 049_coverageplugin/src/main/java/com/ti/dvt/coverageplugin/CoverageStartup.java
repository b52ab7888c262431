/*
 * Plug-in startup hook: when the workbench starts, it asks the Activator to add the coverage menu
 * items. It also holds the merge toggle state and a reference to the line-coloring action. It
 * builds the "Merge"/"Clear" toolbar action, whose label and icon follow that state.
 */
package com.ti.dvt.coverageplugin;

import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.profileanalysis.CoverageProfile;
import com.ti.dvt.profileanalysismanager.ProfileAnalysisManager;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IStartup;

/**
 * The Startup class for this plug-in.
 */
public class CoverageStartup implements IStartup
{
    public boolean lineMenuSet = false;
    public boolean functionMenuSet = false;
    public static final String PLUGIN_ID = "com.ti.dvt.coverageplugin"; //$NON-NLS-1$
    /**
     * Base names of the coverage icons; the actions load the matching files under "icons/".
     */
    static final String SHOW_COVERAGE_IMAGE = "codecoverage"; //$NON-NLS-1$
    static final String HIDE_COVERAGE_IMAGE = "toggle_codecoverage"; //$NON-NLS-1$
    static final String MERGE_COVERAGE_IMAGE = "codecoverage_merge"; //$NON-NLS-1$
    static final String CLEAR_COVERAGE_IMAGE = "codecoverage_clear"; //$NON-NLS-1$

    /**
     * Flipped by the merge action's run and read when a new merge action picks its first label.
     */
    private boolean mergeCodeCoverage = false;
    IChannelDescriptor fmt = null;
    private CoverageLineColorAction coverageAction = null;
    private Action mergeAction = null;
    private static final String VIEW_ID_SEP = ":"; //$NON-NLS-1$

    /**
     * Invoked at workbench startup; adds the coverage menu items.
     */
    public void earlyStartup()
    {
        Activator.getDefault().addMenuItems();

    }

    /**
     * Joins a view id with its secondary id, e.g. "view" and "2" give "view:2"; a null secondary
     * id returns the id alone.
     */
    private static String getCompoundId (String id, String secondaryId)
    {
        return secondaryId == null ? id : (id + VIEW_ID_SEP + secondaryId);
    }


    /**
     * Always reports false; the live coloring state is kept by CoverageLineColorAction.
     */
    public boolean isCodeCoverageColoring()
    {
        return false;
    }


    /**
     * @return the mergeCodeCoverage
     */

    public boolean isMergeCodeCoverage()
    {
        return mergeCodeCoverage;
    }

    /**
     * @param mergeCodeCoverage the mergeCodeCoverage to set
     */

    public void setMergeCodeCoverage(boolean mergeCodeCoverage)
    {
        this.mergeCodeCoverage = mergeCodeCoverage;
    }

    /**
     * @return the coverageAction
     */
    public CoverageLineColorAction getCoverageAction()
    {
        return coverageAction;
    }

    /**
     * @param coverageAction the coverageAction to set
     */
    public void setCoverageAction(CoverageLineColorAction coverageAction)
    {
        this.coverageAction = coverageAction;
    }

    protected Action createMergeAction(final String id, IProfileAnalysisProvider profiler)
    {
        // Inside the anonymous action, setImageDescriptor and setText act on the action itself,
        // while isMergeCodeCoverage and setMergeCodeCoverage reach the enclosing CoverageStartup.
        Action mergeAction = new Action() {
            public void run()
            {

                // The first click turns merging on and relabels the action "Clear"; the next click
                // turns it off and relabels it "Merge".
                if (!isMergeCodeCoverage()) {
                    ImageDescriptor processImage = Activator.getImageDescriptor("icons/codecoverage_clear.gif"); //$NON-NLS-1$
                    setImageDescriptor(processImage);
                    setMergeCodeCoverage(true);
                    setText("Clear");
                } else {
                    ImageDescriptor processImage = Activator.getImageDescriptor("icons/codecoverage_merge.gif"); //$NON-NLS-1$
                    setImageDescriptor(processImage);
                    setMergeCodeCoverage(false);
                    setText("Merge");
                }
                IProfileAnalysisProvider[] providers = ProfileAnalysisManager.get().getProfileProviders();
                for (int i = 0; i < providers.length; i++) {

                    if (providers[i] instanceof CoverageProfile) {
                        // No action is taken for coverage providers yet.
                    }
                }
            }
        };


        // This local mergeAction shadows the field of the same name; its first label and icon
        // mirror the current merge state.
        if (!isMergeCodeCoverage()) {
            ImageDescriptor processImage = Activator.getImageDescriptor("icons/codecoverage_merge.gif"); //$NON-NLS-1$
            mergeAction.setImageDescriptor(processImage);
            mergeAction.setText("Merge");
        } else {
            ImageDescriptor processImage = Activator.getImageDescriptor("icons/codecoverage_clear.gif"); //$NON-NLS-1$
            mergeAction.setImageDescriptor(processImage);
            mergeAction.setText("Clear");
        }
        mergeAction.setToolTipText("Merge coverage info for multiple runs");
        mergeAction.setId(id);
        return mergeAction;
    }


}
