/*
 * Supplies the editor UI for the TI linker command language by reusing the assembly scanner with
 * the TICMDLanguage instance, so comment characters and keyword lists come from that language.
 */
package com.ti.ccstudio.internal.ui.language;

import com.ti.ccstudio.core.internal.language.TICMDLanguage;

import org.eclipse.cdt.internal.ui.text.TokenStore;
import org.eclipse.cdt.internal.ui.text.util.CColorManager;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.cdt.ui.ILanguageUI;
import org.eclipse.cdt.ui.text.ITokenStore;
import org.eclipse.cdt.ui.text.ITokenStoreFactory;
import org.eclipse.jface.text.rules.RuleBasedScanner;

public class TICMDLanguageUI implements ILanguageUI {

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
		ITokenStoreFactory fac = new ITokenStoreFactory() {
			public ITokenStore createTokenStore(String[] propertyColorNames) {
				return new TokenStore(new CColorManager(), CUIPlugin.getDefault().getCombinedPreferenceStore(), propertyColorNames);
			}
		};
		// Each call builds a fresh scanner whose token store draws colors from CDT's combined
		// preference store.
		return new TIASMCodeScanner(fac, TICMDLanguage.getInstance());
	}

}
