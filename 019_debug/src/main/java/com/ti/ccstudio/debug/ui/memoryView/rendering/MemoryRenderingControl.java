package com.ti.ccstudio.debug.ui.memoryView.rendering;

import com.ti.ccstudio.debug.core.model.MemoryData;
import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.TileConversionParameters;
import com.ti.ccstudio.debug.memoryserver.analyzers.IMemoryAnalyzer;
import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_Boolean;
import com.ti.ccstudio.debug.memoryserver.configoptions.ConfigOption_MemoryAnalysisEnable;
import com.ti.ccstudio.debug.memoryserver.configoptions.EnumMemoryLevelVisibilityMode;
import com.ti.ccstudio.debug.memoryserver.configoptions.IConfigOption;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestErrorCodes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestStates;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryServerErrorCodes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;
import com.ti.ccstudio.debug.memoryserver.enums.EnumTileConversionType;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.memoryserver.interfaces.ITiledMemoryRequestClient;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryHierarchyHandler;
import com.ti.ccstudio.debug.memoryserver.memoryhierarchy.MemoryTypeDescriptor;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.IMemoryItem;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.ListOfMemoryInfoItems;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.MemoryItem;
import com.ti.ccstudio.debug.memoryserver.public_events.IClientRefreshRequiredEventHandler;
import com.ti.ccstudio.debug.memoryserver.public_events.RefreshRequiredEventArgs;
import com.ti.ccstudio.debug.memoryserver.requestdescriptors.MemoryRequestDescriptor;
import com.ti.ccstudio.debug.memoryserver.util.DataTypeFormat;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.ISymbolInfo;
import com.ti.debug.engine.ISymbolPackage;

import java.math.BigInteger;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.cdt.debug.ui.memory.traditional.AbstractPane;
import org.eclipse.cdt.debug.ui.memory.traditional.AddressPane;
import org.eclipse.cdt.debug.ui.memory.traditional.DataPane;
import org.eclipse.cdt.debug.ui.memory.traditional.IMemorySelection;
import org.eclipse.cdt.debug.ui.memory.traditional.IViewportCache;
import org.eclipse.cdt.debug.ui.memory.traditional.Rendering;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * The control of the memory rendering: rows of memory read through the task's memory server,
 * each cell an item of the rendering's display format, with symbol rows before the addresses
 * that have symbols. It keeps the items of the last read (and of the read before, to mark the
 * cells that changed, or of a captured reference buffer), the edits not yet written, and the
 * settings of continuous refresh, IEEE floats and the tiler display.
 */
