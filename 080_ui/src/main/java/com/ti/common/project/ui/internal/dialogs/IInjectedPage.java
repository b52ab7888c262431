package com.ti.common.project.ui.internal.dialogs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A page that a page contribution puts into the dialog or wizard that hosts it (its
 * {@link IInjectedPageSite}).
 */
public interface IInjectedPage
{
    /** The name the site shows for the page (e.g. as a tab or wizard page title) */
    public String getName();

    /** A short name, where little room is left */
    public String getShortName();

    public String getDescription();

    /** Makes the page's controls in the parent and returns its top control */
    public Control createControls(Composite parent);

    /** Fills the controls made by {@link #createControls(Composite)} */
    public void initializeControls();

    /**
     * Called when the site shows or hides the page.
     */
    public void setVisible(boolean visible);

    public boolean isPageComplete();

    public String getErrorMessage();

    public String getWarningMessage();

    /**
     * Called when the site is done with the page; the page should release what createControls
     * made.
     */
    public void dispose();
}
