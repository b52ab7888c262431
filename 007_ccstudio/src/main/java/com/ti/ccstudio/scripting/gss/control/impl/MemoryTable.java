package com.ti.ccstudio.scripting.gss.control.impl;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.ITable;
import com.ti.ccstudio.scripting.ui.control.impl.Table;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import java.math.BigInteger;

import org.eclipse.debug.internal.ui.memory.provisional.AbstractAsyncTableRendering;
import org.eclipse.debug.internal.ui.views.memory.renderings.AbstractVirtualContentTableModel;
import org.eclipse.debug.internal.ui.views.memory.renderings.AsyncTableRenderingViewer;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingContainer;
import org.eclipse.debug.ui.memory.IMemoryRenderingSite;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Memory table class that can be used to access the values in the 
 * Memory view.
 * This is a sub class of Table that works on the active table rendering.
 */
@SuppressWarnings( {"restriction"} )
public class MemoryTable extends Table implements ITable
{
    protected WorkbenchWindow fWorkbenchWindow;
    protected IViewPart fViewPart;

    /**
     * Constructor that requires a View part for creating the parent part
     * and the specific SWT table to control.
     * 
     * @param viewPart the view that contains the table.
     * @param activatable the parent to activate before each action.
     */
    public MemoryTable(IViewPart viewPart, IActivatable activatable) throws ScriptingException
    {
        // The SWT table is resolved before the view part is stored, because the superclass
        // constructor needs it. internalGetTable is static for this reason.
        super(internalGetTable(viewPart), activatable);  
        fViewPart = viewPart;
    } 

