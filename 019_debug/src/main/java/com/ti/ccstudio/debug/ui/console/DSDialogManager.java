/*
 * Shows a debug-engine dialog object (IBaseDialog) as a JFace dialog and keeps the two sides in
 * step. The constructor subscribes a handler that closes the open dialog when the engine reports
 * the object dismissed. display() builds the dialog on the UI thread, opens it and turns the
 * result into either dismiss() or a button response. It then schedules a job that unsubscribes the
 * handler and clears the three fields. Those fields are shared by the UI thread, the engine's
 * dismiss event and the cleanup job.
 */
package com.ti.ccstudio.debug.ui.console;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.debug.engine.dialogs.IBaseDialog;
import com.ti.debug.engine.dialogs.IBaseDialog.IconType;
import com.ti.debug.engine.dialogs.IMessageDialog;
import com.ti.debug.engine.dialogs.ITargetErrorMessageDialog;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.xpcom.XPCOMException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * DSDialogManager class to handle the DS dialogs
 *
 */
public class DSDialogManager
{
    /**
     * Engine-side dialog that supplies the title, message, icon and buttons; the cleanup job in
     * display() sets it to null.
     */
    private IBaseDialog dsObject;
    /**
     * Stays null until display() runs createDialog(), so the dismiss handler must check it before
     * closing anything.
     */
    private DSDialog dialog;
    private ISimpleEventListener dismissHandler;

