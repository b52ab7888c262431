/*
 * Builds the launch dialog's tab set: a main tab created first, then init, properties and source
 * tabs that each receive it, then the standard common tab.
 */
package com.ti.ccstudio.debug.ui.launch;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Provides tabs for editing/creating run/debug launch configurations.
 */
public class CCSLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup
{
	/**
	 * The properties dialog tab group index.
	 */
	static final int PropertiesTabIndex = 2;

    /**
     * {@inheritDoc}
     */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        MainLaunchTab mainTab = new MainLaunchTab();
        // Array order fixes tab positions; PropertiesLaunchTab sits at index 2, matching
        // PropertiesTabIndex.
        setTabs(new ILaunchConfigurationTab[]{
            mainTab,
            new InitLaunchTab(mainTab),
            new PropertiesLaunchTab(mainTab),
            new SourceLaunchTab(mainTab),
            new CommonTab()
        });
	}

    @Override
    public void initializeFrom(ILaunchConfiguration configuration)
    {
        // The shared helper gets the configuration before the inherited call initializes the tabs
        // from it.
        LaunchDailogHelper.instance().setLaunchConfig(configuration);
        super.initializeFrom( configuration);
    }
}
