// Stand-in for CDT DSF's DisassemblyIPAnnotation: the instruction-pointer annotation of the disassembly part.
package org.eclipse.cdt.dsf.debug.internal.ui.disassembly.presentation;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.text.source.Annotation;

public class DisassemblyIPAnnotation extends Annotation {

	private final int fContextHashCode;

	public DisassemblyIPAnnotation(boolean isTopFrame, int contextHashCode) {
		super(isTopFrame ? IDebugUIConstants.ANNOTATION_TYPE_INSTRUCTION_POINTER_CURRENT
				: IDebugUIConstants.ANNOTATION_TYPE_INSTRUCTION_POINTER_SECONDARY, false,
				isTopFrame ? "Current Instruction Pointer" : "Secondary Instruction Pointer"); //$NON-NLS-1$ //$NON-NLS-2$
		fContextHashCode = contextHashCode;
	}

	public int getContextHashCode() {
		return fContextHashCode;
	}

	public boolean isTopFrame() {
		return IDebugUIConstants.ANNOTATION_TYPE_INSTRUCTION_POINTER_CURRENT.equals(getType());
	}
}
