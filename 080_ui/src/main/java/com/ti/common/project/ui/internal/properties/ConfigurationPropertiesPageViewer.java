package com.ti.common.project.ui.internal.properties;

import com.ti.common.project.core.internal.services.IProjectCreationCommand;
import com.ti.common.project.ui.internal.CommonProjectUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * The viewer of a {@link ConfigurationPropertiesPage}: shows the contributions registered for the
 * page, started from the configuration the page shows.
 */
public class ConfigurationPropertiesPageViewer extends BasePropertiesPageViewer
{
    private final ConfigurationPropertiesPage page;

    private IConfiguration configuration;

    public ConfigurationPropertiesPageViewer(ConfigurationPropertiesPage page)
    {
        this.page = page;
    }

    public ConfigurationPropertiesPage getPage()
    {
        return page;
    }

    /** The configuration the page shows, or null before it is known */
    public IConfiguration getConfiguration()
    {
        return configuration;
    }

    /** Starts the contributions from the configuration's values (or its defaults) */
    public void reset(IConfiguration configuration, boolean setToDefaults)
    {
        // Stored first, so getConfiguration already answers while the contributions start.
        this.configuration = configuration;
        doReset(null, configuration, setToDefaults);
    }

    @Override
    protected List<IPropertiesPageContribution> createContributions()
    {
        // A new list on each reset, so the viewer can replace it without touching the plug-in's
        // list.
        return new ArrayList<IPropertiesPageContribution>(CommonProjectUIPlugin.getDefault().getConfigurationPropertiesPageContributions());
    }

    @Override
    protected void initializeContribution(IPropertiesPageContribution contribution, IProjectCreationCommand cmd,
        IConfiguration configuration, boolean setToDefaults)
    {
        // Every registered contribution must implement the configuration interface; others fail
        // this cast.
        IConfigurationPropertiesPageContribution c = (IConfigurationPropertiesPageContribution) contribution;
        if (setToDefaults) {
            c.initWithDefaults(page, configuration);
        } else {
            c.init(page, configuration);
        }
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Contributions hear of visibility before the listeners are updated.
        for (IPropertiesPageContribution contribution : contributions) {
            contribution.setVisible(visible);
        }
        super.setVisible(visible);
    }

    /** Whether every contribution's changes are trivial */
    public boolean areAllModificationsTrivial()
    {
        // True when there are no contributions at all.
        for (IPropertiesPageContribution contribution : contributions) {
            if (!((IConfigurationPropertiesPageContribution) contribution).areAllModificationsTrivial()) {
                return false;
            }
        }
        return true;
    }
}
