package com.ti.ccstudio.internal.ui.language;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;

/**
 * Rule for TI assembly labels: a word that starts in the first column of a line, optionally
 * followed by ':'.
 */
public class TIAsmLabelRule implements IRule {

	private final IWordDetector fDetector;
	private final IToken fLabelToken;

	/**
	 * @param detector detects the characters of a label
	 * @param labelToken the token returned for a label
	 * @param defaultToken the token of text that is not a label; such text is left to the other
	 *            rules
	 */
	public TIAsmLabelRule(IWordDetector detector, IToken labelToken, IToken defaultToken) {
		fDetector = detector;
		fLabelToken = labelToken;
	}

	public IToken evaluate(ICharacterScanner scanner) {
		// Outside column 0 nothing is read, so no unread is needed.
		if (scanner.getColumn() != 0) {
			return Token.UNDEFINED;
		}
		int c = scanner.read();
		if (c == ICharacterScanner.EOF || !fDetector.isWordStart((char) c)) {
			// EOF also counts as a read, so it is unread too. The scanner is left where it started
			// for the other rules.
			scanner.unread();
			return Token.UNDEFINED;
		}
		do {
			c = scanner.read();
		} while (c != ICharacterScanner.EOF && fDetector.isWordPart((char) c));
		// The loop always reads one character past the word. A ':' is kept in the label, anything
		// else is unread. Example: "loop: nop" yields "loop:", and "loop nop" yields "loop".
		if (c != ':') {
			scanner.unread();
		}
		return fLabelToken;
	}
}
