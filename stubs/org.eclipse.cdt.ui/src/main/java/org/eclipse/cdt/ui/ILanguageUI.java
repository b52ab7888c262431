/*
 * Stand-in for CDT UI's org.eclipse.cdt.ui.ILanguageUI: the editor side of a language.
 */
package org.eclipse.cdt.ui;

import org.eclipse.jface.text.rules.RuleBasedScanner;

public interface ILanguageUI {

	/**
	 * @return an adapter of the given type, or <code>null</code>
	 */
	@SuppressWarnings("rawtypes")
	Object getAdapter(Class required);

	/**
	 * @return a scanner that colours the language's source
	 */
	RuleBasedScanner getCodeScanner();
}
