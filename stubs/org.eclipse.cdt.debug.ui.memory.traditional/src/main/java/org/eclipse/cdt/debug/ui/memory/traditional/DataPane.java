// Stand-in for CDT's traditional-rendering DataPane: the pane of the data cells, shown in the rendering's radix.
package org.eclipse.cdt.debug.ui.memory.traditional;

import java.math.BigInteger;

import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Paints every column of each visible row from the rendering's cache in the current radix, marking
 * selected cells and graying unreadable bytes. An exception anywhere stops the paint and is
 * logged.
 */
public class DataPane extends AbstractPane {

	public DataPane(Rendering parent) {
		super(parent);
	}

	@Override
	protected int getCellCharacterCount() {
		return fRendering.getRadixCharacterCount(fRendering.getRadix(), fRendering.getBytesPerColumn());
	}

	@Override
	protected Point getCellLocation(BigInteger address) {
		BigInteger offset = address.subtract(fRendering.getViewportStartAddress());
		if (offset.signum() < 0) {
			return null;
		}
		long units = offset.longValue();
		int row = (int) (units / fRendering.getAddressesPerRow());
		int col = (int) ((units % fRendering.getAddressesPerRow()) / fRendering.getAddressesPerColumn());
		return new Point(col * getCellWidth(), row * getCellHeight());
	}

	/** The text of a cell in the rendering's radix. */
	protected String getCellText(MemoryByte[] cell) {
		return fRendering.getRadixText(cell, fRendering.getRadix(), fRendering.isTargetLittleEndian());
	}

	@Override
	protected void paint(PaintEvent pe) {
		doPaintData(pe);
	}

	/** Draws the cells of the visible rows. */
	protected void doPaintData(PaintEvent pe) {
		GC gc = pe.gc;
		gc.setFont(fRendering.getFont());
		int cellHeight = getCellHeight();
		int cellWidth = getCellWidth();
		int rows = Math.max(1, getBounds().height / Math.max(cellHeight, 1) + 1);
		BigInteger start = fRendering.getViewportStartAddress();
		try {
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < fRendering.getColumnCount(); col++) {
					BigInteger address = start.add(BigInteger.valueOf(
							(long) row * fRendering.getAddressesPerRow() + (long) col * fRendering.getAddressesPerColumn()));
					MemoryByte[] cell = getCellBytes(address);
					boolean selected = fRendering.getSelection().isSelected(address);
					gc.setBackground(getDisplay().getSystemColor(selected ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_LIST_BACKGROUND));
					gc.fillRectangle(col * cellWidth, row * cellHeight, cellWidth, cellHeight);
					applyCustomColor(gc, cell, col);
					gc.drawText(getCellText(cell), col * cellWidth + fRendering.getCellPadding(),
							row * cellHeight + fRendering.getCellPadding(), true);
				}
			}
		} catch (Exception e) {
			fRendering.logError(TraditionalRenderingMessages.getString("TraditionalRendering.FAILURE_PAINT"), e); //$NON-NLS-1$
		}
	}

	/** Colours a cell: changed bytes red, unreadable ones grey. */
	protected void applyCustomColor(GC gc, MemoryByte[] cell, int column) {
		boolean readable = true;
		boolean changed = false;
		for (MemoryByte b : cell) {
			readable &= b.isReadable();
			changed |= b.isChanged();
		}
		gc.setForeground(getDisplay().getSystemColor(!readable ? SWT.COLOR_GRAY : changed ? SWT.COLOR_RED : SWT.COLOR_LIST_FOREGROUND));
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		return new Point(fRendering.getColumnCount() * getCellWidth(), 100);
	}
}
