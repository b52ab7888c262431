/*
 * Stand-in for CDT UI's org.eclipse.cdt.ui.text.CSourceViewerConfiguration, reduced to colouring:
 * the edited file's CDT language (by its content type) gives its ILanguageUI, whose code scanner
 * colours the whole document.
 */
package org.eclipse.cdt.ui.text;

import org.eclipse.cdt.core.model.ILanguage;
import org.eclipse.cdt.core.model.LanguageManager;
import org.eclipse.cdt.ui.ILanguageUI;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentDescription;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.texteditor.ITextEditor;

public class CSourceViewerConfiguration extends TextSourceViewerConfiguration {

	private final ITextEditor fTextEditor;

	public CSourceViewerConfiguration(IPreferenceStore preferenceStore, ITextEditor editor) {
		super(preferenceStore);
		fTextEditor = editor;
	}

	/**
	 * @return the language of the edited file's content type (in its project where it has one), or
	 *         null
	 */
	public ILanguage getLanguage() {
		IEditorInput input = fTextEditor.getEditorInput();
		if (input == null) {
			return null;
		}
		IFile file = input.getAdapter(IFile.class);
		IContentType contentType = null;
		if (file != null) {
			try {
				IContentDescription description = file.getContentDescription();
				contentType = description != null ? description.getContentType() : null;
			} catch (CoreException e) {
				// not readable: named below
			}
		}
		if (contentType == null) {
			contentType = Platform.getContentTypeManager().findContentTypeFor(input.getName());
		}
		if (contentType == null) {
			return null;
		}
		return file != null ? LanguageManager.getInstance().getLanguage(contentType, file.getProject())
				: LanguageManager.getInstance().getLanguage(contentType);
	}

	/**
	 * @return the code scanner of the language's UI, or null where the language has none
	 */
	public RuleBasedScanner getCodeScanner() {
		ILanguage language = getLanguage();
		ILanguageUI languageUI = language != null ? language.getAdapter(ILanguageUI.class) : null;
		return languageUI != null ? languageUI.getCodeScanner() : null;
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		RuleBasedScanner scanner = getCodeScanner();
		if (scanner != null) {
			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(scanner);
			reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
			reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
		}
		return reconciler;
	}
}
