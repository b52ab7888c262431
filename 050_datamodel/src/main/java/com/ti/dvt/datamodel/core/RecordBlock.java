/*
 * Preallocated block of records built from one format, with a record count tracked apart from
 * capacity.
 */
package com.ti.dvt.datamodel.core;

public class RecordBlock
{
	private IDataField[][] block;
	private int recordCount;
	/**
	 * Fields each record holds so far; appendFieldStorage places new fields after this count.
	 */
	private int storageFieldCount;

	public RecordBlock(int capacity, IChannelDescriptor format, int paddingFields)
	{
		block = new IDataField[capacity][];
		for (int i = 0; i < capacity; i++)
		{
			try
			{
				block[i] = format.createRecord(paddingFields);
			}
			catch (Exception e)
			{
				throw new RuntimeException("Could not create field: " + e.getMessage());
			}
		}
		storageFieldCount = format.fieldCount();
	}

	public void appendFieldStorage(IChannelDescriptor format, int startField, int endField)
	{
		for (int i = 0, capacity = block.length; i < capacity; i++)
		{
			try
			{
				format.addToRecord(block[i], storageFieldCount, startField, endField);
			}
			catch (Exception e)
			{
				throw new RuntimeException("Could not create field!");
			}
		}
		// Grows by the format's whole field count, not by endField - startField.
		storageFieldCount += format.fieldCount();
	}

	public void setLength(int length)
	{
		// Not checked against the block's capacity.
		recordCount = length;
	}

	public int getLength()
	{
		return recordCount;
	}

	public IDataField[][] getBlockData()
	{
		// Returns the internal array itself, so changes made through it affect the block.
		return block;
	}
}
