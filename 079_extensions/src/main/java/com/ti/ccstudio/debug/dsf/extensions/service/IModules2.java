package com.ti.ccstudio.debug.dsf.extensions.service;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IModules;

/**
 * The modules service with the lookup of global symbols by name and by address.
 */
public interface IModules2 extends IModules {

	/**
	 * A global symbol: its name, address, size and memory page.
	 */
	interface ISymbolData {
		String getName();

		IAddress getAddress();

		int getSizeInBytes();

		int getMemoryPage();
	}

	void findGlobalSymbol(ISymbolDMContext sym, String name, DataRequestMonitor<ISymbolData> rm);

	/**
	 * The page is given separately because the CDT IAddress carries no memory page.
	 */
	void findGlobalSymbol(ISymbolDMContext sym, IAddress address, int page, DataRequestMonitor<ISymbolData> rm);
}
