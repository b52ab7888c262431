/*
 * Looks up, for each incoming record, the symbol whose address range holds the record's
 * StartAddress, using the symbol package of the CPU named by idecpu. It builds output records with
 * label, type, length and symbol address fields in front of a copy of the input fields.
 * configure(IChannelDescriptor) must run first: it finds the StartAddress key, builds the output
 * format and resolves the symbol package, so setIdecpu has to be called before it. Records wait in
 * stats until processDiscontinuity sends them all downstream and empties the list.
 */
package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.Encoder;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolManager;

import java.util.ArrayList;

public class DataStructureAnalyzer extends Encoder implements IDataProcessor.IInput {

	protected IChannelDescriptor fmt;

	protected IChannelDescriptor outputFmt;

	public final static String SYMBOL_LABEL = "Label";

	public final static String SYMBOL_TYPE = "Type";

	public final static String SYMBOL_LENGTH = "Length";

	public final static String SYMBOL_ADDRESS = "SymbolAddress";

	public final static String STARTADDRESS = "StartAddress";

	public final static String ENDADDRESS = "EndAddress";

	public final static String ACCESS_SUMMARY = "CPUaccesssummary";

	protected int symbolLabelNameFieldKey = -1;

	protected int symbolTypeFieldKey = -1;

	protected int symbolAddressFieldKey = -1;

	protected int symbolLengthFieldKey = -1;

	protected int startAddressFieldKey = -1;

	protected String idecpu = null;

	/**
	 * When true, stats is kept sorted by label and a record whose label is already held is merged
	 * into it by count instead of being added.
	 */
	protected boolean bucketBySymbol = false;

	/**
	 * Holds output-format records (IDataField arrays) waiting for the next discontinuity.
	 */
	protected ArrayList<Object> stats = new ArrayList<Object>();

	/**
	 * Stays null unless initialize finds the named CPU, and while null no record is recorded.
	 */
	protected ISymbolPackage sp = null;

	/**
	 * Input fields are appended after the four symbol fields in their input order, which
	 * processInput relies on when it copies input field j to output position j + 4.
	 */
	protected void configureOuput(IChannelDescriptor fmt) {
		outputFmt = new ChannelDescriptor(fmt.name());
		int numinputfields = fmt.fieldCount();
		try {
			outputFmt.addField(SYMBOL_LABEL, Label.class);
			symbolLabelNameFieldKey = outputFmt.findField(SYMBOL_LABEL);
			outputFmt.addField(SYMBOL_TYPE, Label.class);
			symbolTypeFieldKey = outputFmt.findField(SYMBOL_TYPE);
			outputFmt.addField(SYMBOL_LENGTH, ULong.class);
			symbolLengthFieldKey = outputFmt.findField(SYMBOL_LENGTH);
			outputFmt.addField(SYMBOL_ADDRESS, ULong.class);
			symbolAddressFieldKey = outputFmt.findField(SYMBOL_ADDRESS);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < numinputfields; i++) {
			outputFmt.addField(fmt.fieldName(i), fmt.fieldType(i));
		}
		output.setFormat(outputFmt);
	}

	public DataStructureAnalyzer() {
		super();
	}

	@Override
	public int getNumInputs() {
		return 1;
	}

	@Override
	public IDataProcessor.IInput getInput(int index) {
		// Only index 0 is valid, and it returns this analyzer itself as the input.
		return (index == 0) ? (this) : (null);
	}

	@Override
	public void reset() {
		clear();
	}

	public void clear() {
		if (stats == null)
			return;
		stats.clear();
	}

	@Override
	public void configure(DataModel dm) throws DataModel.ConfigurationException {
		super.configure(dm);
	}

	@Override
	public void configure(final IChannelDescriptor fmt) throws DataModel.ConfigurationException {
		this.fmt = fmt;

		try {
			// If the input has no StartAddress field, findField throws and the exception is
			// ignored. configureOuput is then skipped, outputFmt stays unset and
			// startAddressFieldKey stays -1, so createDataStructureInfo returns null and every
			// record is dropped.
			startAddressFieldKey = fmt.findField(STARTADDRESS);
			configureOuput(fmt);
		} catch (NoSuchFieldException e) {

		}
		initialize();
	}

	public void initialize() {
		if (getIdecpu() != null) {
			IDECPU idecpu = IDEAdapterManager.getCurrentIDE().getCPUByName(getIdecpu());
			if (idecpu != null)
				sp = SymbolManager.get().getSymbolPackage(null, idecpu);
		}
	}

	@Override
	public IDataProcessor getDataProcessor() {
		return this;
	}

	public class DataStructureInfo {
		String label = null;
		String type = null;
		int length = 0;
		long address = 0L;

		DataStructureInfo(String label, String type, int length, long address) {
			this.label = label;
			this.type = type;
			this.length = length;
			this.address = address;
		}

		public String getLabel() {
			return label;
		}

		public String getType() {
			return type;
		}

		public int getLength() {
			return length;
		}

		public long getAddress() {
			return address;
		}
	}

	/**
	 * Returns null when there is no data, no StartAddress field or no symbol package. A symbol
	 * counts only if the address is below its value plus bitSize/8. For example, a symbol at
	 * 0x1000 with bit size 64 covers 0x1000 to 0x1007, so address 0x1004 gets its label with
	 * length 8, while 0x1008 gets an empty label, length 0 and address 0. The type is always
	 * "test".
	 */
	protected DataStructureInfo createDataStructureInfo(IDataField[] data) {
		if (data != null && startAddressFieldKey != -1 && sp != null) {
			long address = ((UInteger) data[startAddressFieldKey]).longValue();
			ISymbol symbol = sp.getBestSymbolByAddress(address, false, true);

			if (symbol != null) {
				long endAddress = symbol.getAbsoluteValue() + symbol.getBitSize() / 8;
				if (address < endAddress) {
					return new DataStructureInfo(symbol.getSymbolName(), "test", (int) (symbol.getBitSize() / 8), symbol.getAbsoluteValue());
				} else {
					return new DataStructureInfo("", "test", 0, 0);
				}
			} else {
				return new DataStructureInfo("", "test", 0, 0);
			}
		}
		return null;
	}

