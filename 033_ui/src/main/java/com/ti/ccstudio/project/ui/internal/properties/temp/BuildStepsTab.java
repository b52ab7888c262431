/*
 * Edits the build steps of a resource in a managed build configuration, choosing its layout once
 * in createControls from the hosting page. A file gets a custom build step with an applicability
 * choice, a command and outputs; any other resource gets the pre-build and post-build commands and
 * their descriptions. updateData, performDefaults and save each tell which layout is shown by
 * which fields are null after createControls. updateData copies the configuration into the fields,
 * performDefaults only resets the fields, and performApply and performOK write the trimmed field
 * values back through save.
 */
package com.ti.ccstudio.project.ui.internal.properties.temp;

import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFileInfo;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.IResourceConfiguration;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.ui.properties.AbstractCBuildPropertyTab;
import org.eclipse.cdt.ui.newui.AbstractPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The build steps tab: for a project or folder the configuration's pre-build and post-build
 * commands (with the texts announced before them), for a file its custom build step (when it
 * applies, its command and its outputs).
 */
public class BuildStepsTab extends AbstractCBuildPropertyTab
{
    /** The page that holds the tab, as a C/C++ properties page */
    protected AbstractPage page;

    /**
     * Set only in the project or folder layout and null in the file layout, which is how the other
     * methods tell the layouts apart.
     */
    protected Text txtPreBuildCommands;
    protected Text txtPreBuildAnnouncement;
    protected Text txtPostBuildCommands;
    protected Text txtPostBuildAnnouncement;

    /**
     * Set only in the file layout; the selected entry index plus one is the custom build step's
     * applicability kind.
     */
    protected Combo cboRcbsApplicability;
    protected Text txtRcbsCommand;
    protected Text txtRcbsOutputs;

    /**
     * Entry i stands for applicability kind i + 1, the order that updateData and save rely on when
     * they convert between index and kind.
     */
    private static final String[] RCBS_APPLICABILITY = {
        "Override the tools", //$NON-NLS-1$ (KIND_APPLY_RCBS_TOOL_AS_OVERRIDE)
        "Apply before the other tools", //$NON-NLS-1$ (KIND_APPLY_RCBS_TOOL_BEFORE)
        "Apply after the other tools", //$NON-NLS-1$ (KIND_APPLY_RCBS_TOOL_AFTER)
        "Disable custom build step" //$NON-NLS-1$ (KIND_DISABLE_RCBS_TOOL)
    };

    @Override
    public void setHost(ITabHost host)
    {
        super.setHost(host);
        // A host that is not an AbstractPage leaves page null, so createControls then builds the
        // project layout.
        this.page = host instanceof AbstractPage ? (AbstractPage) host : null;
    }

    @Override
    public void createControls(Composite parent)
    {
        super.createControls(parent);
        // Without a page, or for a resource that is not a file, the pre-build and post-build
        // controls are built instead.
        if (page != null && page.isForFile()) {
            Group grp = group(usercomp, "Custom build step"); //$NON-NLS-1$
            new Label(grp, SWT.NONE).setText("Apply:"); //$NON-NLS-1$
            cboRcbsApplicability = new Combo(grp, SWT.READ_ONLY);
            cboRcbsApplicability.setItems(RCBS_APPLICABILITY);
            cboRcbsApplicability.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            txtRcbsCommand = text(grp, "Command:"); //$NON-NLS-1$
            txtRcbsOutputs = text(grp, "Outputs:"); //$NON-NLS-1$
        } else {
            Group pre = group(usercomp, "Pre-build steps"); //$NON-NLS-1$
            txtPreBuildCommands = text(pre, "Command:"); //$NON-NLS-1$
            txtPreBuildAnnouncement = text(pre, "Description:"); //$NON-NLS-1$
            Group post = group(usercomp, "Post-build steps"); //$NON-NLS-1$
            txtPostBuildCommands = text(post, "Command:"); //$NON-NLS-1$
            txtPostBuildAnnouncement = text(post, "Description:"); //$NON-NLS-1$
        }
    }

    private static Group group(Composite parent, String title)
    {
        Group grp = new Group(parent, SWT.NONE);
        grp.setText(title);
        // Two columns put each label and its text on one row.
        grp.setLayout(new GridLayout(2, false));
        grp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return grp;
    }

    /** A label and a text; the text is the last control of the parent */
    private static Text text(Composite parent, String label)
    {
        new Label(parent, SWT.NONE).setText(label);
        Text t = new Text(parent, SWT.BORDER | SWT.SINGLE);
        t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return t;
    }

    /** The settings of the description's resource in its configuration */
    protected IResourceInfo getResCfg(ICResourceDescription rd)
    {
        IConfiguration cfg = getCfg(rd.getConfiguration());
        // Null when the description's configuration has no managed build configuration.
        return cfg != null ? cfg.getResourceInfo(rd.getPath(), false) : null;
    }

