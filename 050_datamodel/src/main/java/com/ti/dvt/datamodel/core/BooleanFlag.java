/*
 * Stores a three-state boolean in one byte, uninitialized, true or false, so a missing value can
 * be told apart from false. Each serialization form writes or reads that single byte.
 */
package com.ti.dvt.datamodel.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BooleanFlag implements IDataField {

	private byte flag;

	private static final byte Uninitialized = 0;
	private static final byte True = 1;
	private static final byte False = 2;

	public BooleanFlag() {
		flag = Uninitialized;
	}

	public BooleanFlag(boolean flag) {
		setFlag(flag);
	}

	/**
	 * Uninitialized reads as false; isValid tells it apart from a real false.
	 */
	public boolean getFlag() {
		if (flag == True)
			return true;
		else
			return false;
	}

	public void setUninitialized() {
		flag = Uninitialized;
	}

	public boolean isValid() {
		if (flag != Uninitialized)
			return true;
		else
			return false;
	}

	public void setFlag(boolean flag) {
		this.flag = flag ? True : False;
	}

	@Override
	public void copy(IDataField src) {
		flag = ((BooleanFlag) src).flag;
	}

	public Object clone() {
		BooleanFlag retVal = new BooleanFlag();
		retVal.flag = flag;
		return retVal;
	}

	@Override
	public int compareTo(Object arg0) {
		// Orders by the raw byte, uninitialized 0, true 1, false 2, so true against false gives 1
		// - 2 = -1.
		return flag - ((BooleanFlag) arg0).flag;
	}

	public String toString() {
		if (flag == True)
			return "true";
		else if (flag == False)
			return "false";
		else
			return "";
	}

	@Override
	public void readExternal(DataInputStream s) throws ClassNotFoundException,
			IOException {
		// The byte is taken as read, so a value other than 0, 1 or 2 is neither true nor false yet
		// counts as valid.
		flag = s.readByte();
	}

	@Override
	public void writeExternal(DataOutputStream s) throws IOException {
		s.writeByte(flag);

	}

	@Override
	public void readExternal(ByteBuffer s) {
		flag = s.get();
	}

	@Override
	public void writeExternal(ByteBuffer s) {
		s.put(flag);
	}

	@Override
	public void readExternal(ByteBuffer s, int offset) {
		flag = s.get(offset);
	}

	@Override
	public void writeExternal(ByteBuffer s, int offset) {
		s.put(offset, flag);
	}

	@Override
	public int getStorageSize() {
		return 1;
	}

	@Override
	public int getStorageSizeExternal(ByteBuffer s, int offset) {
		return getStorageSize();
	}
}
