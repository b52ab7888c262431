// Stand-in for CDT DSF's debug service interface IDisassembly2: disassembly with the opcode address alignment.
package org.eclipse.cdt.dsf.debug.service;

import java.math.BigInteger;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;

public interface IDisassembly2 extends IDisassembly {

	void alignOpCodeAddress(IDisassemblyDMContext context, BigInteger address, DataRequestMonitor<BigInteger> drm);
}
