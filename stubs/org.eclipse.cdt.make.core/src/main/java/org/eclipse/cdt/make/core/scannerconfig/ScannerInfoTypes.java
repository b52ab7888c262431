// Stand-in for Eclipse CDT make's org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes: the kinds of scanner information (include paths, symbols, ...).
package org.eclipse.cdt.make.core.scannerconfig;

public final class ScannerInfoTypes {
	public static final ScannerInfoTypes INCLUDE_PATHS = new ScannerInfoTypes(1);
	public static final ScannerInfoTypes SYMBOL_DEFINITIONS = new ScannerInfoTypes(2);
	public static final ScannerInfoTypes TARGET_SPECIFIC_OPTION = new ScannerInfoTypes(3);
	public static final ScannerInfoTypes COMPILER_COMMAND = new ScannerInfoTypes(4);

	private final int value;

	private ScannerInfoTypes(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}
}
