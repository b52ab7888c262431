// Stand-in for the ruler columns of CDT DSF's disassembly part: each line shows a text of the line's
// instruction.
package org.eclipse.cdt.dsf.debug.internal.ui.disassembly;

import org.eclipse.jface.text.source.LineNumberRulerColumn;

abstract class DisassemblyRulerColumn extends LineNumberRulerColumn {

	protected final DisassemblyPart fPart;

	DisassemblyRulerColumn(DisassemblyPart part) {
		fPart = part;
	}

	@Override
	protected int computeNumberOfDigits() {
		return 10;
	}
}
