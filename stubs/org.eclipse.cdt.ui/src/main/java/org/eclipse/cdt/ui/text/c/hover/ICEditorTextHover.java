// Stand-in for Eclipse CDT UI's org.eclipse.cdt.ui.text.c.hover.ICEditorTextHover: a text hover of
// the C/C++ editor, told which editor it serves.
package org.eclipse.cdt.ui.text.c.hover;

import org.eclipse.jface.text.ITextHover;
import org.eclipse.ui.IEditorPart;

public interface ICEditorTextHover extends ITextHover {

	void setEditor(IEditorPart editor);
}
