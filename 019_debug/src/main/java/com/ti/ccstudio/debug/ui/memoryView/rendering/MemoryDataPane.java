package com.ti.ccstudio.debug.ui.memoryView.rendering;

import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryLevelIndex;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryServerErrorCodes;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.IMemoryItem;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.math.BigInteger;
import java.util.Vector;

import org.eclipse.cdt.debug.ui.memory.traditional.DataPane;
import org.eclipse.cdt.debug.ui.memory.traditional.IMemoryByte;
import org.eclipse.cdt.debug.ui.memory.traditional.IViewportCache;
import org.eclipse.cdt.debug.ui.memory.traditional.Rendering;
import org.eclipse.cdt.debug.ui.memory.traditional.TraditionalRenderingMessages;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The data pane of the view
 */
public class MemoryDataPane extends DataPane 
{
	/**
	 * Mouse handling for the data pane. The caret is hidden while the button is down and shown
	 * again on release, so it does not flicker while a drag selection is being drawn.
	 */
	class MemoryDataPaneMouseListener implements MouseListener 
	{
		public void mouseUp(MouseEvent e) 
		{
			// Move the cursor to the Cell at the current mouse up event point.
			positionCaret(e.x, e.y);
			fCaret.setVisible(true);
			
			// Only a left-button release that follows a drag ends a selection. Both flags are
			// cleared on any release, so a later mouse move cannot extend a finished selection.
			if (fSelectionInProgress && e.button == 1) { // left mouse button
				endSelection(e.x, e.y);
			}
			fSelectionInProgress = false;
			fSelectionStarted = false;
		}
		public void mouseDown(MouseEvent e) {
			// Takes focus first so that key and focus-lost handling apply to this pane from the
			// first click.
			forceFocus();

			// Close any tooltip that may be open.
			removeTooltip();
			
			// Move the cursor to the Cell at the current mouse down event point.
			positionCaret(e.x, e.y);
			fCaret.setVisible(false);

			// Only the left button changes the selection. Other buttons just move the caret.
			if (e.button == 1) { // left mouse button
				
				// If shift is pressed, add to current selection
				if (((e.stateMask & SWT.SHIFT) != 0) && (fRendering.getSelection().getStart() != null)) {
					
					// if there is not a selection start address - take the current selection start
					if (fSelectionStartAddress == null)
						fSelectionStartAddress = fRendering.getSelection().getStart();
					
					// Shift-click extends from the existing anchor. If none is recorded, it reuses
					// the current selection start, so the range grows from where it began.
					fSelectionStarted = true;

					// The edit buffer is written only on a plain click. Shift-extending a
					// selection keeps pending edits in the buffer.
					appendSelection(e.x, e.y);
					
				} else {

					// write out any changes
				    ((MemoryRenderingControl) fRendering).getViewportCache().writeEditBuffer();
				            
				    // Initiate a selection
				    startSelection(e.x, e.y);
				}					
			}

		}
		public void mouseDoubleClick(MouseEvent e) {
			handleMouseDoubleClick(e);
		}
	}
	/**
	 * Continues a drag selection and dismisses a tooltip that no longer matches the cell under the
	 * pointer.
	 */
	class MemoryDataPaneMouseMoveListener implements MouseMoveListener 
	{
		public void mouseMove(MouseEvent e) 
		{
			// If a selection has been started but not yet continued then
			// continue the selection initiated in mouseDown().
			//
			if(fSelectionStarted){
				// The first move after mouseDown turns a started selection into one in progress.
				// mouseUp calls endSelection only when this flag is set.
				fSelectionInProgress = true;
				appendSelection(e.x, e.y);	
			}

        // Dismiss the tooltip if the mouse is no longer within the same
        // memory range that
        // caused the tooltip to appear.
        try 
        {
		    BigInteger cellAddress = getCellAddressAt(e.x, e.y);
		    // The pointer is outside any cell, so the tooltip is left as it is.
		    if (cellAddress == null) 
		    {
		        return;
		    }
		    
		    // Dismiss the tooltip if the mouse has moved onto a different memory
		    // row or has moved out of the rows.
		    Object toolTipData = fTooltipContentProvider.getData();
		    BigInteger toolTipAddress = null;
		    
		    if (toolTipData instanceof DataPaneTooltipData) 
		    {
		        toolTipAddress = ((DataPaneTooltipData) toolTipData).cellAddress;
		    }

		    // A tooltip whose data is not DataPaneTooltipData is never dismissed here, because
		    // toolTipAddress stays null.
		    if (toolTipAddress != null && !toolTipAddress.equals(cellAddress)) 
		    {
		        removeTooltip();
		    }
		} 
        catch (DebugException e1) 
        {
		    // If the cell address cannot be resolved, the tooltip is dropped rather than left
		    // showing stale data.
		    removeTooltip();
		}			
	}
			
}
/**
 * Hover shows a tooltip for the cell under the pointer. Leaving the pane closes it.
 */
class MemoryDataPaneMouseTrackListener implements MouseTrackListener 
{	
	public void mouseEnter(MouseEvent e) 
	{
	}
	public void mouseExit(MouseEvent e) 
	{
		// Close any tooltip that may be open.
		removeTooltip();
	}

	
	/**
	 * Builds tooltip data for the hovered cell. A DebugException leaves any existing tooltip
	 * unchanged.
	 */
	public void mouseHover(MouseEvent e) 
	{
        try 
        {

            BigInteger cellAddress = getCellAddressAt(e.x, e.y);
            if (cellAddress == null) {
                return;
            }
            
            // A symbol row and a memory row can resolve to the same cell address, so the row kind
            // is part of the tooltip's identity.
            boolean hasSymbol = hasSymbol(e.y);
            
            // Is a tooltip already showing this cell's information? If so, out.
            Object tooltipData = fTooltipContentProvider.getData();
            DataPaneTooltipData currentTooltip = null;
            
            if (tooltipData instanceof DataPaneTooltipData) 
            {
                currentTooltip = (DataPaneTooltipData) tooltipData;
            }
            
            // The same cell and the same row kind means the tooltip already shows this content.
            // Returning here avoids rebuilding it on every hover event.
            if (currentTooltip != null && currentTooltip.cellAddress.equals(cellAddress) && currentTooltip.hasSymbol == hasSymbol) 
            {
                return;
            }

            String oldMemoryData = null;
            String symbols = null;
            IMemoryItem memoryItem = null;
            // On a symbol row only the symbol text is shown, so memoryItem stays null and memory
            // analysis is reported as off.
            if (hasSymbol)
            {
                // If it is the symbol line, grab the contents of the symbol line
                symbols = ((MemoryRenderingControl) fRendering).getCellText(e.y / getCellHeight(), 1);
            }
            else
            {
                // Memory-row tooltips appear only while memory attributes are displayed.
                if (!((MemoryRendering) fRendering.getTraditionalRendering()).isMemoryAttributesDisplayed()) 
                {
                    return;
                }

                memoryItem = ((MemoryRenderingControl) fRendering).getMemoryData(cellAddress);

                if (memoryItem == null) {
                    return;
                }
                
                // If this cell has changed, display the last data value
                if (((MemoryRenderingControl) fRendering).isChanged(cellAddress)) 
                {
                    // Show last value for this cell to indicate contents were
                    // changed
                    IMemoryItem memItem = ((MemoryRenderingControl) fRendering).getMemoryArchiveData(cellAddress);
                    // With no archived item, the tooltip is still shown, but without an old value.
                    if (null != memItem) 
                    {
                        oldMemoryData = memItem.getDataValue();
                    }
                }
            }
            
            // Tooltip is new or data is for a different point. Dismiss any
            // existing tooltip. Prepare content provider data.
            //
            fTooltipContentProvider.clearData();
            // A new data object is built each time so that the address comparison in mouseMove and
            // mouseHover sees the new cell.
            DataPaneTooltipData hoverData = new DataPaneTooltipData();
            hoverData.mouseLocation = new Point(e.x, e.y);
            hoverData.cellAddress = cellAddress;
            hoverData.memoryAnalysisEnabled = memoryItem == null 
                ? false 
                        : ((MemoryRendering) fRendering.getTraditionalRendering()).isMemoryAnalysisEnabled();
            hoverData.hasSymbol = hasSymbol;
            hoverData.oldData = oldMemoryData;
            hoverData.symbols = symbols;
            fTooltipContentProvider.setData(hoverData);

            // Display tooltip
            tooltipHandler.showTooltip();
		    

		} 
        catch (DebugException e2) 
        {
		}
	}
	
}
	/**
	 * Keyboard navigation, selection and in-place editing.
	 */
	class MemoryDataPaneKeyListener implements KeyListener 
	{
		public void keyPressed(KeyEvent e) 
		{
			// Close any tooltip that may be open.
			removeTooltip();
			
			// Records the sub-cell position from before this key moves the caret.
			fOldSubCellCaretPosition = fSubCellCaretPosition;

			// Check if shift was down during the selection movement to
			// update the selection.
			if ((e.stateMask & SWT.SHIFT) != 0) {
				// Shift plus a navigation key with no selection anchors the selection at the caret
				// cell before the caret moves. The end is set after the move at the bottom of this
				// method.
				if (e.keyCode == SWT.ARROW_UP 
						 || e.keyCode == SWT.ARROW_DOWN 
						 || e.keyCode == SWT.ARROW_LEFT 
						 || e.keyCode == SWT.ARROW_RIGHT 
						 || e.keyCode == SWT.PAGE_DOWN 
						 || e.keyCode == SWT.PAGE_UP) {
					
					if (fRendering.getSelection().getStart() == null) 
					{
						// Set the new start to the next address (don't know if it should go forward or backward yet)
						((MemorySelection) fRendering.getSelection()).setStart(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, fCaretAtSymbolLine);
					}
			  	}
			}
			
			if (e.keyCode == SWT.ARROW_RIGHT) 
			{
				// With a selection, right arrow first jumps to the end of the cell, so
				// handleRightArrowKey moves to the next cell rather than one character.
				if (fRendering.getSelection().hasSelection())
					fSubCellCaretPosition = getCellCharacterCount();							
				handleRightArrowKey();
				// Without shift, an existing selection collapses to the single cell under the new
				// caret. The same rule applies to each navigation key below.
				if (fRendering.getSelection().hasSelection() && ((e.stateMask & SWT.SHIFT) == 0))
				{
					// Update the selection with the new cursor location
					((MemorySelection) fRendering.getSelection()).setStart(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
					((MemorySelection) fRendering.getSelection()).setEnd(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
				}
			} 
			else if (e.keyCode == SWT.ARROW_LEFT) 
			{
				// With a selection, left arrow starts from position 0, so handleLeftArrowKey steps
				// to the previous cell.
				if (fRendering.getSelection().hasSelection())
					fSubCellCaretPosition = 0;
				handleLeftArrowKey();
				if (fRendering.getSelection().hasSelection() && ((e.stateMask & SWT.SHIFT) == 0))
				{
					// Update the selection with the new cursor location
					fSubCellCaretPosition = 0;
					((MemorySelection) fRendering.getSelection()).setStart(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
					((MemorySelection) fRendering.getSelection()).setEnd(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
				}
			} 
			else if (e.keyCode == SWT.ARROW_DOWN) 
			{
				handleDownArrowKey();
				if (fRendering.getSelection().hasSelection() && ((e.stateMask & SWT.SHIFT) == 0))
				{
					// Update the selection with the new cursor location
					((MemorySelection) fRendering.getSelection()).setStart(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
					((MemorySelection) fRendering.getSelection()).setEnd(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
				}
			} 
			else if (e.keyCode == SWT.ARROW_UP) 
			{
				handleUpArrowKey();
				if (fRendering.getSelection().hasSelection() && ((e.stateMask & SWT.SHIFT) == 0))
				{
					// Update the selection with the new cursor location
					((MemorySelection) fRendering.getSelection()).setStart(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
					((MemorySelection) fRendering.getSelection()).setEnd(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
				}
			} 
			else if (e.keyCode == SWT.PAGE_DOWN) 
			{
				handlePageDownKey();
				if (fRendering.getSelection().hasSelection() && ((e.stateMask & SWT.SHIFT) == 0))
				{
					// Update the selection with the new cursor location
					((MemorySelection) fRendering.getSelection()).setStart(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
					((MemorySelection) fRendering.getSelection()).setEnd(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
				}
			} 
			else if (e.keyCode == SWT.PAGE_UP) 
			{
				handlePageUpKey();
				if (fRendering.getSelection().hasSelection() && ((e.stateMask & SWT.SHIFT) == 0))
				{
					// Update the selection with the new cursor location
					((MemorySelection) fRendering.getSelection()).setStart(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
					((MemorySelection) fRendering.getSelection()).setEnd(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
				}
			} 
			
			else if (e.keyCode == SWT.ESC) {
			    ((MemoryRenderingControl) fRendering).getViewportCache().clearEditBuffer();
			} 
			
			else if (e.character == SWT.CR) {
				// Enter writes pending edits and selects the next cell.
				handleCarriageReturnKey();
			} 
			
			else if (e.keyCode == SWT.TAB) {
				if ((e.stateMask & SWT.SHIFT) != 0)
					handleShiftTabKey();
				else
					handleTabKey();
			} 
			
			else if (!fCaretAtSymbolLine  && ((e.keyCode == SWT.DEL) || (e.keyCode == SWT.BS) || MemoryRenderingControl.isValidEditCharacter(e.character)))
			{
				// If there is a selection, set the caret address to the start and set the sub cell position
				// to the left to help with replacing data.
				//
				if (fRendering.getSelection().hasSelection())
				{
					// With a selection, editing starts at its lowest cell and character 0.
					// editCell then starts from an empty string, so typing replaces the cell
					// instead of overwriting one character.
					setCaretAddress(fRendering.getSelection().getLow());
					fSubCellCaretPosition = 0;
				}
				
				// A cursor position of zero at a symbol location creates
				// issues when editing data in the data pane
                editCell(fCaretAddress, fSubCellCaretPosition, e.character, e.keyCode);

                // remove the selection after editing 
                fRendering.getSelection().clear();
                
                // if this is a backspace and not at the start of the cell - do a left arrow
                if ((e.keyCode == SWT.BS) && (fSubCellCaretPosition != 0 ))
                    handleLeftArrowKey();
			}

			// Update the selection.
			if ((e.stateMask & SWT.SHIFT) != 0) {
				// Runs after the caret has moved, so the selection end follows the new caret cell.
				// The start was anchored above.
				if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.PAGE_DOWN || e.keyCode == SWT.PAGE_UP) {
					((MemorySelection) fRendering.getSelection()).setEnd(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, fCaretAtSymbolLine);
				 }
			}
		}
		public void keyReleased(KeyEvent e) {
		}
	}
	/**
	 * Focus loss either discards or writes the edit buffer, depending on the rendering's
	 * edit-buffer setting.
	 */
	class MemoryDataPaneFocusListener implements FocusListener 
	{
		public void focusLost(FocusEvent e) 
		{
			// Check what action needs to be taken when focus is lost.
			if ("saveOnEnterCancelOnFocusLost"
					.equals(((MemoryRendering) fRendering
							.getTraditionalRendering())
							.getEditBufferBehaviour())) {
				((MemoryRenderingControl) fRendering).getViewportCache().clearEditBuffer();
			} else {
				((MemoryRenderingControl) fRendering).getViewportCache().writeEditBuffer();
			}
			
			// Clearing the anchor means a later shift-click falls back to the current selection
			// start.
			fSelectionStartAddress = null;
		}
		public void focusGained(FocusEvent e) 
		{
		}
	}

	/**
	 * Both are created in the constructor. The handler reads its content from this provider.
	 */
	DataPaneTooltipContentProvider fTooltipContentProvider = null;
	TooltipHandler tooltipHandler;
	/**
	 * True when the caret is on a symbol row. In that case fCaretAddress is that row's start
	 * address and the sub-cell position is 0.
	 */
	private boolean fCaretAtSymbolLine = false;
	
	public MemoryDataPane(Rendering parent) 
	{
		super(parent);
		fTooltipContentProvider = new DataPaneTooltipContentProvider(this);
		tooltipHandler = new TooltipHandler(this);
		tooltipHandler.setContentProvider(fTooltipContentProvider);
		addMouseTrackListener(new MemoryDataPaneMouseTrackListener());
	}
	protected MouseListener createMouseListener() 
	{
		return new MemoryDataPaneMouseListener();
	}
	protected MouseMoveListener createMouseMoveListener() 
	{
		return new MemoryDataPaneMouseMoveListener();
	}
	protected FocusListener createFocusListener() 
	{
		return new MemoryDataPaneFocusListener();
	}
	protected KeyListener createKeyListener() 
	{
		return new MemoryDataPaneKeyListener();
	}
	/**
	 * Number of characters in one data cell at the current radix and column size. It bounds
	 * fSubCellCaretPosition.
	 */
	protected int getCellCharacterCount() 
	{
		return ((MemoryRenderingControl) fRendering).getDataPaneCharactersPerColumn();
	}
    @Override
    public Point computeSize(int wHint, int hHint) 
    {
        // Width covers the visible columns plus the render spacing. For example, 8 columns of 40
        // px and spacing 10 give 330. The height is a fixed 100.
        return new Point(
             ((MemoryRenderingControl) fRendering).getVisibleColumnCount() * getCellWidth()
             + ((MemoryRenderingControl) fRendering).getRenderSpacing(),
                100); // TODO: find proper height based on font size and row number
    }

	/**
	 * Byte-based colouring. The foreground is set only if at least one byte is readable or
	 * writable. An edited byte wins over a changed one. An empty array counts as readable,
	 * writable, unchanged and unedited.
	 */
	protected void applyCustomColor(GC gc, MemoryByte[] cell, int column) 
	{
		boolean readable = true, writable = true;
		for (int i = 0; i < cell.length; i++) 
		{
			if (!cell[i].isReadable()) 
			{
				readable = false;
			}
			if (!cell[i].isWritable()) 
			{
				writable = false;
			}
		}
		boolean changed = false;
		for (int i = 0; i < cell.length; i++) 
		{
			if (cell[i].isChanged()) 
			{
				changed = true;
				break;
			}
		}
		boolean edited = false;
		for (int i = 0; i < cell.length; i++) 
		{
			if ((cell[i] instanceof IMemoryByte) && ((IMemoryByte) cell[i]).isEdited()) 
			{
				edited = true;
				break;
			}
		}
		if (readable || writable) 
		{
			if (edited) {
				gc.setForeground(fRendering.getTraditionalRendering().getColorEdit());
			} else if (changed) {
				gc.setForeground(fRendering.getTraditionalRendering().getColorChanged());
			} else {
				gc.setForeground(fRendering.getTraditionalRendering().getColorText());
			}
		}
		// The background is always reset, even when the foreground was left as it was.
		gc.setBackground(fRendering.getTraditionalRendering().getColorBackground());
	}

	/*
	 * Returns the GC (graphic context) for the cell at the given address.
	 * The caller should dispose of the GC.
	 */
	public GC getColor(BigInteger cellAddress, boolean symbolCell)
	{
		// The GC is returned even if fetching memory data throws, so the caller must dispose it in
		// every case.
		GC gc = null;
		try
		{
			gc = new GC(PlatformUI.getWorkbench().getDisplay());
			IMemoryItem memoryData = null;
			if (!symbolCell)
				memoryData = ((MemoryRenderingControl) fRendering).getMemoryData(cellAddress);
			setColor(gc, cellAddress, symbolCell, memoryData);
		}
		catch (DebugException e) { /* ignored */ }
		return gc;
	}
	
	/*
	 * Sets the GC foreground and background color based on selection status, status of symbol, etc.
	 * The GC foreground and background color should be set by this method, as it's called by both
	 * doPaintData() and getColor(). 
	 */
	protected void setColor(GC gc, BigInteger cellAddress, boolean symbolCell, IMemoryItem memoryData) throws DebugException 
	{
		// The selection range is half-open. getHigh is one cell past the last selected cell.
		BigInteger lowSelection = fRendering.getSelection().getLow();
		boolean isLowSelectionSymbolCell = ((MemorySelection) fRendering.getSelection()).isLowSelectionSymbolCell();
		boolean isHighSelectionSymbolCell = ((MemorySelection) fRendering.getSelection()).isHighSelectionSymbolCell();
		BigInteger highSelection = fRendering.getSelection().getHigh();

		// High selection is one past the actual selection, so decrement it
		if (highSelection != null)
			highSelection = highSelection.subtract(BigInteger.valueOf(fRendering.getAddressesPerColumn()));
		
		boolean selected = fRendering.getSelection().isSelected(cellAddress);
		
		// A symbol row and the first data cell can share an address. Only the row where the
		// selection actually started or ended is highlighted. Without these checks, both rows at a
		// boundary address would show as selected.
		if (symbolCell) 
		{
			if (selected && lowSelection.equals(cellAddress) && 
					isLowSelectionSymbolCell == false) 
			{
				selected = false;
			}
		} 
		else
		{
			// highSelection is non-null here because selected was true.
			if (selected && highSelection.equals(cellAddress) && 
					isHighSelectionSymbolCell == true) 
			{
				selected = false;
			}
		}
		
		if (selected) 
		{
			gc.setBackground(fRendering.getTraditionalRendering().getColorSelection());
			gc.setForeground(fRendering.getTraditionalRendering().getColorBackground());
		}
		
		// Set the background and foreground colors for this cell.
		//
		else 
		{
			gc.setBackground(fRendering.getTraditionalRendering().getColorBackground());
			if (symbolCell)
			{
				gc.setForeground(((MemoryRendering) fRendering.getTraditionalRendering()).getColorLabel());
			}
			else
			{
				// For data cells, the colour depends on access, the edit buffer, the changed
				// state, the memory level and analysis flags. This requires a non-null memoryData.
				boolean changed = ((MemoryRenderingControl) fRendering).isChanged(cellAddress);
				applyCustomColor(gc, cellAddress, memoryData, changed);
			}
		}
	}

	/**
	 * Draw the passed symbol string into the provided graphics contexts.
	 *
	 * @param gc
	 * @param cellAddress
	 * @param symbolString
	 * @param xPaintStart
	 * @param yPaintStart
	 * @param cellWidth
	 * @param cellHeight
	 * @throws DebugException
	 */
	private void drawSymbol(GC gc, BigInteger cellAddress, String symbolString, 
			 int xPaintStart,  int yPaintStart,  int cellWidth,  int cellHeight) throws DebugException
	{
		
		// Get the color needed to paint the cell and paint a box in that color.
		// This ensures the highlight / selection color is set if needed.
		//
		setColor(gc, cellAddress, true, null);
		gc.fillRectangle(xPaintStart, yPaintStart, cellWidth, cellHeight);
		
		// TODO Add code here to handle symbols that are really long
		// (maybe they get a box the same height (has multiple rows)?)
		
		gc.drawText(symbolString, 
				xPaintStart,
				yPaintStart + ((MemoryRenderingControl) fRendering).getCellTopBottonPadding());
		
	}

	/**
	 * Draw the cell data into the provided graphics contexts.
	 * 
	 * @param gc
	 * @param cellAddress
	 * @param xPaintStart
	 * @param yPaintStart
	 * @param cellWidth
	 * @param cellHeight
	 * @param memoryData
	 * @throws DebugException 
	 */
	 
	private void drawData(GC gc, 
						 BigInteger cellAddress, 
						 int xPaintStart, 
						 int yPaintStart, 
						 int cellWidth, 
						 int cellHeight,
						 IMemoryItem memoryData
						) throws DebugException
	{
		
		// Get the color needed to paint the cell and paint a box in that color
		// This ensures the highlight selection color is set if needed.
		//
		setColor(gc, cellAddress, false, memoryData);
		// The background is filled before the text so that selection and cache-level colours cover
		// the full cell, not only the glyphs.
		gc.fillRectangle(xPaintStart, yPaintStart, cellWidth, cellHeight);
		
		// Create the string to display in the cell.
		// default value is the value from the cache
		String cellString = null;
		
		// If there is a value in the edit buffer, then override the default
		if (((MemoryRenderingControl) fRendering).getViewportCache().containsEditedCell(cellAddress))
		{
			cellString = ((MemoryRenderingControl) fRendering).getEditedMemoryValue(cellAddress);
		}
		else 
		{
			cellString = memoryData.getDataValue();
		}

		gc.drawText(cellString, 
						xPaintStart + fRendering.getCellPadding(),
						yPaintStart + ((MemoryRenderingControl) fRendering).getCellTopBottonPadding() );
	}

	/**
	 * Use the MemoryItemData to help figure out what colors to use when painting 
	 * cell content.  Specifically
	 * highlighting changed cells,
	 * cells in edit buffer, 
	 * cells not in cache (memory levels), 
	 * cells with memory analysis data
	 * @param gc
	 * @param cellAddress
	 * @param memoryData
	 * @param isChanged
	 */
	protected void applyCustomColor(GC gc, BigInteger cellAddress, IMemoryItem memoryData, boolean isChanged) 
	{
		// Readable and writable both require an OK error code. Writable also requires the item not
		// to be read-only. Only cells that are neither get the inaccessible colour.
		boolean readable = memoryData.getErrorCode() == EnumMemoryServerErrorCodes.OK;
		boolean writable = memoryData.getErrorCode() == EnumMemoryServerErrorCodes.OK && 
							memoryData.isReadOnly() == false;
		EnumMemoryLevelIndex memoryLevel = memoryData.getMemoryLevelIndex();
		
		// determine if this memory is in the cache's edit buffer
		boolean edited = ((MemoryRenderingControl) fRendering).getViewportCache().containsEditedCell(cellAddress);

		// Inaccessible, edited, changed and default cells each use their own
		// text color.
		//
		if (!readable && !writable) {
			gc.setForeground(((MemoryRendering) fRendering.getTraditionalRendering()).getColorInaccessible());
		} else if (edited) {
			gc.setForeground(fRendering.getTraditionalRendering().getColorEdit());			
		} else if (isChanged) {
			gc.setForeground(fRendering.getTraditionalRendering().getColorChanged());						
		} else {
			gc.setForeground(fRendering.getTraditionalRendering().getColorText());			
		}
		
		//========================================
		// Set the background color based on cache / memory Level status.
		//========================================
		gc.setBackground(((MemoryRendering) fRendering.getTraditionalRendering()).getCacheLevelHightColor(memoryLevel));

		// Set the font - dependent on memory analysis mode
		if (memoryData.isFlaggedByMemoryAnalysis())
		{
			gc.setFont(((MemoryRendering) fRendering.getTraditionalRendering()).getMemoryAnalysisFont());
		}
		else {
			gc.setFont(fRendering.getFont());
		}
	}
	
	/**
	 * Paints every visible row of the content viewer. Symbol rows draw one label. Memory rows draw
	 * the visible columns and the caret.
	 */
	protected void doPaintData(PaintEvent e) 
	{
		GC gc = e.gc;
		gc.setFont(fRendering.getFont());
		long startTime = System.currentTimeMillis();
		int cellHeight = getCellHeight();
		int cellWidth = getCellWidth();
		// Rows that are only partly visible are not counted, because integer division floors. For
		// example, a height of 95 with 20 px cells gives 4 rows.
		fRowCount = getBounds().height / cellHeight;
		
		Vector<MemoryRenderingContentViewerRow> theContentViewer = ((MemoryRenderingControl) fRendering).getContentViewer();
		
		// The content viewer is locked, then the viewport cache, in that nesting order. Other code
		// that takes both locks must use the same order to avoid a deadlock.
		synchronized (theContentViewer) {
		    try
            {
		        // If the number of rows to paint is greater than 0 and the content viewer is empty
		        // then build the content viewer.
		        //
		        if (fRowCount > 0)
		        {
		            // Builds the rows lazily on the first paint that has room for at least one
		            // row.
		            if (theContentViewer.isEmpty())
		            {
		                ((MemoryRenderingControl) fRendering).buildContentViewer();
		            }
		        }
		        
                IViewportCache viewPortCache = ((MemoryRenderingControl) fRendering).getViewportCache();
                
                synchronized (viewPortCache)
                {

                    // Display all of the rows in the content viewer
                    // from the first row to the last row.
                    //
                    for (int row = 0; (row < fRowCount) && (row < theContentViewer.size()); row++) 
                    {
                        // Each row from the content viewer is a symbol or memory row
                        MemoryRenderingContentViewerRow viewContent = theContentViewer.get(row);
                        
                        BigInteger rowAddress= viewContent.getStartAddress();
                        
                        // If getSymbolString doesn't return a value then this must be a memory
                        // row.
                        if (viewContent.getSymbolString() == null)
                        {
                            int firstCol = ((MemoryRenderingControl) fRendering).getFirstVisibleColumn();
                            int lastCol = firstCol + ((MemoryRenderingControl) fRendering).getVisibleColumnCount();
                            // Rows shorter than the view stop early. For example, first column 2
                            // with 8 visible columns gives 10, and a row of 8 cells limits it to
                            // 8.
                            if (lastCol > viewContent.getNumberOfDataCells())
                            {
                                lastCol = viewContent.getNumberOfDataCells();
                            }
                            
                            // Paint the cells across this row
                            // All rows are memory rows here.
                            for (int col = firstCol; col < lastCol; col++) // all memory data columns
                            {
                                // Default text color
                                gc.setForeground(fRendering.getTraditionalRendering().getColorText());
    
                                // Cell address is the row start plus the column times addresses
                                // per column. For example, 0x1000 + 3 * 4 = 0x100C.
                                BigInteger cellAddress = rowAddress.add(BigInteger.valueOf(col * fRendering.getAddressesPerColumn()));
                                IMemoryItem memoryItem = ((MemoryRenderingControl) fRendering).getMemoryData(cellAddress);
    
                                // Cells across the columns that need to be drawn are
                                //   "col" firstCol to lastCol which is drawn at position 0 to (col - firstCol)
                                drawData(gc, 
                                         cellAddress,
                                         cellWidth * (col - firstCol) +  fRendering.getCellPadding(),
                                         cellHeight * row, 
                                         cellWidth, 
                                         cellHeight, 
                                         memoryItem);
                             
                                // If at the beginning of a cache line, and line demarcation is enabled,
                                // then draw the line
                                if (memoryItem.isStartOfLineOfMemory() && (((MemoryRendering)fRendering.getTraditionalRendering()).isCacheBoundaryMarkerModeEnabled()) )
                                {
                                    int x1 = cellWidth * (col - firstCol);
                                    int y1 = cellHeight * row;
                                    int x2 = x1;
                                    int y2 = y1 + cellHeight - ((MemoryRenderingControl) fRendering).getCellTopBottonPadding();
                                    int x3 = x1 + cellWidth - fRendering.getCellPadding();
                                    int y3 = y1;
                                    
                                    // Create an upside-down 'L' bracket to demark the start of the cache line.
    								int[] polyPoints = new int[] {x2, y2, x1, y1, x3, y3};
    								gc.setBackground(fRendering.getTraditionalRendering().getColorBackground());
    								gc.drawPolyline(polyPoints);
                                }
                                
                                // Check if cell caret is in this cell and draw it
                                // If the caret is one of the cells it needs to be made visible and set the location
                                //
                                BigInteger cellAddressEnd = cellAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn()));
                                // The end address is inclusive, so a caret anywhere inside a
                                // multi-address cell is found. For example, a cell at 0x100 with 4
                                // addresses per column covers 0x100 to 0x103.
                                cellAddressEnd = cellAddressEnd.subtract(BigInteger.valueOf(1));
                                // Only positions the caret. Caret visibility is handled by the
                                // mouse listener.
                                if (fCaretEnabled && (cellAddress.compareTo(fCaretAddress) <= 0) && (cellAddressEnd.compareTo(fCaretAddress) >= 0) && (fCaretAtSymbolLine == false))
                                {
                                    // Caret found
                                    // Compute position of the caret within the cell.
                                    int x = cellWidth * (col - firstCol) +  fRendering.getCellPadding() + (fSubCellCaretPosition * getCellCharacterWidth());
                                    int y = cellHeight * row + ((MemoryRenderingControl) fRendering).getCellTopBottonPadding();
                                    fCaret.setLocation(x, y);
                                }
                                
                                if (fRendering.isDebug())
                                {
                                    // Draw an empty rectangle around this cell.
                                    gc.drawRectangle(cellWidth * (col - firstCol) + fRendering.getCellPadding(), 
                                            cellHeight * row + ((MemoryRenderingControl) fRendering).getCellTopBottonPadding(), 
                                            cellWidth, 
                                            cellHeight);
                                }
                            }
                        }
                        else
                        {
                            drawSymbol(gc, 
                                    rowAddress,
                                    viewContent.getSymbolString(),
                                    fRendering.getCellPadding(),
                                    cellHeight * row, 
                                    cellWidth, cellHeight); 

                               // Check if cell caret is in this symbol cell to draw it.
                               // If the caret is found it needs to be made visible and set the location
                               //
                               if (fCaretEnabled && fCaretAtSymbolLine && rowAddress.compareTo(fCaretAddress) == 0)
                               {
                                   // Caret found.
                                   int x = fRendering.getCellPadding();
                                   int y = cellHeight * row + ((MemoryRenderingControl) fRendering).getCellTopBottonPadding();
                                   fCaret.setLocation(x, y);
                               }                       
                        }
                    
                    } // end of for all rows.
                } // end of synchronization with viewport cache
            } 
            catch (Exception ex)
            {
                // Any failure while painting is logged and ends this paint. The locks are released
                // when the synchronized blocks exit.
                fRendering.logError(TraditionalRenderingMessages.getString("TraditionalRendering.FAILURE_PAINT"), ex); //$NON-NLS-1$
            }
		} // end of synchronized with theContentViewer.
			
		if (CCSDebugUIPlugin.TRACE__MEMORY_VIEW)
		{
			// Indicate the time it took to do the rendering.
			long renderTime = System.currentTimeMillis() - startTime;
			System.out.println("Memory Rendering: doPaintData() took " + renderTime + "ms"); 
		}
	} 
	
	/**
	 * Update the caret position
	 * @param x
	 * @param y
	 */
	protected void positionCaret(int x, int y) 
	{
		try {
			BigInteger cellAddress = getCellAddressAt(x, y);
			if (cellAddress == null) {
				return;
			}
			
			boolean atSymbolLine = ((MemoryRenderingControl) fRendering).isSymbolRow(y / getCellHeight());
			
			Point cellPosition = getCellLocation(cellAddress, atSymbolLine);
			if (cellPosition == null) {
				return;
			}
			
			/** symbol line is zero, memory data is a number */
			int caretPositionWithinCell = 0;
			if (!atSymbolLine) {
				// Example: a cell at x=40, a click at x=57 and 8 px characters give position 2.
				int cellCaretPosition = x - cellPosition.x;
				
				// Snap to the caret grid line
				caretPositionWithinCell = cellCaretPosition / getCellCharacterWidth();
				// Check if cursor needs to go to next cell
				if (caretPositionWithinCell == getCellCharacterCount()){
					// A click past the last character snaps to character 0 of the next cell. If
					// that cell has no location, the caret is not moved.
					cellAddress = cellAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn()));
					caretPositionWithinCell = 0;
					cellPosition = getCellLocation(cellAddress, false);
				}
			}
					
			if (cellPosition != null) {
				fCaret.setLocation(cellPosition.x + caretPositionWithinCell*getCellCharacterWidth(), cellPosition.y);
				fCaretAddress = cellAddress;
				fSubCellCaretPosition = caretPositionWithinCell;
				fCaretAtSymbolLine = atSymbolLine;
				
				
				// Set the current address of the rendering caret to the beginning of the cell.
				setCaretAddress(fCaretAddress);
			}
		} catch (Exception ex) {
			fRendering.logError(TraditionalRenderingMessages.getString("TraditionalRendering.FAILURE_POSITION_CURSOR"), ex); //$NON-NLS-1$
		}
	}
	/**
	 * 
	 * @param y The y value of the selected point.
	 * @return true if the row at the given point is a symbol row
	 */

	private boolean hasSymbol(int y)
	{
		// Row index is y divided by cell height, floored. This matches the row arithmetic used in
		// painting.
		return (((MemoryRenderingControl) fRendering).isSymbolRow(y / getCellHeight()));
	}
	
	private BigInteger getCellAddressAt(int x, int y) throws DebugException
	{
		// Locate the cell on which the mouse pointer resides using
		//  it's location in the row and the content viewer.
		return ((MemoryRenderingControl) fRendering).getCellAddressAt(y / getCellHeight(), x / getCellWidth());		
	}
	
	/**
	 * An overloaded version of getCellLocation() that uses the row type (symbol or memory) of the current caret.
	 * @param cellAddress
	 * @return
	 */
	protected Point getCellLocation(BigInteger cellAddress)
	{
		// Uses the caret's row kind, because a symbol row and a data cell can share an address.
		return getCellLocation(cellAddress, fCaretAtSymbolLine);
	}
	
	/**
	 * Wrapper to provide data from subclass to superclass
	 * @param cellAddress the address of the cell from which a location should be derived.
	 * @param atSymbolLine true if the cell is in a symbol row
	 * @return
	 */
	protected Point getCellLocation(BigInteger cellAddress, boolean atSymbolLine) 
	{
		return ((MemoryRenderingControl) fRendering).getCellLocation(cellAddress, getCellHeight(), getCellWidth(), atSymbolLine);
	}
	
	
	/**
	 * start a new selection
	 * 
	 * @param x 				x-value where the mouse is clicked
	 * @param y					y-value where the mouse is clicked
	 */
	protected void startSelection(int x, int y) {
		// Records the anchor cell and character, then starts a one-cell selection. A click outside
		// any cell changes nothing.
		try {
	        int rowIndex = y / getCellHeight();
	        BigInteger cellAddress = getCellAddressAt(x, y);
	        boolean atSymbolLine = ((MemoryRenderingControl) fRendering).isSymbolRow(rowIndex);
	        
			if (cellAddress != null) {
				
				fSelectionStartAddress = cellAddress;
				
				// caret position within cell
				Point cellPosition = getCellLocation(cellAddress, atSymbolLine);

				if (cellPosition != null) {
					if (atSymbolLine)
					{
						fSelectionStartAddressSubPosition = 0;
					}
					else
					{
						int cellCaretPosition = x - cellPosition.x;
						// Snap to the caret grid line
						fSelectionStartAddressSubPosition = cellCaretPosition / getCellCharacterWidth();
					}
				}
								
				// (re) initialize the selection
				fRendering.getSelection().clear();
				
				// positioning of the selection start
				//
				// Set the new start such that the start is one past the highest address in the selection.
				((MemorySelection) fRendering.getSelection()).setStart(cellAddress.add(
							BigInteger.valueOf(fRendering.getBytesPerColumn() / fRendering.getAddressableSize())), 
								cellAddress, 
							atSymbolLine);
				
				fSelectionStarted = true;
				}
		} 
		catch (DebugException e) 
		{
			fRendering.logError(TraditionalRenderingMessages.getString("TraditionalRendering.FAILURE_START_SELECTION"), e); //$NON-NLS-1$
		}
	}
	
	/**
	 * end a selection
	 * 
	 * @param x, y
	 * 				mouse pointer location where the user releases the mouse
	 */
	protected void endSelection(int x, int y) 
	{
		// do the same as in append selection
		appendSelection(x, y);

		// Ends a drag. fSelectionStarted is cleared by the mouse listener.
		fSelectionInProgress = false;	
	}
	
	/**
	 * Append the current mouse pointer location to the current selection
	 * 
	 * @param x 				x-value where the mouse is clicked
	 * @param y					y-value where the mouse is clicked
	 */
	protected void appendSelection(int x, int y) 
	{
		
		// validate that the start and end are specified
		// Check end value. End can be the same (or less) in case no
		// new value has been selected. If a new end value has been set is
		// checked afterwards.
		//
		try 
		{
			
			// With no anchor there is nothing to extend. The focus-lost handlers clear the anchor.
			if (fSelectionStartAddress == null)
				return;
			
	        int rowIndex = y / getCellHeight();
			BigInteger cellAddress = getCellAddressAt(x, y);
			if (cellAddress == null) 
			{
				return;
			}
			
			boolean atSymbolLine = ((MemoryRenderingControl) fRendering).isSymbolRow(rowIndex);
			
			
			if (cellAddress.compareTo(fSelectionStartAddress) == 0)
			{
				Point cellPosition = getCellLocation(cellAddress, atSymbolLine);
				
				if (cellPosition != null)
				{
					int cellCaretPosition = x - cellPosition.x;
					int subCellPosition = cellCaretPosition / getCellCharacterWidth();
					// In the anchor cell, a drag counts as a selection only if it moves more than
					// a quarter of the cell's characters. For example, with 8 characters it must
					// move at least 3.
					if (Math.abs(subCellPosition - fSelectionStartAddressSubPosition) > (getCellCharacterCount() / 4))
					{
						//In case that the mouse is released within the same cell where it was 
						//selected and there is a character offset between them, a selection
						//will be created in the hovered cell.
						((MemorySelection) fRendering.getSelection()).setEnd(cellAddress.add(
								BigInteger.valueOf(fRendering.getAddressesPerColumn())), cellAddress, atSymbolLine);
					}
					else
					{
						//In case that the mouse is released within the same cell no selection 
						//will be made.
						((MemorySelection) fRendering.getSelection()).setEnd(null,null);
					}
				}
			}
			else
			{
				// In case that the mouse is over a different cell the selection
				// is extended onto the hovered cell.
				((MemorySelection) fRendering.getSelection()).setEnd(cellAddress.add(
						BigInteger.valueOf(fRendering.getAddressesPerColumn())), cellAddress, atSymbolLine);
			}
	        if (fRendering.getSelection().getEnd() != null)
	        {
        		// The caret follows the exclusive end, so it sits on the cell just after the last
        		// selected one.
        		fCaretAddress = fRendering.getSelection().getEnd();
        		fSubCellCaretPosition = 0;
	        }
			updateCaret();
		} 
		catch (DebugException e) 
		{
			fRendering.logError(TraditionalRenderingMessages.getString("TraditionalRendering.FAILURE_APPEND_SELECTION"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Writes pending edits, then selects the caret cell as a one-cell range.
	 */
	protected void handleCarriageReturnKey() 
	{
		// write out any changes
	    ((MemoryRenderingControl) fRendering).getViewportCache().writeEditBuffer();
		
		// select the next address
		((MemorySelection) fRendering.getSelection()).setStart(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
		((MemorySelection) fRendering.getSelection()).setEnd(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
	}
	
	protected void handleTabKey() 
	{
		// write out any changes
	    ((MemoryRenderingControl) fRendering).getViewportCache().writeEditBuffer();
		
		// place the cursor at the end of the cell
		fSubCellCaretPosition = getCellCharacterCount();
		
		// a right arrow takes us to the next address
		handleRightArrowKey();
		
		// select the next address
		((MemorySelection) fRendering.getSelection()).setStart(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
		((MemorySelection) fRendering.getSelection()).setEnd(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
	}
	
	protected void handleShiftTabKey() 
	{
		// write out any changes
	    ((MemoryRenderingControl) fRendering).getViewportCache().writeEditBuffer();
		
		// a left arrow to the start of the cell takes us to the previous address
		handleLeftArrowKey(true);
		
		// select the previous address
		((MemorySelection) fRendering.getSelection()).setStart(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
		((MemorySelection) fRendering.getSelection()).setEnd(fCaretAddress.add(BigInteger.valueOf(fRendering.getAddressesPerColumn())), fCaretAddress, false);
	}

	/**
	 * Moves the caret one character right. Past the cell's end, or from a symbol row, it moves to
	 * the next cell or row, scrolling down when at the last row.
	 */
	protected void handleRightArrowKey() 
	{
		fSubCellCaretPosition++;
		if ((fSubCellCaretPosition >= getCellCharacterCount()) || (fCaretAtSymbolLine))
		{
			fSubCellCaretPosition = 0;

			// A symbol row keeps its address, because the data cell that follows starts at the
			// same address.
			BigInteger caretAddress = 
				fCaretAtSymbolLine ? fCaretAddress : 
					fCaretAddress.add(BigInteger.valueOf(getNumberOfBytesRepresentedByColumn() / fRendering.getAddressableSize()));

			Vector<MemoryRenderingContentViewerRow> theContentViewer = ((MemoryRenderingControl) fRendering).getContentViewer();
			
			synchronized(theContentViewer)
			{
				MemoryRenderingContentViewerRow caretRow = ((MemoryRenderingControl) fRendering).getContentVieweRowByAddress(fCaretAddress, fCaretAtSymbolLine);
				
				if (caretRow != null)
				{
					// Offset of the new address within the row. At or beyond cells times addresses
					// per column, it lies in the following row.
					int caretRowPos = caretAddress.subtract(caretRow.getStartAddress()).intValue();
					
					if (caretRowPos >= (caretRow.getNumberOfDataCells() * fRendering.getAddressesPerColumn()))
					{
						//Move the caret to the next row
						int caretRowIndex = theContentViewer.indexOf(caretRow) + 1;
						if (caretRowIndex >= theContentViewer.size())
						{
							((MemoryRenderingControl) fRendering).handleDownArrow(1);
							
							// handleDownArrow rebuilds the rows. The new last row is taken as the
							// caret row.
							caretRow = theContentViewer.lastElement();
						}
						else
						{
							caretRow = theContentViewer.get(caretRowIndex);
						}
						fCaretAtSymbolLine = caretRow.getSymbolString() != null;
					}
					MemoryRenderingContentViewerRow lastContentRow = theContentViewer.lastElement();
					
					// One past the last address shown in the view.
					BigInteger maxAddress = lastContentRow.getStartAddress().add(
							BigInteger.valueOf(lastContentRow.getNumberOfDataCells() * fRendering.getAddressesPerColumn()));
					
					// Do the ranges check out for this address
					if (fCaretAtSymbolLine)
					{
						fSubCellCaretPosition = 0;
						caretAddress = caretRow.getStartAddress();
					}
					else if (caretAddress.compareTo(maxAddress) >= 0)
					{
						// Already at the last cell; keep the caret at its end.
						fSubCellCaretPosition = getCellCharacterCount() - 1;
						caretAddress = fCaretAddress;
					}
					
					// The horizontal scroll is adjusted only if the caret actually changed cells.
					if (caretAddress.compareTo(fCaretAddress) != 0)
					{
						setCaretAddress(caretAddress);
						int columnIndex = (caretAddress.subtract(caretRow.getStartAddress())).intValue() / fRendering.getAddressesPerColumn();
						makeColumnVisible(columnIndex);
					}
				}
			}
	
		}
		
		updateCaret();
	}

	protected void handleLeftArrowKey() 
	{
		handleLeftArrowKey(false);
	}
	
	/**
	 * Moves the caret one character left, crossing into the previous cell or row, and scrolling up
	 * when at the top. With moveToStartOfCell, it ends at character 0.
	 */
	protected void handleLeftArrowKey(boolean moveToStartOfCell) 
	{
		fSubCellCaretPosition--;
		if (fSubCellCaretPosition < 0) 
		{
			// Crossing left lands on the last character of the previous cell.
			fSubCellCaretPosition = getCellCharacterCount() - 1;

			Vector<MemoryRenderingContentViewerRow> theContentViewer = ((MemoryRenderingControl) fRendering).getContentViewer();
			
			synchronized(theContentViewer)
			{
				MemoryRenderingContentViewerRow caretRow = ((MemoryRenderingControl) fRendering).getContentVieweRowByAddress(fCaretAddress, fCaretAtSymbolLine);
				
				if (caretRow != null)
				{
					BigInteger caretAddress = 
						fCaretAddress.subtract(BigInteger.valueOf(getNumberOfBytesRepresentedByColumn() / fRendering.getAddressableSize()));
					int caretRowPos = caretAddress.subtract(caretRow.getStartAddress()).intValue();
					
					// A negative offset means the previous address is before this row, so the
					// previous row holds the caret.
					if (caretRowPos < 0)
					{
						//Move the caret to the previous row
						int caretRowIndex = theContentViewer.indexOf(caretRow) - 1;
						if (caretRowIndex < 0)
						{
							((MemoryRenderingControl) fRendering).handleUpArrow(1);
							
							caretRow = theContentViewer.firstElement();
						}						
						else
						{
							caretRow = theContentViewer.get(caretRowIndex);
						}
						fCaretAtSymbolLine = caretRow.getSymbolString() != null;
					}
					// On a symbol row, or before the first row shown, the address is kept and the
					// position becomes 0.
					if (fCaretAtSymbolLine || 
							(caretAddress.compareTo(theContentViewer.firstElement().getStartAddress()) < 0))
					{
						fSubCellCaretPosition = 0;
					}
					else
					{
						setCaretAddress(caretAddress);
						int columnIndex = (caretAddress.subtract(caretRow.getStartAddress())).intValue() / fRendering.getAddressesPerColumn();
						makeColumnVisible(columnIndex);
					}
				}
			}
		}

		if (moveToStartOfCell)
			fSubCellCaretPosition = 0;
		
		updateCaret();
	}

	/**
	 * Moves to the same column in the next row. It scrolls down one row when already at the
	 * bottom.
	 */
	protected void handleDownArrowKey() {
		Point point = getCellLocation(fCaretAddress, fCaretAtSymbolLine);
		
		if (point == null)
			return;
		
		// The column comes from the caret's pixel x. This is relative to the visible columns, not
		// to the row's first cell.
		int col = point.x / getCellWidth();
		
		Vector<MemoryRenderingContentViewerRow> theContentViewer = ((MemoryRenderingControl) fRendering).getContentViewer();
		
		synchronized(theContentViewer)
		{
			MemoryRenderingContentViewerRow caretRow = ((MemoryRenderingControl) fRendering).getContentVieweRowByAddress(fCaretAddress, fCaretAtSymbolLine);

			if (caretRow != null)
			{
				BigInteger caretAddress = null;
				
				int caretRowIndex = theContentViewer.indexOf(caretRow) + 1;
				
				if (caretRowIndex >= theContentViewer.size())
				{
					((MemoryRenderingControl) fRendering).handleDownArrow(1);
					caretRow = theContentViewer.lastElement();
				}
				else
				{
					caretRow = theContentViewer.get(caretRowIndex);
				}
				
				fCaretAtSymbolLine = caretRow.getSymbolString() != null;
				
				if (fCaretAtSymbolLine)
				{
					caretAddress = caretRow.getStartAddress();
					fSubCellCaretPosition = 0;
				}
				else if (col >= caretRow.getNumberOfDataCells())
				{
					caretAddress = caretRow.getStartAddress().add(
							BigInteger.valueOf((caretRow.getNumberOfDataCells() - 1) * fRendering.getAddressesPerColumn()));
					fSubCellCaretPosition = getCellCharacterCount() - 1;
				}
				else
				{
					caretAddress = caretRow.getStartAddress().add(BigInteger.valueOf(col * fRendering.getAddressesPerColumn()));
				}
				setCaretAddress(caretAddress);
				int columnIndex = (caretAddress.subtract(caretRow.getStartAddress())).intValue() / fRendering.getAddressesPerColumn();
				makeColumnVisible(columnIndex);
			}
		}
		updateCaret();
	}

	/**
	 * Moves to the same column in the previous row. It scrolls up one row when already at the top.
	 */
	protected void handleUpArrowKey() {
		Point point = getCellLocation(fCaretAddress, fCaretAtSymbolLine);
		
		if (point == null)
			return;
		
		int col = point.x / getCellWidth();
		
		Vector<MemoryRenderingContentViewerRow> theContentViewer = ((MemoryRenderingControl) fRendering).getContentViewer();
		
		synchronized(theContentViewer)
		{
			MemoryRenderingContentViewerRow caretRow = ((MemoryRenderingControl) fRendering).getContentVieweRowByAddress(fCaretAddress, fCaretAtSymbolLine);

			if (caretRow != null)
			{
				BigInteger caretAddress = null;
				
				int caretRowIndex = theContentViewer.indexOf(caretRow) - 1;
				
				if (caretRowIndex < 0)
				{
					((MemoryRenderingControl) fRendering).handleUpArrow(1);
					caretRow = theContentViewer.firstElement();
				}
				else
				{
					caretRow = theContentViewer.get(caretRowIndex);
				}
				
				fCaretAtSymbolLine = caretRow.getSymbolString() != null;
				
				if (fCaretAtSymbolLine)
				{
					caretAddress = caretRow.getStartAddress();
					fSubCellCaretPosition = 0;
				}
				else if (col >= caretRow.getNumberOfDataCells())
				{
					caretAddress = caretRow.getStartAddress().add(
							BigInteger.valueOf((caretRow.getNumberOfDataCells() - 1) * fRendering.getAddressesPerColumn()));
					fSubCellCaretPosition = getCellCharacterCount() - 1;
				}
				else
				{
					caretAddress = caretRow.getStartAddress().add(BigInteger.valueOf(col * fRendering.getAddressesPerColumn()));
				}
				setCaretAddress(caretAddress);
				int columnIndex = (caretAddress.subtract(caretRow.getStartAddress())).intValue() / fRendering.getAddressesPerColumn();
				makeColumnVisible(columnIndex);
			}
		}
		updateCaret();
	}
	
	/**
	 * Scrolls a page, then puts the caret in the same column on the last row shown.
	 */
	protected void handlePageDownKey() {
		Point point = getCellLocation(fCaretAddress, fCaretAtSymbolLine);
		
		if (point == null)
			return;
		
		// The caret's screen row is passed to the scroll so the page offset can account for it.
		int row = point.y / getCellHeight();
		int col = point.x / getCellWidth();
		
		((MemoryRenderingControl) fRendering).handleScrollPageDown(row);
		
		Vector<MemoryRenderingContentViewerRow> theContentViewer = ((MemoryRenderingControl) fRendering).getContentViewer();
		
		synchronized(theContentViewer)
		{
			BigInteger caretAddress = null;
			
			MemoryRenderingContentViewerRow caretRow = theContentViewer.lastElement();
			
			fCaretAtSymbolLine = caretRow.getSymbolString() != null;
			
			if (fCaretAtSymbolLine)
			{
				caretAddress = caretRow.getStartAddress();
				fSubCellCaretPosition = 0;
			}
			else if (col >= caretRow.getNumberOfDataCells())
			{
				caretAddress = caretRow.getStartAddress().add(
						BigInteger.valueOf((caretRow.getNumberOfDataCells() - 1) * fRendering.getAddressesPerColumn()));
				fSubCellCaretPosition = getCellCharacterCount() - 1;
			}
			else
			{
				caretAddress = caretRow.getStartAddress().add(BigInteger.valueOf(col * fRendering.getAddressesPerColumn()));
			}
			setCaretAddress(caretAddress);
			int columnIndex = (caretAddress.subtract(caretRow.getStartAddress())).intValue() / fRendering.getAddressesPerColumn();
			makeColumnVisible(columnIndex);
		}
		
		updateCaret();		
	}

	/**
	 * Scrolls a page up, then puts the caret in the same column on the first row shown.
	 */
	protected void handlePageUpKey() {
		Point point = getCellLocation(fCaretAddress, fCaretAtSymbolLine);
		
		if (point == null)
			return;
		
		int row = point.y / getCellHeight();
		int col = point.x / getCellWidth();
		
		((MemoryRenderingControl) fRendering).handleScrollPageUp(row);
		
		Vector<MemoryRenderingContentViewerRow> theContentViewer = ((MemoryRenderingControl) fRendering).getContentViewer();
		
		synchronized(theContentViewer)
		{
			BigInteger caretAddress = null;
			
			MemoryRenderingContentViewerRow caretRow = theContentViewer.firstElement();
			
			fCaretAtSymbolLine = caretRow.getSymbolString() != null;
			
			if (fCaretAtSymbolLine)
			{
				caretAddress = caretRow.getStartAddress();
				fSubCellCaretPosition = 0;
			}
			else if (col >= caretRow.getNumberOfDataCells())
			{
				caretAddress = caretRow.getStartAddress().add(
						BigInteger.valueOf((caretRow.getNumberOfDataCells() - 1) * fRendering.getAddressesPerColumn()));
				fSubCellCaretPosition = getCellCharacterCount() - 1;
			}
			else
			{
				caretAddress = caretRow.getStartAddress().add(BigInteger.valueOf(col * fRendering.getAddressesPerColumn()));
			}
			setCaretAddress(caretAddress);
			int columnIndex = (caretAddress.subtract(caretRow.getStartAddress())).intValue() / fRendering.getAddressesPerColumn();
			makeColumnVisible(columnIndex);
		}
		
		updateCaret();		
	}

	/**
	 * Double-click opens an in-place editor over the cell. On a symbol row, or when locked or
	 * disconnected, it only selects the cell.
	 */
	protected void handleMouseDoubleClick(MouseEvent e) {
		try {
		    // Get the address of the cell under the current mouse location
			BigInteger address = getCellAddressAt(e.x, e.y);
			int rowIndex = e.y / getCellHeight();
			
			if (address == null)
				return;
			
			boolean atSymbolLine = ((MemoryRenderingControl) fRendering).isSymbolRow(rowIndex);
			
			// Only update the cell if we're not locked and still connected to the target.
			boolean lockedOrDisconnectedFromTarget =  ((MemoryRendering) fRendering.getTraditionalRendering()).isLocked() ||
										   !((MemoryRendering) fRendering.getTraditionalRendering()).isTargetConnected();
			
			if (atSymbolLine || lockedOrDisconnectedFromTarget) {
				// (re) initialize the selection
				fRendering.getSelection().clear();
				
				// set the selection
				((MemorySelection) fRendering.getSelection()).setStart(address.add(
						BigInteger.valueOf(fRendering.getAddressesPerColumn())), address, atSymbolLine);
				((MemorySelection) fRendering.getSelection()).setEnd(address.add(
						BigInteger.valueOf(fRendering.getAddressesPerColumn())), address, atSymbolLine);
				
				return;
			}

			// The editor extends 1 px above and below the cell, so its height is the cell height
			// plus 2.
			int offset = 1;
			int cellHeight = getCellHeight();
			int cellWidth = getCellWidth();
			// Snaps x and y to the cell grid, so the editor aligns with the cell and not with the
			// click point.
			int xPixelOffset = cellWidth * (e.x / cellWidth) + fRendering.getCellPadding();
			int yPixelOffset = cellHeight * (e.y / cellHeight) - offset;
			
			showTextEditor(address, cellWidth, cellHeight + (offset * 2),
					xPixelOffset, yPixelOffset);
		} catch (DebugException exception) {
		}
	}

	/**
	 * Scrolls horizontally by the minimum number of columns that brings col into the fully visible
	 * range. The delta is negative when scrolling left.
	 */
	private void makeColumnVisible(int col) 
	{
		int firstVisibleColumn = ((MemoryRenderingControl) fRendering).getFirstVisibleColumn();
		int lastVisibleColumn = firstVisibleColumn + ((MemoryRenderingControl) fRendering).getVisibleCompleteColumnCount() - 1;
		
		if (col < firstVisibleColumn)
		{
			((MemoryRenderingControl) fRendering).handleHorizontalScroll(col - firstVisibleColumn);
		}
		else if (col > lastVisibleColumn)
		{
			((MemoryRenderingControl) fRendering).handleHorizontalScroll(col - lastVisibleColumn);
		}
	}

	/**
	 * Shows a borderless on-top shell with a text field over the cell. Enter, Tab and focus loss
	 * store the edit and dispose the shell.
	 */
	private void showTextEditor(final BigInteger address, int cellWidth, int cellHeight, 
			int xPixelOffset, int yPixelOffset) 
		throws DebugException
	{
		IMemoryItem memoryItem = ((MemoryRenderingControl) fRendering).getMemoryCacheData(address);
		
		final Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
				SWT.ON_TOP | SWT.NO_TRIM);

		// grid layout with one column
		GridLayout layout = new GridLayout();
		layout.marginHeight = 1;
		layout.marginWidth = 2;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.numColumns = 1;
		GridData griddata = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);

		shell.setLayout(layout);

		Display disp = PlatformUI.getWorkbench().getDisplay();
		
		shell.setForeground(disp.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		shell.setBackground(fRendering.getTraditionalRendering().getColorSelection());
		
		final Text editor = new Text(shell, SWT.NONE);
		editor.setLayoutData(griddata);
		
		if (memoryItem != null) 
		{
			// The value is preselected, so typing replaces it.
			editor.setText(memoryItem.getDataValue());
			
		    editor.selectAll();
		}

		editor.setFont(fRendering.getFont());

		// traverse listener
		editor.addTraverseListener(new TraverseListener() 
		{

			public void keyTraversed(TraverseEvent e) 
			{
				if (e.detail == SWT.TRAVERSE_RETURN)
				{
				    ((MemoryRenderingControl.ViewportCache) ((MemoryRenderingControl) fRendering).getViewportCache()).setEditedValue(address, editor.getText().trim());
    				handleCarriageReturnKey();
                shell.dispose();
				}
				else if (e.detail == SWT.TRAVERSE_TAB_NEXT)
				{
				    ((MemoryRenderingControl.ViewportCache) ((MemoryRenderingControl) fRendering).getViewportCache()).setEditedValue(address, editor.getText().trim());
    				handleTabKey();
					shell.dispose();
				}
				else if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
				{
				    ((MemoryRenderingControl.ViewportCache) ((MemoryRenderingControl) fRendering).getViewportCache()).setEditedValue(address, editor.getText().trim());
    				handleShiftTabKey();
					shell.dispose();
				}
			}

		});

		// focus listener
		editor.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				// Check what action needs to be taken when focus is lost.
				if ("saveOnEnterCancelOnFocusLost"
						.equals(((MemoryRendering) fRendering.getTraditionalRendering()).getEditBufferBehaviour())) 
				{
				    ((MemoryRenderingControl) fRendering).getViewportCache().clearEditBuffer();
				} 
				
				// Save the edit in the edit buffer, then write out the edit buffer.
				else 
				{
				    ((MemoryRenderingControl.ViewportCache) ((MemoryRenderingControl) fRendering).getViewportCache()).setEditedValue(address, editor.getText().trim());
				    ((MemoryRenderingControl) fRendering).getViewportCache().writeEditBuffer();
				}
				
				fSelectionStartAddress = null;
				
                shell.dispose();
			}
		});

		// Converts pane coordinates to display coordinates, because the shell is top-level.
		Point pt = toDisplay(xPixelOffset, yPixelOffset);
		shell.setLocation(pt);
		shell.setSize(cellWidth, cellHeight);

		shell.setVisible(true);
		shell.setFocus();
		
		shell.layout();

		editor.getSize();
	}

	
	protected String getCellText(MemoryByte[] cell) 
	{
		return fRendering.getRadixText(cell, fRendering.getRadix(), fRendering.isTargetLittleEndian());
	}
	
	/**
	 * Set the caret from its current location and set the values correctly.
	 * Location can be used if the caret is within the rendering
	 */
	protected void updateCaret() 
	{
		try 
		{
			if (fCaretAddress == null)
				return;
			
			// If the caret address is in the current view, then
			// move the caret to the cell of that address.
			Point cellPosition = getCellLocation(fCaretAddress, fCaretAtSymbolLine);

			if (cellPosition != null)
			{
				// x equals the cell's x plus the sub-cell position times the character width.
				fCaret.setLocation(cellPosition.x + fSubCellCaretPosition*getCellCharacterWidth(), cellPosition.y);
				return;
			}
			else
			{
				// We have a location that is off the screen to the top or bottom.
				// Take the caret address from the cell at the current caret location.
				
				// get the offset for the top left corner.
				Point pnt = fCaret.getLocation();
				
				// get the cell address under the current location
				BigInteger cellAddress = getCellAddressAt(pnt.x, pnt.y);
				if (cellAddress != null)
				{
					setCaretAddress(cellAddress);
					fCaretAtSymbolLine = ((MemoryRenderingControl) fRendering).isSymbolRow(pnt.y / getCellHeight());
					
					if (fCaretAtSymbolLine) 
					{
						fSubCellCaretPosition = 0;
					}
				}
			}

		} catch (Exception e) 
		{
			fRendering.logError(TraditionalRenderingMessages.getString("TraditionalRendering.FAILURE_POSITION_CURSOR"), e); //$NON-NLS-1$
		}
	}

	 /**
	 * Set the current address of the rendering caret to the passed address.
	 * 
	 * @param cellAddress The cell address corresponding to the address that should be displayed on the caret.
	 */
	@Override
	protected void setCaretAddress(BigInteger cellAddress)
	{
		// A null address is ignored, so callers can pass an unresolved lookup without clearing the
		// caret.
		if (null == cellAddress)
		{
			return;
		}
		super.setCaretAddress(cellAddress);
	}

	/**
	 * Given the address of the cell and editors relative cursor position, take
	 * the incoming key character and replace the proper cell character with it.
	 * @param cellAddress The address of the cell whose character should be changed
	 * @param cellCharacterIndex The relative cursor position within the cell
	 * @param character The entered key character in the editor
	 * @param keyCode The key code of the entered key
	 */
	protected void editCell(BigInteger cellAddress, int cellCharacterIndex, char character, int keyCode) 
	{
		
		// Only edit the cell if we're not locked and still connected to the target.
		if (((MemoryRendering) fRendering.getTraditionalRendering()).isLocked() ||
				!((MemoryRendering) fRendering.getTraditionalRendering()).isTargetConnected()) 
		{		    
			return;
		}
		
		try 
		{
			String cell = "";
            
			// With a selection and position 0, editing starts from an empty string, so the key
			// replaces the cell content.
			if ((fRendering.getSelection().hasSelection() == false) || (cellCharacterIndex != 0))
			{
				// start from the current cell text
			    cell = ((MemoryRenderingControl) fRendering).getMemoryDataValue(fCaretAddress);
			}
			
			// No cached value means there is nothing to edit, and the key is dropped.
			if (cell == null)
			{
				return;
			}
			
			StringBuffer sb = new StringBuffer(cell);
			if (cellCharacterIndex < cell.length())
			{
				// DEL removes the character at the caret. BS removes the one before it and does
				// nothing at position 0. Any other key overwrites the character at the caret.
				if (keyCode == SWT.DEL)
					sb.deleteCharAt(cellCharacterIndex);
				else if (keyCode == SWT.BS)
				{
					if (cellCharacterIndex != 0)
						sb.deleteCharAt(cellCharacterIndex - 1);
				}
				else
					sb.setCharAt(cellCharacterIndex, character);
			}
			else
			{
				// Handle the null character case - DEL and BS just ignored because there is nothing to delete.
				if ((keyCode != SWT.DEL) && (keyCode != SWT.BS))
					sb.append(character);
			}

            ((MemoryRenderingControl.ViewportCache) ((MemoryRenderingControl) fRendering).getViewportCache()).setEditedValue(cellAddress, sb.toString().trim());
			
			// The caret advances only on typed characters. BS moves it back in the key listener.
			if ((keyCode != SWT.DEL) && (keyCode != SWT.BS))
				advanceCursor();
			
			redraw();
		}
		catch (DebugException e) 
		{ /* ignored */ }
	}

	/**
	 * Pastes into a cell only when there is a selection and the target is unlocked and connected.
	 * Null text is ignored.
	 */
	protected void pasteTextToCell(BigInteger cellAddress, String newText) 
	{
		// Only edit the cell if we're not locked and still connected to the target.
		if (((MemoryRendering) fRendering.getTraditionalRendering()).isLocked() ||
				!fRendering.getSelection().hasSelection() || 
				!((MemoryRendering) fRendering.getTraditionalRendering()).isTargetConnected() ||
				(newText == null))
		{
			return;
		}

		int max = getCellCharacterCount();
		// Text longer than a cell is cut. For example, with 8 characters per cell, "0123456789"
		// becomes "01234567".
		newText = newText.length() <= max ? newText : newText.substring(0, max);
		
		StringBuffer sb = new StringBuffer(newText);

		// cache the change in the edit buffer
		((MemoryRenderingControl.ViewportCache) ((MemoryRenderingControl) fRendering).getViewportCache()).setEditedValue(cellAddress, sb.toString().trim());
		redraw();
	}


	protected void setPaneVisible(boolean show)
	{
		// Update the visibility of the content pane (data pane)
		super.setPaneVisible(show);

		if (show)
		{
			// Refresh the viewport cache when the pane goes from invisible
			// to visible.
			((MemoryRenderingControl) fRendering).getViewportCache().refresh();
		}
	}

	protected int getCellWidth()
	{
		return super.getCellWidth();
	}
	
	/**
	 * Return the calculated row height for memory entries in the data pane
	 */
	protected int getCellHeight() {
		// Cell height is the text height plus padding above and below. For example, 14 + 2 * 3 =
		// 20.
		return getCellTextHeight()+2*((MemoryRenderingControl) fRendering).getCellTopBottonPadding();
	}

	public void setRowCount()	
	{
		super.setRowCount();
	}

	/**
	 * Return the tooltip content provider.
	 * @return The tooltip content provider.
	 */
	public DataPaneTooltipContentProvider getTooltipContentProvider()
	{
		return fTooltipContentProvider;
	}
	
	public TooltipHandler getTooltipHandler()
	{
		return tooltipHandler;
	}
	
	/**
	 * Clears the data as well as hiding the tooltip, so the next hover does not treat the old cell
	 * as already shown.
	 */
	private void removeTooltip()
	{
		tooltipHandler.removeTooltip();
		this.fTooltipContentProvider.clearData();
	}
}
