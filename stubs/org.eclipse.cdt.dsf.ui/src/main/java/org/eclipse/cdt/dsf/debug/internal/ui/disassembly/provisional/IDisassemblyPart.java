// Stand-in for CDT DSF's IDisassemblyPart: the disassembly view or editor.
package org.eclipse.cdt.dsf.debug.internal.ui.disassembly.provisional;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IWorkbenchPart;

public interface IDisassemblyPart extends IWorkbenchPart {

	ISourceViewer getTextViewer();
}
