// Stand-in for CDT's traditional-rendering TextPane: the bytes of each row as text.
package org.eclipse.cdt.debug.ui.memory.traditional;

import java.math.BigInteger;

import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public class TextPane extends AbstractPane {

	public TextPane(Rendering parent) {
		super(parent);
	}

	@Override
	protected int getCellCharacterCount() {
		return fRendering.getBytesPerColumn();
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

	@Override
	protected void paint(PaintEvent pe) {
		GC gc = pe.gc;
		gc.setFont(fRendering.getFont());
		int cellHeight = getCellHeight();
		int rows = Math.max(1, getBounds().height / Math.max(cellHeight, 1) + 1);
		try {
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < fRendering.getColumnCount(); col++) {
					BigInteger address = fRendering.getViewportStartAddress().add(BigInteger.valueOf(
							(long) row * fRendering.getAddressesPerRow() + (long) col * fRendering.getAddressesPerColumn()));
					StringBuilder sb = new StringBuilder();
					for (MemoryByte b : getCellBytes(address)) {
						// Only printable ASCII bytes show, and every other byte shows as '.',
						// unlike CDT, whose text pane decodes bytes in the rendering's chosen text
						// mode.
						char c = (char) (b.getValue() & 0xff);
						sb.append(b.isReadable() && c >= 32 && c < 127 ? c : '.');
					}
					gc.drawText(sb.toString(), col * getCellWidth() + fRendering.getCellPadding(),
							row * cellHeight + fRendering.getCellPadding(), true);
				}
			}
		} catch (Exception e) {
			fRendering.logError(TraditionalRenderingMessages.getString("TraditionalRendering.FAILURE_PAINT"), e); //$NON-NLS-1$
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		return new Point(fRendering.getColumnCount() * getCellWidth(), 100);
	}
}
