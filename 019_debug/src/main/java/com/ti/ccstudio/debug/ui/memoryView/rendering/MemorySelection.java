package com.ti.ccstudio.debug.ui.memoryView.rendering;

import java.math.BigInteger;

import org.eclipse.cdt.debug.ui.memory.traditional.IMemorySelection;

public class MemorySelection implements IMemorySelection {

	// Start and end each keep a high and a low address. getStart() and
	// getEnd() pick one of the two, depending on how far each is from the
	// other end of the selection.
	//
	// e.g. start: 00 00 00 03 end: 00 00 00 01
	private BigInteger fStartHigh, fStartLow;
	private boolean fStartIsSymbolCell;
	private BigInteger fEndHigh, fEndLow;
	private boolean fEndIsSymbolCell;

	private MemoryRenderingControl fRenderingControl;

	public MemorySelection(MemoryRenderingControl control) {
		fRenderingControl = control;
	}

	@Override
	public void clear() {
		fStartLow = null;
		fStartHigh = null;
		fEndLow = null;
		fEndHigh = null;
		fEndIsSymbolCell = false;
		fStartIsSymbolCell = false;
		fRenderingControl.redrawPanes();
	}

	/*
	 * return true if a selection has been made. Returns false if no
	 * selection(s) has/have been done.
	 */
	@Override
	public boolean hasSelection() {
		if (fStartHigh == null || fStartLow == null || fEndHigh == null
				|| fEndLow == null)
			return false;
		else
			return true;
	}

