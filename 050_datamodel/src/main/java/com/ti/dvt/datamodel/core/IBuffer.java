package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadataProvider;
import com.ti.dvt.datamodel.metadata.MetadataStore;

import java.util.EventListener;

/**
 * A readable store of records that reports inserts, changes, deletes, format changes,
 * discontinuities and resets to listeners.
 */
public interface IBuffer
{
	interface IUpdateEvent extends EventListener
	{
		/**
		 * Codes passed as the update argument of onUpdate.
		 */
		static int DATA_CHANGED = 1;
		static int DATA_INSERTED = 2;
		static int DATA_DELETED = 3;
		/**
		 * Metadata change code, beside the three row-level codes the javadoc below lists.
		 */
		static int METADATA_CHANGED = 4;

		/**
		 * fires an update for a record from a buffer.
		 * 
		 * @param record
		 *            [out] fields in the record
		 * @param rowIndex
		 *            [out] index into the buffer
		 * @param update
		 *            [out] one of DATA_CHANGED / DATA_INSERTED / DATA_DELETED
		 *            where the meaning is
		 *            <ul>
		 *            <li>data at that index has been overwritten
		 *            <li>data has been added at that index
		 *            <li>data has been removed from that index
		 */
		public void onUpdate(Object record, int rowIndex, int update);

	}

	interface INewFormatEvent extends EventListener
	{
		/**
		 * fired when a new format is discovered
		 * 
		 * @param format
		 *            [out] the new format
		 */
		void onNewFormat(IChannelDescriptor format);
	}

	/**
	 * Sent with an identifying string when the record stream breaks.
	 */
	interface IDiscontinuityEvent extends EventListener
	{
		void onDiscontinuity(String id);
	}

	/**
	 * Sent when the buffer's contents are cleared.
	 */
	interface IResetEvent extends EventListener
	{
		void onReset();
	}

	// event handling

	boolean addUpdateEventListener(IUpdateEvent listener);

	boolean removeUpdateEventListener(IUpdateEvent listener);

	boolean addNewFormatEventListener(INewFormatEvent listener);

	boolean removeNewFormatEventListener(INewFormatEvent listener);

	boolean addDiscontinuityEventListener(IDiscontinuityEvent listener);

	boolean removeDiscontinuityEventListener(IDiscontinuityEvent listener);

	boolean addResetEventListener(IResetEvent listener);

	boolean removeResetEventListener(IResetEvent listener);

	// accessors

	void clear();

	/**
	 * Number of records now held; a valid row index lies in the range from 0 to count minus 1.
	 */
	int count();

	/**
	 * 
	 * @return true if the buffer is not going to change any more
	 */
	boolean isEndOfData();

	IDataField getField(int row, int col);

	void getRecord(int row, IDataField[] rec);

	IChannelDescriptor getFormat();

	/**
	 * Gives a handle that the overloads taking an Object record read from.
	 */
	Object getReferenceToRecord(int row);

	void getRecord(Object record, IDataField[] data);

	IDataField getField(Object rec, int col);

	DataModel getDataModel();

	IMetadataProvider getMetadataProvider();

	MetadataStore getMetadataStore();

	boolean isBufferType(Class<?> type);

	/**
	 * Serves several registered clients from one buffer, each with its own returned fields and
	 * filter.
	 */
	interface IProxyBuffer
	{
		/**
		 * Client ID used when a call gives no explicit client.
		 */
		static final int DEFAULT_CLIENT_ID = 0;

		/**
		 * registers a client with the proxy buffer
		 * 
		 * @param name
		 *            [in] unique name for diagnostics
		 * @param fieldsToReturn
		 *            [in] array of fields to return when returning filtered
		 *            data (ignored if not returning data)
		 * @param filter
		 *            [in] field compare filter write data excluding filtered
		 *            records (excludes all if every record filtered out)
		 * @return unique client ID
		 */
		int registerClient(String name, String[] fieldsToReturn, String filter);

		/**
		 * Takes the ID that registerClient returned.
		 */
		void unregisterClient(int clientID);

		Object getReferenceToRecord(int clientId, int row);

		IDataField getField(int recordID, int row, int col);

		void getRecord(int row, IDataField[] rec, int clientId);
	}
}
