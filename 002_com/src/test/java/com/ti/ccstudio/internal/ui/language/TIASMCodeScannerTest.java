/*
 * Runs TIASMCodeScanner over a two-line assembly text and checks which colour property each
 * non-blank token gets, in order. The token store tags each token with its property name as data,
 * so the assertion reads the properties directly.
 */
package com.ti.ccstudio.internal.ui.language;

import static org.junit.Assert.assertEquals;

import com.ti.ccstudio.core.internal.language.TIASMLanguage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.ui.text.ITokenStore;
import org.eclipse.cdt.ui.text.ITokenStoreFactory;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.junit.Test;

/**
 * The assembly editor's scanner colours labels (first column only), directives, keywords and
 * comments of the TI assembly language.
 */
public class TIASMCodeScannerTest {

	@Test
	public void coloursLabelsDirectivesKeywordsAndComments() {
		// Tokens carry their property name as data, so no colour manager or display is needed.
		ITokenStoreFactory factory = new ITokenStoreFactory() {
			public ITokenStore createTokenStore(final String[] propertyColorNames) {
				return new ITokenStore() {
					public IToken getToken(String property) {
						return new Token(property);
					}
				};
			}
		};
		TIASMCodeScanner scanner = new TIASMCodeScanner(factory, TIASMLanguage.getInstance());
		String text = "loop: .word 5 ; note\n nop";
		scanner.setRange(new Document(text), 0, text.length());

		List<String> tokens = new ArrayList<String>();
		for (IToken token = scanner.nextToken(); !token.isEOF(); token = scanner.nextToken()) {
			String word = text.substring(scanner.getTokenOffset(), scanner.getTokenOffset() + scanner.getTokenLength());
			// Whitespace tokens are dropped, so only words reach the list.
			if (!word.trim().isEmpty()) {
				tokens.add(token.getData() + "=" + word.trim());
			}
		}
		// loop: at column 0 is a label, while nop, indented one space on the next line, is a
		// keyword.
		assertEquals("[asm_label=loop:, asm_directive=.word, c_default=5, c_single_line_comment=; note, c_keyword=nop]",
				tokens.toString());
	}
}
