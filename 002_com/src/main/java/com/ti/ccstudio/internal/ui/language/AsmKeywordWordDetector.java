package com.ti.ccstudio.internal.ui.language;

import org.eclipse.jface.text.rules.IWordDetector;

/**
 * Detects assembly keywords: a letter or '_' followed by letters, digits and '_'.
 */
public class AsmKeywordWordDetector implements IWordDetector {

	public boolean isWordStart(char c) {
		// Character.isLetter also accepts non-ASCII letters. A digit may only follow the first
		// character.
		return Character.isLetter(c) || c == '_';
	}

	public boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}
}
