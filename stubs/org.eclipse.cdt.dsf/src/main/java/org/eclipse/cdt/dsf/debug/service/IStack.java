// Stand-in for CDT DSF's debug service interface IStack: stack frames, their data, arguments and locals.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMData;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;
import org.eclipse.cdt.dsf.datamodel.IDMService;

public interface IStack extends IDMService {

	interface IFrameDMContext extends IDMContext {
		int getLevel();
	}

	interface IFrameDMData extends IDMData {
		IAddress getAddress();

		String getFile();

		String getFunction();

		int getLine();

		int getColumn();

		String getModule();

		/** The frame's address as text. */
		default String getAddressAsString() {
			IAddress address = getAddress();
			return address == null ? null : address.toHexAddressString();
		}
	}

	interface IVariableDMContext extends IDMContext {
	}

	interface IVariableDMData extends IDMData {
		String getName();

		String getValue();
	}

	void getFrames(IDMContext execContext, DataRequestMonitor<IFrameDMContext[]> rm);

	void getFrames(IDMContext execContext, int startIndex, int endIndex, DataRequestMonitor<IFrameDMContext[]> rm);

	void getTopFrame(IDMContext execContext, DataRequestMonitor<IFrameDMContext> rm);

	void getFrameData(IFrameDMContext frameDmc, DataRequestMonitor<IFrameDMData> rm);

	void getArguments(IFrameDMContext frameDmc, DataRequestMonitor<IVariableDMContext[]> rm);

	void getLocals(IFrameDMContext frameDmc, DataRequestMonitor<IVariableDMContext[]> rm);

	void getStackDepth(IDMContext dmc, int maxDepth, DataRequestMonitor<Integer> rm);

	void getVariableData(IVariableDMContext variableDmc, DataRequestMonitor<IVariableDMData> rm);
}
