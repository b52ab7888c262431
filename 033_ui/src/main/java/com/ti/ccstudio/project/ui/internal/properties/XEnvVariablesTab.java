package com.ti.ccstudio.project.ui.internal.properties;

import com.ti.common.ui.util.CommonUIUtil;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.envvar.IContributedEnvironment;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICMultiConfigDescription;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.MultiConfiguration;
import org.eclipse.cdt.ui.newui.EnvironmentTab;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The option page for enumerating environment variables.
 *
 * The base class does not send configuration
 * change notifications for rebuild settings; this
 * page marks the configuration for rebuild when the
 * variables change.
 */
public class XEnvVariablesTab extends EnvironmentTab
{
    /**
     * Shared by every instance of this tab; the contributed environment is resolved once, when the
     * class loads.
     */
    private static final IContributedEnvironment REGISTRY =
        CCorePlugin.getDefault().getBuildEnvironmentManager().getContributedEnvironment();

    /**
     * A variable is identified by its name and value together, so a change in either makes two
     * snapshots unequal.
     */
    @SuppressWarnings("synthetic-access")
    private class VarDescriptor
    {
        private final IEnvironmentVariable var;

        public VarDescriptor(IEnvironmentVariable var)
        {
            this.var = var;
        }

        @Override
        public int hashCode()
        {
            // Consistent with equals: the hash uses the same name and value pair that equals
            // compares.
            return var.getName().hashCode() ^ var.getValue().hashCode();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Exact class match, so only another VarDescriptor can be equal.
            if (obj.getClass() != VarDescriptor.class)
                return false;
            VarDescriptor other = (VarDescriptor)obj;
            if (var.getName().equals(other.var.getName())
               && var.getValue().equals(other.var.getValue()))
                return true;
            return false;
        }
    }

    /**
     * Snapshot taken in updateData. It stays null until then, and while it is null no rebuild is
     * ever requested.
     */
    private Set<VarDescriptor> originalVariables;

    /**
     * Constructor.
     */
    public XEnvVariablesTab()
    {
    }

    @SuppressWarnings("unused")
    @Override
    public void createControls(Composite parent)
    {
        // The base class builds usercomp and buttoncomp, so the layout tweaks below can only run
        // after this call.
        super.createControls(parent);

        // Hide the first label in the description.
        try
        {
            // Only the first Label is hidden. Setting exclude also takes it out of the grid, so it
            // leaves no empty row.
            for (Control child : usercomp.getChildren())
            {
                if (child instanceof Label)
                {
                    child.setVisible(false);
                    ((GridData)child.getLayoutData()).exclude = true;
                    break;
                }
            }

            // The margin moves from the inner composites to the parent, so the page keeps a single
            // 10 pixel border.
            GridLayout glParent = (GridLayout)usercomp.getParent().getLayout();
            glParent.marginWidth = 10;
            glParent.marginHeight = 10;

            GridLayout gl = (GridLayout)usercomp.getLayout();
            gl.marginWidth = 0;
            gl.marginHeight = 0;

            gl = (GridLayout)buttoncomp.getLayout();
            gl.marginWidth = 0;
            gl.marginHeight = 0;

            // compute for button widths
            for (Control child : buttoncomp.getChildren())
            {
                // Assumes every child of buttoncomp is a Button with GridData. Any other child
                // throws, and the catch below leaves the default layout.
                Button btn = (Button)child;
                GridData gd = (GridData)btn.getLayoutData();
                gd.widthHint = CommonUIUtil.computeWidthHint(btn);
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    protected void updateData(ICResourceDescription cfgd)
    {
        super.updateData(cfgd);

        // The snapshot is taken after the base class has loaded the description, so it reflects
        // the values shown when the page opened.
        originalVariables = getVariables(cfgd.getConfiguration());
    }

    @Override
    protected void performOK()
    {
        super.performOK();

        // Search for build options changes, and mark the configuration as dirty

        Set<VarDescriptor> variables = getVariables(getResDesc().getConfiguration());
        // A change is detected by comparing whole sets. Adding, removing or editing any variable
        // marks the configuration for rebuild.
        if (originalVariables != null && !originalVariables.equals(variables))
            getCfg(getResDesc().getConfiguration()).setRebuildState(true);
    }

    @Override
    protected void performApply(ICResourceDescription src, ICResourceDescription dst)
    {
        super.performApply(src, dst);

        // Search for build options changes, and mark the configuration as dirty

        Set<VarDescriptor> variables = getVariables(src.getConfiguration());
        // The current variables are read from src but the rebuild flag is set on dst, the
        // description that receives the settings.
        if (originalVariables != null && !originalVariables.equals(variables))
            getCfg(dst.getConfiguration()).setRebuildState(true);
    }

    /**
     * Returns all environment variables that apply to the current configuration
     * and project, arranged in a set for easy searching.
     *
     * @param cfg The configuration to use to retrieve the variables. Cannot be null.
     */
    private Set<VarDescriptor> getVariables(ICConfigurationDescription cfg)
    {
        // Duplicate name and value pairs collapse into one entry, so only presence matters and
        // order does not.
        Set<VarDescriptor> vars = new HashSet<VarDescriptor>();

        for (IEnvironmentVariable var : REGISTRY.getVariables(cfg))
            vars.add(new VarDescriptor(var));

        return vars;
    }

    /**
     * Returns a configuration that can be utilized for build option
     * queries. If cfgd is actually a multi configuration, then create and
     * return a compatible multi configuration.
     */
    @SuppressWarnings({"restriction"})
    private static IConfiguration getCfg(ICConfigurationDescription cfgd)
    {
        // A multi-configuration selection yields a MultiConfiguration over all its items, so the
        // rebuild flag reaches every selected configuration.
        if (cfgd instanceof ICMultiConfigDescription)
        {
            ICConfigurationDescription [] cfds =
                (ICConfigurationDescription [])((ICMultiConfigDescription)cfgd).getItems();
            return new MultiConfiguration (cfds);
        }
        else
        {
            return ManagedBuildManager.getConfigurationForDescription(cfgd);
        }
    }
}
