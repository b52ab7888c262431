package com.ti.ccstudio.debug.dsf.extensions.model;

/**
 * Where a symbol is: its name, source file and line.
 */
public interface ISymbolInfo {

	String getName();

	String getFilePath();

	/**
	 * An Integer, so the line may be null, which equals() treats as matching any line.
	 */
	Integer getLineNumber();

	/**
	 * @return whether the other names the same symbol; a <code>null</code> name or line matches any
	 */
	boolean equals(ISymbolInfo info);

	/**
	 * @return whether the other is at the same source file and line, whatever its name
	 */
	boolean srcEquals(ISymbolInfo info);
}
