/*
 * Stand-in for the debug server's ISourceFileName (the native server is not shipped).
 */
package com.ti.debug.engine;

public interface ISourceFileName {
	String getCompilationPath();
	String getDirName();
	String getFileName();
	String getFullPath();
	String getRelativePath();
}
