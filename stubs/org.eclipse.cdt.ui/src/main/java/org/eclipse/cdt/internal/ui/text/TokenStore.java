/*
 * Stand-in for CDT UI's org.eclipse.cdt.internal.ui.text.TokenStore: one token a colour property,
 * its colour read from the preference store (key = property, "<property>_bold" for bold).
 */
package org.eclipse.cdt.internal.ui.text;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.internal.ui.text.util.CColorManager;
import org.eclipse.cdt.ui.text.ITokenStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

public class TokenStore implements ITokenStore {

	private final Map<String, IToken> fTokens = new HashMap<String, IToken>();

	public TokenStore(CColorManager manager, IPreferenceStore store, String[] propertyNamesColor) {
		for (String property : propertyNamesColor) {
			RGB rgb = store.contains(property) ? PreferenceConverter.getColor(store, property) : null;
			// Only the bold key is read here; CDT's TokenStore also reads italic, strikethrough
			// and underline keys.
			int style = store.getBoolean(property + "_bold") ? SWT.BOLD : SWT.NORMAL; //$NON-NLS-1$
			fTokens.put(property, new Token(new TextAttribute(rgb == null ? null : manager.getColor(rgb), null, style)));
		}
	}

	public IToken getToken(String property) {
		return fTokens.get(property);
	}
}
