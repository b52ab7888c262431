/*
 * Walks the memory rendering's content rows and exports either the visible cells or the current
 * selection as text, one line per row with cells joined by CELL_SEPERATOR, through two abstract
 * hooks that act as the output sink. run returns early unless the rendering is a
 * MemoryRenderingControl, then calls setup, processData and doCleanup in that order, so a
 * subclass's resources exist before the first flushContent call and are released after the last.
 * processData builds text in one shared StringBuffer and hands that whole buffer to flushContent
 * after each piece, so a sink must empty it (clearContent) or earlier text is sent again. Rows
 * that carry a symbol export only their address and symbol string. When keyboard focus is in a
 * Combo or Text field, only that field's text is exported.
 */
package com.ti.ccstudio.debug.ui.memoryView.actions;

import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRenderingContentViewerRow;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemoryRenderingControl;
import com.ti.ccstudio.debug.ui.memoryView.rendering.MemorySelection;

import java.math.BigInteger;
import java.util.Vector;

import org.eclipse.cdt.debug.ui.memory.traditional.Rendering;
import org.eclipse.cdt.debug.ui.memory.traditional.TraditionalRenderingMessages;
import org.eclipse.debug.core.DebugException;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractExportViewAction extends Action
{
	protected Rendering fRendering;
	/**
	 * Recreated at the start of each processData call, passed to flushContent after each piece and
	 * emptied by clearContent; it stays null until the first export.
	 */
	private StringBuffer buffer = null;
	/**
	 * Protected, so subclasses may replace the tab separators; PANE_SEPERATOR follows the address
	 * and CELL_SEPERATOR goes between data cells.
	 */
	protected String PANE_SEPERATOR = "\t"; //$NON-NLS-1$
	protected String CELL_SEPERATOR = "\t"; //$NON-NLS-1$
	private BigInteger start = null;
	private BigInteger end = null;
	/**
	 * Compared against each row's start address to detect a selection that ends on a symbol row.
	 * In select-all mode it is the viewport end minus one column's address span; for a selection
	 * it is the selection's low end.
	 */
	private BigInteger endLow = null;
	private boolean firstLineHasSymbol = false;
	private boolean lastLineHasSymbol = false;
	/**
	 * True exports the whole viewport; false exports only the rendering's current selection.
	 */
	private boolean selectAllData = true;
	/**
	 * When false, no address text is written before rows; CopyAction passes false.
	 */
	private boolean copyAddress = true;

	public AbstractExportViewAction(Rendering rendering)
	{
		this(rendering, true);
	}

	public AbstractExportViewAction(Rendering rendering, boolean allData)
	{
		this(rendering, allData, true);
	}

	public AbstractExportViewAction(Rendering rendering, boolean allData, boolean copyAddress)
	{
		fRendering = rendering;
		selectAllData = allData;
		this.copyAddress = copyAddress;
	}

	protected void setup()
	{
		doCustomSetup();
	}

	/**
	 * Subclass cleanup runs first, then the shared buffer is emptied.
	 */
	protected void doCleanup()
	{
		doCustomCleanup();
		clearContent();
	}

	private void processData()
	{
		buffer = new StringBuffer();
		MemorySelection selection;
		Vector<MemoryRenderingContentViewerRow> cvRows;
		MemoryRenderingContentViewerRow cvRow;
		BigInteger rowStart, rowEnd, bI;
		String symbol;
		int numberOfCells;
		int addressesPerColumn;
		int maxVisibleCells;
		int firstVisibleCell;
		Control control;
		Display display;

		display = PlatformUI.getWorkbench().getDisplay();
		control = display.getFocusControl();
		// Check if focus is within Combo i.e. one of the editing text fields
		// if so only copy that content into the clipboard.
		if ( !(control instanceof Combo || control instanceof Text))
		{
			addressesPerColumn = fRendering.getAddressesPerColumn();
			firstVisibleCell = ((MemoryRenderingControl) fRendering).getFirstVisibleColumn();
			maxVisibleCells = ((MemoryRenderingControl) fRendering).getVisibleColumnCount();
			cvRows = ((MemoryRenderingControl) fRendering).getContentViewer();
			// Holds the row vector's monitor for the whole walk, so any code that synchronizes on
			// the same vector waits until the export finishes.
			synchronized (cvRows)
			{
				if (selectAllData)
				{
					start = fRendering.getViewportStartAddress();
					end = fRendering.getViewportEndAddress();
					// Example: a viewport end of 0x1000 with 4 addresses per column gives endLow
					// 0x0FFC.
					if (end != null) endLow = end.subtract(BigInteger.valueOf(fRendering
						.getAddressesPerColumn()));
				}
				else
				{
					selection = (MemorySelection) fRendering.getSelection();
					start = selection.getStart();
					end = selection.getEnd();
					endLow = selection.getEndLow();
					// With no selection end there is nothing to export, and nothing has been
					// written yet.
					if (end == null) return;
					// Check if selection has been made from bottom to top.
					if (start.compareTo(end) > 0)
					{
						// A selection dragged upward is swapped so that start <= end, and its low
						// end is then taken from the start side.
						bI = end;
						end = start;
						start = bI;
						endLow = selection.getStartLow();
					}

					firstLineHasSymbol = selection.isLowSelectionSymbolCell();
					lastLineHasSymbol = selection.isHighSelectionSymbolCell();
				}
				for (int i = 0; i < cvRows.size(); i++)
				{
					cvRow = cvRows.get(i);
					rowStart = cvRow.getStartAddress();
					// Last address the row covers: a symbol row spans one column, a data row spans
					// all its cells. Example: start 0x100, 4 addresses per column and 8 cells give
					// 0x100 + 32 - 1 = 0x11F.
					rowEnd = cvRow.getStartAddress().add(
						BigInteger.valueOf((fRendering.getAddressesPerColumn() * ((cvRow
							.getSymbolString() != null) ? 1 : cvRow.getNumberOfDataCells()))))
						.subtract(BigInteger.ONE);
					// Rows that end before the range start are skipped.
					if ((rowEnd.compareTo(start) >= 0))
					{
						// The range end is exclusive; since rows are walked in order, a row
						// starting at or past it ends the walk.
						if (rowStart.compareTo(end) >= 0)
						{
							break;
						}
						// In selection mode, reaching the data row at endLow when the selection
						// ended on a symbol cell stops the export there.
						symbol = cvRow.getSymbolString();
						// Not interested If selection end doesn't have symbol.
						if ( ( // If symbol is null
						symbol == null && !selectAllData
						// If selection ends with symbol cell
						&& rowStart.equals(endLow) && lastLineHasSymbol)) return;
						
						// if the current row contain symbol
						if (null != symbol)
						{
							// A symbol row is written when exporting everything, when it is not
							// the first selected row, or when the selection began on its symbol
							// cell; otherwise control falls through to the data-cell handling
							// below.
							if ( ((selectAllData) || (!rowStart.equals(start)))
							// If Selection starts with symbol cell.
							|| (firstLineHasSymbol))
							{
								if (copyAddress)
								{
									buffer.append(fRendering.getAddressString(rowStart));
									buffer.append(PANE_SEPERATOR);
								}
								buffer.append(symbol);
								flushContent(buffer);
								newLine();
								// Skips data-cell output for this symbol row.
								continue;
							}
						}
						else 
						{
							// else-- if(symbol==null)
							if (copyAddress)
							{
								// The address written belongs to the first visible column, not the
								// row start: row 0x100, first visible cell 2 and 4 addresses per
								// column give 0x108.
								bI = rowStart.add(BigInteger.valueOf(firstVisibleCell
									* addressesPerColumn));
								buffer.append(fRendering.getAddressString(bI));
								buffer.append(PANE_SEPERATOR);
								flushContent(buffer);
							}
						}

						if (fRendering.getPaneVisible(2))
						{
							// All selection contains symbol line and other
							// information.
							numberOfCells = cvRow.getNumberOfDataCells()
								- firstVisibleCell;
							// Example: 8 cells, first visible cell 2 and 4 visible columns give
							// min(4, 6) = 4, so cells 2 to 5 are exported.
							numberOfCells = Math.min(maxVisibleCells, numberOfCells);
							// Zero or negative means no visible cells remain in this row; only a
							// line break is emitted.
							if(numberOfCells<=0) { // empty line.
								newLine();
							}
							// The bound offsets the count by firstVisibleCell, so numberOfCells
							// cells are walked starting at the first visible column.
							for (int j = firstVisibleCell, cellPrintedSoFar = 0; j < firstVisibleCell + numberOfCells; j++)
							{
								bI = rowStart.add(BigInteger.valueOf(j * addressesPerColumn));
								if ((bI.compareTo(start) >= 0))
								{
									if (bI.compareTo(end) >= 0)
									{
										break;
									}

									// Post-increment puts the separator between cells only, never
									// before the first.
									if (cellPrintedSoFar++ != 0)
									{
										buffer.append(CELL_SEPERATOR);
									}
									try
									{
										buffer.append(((MemoryRenderingControl) fRendering)
											.getMemoryDataValue(bI));
									}
									catch (DebugException de)
									{
										fRendering
											.logError(
												TraditionalRenderingMessages
													.getString("TraditionalRendering.FAILURE_COPY_OPERATION"), de); //$NON-NLS-1$
										// On a read failure the export is abandoned after logging;
										// anything already flushed stays with the sink.
										return;
									}
									flushContent(buffer);
									// The line break follows the row's last visible cell; a row
									// cut off by the range end gets no line break here.
									if (j + 1 >= firstVisibleCell + numberOfCells)
									{
										newLine();
									}
								}
							} // for (int j = firstVisibleCell; j < firstVisibleCell + numberOfCells; j++)
						} // if (fRendering.getPaneVisible(2))
					} // if (rowEnd.compareTo(start) >= 0)
				} // for (int i = 0; i < cvRows.size(); i++)
			} // synchronized (cvRows)
		} // if ( !(control instanceof Combo || control instanceof Text))
		else 
		{
			if (control instanceof Combo)
			{
				// Focus is in an editable field, so only that field's text is exported.
				buffer.append(((Combo) control).getText());
			}
			else
			{
				buffer.append(((Text) control).getText());
			}
			flushContent(buffer);
		}
	}

	@Override
	public void run()
	{
		// processData casts fRendering to MemoryRenderingControl, so other renderings are ignored
		// here.
		if (!(fRendering instanceof MemoryRenderingControl))
		{
			// currently works only for MemoryRenderingControl renderings.
			return;
		}
		setup();
		processData();
		doCleanup();
	}

	protected void doCustomSetup()
	{
	}

	protected void doCustomCleanup()
	{
	}

	protected void clearContent()
	{
		if (buffer != null) buffer.delete(0, buffer.length());
	}

	protected int getAddressColumnWidth(GC gc)
	{
		if (gc == null) return 0;
		// Pixel width of a sample address plus the pane separator, used as the address column
		// width; 0 when no GC is given.
		return gc.stringExtent(fRendering.getAddressString(BigInteger.ZERO) + PANE_SEPERATOR).x;
	}

	/**
	 * Sink hook called at the end of each output line.
	 */
	abstract protected void newLine();

	/**
	 * Sink hook that receives the shared buffer after each piece of text.
	 */
	abstract protected void flushContent(StringBuffer sb);
}
