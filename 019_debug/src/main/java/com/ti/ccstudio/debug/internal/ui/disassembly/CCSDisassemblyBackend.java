/*
 * Adapts the DSF disassembly backend to this debugger's thread contexts. It narrows which debug
 * contexts the disassembly view accepts, and redraws the instruction-pointer markers by asking the
 * active thread's disassembly context which lines sit at a PC. Errors reported through handleError
 * are dropped.
 */
package com.ti.ccstudio.debug.internal.ui.disassembly;

import com.ti.ccstudio.debug.service.contexts.DisassemblyDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadChildDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;

import java.math.BigInteger;
import java.util.Iterator;

import org.eclipse.cdt.debug.internal.ui.disassembly.dsf.AddressRangePosition;
import org.eclipse.cdt.debug.internal.ui.disassembly.dsf.IDisassemblyDocument;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.DisassemblyBackendDsf;
import org.eclipse.cdt.dsf.debug.internal.ui.disassembly.presentation.DisassemblyIPAnnotation;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;

public class CCSDisassemblyBackend extends DisassemblyBackendDsf {	

	@Override
	protected void handleError(IStatus status) {
		// Errors are deliberately ignored.
	}	

	@Override
	public boolean supportsDebugContext(IAdaptable context) {
		return supportsDebugContext_(context);
	}	

	/**
	 * Accepts only contexts whose data-model context is a thread or a thread child, then defers to
	 * the base check; a context without a data-model context is not supported.
	 */
	public static boolean supportsDebugContext_(IAdaptable context) {
		// The adapter yields the data-model context behind the view-model element; anything that
		// does not adapt to it is rejected before the type checks.
		IDMVMContext dmvmContext = context.getAdapter(IDMVMContext.class);
		if (dmvmContext == null)
			return false;
		if (dmvmContext.getDMContext() instanceof ThreadChildDMContext) {
			return DisassemblyBackendDsf.supportsDebugContext_(context);
		} else if (dmvmContext.getDMContext() instanceof ThreadDMContext) {
			return DisassemblyBackendDsf.supportsDebugContext_(context);
		}

		return false;
	}

	@Override
	public void updateExtendedPCAnnotation(IAnnotationModel model) {
		// Every annotation in the model is removed first, not only IP markers, so afterwards the
		// model holds just the markers added below.
		clearAnnotations(model);
		// Frame level 0 selects the top-frame form of the marker for every PC line drawn below.
		int level = getFrameLevel();

		ThreadDMContext threadDmc = DebugUIUtils.getActiveDebugThreadDMContext();
		// With no active thread, or no disassembly context, the model is left empty.
		if (threadDmc == null)
			return;

		DisassemblyDMContext disDmc = threadDmc.getDisassemblyDMContext();
		if (disDmc == null)
			return;

		IDisassemblyDocument document = fCallback.getDocument();

		// Add an IP annotation for every line whose address is at a PC
		for (int i = 0, n = document.getNumberOfLines(); i < n; i++) {
			BigInteger address = document.getAddressOfLine(i);
			// Each document line is tested, so several lines can be marked when more than one
			// address counts as at a PC.
			if (disDmc.isAddressAtPC(address)) {
				AddressRangePosition pos = document.getDisassemblyPosition(address);
				if (pos != null && pos.fValid) {
					// The marker covers the position minus its last character, clamped at zero:
					// offset 40 with length 12 yields Position(40, 11), and length 0 yields length
					// 0.
					model.addAnnotation(new DisassemblyIPAnnotation(level == 0, 0), new Position(pos.offset, Math.max(0, pos.length - 1)));
				}
			}
		}
	}

	private void clearAnnotations(IAnnotationModel model) {
		// Clear annotations.
		Iterator<?> it = model.getAnnotationIterator();
		while (it.hasNext()) {
			Annotation a = (Annotation)it.next();
			model.removeAnnotation(a);
		}
	}
}
