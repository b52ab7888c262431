/*
 * Copies the text of one cell of the selected table row to the system clipboard, as both plain
 * text and RTF. The constructor adds a mouse listener to the view's table that records where each
 * mouse-down happened. run later uses that point to choose the column whose cell contains it, then
 * reads that column from the first selected item. Until the table is first clicked no point is
 * recorded, so column 0 is used.
 */
package com.ti.ccstudio.debug.cacheview.actions;

import com.ti.ccstudio.debug.cacheview.ui.internal.CtrvView;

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

public class CopyCacheLineAction extends Action
{
    public CopyCacheLineAction(String text, CtrvView view)
    {
        super(text);
        this.view = view;

        Table table = view.getTable();
        table.addMouseListener(new MouseListener()
        {
            public void mouseDoubleClick(MouseEvent e)
            {
            }

            public void mouseDown(MouseEvent e)
            {
                // Coordinates are table-relative, the same space as TableItem.getBounds, so run
                // can test them against cell rectangles.
                lastTableMouseClickPos = new Point(e.x, e.y);
            }

            public void mouseUp(MouseEvent e)
            {
            }
        });
    }

    @Override
    public void run()
    {
        Table table = view.getTable();
        TableItem[] items = table.getSelection();

        int colIndex = getColumnIndexUnderMouse(lastTableMouseClickPos);

        // get text string on clipboard
        String textData = asText(items, colIndex);

        // get rich text to put on clipboard
        String rtfData = "{\\rtf1 " + textData + "}";

        TextTransfer textTransfer = TextTransfer.getInstance();
        RTFTransfer rtfTransfer = RTFTransfer.getInstance();

        Transfer[] transfers = new Transfer[] { textTransfer, rtfTransfer };
        Object[] data = new Object[] { textData, rtfData };

        if (view.getTable() != null && !view.isDisposed())
        {
            try
            {
                // Both formats go on the clipboard in one call, so a paste target can take
                // whichever it supports; an SWTError here is swallowed and the copy is simply
                // lost.
                view.getClipboard().setContents(data, transfers, DND.CLIPBOARD);
            }
            catch (SWTError e)
            {
                // may have failed to set the clipboard content but that's ok
            }
        }
    }

    public static String asText(TableItem[] items, int colIndex)
    {
        String result = "";

        // With no selection the result is an empty string; with several selected rows only the
        // first is copied.
        if (items == null || items.length == 0)
            return result;

        TableItem item = items[0];

        result = item.getText(colIndex);
        return result;
    }

    private int getColumnIndexUnderMouse(Point mousePos)
    {
        int result = 0;
        Table table = view.getTable();
        TableItem[] items = table.getSelection();
        TableItem item = null;

        // With no selection, the first row's cell bounds are tested instead.
        if (items != null && items.length > 0)
            item = items[0];
        else
            item = table.getItem(0);

        Rectangle clientArea = table.getClientArea();
        Point pt = mousePos;

        for (int colIndex = 0; colIndex < table.getColumnCount(); colIndex++)
        {
            Rectangle rect = item.getBounds(colIndex);
            // One pixel is added to the width so a click on the grid line just right of a cell
            // still counts, e.g. a cell at x 0 with width 100 then covers x=100.
            rect.width = rect.width + 1;
            // The first column that holds the point and is at least partly inside the visible
            // client area wins; if none matches, column 0 is returned.
            if (pt != null && rect.contains(pt) && rect.intersects(clientArea))
            {
                result = colIndex;
                break;
            }
        }
        return result;
    }

    private CtrvView view;
    private Point lastTableMouseClickPos = null;

}
