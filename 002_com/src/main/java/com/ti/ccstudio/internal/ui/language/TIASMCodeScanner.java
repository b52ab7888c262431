/*
 * Builds the syntax-highlighting scanner for TI assembly-style sources. The constructor first
 * obtains a token store for the five token names, then turns the language object's comment
 * characters, keywords and directive keywords into an ordered list of JFace rules. The rule-based
 * scanner tries those rules in list order at each position, so comments are checked before
 * whitespace, keywords, labels, directives and %-prefixed words. Any character no rule claims gets
 * the c_default token.
 */
package com.ti.ccstudio.internal.ui.language;

import com.ti.ccstudio.core.ITIASMLanguage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.internal.ui.editor.asm.AsmWordDetector;
import org.eclipse.cdt.internal.ui.text.CWhitespaceRule;
import org.eclipse.cdt.ui.text.AbstractCScanner;
import org.eclipse.cdt.ui.text.ITokenStoreFactory;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.WordPatternRule;
import org.eclipse.jface.text.rules.WordRule;

public class TIASMCodeScanner extends AbstractCScanner {
	
	/**
	 * Token names
	 */
	private static String[] fgTokenProperties = new String[] {
		"asm_directive", 
		"asm_label", 
		"c_keyword",
		"c_single_line_comment",
		"c_default",
	};

	/**
	 * Assembly language used to initialize the parser
	 */
	private ITIASMLanguage fLanguage;
	
	/**
	 * Assembly code scanner constructor.
	 * 
	 * @param tokenStoreFactory
	 *            Token store factory reference.
	 */
	public TIASMCodeScanner(ITokenStoreFactory tokenStoreFactory, ITIASMLanguage lang) {
		// Every name later passed to getToken must appear in fgTokenProperties, because the token
		// store is built from that array here.
		super(tokenStoreFactory.createTokenStore(fgTokenProperties));
		// fLanguage has to be assigned before createRules runs, since every rule list is read from
		// it.
		fLanguage = lang;
		setRules(createRules());
	}

	/**
	 * Create the comment, whitespace, keyword, label, directive and register rules.
	 */
	protected List<IRule> createRules() {
		List<IRule> rules= new ArrayList<IRule>();
		IToken token;
		
		token = getToken("c_single_line_comment");
		// Each character gets its own end-of-line rule; comment characters ';' and '*' would give
		// two rules, each colouring from that character to the end of the line.
		char[] ca = fLanguage.getLineCommentCharacters();
		for (int i = 0; i < ca.length; i++) {
			rules.add(new EndOfLineRule(new String(new char[]{ca[i]}), token));
		}

		final IToken other = getToken("c_default");
		rules.add(new CWhitespaceRule(other));
		
		// Keyword rules 	
		token= getToken("c_keyword");
		// This rule has no default token, so a word that is not a keyword is left unread and
		// passes on to the label and directive rules.
		WordRule wordRule= new WordRule(new AsmKeywordWordDetector());
		String[] keywords = fLanguage.getKeywords();
		for (String keyword : keywords) {
			wordRule.addWord(keyword, token);
		}
		rules.add(wordRule);
			
		// Label rule
		token = getToken("asm_label");
		IRule labelRule = new TIAsmLabelRule(new AsmWordDetector(false), token, other);
		rules.add(labelRule);
		
		// Directive rules
		token = getToken("asm_directive");
		// Here the default token is other, so a word this detector accepts but that is not a
		// listed directive is still consumed, as c_default, and never reaches the register rule.
		WordRule wordRule2 = new WordRule(new AsmWordDetector('.'), other);
		String[] directiveKeywords = fLanguage.getDirectiveKeywords();
		for (int i = 0; i < directiveKeywords.length; i++) {
			wordRule2.addWord(directiveKeywords[i], token);
		}
		rules.add(wordRule2);
	
		// Add special case word rule.
		token= getToken("c_keyword");
		WordPatternRule registerRule = new WordPatternRule(new AsmWordDetector('%', '\0'), "%", null, token);
		rules.add(registerRule);
	
		setDefaultReturnToken(other);
		return rules;
	}
}
