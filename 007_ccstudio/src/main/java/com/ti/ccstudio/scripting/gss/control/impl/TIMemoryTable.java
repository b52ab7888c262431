/*
 * Lets scripts drive the memory rendering shown in a Memory Browser view as if it were a table
 * whose cells can be read, written, selected, scrolled and inspected for colors and tooltips. Each
 * call finds its target afresh through getActiveRendering, which takes the first selected element
 * of the view's selection provider when it is an IMemoryRendering, then works through that
 * rendering's control and its visible data pane. Widget work is wrapped in a SafeRunnable and run
 * with Display.syncExec, after which a recorded failure is rethrown on the calling thread as a
 * scripting exception. Writes are typed into the data pane as synthetic key events, while reads
 * poll the cell text through Waiter until it stops changing and no longer contains "??". Most cell
 * reads and writes first log, activate the parent and call waitUntilNotEmpty.
 */
package com.ti.ccstudio.scripting.gss.control.impl;

import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.IMemoryItem;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.ListOfMemoryInfoItems;
import com.ti.ccstudio.debug.ui.memoryView.rendering.DataPaneTooltipContentProvider;
import com.ti.ccstudio.debug.ui.memoryView.rendering.DataPaneTooltipData;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryDataPane;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRendering;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRenderingControl;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.ui.IActivatable;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.action.IMenuAction;
import com.ti.ccstudio.scripting.ui.action.impl.MenuAction;
import com.ti.ccstudio.scripting.ui.control.ITable;
import com.ti.ccstudio.scripting.ui.control.impl.Control;
import com.ti.ccstudio.scripting.ui.control.impl.Table;
import com.ti.ccstudio.scripting.ui.internal.CommandExecutor;
import com.ti.ccstudio.scripting.ui.internal.ObjectLocator;
import com.ti.ccstudio.scripting.ui.internal.SafeRunnable;
import com.ti.ccstudio.scripting.ui.internal.StringUtils;
import com.ti.ccstudio.scripting.ui.internal.Waiter;

import java.math.BigInteger;

import org.eclipse.cdt.debug.ui.memory.memorybrowser.MemoryBrowser;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.ui.memory.IMemoryRendering;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

/**
 * Table adapter whose rows and columns come from the active memory rendering rather than an SWT
 * table; no widget is held, and every lookup goes back through fViewPart.
 */
public class TIMemoryTable extends Table implements ITable {
    protected WorkbenchWindow fWorkbenchWindow;
    /**
     * View whose selection supplies the active rendering; only a MemoryBrowser instance yields
     * one, so any other view makes every rendering lookup return null.
     */
    protected IViewPart fViewPart;

    /**
     * Produces one cell's tooltip text for scripts without a mouse hover. getContent is polled:
     * the first call either formats the cell's symbols at once or starts a memory-attribute read,
     * later calls return null while that read is pending, and setContent is what stores the text
     * and ends the pending state.
     */
    class TooltipContentProvider extends DataPaneTooltipContentProvider {
        /**
         * Neither flag set means nothing has been requested yet; contentPending means a read was
         * started; contentReady means content holds the final text.
         */
        private boolean contentReady = false;
        private boolean contentPending = false;
        private String content = null;

        public TooltipContentProvider(MemoryRenderingControl control) {
            super(control);
        }

