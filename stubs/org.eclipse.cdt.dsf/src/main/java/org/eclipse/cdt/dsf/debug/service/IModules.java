// Stand-in for CDT DSF's debug service interface IModules: modules (symbol files) and symbol look-ups.
package org.eclipse.cdt.dsf.debug.service;

import java.math.BigInteger;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMData;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.datamodel.IDMService;

public interface IModules extends IDMService {

	interface ISymbolDMContext extends IDMContext {
	}

	interface IModuleDMContext extends IDMContext {
	}

	interface IModuleDMData extends IDMData {
		String getName();

		String getFile();

		long getTimeStamp();

		String getBaseAddress();

		String getToAddress();

		boolean isSymbolsLoaded();

		long getSize();
	}

	interface ModuleLoadedDMEvent extends IDMEvent<ISymbolDMContext> {
		IModuleDMContext getLoadedModuleContext();
	}

	interface ModuleUnloadedDMEvent extends IDMEvent<ISymbolDMContext> {
		IModuleDMContext getUnloadedModuleContext();
	}

	interface ModulesChangedDMEvent extends IDMEvent<ISymbolDMContext> {
	}

	interface AddressRange {
		IAddress getStartAddress();

		IAddress getEndAddress();
	}

	interface LineInfo {
		IAddress getAddress();

		String getSourceFile();

		int getStartLine();

		int getStartColumn();

		int getEndLine();

		int getEndColumn();
	}

	interface ISymbolDMData extends IDMData {
		String getName();

		BigInteger getAddress();
	}

	void getModules(ISymbolDMContext symCtx, DataRequestMonitor<IModuleDMContext[]> rm);

	void getModuleData(IModuleDMContext dmc, DataRequestMonitor<IModuleDMData> rm);

	void calcLineInfo(ISymbolDMContext symCtx, IAddress address, DataRequestMonitor<LineInfo[]> rm);

	void calcAddressInfo(ISymbolDMContext symCtx, String file, int line, int col, DataRequestMonitor<AddressRange[]> rm);
}
