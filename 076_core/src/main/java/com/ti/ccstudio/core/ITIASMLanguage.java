package com.ti.ccstudio.core;

/**
 * The lexical elements of a TI assembly-like language, as the editors colour them.
 */
public interface ITIASMLanguage {

	/**
	 * @return the characters that start a comment running to the end of the line
	 */
	char[] getLineCommentCharacters();

	/**
	 * @return the keywords of the language
	 */
	String[] getKeywords();

	/**
	 * @return the directives of the language, each starting with '.'
	 */
	String[] getDirectiveKeywords();
}
