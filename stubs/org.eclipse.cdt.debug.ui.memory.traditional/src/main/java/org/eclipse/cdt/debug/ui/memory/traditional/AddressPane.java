// Stand-in for CDT's traditional-rendering AddressPane: the address of each row.
package org.eclipse.cdt.debug.ui.memory.traditional;

import java.math.BigInteger;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Draws each visible row's address. Because getCellLocation always returns null, updateCaret hides
 * the caret, unlike CDT's pane, which places the caret on the address.
 */
public class AddressPane extends AbstractPane {

	public AddressPane(Rendering parent) {
		super(parent);
	}

	@Override
	protected int getCellCharacterCount() {
		return fRendering.getAddressSize() * 2 + 2;
	}

	@Override
	protected Point getCellLocation(BigInteger address) {
		return null;
	}

	@Override
	protected void paint(PaintEvent pe) {
		GC gc = pe.gc;
		gc.setFont(fRendering.getFont());
		int cellHeight = getCellHeight();
		int rows = Math.max(1, getBounds().height / Math.max(cellHeight, 1) + 1);
		for (int row = 0; row < rows; row++) {
			BigInteger address = fRendering.getViewportStartAddress().add(
					BigInteger.valueOf((long) row * fRendering.getAddressesPerRow()));
			gc.drawText(fRendering.getAddressString(address), fRendering.getCellPadding(),
					row * cellHeight + fRendering.getCellPadding(), true);
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		return new Point(getCellWidth(), 100);
	}
}
