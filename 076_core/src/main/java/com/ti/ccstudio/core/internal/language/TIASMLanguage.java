package com.ti.ccstudio.core.internal.language;

import com.ti.ccstudio.core.ITIASMLanguage;

import org.eclipse.cdt.core.model.AssemblyLanguage;

/**
 * The TI assembly language: ';' and '*' comments, assembler directives and the common
 * instruction-independent keywords. It is CDT's language of assembly sources (plugin.xml), so
 * the editors reach its UI through it.
 */
public class TIASMLanguage extends AssemblyLanguage implements ITIASMLanguage {

	/** The language id, as the project settings name it. */
	public static final String ID = "com.ti.ccstudio.core.TIASMLanguage"; //$NON-NLS-1$

	/**
	 * Created with the class; getInstance always returns this object.
	 */
	private static final TIASMLanguage INSTANCE = new TIASMLanguage();

	/**
	 * The getters return these arrays themselves, so callers share them; a change made by one
	 * caller is seen by every editor.
	 */
	private static final char[] COMMENT_CHARS = { ';', '*' };

	private static final String[] KEYWORDS = { "nop", "NOP" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Every entry starts with '.', as ITIASMLanguage requires. The list is kept in alphabetical
	 * order.
	 */
	private static final String[] DIRECTIVES = { ".align", ".asg", ".bss", ".byte", ".cdecls", ".char", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			".copy", ".data", ".def", ".double", ".else", ".elseif", ".end", ".endif", ".endloop", ".endm", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			".equ", ".eval", ".field", ".float", ".global", ".half", ".if", ".include", ".int", ".label", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			".long", ".loop", ".macro", ".ref", ".sect", ".set", ".short", ".space", ".string", ".text", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			".usect", ".word" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * @return the single instance
	 */
	public static TIASMLanguage getInstance() {
		return INSTANCE;
	}

	@Override
	public String getId() {
		// Overrides the id of CDT's assembly language, so project settings name this language by
		// ID.
		return ID;
	}

	@Override
	public char[] getLineCommentCharacters() {
		return COMMENT_CHARS;
	}

	public String[] getKeywords() {
		return KEYWORDS;
	}

	@Override
	public String[] getDirectiveKeywords() {
		return DIRECTIVES;
	}
}
