package com.ti.ccstudio.debug.mptv.actions;

import com.ti.ccstudio.debug.mptv.enums.EnumStatusIcon;
import com.ti.ccstudio.debug.mptv.model.MptvPageTableEntryHdlr;
import com.ti.ccstudio.debug.mptv.model.MptvPteDisplayHdlr;
import com.ti.ccstudio.debug.mptv.ui.internal.MptvView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Command handler that opens a memory window at the address of the Page Table Entry selected in MptvView's table.
 */ 
public class MptvAction_EditPageTableEntry
    extends Action
    implements IViewActionDelegate
{
//=============================================================================
// Initialization
//

	
//-----------------------------------------------------------------------------
/** Constructor.
 * 
 * @param  text  the label associated with this action
 * @param  view  the MPTV view that owns this action.
 * @param  isL1PageTableEntry  true to use the L1 page table entry address, false for L2 */   
       public MptvAction_EditPageTableEntry(final String text, MptvView view, boolean isL1PageTableEntry) {
        super(text);
        // The owner must be non-null, because run dereferences it without a check.
        this.owner = view;
        this.isL1PageTableEntry = isL1PageTableEntry;
    }


//=============================================================================
// Private Class constants, variables, and types
//

    private boolean isL1PageTableEntry=false;

    /** Our owning parent */
    private MptvView owner = null;
 
    
    /** Indicates whether this device has been destroyed, */
    private volatile boolean isDisposed = false;


//=============================================================================
// Public methods
//

//-----------------------------------------------------------------------------
    /** Acquires data required for this view. */
    public void acquire()
    {

    }



//=============================================================================
// IDisposable implementation
//

//-----------------------------------------------------------------------------
    /** Disposes of this object's resources. */
    public synchronized void dispose()
    {
        if(!this.isDisposed)
        {
            // Disposal only sets the flag. No listeners or resources are released here.
            isDisposed = true;
        }
    } // dispose()

//-----------------------------------------------------------------------------
    /** @return true if the object is disposed. */
    public boolean isDisposed()
    {
        return(isDisposed);
    } // isDisposed()


//=============================================================================
// Overridden methods
//

//-----------------------------------------------------------------------------
    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run()
    {
    	MptvPteDisplayHdlr displayHdlr = null;
    	long adrs = 0; 

    	TableItem[] selectedItems = owner.getTable().getSelection();
    	if (selectedItems != null && selectedItems.length > 0) {
    		TableItem item = selectedItems[0];
            // Rows whose data is not an MptvPteDisplayHdlr are skipped without any status message.
            if (item.getData() instanceof MptvPteDisplayHdlr) {
                displayHdlr = (MptvPteDisplayHdlr)item.getData();
            }
    	
            if (displayHdlr != null) {
            	MptvPageTableEntryHdlr pteHdlr = displayHdlr.getPageTableEntryHdlr();
            	if (pteHdlr != null) {
            		if (isL1PageTableEntry)
            			adrs  = pteHdlr.getPageTableEntryAdrs_L1();
            		else
            			adrs  = pteHdlr.getPageTableEntryAdrs_L2();
                    // The memory window is opened only when both handlers are present. Otherwise
                    // nothing happens.
                    owner.openMemoryWindowAtAdrs(adrs);
                }
            }
        }
    	else
    		owner.setStatusMessage_async("Not connected to a supported target", EnumStatusIcon.WARNING);
    }


//=============================================================================
// IViewActionDelegate implementation
//

    public void init(IViewPart view) {
    	
    }
    
    /**
     * The delegate run(IAction) is empty. Only Action.run() does any work.
     */
    public void run(IAction action) {
		
	}
	public void selectionChanged(IAction action, ISelection selection) {
		
	}

}
