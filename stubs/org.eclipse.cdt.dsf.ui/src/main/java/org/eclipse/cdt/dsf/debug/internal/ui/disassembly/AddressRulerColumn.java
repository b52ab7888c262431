// Stand-in for CDT DSF's AddressRulerColumn: the address ruler of the disassembly part.
package org.eclipse.cdt.dsf.debug.internal.ui.disassembly;

import java.math.BigInteger;

public class AddressRulerColumn extends DisassemblyRulerColumn {

	public AddressRulerColumn(DisassemblyPart part) {
		super(part);
	}

	/** The hex address of the instruction on the 0-based line, or "". */
	@Override
	protected String createDisplayString(int line) {
		BigInteger address = fPart.getDocument().getAddressOfLine(line);
		return address != null ? "0x" + address.toString(16) : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
