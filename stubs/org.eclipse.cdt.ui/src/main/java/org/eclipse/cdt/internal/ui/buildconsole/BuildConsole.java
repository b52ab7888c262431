/*
 * Stand-in for CDT UI's build console in the Console view (org.eclipse.cdt.internal.ui.buildconsole.BuildConsole):
 * a console of the platform whose page shows the build output document.
 */
package org.eclipse.cdt.internal.ui.buildconsole;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.AbstractConsole;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.part.IPageBookViewPage;

public class BuildConsole extends AbstractConsole {
	private final IDocument fDocument = new Document();

	public BuildConsole(String name) {
		super(name, null);
	}

	@Override
	public IPageBookViewPage createPage(IConsoleView view) {
		return new BuildConsolePage(fDocument);
	}

	/** Adds the text at the end of the output, in the display's thread and in the order given. */
	void append(final String text) {
		Display.getDefault().asyncExec(() -> {
			try {
				fDocument.replace(fDocument.getLength(), 0, text);
			} catch (BadLocationException e) {
				// the end of the document is always a place in it
			}
		});
	}

	/** Empties the output. */
	void clear() {
		Display.getDefault().asyncExec(() -> fDocument.set("")); //$NON-NLS-1$
	}
}