    /**
     * Set the text in row and column if this table is a special table 
     * with editable text.
     * This may throw an exception if the table doesn't support setting text. 
     *
     * @param row the row of the cell, counted from the top visible row
     * @param col the column of the cell in 0-based ordering
     * @param newValue the string to put in the cell.  No error checking is done.
     */
    public void setText(final int row, final int col, final String newValue) throws ScriptingException
    {
        UIScripting.log();
        activateParent();
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {
                final IMemoryRendering rendering = getActiveRendering();
                if (rendering instanceof AbstractAsyncTableRendering){
                    final StructuredViewer viewer = internalGetViewer(rendering);
                    final org.eclipse.swt.widgets.Table table = getSWTTable();
                    // The row counts from the top visible item: with topIndex 20 and row 2, table
                    // item 22 is edited.
                    int topIndex = table.getTopIndex();
                    TableItem tableItem = table.getItem(topIndex + row);
                    // col indexes the viewer's column properties. A col outside that range throws,
                    // and the exception is rethrown through r.failure below.
                    Object property = ((AsyncTableRenderingViewer)viewer).getColumnProperties()[col];
                    ((AsyncTableRenderingViewer)viewer).getCellModifier().modify( tableItem,(String)property,  newValue );
                }
            }
        };
        // Runs on the UI thread because the SWT widgets and the cell modifier must be touched
        // there.
        PlatformUI.getWorkbench().getDisplay().syncExec( r );
        if (r.failure != null) UIScripting.throwException( r.failure );

    }
    
     /**
     * Get the text in row and column.
     * @param row the row of the cell
     * @param col the column of the cell in 0-based ordering
     * @return the text at row and column, null if the active rendering is not a table rendering
     * @see Table:getText(...)
     */
    public String getText(int row, int col) throws ScriptingException
    {
        // Unlike setText this does not log the call.
        activateParent();
        IMemoryRendering rendering = getActiveRendering();
        String result = null; 
        if (rendering instanceof AbstractAsyncTableRendering)
        {
            result = super.getText(row, col);
        }
        return result;
    }

    
    // The table is looked up again on each call, not cached, so a rendering switch is followed.
    protected org.eclipse.swt.widgets.Table getSWTTable() throws ScriptingException {
        return internalGetTable(fViewPart);
    }
    
    /**
     * Get the viewer used to render the table content of this view in a SWT thread.
     * @return AsyncTableRenderingViewer or null if it is not available.
     */
    public StructuredViewer getViewer() throws ScriptingException
    {
        return internalGetViewer( getActiveRendering() );
    }
    
    // Returns null unless the rendering is an async table rendering whose viewer is an
    // AsyncTableRenderingViewer.
    private StructuredViewer internalGetViewer(final IMemoryRendering rendering) throws ScriptingException {
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {
                if (rendering instanceof AbstractAsyncTableRendering){
                    StructuredViewer viewer = ((AbstractAsyncTableRendering)rendering).getViewer();
                    if ( viewer instanceof AsyncTableRenderingViewer )
                        result = viewer;
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec( r );
        if (r.failure != null) UIScripting.throwException( r.failure );
        return (StructuredViewer)r.result;
    }
    // return the active Rendering object
    private IMemoryRendering getActiveRendering() throws ScriptingException {
        final IMemoryRenderingSite renderingSite = (IMemoryRenderingSite)fViewPart;
        // Only this fixed rendering pane is consulted, so renderings in any other pane are
        // ignored.
        final IMemoryRenderingContainer container = renderingSite.getContainer( "org.eclipse.debug.ui.MemoryView.RenderingViewPane.1" );
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {
                result = container.getActiveRendering();
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec( r );
        if (r.failure != null) UIScripting.throwException( r.failure );
        return (IMemoryRendering)r.result;
    }  
    // return the table in viewPart
    protected static org.eclipse.swt.widgets.Table internalGetTable(final IViewPart viewPart) throws ScriptingException {
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {
                final IMemoryRenderingSite renderingSite = (IMemoryRenderingSite)viewPart;
                final IMemoryRenderingContainer container = renderingSite.getContainer( "org.eclipse.debug.ui.MemoryView.RenderingViewPane.1" );
                final IMemoryRendering rendering = container.getActiveRendering();
                if ((rendering != null) && (rendering instanceof AbstractAsyncTableRendering)){
                    // wait until the rendering has created its viewer
                    Waiter.waitUntilConditionOrTimeout(
                        new Waiter.ICondition() {
                            public boolean check() throws Exception {
                                if( ( (AbstractAsyncTableRendering)rendering).getViewer() != null ) {
                                    return true;
                                }
                                return false;
                            }

                            // On timeout the failure goes through r.failure and is rethrown by the
                            // caller.
                            public void fail() throws ScriptingException {
                                UIScripting.throwException("Wait condition time out.", "Abstract table rendering is null");
                            }
                        }
                    );
                    result = ((AbstractAsyncTableRendering)rendering).getViewer().getControl();
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec( r );
        if (r.failure != null) throw (ScriptingException)r.failure;
        return (org.eclipse.swt.widgets.Table)r.result;
    }
   
    /** 
     * Wait until the table is not empty, if the active rendering is a table rendering.
     */
    public void waitUntilNotEmpty() throws ScriptingException {
        IMemoryRendering rendering = getActiveRendering();
        if (rendering instanceof AbstractAsyncTableRendering){
            super.waitUntilNotEmpty();
        } 
    }

    /**
     * Waits until the given address is selected and the text of its cell
     * matches the expectedText.  
     * Call this before getting text from the view to ensure that the text is what's
     * expected.  If this doesn't happen within the default time out, a 
     * ScriptingException describing what failed will be thrown.
     * 
     * @param address  the selected address to check 
     * @param expectedText the expected text
     * @exception ScriptingException if this doesn't match after the default
     *            time out or if this method fails in any other way.
     */
    public void waitUntilSelectedAddressHasText(final BigInteger address, final String expectedText) throws ScriptingException
    {
        UIScripting.log();
        activateParent();
        Waiter.waitUntilConditionOrTimeout(
            new Waiter.ICondition() {
                private String actualText;
                public boolean check() throws Exception {
                    // actualText keeps the last value read, so the timeout message shows the
                    // latest mismatch, which can be null.
                    actualText = getCellTextByAddress( address );
                    return StringUtils.match( actualText, expectedText );
                }

                public void fail() throws ScriptingException {
                    UIScripting.throwException("Wait condition time out.",
                        "Expected text is '" + expectedText + "', actual was '" + actualText + "'");
                }
            }
        );
    }
   
    //
    // return the text of the cell for address if the rendering is an AbstractAsyncTableRendering
    // and address is the selected address.
    // @param address 
    // @return The text in the cell corresponding to the address, null if that address is not
    // selected or not in range, or if the rendering is not an AbstractAsyncTableRendering.
    //
    private String getCellTextByAddress(final BigInteger address) throws ScriptingException
    {
        SafeRunnable r = new SafeRunnable() {
            protected void safeRun() throws Exception {
                // These helpers run their own syncExec calls; they are invoked from inside this
                // runnable, which is already on the UI thread.
                IMemoryRendering rendering = getActiveRendering();
                if (rendering instanceof AbstractAsyncTableRendering)
                {
                    BigInteger selectedAddress = ((AbstractAsyncTableRendering)rendering).getSelectedAddress();

                    final AsyncTableRenderingViewer viewer = (AsyncTableRenderingViewer)getViewer();
                    AbstractVirtualContentTableModel model = viewer.getVirtualContentModel();
                    // Reads text only when the requested address is the one currently selected;
                    // otherwise the result stays null.
                    if (selectedAddress != null && selectedAddress.equals( address ) && model != null)
                    {
                        // The model checked above is replaced by viewer.getModel(), and the index
                        // lookup uses that replacement.
                        model = (AbstractVirtualContentTableModel)viewer.getModel();
                        int row = model.indexOfKey(address);
                        if (row >=0){
                            Object element = model.getElement(row);
                            int col = model.columnOf(element,address);
                            if (col >= 0){
                                final org.eclipse.swt.widgets.Table table = getSWTTable();
                                // row is a model index used directly as a table item index,
                                // without adding the top-index offset that setText applies.
                                final TableItem tableItem = table.getItem(row);
                                result = tableItem.getText(col);
                            }
                        }
                    }
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec( r );
        if (r.failure != null) UIScripting.throwException( r.failure );
        return (String)r.result;
    }
}
