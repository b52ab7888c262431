// Stand-in for CDT DSF's debug service interface IDisassembly: disassembly of an address range or of source lines.
package org.eclipse.cdt.dsf.debug.service;

import java.math.BigInteger;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMData;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.datamodel.IDMService;

public interface IDisassembly extends IDMService {

	interface IDisassemblyDMContext extends IDMContext {
	}

	void getInstructions(IDisassemblyDMContext context, BigInteger startAddress, BigInteger endAddress,
			DataRequestMonitor<IInstruction[]> drm);

	void getInstructions(IDisassemblyDMContext context, String filename, int linenum, int lines,
			DataRequestMonitor<IInstruction[]> drm);

	void getMixedInstructions(IDisassemblyDMContext context, BigInteger startAddress, BigInteger endAddress,
			DataRequestMonitor<IMixedInstruction[]> drm);

	void getMixedInstructions(IDisassemblyDMContext context, String filename, int linenum, int lines,
			DataRequestMonitor<IMixedInstruction[]> drm);
}
