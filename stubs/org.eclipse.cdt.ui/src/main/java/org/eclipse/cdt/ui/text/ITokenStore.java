/*
 * Stand-in for CDT UI's org.eclipse.cdt.ui.text.ITokenStore: tokens by colour property name.
 */
package org.eclipse.cdt.ui.text;

import org.eclipse.jface.text.rules.IToken;

public interface ITokenStore {

	/**
	 * @param property a colour property name the store was created with
	 * @return its token
	 */
	IToken getToken(String property);
}
