package com.ti.ccstudio.internal.ui.contribution.filters;

/**
 * Public class that can be used to identify that we want to filter menu contributions that
 * are associated with the part id VariablesViewContributionFilter.
 * 
 * Example:
 *   VariablesViewContributionFilter.class.getName() = com.ti.ccstudio.internal.ui.contribution.filters.VariablesViewContributionFilter
 */
public class VariablesViewContributionFilter extends PartContributionFilter {

}
