// Stand-in for CDT's traditional-rendering Rendering: the control of the traditional memory rendering: address,
// data and text panes side by side, a vertical scroll bar moving through memory, a cache of the shown bytes, a
// caret and a selection.
package org.eclipse.cdt.debug.ui.memory.traditional;

import java.math.BigInteger;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;

public class Rendering extends Composite {

	public static final int PANE_ADDRESS = 1;
	public static final int PANE_BINARY = 2;
	public static final int PANE_TEXT = 3;

	public static final int RADIX_HEX = 1;
	public static final int RADIX_DECIMAL_SIGNED = 2;
	public static final int RADIX_DECIMAL_UNSIGNED = 3;
	public static final int RADIX_OCTAL = 4;
	public static final int RADIX_BINARY = 5;

	/** Rows moved per scroll-bar step. */
	private static final int SCROLL_ROWS = 1;

	private final TraditionalRendering fParent;
	private final IViewportCache fCache;
	private final MemorySelection fSelection = new MemorySelection();
	private BigInteger fViewportAddress;
	private BigInteger fCaretAddress;
	private int fBytesPerColumn = 4;
	private int fColumnCount = 4;
	private int fRadix = RADIX_HEX;
	private boolean fLittleEndian;
	private final AddressPane fAddressPane;
	private final DataPane fBinaryPane;
	private final TextPane fTextPane;

	public Rendering(Composite parent, TraditionalRendering renderingParent) {
		this(parent, renderingParent, SWT.V_SCROLL);
	}

