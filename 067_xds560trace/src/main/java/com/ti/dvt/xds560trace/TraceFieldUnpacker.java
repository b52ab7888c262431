/*
 * Turns the fields of decoded trace records into typed output fields, keeping running cycle counts
 * that carry from one record to the next. The caller calls initialize first, then seeds the cycle
 * values, then calls one IUnpackToFieldMethod per field of each record. The cycle unpackers update
 * the shared volatile cycle state. The time, delta and local-cycle unpackers read the values that
 * earlier calls left in it. Each unpacker treats validBits only as a zero or non-zero flag. It
 * passes bitPosInBuffer to absolute ByteBuffer getters, so that value acts as a byte index.
 */
package com.ti.dvt.xds560trace;

import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.UByte;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.core.UShort;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Holds the 'unpack to field' methods and the cycle state they share.
 */
class TraceFieldUnpacker
{
	private TraceDataSource tds;

	private TraceDataSourceEngine engine;

	private TraceDataStorage dataStorage;

	// Cycle value of current trace record.
	volatile long currentCycleValue = 0;

	// Cycle value that the next cycle field is based on.
	volatile long nextCycleValue = 0;

	// Used by delta cycles fields when no buffer is given; -1 means not known.
	volatile long cycleValueOfFirstRecordInNextBlock;

	// Base cycle value for delta cycle calculations.
	volatile long previousCycleValue = 0;

	// Cycle value of the previous trace record.
	volatile long currentCycleValueOfPreviousRecord;

	// Next cycle value of the previous trace record.
	volatile long nextCycleValueOfPreviousRecord;

	private Byte stmMasterId;

	// STM master ids seen so far; the index matches currentLocalCycleValue.
	private ArrayList<Byte> stmMasterIdList = new ArrayList<Byte>();

	// Cycle value of the current STM/ITM trace record.
	volatile ArrayList<Long> currentLocalCycleValue = new ArrayList<Long>();

	// Cycle value of the previous STM/ITM trace record.
	volatile ArrayList<Long> currentLocalCycleValueOfPreviousRecord = new ArrayList<Long>();

	boolean repeatCycleFieldValue = false;

	/**
	 * Must run before any unpacker is used, since the unpackers read tds, engine and dataStorage
	 * without a null check.
	 */
	void initialize(TraceDataSource tds, TraceDataSourceEngine engine, TraceDataStorage dataStorage)
	{
		this.tds = tds;
		this.engine = engine;
		this.dataStorage = dataStorage;
	}

	/**
	 * All three base values take the same seed, so the first delta or forward step starts from
	 * cycleValue. When a local list is given, currentLocalCycleValue must already hold at least as
	 * many entries, because set() does not grow the list. Any surplus entries are zeroed, and
	 * stmMasterIdList is kept so that index pairing survives.
	 */
	public void seedCycleValues(long cycleValue, ArrayList<Long> localCycleValue)
	{
		currentCycleValue = cycleValue;
		nextCycleValue = cycleValue;
		previousCycleValue = cycleValue;
		// Clearing both lists together keeps each master id at the same index as its local cycle
		// count.
		if (localCycleValue == null)
		{
			currentLocalCycleValue.clear();
			stmMasterIdList.clear();
		}
		else
		{
			int i;
			for (i = 0; i < localCycleValue.size(); ++i)
			{
				currentLocalCycleValue.set(i, localCycleValue.get(i).longValue());
			}
			for (; i < currentLocalCycleValue.size(); ++i)
			{
				currentLocalCycleValue.set(i, 0L);
			}
		}
	}

	public void seedNextCycleValue(long nextCycleValue)
	{
		this.nextCycleValue = nextCycleValue;
	}

	/**
	 * Returns the negation of tds.outputDisabled, letting callers skip writing fields while output
	 * is off.
	 */
	public boolean isSetField()
	{
		// Results are written to the output field only if output is not disabled.

		return !tds.outputDisabled;
	}

