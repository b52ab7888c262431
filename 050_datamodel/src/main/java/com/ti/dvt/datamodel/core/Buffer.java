/*
 * Base for data stores that receive records as a sink and tell listeners about updates, new
 * formats, discontinuities and resets. Each event kind keeps its own list, notified in
 * registration order. Row-based access turns the row into a record reference through
 * getReferenceToRecord and hands it to the reference-based overload, and metadata arriving on the
 * stream is kept in a store exposed through a provider.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.IMetadataProvider;
import com.ti.dvt.datamodel.metadata.MetadataProvider;
import com.ti.dvt.datamodel.metadata.MetadataStore;

import java.util.ArrayList;

/**
 * The Buffer class is a base class for any IBuffer type implementation to
 * derive from. In this context, "buffer" means "data" in more strict terms,
 * buffers are data stores.
 *
 */
public abstract class Buffer extends Sink implements IBuffer {
    /**
     * Discontinuity message for flushing a {@link Buffer}.
     */
    public static final String DISCON_MSG_FLUSH = "Flush Buffer";

    private boolean isEndOfData = false;

    private ArrayList<IUpdateEvent> updateEventHandlers = new ArrayList<IBuffer.IUpdateEvent>();
    private ArrayList<INewFormatEvent> newFormatEventHandlers = new ArrayList<IBuffer.INewFormatEvent>();
    private ArrayList<IDiscontinuityEvent> newDiscontinuityEventHandlers = new ArrayList<IBuffer.IDiscontinuityEvent>();
    private ArrayList<IResetEvent> newResetEventHandlers = new ArrayList<IBuffer.IResetEvent>();
    private MetadataStore metadataStore = new MetadataStore();
    /**
     * Declared after metadataStore so that field is already set when the provider is built around
     * it.
     */
    private IMetadataProvider metadataProvider = new MetadataProvider(
        metadataStore, this);

    protected IChannelDescriptor fmt;

    public boolean addUpdateEventListener(IBuffer.IUpdateEvent handler) {
        return updateEventHandlers.add(handler);
    }

    public boolean removeUpdateEventListener(IBuffer.IUpdateEvent handler) {
        return updateEventHandlers.remove(handler);
    }

    public void fireUpdateEvent(Object reference, int record, int hint) {
        // The size is read again on each pass, so a listener added during dispatch is also called
        // in the same pass.
        for (int i = 0; i < updateEventHandlers.size(); i++) {
            updateEventHandlers.get(i).onUpdate(reference, record, hint);
        }
    }

    public boolean addNewFormatEventListener(IBuffer.INewFormatEvent handler) {
        return newFormatEventHandlers.add(handler);
    }

    public boolean removeNewFormatEventListener(IBuffer.INewFormatEvent handler) {
        return newFormatEventHandlers.remove(handler);
    }

    public void fireNewFormatEvent() {
        for (int i = 0; i < newFormatEventHandlers.size(); i++) {
            newFormatEventHandlers.get(i).onNewFormat(fmt);
        }
    }

    public boolean addDiscontinuityEventListener(
        IBuffer.IDiscontinuityEvent handler) {
        // Unlike the other lists, discontinuity listeners are kept free of duplicates; adding one
        // twice returns false.
        if (newDiscontinuityEventHandlers.contains(handler))
            return false;
        else
            return newDiscontinuityEventHandlers.add(handler);
    }

    public boolean removeDiscontinuityEventListener(
        IBuffer.IDiscontinuityEvent handler) {
        return newDiscontinuityEventHandlers.remove(handler);
    }

    public void fireDiscontinuityEvent(String msg) {
        for (int i = 0; i < newDiscontinuityEventHandlers.size(); i++) {
            newDiscontinuityEventHandlers.get(i).onDiscontinuity(msg);
        }
    }

    public boolean addResetEventListener(IBuffer.IResetEvent handler) {
        return newResetEventHandlers.add(handler);
    }

    public boolean removeResetEventListener(IBuffer.IResetEvent handler) {
        return newResetEventHandlers.remove(handler);
    }

    public void fireResetEvent() {
        for (int i = 0; i < newResetEventHandlers.size(); i++) {
            newResetEventHandlers.get(i).onReset();
        }
    }

    public IChannelDescriptor getFormat() {
        return fmt;
    }

    public void reset() {
        // Reset listeners run only after the contents are cleared and the end-of-data flag is
        // dropped.
        clear();
        isEndOfData = false;
        fireResetEvent();
    }

    public void configure(IChannelDescriptor newFmt)
        throws DataModel.ConfigurationException {
        // The field is set first, so getFormat inside a listener already returns the new format.
        fmt = newFmt;
        fireNewFormatEvent();
    }

    public IDataField getField(int row, int column) {
        return getField(getReferenceToRecord(row), column);
    }

    public void getRecord(int row, IDataField[] buffer) {
        getRecord(getReferenceToRecord(row), buffer);
    }

    public DataModel getDataModel() {
        return model;
    }

    public void processDiscontinuity(String msg) {
        // The match is case-sensitive, while BinaryFileWriter ignores case; every message, this
        // one included, is still passed to the discontinuity listeners.
        if (msg.equals("End of Data"))
            isEndOfData = true;

        fireDiscontinuityEvent(msg);
    }

    public boolean isEndOfData() {
        return isEndOfData;
    }

    public IMetadataProvider getMetadataProvider() {
        return metadataProvider;
    }

    public MetadataStore getMetadataStore() {
        return metadataStore;
    }

    public void processMetadata(IMetadata metadata) {
        metadataStore.processMetadata(metadata);

        // Fire a refresh on the entire UI; We don't know what exactly
        // got changed in the metadata store so its easier to just
        // invalidate the entire table's view
        fireUpdateEvent(null, -1, 4);
    }

    public void clear() {
        // The base class holds only metadata, so that is all it clears here.
        metadataStore.clear();
    }

    public boolean isBufferType(Class<?> type) {
        // True for this class, any superclass and any interface it implements; for example
        // Buffer.class or IBuffer.class always gives true.
        return type.isInstance(this);
    }
}