	/*
	 * Returns true if the paramater address is within the selected range
	 */
	@Override
	public boolean isSelected(BigInteger address) {
		// Check to make sure that the point we are checking is between the end
		// points

		if (getEnd() == null || getStart() == null) {
			return false;
		}

		// The range is half-open: the start address is selected and the end address is not, in
		// either direction.
		if (getEnd().compareTo(getStart()) >= 0) { // assume selection; end >=
													// start
			if (address.compareTo(getStart()) >= 0
					&& address.compareTo(getEnd()) < 0) {

				return true;
			} else {
				return false;
			}
		} else if (getStart().compareTo(getEnd()) >= 0) { // reversed
															// selection;
															// start > end
			if (address.compareTo(getEnd()) >= 0 && address.compareTo(getStart()) < 0) {

				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	public void setStart(BigInteger newHigh, BigInteger newLow,
			boolean isNewAddrSymbol) {
		// Clearing the address also clears the symbol flag, and execution then falls through to
		// the comparison below rather than returning.
		if (newHigh == null && newLow == null) {
			fStartIsSymbolCell = false;
			setStart(newHigh, newLow);
		}

		// A change of symbol flag always stores the new pair and redraws, even if the addresses
		// are unchanged.
		if (fStartIsSymbolCell != isNewAddrSymbol) {
			fStartIsSymbolCell = isNewAddrSymbol;
			fStartHigh = newHigh;
			fStartLow = newLow;
			fRenderingControl.redrawPanes();
		} else {
			setStart(newHigh, newLow);
		}
	}

	public void setStart(BigInteger newHigh, BigInteger newLow) {
		if (newHigh == null && newLow == null) {
			if (fStartHigh != null && fStartLow != null) {
				fStartHigh = null;
				fStartLow = null;

				fRenderingControl.redrawPanes();
			}
			return;
		}

		boolean trigger = false;
		// A redraw happens only when either address actually changes, so repeated calls with the
		// same cell cost nothing.
		if (fStartHigh == null || !newHigh.equals(fStartHigh)) {
			fStartHigh = newHigh;
			trigger = true;
		}

		if (fStartLow == null || !newLow.equals(fStartLow)) {
			fStartLow = newLow;
			trigger = true;
		}

		if (trigger) {
			fRenderingControl.redrawPanes();
		}
	}

	public void setEnd(BigInteger newHigh, BigInteger newLow,
			boolean isNewAddrSymbol) {
		if (newHigh == null && newLow == null) {
			fEndIsSymbolCell = false;
			setEnd(newHigh, newLow);
		}

		if (fEndIsSymbolCell != isNewAddrSymbol) {
			fEndIsSymbolCell = isNewAddrSymbol;
			fEndHigh = newHigh;
			fEndLow = newLow;
			fRenderingControl.redrawPanes();
		} else {
			setEnd(newHigh, newLow);
		}
	}

	public void setEnd(BigInteger newHigh, BigInteger newLow) {
		if (newHigh == null && newLow == null) {
			if (fEndHigh != null && fEndLow != null) {
				fEndHigh = null;
				fEndLow = null;

				fRenderingControl.redrawPanes();
			}
			return;
		}

		boolean trigger = false;

		if (fEndHigh == null || !newHigh.equals(fEndHigh)) {
			fEndHigh = newHigh;
			trigger = true;
		}

		if (fEndLow == null || !newLow.equals(fEndLow)) {
			fEndLow = newLow;
			trigger = true;
		}

		if (trigger) {
			fRenderingControl.redrawPanes();
		}
	}

	/*
	 * Returns the max of the start address and the end address, so a negative
	 * selection (start > end) still gives the higher address here.
	 */
	@Override
	public BigInteger getHigh() {
		if (!hasSelection()) {
			return null;
		} else {
			return getStart().max(getEnd());
		}
	}

	/*
	 * Returns the min of the start address and the end address, so a negative
	 * selection (start > end) still gives the lower address here.
	 */
	@Override
	public BigInteger getLow() {
		if (!hasSelection()) {
			return null;
		} else {
			return getStart().min(getEnd());
		}
	}

	@Override
	public BigInteger getStart() {
		if (fStartHigh == null) {
			return null;
		}

		if (fEndHigh == null) {
			return fStartHigh;
		}

		// A single-cell selection where start and end hold the same pair returns the low address,
		// while getEnd() returns the high one, so the selection spans that one cell.
		if(fStartHigh.equals(fEndHigh) && fStartLow.equals(fEndLow)) {
			return fStartLow;
		}

		// Picks whichever start address lies farther from the end's high address, so the selection
		// grows to cover the whole start cell. For example, start high 3 and low 0 with end high
		// 10 gives distances 7 and 10, so getStart() returns 0.
		BigInteger differenceEndToStartHigh = fEndHigh.subtract(fStartHigh)
				.abs();
		BigInteger differenceEndToStartLow = fEndHigh.subtract(fStartLow).abs();

		if (differenceEndToStartHigh.compareTo(differenceEndToStartLow) > 0) {
			return fStartHigh;
		}

		return fStartLow;
	}
	
	public BigInteger getStartLow() {
		return fStartLow;
	}

	@Override
	public BigInteger getEnd() {
		if (fEndHigh == null) {
			return null;
		}

		// Assumes the start is set whenever the end is; an end without a start throws a
		// NullPointerException here.
		if (fStartHigh.equals(fEndHigh) && fStartLow.equals(fEndLow)) {
			return fStartHigh;
		}

		BigInteger differenceStartToEndHigh = fStartHigh.subtract(fEndHigh)
				.abs();
		BigInteger differenceStartToEndLow = fStartHigh.subtract(fEndLow).abs();

		// Ties go to the high address here, while getStart() breaks ties toward the low one.
		if (differenceStartToEndHigh.compareTo(differenceStartToEndLow) >= 0) {
			return fEndHigh;
		} else {
			return fEndLow;
		}
	}

	public BigInteger getEndLow() {
		return fEndLow;
	}

	/*
	 * Helper function that returns true if the cell for the getLow() value of
	 * the selection is a symbol cell.
	 */
	public boolean isLowSelectionSymbolCell() {
		BigInteger low = getLow();
		BigInteger start = getStart();
		
		if(low == null || start == null) {
			return false;
		} else if(fStartHigh.equals(fEndHigh) && fStartLow.equals(fEndLow)) {
			if(fStartIsSymbolCell || fEndIsSymbolCell) {
				return true;
			}		
			return false;
		} else if(low.equals(start)) {
			return fStartIsSymbolCell;
		} else {
			return fEndIsSymbolCell;
		}
	}
	
	/*
	 * Helper function that returns true if the cell for the getHigh() value of
	 * the selection is a symbol cell.
	 */	
	public boolean isHighSelectionSymbolCell() {
		BigInteger high = getHigh();
		BigInteger end = getEnd();
		
		if(high == null || end == null) {
			return false;
		} else if(fStartHigh.equals(fEndHigh) && fStartLow.equals(fEndLow)) {
			if(fStartIsSymbolCell && fEndIsSymbolCell) {
				return true;
			}
			return false;
		} else if(high.equals(end)) {
			return fEndIsSymbolCell;
		} else {
			return fStartIsSymbolCell;
		}
	}	
}