	interface IUnpackToFieldMethod
	{
		void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer, int recordIdx,
				IDataField field);
	}

	class unpackToFieldCycle implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			currentCycleValueOfPreviousRecord = currentCycleValue;
			nextCycleValueOfPreviousRecord = nextCycleValue;

			// A record with no cycle data leaves all cycle state unchanged, apart from the
			// previous-record snapshot taken above.
			if (validBits != 0)
			{
				// The buffer holds a delta. Forward, with next 100 and delta 5, current becomes
				// 100 and next becomes 105. Backward, with next 105 and delta 5, current becomes
				// 100 and next stays 100.
				if (engine.traceDirection == TraceDataSource.Direction.Forward)
				{
					currentCycleValue = nextCycleValue;
					nextCycleValue = currentCycleValue + buffer.getLong(bitPosInBuffer);
				}
				else
				{
					currentCycleValue = nextCycleValue - buffer.getLong(bitPosInBuffer);
					nextCycleValue = currentCycleValue;
				}

				if (field != null)
				{
					((LongInt) field).setLong(currentCycleValue);
				}
			}
			else if (field != null)
			{
				// When repeatCycleFieldValue is set, a record without cycle data shows the last
				// known cycle instead of a blank.
				if (repeatCycleFieldValue == false)
				{
					((LongInt) field).setUninitialized();
				}
				else
				{
					((LongInt) field).setLong(currentCycleValue);
				}
			}
		}
	}

	class unpackToFieldCycleARM implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			if (validBits != 0)
			{
				// The ARM cycle value is absolute, so no delta is applied and the previous-record
				// snapshots are not updated here.
				currentCycleValue = buffer.getLong(bitPosInBuffer);
				if (field != null)
				{
					((LongInt) field).setLong(currentCycleValue);
				}
			}
			else if (field != null)
			{
				if (repeatCycleFieldValue == false)
				{
					((LongInt) field).setUninitialized();
				}
				else
				{
					((LongInt) field).setLong(currentCycleValue);
				}
			}
		}
	}

	class unpackToFieldCycleStmItm implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			currentCycleValueOfPreviousRecord = currentCycleValue;

			if (validBits != 0)
			{
				// The buffer holds a delta relative to the previous cycle value.
				long deltaCycleValue = buffer.getLong(bitPosInBuffer);
				// With previousCycleValue 200 and delta 30, current and previous both become 230,
				// so the next delta builds on 230.
				currentCycleValue = previousCycleValue + deltaCycleValue;
				previousCycleValue = currentCycleValue;
				if (field != null)
				{
					((LongInt) field).setLong(currentCycleValue);
				}
			}
			else if (field != null)
			{
				if (repeatCycleFieldValue == false)
				{
					((LongInt) field).setUninitialized();
				}
				else
				{
					((LongInt) field).setLong(currentCycleValue);
				}
			}
		}
	}

	class unpackToFieldDeltaCyclesARM implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			// Without a buffer, take the cycle value of the first record in the next block if it
			// is known; otherwise the field is left uninitialized.

			if (buffer == null)
			{
				// Without a buffer, a known start value of the next block stands in as the current
				// cycle, so the last record of a block still gets a delta.
				if (cycleValueOfFirstRecordInNextBlock != -1)
				{
					currentCycleValue = cycleValueOfFirstRecordInNextBlock;
				}
				else
				{
					validBits = 0;
				}
			}

			if (validBits != 0)
			{
				// Reads currentCycleValue as left by the latest cycle unpacker. With current 1500
				// and previous 1200, the field gets 300, and 1500 becomes the new base. The field
				// is cast without a null check, so a field must be passed.
				long deltaCycleValue = currentCycleValue - previousCycleValue;
				((ULong) field).setLong(deltaCycleValue);
				previousCycleValue = currentCycleValue;
			}
			else
			{
				((ULong) field).setUninitialized();
			}
		}
	}

	public class unpackToFieldLabel implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			if (validBits != 0)
			{
				String cellString = null;
				// String-lookup fields store a 4-byte char offset followed by a 2-byte char count
				// into engine.traceStringsChar. Other fields are formatted by
				// JTRACE.GetCellString.
				if (tds.fields[recordIdx].isStringLookup())
				{
					int cellOffsetInChars = buffer.getInt(bitPosInBuffer);
					int cellSizeInChars = buffer.getShort(bitPosInBuffer + 4);
					if (engine.traceStringsChar != null)
					{
						try
						{
							cellString = String.copyValueOf(engine.traceStringsChar,
									cellOffsetInChars, cellSizeInChars);
						}
						catch (StringIndexOutOfBoundsException e)
						{
							// An offset or count outside the table gives readable error text
							// instead of an exception.
							cellString = "<Error: Could not look up column text!>";
						}
					}
					else
					{
						cellString = "<Error: Column text string table not available!>";
					}
				}
				else
				{
					cellString = JTRACE.GetCellString(tds.traceClientHandle,
							tds.fields[recordIdx].columnNumberTD, buffer, bitPosInBuffer);
				}
				((Label) field).setText(cellString);
			}
			else
			{
				((Label) field).setText(null);
			}
		}
	}

	class unpackToFieldLocalCycle implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			// Takes a snapshot before the update, so the previous record's per-master counts stay
			// readable after this call changes them.
			currentLocalCycleValueOfPreviousRecord = (ArrayList<Long>) currentLocalCycleValue
					.clone();
			int stmMasterIdInd = -1;
			// Uses the id most recently stored by unpackToFieldStmMasterId, so that field must be
			// unpacked first for the same record. A null id is a key of its own.
			if (stmMasterId != null)
			{
				stmMasterIdInd = stmMasterIdList.indexOf(stmMasterId);
			}
			else
			{
				stmMasterIdInd = stmMasterIdList.indexOf(null);
			}
			if (validBits != 0)
			{
                                /* if stmMasterId is not found in the list. Add to the end of list */
				if (stmMasterIdInd == -1)
				{
					// An unseen master id starts at 0. For example, id 3 with delta 40 gives 40,
					// and a later record for id 3 with delta 10 gives 50.
					stmMasterIdList.add(stmMasterId);
					currentLocalCycleValue.add(Long.valueOf(0));
					stmMasterIdInd = stmMasterIdList.size() - 1;
				}
				long localCycleCount = currentLocalCycleValue.get(stmMasterIdInd)
						+ buffer.getLong(bitPosInBuffer);
				currentLocalCycleValue.set(stmMasterIdInd, localCycleCount);
				if (field != null)
				{
					((LongInt) field).setLong(currentLocalCycleValue.get(stmMasterIdInd));
				}
			}
		}
	}

	class unpackToFieldGT8 implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			if (validBits != 0)
			{
				StringBuffer hexValue = new StringBuffer("0x");
				// Reads byteSizeTD bytes from the highest offset down, so bytes 0x0A, 0x1B give
				// "0x1B0A". The & 0xFF masking stops sign extension, and single digits get a
				// leading zero.
				for (int i = tds.fields[recordIdx].byteSizeTD - 1; i >= 0; i--)
				{
					String hexString = Integer
							.toHexString((buffer.get(bitPosInBuffer + i)) & 0xFF).toUpperCase();
					if (hexString.length() == 1)
						hexValue.append("0");
					hexValue.append(hexString);
				}
				((Label) field).setText(hexValue.toString());
			}
			else
			{
				((Label) field).setText(null);
			}
		}
	}

	class unpackToFieldMemoryCacheEvent implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			if (validBits != 0)
			{
				StringBuffer eventText = new StringBuffer("");

				Byte events = buffer.get(bitPosInBuffer);
				// Only the low four bits count. The value 0b0101 gives "Event 1, Event 3", and 0
				// gives an empty string rather than null.
				for (int i = 0; i < 4; i++)
				{
					if ((events.byteValue() & (1 << i)) != 0)
					{
						if (eventText.length() > 0)
						{
							eventText.append(", ");
						}
						eventText.append("Event ");
						eventText.append(i+1);
					}
				}
				((Label) field).setText(eventText.toString());
			}
			else
			{
				((Label) field).setText(null);
			}
		}
	}

	class unpackToFieldStallCycleData implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			if (validBits != 0)
			{
				StringBuffer stallText = new StringBuffer("");

				Byte stallIndex = buffer.get(bitPosInBuffer);
				stallText.append("Stall ");
				// The byte is appended as a signed decimal number after "Stall ".
				stallText.append(stallIndex);
				((Label) field).setText(stallText.toString());
			}
			else
			{
				((Label) field).setText(null);
			}
		}
	}

	class unpackToFieldMsecTime implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			// Uses currentCycleValue from the cycle unpackers, divided by tds.cpuHzFrequency and
			// scaled to milliseconds. The same repeat rule as the cycle fields decides between
			// blank and last value.
			if (validBits == 0 && (repeatCycleFieldValue == false))
			{
				((FloatingPoint) field).setUninitialized();
			}
			else
			{
				((FloatingPoint) field)
						.assign((currentCycleValue / tds.cpuHzFrequency) * 1000.0d);
			}
		}
	}

	class unpackToFieldNsecTime implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			if (validBits == 0 && (repeatCycleFieldValue == false))
			{
				((FloatingPoint) field).setUninitialized();
			}
			else
			{
				((FloatingPoint) field)
						.assign((currentCycleValue / tds.cpuHzFrequency) * 1000000000.0d);
			}
		}
	}

	class unpackToFieldProgramAddressITM implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			// Reads the class label already stored for the current record, so the class field must
			// be unpacked before this one.
			Label itmClassLabel = (Label) dataStorage
					.getRecordStorage(engine.getRecordStorageIndex())[tds.classFieldIndex];

			// Only records whose class text is "PC Sample" carry an address. All other records get
			// an uninitialized field.
			if (validBits != 0 && (itmClassLabel.toString().equals("PC Sample") == true))
			{
				((UInteger) field).setInteger(buffer.getInt(bitPosInBuffer));
			}
			else
			{
				((UInteger) field).setUninitialized();
			}
		}
	}

	class unpackToFieldSecTime implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			// The same conversion as the other time fields, with a scale factor of one, giving
			// seconds.
			if (validBits == 0 && (repeatCycleFieldValue == false))
			{
				((FloatingPoint) field).setUninitialized();
			}
			else
			{
				((FloatingPoint) field).assign((currentCycleValue / tds.cpuHzFrequency) * 1.0d);
			}
		}
	}

	class unpackToFieldStmMasterId implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			if (validBits != 0)
			{
				// The stored id is shared state that unpackToFieldLocalCycle uses to choose its
				// counter.
				stmMasterId = buffer.get(bitPosInBuffer);
				if (field != null)
				{
					((UByte) field).setByte(stmMasterId);
				}
			}
			else
			{
				// Clearing the id makes later local-cycle updates use the null-id counter rather
				// than a stale master's counter.
				stmMasterId = null;
				if (field != null)
				{
					((UByte) field).setUninitialized();
				}
			}
		}
	}

	class unpackToFieldUByte implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			if (validBits != 0)
			{
				((UByte) field).setByte(buffer.get(bitPosInBuffer));
			}
			else
			{
				((UByte) field).setUninitialized();
			}
		}
	}

	class unpackToFieldUInteger implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			if (validBits != 0)
			{
				((UInteger) field).setInteger(buffer.getInt(bitPosInBuffer));
			}
			else
			{
				((UInteger) field).setUninitialized();
			}
		}
	}

	class unpackToFieldULong implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			if (validBits != 0)
			{
				((ULong) field).setLong(buffer.getLong(bitPosInBuffer));
			}
			else
			{
				((ULong) field).setUninitialized();
			}
		}
	}

	class unpackToFieldUShort implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			if (validBits != 0)
			{
				((UShort) field).setShort(buffer.getShort(bitPosInBuffer));
			}
			else
			{
				((UShort) field).setUninitialized();
			}
		}
	}

	class unpackToFieldUsecTime implements IUnpackToFieldMethod
	{
		public void unpackToField(ByteBuffer buffer, int validBits, int bitPosInBuffer,
				int recordIdx, IDataField field)
		{
			// Gives microseconds by the same cycle-to-time conversion and repeat rule as the other
			// time unpackers.
			if (validBits == 0 && (repeatCycleFieldValue == false))
			{
				((FloatingPoint) field).setUninitialized();
			}
			else
			{
				((FloatingPoint) field)
						.assign((currentCycleValue / tds.cpuHzFrequency) * 1000000.0d);
			}
		}
	}
}
