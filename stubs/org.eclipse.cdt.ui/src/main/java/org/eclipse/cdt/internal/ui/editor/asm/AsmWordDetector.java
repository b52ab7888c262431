/*
 * Stand-in for CDT UI's org.eclipse.cdt.internal.ui.editor.asm.AsmWordDetector: identifiers, or
 * words that begin with a given prefix character.
 */
package org.eclipse.cdt.internal.ui.editor.asm;

import org.eclipse.jface.text.rules.IWordDetector;

public class AsmWordDetector implements IWordDetector {

	private final char fPrefix;
	private final char fExtra;
	private final boolean fAllowDotStart;

	/**
	 * Identifiers; <code>allowDotStart</code> lets a word begin with '.'.
	 */
	public AsmWordDetector(boolean allowDotStart) {
		this('\0', '\0', allowDotStart);
	}

	/**
	 * Words that begin with the prefix character.
	 */
	public AsmWordDetector(char prefix) {
		this(prefix, '\0', false);
	}

	/**
	 * Words that begin with the prefix character and may also contain the extra character
	 * ('\0' for none).
	 */
	public AsmWordDetector(char prefix, char extra) {
		this(prefix, extra, false);
	}

	private AsmWordDetector(char prefix, char extra, boolean allowDotStart) {
		fPrefix = prefix;
		fExtra = extra;
		fAllowDotStart = allowDotStart;
	}

	public boolean isWordStart(char c) {
		if (fPrefix != '\0') {
			return c == fPrefix;
		}
		return Character.isJavaIdentifierStart(c) || (fAllowDotStart && c == '.');
	}

	public boolean isWordPart(char c) {
		return Character.isJavaIdentifierPart(c) || c == '.' || (fExtra != '\0' && c == fExtra);
	}
}