    /** The file's custom build step, or null */
    private static ITool getCustomBuildStep(IResourceInfo info)
    {
        if (info == null) {
            return null;
        }
        for (ITool tool : info.getTools()) {
            // Only a tool that is a custom build step and not an extension element counts, and the
            // first match in tool order wins.
            if (tool.getCustomBuildStep() && !tool.isExtensionElement()) {
                return tool;
            }
        }
        return null;
    }

    @Override
    protected void updateData(ICResourceDescription rd)
    {
        super.updateData(rd);
        if (rd == null) {
            return;
        }
        if (txtPreBuildCommands != null) {
            IConfiguration cfg = getCfg(rd.getConfiguration());
            // With no managed configuration, the texts keep what they showed before.
            if (cfg != null) {
                txtPreBuildCommands.setText(nonNull(cfg.getPrebuildStep()));
                txtPostBuildCommands.setText(nonNull(cfg.getPostbuildStep()));
                txtPreBuildAnnouncement.setText(nonNull(cfg.getPreannouncebuildStep()));
                txtPostBuildAnnouncement.setText(nonNull(cfg.getPostannouncebuildStep()));
            }
        } else if (cboRcbsApplicability != null) {
            IResourceInfo info = getResCfg(rd);
            // A resource info that is not file info is shown with the step disabled.
            int kind = info instanceof IFileInfo ? ((IFileInfo) info).getRcbsApplicability() : IResourceConfiguration.KIND_DISABLE_RCBS_TOOL;
            // Kind k selects entry k - 1, and any kind below 1 falls to the first entry; for
            // example, kind 2 selects Apply before the other tools.
            cboRcbsApplicability.select(Math.max(0, kind - 1));
            ITool tool = getCustomBuildStep(info);
            txtRcbsCommand.setText(tool != null ? nonNull(tool.getToolCommand()) : ""); //$NON-NLS-1$
            String outputs = ""; //$NON-NLS-1$
            // Only the first output type's names are shown, joined by semicolons: the names a.obj
            // and b.obj show as a.obj;b.obj.
            if (tool != null && tool.getOutputTypes().length > 0 && tool.getOutputTypes()[0].getOutputNames() != null) {
                outputs = String.join(";", tool.getOutputTypes()[0].getOutputNames()); //$NON-NLS-1$
            }
            txtRcbsOutputs.setText(outputs);
        }
    }

    private static String nonNull(String s)
    {
        return s != null ? s : ""; //$NON-NLS-1$
    }

    @Override
    protected void performApply(ICResourceDescription src, ICResourceDescription dst)
    {
        // Applies to the destination description when there is one, otherwise to the source.
        save(dst != null ? dst : src);
    }

    @Override
    protected void performOK()
    {
        save(getResDesc());
    }

    @Override
    protected void performDefaults()
    {
        // Only the fields change here; nothing reaches the configuration until apply or OK calls
        // save.
        if (txtPreBuildCommands != null) {
            txtPreBuildCommands.setText(""); //$NON-NLS-1$
            txtPreBuildAnnouncement.setText(""); //$NON-NLS-1$
            txtPostBuildCommands.setText(""); //$NON-NLS-1$
            txtPostBuildAnnouncement.setText(""); //$NON-NLS-1$
        } else if (cboRcbsApplicability != null) {
            // Selects the entry for the disabled kind; the command and outputs texts keep their
            // values.
            cboRcbsApplicability.select(IResourceConfiguration.KIND_DISABLE_RCBS_TOOL - 1);
        }
    }

    /** Writes the tab's values to the description's configuration */
    private void save(ICResourceDescription rd)
    {
        if (rd == null) {
            return;
        }
        // Disposed controls are skipped, so a save after the page's controls are gone writes
        // nothing.
        if (txtPreBuildCommands != null && !txtPreBuildCommands.isDisposed()) {
            IConfiguration cfg = getCfg(rd.getConfiguration());
            if (cfg != null) {
                // Each value is trimmed before it is written, so a text of only spaces is written
                // as an empty string.
                cfg.setPrebuildStep(txtPreBuildCommands.getText().trim());
                cfg.setPostbuildStep(txtPostBuildCommands.getText().trim());
                cfg.setPreannouncebuildStep(txtPreBuildAnnouncement.getText().trim());
                cfg.setPostannouncebuildStep(txtPostBuildAnnouncement.getText().trim());
            }
        } else if (cboRcbsApplicability != null && !cboRcbsApplicability.isDisposed()) {
            IResourceInfo info = getResCfg(rd);
            if (info instanceof IFileInfo) {
                ((IFileInfo) info).setRcbsApplicability(cboRcbsApplicability.getSelectionIndex() + 1);
                ITool tool = getCustomBuildStep(info);
                if (tool != null) {
                    // Without a custom build step tool, only the applicability is written and the
                    // command and outputs texts are dropped.
                    tool.setToolCommand(txtRcbsCommand.getText().trim());
                    IOutputType[] outputTypes = tool.getOutputTypes();
                    if (outputTypes.length > 0) {
                        // The trimmed outputs text is written as shown to the first output type
                        // only; with no output type, it is not written.
                        outputTypes[0].setOutputNames(txtRcbsOutputs.getText().trim());
                    }
                }
            }
        }
    }
}
