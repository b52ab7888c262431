package com.ti.common.project.ui.internal.wizards;

import com.ti.common.project.core.internal.services.IProjectModificationCommand;
import com.ti.common.project.core.templates.ProjectTemplateReference;
import com.ti.common.project.ui.internal.dialogs.IInjectedPageSite;

/**
 * A contribution to the project templates page: it follows the selected template and may inject
 * its own page into the site.
 */
public interface IProjectTemplatesPageContribution
{
    /**
     * Gives the site into which the contribution may inject its own page.
     */
    public void init(IInjectedPageSite site);

    /** The selected template, or null when none can be used */
    public void handleTemplateSelection(ProjectTemplateReference template);

    /** Stores the contribution's input in the command that creates or modifies the project */
    public void captureUserInput(IProjectModificationCommand cmd);

    /**
     * Releases what the contribution holds. The shown interface calls nothing after this.
     */
    public void dispose();
}
