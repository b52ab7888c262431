package com.ti.ccstudio.debug.memoryserver.requestdescriptors;

import com.ti.ccstudio.debug.memoryserver.MemoryRequestParameters;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestErrorCodes;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryRequestStates;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.IMemoryItem;
import com.ti.ccstudio.debug.memoryserver.memoryinfoitems.ListOfMemoryInfoItems;

/**
 * One memory request of a client, with its state and, once complete, the items read.
 */
public class MemoryRequestDescriptor {

	private final long requestId;
	private final long startAdrs;
	private final long endAdrs;
	private final Object clientTagObject;
	private final com.ti.ccstudio.debug.memoryserver.util.TimeStamp timeStamp = new com.ti.ccstudio.debug.memoryserver.util.TimeStamp();
	private MemoryRequestParameters memoryRequestParameters;
	private final ListOfMemoryInfoItems items = new ListOfMemoryInfoItems();
	private EnumMemoryRequestStates requestStatus = EnumMemoryRequestStates.REQUEST_PENDING;
	private EnumMemoryRequestErrorCodes errorCode = EnumMemoryRequestErrorCodes.OK;
	private String errorInfoString = ""; //$NON-NLS-1$

	/**
	 * endAdrs is inclusive: start 0x100 and end 0x10F cover 16 MAUs.
	 */
	public MemoryRequestDescriptor(long requestId, long startAdrs, long endAdrs, Object clientTagObject) {
		this.requestId = requestId;
		this.startAdrs = startAdrs;
		this.endAdrs = endAdrs;
		this.clientTagObject = clientTagObject;
	}

	public long getRequestId() {
		return requestId;
	}

	public long getStartAdrs() {
		return startAdrs;
	}

	public long getEndAdrs() {
		return endAdrs;
	}

	public Object getClientTagObject() {
		return clientTagObject;
	}

	public com.ti.ccstudio.debug.memoryserver.util.TimeStamp getTimeStamp() {
		return timeStamp;
	}

	public EnumMemoryRequestStates getRequestStatus() {
		return requestStatus;
	}

	public EnumMemoryRequestErrorCodes getErrorCode() {
		return errorCode;
	}

	public String getErrorInfoString() {
		return errorInfoString;
	}

	/**
	 * @return the items read, in address order
	 */
	public ListOfMemoryInfoItems getMemoryUpdateInfo() {
		return items;
	}

	/**
	 * @return the value of the first item read
	 */
	public long getLong() {
		// A pending, failed or empty request gives 0, the same as a read value of 0.
		return items.isEmpty() ? 0 : items.get(0).getValue();
	}

	/**
	 * Appends to the items already held, so completing twice lists them twice. The time stamp
	 * marks completion, as it does for fail.
	 */
	public void complete(IMemoryItem[] read) {
		for (IMemoryItem item : read) {
			items.add(item);
		}
		requestStatus = EnumMemoryRequestStates.REQUEST_COMPLETE;
		timeStamp.completed();
	}

	public void fail(EnumMemoryRequestErrorCodes code, String info) {
		errorCode = code;
		errorInfoString = info;
		requestStatus = EnumMemoryRequestStates.REQUEST_FAILED;
		timeStamp.completed();
	}

	/**
	 * @return the parameters the request was made with, or null
	 */
	public MemoryRequestParameters getMemoryRequestParameters() {
		return memoryRequestParameters;
	}

	public void setMemoryRequestParameters(MemoryRequestParameters memoryRequestParameters) {
		this.memoryRequestParameters = memoryRequestParameters;
	}

	/**
	 * @return the page the request read
	 */
	public short getMemoryPage() {
		// Requests without parameters count as page 0.
		return memoryRequestParameters == null ? 0 : memoryRequestParameters.getMemoryPage();
	}

	/**
	 * @return the MAUs of one item read, from the addresses and the number of items
	 */
	public int getNumMAUsPerItem() {
		int n = items.size();
		// Example: start 0x100, end 0x10F and 4 items give 16 / 4 = 4. Division rounds down, and
		// the result is at least 1, also with no items.
		return n == 0 ? 1 : (int) Math.max(1, (endAdrs - startAdrs + 1) / n);
	}
}
