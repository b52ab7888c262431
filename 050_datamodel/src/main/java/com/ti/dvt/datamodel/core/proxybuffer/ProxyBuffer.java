package com.ti.dvt.datamodel.core.proxybuffer;

import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.ui.Logger;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A Buffer, whose records are fetched on demand by an assistant
 * assigned with <code>registerAssistant(IProxyBufferAssistant)</code>.
 * <p/>
 * Data access is done via the <code>getRecord</code> and <code>getField</code>
 * methods.
 */
public class ProxyBuffer extends Buffer implements IBuffer.IProxyBuffer, IBuffer.IDiscontinuityEvent {
    public static final boolean DEBUG = false;

    /**
     * Records are fetched from the assistant in blocks and kept in a per client cache,
     * further accesses are done by just looking up the records in the cache.
     * <p/>
     * CACHE_BLOCK_SIZE defines the number of records, which are kept in this cache.
     */
    public static final int CACHE_BLOCK_SIZE = 10000;
    public static final String DEFAULT_CLIENT = "default_client";

    /**
     * <p>
     * Internal Client data, stored in a data structure
     * </p>
     * <p>
     * <p/>
     * Contains all data for a client:
     * <ul>
     * <li>Name</li>
     * <li>ID</li>
     * <li>Selected fields</li>
     * <li>A Cache</li>
     * </ul>
     * Each Client, which is registered, gets an own cache to be able to do a different caching and buffering.
     */
    class Client {
        private String clientName;
        private int id;
        private String[] selectedFields; // fields requested from the assistant, mapped to selectedFieldsIndices
        private String dataSetType; // passed to the assistant when fetching
        private int[] selectedFieldsIndices;

        private volatile IDataField[][] cache;          // The cache for this client
        private long cacheStartRecord;
        private volatile long cacheEndRecord;           // Index of the last record, which was put into the cache
        private volatile int cacheWriteIndex;           // Pointer to the next slot in cache, to which a new record will be written (just a reference to a slot, fields are not created)

        /**
         * The cache is only allocated when block processing is off; in block mode it comes from
         * putRecordBlock.
         */
        Client(String clientName, String[] selectedFields, String dataSetType) {
            this.clientName = clientName;
            this.selectedFields = selectedFields;
            this.dataSetType = dataSetType;
            this.cacheWriteIndex = 0;

            if (!blockProcessing) {
                cache = new IDataField[CACHE_BLOCK_SIZE][];
                if (fmt != null)
                    configureCache(fmt);
            }

            if (fmt != null)
                buildSelectedFieldsIndex(fmt);

            // An end index of -1 marks the cache empty, so the first access always fetches.
            clearCache();
        }

        void destroy() {
            cache = null;
            selectedFields = null;
            selectedFieldsIndices = null;
        }

        void setId(int id) {
            this.id = id;
        }

        void clearCache() {
            this.cacheEndRecord = -1;
        }

        /**
         * Creates one record per slot; if any creation fails every slot is cleared, leaving the
         * cache unusable.
         */
        void configureCache(IChannelDescriptor fmt) {   // Create the cache fields
            boolean mismatch = true;
            for (int r = 0; r < CACHE_BLOCK_SIZE; ++r) {
                try {
                    this.cache[r] = fmt.createRecord();
                } catch (Exception e) {
                    mismatch = false;
                    Logger.error("Could not create field", e);
                    break;
                }
            }

            if (!mismatch) {
                Logger.error("Could not configure Proxy Buffer client cache");
                for (int r = 0; r < CACHE_BLOCK_SIZE; ++r) {
                    this.cache[r] = null;
                }
            }
        }

        /**
         * Maps each selected name to its field index; names not in the format keep index 0, and
         * with no selection every field is included.
         */
        private void buildSelectedFieldsIndex(IChannelDescriptor fmt) {
            if (selectedFields != null) {
                selectedFieldsIndices = new int[selectedFields.length];

                for (int i = 0; i < fmt.fieldCount(); ++i) {
                    String name = fmt.fieldName(i);
                    for (int j = 0; j < selectedFields.length; ++j) {
                        if (name.equals(selectedFields[j]))
                            selectedFieldsIndices[j] = i;
                    }
                }
            } else {
                selectedFieldsIndices = new int[fmt.fieldCount()];
                for (int i = 0; i < fmt.fieldCount(); ++i)
                    selectedFieldsIndices[i] = i;
            }
        }

