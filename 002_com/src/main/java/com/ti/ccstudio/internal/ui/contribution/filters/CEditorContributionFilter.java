package com.ti.ccstudio.internal.ui.contribution.filters;

/**
 * Contribution filter to block Editor Context menu
 * items from desired Workbench Editors
 * 
 * Base organization:
 * 
 * eclipse workbench
 *     - perspectives
 *         - LayoutFilter.xml
 *         
 */
public class CEditorContributionFilter extends PartContributionFilter
{
}
