package com.ti.ccstudio.internal.ui.contribution.filters;

/**
 * Contribution filter to block Context menu
 * items from desired Workbench Parts
 * 
 * Base organization:
 * 
 * eclipse workbench
 *     - perspectives
 *         - LayoutFilter.xml
 *         
 */
public class DisassemblyViewContributionFilter extends PartContributionFilter
{
}