        /**
         * Returns true only if the record lies in the cached range, either already or after a
         * synchronous fetch that yielded records.
         */
        private boolean checkCache(long iRecord) {
            boolean recordAvailable = false;
            if (iRecord >= cacheStartRecord && iRecord <= cacheEndRecord)
                recordAvailable = true;
            else { // Update cache
                // Locking the buffer keeps one client at a time as the receiver of fetched
                // records.
                synchronized (ProxyBuffer.this) {
                    // processInput and processInputBlock route incoming records to this client, so
                    // it must be set before fetchRecords and cleared after.
                    setCurrentReceivingClient(this);
                    // Aligns the cache to a block boundary, e.g. record 23456 with block size
                    // 10000 loads records 20000 to 29999.
                    cacheStartRecord = iRecord / CACHE_BLOCK_SIZE * CACHE_BLOCK_SIZE;
                    // Records pushed by the assistant during fetchRecords are counted from here,
                    // so this must be reset before the fetch.
                    cacheWriteIndex = 0;    // Reset cache write index!
                    boolean asyncByDifferentThread = !assistant.fetchRecords(cacheStartRecord, CACHE_BLOCK_SIZE, selectedFields, dataSetType, id);    // Let the assistant fetch the records into this client's cache
                    setCurrentReceivingClient(null);
                    // A short final block leaves fewer records, e.g. 4 records give an end index
                    // of start plus 3.
                    if (!asyncByDifferentThread && cacheWriteIndex != 0) {      // Only set new cache end index if we're sure, that we've got some records
                        cacheEndRecord = cacheStartRecord + cacheWriteIndex - 1;
                        recordAvailable = true;
                    }
                }
            }
            return recordAvailable;
        }

        /**
         * Get a reference to an IDataField[] object of a record.
         *
         * @param iRecord the index of the record
         * @return reference to buffer object
         */
        IDataField[] getReferenceToRecord(long iRecord) {
            if (checkCache(iRecord)) {
                // The offset is below CACHE_BLOCK_SIZE, so the int cast cannot overflow.
                return cache[(int) (iRecord - cacheStartRecord)];
            }
            return null;
        }

        void fillRecord(long iRecord, final IDataField[] buffer) {
            if (checkCache(iRecord)) {
                final IDataField[] cacheRecord = cache[(int) (iRecord - cacheStartRecord)];
                copyRecord(buffer, cacheRecord);
            }
        }

        void fillField(long iRecord, int iField, IDataField dataField) {
            if (checkCache(iRecord)) {
                final IDataField[] cacheRecord = cache[(int) (iRecord - cacheStartRecord)];

                dataField.copy(cacheRecord[iField]);
            }
        }

        /**
         * Copies only the selected fields into the next cache slot; more than CACHE_BLOCK_SIZE
         * records in one fetch would run past the array.
         */
        void addRecord(IDataField[] record) {
            final IDataField[] cacheRecord = cache[cacheWriteIndex];
            copyRecord(cacheRecord, record);
            cacheWriteIndex++;
        }

        /**
         * Takes the block's array as the cache itself instead of copying into it.
         */
        void putRecordBlock(RecordBlock recordBlock) {
            cache = recordBlock.getBlockData();
            cacheWriteIndex += recordBlock.getLength();
        }

