/*
 * Stand-in for CDT UI's org.eclipse.cdt.ui.text.AbstractCScanner: a rule based scanner whose
 * tokens come from a token store.
 */
package org.eclipse.cdt.ui.text;

import java.util.List;

import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;

public abstract class AbstractCScanner extends BufferedRuleBasedScanner {

	private final ITokenStore fTokenStore;

	protected AbstractCScanner(ITokenStore tokenStore) {
		fTokenStore = tokenStore;
	}

	protected IToken getToken(String key) {
		return fTokenStore.getToken(key);
	}

	protected void setRules(List<IRule> rules) {
		setRules(rules.toArray(new IRule[rules.size()]));
	}
}
