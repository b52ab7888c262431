// Stand-in for CDT's traditional-rendering AbstractPane: a pane of rows of cells, one row per memory row of the
// rendering, with a caret, a selection and key and mouse navigation.
package org.eclipse.cdt.debug.ui.memory.traditional;

import java.math.BigInteger;

import org.eclipse.debug.core.DebugException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Caret;

/**
 * Maps pixel positions and key moves to cell addresses: row times addresses-per-row plus column
 * times addresses-per-column, counted from the viewport start. Only negative addresses are
 * refused.
 */
public abstract class AbstractPane extends Canvas {

	protected Rendering fRendering;
	protected BigInteger fCaretAddress;
	protected int fSubCellCaretPosition;
	protected int fOldSubCellCaretPosition;
	protected boolean fCaretEnabled;
	protected Caret fCaret;
	protected int fRowCount;
	protected boolean fSelectionInProgress;
	protected boolean fSelectionStarted;
	protected BigInteger fSelectionStartAddress;
	protected int fSelectionStartAddressSubPosition;

	public AbstractPane(Rendering parent) {
		super(parent, SWT.DOUBLE_BUFFERED);
		fRendering = parent;
		fCaret = new Caret(this, SWT.NONE);
		fCaretEnabled = true;
		fCaretAddress = parent.getViewportStartAddress();
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paint(e);
			}
		});
		addMouseListener(createMouseListener());
		addMouseMoveListener(createMouseMoveListener());
		addKeyListener(createKeyListener());
		addFocusListener(createFocusListener());
	}

	protected MouseListener createMouseListener() {
		return new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				handleMouseDoubleClick(e);
			}

			public void mouseDown(MouseEvent e) {
				forceFocus();
				positionCaret(e.x, e.y);
				if ((e.stateMask & SWT.SHIFT) != 0) {
					appendSelection(e.x, e.y);
				} else {
					startSelection(e.x, e.y);
				}
			}

			public void mouseUp(MouseEvent e) {
				endSelection(e.x, e.y);
			}
		};
	}

	protected MouseMoveListener createMouseMoveListener() {
		return new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				if (fSelectionInProgress) {
					appendSelection(e.x, e.y);
				}
			}
		};
	}

	protected KeyListener createKeyListener() {
		return new KeyListener() {
			public void keyPressed(KeyEvent e) {
				// Only arrow and page keys are handled here, and every other key, including typed
				// characters, does nothing. CDT's pane also edits cells from typed characters.
				switch (e.keyCode) {
				case SWT.ARROW_LEFT:
					handleLeftArrowKey();
					break;
				case SWT.ARROW_RIGHT:
					handleRightArrowKey();
					break;
				case SWT.ARROW_UP:
					handleUpArrowKey();
					break;
				case SWT.ARROW_DOWN:
					handleDownArrowKey();
					break;
				case SWT.PAGE_UP:
					handlePageUpKey();
					break;
				case SWT.PAGE_DOWN:
					handlePageDownKey();
					break;
				default:
					break;
				}
			}

			public void keyReleased(KeyEvent e) {
			}
		};
	}

	protected FocusListener createFocusListener() {
		return new FocusListener() {
			public void focusGained(FocusEvent e) {
				updateCaret();
			}

			public void focusLost(FocusEvent e) {
			}
		};
	}

	// --- geometry ---

	protected int getCellWidth() {
		return getCellCharacterCount() * getCellCharacterWidth() + fRendering.getCellPadding() * 2;
	}

	protected int getCellHeight() {
		return getCellTextHeight() + fRendering.getCellPadding() * 2;
	}

	protected int getCellCharacterWidth() {
		GC gc = new GC(this);
		gc.setFont(fRendering.getFont());
		int width = (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth());
		gc.dispose();
		return Math.max(width, 1);
	}

	protected int getCellTextHeight() {
		GC gc = new GC(this);
		gc.setFont(fRendering.getFont());
		int height = gc.getFontMetrics().getHeight();
		gc.dispose();
		return height;
	}

	/** The size a layout gives the pane: the size its rows of cells need. */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return computeSize(wHint, hHint);
	}

	/** The size the pane's cells need; panes give their own. */
	@Override
	public Point computeSize(int wHint, int hHint) {
		return new Point(getCellWidth(), getCellHeight());
	}

	/** Characters of one cell. */
	protected abstract int getCellCharacterCount();

	/** Top-left point of the cell of the address, relative to the pane. */
	protected abstract Point getCellLocation(BigInteger address);

	/** The address of the cell at the pixel position. */
	private BigInteger cellAddressAt(int x, int y) {
		int row = y / Math.max(getCellHeight(), 1);
		int col = x / Math.max(getCellWidth(), 1);
		if (col >= fRendering.getColumnCount()) {
			col = fRendering.getColumnCount() - 1;
		}
		return fRendering.getViewportStartAddress().add(BigInteger.valueOf(
				(long) row * fRendering.getAddressesPerRow() + (long) col * fRendering.getAddressesPerColumn()));
	}

	protected void positionCaret(int x, int y) {
		BigInteger address = cellAddressAt(x, y);
		if (address != null) {
			setCaretAddress(address);
			fSubCellCaretPosition = 0;
			updateCaret();
		}
	}

	protected void setCaretAddress(BigInteger address) {
		fCaretAddress = address;
		fRendering.setCaretAddress(address);
	}

	protected void updateCaret() {
		if (fCaretAddress == null || fCaret == null || fCaret.isDisposed()) {
			return;
		}
		Point p = getCellLocation(fCaretAddress);
		if (p == null) {
			fCaret.setVisible(false);
			return;
		}
		fCaret.setSize(2, getCellTextHeight());
		fCaret.setLocation(p.x + fRendering.getCellPadding() + fSubCellCaretPosition * getCellCharacterWidth(),
				p.y + fRendering.getCellPadding());
		fCaret.setVisible(isFocusControl());
	}

	protected void setRowCount() {
		fRowCount = Math.max(1, getBounds().height / Math.max(getCellHeight(), 1));
	}

	protected void setPaneVisible(boolean visible) {
		setVisible(visible);
	}

	// --- selection ---

	protected void startSelection(int x, int y) {
		BigInteger address = cellAddressAt(x, y);
		if (address == null) {
			return;
		}
		fSelectionStartAddress = address;
		fSelectionInProgress = true;
		fSelectionStarted = true;
		fRendering.getSelection().setStart(address.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), address);
		fRendering.getSelection().setEnd(null, null);
	}

	protected void appendSelection(int x, int y) {
		BigInteger address = cellAddressAt(x, y);
		if (address == null || fSelectionStartAddress == null) {
			return;
		}
		fRendering.getSelection().setEnd(address.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), address);
		fRendering.redrawPanes();
	}

	protected void endSelection(int x, int y) {
		appendSelection(x, y);
		fSelectionInProgress = false;
	}

	// --- keys ---

	private void moveCaret(long addresses) {
		if (fCaretAddress == null) {
			return;
		}
		BigInteger address = fCaretAddress.add(BigInteger.valueOf(addresses));
		if (address.signum() < 0) {
			return;
		}
		setCaretAddress(address);
		fSubCellCaretPosition = 0;
		fRendering.ensureVisible(address);
		updateCaret();
	}

	protected void handleLeftArrowKey() {
		moveCaret(-fRendering.getAddressesPerColumn());
	}

	protected void handleRightArrowKey() {
		moveCaret(fRendering.getAddressesPerColumn());
	}

	protected void handleUpArrowKey() {
		moveCaret(-fRendering.getAddressesPerRow());
	}

	protected void handleDownArrowKey() {
		moveCaret(fRendering.getAddressesPerRow());
	}

	protected void handlePageUpKey() {
		moveCaret(-(long) fRendering.getAddressesPerRow() * Math.max(fRendering.getRowCount() - 1, 1));
	}

	protected void handlePageDownKey() {
		moveCaret((long) fRendering.getAddressesPerRow() * Math.max(fRendering.getRowCount() - 1, 1));
	}

	protected void handleMouseDoubleClick(MouseEvent e) {
	}

	/** Bytes of memory one column (cell) of the pane shows. */
	protected int getNumberOfBytesRepresentedByColumn() {
		return fRendering.getBytesPerColumn();
	}

	/** Moves the caret to the next character after one was typed, into the next cell past the last. */
	protected void advanceCursor() {
		// This stub always moves the caret a whole cell. CDT's pane steps one character within the
		// cell and goes on to the next cell only past the last character.
		handleRightArrowKey();
	}

	/** Replaces a character of the cell; this base only keeps the caret moving. */
	protected void editCell(BigInteger address, int subCellPosition, char character) {
	}

	/** Draws the pane. */
	protected abstract void paint(PaintEvent pe);

	/** The bytes of the cell at the address, from the rendering's cache. */
	protected org.eclipse.debug.core.model.MemoryByte[] getCellBytes(BigInteger address) throws DebugException {
		return fRendering.getViewportCache().getBytes(address, fRendering.getBytesPerColumn());
	}
}
