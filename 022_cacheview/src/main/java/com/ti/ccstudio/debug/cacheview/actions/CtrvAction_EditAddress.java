/*
 * Opens a memory window at the address of the cache line held by the first selected table row. run
 * takes that row's data, and only when it is a CtrvCacheLineHdlr passes its address to the owning
 * view. With no selection it posts a warning in the view's status line instead. The delegate
 * methods do nothing, and dispose only sets a volatile flag that isDisposed reads.
 */
package com.ti.ccstudio.debug.cacheview.actions;

import com.ti.ccstudio.debug.cacheview.enums.EnumStatusIcon;
import com.ti.ccstudio.debug.cacheview.models.CtrvCacheLineHdlr;
import com.ti.ccstudio.debug.cacheview.ui.internal.CtrvView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Class used by the view to open a Memory View window.
 * It displays the contents of memory at the address of the first selected TableItem.
 */
public class CtrvAction_EditAddress extends Action implements IViewActionDelegate
{
    /** Constructs the Action delegate */
    public CtrvAction_EditAddress(String text, CtrvView owner)
    {
        super(text);
        this.owner = owner;
    }

    public void init(IViewPart view)
    {
    }

    @Override
    /**
     * Defined in Action class
     */
    public void run()
    {
        long adrs = 0;
        CtrvCacheLineHdlr cacheLineHdlr = null;
        TableItem[] selectedItems = owner.getTable().getSelection();
        if (selectedItems != null && selectedItems.length > 0)
        {
            TableItem item = selectedItems[0];
            // Rows whose data is not a cache line handler are ignored without any status message.
            if (item.getData() instanceof CtrvCacheLineHdlr)
                cacheLineHdlr = (CtrvCacheLineHdlr)item.getData();
            if (cacheLineHdlr != null)
            {
                adrs = cacheLineHdlr.getAdrs();
                owner.openMemoryWindowAtAdrs(adrs);
            }
        }
        else
        {
            // This warning is shown whenever the table has no selection, not only when no target
            // is connected.
            final String errorMsg = "Not connected to a supported target";
            owner.setStatusMessage_async(errorMsg, EnumStatusIcon.WARNING);
        }
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
    }

    public void run(IAction action)
    {
    }

    private CtrvView owner = null;

    public void acquire()
    {
    }

    /**
     * Repeated calls have no further effect; nothing is released beyond setting the flag.
     */
    public synchronized void dispose()
    {
        if (!this.isDisposed)
            this.isDisposed = true;
    }

    public boolean isDisposed()
    {
        return this.isDisposed;
    }

    private volatile boolean isDisposed = false;

}
