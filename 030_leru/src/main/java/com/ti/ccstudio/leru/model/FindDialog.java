package com.ti.ccstudio.leru.model;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Shell;

/** FindDialog.
 *
 *  See FindDialogExtension for information about how to
 *  use this.
 */
public class FindDialog
{
    /**
     * Every call is forwarded to this dialog.
     */
    private FilteredElementSelectionDialog mydlg;

    /** make a Find dialog.
     *
     * @param parentShell
     * @param multi
     * @param title
     * @param dlgsettings
     * @param extension see FindDialogExtension.
     * TODO: maybe extension extends IListener interface;
     * sometimes extensions need to be told when the dialog
     * is closed, when the selection changes.
     */
    public FindDialog(Shell parentShell,
            boolean multi, String title, IDialogSettings dlgsettings,
            FindDialogExtension extension)
    {
        mydlg = new FilteredElementSelectionDialog(
                parentShell, multi, title, dlgsettings, extension);
    }

    /**
     * Re-runs the search with the current filter, for example after an extension option changes.
     */
    void triggerSearch()
    {
        mydlg.triggerSearch();
    }

    /** trigger the dialog to open;
     * TODO: this should trigger the dialog to open or restore;
     * either to the front or to foreground.
     * @return result: OK or Canceled.
    */
    public int open()
    {
        return mydlg.open();
    }

    /** say:
     * TODO: I am not sure that this is the right API
     * We will need to see actual code to know how it
     * should be enhanced.
     * @return the results.
    */
    public Object[] getResult()
    {
        return mydlg.getResult();
    }

    /** just a fake interface for now: for receiving events
     * about dialog close etc?
    */
    public interface IListener
    {
        void dispose();
    }
}
