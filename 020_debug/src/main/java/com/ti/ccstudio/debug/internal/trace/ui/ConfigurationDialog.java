/*
 * Hosts one trace property page in a title-area dialog for an `ITraceManager`. When the dialog
 * area is built, `getDialogPage` searches the extension registry for a contributed page whose
 * enablement expression evaluates to true against the manager, and falls back to
 * `DefaultTracePropertyPage` if none matches. The page receives the manager and this dialog
 * through `init` before its controls are made, so it can call back into `updateButtons` and
 * `updateMessage`. Pressing OK asks the page to save and closes the dialog only if that succeeds.
 * A successful close disposes the page and clears it.
 */
package com.ti.ccstudio.debug.internal.trace.ui;

import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.ccstudio.debug.trace.ui.ITraceConfigurationDialog;
import com.ti.ccstudio.debug.trace.ui.ITracePropertyPage;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * This class implements dialog to configure a trace manager.
 */
class ConfigurationDialog extends TitleAreaDialog implements
        ITraceConfigurationDialog {

    /**
     * The manager being configured; it is handed to the page in `init` and is the default variable
     * when contributed enablement expressions are evaluated.
     */
    private final ITraceManager mgr;
    /**
     * Null until `createDialogArea` runs and again after a successful `close`, which is why every
     * method that uses it checks for null first.
     */
    ITracePropertyPage page;
    String taskFullName;

    /**
     * Constructor
     * 
     * @param parentShell
     * @param manager
     */
    ConfigurationDialog (Shell parentShell, ITraceManager manager) {
        super (parentShell);
        this.mgr = manager;
        // The constructor walks manager, thread context and task without null checks, so the
        // manager must already have a thread context with a task.
        taskFullName = mgr.getThreadDMContext ().getTask ().getFullPathName ();
    }

    /*
     * (non-Javadoc)
     * 
     * @seecom.ti.ccstudio.debug.trace.ui.ITraceConfigurationDialog#
     * updateButtons()
     */
    public void updateButtons () {
        // JFace builds the button bar after the dialog area, so the call from `createDialogArea`
        // finds no OK button yet and returns early.
        Button okButton = getButton (IDialogConstants.OK_ID);
        if (okButton == null || page == null) {
            return;
        }
        okButton.setEnabled (page.isPageComplete ());
    }

    /*
     * (non-Javadoc)
     * 
     * @seecom.ti.ccstudio.debug.trace.ui.ITraceConfigurationDialog#
     * updateMessage()
     */
    @Override
    public void updateMessage () {
        if (page == null) {
            return;
        }

        // A page with no message and type NONE shows its description instead of an empty message
        // line.
        int type = page.getMessageType ();
        String msg = page.getMessage ();
        if (type == IMessageProvider.NONE && msg == null) {
            msg = page.getDescription ();
        }

        setMessage (msg, type);
        // The error message is set separately; while it is non-null, `TitleAreaDialog` shows it in
        // place of the normal message.
        setErrorMessage (page.getErrorMessage ());
    }

    /*
     * Set the title, image, and message on the title bar.
     */
    public void updateTitleBar () {
        if (page == null) {
            return;
        }

        setTitle (page.getTitle ());
        setTitleImage (page.getImage ());
        // This replaces whatever `updateMessage` set with the description and no message type, so
        // calling this last leaves the description showing.
        setMessage (page.getDescription ());
    }

    @Override
    protected void configureShell (Shell newShell) {
        super.configureShell (newShell);
        newShell.setText (TraceMessage.ConfigurationDialog_Title);
        // F1 help is forwarded to whichever page is showing; it does nothing once the page has
        // been disposed.
        newShell.addHelpListener (new HelpListener () {
            public void helpRequested (HelpEvent e) {
                if (page != null) {
                    page.performHelp ();
                }
            }
        });
    }

    @Override
    protected Control createDialogArea (Composite parent) {
        Composite composite = (Composite) super.createDialogArea (parent);
        // The page must exist before the three update calls below, or each of them returns without
        // doing anything.
        createDialogPage (composite);

        // Fill in the fields
        updateButtons ();
        updateMessage ();
        updateTitleBar ();

        return composite;
    }

    protected void okPressed () {
        // With no page there is nothing to save, so OK closes as usual.
        boolean rc = true;
        if (page != null) {
            rc = page.saveProperties ();
        }
        // A failed save keeps the dialog open so the user can correct values.
        if (rc) {
            super.okPressed ();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#close()
     */
    public boolean close () {
        // The page is disposed only when the close really happens; a vetoed close keeps it usable.
        if (super.close ()) {
            if (page != null) {
                page.dispose ();
                page = null;
            }
            return true;
        }
        return false;
    }

    private void createDialogPage (Composite composite) {

        // Try and get a custom page
        page = getDialogPage (mgr);
        // When no contribution is enabled for this manager, the built-in property sheet page is
        // used.
        if (page == null) {
            page = new DefaultTracePropertyPage ();
        }

        // `init` runs before `createControl` because the default page uses the manager while it
        // builds its controls.
        page.init (mgr, this);
        page.createControl (composite);
        page.setVisible (true);
    }

    /**
     * This method acquires an instance of a dialog page to be used as part of
     * the ConfigurationDialog.
     * 
     * @param mgr
     *            The manager instance to retrieve the proper dialog page
     *            instance.
     * 
     * @return An instance of the <code>ITracePropertyPage</code>.
     */
    static ITracePropertyPage getDialogPage (ITraceManager mgr) {

        // Go through the list of registered pages
        IConfigurationElement[] configs = Platform.getExtensionRegistry ()
                .getConfigurationElementsFor (TraceUI.getPluginId () + ".propertyPages"); //$NON-NLS-1$

        // Contributions are tried in registry order, and the first enabled one that instantiates
        // wins.
        for (int i = 0; i < configs.length; i++) {

            // Get the enabler
            Expression enablement = null;
            IConfigurationElement[] enablements = configs[i]
                    .getChildren ("enablement"); //$NON-NLS-1$
            // Only the first enablement child is read; an entry without one leaves `enabled` false
            // and is never chosen.
            if (enablements.length > 0) {
                try {
                    enablement = ExpressionConverter.getDefault ().perform (
                            enablements[0]);
                }
                catch (CoreException e) {
                    // A malformed expression is logged and the entry is treated as disabled.
                    TraceUI.getDefault ().getLog ().log (e.getStatus ());
                }
            }

            // Evaluate the enablement
            boolean enabled = false;
            if (enablement != null) {
                try {
                    // Only TRUE enables the entry; FALSE and NOT_LOADED both count as disabled.
                    enabled = enablement.evaluate (new EvaluationContext (null,
                            mgr)) == EvaluationResult.TRUE;
                }
                catch (CoreException eex) {
                    // Do nothing
                }
            }

            // If enabled, try creating the page
            if (enabled) {
                try {
                    // Instantiates the class named by the entry's `class` attribute.
                    ITracePropertyPage result = (ITracePropertyPage) configs[i]
                            .createExecutableExtension ("class"); //$NON-NLS-1$
                    return result;
                }
                catch (CoreException e) {
                    // A creation failure is logged as a warning and the loop moves on to the next
                    // contribution.
                    Status status = new Status (
                            IStatus.WARNING,
                            TraceUI.getPluginId (),
                            0,
                            TraceMessage.ConfigurationDialog_NoCustomePage, e);
                    TraceUI.getDefault ().getLog ().log (status);
                }
            }
        }

        // Null tells the caller to use the default page.
        return null;
    }

}
