package com.ti.ccstudio.debug.mptv.actions;

import com.ti.ccstudio.debug.mptv.ui.internal.MptvView;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Copies one cell of the first selected table row to the clipboard as plain text and RTF. The
 * column is chosen from the last mouse-down position.
 */
public class CopyPageTableEntryAction
    extends Action
{

//=============================================================================
// Class constants, variables, and types
//
    private MptvView view;
    /** The position of the mouse when the last mouse click in the Table. */
    private Point lastTableMouseClickPos = null;


//=============================================================================
// Constructors and overridden methods

//-----------------------------------------------------------------------------
/** Constructor.
 * @param  text  the action text to use.
 * @param  view  the MPTV view that contains this action. */
    public CopyPageTableEntryAction(final String text, MptvView view)
    {
        super(text);
        
        this.view = view;
        
        // Get the control to work with
        final Table table = view.getTable();       
        
        /* 
         * Add a mouse listener. We need access to the mouse position when the context menu is displayed. However there
         * is no easy way to pass the mouse position when the context menu is opened, so we have to save the mouse
         * position every time there's a mouse click. This is not perfect because the context menu can be open without
         * having clicked the mouse button if the context menu key is pressed, or by the mouse hovering the cursor for
         * the designated time. But it get's us close enough most of the time.
         */
        table.addMouseListener(new MouseListener() {
            
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                // do nothing
            }
            
            @Override
            public void mouseDown(MouseEvent e) {
                // Only mouse-down is recorded, because a right-click press comes before the
                // context menu opens. A menu opened from the keyboard reuses the older position,
                // or null if none was recorded.
                lastTableMouseClickPos = new Point(e.x, e.y);
            }
            
            @Override
            public void mouseUp(MouseEvent e) {
                // do nothing
            }
        });
    }


    /**
     * Copies the selection to the clipboard.
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run()
    {
        final Table table = view.getTable(); 

        // Copy SWT table selection to the clipboard
        final TableItem[] selection = table.getSelection();

        // get the index of the column under the last mouse click, which is the column we copy from
        int colIndex = getColumnIndexUnderMouse(lastTableMouseClickPos);

        // Only the first selected row is used. With an empty selection the text is the empty
        // string, so the clipboard receives "" and "{\rtf1 }".
        String textData = asText(selection, colIndex);

        // RTF version of the same text
        String rtfData = "{\\rtf1 " + textData + "}"; //$NON-NLS-1$ //$NON-NLS-2$

        TextTransfer textTransfer = TextTransfer.getInstance();
        RTFTransfer rtfTransfer = RTFTransfer.getInstance();

        // The transfers and data arrays are matched by index, so their order and length must stay
        // in step.
        Transfer[] transfers = new Transfer[]{textTransfer,rtfTransfer};
        Object[] data = new Object[]{textData,rtfData};

        //copy data to the clipboard
        if(view.getTable() != null && !view.isDisposed()) {
            try {
                // The copy is skipped entirely once the view is disposed. The selection and column
                // are still computed before that check.
                view.getClipboard().setContents(data, transfers, DND.CLIPBOARD);
            }
            catch (SWTError e) {
                // Copy to clipboard failed
                // We don't know if this error is a transient condition (someone else has the clipboard open and
                // the message loop is busy so the flush doesn't work) or a more permanent condition where it is
                // true that "something is broken". We'll allow the flush to fail silently in this case.
            }
        }
    }
//=============================================================================
// Helpers
//
    /**
     * This method returns the text of the given column of the selected table entry.
     * Only the first row of the selection is used.
     *
     * @param selection to return as text
     * @param colIndex the column to copy
     * @return the text for the specified selection, or an empty string if there is none
     */
        public static String asText(TableItem[] selection, int colIndex) {
                String result = ""; //$NON-NLS-1$
                if (selection != null && selection.length > 0) {
                        TableItem tableItem = selection[0];
                        result = tableItem.getText(colIndex);
                }
        
                return result;
        }

    /**
     * returns the column index under the mouse hover position
     *
     * @param mousePos the mouse hover position
     * @return column index
     */       
    private int getColumnIndexUnderMouse(Point mousePos) {
        // Column 0 is the fallback when the point falls in no visible column.
        int result = 0;
        final Table table = view.getTable();

        // use the first selected row, or the first row if nothing is selected
        TableItem[] tableSelection = table.getSelection();
        TableItem selfItem = null;

        if(tableSelection != null && tableSelection.length > 0)
       	 selfItem = tableSelection[0];
       else if (table.getItemCount() > 0)
       	 selfItem = table.getItem(0);
       else
       	 return(result);
        
        Rectangle clientArea = table.getClientArea();
        Point pt = mousePos;
        if (pt == null)
            return(result);
        for (int i = 0; i < table.getColumnCount(); i++) {
            Rectangle rect = selfItem.getBounds(i);
            // Widening each cell by one pixel lets a click on the right border, where two cells
            // share an edge, count for the left column.
            rect.width++;
            if (rect.contains(pt)) {
                // A cell that is scrolled out of the client area is ignored even if the point
                // falls inside it.
                if (rect.intersects(clientArea)) {
                	result = i;
                    break;
                }
            }
        }
           
        return(result);
    } //getColumnIndexUnderMouse(Point)
}