	/**
	 * Reads the label from a stored output record and uses the same sp guard as
	 * createDataStructureInfo.
	 */
	protected String getUniqueOutputKey(IDataField[] data) {
		if (data != null && symbolLabelNameFieldKey != -1 && sp != null) {
			return ((Label) data[symbolLabelNameFieldKey]).toString();
		}
		return null;
	}

	@Override
	public void processInput(IDataField[] dataRecieved) {

		boolean found = false;
		DataStructureInfo recievedkey = createDataStructureInfo(dataRecieved);
		int start = 0;
		int end = stats.size() - 1;
		// Binary search over stats by label, done only when bucketBySymbol is set. On a miss,
		// start ends at the insertion point: with labels [a, c] and received b, i=0 moves start to
		// 1, then i=1 moves end to 0, and b is inserted at index 1.
		while (end >= start && recievedkey != null && bucketBySymbol) {
			int i = (start + end) / 2;
			String storedkey = getUniqueOutputKey((IDataField[]) stats.get(i));
			int result = recievedkey.getLabel().compareTo(storedkey);
			if (result < 0) {
				end = i - 1;
			} else if (result > 0) {
				start = i + 1;
			} else {
				found = true;
				IDataField[] dataStored = (IDataField[]) stats.get(i);
				count(dataStored, dataRecieved);
				break;
			}
		}

		// With bucketBySymbol off the search never runs and start stays 0, so each record goes to
		// the front and stats holds records newest first.
		if (!found || !bucketBySymbol) {
			if (recievedkey != null) {
				try {
					IDataField[] datacopy = outputFmt.createRecord();
					datacopy[symbolLabelNameFieldKey] = new Label(recievedkey.getLabel());
					datacopy[symbolTypeFieldKey] = new Label(recievedkey.getType());
					datacopy[symbolAddressFieldKey] = new ULong(recievedkey.getAddress());
					datacopy[symbolLengthFieldKey] = new ULong(recievedkey.getLength());
					// the four symbol fields come before the copied input fields
					for (int j = 0; j < dataRecieved.length; j++) {
						// Cloning keeps the held record from sharing field objects with the
						// received array.
						datacopy[j + 4] = (IDataField) dataRecieved[j].clone();
					}
					// count does nothing when storedValue is null.
					count(null, datacopy);
					stats.add(start, datacopy);
					return;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Merges a new input-format record into a stored output record. The stored key comes from
	 * outputFmt and the new key from fmt because their positions differ by the four symbol fields.
	 * StartAddress and EndAddress get special handling. Every other input field must be a ULong
	 * and is summed, for example 5 stored plus 3 new gives 8.
	 */
	protected void count(IDataField[] storedValue, IDataField[] newValue) {
		if (storedValue != null) {
			int count = fmt.fieldCount();
			for (int i = 0; i < count; i++) {
				String fieldName = fmt.fieldName(i);
				try {
					int storedKey = outputFmt.findField(fieldName);
					int newKey = fmt.findField(fieldName);
					if (fieldName.equals(STARTADDRESS)) {
						int storedAdd = ((UInteger) storedValue[storedKey]).intValue();
						int newAdd = ((UInteger) newValue[newKey]).intValue();
						int symbolAddress = ((ULong) storedValue[symbolAddressFieldKey]).intValue();
						// Keeps the lower start address, but takes the new one whenever the stored
						// start lies below the symbol's address.
						if (storedAdd > newAdd) {
							storedValue[storedKey] = new UInteger(newAdd);
						} else if (storedAdd < symbolAddress) {
							storedValue[storedKey] = new UInteger(newAdd);
						}
					} else if (fieldName.equals(ENDADDRESS)) {
						int storedAdd = ((UInteger) storedValue[storedKey]).intValue();
						int newAdd = ((UInteger) newValue[newKey]).intValue();
						// Keeps the highest end address, so 0x20 stored and 0x30 new gives 0x30.
						if (storedAdd < newAdd)
							storedValue[storedKey] = new UInteger(newAdd);
					} else {
						long storedAdd = ((ULong) storedValue[storedKey]).longValue();
						long newAdd = ((ULong) newValue[newKey]).longValue();
						storedValue[storedKey] = new ULong(newAdd + storedAdd);
					}
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
	}

	@Override
	public void processInputBlock(RecordBlock recordBlock) {
		// Records must arrive one at a time through processInput.
		throw new UnsupportedOperationException();
		
	}

	/**
	 * Sends held records in stats order, then the discontinuity, then clears them, so merging only
	 * spans records between two discontinuities.
	 */
	@Override
	public void processDiscontinuity(String msg) {
		if (stats != null) {
			int count = stats.size();
			for (int j = 0; j < count; j++) {
				output.sendInput((IDataField[]) stats.get(j));
			}
		}
		output.sendDiscontinuity(msg);
		clear();
	}

	@Override
	public void processMetadata(IMetadata metadata) {
		// Metadata passes straight through without change.
		sendMetadata(metadata);
	}

	public String getIdecpu() {
		return idecpu;
	}

	public void setIdecpu(String idecpu) {
		this.idecpu = idecpu;
	}

	public boolean isBucketBySymbol() {
		return bucketBySymbol;
	}

	public void setBucketBySymbol(boolean bucketBySymbol) {
		this.bucketBySymbol = bucketBySymbol;
	}
}
