package com.ti.ccstudio.core.internal.language;

import com.ti.ccstudio.core.ITIASMLanguage;

/**
 * The TI linker command file language: memory and section keywords and the standard section
 * names.
 */
public class TICMDLanguage implements ITIASMLanguage {

	/** The language id, as the project settings name it. */
	public static final String ID = "com.ti.ccstudio.core.TICMDLanguage"; //$NON-NLS-1$

	private static final TICMDLanguage INSTANCE = new TICMDLanguage();

	private static final String[] KEYWORDS = { "MEMORY", "SECTIONS", "PAGE", "ORIGIN", "LENGTH", "origin", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"length", "org", "len", "o", "l", "RUN", "LOAD", "ALIGN", "GROUP", "UNION", "fill", "type", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
			"DSECT", "COPY", "NOLOAD" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static final String[] DIRECTIVES = { ".bss", ".cinit", ".cio", ".const", ".data", ".far", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			".pinit", ".stack", ".switch", ".sysmem", ".text", ".init_array", ".reset", ".vectors" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	/**
	 * @return the single instance
	 */
	public static TICMDLanguage getInstance() {
		return INSTANCE;
	}

	/**
	 * Comments in linker command files are C style, so no character starts a line comment.
	 */
	public char[] getLineCommentCharacters() {
		return new char[0];
	}

	public String[] getKeywords() {
		return KEYWORDS;
	}

	public String[] getDirectiveKeywords() {
		return DIRECTIVES;
	}
}
