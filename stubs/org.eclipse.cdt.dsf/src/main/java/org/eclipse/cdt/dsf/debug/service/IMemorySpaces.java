// Stand-in for CDT DSF's debug service interface IMemorySpaces: memory spaces of a memory context and addresses qualified by one.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.core.runtime.CoreException;

public interface IMemorySpaces {

	/** An encoded address split into its memory space and expression. */
	interface DecodeResult {
		String getMemorySpaceId();

		String getExpression();
	}

	String encodeAddress(String expression, String memorySpaceID);

	DecodeResult decodeAddress(String str) throws CoreException;

	void getMemorySpaces(IDMContext context, DataRequestMonitor<String[]> rm);

	boolean creatingBlockRequiresMemorySpaceID();
}