        public String getContent() {
            // Null tells the Waiter poll in getTooltipText to keep waiting.
            if (contentPending) {
                return null;
            } else if (contentReady) {
                return content;
            }

            // The data set by getTooltipText through setData before polling starts.
            DataPaneTooltipData tooltipData = (DataPaneTooltipData) getData();
            if (tooltipData == null) {
                // The empty string is non-null, so the poll ends at once with an empty tooltip.
                return "";
            }

            final BigInteger cellAddress = tooltipData.cellAddress;
            // With a null address neither flag is set and content stays null, so each poll returns
            // null and getTooltipText ends in its "Tooltip text is empty" timeout.
            if (cellAddress != null) {
                String symbols = tooltipData.symbols;
                if (symbols != null && symbols.trim().length() > 0) {
                    // If there is a symbol at this address, then no need to
                    // read from the memory server.
                    content = doFormatSymbols(symbols.trim());
                    contentReady = true;
                } else {
                    // Set before the read is issued so that later polls return null instead of
                    // starting a second read.
                    contentPending = true;

                    // If no symbol at this address, then read from the memory
                    // server for the archive data item.

                    SafeRunnable r = new SafeRunnable() {
                        @Override
                        protected void safeRun() throws Exception {
                            fRenderingControl.readMemoryAttributesForGss(
                                    cellAddress, TooltipContentProvider.this);
                        }
                    };

                    // If the read calls setContent before syncExec returns, the final return
                    // already yields the text; otherwise it yields null and the pending flag keeps
                    // later polls waiting.
                    PlatformUI.getWorkbench().getDisplay().syncExec(r);
                }
            }
            return content;
        }

        @Override
        public String formatTooltip(String oldData,
                ListOfMemoryInfoItems listOfMemoryInfoItems) {
            return doFormatTooltip(oldData, listOfMemoryInfoItems);
        }

        /**
         * Marks the content final; once called, getContent returns this text on every later call.
         */
        public void setContent(String text) {
            content = text;
            contentReady = true;
            contentPending = false;
        }
    }

    /**
     * The table widget passed to the superclass is null; the rendering is resolved per call
     * instead.
     */
    public TIMemoryTable(IViewPart viewPart, IActivatable activatable) {
        super(null, activatable);
        fViewPart = viewPart;
    }

    @Override
    public void setText(final int row, final int col, String newValue)
            throws ScriptingException {
        UIScripting.log();
        // Activation and the wait for content come before any caret move, so the keys land in a
        // populated, settled pane.
        activateParent();

        waitUntilNotEmpty();

        // Don't modify memory when text is being updated
        waitUntilNoChange();

        // The caret goes to the zero-based cell, then the value is typed with no modifier and
        // committed with Enter.
        positionCaret(row, col);
        setDataPaneText(SWT.NONE, newValue);
    }

    /**
     * Assign new text for a given memory address
     *
     */
    public void setText(BigInteger address, String newValue)
            throws ScriptingException {
        // SWT.NONE is the key value passed with each typed character.
        setText(address, SWT.NONE, newValue);
    }