        private void copyRecord(final IDataField[] dest, final IDataField[] src) {
            for (int i : selectedFieldsIndices) {
                dest[i].copy(src[i]);
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    // Client currently receiving fetched records
    private volatile Client currentReceivingClient;

    //////////////////////////////////////////////////////////////////////
    // Assistant fetching the records
    private IProxyBufferAssistant assistant;

    //////////////////////////////////////////////////////////////////////
    // Client data
    private final ArrayList<Client> clients = new ArrayList<Client>();
    private final Object registerClientLock = new Object();

    private boolean blockProcessing = false;

    /**
     * The amount of records in this buffer
     */
    private volatile int count;

    public ProxyBuffer() {
        registerClient(DEFAULT_CLIENT, null, null);
    }

    /**
     * Set the assistant, which will do the data fetching for the ProxyBuffer.
     *
     * @param guest the assistant
     */
    public void registerAssistant(IProxyBufferAssistant guest) {
        this.assistant = guest;
    }

    /**
     * Register a new client and allocate a cache for it
     *
     * @param clientName   name of the new client
     * @param selectFields can be null, fields to be selected for this client
     * @return id of the client, stored as a return value remember it for well ordered access!
     */
    public int registerClient(String clientName, String[] selectFields, String dataSetType) {
        int id = -1;

        synchronized (registerClientLock) {
            final Client newClient = new Client(clientName, selectFields, dataSetType);

            // The default client always holds slot 0 and replaces any previous default client.
            if (clientName.equals(DEFAULT_CLIENT)) {
                if (clients.size() > 0)
                    clients.set(0, newClient);
                else
                    clients.add(newClient);

                newClient.setId(0);
                return 0;
            }

            boolean foundEmptyEntry = false;

            // Reuses the first slot freed by unregisterClient, starting after the default client's
            // slot 0.
            for (int i = 1; i < clients.size(); ++i) {
                if (clients.get(i) == null) { // Place into free slot
                    foundEmptyEntry = true;
                    id = i;
                    clients.set(id, newClient);
                    break;
                }
            }

            if (!foundEmptyEntry) {
                clients.add(newClient);
                id = clients.size() - 1;
            }

            newClient.setId(id);
        }

        return id;
    }

    /**
     * The client with the corresponding id is deleted
     *
     * @param id id of the client
     */
    public void unregisterClient(int id) {
        synchronized (registerClientLock) {
            // Slot 0 is never removed; out-of-range ids are ignored.
            if (id != 0 && id >= 0 && id < clients.size()) {
                final Client client = clients.get(id);
                client.destroy();
                clients.set(id, null);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void configure(IChannelDescriptor newFmt) throws DataModel.ConfigurationException {
        synchronized (registerClientLock) {
            super.configure(newFmt);

            if (!blockProcessing) {
                // Every cache is rebuilt for the new format before the field indices are rebuilt
                // against it.
                for (Client client : clients) {
                    if (client != null) {
                        client.configureCache(newFmt);
                    }
                }
            }

            for (Client client : clients) {
                if (client != null) {
                    client.buildSelectedFieldsIndex(fmt);
                }
            }
        }
    }

    /**
     * Once set, new clients skip allocating a per-record cache and configure no longer rebuilds
     * caches.
     */
    public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
        blockProcessing = true;
    }

    /**
     * Returns the number of records available.
     */
    public int count() {
        return count;
    }

    /**
     * Clear all records in the buffer
     */
    public void clear() {
        super.clear();

        if (assistant != null)
            assistant.clearRecords();

        for (Client client : clients) {
            if (client != null)
                client.clearCache();
        }

        count = 0;
        // Event type 3 denotes a clear, as the existing comment says.
        fireUpdateEvent(null, -1, 3); // Fire clear update event

    }

    /**
     * Called, when Buffer is detached from data model.
     */
    public void onDetached() {
        for (Client client : clients) {
            if (client != null)
                client.destroy();
        }
        clients.clear();

        super.onDetached();
    }

    /**
     * Fill an IDataField[] object with data from the underlying data source.
     *
     * @param iRecord index of requested record
     * @param record  buffer for field data
     */
    public void getRecord(int iRecord, final IDataField[] record, int clientId) {
        // Requests past the known record count are ignored without fetching.
        if (iRecord >= count)
            return;

        Client client;
        try {
            // An unknown id beyond the list returns quietly, while a freed slot throws.
            client = clients.get(clientId);
        } catch (IndexOutOfBoundsException e) {
            return;
        }

        if (client == null)
            throw new RuntimeException("Client '" + clientId + "' is not registered!");

        client.fillRecord(iRecord, record);
    }

    @Override
    public void getRecord(int iRecord, IDataField[] record) {
        getRecord(iRecord, record, 0);
    }

    /**
     * Return a reference to an internal data record.<br/>
     * NOTE: The actual format of "ref" is implementation dependent!
     *
     * @param iRecord index of requested record
     * @return a reference object
     */
    public Object getReferenceToRecord(int iRecord, int clientId) {
        if (iRecord >= count)
            return null;

        Client client;
        try {
            client = clients.get(clientId);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }

        if (client == null)
            throw new RuntimeException("Client '" + clientId + "' is not registered!");

        return client.getReferenceToRecord(iRecord);
    }

    @Override
    public Object getReferenceToRecord(int iRecord) {
        return getReferenceToRecord(iRecord, 0);
    }

    @Override
    public void getRecord(Object ref, final IDataField[] buffer) {
        if (ref == null) // Clients might call getRecord on a non-existent record, return in that case!
            return;

        // Copies field references, not field values, so the buffer shares objects with the cache.
        System.arraycopy((IDataField[]) ref, 0, buffer, 0, buffer.length);
    }

    /**
     * Return a copy of a datafield object!
     *
     * @param iRecord index of requested record
     * @param iField  field index
     * @return copy data field object
     */
    public IDataField getField(int iRecord, int iField, int clientId) {
        if (iRecord >= count)
            return null;

        Client client;
        try {
            client = clients.get(clientId);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }

        if (client == null)
            throw new RuntimeException("Client '" + clientId + "' is not registered!");

        IDataField dataField = null;
        try {
            // Returns a fresh field object, which stays unfilled if the record could not be
            // fetched.
            dataField = getFormat().fieldType(iField).newInstance();
        } catch (InstantiationException e) {
            Logger.error("Could not instantiate field", e);
        } catch (IllegalAccessException e) {
            Logger.error("Could not instantiate field", e);
        }

        if (dataField != null)
            client.fillField(iRecord, iField, dataField);

        return dataField;
    }

    public IDataField getField(int iRecord, int iField) {
        return getField(iRecord, iField, 0);
    }

    /**
     * Return the datafield object of an existing record reference!<br/>
     * NOTE: The actual format of "ref" is implementation dependent!
     *
     * @param ref    reference to record
     * @param iField field index
     * @return data field object
     */
    public IDataField getField(Object ref, int iField) {
        if (ref == null) // Clients might call getField on a non-existent record, return in that case!
            return null;

        return ((IDataField[]) ref)[iField];
    }

    ////////////////////////////////////////////////////////////////////
    /// Buffer
    @Override
    public void processInput(IDataField[] data) {
        // Only valid while checkCache is fetching; at other times the receiving client is null.
        Client client = getCurrentReceivingClient();
        client.addRecord(data);
    }

    @Override
    public void processInputBlock(RecordBlock recordBlock) {
        Client clientB = getCurrentReceivingClient();
        clientB.putRecordBlock(recordBlock);
    }

    @Override
    public void processDiscontinuity(String msg) {
        if (msg.equals("Flush Buffer"))
            reset();
        super.processDiscontinuity(msg);
    }

    @Override
    public void onDiscontinuity(String msg) {
    }

    ReentrantLock updateAvailableNumberOfRecordsLock = new ReentrantLock();

    /**
     * Fires one update event of type 2 per newly available record; if the count shrinks, no events
     * are fired.
     */
    public synchronized void updateAvailableNumberOfRecords() {
        updateAvailableNumberOfRecordsLock.lock();
        try {
            int oldCount = count;
            int newCount = (int) assistant.getRecordCount();
            count = newCount;
            for (int i = oldCount; i < newCount; i++) {
                fireUpdateEvent(null, i, 2);
            }
        } finally {
            updateAvailableNumberOfRecordsLock.unlock();
        }
    }

    private Client getCurrentReceivingClient() {
        return currentReceivingClient;
    }

    private void setCurrentReceivingClient(Client currentReceivingClient) {
        this.currentReceivingClient = currentReceivingClient;
    }
}
