// Stand-in for CDT DSF's disassembly document: one instruction a line, with its address and function offset.
package org.eclipse.cdt.dsf.debug.internal.ui.disassembly;

import java.math.BigInteger;

import org.eclipse.cdt.debug.internal.ui.disassembly.dsf.AddressRangePosition;
import org.eclipse.cdt.debug.internal.ui.disassembly.dsf.IDisassemblyDocument;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;

public class DisassemblyDocument extends Document implements IDisassemblyDocument {

	private BigInteger[] fAddresses = new BigInteger[0];
	private String[] fFunctionOffsets = new String[0];

	/** Replaces the content with the instructions. */
	public void setInstructions(BigInteger[] addresses, String[] functionOffsets, String[] lines) {
		fAddresses = addresses;
		fFunctionOffsets = functionOffsets;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				sb.append('\n');
			}
			sb.append(lines[i]);
		}
		set(sb.toString());
	}

	public BigInteger getAddressOfLine(int line) {
		return line >= 0 && line < fAddresses.length ? fAddresses[line] : null;
	}

	public String getFunctionOffsetOfLine(int line) {
		return line >= 0 && line < fFunctionOffsets.length ? fFunctionOffsets[line] : null;
	}

	/** The 0-based line of the instruction at the address (or of the last one before it), or -1. */
	public int getLineOfAddress(BigInteger address) {
		int found = -1;
		for (int i = 0; i < fAddresses.length; i++) {
			if (fAddresses[i] != null && fAddresses[i].compareTo(address) <= 0) {
				found = i;
			}
		}
		return found;
	}

	public AddressRangePosition getDisassemblyPosition(BigInteger address) {
		int line = getLineOfAddress(address);
		if (line < 0) {
			return null;
		}
		try {
			IRegion region = getLineInformation(line);
			BigInteger next = line + 1 < fAddresses.length && fAddresses[line + 1] != null ? fAddresses[line + 1]
					: fAddresses[line].add(BigInteger.ONE);
			AddressRangePosition pos = new AddressRangePosition(fAddresses[line], next.subtract(fAddresses[line]),
					region.getOffset(), region.getLength() + 1);
			pos.fValid = fAddresses[line].equals(address) || pos.containsAddress(address);
			return pos;
		} catch (BadLocationException e) {
			return null;
		}
	}
}
