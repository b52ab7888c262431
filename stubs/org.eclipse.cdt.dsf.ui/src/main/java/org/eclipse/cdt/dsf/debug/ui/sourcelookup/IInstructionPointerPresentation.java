// Stand-in for CDT DSF's IInstructionPointerPresentation: how the instruction pointer of a stack frame is shown
// in an editor.
package org.eclipse.cdt.dsf.debug.ui.sourcelookup;

import org.eclipse.cdt.dsf.debug.service.IStack.IFrameDMContext;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;

public interface IInstructionPointerPresentation {

	Annotation getInstructionPointerAnnotation(IEditorPart editorPart, IFrameDMContext frame);

	String getInstructionPointerAnnotationType(IEditorPart editorPart, IFrameDMContext frame);

	Image getInstructionPointerImage(IEditorPart editorPart, IFrameDMContext frame);

	String getInstructionPointerText(IEditorPart editorPart, IFrameDMContext frame);
}