public class MemoryRenderingControl extends Rendering implements IMemoryRequestClient, ITiledMemoryRequestClient,
		IClientRefreshRequiredEventHandler {

	private static final String PLUGIN_ID = "com.ti.ccstudio.debug.ui"; //$NON-NLS-1$

	/** Tag of the write requests; a read request is tagged with its generation. */
	private static final String WRITE_TAG = "write"; //$NON-NLS-1$

	private final MemoryRendering fMemoryRendering;

	private Vector<MemoryRenderingContentViewerRow> fContentViewer;
	private ViewportCache fViewportCache;
	private MemorySelection fMemorySelection;
	private final SymbolCache fSymbolCache = new SymbolCache();

	/** The items of the last read, of the read before, and of the reference buffer. */
	private MemoryData fMemoryData = new MemoryData();
	private MemoryData fArchiveData = new MemoryData();
	private MemoryData fReferenceData = new MemoryData();
	/** What the memory analyzers said of the flagged items, by cell address. */
	private final Map<BigInteger, String> fAnalysisResults = new HashMap<BigInteger, String>();
	/** The generation of the read whose result is awaited; results of older reads are dropped. */
	private int fReadGeneration;
	/**
	 * True from sending a read until its result or failure. While it is set, a cache miss sends no
	 * further read.
	 */
	private boolean fReadPending;

	/**
	 * Index of the first cell shown in every memory row, kept in 0 to cells per row - 1.
	 */
	private int fFirstVisibleColumn;
	private boolean fContinuousRefresh;
	private Runnable fRefreshTimer;
	private boolean fIEEEFloat;
	private BigInteger fReferenceBufferStart;
	private BigInteger fReferenceBufferEnd;
	private boolean fReferenceBufferEnabled;
	private BigInteger fTilerViewStartAddress;
	private int fTilerDisplayWidth;
	private EnumTileConversionType fTilerDisplayType;
	private boolean fShowTiledData;
	private boolean fTilerDisplayEnabled;
	/**
	 * 2^bits - 1 of the address size. scrollRows keeps the viewport start at or below it.
	 */
	private BigInteger fMemoryBlockEndAddress;

	public MemoryRenderingControl(Composite parent, MemoryRendering renderingParent) {
		super(parent, renderingParent, SWT.V_SCROLL | SWT.H_SCROLL);
		fMemoryRendering = renderingParent;
		// The end address must be set before any scroll, because scrollRows clamps against it.
		setMemoryBlockEndAddress();
		IMemoryServer server = fMemoryRendering.getMemoryServer();
		if (server != null) {
			// dispose undoes this registration.
			server.registerForRefreshRequiredCallback(this);
		}
		addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				// the rows are built for the height shown
				if (getContentViewerSize() > 0 && getContentViewerSize() != getRowCount() + 1) {
					// One row more than getRowCount is built. Rows are rebuilt only when some
					// exist and the count no longer fits the height.
					buildContentViewer();
					fetchMemory();
					redrawPanes();
				}
			}
		});
		ScrollBar bar = getHorizontalBar();
		if (bar != null) {
			bar.setMinimum(0);
			bar.setIncrement(1);
			bar.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					ScrollBar horizontal = getHorizontalBar();
					// Arrow and page clicks move one column. A drag gives an absolute column,
					// turned here into a step from fFirstVisibleColumn.
					if (e.detail == SWT.ARROW_DOWN || e.detail == SWT.PAGE_DOWN) {
						handleHorizontalScroll(1);
					} else if (e.detail == SWT.ARROW_UP || e.detail == SWT.PAGE_UP) {
						handleHorizontalScroll(-1);
					} else {
						handleHorizontalScroll(horizontal.getSelection() - fFirstVisibleColumn);
					}
				}
			});
		}
	}

	@Override
	protected DataPane createDataPane() {
		return new MemoryDataPane(this);
	}

	/** The address pane: the start address of each memory row; symbol rows have none. */
	@Override
	protected AddressPane createAddressPane() {
		return new AddressPane(this) {
			@Override
			protected void paint(PaintEvent pe) {
				GC gc = pe.gc;
				gc.setFont(getFont());
				int cellHeight = getDataPane().getCellHeight();
				Vector<MemoryRenderingContentViewerRow> rows = getContentViewer();
				// The walk holds the rows' lock, because buildContentViewer clears and refills
				// them under the same lock.
				synchronized (rows) {
					for (int row = 0; row < rows.size(); row++) {
						MemoryRenderingContentViewerRow r = rows.get(row);
						if (r.getSymbolString() == null) {
							// The address shown is that of the first visible cell: start 0x100,
							// column 2 and 4 addresses per column give 0x108.
							BigInteger first = r.getStartAddress().add(
									BigInteger.valueOf((long) fFirstVisibleColumn * getAddressesPerColumn()));
							gc.drawText(getAddressString(first), getCellPadding(), row * cellHeight + getCellTopBottonPadding(), true);
						}
					}
				}
			}
		};
	}

	@Override
	public IViewportCache getViewportCache() {
		if (fViewportCache == null) {
			fViewportCache = new ViewportCache();
		}
		return fViewportCache;
	}

	@Override
	public IMemorySelection getSelection() {
		if (fMemorySelection == null) {
			fMemorySelection = new MemorySelection(this);
		}
		return fMemorySelection;
	}

	/**
	 * @return the rows shown; lock it while walking it
	 */
	public Vector<MemoryRenderingContentViewerRow> getContentViewer() {
		if (fContentViewer == null) {
			fContentViewer = new Vector<MemoryRenderingContentViewerRow>();
		}
		return fContentViewer;
	}

	public int getContentViewerSize() {
		return getContentViewer().size();
	}

	/**
	 * @param pane Rendering.PANE_ADDRESS, PANE_BINARY or PANE_TEXT
	 * @return the pane, or null
	 */
	public AbstractPane getRenderingPane(int pane) {
		AbstractPane[] panes = getRenderingPanes();
		// The pane constants are 1-based into getRenderingPanes; anything out of range gives null.
		return pane >= 1 && pane <= panes.length ? panes[pane - 1] : null;
	}

	private MemoryDataPane getDataPane() {
		return (MemoryDataPane) getRenderingPane(PANE_BINARY);
	}

	// ---- rows ----

	/** Cells of a full memory row. */
	private int getCellsPerRow() {
		// The tiler width replaces the column count only while the tiler display is on with a
		// positive width.
		return fTilerDisplayEnabled && fTilerDisplayWidth > 0 ? fTilerDisplayWidth : getColumnCount();
	}

	@Override
	public int getAddressesPerRow() {
		return getAddressesPerColumn() * getCellsPerRow();
	}

	/**
	 * Builds the rows from the first address shown: a symbol row before each address that has
	 * symbols (when symbols are shown), memory rows of a full row of cells, cut short before the
	 * next symbol.
	 */
	public void buildContentViewer() {
		Vector<MemoryRenderingContentViewerRow> rows = getContentViewer();
		synchronized (rows) {
			rows.clear();
			// The extra row gives content to a partly visible bottom row.
			int rowCount = getRowCount() + 1;
			int perColumn = getAddressesPerColumn();
			int cells = getCellsPerRow();
			boolean symbols = fMemoryRendering.isSymbolDisplayed();
			BigInteger address = getViewportStartAddress();
			if (symbols) {
				// Symbols are looked up over the most the rows can span, rowCount * cells *
				// perColumn: 21 rows, 8 cells and 4 addresses give 672. Symbol rows only shorten
				// that span.
				lookupSymbols(address, address.add(BigInteger.valueOf((long) rowCount * cells * perColumn)));
			}
			// After a symbol row at an address, the next pass at the same address must emit its
			// memory row. Without this flag the loop would add symbol rows forever.
			boolean symbolRowDone = false;
			while (rows.size() < rowCount) {
				String symbol = symbols ? fSymbolCache.getSymbolString(address) : ""; //$NON-NLS-1$
				if (!symbolRowDone && symbol.length() > 0) {
					rows.add(new MemoryRenderingContentViewerRow(address, symbol));
					symbolRowDone = true;
					continue;
				}
				int rowCells = cells;
				// The scan starts at 1 so a symbol at the row's own start cannot cut it to zero
				// cells. With 8 cells and a symbol at cell 3, the row has 3 cells.
				for (int i = 1; symbols && i < cells; i++) {
					if (fSymbolCache.getSymbolString(address.add(BigInteger.valueOf((long) i * perColumn))).length() > 0) {
						rowCells = i;
						break;
					}
				}
				rows.add(new MemoryRenderingContentViewerRow(address, rowCells));
				// The next row starts right after this row's cells, so a cut row continues at the
				// symbol.
				address = address.add(BigInteger.valueOf((long) rowCells * perColumn));
				symbolRowDone = false;
			}
		}
		updateHorizontalBar();
	}

	/** Fills the symbol cache with the symbols of the cells of the range. */
	private void lookupSymbols(BigInteger start, BigInteger end) {
		// end is exclusive, hence end - 1. On a miss the whole cache is replaced, not extended.
		if (fSymbolCache.contains(start, end.subtract(BigInteger.ONE))) {
			return;
		}
		fSymbolCache.clear();
		// The range is set before the task checks, so with no symbol manager the cache holds the
		// range with no symbols in it.
		fSymbolCache.setRange(start, end, fMemoryRendering.getMemoryPageNumber());
		ThreadDMContext tdm = fMemoryRendering.getThreadDMContext();
		if (tdm == null || tdm.getTask() == null || tdm.getTask().getSymbolManager() == null) {
			return;
		}
		ISymbolPackage symbols = tdm.getTask().getSymbolManager().getSymbolPackage();
		if (symbols == null) {
			return;
		}
		int perColumn = getAddressesPerColumn();
		for (BigInteger a = start; a.compareTo(end) < 0; a = a.add(BigInteger.valueOf(perColumn))) {
			ISymbolInfo info = symbols.lookupSymbol(a.intValue(), fMemoryRendering.getMemoryPageNumber(), true);
			if (info != null) {
				fSymbolCache.putSymbol(a, info.getName());
			}
		}
	}

	public boolean isSymbolRow(int row) {
		Vector<MemoryRenderingContentViewerRow> rows = getContentViewer();
		synchronized (rows) {
			// Any index may be passed; out of range gives false.
			return row >= 0 && row < rows.size() && rows.get(row).getSymbolString() != null;
		}
	}

	/**
	 * @return the address of the cell at the row and the visible column, or null where there is no
	 *         cell; a symbol row has one cell, at its start address
	 */
	public BigInteger getCellAddressAt(int row, int col) {
		Vector<MemoryRenderingContentViewerRow> rows = getContentViewer();
		synchronized (rows) {
			if (row < 0 || row >= rows.size() || col < 0) {
				return null;
			}
			MemoryRenderingContentViewerRow r = rows.get(row);
			// A symbol row has one cell whatever the column.
			if (r.getSymbolString() != null) {
				return r.getStartAddress();
			}
			// col counts visible columns. Adding fFirstVisibleColumn gives the cell within the
			// row, and cells past a cut row's length have no address.
			int cell = fFirstVisibleColumn + col;
			if (cell >= r.getNumberOfDataCells()) {
				return null;
			}
			return r.getStartAddress().add(BigInteger.valueOf((long) cell * getAddressesPerColumn()));
		}
	}

	/**
	 * @return the row holding the address: the symbol row starting there, or the memory row
	 *         whose cells hold it; null when it is not shown
	 */
	public MemoryRenderingContentViewerRow getContentVieweRowByAddress(BigInteger address, boolean atSymbolLine) {
		Vector<MemoryRenderingContentViewerRow> rows = getContentViewer();
		synchronized (rows) {
			int index = getRowIndex(address, atSymbolLine);
			return index < 0 ? null : rows.get(index);
		}
	}

	private int getRowIndex(BigInteger address, boolean atSymbolLine) {
		if (address == null) {
			return -1;
		}
		// This method does not lock. Every caller holds the rows' lock around it.
		Vector<MemoryRenderingContentViewerRow> rows = getContentViewer();
		for (int i = 0; i < rows.size(); i++) {
			MemoryRenderingContentViewerRow r = rows.get(i);
			// One address can match both a symbol row (an exact start) and the memory row after it
			// (start <= address < start + cells * perColumn). The flag picks which one.
			if (atSymbolLine) {
				if (r.getSymbolString() != null && r.getStartAddress().equals(address)) {
					return i;
				}
			} else if (r.getSymbolString() == null && address.compareTo(r.getStartAddress()) >= 0
					&& address.compareTo(r.getStartAddress().add(
							BigInteger.valueOf((long) r.getNumberOfDataCells() * getAddressesPerColumn()))) < 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return the top left corner of the cell of the address in the data pane, or null when the
	 *         cell is not shown
	 */
	public Point getCellLocation(BigInteger address, int cellHeight, int cellWidth, boolean atSymbolLine) {
		Vector<MemoryRenderingContentViewerRow> rows = getContentViewer();
		synchronized (rows) {
			int row = getRowIndex(address, atSymbolLine);
			if (row < 0) {
				return null;
			}
			if (atSymbolLine) {
				return new Point(0, row * cellHeight);
			}
			// The cell is the offset divided by addresses per column: offset 0x0C with 4 per
			// column is cell 3. Cells scrolled off to the left give null.
			int cell = address.subtract(rows.get(row).getStartAddress()).intValue() / getAddressesPerColumn();
			if (cell < fFirstVisibleColumn) {
				return null;
			}
			return new Point((cell - fFirstVisibleColumn) * cellWidth, row * cellHeight);
		}
	}

	public boolean isAddressVisible(BigInteger address) {
		Vector<MemoryRenderingContentViewerRow> rows = getContentViewer();
		synchronized (rows) {
			int row = getRowIndex(address, false);
			// Rows from getRowCount on are the extra partial row and do not count as visible.
			return row >= 0 && row < getRowCount();
		}
	}

	@Override
	public BigInteger getViewportEndAddress() {
		Vector<MemoryRenderingContentViewerRow> rows = getContentViewer();
		synchronized (rows) {
			// The walk goes back from the last visible row to the last memory row and returns its
			// exclusive end. With no memory row shown, the superclass answers.
			int shown = Math.min(rows.size(), getRowCount());
			for (int i = shown - 1; i >= 0; i--) {
				MemoryRenderingContentViewerRow r = rows.get(i);
				if (r.getSymbolString() == null) {
					return r.getStartAddress().add(BigInteger.valueOf((long) r.getNumberOfDataCells() * getAddressesPerColumn()));
				}
			}
		}
		return super.getViewportEndAddress();
	}

	// ---- text of the cells ----

	/**
	 * @return the text of the cell at the row and the visible column (the symbols of a symbol
	 *         row), or null where there is no cell
	 */
	public String getCellText(int row, int col) throws DebugException {
		Vector<MemoryRenderingContentViewerRow> rows = getContentViewer();
		synchronized (rows) {
			if (row < 0 || row >= rows.size()) {
				return null;
			}
			// The lock is left before getCellAddressAt, which takes it again.
			if (rows.get(row).getSymbolString() != null) {
				return rows.get(row).getSymbolString();
			}
		}
		BigInteger address = getCellAddressAt(row, col);
		return address == null ? null : getMemoryDataValue(address);
	}

	/**
	 * @return the text of the cell of the address (the symbols of the symbol row there), or null
	 *         when it is not shown
	 */
	public String getCellText(BigInteger address, boolean atSymbolRow) throws DebugException {
		MemoryRenderingContentViewerRow row = getContentVieweRowByAddress(address, atSymbolRow);
		if (row == null) {
			return null;
		}
		return atSymbolRow ? row.getSymbolString() : getMemoryDataValue(address);
	}

	/**
	 * @return the text of the cell, the edited text while an edit is not written
	 */
	public String getMemoryDataValue(BigInteger address) throws DebugException {
		// An edit not yet written shows instead of the read value until it is written or cleared.
		if (getViewportCache().containsEditedCell(address)) {
			return getEditedMemoryValue(address);
		}
		return getMemoryData(address).getDataValue();
	}

	public String getEditedMemoryValue(BigInteger address) {
		return ((ViewportCache) getViewportCache()).getEditedValue(address);
	}

	/**
	 * @return the item of the cell; while it is being read, an item of question marks that cannot
	 *         be accessed
	 */
	public IMemoryItem getMemoryData(BigInteger address) throws DebugException {
		IMemoryItem item;
		synchronized (this) {
			item = fMemoryData.getData(address);
		}
		if (item != null) {
			return item;
		}
		// A miss starts at most one read, so painting many missing cells sends one request.
		if (!fReadPending) {
			fetchMemory();
		}
		// The placeholder is as wide as a cell, for example 8 '?' for an 8-character format, so
		// the layout does not shift.
		StringBuilder unknown = new StringBuilder();
		for (int i = 0; i < getDataPaneCharactersPerColumn(); i++) {
			unknown.append('?');
		}
		return new MemoryItem(address.longValue(), 0, unknown.toString(),
				EnumMemoryServerErrorCodes.REQUESTED_MEMORY_NOT_IN_MEMORY_SERVER_CACHE, true, EnumMemoryLevelIndex.NONE,
				false, false);
	}

	/**
	 * @return the item of the cell as last read, or null
	 */
	public synchronized IMemoryItem getMemoryCacheData(BigInteger address) {
		return fMemoryData.getData(address);
	}

	/**
	 * @return the item the cell is compared with: of the reference buffer while it is on, else of
	 *         the read before the last; or null
	 */
	public synchronized IMemoryItem getMemoryArchiveData(BigInteger address) {
		if (isReferenceBufferActive(address)) {
			return fReferenceData.getData(address);
		}
		return fArchiveData.getData(address);
	}

	public synchronized boolean isChanged(BigInteger address) {
		return fMemoryData.getChangeFlag(address);
	}

	private boolean isReferenceBufferActive(BigInteger address) {
		// The reference buffer applies only inside its range, both ends included, and only once it
		// has been captured.
		return fReferenceBufferEnabled && fReferenceBufferStart != null && fReferenceBufferEnd != null
				&& address.compareTo(fReferenceBufferStart) >= 0 && address.compareTo(fReferenceBufferEnd) <= 0
				&& fReferenceData.data != null;
	}

	/**
	 * @return whether the character may be typed into a cell: a digit, a letter, or a sign, point
	 *         or quote of a number or character
	 */
	public static boolean isValidEditCharacter(char character) {
		return Character.isLetterOrDigit(character) || "-+.'".indexOf(character) >= 0; //$NON-NLS-1$
	}

	// ---- geometry ----

	/** Pixels above and below the text of a cell. */
	public int getCellTopBottonPadding() {
		return 1;
	}

	/** Characters of a data cell in the display format. */
	public int getDataPaneCharactersPerColumn() {
		MemoryRendering.DisplayFormatTypeInfo format = fMemoryRendering.getDataPaneDisplayFormat();
		if (format == null) {
			// With no display format, a cell is two hex characters per byte: 4 bytes give 8.
			return getBytesPerColumn() * 2;
		}
		// The Q size is used only when Q is enabled and greater than 0.
		return fMemoryRendering.isQValueEnabled() && fMemoryRendering.getQValue() > 0 ? format.getDisplayQSize()
				: format.getDisplaySize();
	}

	public int getFirstVisibleColumn() {
		return fFirstVisibleColumn;
	}

	private int getDataPaneCellWidth() {
		MemoryDataPane pane = getDataPane();
		// At least 1, so the divisions by the cell width never divide by zero.
		return Math.max(1, pane.getCellWidth());
	}

	/** Columns shown in the data pane, the last one possibly in part. */
	public int getVisibleColumnCount() {
		int width = getClientArea().width;
		for (AbstractPane pane : getRenderingPanes()) {
			if (pane != getDataPane() && pane.getVisible()) {
				width -= pane.getSize().x + getRenderSpacing();
			}
		}
		// Rounds up to count a partly visible column: 250 pixels with 60-pixel cells give 5. The
		// result is capped by the cells right of the first one shown and is at least 1.
		int fit = (width + getDataPaneCellWidth() - 1) / getDataPaneCellWidth();
		return Math.max(1, Math.min(getCellsPerRow() - fFirstVisibleColumn, fit));
	}

	/** Columns shown in full in the data pane. */
	public int getVisibleCompleteColumnCount() {
		int width = getDataPane().getSize().x;
		// Rounds down, so a partly visible column is left out.
		return Math.max(1, Math.min(getCellsPerRow() - fFirstVisibleColumn, width / getDataPaneCellWidth()));
	}

	/** Moves the columns shown by the columns given, to the left when negative. */
	public void handleHorizontalScroll(int columns) {
		// The first column is clamped to 0 to cells - 1, so the last cell can always be scrolled
		// to on its own.
		int first = Math.max(0, Math.min(getCellsPerRow() - 1, fFirstVisibleColumn + columns));
		if (first != fFirstVisibleColumn) {
			fFirstVisibleColumn = first;
			updateHorizontalBar();
			redrawPanes();
		}
	}

	private void updateHorizontalBar() {
		ScrollBar bar = getHorizontalBar();
		if (bar != null && !bar.isDisposed()) {
			// A maximum of the cell count with a thumb of 1 gives selections 0 to cells - 1,
			// matching fFirstVisibleColumn.
			bar.setMaximum(Math.max(1, getCellsPerRow()));
			bar.setThumb(1);
			bar.setSelection(fFirstVisibleColumn);
		}
	}

	// ---- moving through memory ----

	private void scrollRows(long rows) {
		// A step is a full row of addresses, whether or not symbols cut rows short. The new start
		// is clamped to 0 to the block end.
		BigInteger start = getViewportStartAddress().add(BigInteger.valueOf(rows * getAddressesPerRow()));
		setViewportStartAddress(start.min(fMemoryBlockEndAddress).max(BigInteger.ZERO));
		buildContentViewer();
		fetchMemory();
		redrawPanes();
	}

	public void handleDownArrow(int rows) {
		scrollRows(rows);
	}

	public void handleUpArrow(int rows) {
		scrollRows(-rows);
	}

	/** Moves a page down; the caret's row (on screen) stays on screen. */
	public void handleScrollPageDown(int caretRow) {
		// A page is one row less than the rows shown, and at least 1.
		scrollRows(Math.max(1, getRowCount() - 1));
	}

	/** Moves a page up; the caret's row (on screen) stays on screen. */
	public void handleScrollPageUp(int caretRow) {
		scrollRows(-Math.max(1, getRowCount() - 1));
	}

	@Override
	protected void handleVerticalScroll(int detail) {
		BigInteger before = getViewportStartAddress();
		super.handleVerticalScroll(detail);
		// Rows are rebuilt and read only when the superclass actually moved the start.
		if (!before.equals(getViewportStartAddress())) {
			buildContentViewer();
			fetchMemory();
			redrawPanes();
		}
	}

	@Override
	public void gotoAddress(BigInteger address) {
		// The start is aligned down to a cell boundary, so 0x1006 with 4 per column starts at
		// 0x1004. The caret still goes to the exact address.
		setViewportStartAddress(address.subtract(address.mod(BigInteger.valueOf(getAddressesPerColumn()))));
		buildContentViewer();
		getDataPane().setCaretAddress(address);
		refresh();
	}

	@Override
	public void ensureVisible(BigInteger address) {
		if (!isAddressVisible(address)) {
			gotoAddress(address);
		}
	}

	/** Puts the caret on the cell of the address, moving the view to it when it is not shown. */
	public void positionCaret(BigInteger address) {
		ensureVisible(address);
		MemoryDataPane pane = getDataPane();
		Point p = getCellLocation(address, pane.getCellHeight(), pane.getCellWidth(), false);
		if (p != null) {
			// The offset of one pixel puts the point inside the cell rather than on its border.
			pane.positionCaret(p.x + 1, p.y + 1);
		}
	}

	/** Puts the caret on the cell at the row and the visible column. */
	public void positionCaret(int row, int col) {
		MemoryDataPane pane = getDataPane();
		pane.positionCaret(col * pane.getCellWidth() + 1, row * pane.getCellHeight() + 1);
	}

	public BigInteger getMemoryBlockEndAddress() {
		return fMemoryBlockEndAddress;
	}

	/** Takes the highest address of the page in the rendering's current view. */
	public void setMemoryBlockEndAddress() {
		// 32 address bits give 0xFFFFFFFF.
		fMemoryBlockEndAddress = BigInteger.ONE.shiftLeft(fMemoryRendering.getAddressSizeInBits()).subtract(BigInteger.ONE);
	}

	// ---- reading and writing ----

	/** Reads the shown memory again; cells that changed since the last read are marked. */
	@Override
	public void refresh() {
		synchronized (this) {
			// The archive is replaced only once a read has completed, so the comparison base is
			// not lost to an empty MemoryData.
			if (fMemoryData.data != null) {
				fArchiveData = fMemoryData;
			}
		}
		buildContentViewer();
		fetchMemory();
		redrawPanes();
	}

	/** The refresh of the Refresh action: a read, with a new reference buffer. */
	public void handleRefreshAction() {
		refresh();
	}

	/**
	 * Applies a changed display format: the rows are built again for the new cell size and the
	 * memory read in the new format.
	 *
	 * @param updateLayout whether only the cell texts changed, the sizes staying as they were
	 */
	public void changeDisplayFormat(boolean updateLayout) {
		synchronized (this) {
			// Items in the old format cannot be compared. The first read afterwards finds no
			// earlier item and marks nothing changed.
			fMemoryData = new MemoryData();
			fArchiveData = new MemoryData();
		}
		// The cell count may change with the format, so the view goes back to the first column.
		fFirstVisibleColumn = 0;
		buildContentViewer();
		fetchMemory();
		redrawPanes();
		if (!updateLayout) {
			layout(true, true);
		}
	}

	@Override
	public void redrawPanes() {
		if (isDisposed()) {
			return;
		}
		super.redrawPanes();
	}

	/**
	 * @return the parameters of a read or write of the display format: its type (the IEEE type of
	 *         a float when IEEE floats are on) and style, the Q value, the memory levels and the
	 *         server's options
	 */
	private MemoryRequestParameters createRequestParameters(EnumStringFormatStyle style) {
		MemoryRendering.DisplayFormatTypeInfo format = fMemoryRendering.getDataPaneDisplayFormat();
		EnumDspValueType type = format.getDspType();
		// IEEE floats change only float and double types; other types go to the server unchanged.
		if (fIEEEFloat && type == EnumDspValueType.DSP_FLOAT) {
			type = EnumDspValueType.DSP_IEEE_FLOAT;
		} else if (fIEEEFloat && type == EnumDspValueType.DSP_DOUBLE) {
			type = EnumDspValueType.DSP_IEEE_DOUBLE;
		}
		// The Q value is sent as 0 while Q is disabled.
		MemoryRequestParameters params = new MemoryRequestParameters((short) fMemoryRendering.getMemoryPageNumber(), type,
				fMemoryRendering.isQValueEnabled() ? fMemoryRendering.getQValue() : 0,
				style != null ? style : format.getFormatType(), fMemoryRendering.getMemoryLevelEnabledFlags(),
				fMemoryRendering.getMemoryServerConfigOptions(), null);
		params.setMemoryView(fMemoryRendering.getVirtualPhysicalView());
		return params;
	}

	/**
	 * Asks the memory server for the cells of the rows; the items come to
	 * {@link #onMemoryRequestCompleteHandler}.
	 */
	private void fetchMemory() {
		IMemoryServer server = fMemoryRendering.getMemoryServer();
		if (server == null || fMemoryRendering.getDataPaneDisplayFormat() == null || isDisposed()) {
			return;
		}
		int cells = 0;
		BigInteger start = getViewportStartAddress();
		Vector<MemoryRenderingContentViewerRow> rows = getContentViewer();
		synchronized (rows) {
			if (rows.isEmpty()) {
				return;
			}
			MemoryRenderingContentViewerRow last = rows.lastElement();
			// The read spans from the viewport start to the end of the last row: 0x280 addresses
			// at 4 per column are 160 cells, and at least 1.
			BigInteger end = last.getStartAddress().add(BigInteger.valueOf((long) last.getNumberOfDataCells() * getAddressesPerColumn()));
			cells = Math.max(1, end.subtract(start).intValue() / getAddressesPerColumn());
		}
		int generation;
		synchronized (this) {
			// The new generation is taken under the lock. The handler drops results tagged with
			// any older one.
			generation = ++fReadGeneration;
			fReadPending = true;
		}
		long[] requestId = new long[1];
		String[] errorInfo = new String[] { "" }; //$NON-NLS-1$
		EnumMemoryRequestErrorCodes result;
		try {
			MemoryRequestParameters params = createRequestParameters(null);
			if (fTilerDisplayEnabled && fShowTiledData && fTilerDisplayWidth > 0) {
				// The tile height rounds up: 100 cells at width 16 give 7 rows.
				int height = (cells + fTilerDisplayWidth - 1) / fTilerDisplayWidth;
				result = server.requestTiledTargetMemoryRead(this, params,
						new TileConversionParameters(start.longValue(), fTilerDisplayWidth, height), this,
						new ReadTag(generation, start), requestId, errorInfo);
			} else {
				result = server.requestTargetMemoryRead(this, start.longValue(), cells, params, this,
						new ReadTag(generation, start), requestId, errorInfo);
			}
		} catch (RuntimeException e) {
			// A throw from the server is reported like a failed request creation, so pending is
			// cleared below.
			result = EnumMemoryRequestErrorCodes.MEMORY_ACCESS_REQUEST_CREATION_FAILED;
			errorInfo[0] = e.getMessage();
		}
		// A read that could not be queued clears pending so the next miss can try again. A queued
		// read stays pending until the handler.
		if (result != EnumMemoryRequestErrorCodes.OK) {
			synchronized (this) {
				fReadPending = false;
			}
			fMemoryRendering.setWarning(errorInfo[0]);
		}
	}

	/** The tag of a read: its generation and the address of its first cell. */
	private static final class ReadTag {
		final int generation;
		final BigInteger start;

		ReadTag(int generation, BigInteger start) {
			this.generation = generation;
			this.start = start;
		}
	}

	public void onTiledMemoryRequestCompleteHandler(MemoryRequestDescriptor descriptor,
			TileConversionParameters tileConversionParams) {
		// The handler places items from the tag's start, not from these arguments.
		onMemoryRequestCompleteHandler(descriptor, tileConversionParams.getStartAddress(), 0);
	}

	/**
	 * Takes the items of a read: the n-th item is the n-th cell from the read's first cell. Each
	 * item gets its text in the display format, the memory level it is seen at, whether it starts
	 * a line of the memory level whose lines are marked, and what the memory analyzers say of it;
	 * it is marked changed where its value differs from the reference buffer or the read before.
	 * After a write the memory is read again.
	 */
	public void onMemoryRequestCompleteHandler(MemoryRequestDescriptor descriptor, long requestStartAdrs,
			long requestLengthInMAUs) {
		// All writes share one tag. Any write completion, failed or not, leads to a fresh read.
		if (WRITE_TAG.equals(descriptor.getClientTagObject())) {
			if (descriptor.getRequestStatus() == EnumMemoryRequestStates.REQUEST_FAILED) {
				fMemoryRendering.setWarning(descriptor.getErrorInfoString());
			}
			asyncExec(new Runnable() {
				public void run() {
					refresh();
				}
			});
			return;
		}
		ReadTag tag = (ReadTag) descriptor.getClientTagObject();
		synchronized (this) {
			// A stale result leaves pending alone, because the newer read still owns it.
			if (tag.generation != fReadGeneration) {
				return;
			}
		}
		if (descriptor.getRequestStatus() == EnumMemoryRequestStates.REQUEST_FAILED) {
			synchronized (this) {
				fReadPending = false;
			}
			fMemoryRendering.setWarning(descriptor.getErrorInfoString());
			return;
		}
		MemoryRequestParameters params = descriptor.getMemoryRequestParameters();
		MemoryRendering.DisplayFormatTypeInfo format = fMemoryRendering.getDataPaneDisplayFormat();
		DataTypeFormat dataFormat = new DataTypeFormat(params.getDSPValueType(), format.getFormatType());
		MemoryData data = new MemoryData();
		data.page = params.getMemoryPage();
		data.dataType = params.getDSPValueType();
		data.formatStyle = format.getFormatType();
		data.floatingPointQ = params.getQValue();
		data.addressesPerColumn = getAddressesPerColumn();
		data.columnCount = getCellsPerRow();
		data.start = tag.start;
		data.data = new HashMap<BigInteger, IMemoryItem>();
		data.changeFlags = new HashMap<BigInteger, Boolean>();
		Map<BigInteger, String> analysis = new HashMap<BigInteger, String>();
		MemoryHierarchyHandler hierarchy = getMemoryHierarchy();
		ListOfMemoryInfoItems items = descriptor.getMemoryUpdateInfo();
		// Items are placed by position from the tag's start, one cell apart. Each item's own
		// address is used only for the caches and the analyzers.
		BigInteger address = tag.start;
		for (IMemoryItem read : items) {
			String[] result = new String[1];
			boolean flagged = isFlaggedByMemoryAnalysis(read.getAddress(), descriptor, result);
			if (flagged) {
				analysis.put(address, result[0]);
			}
			MemoryItem item = new MemoryItem(address.longValue(), read.getValue(),
					dataFormat.format(read.getValue(), params.getQValue()), EnumMemoryServerErrorCodes.OK, false,
					getMemoryLevel(hierarchy, read.getAddress(), descriptor.getNumMAUsPerItem()), flagged,
					isStartOfLine(hierarchy, read.getAddress()));
			data.data.put(address, item);
			address = address.add(BigInteger.valueOf(getAddressesPerColumn()));
		}
		data.end = address;
		synchronized (this) {
			for (Map.Entry<BigInteger, IMemoryItem> e : data.data.entrySet()) {
				IMemoryItem before = isReferenceBufferActive(e.getKey()) ? fReferenceData.getData(e.getKey())
						: fArchiveData.getData(e.getKey());
				// A cell is changed when its raw value differs from the reference item (inside the
				// buffer) or the archived one. No earlier item means unchanged.
				data.changeFlags.put(e.getKey(), Boolean.valueOf(before != null && before.getValue() != e.getValue().getValue()));
			}
			// The whole read is swapped in under the lock, so readers see either the old read or
			// the new one.
			fMemoryData = data;
			fAnalysisResults.clear();
			fAnalysisResults.putAll(analysis);
			fReadPending = false;
		}
		fMemoryRendering.setWarning(null);
		asyncExec(new Runnable() {
			public void run() {
				redrawPanes();
			}
		});
	}

	private void asyncExec(Runnable runnable) {
		// Disposal is checked when posting and again when running, because the control can be
		// disposed in between.
		if (!isDisposed()) {
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!isDisposed()) {
						runnable.run();
					}
				}
			});
		}
	}

	private MemoryHierarchyHandler getMemoryHierarchy() {
		IMemoryServer server = fMemoryRendering.getMemoryServer();
		// The hierarchy is fetched only when cache colouring or boundary marking is on.
		if (server == null || (!fMemoryRendering.isBackgroundCacheColorModeEnabled()
				&& !fMemoryRendering.isCacheBoundaryMarkerModeEnabled())) {
			return null;
		}
		return server.getMemoryHierarchyHandler((short) fMemoryRendering.getMemoryPageNumber());
	}

	/**
	 * @return the nearest cache (not bypassed) holding the address; outside the caches EXTERNAL
	 *         when every memory level is shown, else NONE
	 */
	private EnumMemoryLevelIndex getMemoryLevel(MemoryHierarchyHandler hierarchy, long address, int size) {
		if (hierarchy == null || !fMemoryRendering.isBackgroundCacheColorModeEnabled()) {
			return EnumMemoryLevelIndex.NONE;
		}
		// The first cache in list order that holds the address wins. Disabled caches and
		// non-caches are skipped.
		for (MemoryTypeDescriptor cache : hierarchy.getListOfTargetCaches()) {
			if (cache.isCache() && cache.isCacheEnabled() && cache.getCacheTagRamHandler() != null
					&& cache.getCacheTagRamHandler().readCachedValue(address, size) != null) {
				return cache.getMemoryLevelIndex();
			}
		}
		return fMemoryRendering.getBackgroundCacheColorMode() == EnumMemoryLevelVisibilityMode.MEMORY_LEVEL_VISIBILITY
				? EnumMemoryLevelIndex.EXTERNAL : EnumMemoryLevelIndex.NONE;
	}

	/** @return whether the address starts a line of the memory level whose lines are marked */
	private boolean isStartOfLine(MemoryHierarchyHandler hierarchy, long address) {
		if (hierarchy == null || !fMemoryRendering.isCacheBoundaryMarkerModeEnabled()) {
			return false;
		}
		// Only the first cache at the marked level decides.
		for (MemoryTypeDescriptor cache : hierarchy.getListOfTargetCaches()) {
			if (cache.getMemoryLevelIndex() == fMemoryRendering.getCacheBoundaryMarkerMode()) {
				return cache.getStartAddressOfLineContainingAdrs(address) == address;
			}
		}
		return false;
	}

	/** Runs the memory analyzers the client switched on over the address. */
	private boolean isFlaggedByMemoryAnalysis(long address, MemoryRequestDescriptor descriptor, String[] result) {
		ClientConfigOptions options = fMemoryRendering.getMemoryServerConfigOptions();
		if (options == null || !fMemoryRendering.isMemoryAnalysisEnabled() || !fMemoryRendering.isMemoryAnalysisSupported()) {
			return false;
		}
		// The first enabled analyzer that flags the address wins, and its text is left in
		// result[0].
		for (IConfigOption option : options) {
			if (option instanceof ConfigOption_MemoryAnalysisEnable && option.hasNestedConfigOptionList()) {
				for (IConfigOption analyzer : option.getNestedConfigOptionList()) {
					if (analyzer instanceof ConfigOption_Boolean && ((ConfigOption_Boolean) analyzer).getValue()
							&& ((ConfigOption_Boolean) analyzer).getMemoryServerOwnedTagObject() instanceof IMemoryAnalyzer
							&& ((IMemoryAnalyzer) ((ConfigOption_Boolean) analyzer).getMemoryServerOwnedTagObject())
									.isAdrsHighlightingRequired(address, descriptor, result)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Copies the items of the range (the start included, the end not) to the destination, item by
	 * item.
	 */
	public void copyMemoryData(BigInteger start, BigInteger end, BigInteger destination) throws DebugException {
		IMemoryServer server = fMemoryRendering.getMemoryServer();
		if (server == null) {
			throw new DebugException(new Status(IStatus.ERROR, PLUGIN_ID, "No memory server")); //$NON-NLS-1$
		}
		MemoryRequestParameters params = createRequestParameters(EnumStringFormatStyle.C_STYLE_HEX);
		// Each cell goes to the same offset from destination: with start 0x100 and destination
		// 0x200, 0x104 goes to 0x204. An unread cell throws after the earlier writes were already
		// sent.
		for (BigInteger a = start; a.compareTo(end) < 0; a = a.add(BigInteger.valueOf(getAddressesPerColumn()))) {
			IMemoryItem item = getMemoryCacheData(a);
			if (item == null || item.getErrorCode() != EnumMemoryServerErrorCodes.OK) {
				throw new DebugException(new Status(IStatus.ERROR, PLUGIN_ID,
						"The memory at 0x" + a.toString(16) + " has not been read")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// The value is sent as C hex text, matching the C_STYLE_HEX parameters above.
			write(server, destination.add(a.subtract(start)), "0x" + Long.toHexString(item.getValue()), params); //$NON-NLS-1$
		}
	}

	private void write(IMemoryServer server, BigInteger address, String text, MemoryRequestParameters params)
			throws DebugException {
		String[] errorInfo = new String[] { "" }; //$NON-NLS-1$
		// WRITE_TAG makes the completion handler read the memory again.
		EnumMemoryRequestErrorCodes result = server.requestTargetMemoryWrite_String(this, address.longValue(), text,
				params, this, WRITE_TAG, new long[1], errorInfo);
		if (result != EnumMemoryRequestErrorCodes.OK) {
			throw new DebugException(new Status(IStatus.ERROR, PLUGIN_ID, errorInfo[0]));
		}
	}

	// ---- tooltips ----

	/**
	 * Shows, in the data pane's tooltip, what is known of the address: the old value when it
	 * changed, the item, the value each cache holds, and what the memory analyzers said.
	 */
	public void readMemoryAttributes(BigInteger address) {
		MemoryDataPane pane = getDataPane();
		String text = pane.getTooltipContentProvider().formatTooltip(getOldData(address), getMemoryAttributes(address));
		pane.getTooltipHandler().showTooltipText(text);
	}

	/**
	 * Gives the tooltip text of the address to the provider, as {@link #readMemoryAttributes}
	 * shows it.
	 */
	public void readMemoryAttributesForGss(BigInteger address, ITooltipContentProvider provider) {
		provider.setContent(provider.formatTooltip(getOldData(address), getMemoryAttributes(address)));
	}

	private String getOldData(BigInteger address) {
		// The old value is shown only for a cell marked changed.
		IMemoryItem old = isChanged(address) ? getMemoryArchiveData(address) : null;
		return old == null ? null : old.getDataValue();
	}

	private ListOfMemoryInfoItems getMemoryAttributes(BigInteger address) {
		ListOfMemoryInfoItems attributes = new ListOfMemoryInfoItems();
		attributes.setAdrs(address.longValue());
		IMemoryItem item = getMemoryCacheData(address);
		if (item == null) {
			return attributes;
		}
		attributes.add(item);
		IMemoryServer server = fMemoryRendering.getMemoryServer();
		MemoryRendering.DisplayFormatTypeInfo format = fMemoryRendering.getDataPaneDisplayFormat();
		if (server != null && format != null && fMemoryRendering.isBackgroundCacheColorModeEnabled()) {
			DataTypeFormat dataFormat = new DataTypeFormat(format.getDspType(), format.getFormatType());
			for (MemoryTypeDescriptor cache : server.getMemoryHierarchyHandler((short) fMemoryRendering.getMemoryPageNumber())
					.getListOfTargetCaches()) {
				// Cache values are read at the display format's data size, then formatted with the
				// rendering's Q value.
				Long cached = cache.getCacheTagRamHandler() == null ? null
						: cache.getCacheTagRamHandler().readCachedValue(address.longValue(), format.getDataSize());
				if (cached != null) {
					String value = dataFormat.format(cached.longValue(), fMemoryRendering.getQValue());
					attributes.add(new MemoryItem(address.longValue(), cached.longValue(), value, EnumMemoryServerErrorCodes.OK,
							false, cache.getMemoryLevelIndex(), false, false, cache.getName(), value));
				}
			}
		}
		String analysis;
		synchronized (this) {
			analysis = fAnalysisResults.get(address);
		}
		if (analysis != null) {
			attributes.add(new MemoryItem(address.longValue(), item.getValue(), item.getDataValue(),
					EnumMemoryServerErrorCodes.OK, false, item.getMemoryLevelIndex(), true, false, "Memory Analysis", //$NON-NLS-1$
					analysis));
		}
		return attributes;
	}

	// ---- reference buffer ----

	public void configureReferenceBuffer(BigInteger start, BigInteger end, int page) {
		fReferenceBufferStart = start;
		fReferenceBufferEnd = end;
		// The capture is taken at once from the last read.
		captureReferenceBuffer();
	}

	public void enableReferenceBuffer(boolean enabled) {
		fReferenceBufferEnabled = enabled;
		// Turning the buffer on again recaptures it, so comparisons start from the current values.
		if (enabled) {
			captureReferenceBuffer();
		}
		redrawPanes();
	}

	public boolean isReferenceBufferEnabled() {
		return fReferenceBufferEnabled;
	}

	public BigInteger getReferenceBufferStart() {
		return fReferenceBufferStart;
	}

	public BigInteger getReferenceBufferEnd() {
		return fReferenceBufferEnd;
	}

	/**
	 * Keeps the items of the reference buffer's range as last read; later reads mark the cells of
	 * the range that differ from them.
	 */
	public synchronized void captureReferenceBuffer() {
		// Nothing is captured until a read has completed. The range includes both ends.
		if (fReferenceBufferStart == null || fReferenceBufferEnd == null || fMemoryData.data == null) {
			return;
		}
		MemoryData reference = new MemoryData();
		reference.start = fReferenceBufferStart;
		reference.end = fReferenceBufferEnd;
		reference.data = new HashMap<BigInteger, IMemoryItem>();
		for (Map.Entry<BigInteger, IMemoryItem> e : fMemoryData.data.entrySet()) {
			if (e.getKey().compareTo(fReferenceBufferStart) >= 0 && e.getKey().compareTo(fReferenceBufferEnd) <= 0) {
				reference.data.put(e.getKey(), e.getValue());
			}
		}
		fReferenceData = reference;
	}

	public synchronized boolean isSlidingWindowEnabled() {
		return fMemoryData.slidingWindowEnabled;
	}

	// ---- display settings ----

	public void enableIEEEFloat(boolean enabled) {
		fIEEEFloat = enabled;
		changeDisplayFormat(true);
	}

	public boolean isIEEEFloatEnabled() {
		return fIEEEFloat;
	}

	/**
	 * Re-reads the shown memory at the memory server's continuous refresh interval while on and
	 * the rendering is not locked.
	 */
	public void setContinuousRefresh(boolean enabled) {
		boolean start = enabled && !fContinuousRefresh;
		fContinuousRefresh = enabled;
		// A chain starts only on a change from off to on, so repeated calls do not start parallel
		// chains.
		if (start) {
			scheduleContinuousRefresh();
		}
	}

	private void scheduleContinuousRefresh() {
		IMemoryServer server = fMemoryRendering.getMemoryServer();
		int interval = server != null ? server.getContinuousRefreshInterval() : 1000;
		fRefreshTimer = new Runnable() {
			public void run() {
				// Each scheduling replaces fRefreshTimer, so a runnable still queued from an
				// earlier chain sees it is no longer current and stops.
				if (isDisposed() || !fContinuousRefresh || fRefreshTimer != this) {
					return;
				}
				if (!fMemoryRendering.isLocked() && fMemoryRendering.isTargetConnected()) {
					refresh();
				}
				scheduleContinuousRefresh();
			}
		};
		// The period is at least 100 ms, and 1000 ms when there is no server.
		getDisplay().timerExec(Math.max(interval, 100), fRefreshTimer);
	}

	public void setTilerViewStartAddress(BigInteger address) {
		fTilerViewStartAddress = address;
	}

	public void setTilerDisplayWidth(int width) {
		fTilerDisplayWidth = width;
	}

	public int getTilerDisplayWidth() {
		return fTilerDisplayWidth;
	}

	public void setTilerDisplayType(EnumTileConversionType type) {
		fTilerDisplayType = type;
	}

	public EnumTileConversionType getTilerDisplayType() {
		return fTilerDisplayType;
	}

	public void setShowTiledData(boolean show) {
		fShowTiledData = show;
	}

	public boolean getShowTiledData() {
		return fShowTiledData;
	}

	/**
	 * Shows the memory as a tile: rows as wide as the tiler's width from its start address, the
	 * data converted by the memory server when tiled data is shown.
	 */
	public void enableTilerDisplay(boolean enabled) {
		// The tiler is on only when the width is positive.
		fTilerDisplayEnabled = enabled && fTilerDisplayWidth > 0;
		if (fTilerDisplayEnabled && fTilerViewStartAddress != null) {
			setViewportStartAddress(fTilerViewStartAddress);
		}
		changeDisplayFormat(false);
	}

	public boolean isTilerDisplayEnabled() {
		return fTilerDisplayEnabled;
	}

	/**
	 * Reads the memory again when the server dropped what it held of it, unless the rendering is
	 * locked; notes when the target is connected or disconnected.
	 */
	public void handleClientRefreshRequiredEvent(EventObject sender, final RefreshRequiredEventArgs args) {
		asyncExec(new Runnable() {
			public void run() {
				switch (args.getReason()) {
				// A disconnect or a running target only updates state; a connect sets the flag and
				// then falls through to the refresh.
				case TARGET_DISCONNECTED:
					fMemoryRendering.setTargetConnected(false);
					return;
				case TARGET_RUNNING:
					return;
				case TARGET_CONNECTED:
					fMemoryRendering.setTargetConnected(true);
					break;
				default:
					break;
				}
				if (!fMemoryRendering.isLocked()) {
					refresh();
				}
			}
		});
	}

	@Override
	public void dispose() {
		IMemoryServer server = fMemoryRendering.getMemoryServer();
		if (server != null) {
			server.unRegisterForRefreshRequiredCallback(this, true);
		}
		// Clearing the flag stops a queued refresh timer at its next run.
		fContinuousRefresh = false;
		super.dispose();
	}

	/**
	 * The cells of the rendering as text: the items read, with the edits typed into cells kept
	 * until they are written to the target or cleared.
	 */
	public class ViewportCache implements IViewportCache {

		private final Map<BigInteger, String> fEdits = new HashMap<BigInteger, String>();

		public void dispose() {
			synchronized (fEdits) {
				fEdits.clear();
			}
		}

		/** Reads the memory again. */
		public void refresh() {
			MemoryRenderingControl.this.refresh();
		}

		/** The bytes of the items of the range, least significant first in each item. */
		public MemoryByte[] getBytes(BigInteger address, int bytesRequested) throws DebugException {
			MemoryByte[] bytes = new MemoryByte[bytesRequested];
			int perItem = Math.max(1, getBytesPerColumn());
			for (int i = 0; i < bytesRequested; i++) {
				// i / perItem picks the cell and i % perItem the byte within it, least significant
				// first. With 4 bytes per item, byte 5 is bits 8 to 15 of the second cell.
				BigInteger cell = address.add(BigInteger.valueOf((long) (i / perItem) * getAddressesPerColumn()));
				IMemoryItem item = getMemoryCacheData(cell);
				// An unread cell gives a zero byte with no flags set.
				bytes[i] = item == null ? new MemoryByte((byte) 0, (byte) 0)
						: new MemoryByte((byte) (item.getValue() >>> (8 * (i % perItem))));
			}
			return bytes;
		}

		public void archiveDeltas() {
			synchronized (MemoryRenderingControl.this) {
				if (fMemoryData.data != null) {
					fArchiveData = fMemoryData;
				}
			}
		}

		/** Keeps the bytes as an edit of the cell, in the display format. */
		public void setEditedValue(BigInteger address, MemoryByte[] bytes) {
			long value = 0;
			// This is the inverse of getBytes, with bytes[0] least significant: {0x34, 0x12} gives
			// 0x1234.
			for (int i = bytes.length - 1; i >= 0; i--) {
				value = (value << 8) | (bytes[i].getValue() & 0xFF);
			}
			MemoryRendering.DisplayFormatTypeInfo format = fMemoryRendering.getDataPaneDisplayFormat();
			setEditedValue(address, new DataTypeFormat(format.getDspType(), format.getFormatType()).format(value,
					fMemoryRendering.getQValue()));
		}

		/** Keeps the text as an edit of the cell. */
		public void setEditedValue(BigInteger address, String text) {
			synchronized (fEdits) {
				fEdits.put(address, text);
			}
			redrawPanes();
		}

		public String getEditedValue(BigInteger address) {
			synchronized (fEdits) {
				return fEdits.get(address);
			}
		}

		public void clearEditBuffer() {
			synchronized (fEdits) {
				fEdits.clear();
			}
			redrawPanes();
		}

		/**
		 * Writes the edits to the target through the memory server, in the display format; the
		 * memory is read again once a write is done.
		 */
		public void writeEditBuffer() {
			Map<BigInteger, String> edits;
			synchronized (fEdits) {
				// The edits are copied and cleared under the lock, so edits typed during the
				// writes are kept for the next write.
				edits = new HashMap<BigInteger, String>(fEdits);
				fEdits.clear();
			}
			IMemoryServer server = fMemoryRendering.getMemoryServer();
			if (edits.isEmpty() || server == null) {
				return;
			}
			MemoryRequestParameters params = createRequestParameters(null);
			for (Map.Entry<BigInteger, String> e : edits.entrySet()) {
				// Each edit is written separately. A failure raises a warning and the remaining
				// edits are still written.
				try {
					write(server, e.getKey(), e.getValue(), params);
				} catch (DebugException ex) {
					fMemoryRendering.setWarning(ex.getMessage());
				}
			}
			redrawPanes();
		}

		public boolean containsEditedCell(BigInteger address) {
			synchronized (fEdits) {
				return fEdits.containsKey(address);
			}
		}
	}
}
