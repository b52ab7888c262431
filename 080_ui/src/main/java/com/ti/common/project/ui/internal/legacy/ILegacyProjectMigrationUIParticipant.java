package com.ti.common.project.ui.internal.legacy;

import com.ti.common.project.core.internal.legacy.ILegacyProjectMigrationParticipant;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * A legacy project migration participant that also contributes a page to the legacy project
 * import wizard.
 */
public interface ILegacyProjectMigrationUIParticipant extends ILegacyProjectMigrationParticipant
{
    /**
     * @param legacyProjects the projects selected for import
     * @param nextPage the page that follows the contributed one
     * @return the page to show, or null for none
     */
    public IWizardPage getWizardContribution(List<ILegacyProjectMigrationParticipant.LegacyProjectInfo> legacyProjects, IWizardPage nextPage);
}