	/** @param style the control's style; it should hold SWT.V_SCROLL, the bar moving through memory */
	protected Rendering(Composite parent, TraditionalRendering renderingParent, int style) {
		super(parent, style);
		fParent = renderingParent;
		fCache = new ViewportCache(this);
		fViewportAddress = getMemoryBlockStartAddress();
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = layout.marginHeight = 0;
		layout.horizontalSpacing = getRenderSpacing();
		setLayout(layout);
		fAddressPane = createAddressPane();
		fBinaryPane = createDataPane();
		fTextPane = createTextPane();
		for (AbstractPane pane : getRenderingPanes()) {
			pane.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));
		}
		ScrollBar bar = getVerticalBar();
		bar.setMinimum(0);
		bar.setMaximum(200);
		bar.setSelection(100);
		bar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleVerticalScroll(e.detail);
			}
		});
	}

	protected AddressPane createAddressPane() {
		return new AddressPane(this);
	}

	protected DataPane createDataPane() {
		return new DataPane(this);
	}

	protected TextPane createTextPane() {
		return new TextPane(this);
	}

	public AbstractPane[] getRenderingPanes() {
		return new AbstractPane[] { fAddressPane, fBinaryPane, fTextPane };
	}

	public TraditionalRendering getTraditionalRendering() {
		return fParent;
	}

	public IMemoryBlock getMemoryBlock() {
		return fParent.getMemoryBlock();
	}

	public IViewportCache getViewportCache() {
		return fCache;
	}

	public IMemorySelection getSelection() {
		return fSelection;
	}

	public int getAddressableSize() {
		return fParent.getAddressableSize();
	}

	public int getAddressSize() {
		return fParent.getAddressSize();
	}

	public int getBytesPerColumn() {
		return fBytesPerColumn;
	}

	public void setBytesPerColumn(int bytes) {
		fBytesPerColumn = bytes;
		redrawPanes();
	}

	public int getColumnCount() {
		return fColumnCount;
	}

	public void setColumnCount(int count) {
		fColumnCount = count;
		redrawPanes();
	}

	/** Addressable units per column. */
	public int getAddressesPerColumn() {
		return Math.max(1, fBytesPerColumn / getAddressableSize());
	}

	public int getAddressesPerRow() {
		return getAddressesPerColumn() * fColumnCount;
	}

	public int getBytesPerRow() {
		return fBytesPerColumn * fColumnCount;
	}

	public int getCellPadding() {
		return 2;
	}

	public int getRenderSpacing() {
		return 10;
	}

	public int getRowCount() {
		int height = fBinaryPane != null ? fBinaryPane.getBounds().height : 0;
		return Math.max(1, height / Math.max(fBinaryPane != null ? fBinaryPane.getCellHeight() : 16, 1));
	}

	public int getRadix() {
		return fRadix;
	}

	public void setRadix(int radix) {
		fRadix = radix;
		redrawPanes();
	}

	public boolean isTargetLittleEndian() {
		return fLittleEndian;
	}

	public void setTargetLittleEndian(boolean littleEndian) {
		fLittleEndian = littleEndian;
		redrawPanes();
	}

	public boolean isDebug() {
		return false;
	}

	public void logError(String message, Throwable e) {
		fParent.logError(message, e);
	}

	// --- addresses ---

	public BigInteger getMemoryBlockStartAddress() {
		IMemoryBlock block = getMemoryBlock();
		try {
			if (block instanceof IMemoryBlockExtension) {
				return ((IMemoryBlockExtension) block).getBigBaseAddress();
			}
		} catch (DebugException e) {
			logError(TraditionalRenderingMessages.getString("TraditionalRendering.FAILURE_RETRIEVE_BASE_ADDRESS"), e); //$NON-NLS-1$
		}
		return block != null ? BigInteger.valueOf(block.getStartAddress()) : BigInteger.ZERO;
	}

	public BigInteger getViewportStartAddress() {
		return fViewportAddress;
	}

	public BigInteger getViewportEndAddress() {
		return fViewportAddress.add(BigInteger.valueOf((long) getAddressesPerRow() * getRowCount()));
	}

	public BigInteger getCaretAddress() {
		return fCaretAddress;
	}

	void setCaretAddress(BigInteger address) {
		fCaretAddress = address;
	}

	/** The address as hex digits of the block's address size. */
	public String getAddressString(BigInteger address) {
		StringBuilder sb = new StringBuilder(address.toString(16).toUpperCase());
		while (sb.length() < getAddressSize() * 2) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	/** Moves the view so the address is shown in the first row. */
	public void gotoAddress(BigInteger address) {
		BigInteger rowAddress = address.subtract(address.mod(BigInteger.valueOf(getAddressesPerRow())));
		fViewportAddress = rowAddress.max(BigInteger.ZERO);
		fCaretAddress = address;
		refresh();
	}

	/** Scrolls when the address is outside the shown rows. */
	public void ensureVisible(BigInteger address) {
		if (address.compareTo(fViewportAddress) < 0 || address.compareTo(getViewportEndAddress()) >= 0) {
			gotoAddress(address);
		}
	}

	/** Moves the first row shown to the address, without reading memory again. */
	protected void setViewportStartAddress(BigInteger address) {
		fViewportAddress = address.max(BigInteger.ZERO);
	}

	/** Moves the view by the rows the scroll bar event asks for. */
	protected void handleVerticalScroll(int detail) {
		long rows;
		switch (detail) {
		case SWT.ARROW_UP:
			rows = -SCROLL_ROWS;
			break;
		case SWT.ARROW_DOWN:
			rows = SCROLL_ROWS;
			break;
		case SWT.PAGE_UP:
			rows = -getRowCount();
			break;
		case SWT.PAGE_DOWN:
			rows = getRowCount();
			break;
		default:
			rows = (getVerticalBar().getSelection() - 100);
			break;
		}
		BigInteger next = fViewportAddress.add(BigInteger.valueOf(rows * getAddressesPerRow()));
		fViewportAddress = next.max(BigInteger.ZERO);
		getVerticalBar().setSelection(100);
		redrawPanes();
	}

	// --- display ---

	/** Reads the shown bytes again; bytes that changed since the last refresh are marked. */
	public void refresh() {
		fCache.archiveDeltas();
		fCache.refresh();
		redrawPanes();
	}

	public void redrawPanes() {
		if (isDisposed()) {
			return;
		}
		for (AbstractPane pane : getRenderingPanes()) {
			if (pane != null && !pane.isDisposed()) {
				pane.setRowCount();
				pane.redraw();
			}
		}
		layout(true);
	}

	public void handleFontPreferenceChange(Font font) {
		setFont(font);
		for (AbstractPane pane : getRenderingPanes()) {
			pane.setFont(font);
		}
		redrawPanes();
	}

	public void setPaneVisible(int pane, boolean visible) {
		AbstractPane p = pane == PANE_ADDRESS ? fAddressPane : pane == PANE_BINARY ? fBinaryPane : pane == PANE_TEXT ? fTextPane : null;
		if (p != null) {
			p.setPaneVisible(visible);
			((GridData) p.getLayoutData()).exclude = !visible;
			layout(true);
		}
	}

	public boolean getPaneVisible(int pane) {
		AbstractPane p = pane == PANE_ADDRESS ? fAddressPane : pane == PANE_BINARY ? fBinaryPane : pane == PANE_TEXT ? fTextPane : null;
		return p != null && p.getVisible();
	}

	/** Characters a value of the given bytes takes in the radix. */
	public int getRadixCharacterCount(int radix, int bytes) {
		switch (radix) {
		case RADIX_BINARY:
			return bytes * 8;
		case RADIX_OCTAL:
			return (bytes * 8 + 2) / 3;
		case RADIX_DECIMAL_SIGNED:
			return BigInteger.ONE.shiftLeft(bytes * 8 - 1).toString().length() + 1;
		case RADIX_DECIMAL_UNSIGNED:
			return BigInteger.ONE.shiftLeft(bytes * 8).toString().length();
		default:
			return bytes * 2;
		}
	}

	/** The value of the bytes in the radix; unreadable bytes show as '?'. */
	public String getRadixText(MemoryByte[] bytes, int radix, boolean littleEndian) {
		int width = getRadixCharacterCount(radix, bytes.length);
		for (MemoryByte b : bytes) {
			if (!b.isReadable()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < width; i++) {
					sb.append('?');
				}
				return sb.toString();
			}
		}
		byte[] raw = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			raw[littleEndian ? bytes.length - 1 - i : i] = bytes[i].getValue();
		}
		BigInteger value = radix == RADIX_DECIMAL_SIGNED ? new BigInteger(raw) : new BigInteger(1, raw);
		int base = radix == RADIX_BINARY ? 2 : radix == RADIX_OCTAL ? 8
				: radix == RADIX_DECIMAL_SIGNED || radix == RADIX_DECIMAL_UNSIGNED ? 10 : 16;
		StringBuilder sb = new StringBuilder(value.toString(base).toUpperCase());
		boolean pad = base != 10;
		while (sb.length() < width) {
			sb.insert(0, pad ? '0' : ' ');
		}
		return sb.toString();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return super.computeSize(wHint, hHint, changed);
	}

	@Override
	public void dispose() {
		fCache.dispose();
		super.dispose();
	}
}
