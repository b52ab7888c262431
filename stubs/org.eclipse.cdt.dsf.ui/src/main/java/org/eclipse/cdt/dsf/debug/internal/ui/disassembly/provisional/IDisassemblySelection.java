// Stand-in for CDT DSF's IDisassemblySelection: a text selection in the disassembly part with its address.
package org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional;

import java.net.URI;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextSelection;

public interface IDisassemblySelection extends ITextSelection {

	/** The address of the first selected instruction, or null. */
	IAddress getStartAddress();

	/** The source file of the selection, or null. */
	IFile getSourceFile();

	URI getSourceLocationURI();

	/** The 0-based source line, or -1. */
	int getSourceLine();
}