    /**
     * key is passed as the first argument of each character event, and alone when newValue is
     * empty; the closing Enter always uses SWT.NONE.
     */
    public void setText(final BigInteger address, int key, String newValue)
            throws ScriptingException {
        UIScripting.log();
        activateParent();

        waitUntilNotEmpty();

        // Don't modify memory when text is being updated
        waitUntilNoChange();

        final IMemoryRendering rendering = getActiveRendering();

        SafeRunnable r = new SafeRunnable() {

            @Override
            protected void safeRun() throws Exception {
                // When the rendering is not a MemoryRendering the caret is not moved, and
                // setDataPaneText then finds no data pane, so the call types nothing.
                if (rendering instanceof MemoryRendering) {
                    MemoryRenderingControl memoryRenderingControl = (MemoryRenderingControl) ((MemoryRendering) rendering)
                            .getRenderingControl();
                    memoryRenderingControl.positionCaret(address);
                }
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        // A failure captured on the UI thread is rethrown here, before any keys are sent.
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }
        setDataPaneText(key, newValue);
    }

    /**
     * Selects the given number of cells/bytes.
     * 
     * @param row : start at 0
     * @param col : start at 0
     * @param numOfCells
     * @throws ScriptingException
     */
    public void selectCells(int row, int col, int numOfCells)
            throws ScriptingException {
        // Zero or negative counts return before logging or activating anything.
        if (numOfCells <= 0) {
            return;
        }

        UIScripting.log();
        activateParent();

        waitUntilNotEmpty();

        positionCaret(row, col);

        Control dataPane = getDataPaneControl();
        if (dataPane != null) {
            // Each Shift+Right press extends the selection by one cell from the caret; for example
            // row 2, col 3 and numOfCells 4 sends four presses, selecting four cells starting at
            // that one.
            for (int i = 0; i < numOfCells; i++) {
                dataPane.sendKeyDownEvent(SWT.SHIFT, SWT.ARROW_RIGHT, '\0');
            }
        }
    }

    /**
     * Move the caret to the given position
     * 
     * @param row
     *            : start at 0
     * @param col
     *            : start at 0
     * @throws ScriptingException
     */
    private void positionCaret(final int row, final int col)
            throws ScriptingException {
        // The rendering is looked up on the calling thread and only used inside the runnable; a
        // non-memory rendering leaves the caret untouched.
        final IMemoryRendering rendering = getActiveRendering();

        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                if (rendering instanceof MemoryRendering) {
                    MemoryRenderingControl memoryRenderingControl = (MemoryRenderingControl) ((MemoryRendering) rendering)
                            .getRenderingControl();
                    memoryRenderingControl.positionCaret(row, col);
                }
            }
        };

        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }
    }

    /**
     * Types newValue into the data pane one character at a time and then sends Enter; for example
     * "AB" sends 'A', 'B' and '\r'. An empty value sends one event with character 0 and no Enter.
     * With no visible data pane nothing is sent; otherwise newValue must not be null.
     */
    private void setDataPaneText(int key, String newValue)
            throws ScriptingException {
        Control dataPane = getDataPaneControl();
        if (dataPane != null) {
            if (newValue.length() != 0) {
                for (int i = 0; i < newValue.length(); i++) {
                    dataPane.sendKeyDownEvent(key, newValue.charAt(i));
                }
                dataPane.sendKeyDownEvent(SWT.NONE, '\r');
            }
            else {
                dataPane.sendKeyDownEvent(key, '\0');
            }
        }
    }

    /**
     * A new Control wrapper is built on each call, using this table's activatable.
     */
    private Control getDataPaneControl() throws ScriptingException {
        MemoryDataPane dataPane = getDataPane();
        if (dataPane != null) {
            return new Control(dataPane, fActivatable);
        }
        return null;
    }

    /**
     * Returns the rendering's data pane only when it exists and is visible; a non-memory
     * rendering, a missing rendering control, a missing pane or a hidden pane all give null, which
     * callers treat as nothing to act on.
     */
    private MemoryDataPane getDataPane() throws ScriptingException {
        final IMemoryRendering rendering = getActiveRendering();
        if (rendering instanceof MemoryRendering) {
            MemoryRenderingControl memoryRenderingControl = (MemoryRenderingControl) ((MemoryRendering) rendering)
                    .getRenderingControl();
            if (memoryRenderingControl == null) {
                return null;
            }

            // Rendering pane 2 is cast to MemoryDataPane; a pane of any other type would fail this
            // cast.
            final MemoryDataPane dataPane = (MemoryDataPane) memoryRenderingControl
                    .getRenderingPane(2);
            if (dataPane == null) {
                return null;
            }

            SafeRunnable r = new SafeRunnable() {
                @Override
                protected void safeRun() throws Exception {
                    // Visibility is an SWT widget query, so it is read on the UI thread.
                    result = dataPane.isVisible();
                }
            };

            PlatformUI.getWorkbench().getDisplay().syncExec(r);
            if (r.failure != null) {
                UIScripting.throwException(r.failure);
            }
            if ((Boolean) r.result) {
                return dataPane;
            }
        }
        return null;
    }

    /**
     * Gets the text of a given cell in a Memory View
     *
     */
    @Override
    public String getText(int row, int col) throws ScriptingException {
        // Public reads wait for the cell text to settle; the private overload lets pollers skip
        // that.
        return getText(row, col, true);
    }

    /**
     * Returns "" when there is no MemoryRendering or no rendering control; a DebugException
     * becomes a scripting exception carrying its message.
     */
    private String getText(final int row, final int col, boolean waitUntilNoChange)
            throws ScriptingException {
        UIScripting.log();
        activateParent();

        waitUntilNotEmpty();

        IMemoryRendering rendering = getActiveRendering();
        String result = "";
        if (rendering instanceof MemoryRendering) {
            final MemoryRenderingControl memoryRenderingControl = (MemoryRenderingControl) ((MemoryRendering) rendering)
                    .getRenderingControl();
            try {
                if (memoryRenderingControl != null) {

                    if (waitUntilNoChange) {
                        waitUntilNoChange();

                        // Succeeds only when two consecutive reads give the same non-null text
                        // without "??". Reads of "??", "12", "12" return false, false, true; the
                        // first read can never succeed because previousText starts null.
                        Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
                            private String previousText = null;

                            @Override
                            public boolean check() throws Exception {
                                String cellText = memoryRenderingControl.getCellText(row, col);

                                // Check if text has changed or it could be loading
                                boolean hasChanged = cellText == null || !cellText.equals(previousText) || cellText.contains("??");

                                previousText = cellText;
                                if (cellText == null || hasChanged) {
                                    return false;
                                }

                                return true;
                            }

                            @Override
                            public void fail() throws ScriptingException {
                                UIScripting.throwException("Wait condition time out.", "Text has changed");
                            }
                        });
                    }

                    // The cell is read once more after the poll, so this is the value returned,
                    // not the one the poll saw.
                    result = memoryRenderingControl.getCellText(row, col);
                }
            }
            catch (DebugException e) {
                UIScripting.throwException(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Builds the same tooltip data a hover would, hands it to a fresh TooltipContentProvider and
     * polls until that provider returns non-null content. Returns "" when there is no rendering
     * control or a DebugException occurs while filling the data.
     */
    public String getTooltipText(final int row, final int col)
            throws ScriptingException {
        UIScripting.log();
        activateParent();

        waitUntilNotEmpty();

        IMemoryRendering rendering = getActiveRendering();
        String result = "";
        if (rendering instanceof MemoryRendering) {
            MemoryRenderingControl memoryRenderingControl = (MemoryRenderingControl) ((MemoryRendering) rendering)
                    .getRenderingControl();
            if (memoryRenderingControl == null) {
                return result;
            }

            waitUntilNoChange();

            final TooltipContentProvider contentProvider = new TooltipContentProvider(memoryRenderingControl);
            // Old data and symbols start null and only one of them is filled below, depending on
            // whether the row is a symbol row.
            DataPaneTooltipData tooltipData = new DataPaneTooltipData();

            tooltipData.cellAddress = memoryRenderingControl.getCellAddressAt(row, col);
            tooltipData.memoryAnalysisEnabled = ((MemoryRendering) rendering).isMemoryAnalysisEnabled();
            tooltipData.hasSymbol = memoryRenderingControl.isSymbolRow(row);
            tooltipData.oldData = null;
            tooltipData.symbols = null;
            try {
                // For a symbol row the text of column 1 of that row is used as the symbols, which
                // lets the provider format them without a memory read.
                if (tooltipData.hasSymbol) {
                    // Only fill tooltipData.symbols if this is a symbol cell
                    tooltipData.symbols = memoryRenderingControl.getCellText(row, 1);
                }
                else {
                    // A missing archive item leaves oldData null.
                    IMemoryItem archiveItem = memoryRenderingControl.getMemoryArchiveData(tooltipData.cellAddress);
                    if (archiveItem != null)
                        tooltipData.oldData = archiveItem.getDataValue();
                }
            }
            catch (DebugException e) {
                return "";
            }

            contentProvider.setData(tooltipData);

            // The first check triggers the provider's symbol formatting or memory read; later
            // checks only test whether content has arrived.
            Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
                @Override
                public boolean check() throws Exception {
                    return contentProvider.getContent() != null;
                }

                @Override
                public void fail() throws ScriptingException {
                    UIScripting.throwException("Wait condition time out.", "Tooltip text is empty");
                }
            });

            // Once content is ready, getContent returns the stored text without starting another
            // read.
            result = contentProvider.getContent();
        }

        return result;
    }

    /**
     * The row count is the rendering control's content viewer size, read on the UI thread; it is 0
     * when there is no MemoryRendering or no rendering control.
     */
    @Override
    public int getRowCount() throws ScriptingException {
        UIScripting.log();
        activateParent();
        final IMemoryRendering rendering = getActiveRendering();
        SafeRunnable r = new SafeRunnable() {
            @Override
            protected void safeRun() throws Exception {
                result = 0;

                if (rendering instanceof MemoryRendering) {
                    final MemoryRenderingControl memoryRenderingControl = (MemoryRenderingControl) ((MemoryRendering) rendering)
                            .getRenderingControl();
                    if (memoryRenderingControl != null) {
                        result = memoryRenderingControl
                                .getContentViewerSize();
                    }
                }
            }
        };
        PlatformUI.getWorkbench().getDisplay().syncExec(r);
        if (r.failure != null) {
            UIScripting.throwException(r.failure);
        }

        // Any failure was already rethrown, so result holds the Integer set inside the runnable.
        return (Integer) r.result;
    }

    /**
     * The memory view is not backed by an SWT Table; getSWTControl supplies the rendering control
     * instead.
     */
    @Override
    protected org.eclipse.swt.widgets.Table getSWTTable()
            throws ScriptingException {
        return null;
    }

    /**
     * Null when the view is not a MemoryBrowser, the selection is not structured, or its first
     * element is not a rendering; an empty selection has no first element and so also gives null.
     * The selection is read on the calling thread.
     */
    private IMemoryRendering getActiveRendering() throws ScriptingException {
        if (fViewPart instanceof MemoryBrowser) {
            ISelection selection = fViewPart.getSite().getSelectionProvider().getSelection();
            if (selection instanceof StructuredSelection) {
                Object element = ((StructuredSelection) selection).getFirstElement();
                if (element instanceof IMemoryRendering) {
                    return (IMemoryRendering) element;
                }
            }
        }
        return null;
    }

    /**
     * Yields no control for any view part.
     */
    protected static org.eclipse.swt.widgets.Control internalGetTable(
            IViewPart viewPart) {
        return null;
    }

    /**
     * Wait until the cell at the given row and col has text that matches the
     * given text.
     *
     * @param row
     * @param col
     * @param text : Text to match.
     * @throws ScriptingException
     */
    public void waitUntilCellHasText(final int row, final int col,
            final String text) throws ScriptingException {
        UIScripting.log();

        activateParent();

        Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
            private String actualText;

            @Override
            public boolean check() throws Exception {
                actualText = getText(row, col, false);
                return StringUtils.match(actualText, text);
            }

            @Override
            public void fail() throws ScriptingException {
                UIScripting.throwException("Wait condition time out.",
                        "Expected text is '" + text
                                + "', actual was '" + actualText + "'");
            }
        });
    }

    /**
     * Wait until Memory View is not updating
     *
     * @throws ScriptingException
     */
    public void waitUntilNoChange() throws ScriptingException {
        UIScripting.log();
        activateParent();

        // Settling is decided entirely by Waiter.waitUntilUIUpdates.
        Waiter.waitUntilUIUpdates();
    }

    /**
     * Polls the data-row text at address, not the current selection, using the no-settle read
     * because this poll already repeats the read.
     */
    public void waitUntilSelectedAddressHasText(final BigInteger address,
            final String expectedText) throws ScriptingException {
        UIScripting.log();
        activateParent();

        waitUntilNoChange();

        Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
            private String actualText;

            @Override
            public boolean check() throws Exception {
                actualText = getCellTextByAddress(address, false, false);
                return StringUtils.match(actualText, expectedText);
            }

            @Override
            public void fail() throws ScriptingException {
                UIScripting.throwException("Wait condition time out.",
                        "Expected text is '" + expectedText + "', actual was '" + actualText + "'");

            }
        });
    }

    public void waitUntilAddressIsInView(final BigInteger address)
            throws ScriptingException {
        UIScripting.log();
        activateParent();

        // inView persists between checks, so when the rendering is not a MemoryRendering the
        // previous check's answer is returned.
        Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
            private boolean inView;

            @Override
            public boolean check() throws Exception {
                final IMemoryRendering rendering = getActiveRendering();
                if (rendering instanceof MemoryRendering) {
                    final MemoryRenderingControl memoryRenderingControl = (MemoryRenderingControl) ((MemoryRendering) rendering)
                            .getRenderingControl();
                    inView = memoryRenderingControl.isAddressVisible(address);
                }
                return inView;
            }

            @Override
            public void fail() throws ScriptingException {
                // The address is printed in hex; for example 4096 gives "0x1000".
                UIScripting.throwException("Wait condition time out.",
                        "Address is not shown in the view: 0x" + address.toString(16));
            }
        });
    }

    /**
     * Get the text from memory view using only the address.
     *
     * @param address
     *            of the memory we're getting the text from.
     * @param atSymbolRow
     *            true if we're getting the text from the row of symbols.
     * @return The text from the address.
     * @throws ScriptingException
     */
    public String getCellTextByAddress(BigInteger address, boolean atSymbolRow)
            throws ScriptingException {
        // Public reads wait for the cell text to settle before returning it.
        return getCellTextByAddress(address, atSymbolRow, true);
    }

    /**
     * Reads the data-row or symbol-row text at address. When the data text is null but the address
     * has a symbol, the data row is taken to be pushed out of view, so the view scrolls one line
     * down and the cell is read again. Returns "" for a non-memory rendering or a missing control.
     */
    private String getCellTextByAddress(final BigInteger address, final boolean atSymbolRow,
            boolean waitUntilNoChange)
            throws ScriptingException {
        UIScripting.log();
        activateParent();

        waitUntilNotEmpty();

        IMemoryRendering rendering = getActiveRendering();
        String result = "";
        if (rendering instanceof MemoryRendering) {
            final MemoryRenderingControl memoryRenderingControl = (MemoryRenderingControl) ((MemoryRendering) rendering)
                    .getRenderingControl();
            try {
                if (memoryRenderingControl != null) {
                    if (waitUntilNoChange) {
                        waitUntilNoChange();

                        Waiter.waitUntilConditionOrTimeout(new Waiter.ICondition() {
                            private String previousText = null;

                            @Override
                            public boolean check() throws Exception {
                                // This recovery runs inside each check, so repeated null reads at
                                // a symbol address can scroll the view down by more than one line
                                // over the whole poll.
                                String cellText = memoryRenderingControl.getCellText(address, atSymbolRow);
                                // A symbol row may push the data row for this address out of
                                // view, so make sure the data row is visible.
                                if (!atSymbolRow && (cellText == null)) {
                                    // Check whether there is a symbol at this address.
                                    String symbol = memoryRenderingControl.getCellText(address, true);
                                    if (symbol != null) {
                                        // There was a symbol so we scroll down to see the row.
                                        scrollVertically(1);
                                        waitUntilNoChange();
                                        cellText = memoryRenderingControl.getCellText(address, atSymbolRow);
                                    }

                                }

                                // Check if text has changed or it could be loading
                                boolean hasChanged = cellText == null || !cellText.equals(previousText) || cellText.contains("??");

                                previousText = cellText;
                                if (cellText == null || hasChanged) {
                                    return false;
                                }

                                return true;

                            }

                            @Override
                            public void fail() throws ScriptingException {
                                UIScripting.throwException("Wait condition time out.", "Text has changed");

                            }
                        });
                    }
                    // The same recovery is repeated after the poll so that it also applies when
                    // settling was skipped, as it is for waitUntilSelectedAddressHasText.
                    result = memoryRenderingControl.getCellText(address, atSymbolRow);
                    // A symbol row may push the data row for this address out of
                    // view, so make sure the data row is visible.
                    if (!atSymbolRow && (result == null)) {
                        // Check whether there is a symbol at this address.
                        String symbol = memoryRenderingControl.getCellText(address, true);
                        if (symbol != null) {
                            // There was a symbol so we scroll down to see the row.
                            scrollVertically(1);
                            waitUntilNoChange();
                            result = memoryRenderingControl.getCellText(address, atSymbolRow);
                        }
                    }
                }
            }
            catch (DebugException e) {
                UIScripting.throwException(e.getMessage());
            }
        }
        return result;
    }

    @Override
    public org.eclipse.swt.widgets.Control getSWTControl() {
        // A lookup failure is swallowed and reported as null, since this method cannot throw
        // ScriptingException.
        try {
            IMemoryRendering rendering = getActiveRendering();
            if (!(rendering instanceof MemoryRendering)) {
                return null;
            }

            return ((MemoryRendering) rendering).getRenderingControl();
        }
        catch (ScriptingException e) {
            return null;
        }
    }

    /**
     * Gets the background color for a cell or symbols index at a given address.
     *
     * @param address
     * @param isSymbol : true if the symbol index is requested; false, if a
     *            memory address value is requested.
     * @return color object
     * @throws ScriptingException
     */

    public Color getCellBackgroundColor(final BigInteger address, final boolean isSymbol) throws ScriptingException {
        UIScripting.log();
        activateParent();

        waitUntilNotEmpty();

        final MemoryDataPane dataPane = getDataPane();
        if (dataPane != null) {
            SafeRunnable r = new SafeRunnable() {

                @Override
                protected void safeRun() throws Exception {
                    result = dataPane.getColor(address, isSymbol);
                }
            };

            PlatformUI.getWorkbench().getDisplay().syncExec(r);
            if (r.failure != null) {
                UIScripting.throwException(r.failure);
            }
            return ((GC) r.result).getBackground();
        }

        return null;
    }

    /**
     * Gets the foreground color for a cell or symbols index at a given address.
     *
     * @param address
     * @param isSymbol : true if the symbol index is requested; false, if a
     *            memory address value is requested.
     * @return color object
     * @throws ScriptingException
     */

    public Color getCellForegroundColor(final BigInteger address, final boolean isSymbol) throws ScriptingException {
        UIScripting.log();
        activateParent();

        waitUntilNotEmpty();

        final MemoryDataPane dataPane = getDataPane();
        if (dataPane != null) {
            SafeRunnable r = new SafeRunnable() {

                @Override
                protected void safeRun() throws Exception {
                    result = dataPane.getColor(address, isSymbol);
                }
            };

            PlatformUI.getWorkbench().getDisplay().syncExec(r);
            if (r.failure != null) {
                UIScripting.throwException(r.failure);
            }
            return ((GC) r.result).getForeground();
        }

        return null;
    }

    /**
     * Get a color resource for an eclipse color identifier
     *
     * @param id : eclipse color identifier
     * @return <code>Color</code> object; <code>null</code> if no memory
     *         rendering is active.
     * @throws ScriptingException
     */
    public Color getColor(String id) throws ScriptingException {
        // Takes the color preference from the active rendering without logging, activating or
        // waiting.
        IMemoryRendering rendering = getActiveRendering();
        if (rendering instanceof MemoryRendering) {
            return ((MemoryRendering) rendering).getColorPreference(id);
        }

        return null;
    }

    /**
     * Gets the column count in a memory rendering pane.
     *
     * @return Column count. If no memory rendering is available, it returns 0;
     * @throws ScriptingException
     */
    public int getColumnCount() throws ScriptingException {
        // Read directly on the calling thread, without logging, activating or waiting.
        IMemoryRendering rendering = getActiveRendering();
        if (rendering instanceof MemoryRendering) {
            MemoryRenderingControl memoryRenderingControl = (MemoryRenderingControl) ((MemoryRendering) rendering)
                    .getRenderingControl();
            if (memoryRenderingControl != null) {
                return memoryRenderingControl.getColumnCount();
            }
        }
        return 0;
    }

    /**
     * Row selection and check state are rejected here with an "Unsupported" scripting exception.
     */
    @Override
    public void selectRow(int row, boolean appendSelection)
            throws ScriptingException {
        UIScripting.throwException("Unsupported");

    }

    @Override
    public void selectRow(String text, boolean appendSelection)
            throws ScriptingException {
        UIScripting.throwException("Unsupported");
    }

    @Override
    public void setChecked(int row, boolean checked)
            throws ScriptingException {
        UIScripting.throwException("Unsupported");
    }

    @Override
    public void setChecked(String pattern, boolean checked)
            throws ScriptingException {
        UIScripting.throwException("Unsupported");
    }

    public boolean isChecked(int row) throws ScriptingException {
        UIScripting.throwException("Unsupported");
        return false;
    }

    public boolean isChecked(String text) throws ScriptingException {
        UIScripting.throwException("Unsupported");
        return false;
    }

    /**
     * Places the caret on row 0, column 1, then sends one arrow press per line, ARROW_UP for
     * negative counts and ARROW_DOWN otherwise; for example -3 sends three ARROW_UP presses. A
     * count of 0 returns before anything else.
     */
    public void scrollVertically(int numOfLine) throws ScriptingException {
        if (numOfLine == 0) {
            return;
        }

        UIScripting.log();
        activateParent();

        waitUntilNotEmpty();

        positionCaret(0, 1);

        Control dataPane = getDataPaneControl();
        if (dataPane != null) {
            int key = numOfLine < 0 ? SWT.ARROW_UP : SWT.ARROW_DOWN;
            for (int i = 0; i < Math.abs(numOfLine); i++) {
                dataPane.sendKeyDownEvent(key, ' ');
            }
        }
    }

    /**
     * Sends |col| Selection events to the rendering's horizontal scroll bar on the UI thread, with
     * the event detail chosen by the sign of col.
     */
    public void scrollHorizontally(final int col) throws ScriptingException {
        UIScripting.log();
        activateParent();

        waitUntilNotEmpty();

        waitUntilNoChange();

        final IMemoryRendering rendering = getActiveRendering();
        if (rendering instanceof MemoryRendering) {
            final Object lock = new Object();
            // The lock is held from before asyncExec until wait releases it, so the runnable's
            // notify cannot happen before this thread is waiting.
            synchronized (lock) {
                SafeRunnable r = new SafeRunnable() {

                    @Override
                    protected void safeRun() throws Exception {
                        MemoryRenderingControl memoryRenderingControl = (MemoryRenderingControl) ((MemoryRendering) rendering)
                                .getRenderingControl();
                        ScrollBar horizontalBar = memoryRenderingControl.getHorizontalBar();
                        int key = col < 0 ? SWT.ARROW_UP : SWT.ARROW_DOWN;
                        for (int i = 0; i < Math.abs(col); i++) {
                            Event e = new Event();
                            e.type = SWT.Selection;
                            e.detail = key;

                            synchronized (lock) {
                                // The caller is woken before the first event is sent, so for col 3
                                // the method may return while the remaining events are still being
                                // sent. With col 0 there is no notify, and the caller waits the
                                // full five seconds.
                                lock.notify();
                            }
                            CommandExecutor.executeEventCommand(horizontalBar, e);
                       }
                    }
                };
                PlatformUI.getWorkbench().getDisplay().asyncExec(r);
                try {
                    // Waits up to five seconds for the first notify; an interrupt only ends the
                    // wait early.
                    lock.wait(5000);
                }
                catch (InterruptedException e) {
                }
            }

        }
    }

    /**
     * Looks up the context menu item for menuPath on the data pane's SWT control on the UI thread
     * and wraps it as a MenuAction; returns null when there is no visible data pane or no matching
     * item.
     */
    @Override
    public IMenuAction getContextMenuAction(final String menuPath) throws ScriptingException {
        UIScripting.log();
        activateParent();

        final Control dataPane = getDataPaneControl();
        if (dataPane != null) {
            SafeRunnable r = new SafeRunnable() {

                @Override
                protected void safeRun() throws ScriptingException {
                    MenuItem item = ObjectLocator.locateContextMenuItem(dataPane.getSWTControl(), menuPath);
                    if (item != null) {
                        result = new MenuAction(item, fActivatable);
                    }
                }

            };

            PlatformUI.getWorkbench().getDisplay().syncExec(r);
            if (r.result != null) {
                return (IMenuAction) r.result;
            }
        }

        return null;
    }
}
