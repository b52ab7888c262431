package com.ti.ccstudio.internal.ui.contribution.filters;

/**
 * Public class that can be used to identify that we want to filter menu contributions that
 * are associated with the part id ProjectExplorerContributionFilter.
 * 
 * Example:
 *   ProjectExplorerContributionFilter.class.getName() = com.ti.ccstudio.internal.ui.contribution.filters.ProjectExplorerContributionFilter
 */
public class ProjectExplorerContributionFilter extends PartContributionFilter {

}
