/*
 * Stand-in for CDT UI's org.eclipse.cdt.ui.text.ITokenStoreFactory.
 */
package org.eclipse.cdt.ui.text;

public interface ITokenStoreFactory {

	ITokenStore createTokenStore(String[] propertyColorNames);
}
