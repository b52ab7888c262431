// Stand-in for CDT's IDisassemblyPartCallback: what the disassembly back end tells the disassembly part.
package org.eclipse.cdt.debug.internal.ui.disassembly.dsf;

import java.math.BigInteger;

public interface IDisassemblyPartCallback {

	IDisassemblyDocument getDocument();

	/** The address of the selected frame: the part shows the code around it. */
	void setFrameAddress(BigInteger address);

	/** The disassembled instructions: address, function offset and text of each. */
	void setDisassembly(BigInteger[] addresses, String[] functionOffsets, String[] lines);

	/** The debug context has gone: the part shows nothing. */
	void clear();
}
