package com.ti.common.project.ui.internal.properties;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

/**
 * A contribution to the configuration (General) properties page of a project, registered with the
 * extension point com.ti.common.project.ui.configurationPropertiesPageContributions.
 */
public interface IConfigurationPropertiesPageContribution extends IPropertiesPageContribution
{
    /** Starts from the values of the configuration */
    public void init(ConfigurationPropertiesPage page, IConfiguration configuration);

    /** Starts from the default values for the configuration */
    public void initWithDefaults(ConfigurationPropertiesPage page, IConfiguration configuration);

    /** Whether every change can be saved by {@link #saveTrivialModifications()} alone */
    public boolean areAllModificationsTrivial();

    /** Saves trivial changes; false when nothing was saved this way */
    public boolean saveTrivialModifications();

    /** Saves what the configuration initializer does not (e.g. the target configuration) */
    public void saveCustomModifications();

    /** The device the contribution has selected, or null (its type belongs to the contributing plug-in) */
    public default Object getSelectedDevice()
    {
        // Null by default, so contributions without a device need not implement it; callers must
        // expect null and cast the result to the contributing plug-in's type.
        return null;
    }
}
