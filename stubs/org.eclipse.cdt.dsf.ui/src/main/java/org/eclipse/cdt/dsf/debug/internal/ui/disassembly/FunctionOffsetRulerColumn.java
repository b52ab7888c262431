// Stand-in for CDT DSF's FunctionOffsetRulerColumn: the function-offset ruler of the disassembly part.
package org.eclipse.cdt.dsf.debug.internal.ui.disassembly;

public class FunctionOffsetRulerColumn extends DisassemblyRulerColumn {

	public FunctionOffsetRulerColumn(DisassemblyPart part) {
		super(part);
	}

	/** The function and offset of the instruction on the 0-based line, or "". */
	@Override
	protected String createDisplayString(int line) {
		String offset = fPart.getDisassemblyDocument().getFunctionOffsetOfLine(line);
		return offset != null ? offset : ""; //$NON-NLS-1$
	}

	@Override
	protected int computeNumberOfDigits() {
		return 20;
	}
}
