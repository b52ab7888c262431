/*
 * Lists each given thread context as a row in the inherited fTree, labelled with its breakpoint
 * manager context's name. storeData then gathers the checked rows into an array, which
 * getSelectedThread returns after storeData has run.
 */
package com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs;

import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Breakpoint prompt thread debug context dialog
 *
 */
public class PromptDebugContextDialog extends AbstractDebugContextDialog
{
    ThreadDMContext[] fThreadDmcs;

    /**
     * Stays null until storeData runs; an empty array means no row was checked.
     */
    ThreadDMContext[] fSelectedThreadDmcs;

    /**
     * Constructor
     * 
     * @param parentShell
     * @param threadDmcs
     */
    public PromptDebugContextDialog(Shell parentShell, ThreadDMContext[] threadDmcs)
    {
        super(parentShell);
        
        fThreadDmcs = threadDmcs;
    }

    /**
     * @see com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.AbstractDebugContextDialog#storeData()
     */
    protected boolean storeData()
    {
        List<ThreadDMContext> selection = new ArrayList<ThreadDMContext>();
        for (TreeItem item : fTree.getItems())
        {
            if (item.getChecked() == true)
            {
            	// Has checked, add to selection list
            	selection.add((ThreadDMContext)item.getData());
            }
        }
        
        // With three rows where the first and third are checked, this holds those two contexts in
        // tree order.
        fSelectedThreadDmcs = selection.toArray(new ThreadDMContext[0]);

        // Always reports success, so an empty choice is accepted.
        return true;
    }

    /**
     * @see com.ti.ccstudio.debug.internal.ui.breakpoint.dialogs.AbstractDebugContextDialog#initializeControls()
     */
    protected void initializeControls()
    {
        for (ThreadDMContext c : fThreadDmcs)
        {
            String name = c.getBreakpointManagerDMContext().getName();

            TreeItem item = new TreeItem(fTree, SWT.NONE);
            item.setText(name);
            // The context rides on the item, so storeData can cast it back without matching names.
            item.setData(c);
        }
    }

    /**
     * Return selected breakpoint thread
     * 
     * @return ThreadDMContext[] selected threads
     */
    public ThreadDMContext[] getSelectedThread()
    {
        return fSelectedThreadDmcs;
    }

}
