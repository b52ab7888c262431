package com.ti.common.project.ui.internal.dialogs;

import com.ti.common.project.core.initializer.ProjectAttributes;

import org.eclipse.swt.widgets.Shell;

/**
 * A dialog or wizard that shows the pages ({@link IInjectedPage}) its contributions add.
 */
public interface IInjectedPageSite
{
    /** Adds the page and returns what the site shows it as */
    public IInjectedPage addInjectedPage(IInjectedPage page);

    /**
     * Takes off the site a page given earlier to addInjectedPage.
     */
    public void removeInjectedPage(IInjectedPage page);

    /**
     * The shell the site's pages use as parent for dialogs they open.
     */
    public Shell getShell();

    /** Brings the site's message and buttons up to date with its pages */
    public void refreshSite();

    /** Marks the site's data as changed or not */
    public void setIsDirty(boolean isDirty);

    /** The attributes of the project the site creates or edits, or null when not yet known */
    public ProjectAttributes getProjectAttributes();
}
