/*
 * An IDataField that holds only a reference to a ProfilerFSM, given through the second constructor
 * or setProfiler. Each interface method either does nothing or returns a constant, so the field
 * reads and writes no bytes and all instances compare as equal.
 */
package com.ti.dvt.datamodel.analysis.prototyping2;

import com.ti.dvt.datamodel.core.IDataField;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class DataFieldFSM implements IDataField {
	private static final long serialVersionUID = 1L;

	/**
	 * The profiler reference is not written by any writeExternal method, so it is only set in
	 * memory and is null after the default constructor.
	 */
	private ProfilerFSM profiler = null;

	@Override
	public Object clone() {
		// clone hands back null, not a copy, so callers must not expect a new DataFieldFSM.
		return null;
	}

	@Override
	public void copy(IDataField src) {
	}

	@Override
	public int compareTo(Object obj) {
		return 0;
	}

	@Override
	public void readExternal(DataInputStream s) throws ClassNotFoundException,
			IOException {
	}

	@Override
	public void writeExternal(DataOutputStream s) throws IOException {
	}

	@Override
	public void readExternal(ByteBuffer s) {
	}

	@Override
	public void writeExternal(ByteBuffer s) {
	}

	@Override
	public void readExternal(ByteBuffer s, int fieldOffset) {
	}

	@Override
	public void writeExternal(ByteBuffer s, int fieldOffset) {
	}

	@Override
	public int getStorageSize() {
		// Reporting zero bytes matches the write methods, which write nothing.
		return 0;
	}

	@Override
	public int getStorageSizeExternal(ByteBuffer s, int fieldOffset) {
		return 0;
	}

	@Override
	public String toString() {
		return "";
	}

	public DataFieldFSM() {
		super();

		this.profiler = null;
	}

	public DataFieldFSM(ProfilerFSM profiler) {
		super();

		this.setProfiler(profiler);
	}

	public ProfilerFSM getProfiler() {
		return profiler;
	}

	public void setProfiler(ProfilerFSM profiler) {
		this.profiler = profiler;
	}

}
