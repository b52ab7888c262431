package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IProgress;

import java.util.ArrayList;

/**
 * An IBuffer decorator that decorates a data buffer (source data)
 */
public abstract class BufferDecorator implements IBuffer,
		IBuffer.IDiscontinuityEvent, IBuffer.IResetEvent, IBuffer.IUpdateEvent,
		IBuffer.INewFormatEvent {
	enum PositionType {
		Head, Tail, Middle, Unknown
	}

	PositionType positionType(int index) {
		if (buffer == null) {
			return PositionType.Unknown;
		} else if (index == this.buffer.count() - 1) {
			return PositionType.Tail;
		} else if (index == 0) {
			return PositionType.Head;
		} else if (index < 0 || index >= this.buffer.count()) {
			return PositionType.Unknown;
		} else {
			return PositionType.Middle;
		}
	}

	/**
	 * Maps indices of this decorator to indices of the source buffer.
	 */
	interface IIndexMap {
		int get(int index);

		int size();
		
		void clear();
	}

	protected IIndexMap indexMap = null;
	protected IBuffer buffer = null;

	/**
	 * Sets the data source for this decorator
	 * 
	 * @param sourceBuffer
	 *            is the source buffer
	 */
	public void setBuffer(IBuffer sourceBuffer) {
		// A null progress is passed when none is supplied.
		setBuffer(sourceBuffer, null);
	}

	/**
	 * Sets the data source for this decorator
	 * 
	 * @param sourceBuffer
	 *            is the source buffer
	 */
	public abstract void setBuffer(IBuffer sourceBuffer, IProgress progress);

	protected void addSourceListener() {
		// add the decorator to the source buffer to receive notifications
		// from the buffer.
		if (buffer != null) {
			buffer.addDiscontinuityEventListener(this);
			buffer.addNewFormatEventListener(this);
			buffer.addResetEventListener(this);
			buffer.addUpdateEventListener(this);
		}
	}

	/**
	 * This detaches from the current buffer field, so it must run before that field is replaced or
	 * the old source keeps notifying this decorator.
	 */
	protected void removeSourceListener() {
		if (buffer != null) {
			buffer.removeDiscontinuityEventListener(this);
			buffer.removeNewFormatEventListener(this);
			buffer.removeResetEventListener(this);
			buffer.removeUpdateEventListener(this);
		}
	}

	@Override
	public void onDiscontinuity(String msg) {
		// msg must be non-null. Only the exact "End of Data" text sets the flag, and it is set
		// before forwarding so listeners already see isEndOfData() as true.
		if (msg.equals("End of Data")) {
			isEndOfData = true;
		}
		fireDiscontinuityEvent(msg);
	}

	@Override
	public void onReset() {
		// Cleared before forwarding so reset listeners observe the restored state.
		isEndOfData = false;
		fireResetEvent();
	}

	boolean isEndOfData = false;

	public boolean isEndOfData() {
		return isEndOfData;
	}

	@Override
	public void onUpdate(Object ref, int record, int hint) {
		fireUpdateEvent(ref, record, hint);
	}

	@Override
	public void onNewFormat(IChannelDescriptor fmt) {
		fireNewFormatEvent(fmt);
	}

	// Event handler routing implementation
	private ArrayList<IDiscontinuityEvent> newDiscontinuityEventHandlers = new ArrayList<IDiscontinuityEvent>();

	public boolean addDiscontinuityEventListener(IDiscontinuityEvent handler) {
		// Duplicates are kept, so a handler added twice is notified twice and needs two removals.
		return this.newDiscontinuityEventHandlers.add(handler);
	}

	public boolean removeDiscontinuityEventListener(IDiscontinuityEvent handler) {
		return this.newDiscontinuityEventHandlers.remove(handler);
	}

	public void fireDiscontinuityEvent(String msg) {
		// The size is re-read on each pass, so a handler added during dispatch is also called in
		// the same pass.
		for (int i = 0; i < this.newDiscontinuityEventHandlers.size(); i++) {
			this.newDiscontinuityEventHandlers.get(i).onDiscontinuity(msg);
		}
	}

	private ArrayList<INewFormatEvent> newFormatHandlers = new ArrayList<INewFormatEvent>();

	public boolean addNewFormatEventListener(INewFormatEvent handler) {
		return this.newFormatHandlers.add(handler);
	}

	public boolean removeNewFormatEventListener(INewFormatEvent handler) {
		return this.newFormatHandlers.remove(handler);
	}

	public void fireNewFormatEvent(IChannelDescriptor fmt) {
		for (int i = 0; i < this.newFormatHandlers.size(); i++) {
			this.newFormatHandlers.get(i).onNewFormat(fmt);
		}
	}

	private ArrayList<IResetEvent> newResetEventHandlers = new ArrayList<IResetEvent>();

	public boolean addResetEventListener(IResetEvent handler) {
		return this.newResetEventHandlers.add(handler);
	}

	public boolean removeResetEventListener(IResetEvent handler) {
		return this.newResetEventHandlers.remove(handler);
	}

	public void fireResetEvent() {
		for (int i = 0; i < this.newResetEventHandlers.size(); i++) {
			this.newResetEventHandlers.get(i).onReset();
		}
	}

	private ArrayList<IUpdateEvent> updateEventHandlers = new ArrayList<IUpdateEvent>();

	public boolean addUpdateEventListener(IUpdateEvent handler) {
		return this.updateEventHandlers.add(handler);
	}

	public boolean removeUpdateEventListener(IUpdateEvent handler) {
		return this.updateEventHandlers.remove(handler);
	}

	public void fireUpdateEvent(Object ref, int iRecord, int iHint) {
		for (int i = 0; i < this.updateEventHandlers.size(); i++) {
			this.updateEventHandlers.get(i).onUpdate(ref, iRecord, iHint);
		}
	}

	/**
	 * Returns the data model of the source buffer
	 */
	public DataModel getDataModel() {
		if (buffer == null)
			return null;
		return buffer.getDataModel();
	}

	public IChannelDescriptor getFormat() {
		// return the source buffer format
		if (buffer == null)
			return null;
		return buffer.getFormat();
	}

	public void getRecord(Object ref, IDataField[] record) {
		// forward the record field request to the source buffer.
		if (buffer == null || ref == null)
			return;
		buffer.getRecord(ref, record);
	}

	public IDataField getField(Object ref, int field) {
		if (buffer == null || ref == null)
			return null;
		return buffer.getField(ref, field);
	}

	/**
	 * Get the specified record
	 * 
	 * @param index
	 *            is the position (record) to obtain
	 * @param record
	 *            is the array of IDataField to store the returned data
	 */
	public void getRecord(int index, IDataField[] record) {
		if (buffer == null)
			return;
		// A null reference makes the forwarded call return without filling record.
		Object refObj = getReferenceToRecord(index);
		getRecord(refObj, record);
	}

	/**
	 * Get the specified field
	 * 
	 * @param record
	 *            is the position (record) to obtain
	 * @param field
	 *            is the index of the field in the record to obtain
	 */
	public IDataField getField(int record, int field) {
		if (buffer == null)
			return null;
		Object refObj = getReferenceToRecord(record);
		return getField(refObj, field);
	}
	
	public int count() {
		// Without an index map the decorator reports no records even when a source buffer is set.
		if (indexMap == null) {
			return 0;
		} else {
			return indexMap.size();
		}
	}
	
	public void clear() {
		if (indexMap == null) {
			return;
		} else {
			indexMap.clear();
		}
	}
	
	public Integer map(int index) {
		if (indexMap == null) {
			return null;
		} else {
			return this.indexMap.get(index);
		}
	}

	public Object getReferenceToRecord(int index) {
		if (buffer == null)
			return null;
		try {
		    // The index is in this decorator's space. An IndexOutOfBoundsException from either the
		    // map or the source buffer yields null rather than propagating.
		    Integer mappedIndex = map(index);
		    // No index map means no mapped records, so there is no reference to fetch.
		    if (mappedIndex==null) 
		    	return null;
		    return buffer.getReferenceToRecord(mappedIndex);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	public boolean isBufferType(Class<?> type) {
		// Subclasses of type also match. A null type throws.
		return type.isInstance(this);
	}
}
