// Stand-in for CDT's TraditionalRendering (a plain stand-in of the whole component): a memory rendering that
// shows the memory block's bytes as rows of address, hex columns and text, reads them from the block, and can be
// moved to another address.
package org.eclipse.cdt.debug.ui.memory.traditional;

import java.math.BigInteger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IMemoryBlockExtension;
import org.eclipse.debug.core.model.MemoryByte;
import org.eclipse.debug.ui.memory.AbstractMemoryRendering;
import org.eclipse.debug.ui.memory.IMemoryRenderingContainer;
import org.eclipse.debug.ui.memory.IRepositionableMemoryRendering;
import org.eclipse.debug.ui.memory.IResettableMemoryRendering;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class TraditionalRendering extends AbstractMemoryRendering
		implements IRepositionableMemoryRendering, IResettableMemoryRendering {

	public static final String PLUGIN_ID = "org.eclipse.cdt.debug.ui.memory.traditional"; //$NON-NLS-1$

	protected Rendering fRendering;

	public TraditionalRendering(String id) {
		super(id);
	}

	@Override
	public void init(IMemoryRenderingContainer container, IMemoryBlock block) {
		super.init(container, block);
	}

	public Control createControl(Composite parent) {
		fRendering = new Rendering(parent, this);
		applyPreferences();
		createMenus();
		return fRendering;
	}

	public Control getControl() {
		return fRendering;
	}

	/** Applies the view's font and colours to the control. */
	protected void applyPreferences() {
		if (fRendering != null && !fRendering.isDisposed()) {
			fRendering.setFont(org.eclipse.jface.resource.JFaceResources.getTextFont());
			fRendering.redrawPanes();
		}
	}

	/** The context menus of the control and its panes. */
	protected void createMenus() {
		for (AbstractPane pane : fRendering.getRenderingPanes()) {
			createPopupMenu(pane);
		}
		createPopupMenu(fRendering);
	}

	/** The rendering's context menu (made once, by the platform's rendering) on the control. */
	@Override
	protected void createPopupMenu(Control control) {
		super.createPopupMenu(control);
	}

	@Override
	public void activated() {
		super.activated();
		if (fRendering != null) {
			fRendering.refresh();
		}
	}

	@Override
	public void becomesVisible() {
		super.becomesVisible();
		if (fRendering != null) {
			fRendering.refresh();
		}
	}

	/** Bytes per addressable unit of the memory block. */
	public int getAddressableSize() {
		IMemoryBlock block = getMemoryBlock();
		if (block instanceof IMemoryBlockExtension) {
			try {
				int size = ((IMemoryBlockExtension) block).getAddressableSize();
				return size > 0 ? size : 1;
			} catch (DebugException e) {
				logError("Addressable size", e); //$NON-NLS-1$
			}
		}
		return 1;
	}

	/** Bytes of an address of the memory block. */
	public int getAddressSize() {
		IMemoryBlock block = getMemoryBlock();
		if (block instanceof IMemoryBlockExtension) {
			try {
				int size = ((IMemoryBlockExtension) block).getAddressSize();
				return size > 0 ? size : 4;
			} catch (DebugException e) {
				logError("Address size", e); //$NON-NLS-1$
			}
		}
		return 4;
	}

	public Color getColorBackground() {
		return Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	}

	public Color getColorText() {
		return Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	}

	public Color getColorSelection() {
		return Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
	}

	public Color getColorChanged() {
		return Display.getDefault().getSystemColor(SWT.COLOR_RED);
	}

	public Color getColorEdit() {
		return Display.getDefault().getSystemColor(SWT.COLOR_GREEN);
	}

	public BigInteger getSelectedAddress() {
		return fRendering != null ? fRendering.getCaretAddress() : null;
	}

	public void goToAddress(BigInteger address) throws DebugException {
		if (fRendering != null) {
			fRendering.gotoAddress(address);
		}
	}

	/** Shows the range starting at the start address. */
	public void goToAddress(BigInteger startAddress, BigInteger endAddress) throws DebugException {
		goToAddress(startAddress);
	}

	/** The bytes of the selection, or of the caret's cell. */
	public MemoryByte[] getSelectedAsBytes() {
		if (fRendering == null) {
			return new MemoryByte[0];
		}
		IMemorySelection selection = fRendering.getSelection();
		try {
			if (selection.hasSelection()) {
				BigInteger low = selection.getLow();
				int count = selection.getHigh().subtract(low).intValue() * getAddressableSize();
				return fRendering.getViewportCache().getBytes(low, count);
			}
			if (fRendering.getCaretAddress() != null) {
				return fRendering.getViewportCache().getBytes(fRendering.getCaretAddress(), fRendering.getBytesPerColumn());
			}
		} catch (DebugException e) {
			logError(TraditionalRenderingMessages.getString("TraditionalRendering.FAILURE_READ_MEMORY"), e); //$NON-NLS-1$
		}
		return new MemoryByte[0];
	}

	public void resetRendering() throws DebugException {
		if (fRendering != null) {
			fRendering.gotoAddress(fRendering.getMemoryBlockStartAddress());
		}
	}

	public void logError(String message, Throwable e) {
		org.eclipse.core.runtime.Platform.getLog(getClass()).log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}

	@Override
	public void dispose() {
		if (fRendering != null && !fRendering.isDisposed()) {
			fRendering.dispose();
		}
		super.dispose();
	}
}
