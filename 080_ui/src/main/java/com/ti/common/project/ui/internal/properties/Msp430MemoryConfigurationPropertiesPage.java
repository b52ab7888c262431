package com.ti.common.project.ui.internal.properties;

import com.ti.common.project.ui.internal.dialogs.IInjectedPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The page of an MSP430 memory protection setting (MPU or IPE) that a contribution puts into the
 * configuration properties page; the contribution fills its control.
 */
public abstract class Msp430MemoryConfigurationPropertiesPage implements IInjectedPage
{
    /** The page that shows this one */
    protected final ConfigurationPropertiesPage hostPage;

    private Composite control;

    private String errorMessage;

    private String warningMessage;

    protected Msp430MemoryConfigurationPropertiesPage(ConfigurationPropertiesPage hostPage)
    {
        this.hostPage = hostPage;
    }

    /** The kind of memory protection the page sets (the MPU or IPE type name) */
    public abstract String getType();

    @Override
    public String getName()
    {
        // The type follows a fixed prefix and a space; a type "T" gives "MSP430 T".
        return "MSP430 " + getType(); //$NON-NLS-1$
    }

    @Override
    public String getShortName()
    {
        return getType();
    }

    @Override
    public String getDescription()
    {
        return getName();
    }

    @Override
    public Control createControls(Composite parent)
    {
        // A new composite on each call; the field keeps only the latest.
        control = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        // Only the horizontal margin is removed, so the contribution's controls keep their
        // vertical spacing.
        gl.marginWidth = 0;
        control.setLayout(gl);
        control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        return control;
    }

    /** The composite the contribution makes its controls in */
    public Composite getControl()
    {
        return control;
    }

    @Override
    public void initializeControls()
    {
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Does nothing before createControls or after dispose.
        if (control != null && !control.isDisposed()) {
            control.setVisible(visible);
        }
    }

    @Override
    public boolean isPageComplete()
    {
        // Warnings do not keep the page from completing; only an error does.
        return errorMessage == null;
    }

    @Override
    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        // Does not update the host page; synchronize shows the change.
        this.errorMessage = errorMessage;
    }

    @Override
    public String getWarningMessage()
    {
        return warningMessage;
    }

    public void setWarningMessage(String warningMessage)
    {
        this.warningMessage = warningMessage;
    }

    /** Shows the page's current messages on the host page */
    public void synchronize()
    {
        // The host rereads this page's error only through its injected pages, so this has an
        // effect only after addInjectedPage.
        hostPage.updatePageMessages();
    }

    @Override
    public void dispose()
    {
        if (control != null && !control.isDisposed()) {
            control.dispose();
        }
        // Null afterwards, so setVisible and a second dispose do nothing.
        control = null;
    }
}
