// Stand-in for CDT DSF's DisassemblySelection: a text selection of the disassembly part, with the address of the
// instruction on its first line.
package org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional;

import java.math.BigInteger;
import java.net.URI;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.debug.internal.ui.disassembly.dsf.IDisassemblyPartCallback;
import org.eclipse.cdt.utils.Addr64;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextSelection;

public class DisassemblySelection implements IDisassemblySelection {

	private final ITextSelection fTextSelection;
	private IAddress fStartAddress;

	public DisassemblySelection(ITextSelection selection, IDisassemblyPart part) {
		fTextSelection = selection;
		if (part instanceof IDisassemblyPartCallback && selection.getStartLine() >= 0) {
			BigInteger address = ((IDisassemblyPartCallback) part).getDocument().getAddressOfLine(selection.getStartLine());
			if (address != null) {
				fStartAddress = new Addr64(address);
			}
		}
	}

	public IAddress getStartAddress() {
		return fStartAddress;
	}

	/**
	 * Null here, as are the URI and the line (-1) below; CDT's selection reads them from the
	 * source position of the selected text.
	 */
	public IFile getSourceFile() {
		return null;
	}

	public URI getSourceLocationURI() {
		return null;
	}

	public int getSourceLine() {
		return -1;
	}

	public int getOffset() {
		return fTextSelection.getOffset();
	}

	public int getLength() {
		return fTextSelection.getLength();
	}

	public int getStartLine() {
		return fTextSelection.getStartLine();
	}

	public int getEndLine() {
		return fTextSelection.getEndLine();
	}

	public String getText() {
		return fTextSelection.getText();
	}

	public boolean isEmpty() {
		return fTextSelection.isEmpty();
	}
}
