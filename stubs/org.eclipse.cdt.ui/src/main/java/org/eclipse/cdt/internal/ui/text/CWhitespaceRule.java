/*
 * Stand-in for CDT UI's org.eclipse.cdt.internal.ui.text.CWhitespaceRule: a run of white space is
 * one token.
 */
package org.eclipse.cdt.internal.ui.text;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class CWhitespaceRule implements IRule {

	private final IToken fToken;

	public CWhitespaceRule(IToken token) {
		fToken = token;
	}

	public IToken evaluate(ICharacterScanner scanner) {
		int count = 0;
		int c = scanner.read();
		while (c != ICharacterScanner.EOF && Character.isWhitespace((char) c)) {
			count++;
			c = scanner.read();
		}
		scanner.unread();
		if (count == 0) {
			return Token.UNDEFINED;
		}
		return fToken;
	}
}
