// Stand-in for CDT's IDisassemblyDocument: the document of the disassembly part, one instruction a line.
package org.eclipse.cdt.debug.internal.ui.disassembly.dsf;

import java.math.BigInteger;

public interface IDisassemblyDocument {

	int getNumberOfLines();

	/** The address of the instruction on the line, or null. */
	BigInteger getAddressOfLine(int line);

	/** The range of the instruction at the address, or null. */
	AddressRangePosition getDisassemblyPosition(BigInteger address);
}
