/*
 * Supplies the editor UI for the TI assembly language: it offers no adapters and hands out a
 * TIASMCodeScanner driven by the TIASMLanguage singleton.
 */
package com.ti.ccstudio.internal.ui.language;

import com.ti.ccstudio.core.internal.language.TIASMLanguage;

import org.eclipse.cdt.internal.ui.text.TokenStore;
import org.eclipse.cdt.internal.ui.text.util.CColorManager;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.cdt.ui.ILanguageUI;
import org.eclipse.cdt.ui.text.ITokenStore;
import org.eclipse.cdt.ui.text.ITokenStoreFactory;
import org.eclipse.jface.text.rules.RuleBasedScanner;

public class TIASMLanguageUI implements ILanguageUI {

	/**
	 * @see org.eclipse.cdt.ui.ILanguageUI#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class required) {
		return null;
	}

	/**
	 * @see org.eclipse.cdt.ui.ILanguageUI#getCodeScanner()
	 */
	public RuleBasedScanner getCodeScanner() {
		// Each call builds a new scanner, token store and color manager; colors are looked up in
		// CDT's combined preference store under the scanner's token names.
		ITokenStoreFactory fac = new ITokenStoreFactory() {
			public ITokenStore createTokenStore(String[] propertyColorNames) {
				return new TokenStore(new CColorManager(), CUIPlugin.getDefault().getCombinedPreferenceStore(), propertyColorNames);
			}
		};
		return new TIASMCodeScanner(fac, TIASMLanguage.getInstance());
	}

}
