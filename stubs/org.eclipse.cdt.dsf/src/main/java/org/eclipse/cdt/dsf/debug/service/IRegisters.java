// Stand-in for CDT DSF's debug service interface IRegisters: register groups, registers and their bit fields.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMData;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;

public interface IRegisters extends IFormattedValues {

	interface IRegisterGroupDMContext extends IFormattedDataDMContext {
	}

	interface IRegisterDMContext extends IFormattedDataDMContext {
	}

	interface IBitFieldDMContext extends IFormattedDataDMContext {
	}

	interface IRegisterGroupDMData extends IDMData {
		String getName();

		String getDescription();
	}

	interface IRegisterDMData extends IDMData {
		String getName();

		String getDescription();

		boolean isReadable();

		boolean isReadOnce();

		boolean isWriteable();

		boolean isWriteOnce();

		boolean hasSideEffects();

		boolean isVolatile();

		boolean isFloat();
	}

	/** A contiguous run of bits of a bit field. */
	interface IBitGroup {
		int startBit();

		int bitCount();
	}

	/** A named value of a bit field. */
	interface IMnemonic {
		String getShortName();

		String getLongName();
	}

	interface IBitFieldDMData extends IDMData {
		String getName();

		String getDescription();

		boolean isReadable();

		boolean isReadOnce();

		boolean isWriteable();

		boolean isWriteOnce();

		boolean hasSideEffects();

		boolean isZeroBasedNumbering();

		boolean isZeroBitLeftMost();

		IBitGroup[] getBitGroup();

		IMnemonic[] getMnemonics();

		IMnemonic getCurrentMnemonicValue();
	}

	interface IGroupsChangedDMEvent extends IDMEvent<IDMContext> {
	}

	interface IGroupChangedDMEvent extends IDMEvent<IRegisterGroupDMContext> {
	}

	interface IRegistersChangedDMEvent extends IDMEvent<IRegisterGroupDMContext> {
	}

	interface IRegisterChangedDMEvent extends IDMEvent<IRegisterDMContext> {
	}

	interface IBitFieldChangedDMEvent extends IDMEvent<IBitFieldDMContext> {
	}

	void getRegisterGroups(IDMContext ctx, DataRequestMonitor<IRegisterGroupDMContext[]> rm);

	void getRegisterGroupData(IRegisterGroupDMContext dmc, DataRequestMonitor<IRegisterGroupDMData> rm);

	void getRegisters(IDMContext ctx, DataRequestMonitor<IRegisterDMContext[]> rm);

	void getRegisterData(IRegisterDMContext dmc, DataRequestMonitor<IRegisterDMData> rm);

	void getBitFields(IDMContext ctx, DataRequestMonitor<IBitFieldDMContext[]> rm);

	void getBitFieldData(IBitFieldDMContext dmc, DataRequestMonitor<IBitFieldDMData> rm);

	void findRegisterGroup(IDMContext ctx, String name, DataRequestMonitor<IRegisterGroupDMContext> rm);

	void findRegister(IDMContext ctx, String name, DataRequestMonitor<IRegisterDMContext> rm);

	void findBitField(IDMContext ctx, String name, DataRequestMonitor<IBitFieldDMContext> rm);

	void writeRegister(IRegisterDMContext regCtx, String regValue, String formatId, RequestMonitor rm);

	void writeBitField(IBitFieldDMContext bitFieldCtx, String bitFieldValue, String formatId, RequestMonitor rm);

	void writeBitField(IBitFieldDMContext bitFieldCtx, IMnemonic mnemonic, RequestMonitor rm);
}
