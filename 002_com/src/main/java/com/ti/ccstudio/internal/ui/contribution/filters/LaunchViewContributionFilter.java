package com.ti.ccstudio.internal.ui.contribution.filters;

/**
 * Contribution filter to block Context menu
 * items from desired Debug Views
 * 
 * Base organization:
 * 
 * eclipse workbench
 *     - perspectives
 *         - LayoutFilter.xml
 *         
 */
public class LaunchViewContributionFilter extends PartContributionFilter
{
}
