package com.ti.ccstudio.core.internal.language;

import com.ti.ccstudio.core.ITIASMLanguage;

import org.eclipse.cdt.core.dom.ICodeReaderFactory;
import org.eclipse.cdt.core.dom.ILinkage;
import org.eclipse.cdt.core.dom.ast.IASTCompletionNode;
import org.eclipse.cdt.core.dom.ast.IASTName;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.model.AbstractLanguage;
import org.eclipse.cdt.core.model.IContributedModelBuilder;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.core.parser.CodeReader;
import org.eclipse.cdt.core.parser.IParserLogService;
import org.eclipse.cdt.core.parser.IScannerInfo;

/**
 * The TI linker command file language: memory and section keywords and the standard section
 * names. It is CDT's language of linker command files (plugin.xml), so the editors reach its UI
 * through it; it has no syntax tree and no model.
 */
public class TICMDLanguage extends AbstractLanguage implements ITIASMLanguage {

	/** The language id, as the project settings name it. */
	public static final String ID = "com.ti.ccstudio.core.TICMDLanguage"; //$NON-NLS-1$

	/**
	 * Created with the class; getInstance always returns this object.
	 */
	private static final TICMDLanguage INSTANCE = new TICMDLanguage();

	/**
	 * Upper- and lower-case forms are separate entries, as are the short forms org, len, o and l.
	 */
	private static final String[] KEYWORDS = { "MEMORY", "SECTIONS", "PAGE", "ORIGIN", "LENGTH", "origin", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"length", "org", "len", "o", "l", "RUN", "LOAD", "ALIGN", "GROUP", "UNION", "fill", "type", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
			"DSECT", "COPY", "NOLOAD" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Section names, each starting with '.', which ITIASMLanguage asks of directives.
	 */
	private static final String[] DIRECTIVES = { ".bss", ".cinit", ".cio", ".const", ".data", ".far", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			".pinit", ".stack", ".switch", ".sysmem", ".text", ".init_array", ".reset", ".vectors" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	/**
	 * @return the single instance
	 */
	public static TICMDLanguage getInstance() {
		return INSTANCE;
	}

	public String getId() {
		return ID;
	}

	public int getLinkageID() {
		// Names in a command file belong to no C or C++ linkage.
		return ILinkage.NO_LINKAGE_ID;
	}

	@Deprecated
	public IASTTranslationUnit getASTTranslationUnit(CodeReader reader, IScannerInfo scanInfo,
			ICodeReaderFactory fileCreator, IIndex index, IParserLogService log) {
		// There is no parser, so callers get null here and from getCompletionNode and must allow
		// for it.
		return null;
	}

	@Deprecated
	public IASTCompletionNode getCompletionNode(CodeReader reader, IScannerInfo scanInfo,
			ICodeReaderFactory fileCreator, IIndex index, IParserLogService log, int offset) {
		return null;
	}

	public IASTName[] getSelectedNames(IASTTranslationUnit ast, int start, int length) {
		// An empty array rather than null, since there is no syntax tree to select names in.
		return new IASTName[0];
	}

	public IContributedModelBuilder createModelBuilder(ITranslationUnit tu) {
		// null: command files contribute no model elements.
		return null;
	}

	/**
	 * Comments in linker command files are C style, so no character starts a line comment.
	 */
	public char[] getLineCommentCharacters() {
		// An empty array rather than null, so callers can loop over it without a check.
		return new char[0];
	}

	public String[] getKeywords() {
		// Returned as is, so callers share the array and must not change it.
		return KEYWORDS;
	}

	public String[] getDirectiveKeywords() {
		return DIRECTIVES;
	}
}
