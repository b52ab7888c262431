package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.CCSDebugUIMessages;

import org.eclipse.cdt.debug.ui.memory.traditional.Rendering;
import org.eclipse.debug.internal.ui.DebugUIMessages;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

/**
 * Print action
 */
public class PrintAction extends AbstractExportViewAction {

    private Printer printer = null;

    private GC printGC = null;

    private int leftMargin;
    private int rightMargin;
    private int topMargin;
    private int bottomMargin;

    /**
     * Current pen position in printer pixels, advanced as words are drawn.
     */
    private int x = 0;
    private int y = 0;
    private int lineHeight;

    /**
     * Width of the address column; wrapped lines start here so data stays clear of the addresses.
     */
    private int indent = 0;

    /**
     * Constructor
     *
     * @param rendering rendering associated with this action
     */
    public PrintAction(Rendering rendering) {
        this(rendering, true);
    }

    /**
     * Constructor
     *
     * @param rendering rendering associated with this action
     * @param allData specify whether print all data or just selection
     */
    public PrintAction(Rendering rendering, boolean allData
    ) {
        super(rendering, allData);

        if (allData == true) {
            setText(CCSDebugUIMessages.ContextMenu_visibleCells_label);
        } else {
            setText(CCSDebugUIMessages.ContextMenu_currentSelction_label);
        }
    }

    /**
     * Release the printer resources
     *
     */
    protected void doCustomCleanup() {

        // Either resource may be null when the user cancelled the print dialog, so each is
        // released only if it was created.
        if (printGC != null) {
            printGC.dispose();
            printGC = null;
        }

        if (printer != null) {
            // The open page is closed and the job ended before the printer is disposed.
            printer.endPage();
            printer.endJob();
            printer.dispose();
            printer = null;
        }
    }

    /**
     * Ask for a printer and start the print job
     *
     */
    protected void doCustomSetup() {
        // Narrow separators keep more cells on each printed line.
        CELL_SEPERATOR = " "; //$NON-NLS-1$
        PANE_SEPERATOR = "  "; //$NON-NLS-1$

        PrintDialog printDialog = new PrintDialog(
                fRendering.getDisplay().getActiveShell());

        PrinterData printerData = printDialog.open();
        // Cancelling the print dialog unchecks the action and starts no job.
        if (printerData == null) {
            setChecked(false);
            return;
        }
        printer = new Printer(printerData);

        Rectangle clientArea = printer.getClientArea();
        // Margins are the full printable client area, with no extra border.
        leftMargin   = 0;
        rightMargin  = clientArea.width;
        topMargin    = 0;
        bottomMargin = clientArea.height;

        printGC = new GC(printer);
        lineHeight = printGC.getFontMetrics().getHeight();

        printer.startJob(DebugUIMessages.PrintViewTabAction_jobtitle
                + "Memory View"); //$NON-NLS-1$
        printer.startPage();
        x = leftMargin;
        y = topMargin;
        indent = getAddressColumnWidth(printGC);
    }

    /**
     * Draw the content on the page, wrapping to a new line when needed
     *
     * @param content Content to be printed
     */
    protected void flushContent(StringBuffer content) {
        // Nothing is drawn when the print dialog was cancelled.
        if (printGC == null) {
            clearContent();
            return;
        }
        String word = content.toString();
        int wordWidth = printGC.stringExtent(word).x;

        // A word that would pass the right edge goes to the next line at the address indent,
        // trimmed of leading space so the column lines up.
        if (x + wordWidth > rightMargin) {
            newLine();
            x = indent;
            word = word.trim();
            wordWidth = printGC.stringExtent(word).x;
        }

        printGC.drawString(word, x, y, false);
        x += wordWidth;

        clearContent();
    }

    /**
     * Move to the next line, starting a new page when needed
     */
    protected void newLine() {
        if (printer == null) {
            return;
        }
        x = leftMargin;
        y += lineHeight;

        // A page break is made when the next line would not fit whole on the page.
        if (y + lineHeight > bottomMargin) {
            printer.endPage();
            printer.startPage();
            y = topMargin;
        }
    }
}
