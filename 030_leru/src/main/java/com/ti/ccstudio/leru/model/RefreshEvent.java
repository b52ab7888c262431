package com.ti.ccstudio.leru.model;

import com.ti.debug.engine.ITransaction;
import com.ti.debug.engine.events.data.IRefreshEventData;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

/** 
 * An implementation of the IRefreshEvent interface.
 */
class RefreshEvent implements IRefreshEvent {
    /** The DM context that the event applies to */
    IDMContext dmctx;
    /** Event details such as type and comment. */
    IRefreshEventData details;
    /** Object that posted the refresh event */
    Object source;
    /** Tracks if refresh was requested for given object */
    boolean refreshCalled = false;
    /** Tracks whether an update was started for given object */
    boolean updateBegin = false;
    /** Transaction if tracked for this object */
    ITransaction transaction;

	/** Constructor
	 * @param src The source object posting the refresh event.
	 * @param ctx DMC for which update is posted.
	 * @param evtdetails Event details such as type and comment. */
    RefreshEvent(Object src, IDMContext ctx, IRefreshEventData evtdetails) {
		this.source = src;
		this.dmctx = ctx;
		this.details = evtdetails;
   }
    
    void setTransaction(ITransaction transact) {
    	this.transaction = transact;
    }
    
    /** Whether event updates can be tracked
     * @return True if event can be tracked */
    public boolean needTrackUpdate() {
    	// Only events that carry a transaction are tracked; without one, markUpdateEnd and
    	// markUpdateImpossible do nothing.
    	if (transaction != null) return true;
    	return false;
    }

    /** Returns Event type, subtype, and comment from the refresh source.
     * @return Event details from the refresh source. */
	public IRefreshEventData getDetails() {
		return details;
	}

    /** Returns the data model context that the update applies to.
     * @return the data model context that the update applies to. */
	public IDMContext getDMContext() {	return dmctx; }

    /** Returns the source object posting the update.
     * @return The source object
     */
	public Object getSource() {	return source;	}

    /** Marks when a post refresh has been requested. */
	@Override
	public void markRefreshCalled() { refreshCalled = true;	}

    /** Marks when the item is actually updated. */
	@Override
	public void markUpdateBegin() {	updateBegin = true;	}
    
    /** Marks when the item is actually updated and completed. */
	@Override
	public void markUpdateEnd() {
		// The transaction is ended only after both a refresh request and the start of an update
		// have been seen, so an update that begins before any refresh is requested leaves it open.
		if (updateBegin && refreshCalled) {
			if (transaction != null) {
				// The case of update completed
				try {
					// Exceptions from dispose are swallowed. The field is cleared afterwards in
					// every case, so the transaction is disposed at most once.
					transaction.dispose();
				} catch (Exception e1) {
				}
				transaction = null;
			}
		}
	}
    
    /** Marks when the item is not actually updated because it is not available.
     * The status details should indicate why. 
     */
	@Override
	public void markUpdateImpossible() {
		if (transaction != null) {
			// The case of update impossible
			try {
				// An impossible update ends tracking at once, without waiting for the refresh and
				// update marks.
				transaction.dispose();
			} catch (Exception e1) {
			}
			transaction = null;
		}
	}
}
