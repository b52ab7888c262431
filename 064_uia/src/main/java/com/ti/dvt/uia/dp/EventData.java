/*
 * Gives other processors in the chain a shared reference to one decoded event record. copy and
 * clone pass on the same reference rather than a copy, compareTo orders fields by the record's
 * sequence number, and toString shows its event name. Every read and write method does nothing and
 * both size methods return 0, so a stored record keeps nothing of this field.
 */
package com.ti.dvt.uia.dp;

import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.uia.core.UIAEngine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Record field that carries the decoded UIA event record itself, so processors down the chain
 * (the preprocessor) can reach the record and its engine. The reference lives in memory only: it
 * has no external form.
 */
public class EventData implements IDataField {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so Java serialization skips it too; null stands for an uninitialized field.
	 */
	public transient UIAEngine.DvtEventRecord evtRec = null;

	public EventData() {
	}

	public void setEvtRec(UIAEngine.DvtEventRecord evtRec) {
		this.evtRec = evtRec;
	}

	public void setUninitialized() {
		evtRec = null;
	}

	@Override
	public void copy(IDataField src) {
		// The source must be an EventData or the cast throws ClassCastException.
		evtRec = ((EventData) src).evtRec;
	}

	@Override
	public Object clone() {
		EventData retVal = new EventData();
		retVal.evtRec = evtRec;
		return retVal;
	}

	@Override
	public int compareTo(Object o) {
		// A null record ranks below any set one and two nulls are equal: this null and the other
		// set gives 0 - 1 = -1.
		if (evtRec == null || ((EventData) o).evtRec == null)
			return (evtRec == null ? 0 : 1) - (((EventData) o).evtRec == null ? 0 : 1);
		// Long.compare avoids the overflow that subtracting two sequence numbers could hit.
		return Long.compare(evtRec.getRecord().sequenceNum, ((EventData) o).evtRec.getRecord().sequenceNum);
	}

	@Override
	public String toString() {
		// A missing record gives empty text, while a null event name on a present record prints as
		// the text null.
		return evtRec == null ? "" : String.valueOf(evtRec.getRecord().eventName);
	}

	@Override
	public void readExternal(DataInputStream in) throws ClassNotFoundException, IOException {
	}

	@Override
	public void writeExternal(DataOutputStream out) throws IOException {
	}

	@Override
	public void readExternal(ByteBuffer in) {
	}

	@Override
	public void writeExternal(ByteBuffer out) {
	}

	@Override
	public void readExternal(ByteBuffer byteBuffer, int byteOffset) {
	}

	@Override
	public void writeExternal(ByteBuffer byteBuffer, int byteOffset) {
	}

	@Override
	public int getStorageSize() {
		return 0;
	}

	@Override
	public int getStorageSizeExternal(ByteBuffer byteBuffer, int byteOffset) {
		return 0;
	}
}