    /**
     * Constructor for DSDialogManager class
     * @param obj - The DS dialog object
     */
    public DSDialogManager(IBaseDialog obj)
    {
        try
        {
            dialog = null;
            dsObject = obj;
            // The dismiss event may arrive on a non-UI thread, so closing is posted through
            // asyncExec. The checks cover a dismiss that comes before the dialog exists or after
            // its shell is already disposed.
            dismissHandler = new ISimpleEventListener()
            {
                @Override
                public void onEvent()
                {
                    Display.getDefault().asyncExec(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                if (dialog != null
                                        && dialog.getShell() != null
                                        && !dialog.getShell().isDisposed())
                                {
                                    dialog.close();
                                }
                            }
                            catch(XPCOMException e)
                            {
                            }

                        }
                    });
                }

            };
            // If this registration throws XPCOMException, the exception is swallowed and no
            // handler is attached.
            dsObject.onDismissed().addISimpleEventListener(dismissHandler);
        }
        catch(XPCOMException e)
        {
        }
    }

    /**
     * Wrapper function to display and handle the dialogs
     */
    public void display()
    {
        // Widgets can only be created on the SWT UI thread, so the whole create, open and respond
        // sequence is posted there.
        Display.getDefault().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Create and open a dialog based on dialog type
                    dialog = createDialog();
                    // Window blocks in open() by default until the dialog closes, so the return
                    // code read next is final.
                    dialog.open();
                    int retcode = dialog.getReturnCode();
                    // On Continue: Dismiss DS dialog (i.e send IDialog dismiss message)
                    if (retcode == Window.OK)
                    {
                        // Window.OK and Window.CANCEL are the low ids, while buttons made by
                        // DSErrorDialog use CLIENT_ID + i and so reach the IMessageDialog branch
                        // instead.
                        dsObject.dismiss();
                    }
                    // On Escape: Dismiss DS dialog
                    else if (retcode == Window.CANCEL)
                    {
                        // Closing with Escape yields CANCEL, which is also reported to the engine
                        // as a plain dismissal.
                        dsObject.dismiss();
                    }
                    else if (dsObject instanceof IMessageDialog)
                    {
                        ((IMessageDialog)dsObject).setButtonResponse(retcode - IDialogConstants.CLIENT_ID);
                    }
                    else
                    {
                        dsObject.dismiss();
                    }
                }
                catch (XPCOMException e)
                {
                }
                finally
                {
                    // The cleanup always runs, even after an XPCOMException, and does the
                    // unsubscribe in a background job. After it finishes, the manager holds no
                    // references to the engine object, the dialog or the handler.
                    Job cleanupJob = new Job("")
                    {
                        protected IStatus run(IProgressMonitor monitor) {
                            try
                            {
                                if (dsObject != null)
                                {
                                    dsObject.onDismissed().removeISimpleEventListener(dismissHandler);
                                }
                            }
                            catch(XPCOMException e)
                            {
                            }
                            finally
                            {
                                dsObject = null;
                                dialog = null;
                                dismissHandler = null;
                            }
                            return Status.OK_STATUS;
                        };
                    };
                    cleanupJob.schedule();
                }

            }
        });
    }

    /**
     * Helper function to create a dialog.
     *
     * @return A newly created dialog
     */
    DSDialog createDialog()
    {
        if (dsObject instanceof IMessageDialog)
        {
            // Only IMessageDialog objects provide their own button list, so they get the subclass
            // that builds custom buttons; other objects keep Dialog's default OK/Cancel bar.
            return this.new DSErrorDialog();
        }
        else
        {
            return this.new DSDialog();
        }
    }

    /**
     * DSDialog class extends Dialog
     *
     */
    private class DSDialog extends Dialog
    {
        /**
         * Holds the uppercase mnemonic characters already in use in this dialog, so generated
         * button mnemonics avoid clashes.
         */
        protected String shortcuts;

        /**
         * Constructor for DSDialog class
         */
        DSDialog()
        {
            super(PlatformUI.getWorkbench().getDisplay().getActiveShell());
            shortcuts = new String();
            // Adds SWT.RESIZE to the inherited shell style so the user can enlarge the message
            // area.
            setShellStyle(getShellStyle() | SWT.RESIZE);
        }

        /**
         * Sets the title of the dialog shell
         *
         * @param shell - The dialog shell
         */
        protected void configureShell(Shell shell)
        {
            super.configureShell(shell);
            shell.setText(dsObject.getTitle());
        }

        /**
         * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
         */
        @Override
        protected Control createDialogArea(Composite parent)
        {
            // Create the parent composite
            Composite c = new Composite(parent, SWT.NONE);
            // Two columns: the icon in the first and the message in the second. The auto-retry row
            // puts a blank label in the first column so the checkbox lines up under the message.
            GridLayout layout = new GridLayout(2, false);
            layout.marginHeight = convertVerticalDLUsToPixels(7);
            layout.marginWidth = convertHorizontalDLUsToPixels(7);
            c.setLayout(layout);
            c.setLayoutData(new GridData(GridData.FILL_BOTH));

            // Create the Label for the image of the dialog
            Label l = new Label(c, SWT.NONE);
            Image i = getImage();
            // Sets the image background to the label's background so the icon blends with the
            // dialog.
            i.setBackground(l.getBackground());
            l.setImage(i);
            l.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

            // Create the message text box
            Text messageBox = new Text (c, SWT.MULTI | SWT.WRAP | SWT.BORDER |
                    SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
            GridData gd = new GridData(GridData.FILL_BOTH);
            // Starting size hints in pixels for the scrolling message box; FILL_BOTH lets it grow
            // when the shell is resized.
            gd.heightHint = 120;
            gd.widthHint = 400;
            messageBox.setLayoutData(gd);
            String errorText = dsObject.getMessage();
            messageBox.setText(errorText != null ? errorText : ""); //$NON-NLS-1$

            // Create auto-retry check box
            if (dsObject instanceof ITargetErrorMessageDialog)
            {
                /* Print error if we have any */
                if (null != errorText)
                {
                    // Target errors are also written to the plugin log, not only shown in the
                    // dialog.
                    CCSDebugPlugin.logInfo("DS_ERROR: " + errorText); //$NON-NLS-1$
                }

                final ITargetErrorMessageDialog errorDialog = (ITargetErrorMessageDialog)dsObject;
                // The checkbox appears only when the engine says this error supports auto retry.
                if (errorDialog.getCanAutoRetry())
                {
                    // Create a blank Label
                    new Label(c, SWT.NONE);

                    Button autoRetry = new Button(c, SWT.CHECK);
                    // Reserves 'A' because the checkbox label uses "&auto", so no button generated
                    // later takes the same mnemonic.
                    shortcuts += "A";
                    autoRetry.setText("Enable &auto retry");
                    autoRetry.setSelection(errorDialog.getAutoRetry());
                    // Both callbacks send the new checked state to the engine at once, so the
                    // setting applies even if the dialog is later dismissed.
                    autoRetry.addSelectionListener(new SelectionListener()
                    {
                        @Override
                        public void widgetDefaultSelected(SelectionEvent e)
                        {
                            try
                            {
                                boolean checked = ((Button)e.getSource()).getSelection();
                                errorDialog.setAutoRetry(checked);
                            }
                            catch (XPCOMException ex)
                            {
                            }
                        }

                        @Override
                        public void widgetSelected(SelectionEvent e)
                        {
                            try
                            {
                                boolean checked = ((Button)e.getSource()).getSelection();
                                errorDialog.setAutoRetry(checked);
                            }
                            catch (XPCOMException ex)
                            {
                            }
                        }
                    });
                }
            }
            applyDialogFont(c);
            return c;
        }

        /**
         * Gets the image to be used for the dialog icon
         *
         * @return The dialog icon image
         */
        private Image getImage()
        {
            // Falls back to the error icon when getIcon() throws XPCOMException.
            int idSWT = SWT.ICON_ERROR;
            try
            {
                IconType dsType = dsObject.getIcon();
                switch (dsType)
                {
                case ICON_STOP:
                    idSWT = SWT.ICON_ERROR;
                    break;
                case ICON_QUESTION:
                    idSWT = SWT.ICON_QUESTION;
                    break;
                case ICON_EXCLAMATION:
                    idSWT = SWT.ICON_WARNING;
                    break;
                case ICON_INFORMATION:
                    idSWT = SWT.ICON_INFORMATION;
                default:
                    break;
                }
            }
            catch (XPCOMException e)
            {
            }
            // getSystemImage returns an image owned by the display, so this code never disposes of
            // it.
            return Display.getCurrent().getSystemImage(idSWT);
        }
    }

    /**
     * DSErrorDialog extends DSDialog
     *
     */
    private class DSErrorDialog extends DSDialog
    {
        /**
         * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
         */
        @Override
        protected void createButtonsForButtonBar(Composite parent)
        {
            // createDialog() builds this class only for IMessageDialog objects, so the cast holds.
            IMessageDialog messageDialog = (IMessageDialog) dsObject;
            try
            {
                int defeaultButton = messageDialog.getDefaultButton();
                final char AMP = '&';
                // Engine button i becomes a button with id CLIENT_ID + i, and it is the default
                // button when i equals getDefaultButton().
                for (int i = 0; i < messageDialog.getNumButtons(); i++)
                {
                    String name = messageDialog.getButtonLabel(i);

                    // Example: with shortcuts "A", the label "&Retry" has '&' at 0, so 'R' is
                    // recorded. A later "Reset" then finds 'R' taken and 'e' free at index 1,
                    // becomes "R&eset" and adds 'E'.
                    int indexOfAmp = name.indexOf(AMP);
                    // If an amp already exists, no need to generate shortcut
                    if (indexOfAmp != -1)
                    {
                        // A '&' as the last character has nothing after it to record, so no
                        // mnemonic is reserved.
                        if (indexOfAmp < (name.length() - 1))
                        {
                            // Make sure not to map on the very last character
                            shortcuts += Character.toUpperCase(name.charAt(indexOfAmp+1));
                        }
                    }
                    else
                    {
                        // Check string doesn't already contain the char
                        int index = findLetterNotInShortcuts(name, shortcuts);

                        // When every letter or digit is already taken, the label is left without a
                        // mnemonic.
                        if (index != -1)
                        {
                            shortcuts += Character.toUpperCase(name.charAt(index));
                            // Inserts '&' just before the chosen character so SWT underlines it as
                            // the mnemonic.
                            name = name.substring(0, index) + AMP + name.substring(index);
                        }
                    }
                    createButton(parent, IDialogConstants.CLIENT_ID + i, name, (defeaultButton == i));
                }
            }
            catch (XPCOMException e)
            {
            }
        }

        /**
         * Helper method to find a suitable accelerator key for a button
         * name not already taken
         *
         * @param name - name of the button
         * @param shortcuts - accelerator keys which have already been taken
         * @return specific accelerator key for the button
         */
        int findLetterNotInShortcuts(String name, String shortcuts)
        {
            // Pick the first letter or digit of the name that is not already used as a shortcut
            for (int i = 0; i < name.length(); i++)
            {
                // Filter out punctuation (particuarly ...)
                if ( Character.isLetterOrDigit(name.charAt(i)) &&
                     shortcuts.indexOf(Character.toUpperCase(name.charAt(i))) == -1 )
                {
                    // Returns the first letter or digit whose uppercase form is not yet in
                    // shortcuts. Punctuation such as "..." is skipped, and the comparison ignores
                    // case because the recorded shortcuts are all uppercase.
                    return i;
                }
            }

            // Returned when no character qualifies, for an empty name as well.
            return -1;
        }

        /**
         * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
         */
        @Override
        protected void buttonPressed(int buttonId)
        {
            // The return code becomes the button id so display() can get the index back by
            // subtracting CLIENT_ID. close() then ends the blocking open().
            setReturnCode(buttonId);
            close();
        }

    }
}
