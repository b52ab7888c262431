/*
 * Maps TI language objects to their ILanguageUI. When asked for ILanguageUI, an exact
 * TICMDLanguage or TIASMLanguage instance gets the matching UI object, which is created on first
 * request and reused afterwards by this factory instance. Every other request returns null.
 */
package com.ti.ccstudio.internal.ui.language;

import com.ti.ccstudio.core.internal.language.TIASMLanguage;
import com.ti.ccstudio.core.internal.language.TICMDLanguage;

import org.eclipse.cdt.ui.ILanguageUI;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapter factory that supplies the ILanguageUI 
 * for the TI assembly and linker command languages.
 */
public class TILanguageUIFactory implements IAdapterFactory {

	TIASMLanguageUI fASMLanguageUI;
	TICMDLanguageUI fCMDLanguageUI;

	/*
	 * @see IAdapterFactory#getAdapter(Object, Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType.equals(ILanguageUI.class) && adaptableObject != null) {
			// The class comparison is exact, so a subclass of either language is not matched and
			// falls through to null.
			if (TICMDLanguage.class.equals(adaptableObject.getClass())) {
				if (fCMDLanguageUI == null)
					fCMDLanguageUI = new TICMDLanguageUI();
				return fCMDLanguageUI;
			} else if (TIASMLanguage.class.equals(adaptableObject.getClass())) {
				if (fASMLanguageUI == null)
					fASMLanguageUI = new TIASMLanguageUI();
				return fASMLanguageUI;
			}
		}
		return null;
	}

	/*
	 * @see IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
		// Only ILanguageUI is advertised, the single adapter type getAdapter handles.
		return new Class[] { ILanguageUI.class };
	}
}
