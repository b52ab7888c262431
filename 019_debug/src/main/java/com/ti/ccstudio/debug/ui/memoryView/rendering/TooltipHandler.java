/*
 * Shows a borderless on-top label near the mouse over a memory data pane, with the text and
 * position taken from a content provider. The constructor finds the rendering through the pane's
 * parent, and without a MemoryRendering there no tooltip is ever shown. showTooltip disposes any
 * old shell, builds a new hidden one, asks the provider for text and passes it to showTooltipText.
 * showTooltipText reads the mouse location from the provider's data, sizes the shell, shifts it
 * left or up to stay inside the active workbench window, then makes it visible. Shell creation,
 * disposal and placement all synchronize on the handler.
 */
package com.ti.ccstudio.debug.ui.memoryView.rendering;

import org.eclipse.cdt.debug.ui.memory.traditional.TraditionalRendering;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class TooltipHandler {

	private MemoryRendering fMmemoryRendering = null;
	private MemoryDataPane fDataPane = null;
	private ITooltipContentProvider fContentProvider = null;

	Shell fTooltipShell = null;
	Label fTooltipControl = null;

	public TooltipHandler(MemoryDataPane owner) {
		fDataPane = owner;

		Control parent = fDataPane.getParent();

		// Only a MemoryRenderingControl parent yields a rendering; otherwise fMmemoryRendering
		// stays null and showTooltip does nothing.
		if (parent instanceof MemoryRenderingControl) {
			TraditionalRendering memoryRendering = ((MemoryRenderingControl) parent).getTraditionalRendering();
			if (memoryRendering instanceof MemoryRendering) {
				fMmemoryRendering = (MemoryRendering) memoryRendering;
			}
		}
	}

	public void setContentProvider(ITooltipContentProvider contentProvider) {
		fContentProvider = contentProvider;
	}

	private void createTooltipControls() {
		synchronized (this) {
			// Disposing the previous label and shell first keeps at most one tooltip shell per
			// handler.
			removeTooltip();

			fTooltipShell = new Shell(PlatformUI.getWorkbench().getDisplay().getActiveShell(), SWT.ON_TOP | SWT.TOOL);
			fTooltipShell.setLayout(new FillLayout());
			fTooltipControl = new Label(fTooltipShell, SWT.NONE);

			Display display = PlatformUI.getWorkbench().getDisplay();
			fTooltipControl.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
			fTooltipControl.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			// The shell stays hidden until showTooltipText has set its text and bounds.
			fTooltipShell.setVisible(false);
		}
	}

	public void removeTooltip() {
		synchronized (this) {
			if (fTooltipControl != null && !fTooltipControl.isDisposed()) {
				fTooltipControl.dispose();
				// Nulling the fields lets isValidTooltipShell and later calls see that there is no
				// shell.
				fTooltipControl = null;
			}

			if (fTooltipShell != null && !fTooltipShell.isDisposed()) {
				fTooltipShell.dispose();
				fTooltipShell = null;
			}
		}
	}

	public void showTooltip() {
		if (fContentProvider == null) {
			return;
		}

		if (fMmemoryRendering != null) {
			createTooltipControls();
			String tooltipText = null;
			tooltipText = fContentProvider.getContent();
			// Null or blank text leaves the newly created shell hidden rather than showing an
			// empty box.
			if (tooltipText != null && tooltipText.trim().length() > 0) {
				showTooltipText(tooltipText);
			}
		}
	}

	public void showTooltipText(String tooltipText) {
		if (tooltipText == null || fContentProvider == null) {
			return;
		}

		synchronized (this) {
			if (isValidTooltipShell() == false) {
				return;
			}

			Object data = fContentProvider.getData();
			Point mouseLocation = null;
			// Only DataPaneTooltipData carries a mouse location; any other data leaves it null,
			// and the method returns without showing anything.
			if (data instanceof DataPaneTooltipData) {
				mouseLocation = ((DataPaneTooltipData) data).mouseLocation;
			}

			if (fTooltipControl == null || mouseLocation == null) {
				return;
			}

			fTooltipControl.setText(tooltipText);

			final Shell workbenchShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();			
						
			Point tooltipSize = fTooltipShell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			Rectangle workbenchClientArea = workbenchShell.getClientArea();
			// Places the tooltip 15 pixels right of and below the pointer, converted from pane to
			// display coordinates.
			Point pt = fDataPane.toDisplay(mouseLocation.x + 15, mouseLocation.y + 15);
			
			Point workbenchTopLeft = workbenchShell.toDisplay(0, 0);
			Point workbenchBottomRight = workbenchShell.toDisplay(workbenchClientArea.width, workbenchClientArea.height);
			
			// For the X Axis
			int tooltip_xRight = pt.x + tooltipSize.x;
			int adjustedX = pt.x; // Just set to pt.x, change adjustedX if the toolTip goes beyond the borders of the main window
			if(tooltip_xRight > workbenchBottomRight.x) {
				// Tooltip goes past the right border, we need to shift it left
				int x = pt.x - (tooltip_xRight - workbenchBottomRight.x);
				if(x >= workbenchTopLeft.x) {
					adjustedX = x;
				} else {
					adjustedX = workbenchTopLeft.x;
				}
			}
			
			// For the Y Axis
			int adjustedY = pt.y;
			int tooltip_yBottom = pt.y + tooltipSize.y;
			if(tooltip_yBottom > workbenchBottomRight.y) {
				// Tooltip goes below the main window's border, we need to move the tool up.
				int y = pt.y - (tooltip_yBottom - workbenchBottomRight.y);
				// A tooltip already shifted left could cover the pointer, so it goes fully above
				// the cursor with a 30-pixel gap instead of moving up only by the overflow.
				if(adjustedX < pt.x) {
					y = pt.y - tooltipSize.y - 30; // place the tooltip above the cursor
				}
				
				if(y >= workbenchTopLeft.y) {
					adjustedY = y;
				} else {
					adjustedY = workbenchTopLeft.y;
				}
			}
						
			fTooltipShell.setBounds(adjustedX, adjustedY, tooltipSize.x, tooltipSize.y);
			fTooltipShell.setVisible(true);
		}
	}

	public Shell getShell() {
		return fTooltipShell;
	}
	
	/**
	 * True only when a rendering was found and the shell exists and is not disposed.
	 */
	public boolean isValidTooltipShell() {
		if (fMmemoryRendering == null) {
			return false;
		}

		if (fTooltipShell == null || fTooltipShell.isDisposed()) {
			return false;
		}

		return true;
	}
}
