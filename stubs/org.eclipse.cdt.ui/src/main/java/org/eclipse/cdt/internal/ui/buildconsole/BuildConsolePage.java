/*
 * Stand-in for CDT UI's build console page (org.eclipse.cdt.internal.ui.buildconsole.BuildConsolePage):
 * a read-only text viewer over the build output document, kept at the end of the output as it grows.
 */
package org.eclipse.cdt.internal.ui.buildconsole;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.Page;

public class BuildConsolePage extends Page {

	private final IDocument fDocument;
	private TextViewer fViewer;
	private final IDocumentListener fFollower = new IDocumentListener() {
		@Override
		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		@Override
		public void documentChanged(DocumentEvent event) {
			// This always scrolls to the end of the output. CDT's own build console page has a
			// scroll lock that can keep the view where it is.
			fViewer.revealRange(fDocument.getLength(), 0);
		}
	};

	public BuildConsolePage(IDocument document) {
		fDocument = document;
	}

	@Override
	public void createControl(Composite parent) {
		fViewer = new TextViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
		fViewer.setEditable(false);
		fViewer.setDocument(fDocument);
		fViewer.getTextWidget().setFont(JFaceResources.getTextFont());
		fDocument.addDocumentListener(fFollower);
	}

	@Override
	public void dispose() {
		fDocument.removeDocumentListener(fFollower);
		super.dispose();
	}

	protected TextViewer getViewer() {
		return fViewer;
	}

	@Override
	public Control getControl() {
		return fViewer != null ? fViewer.getControl() : null;
	}

	@Override
	public void setFocus() {
		if (fViewer != null) {
			fViewer.getControl().setFocus();
		}
	}
}
