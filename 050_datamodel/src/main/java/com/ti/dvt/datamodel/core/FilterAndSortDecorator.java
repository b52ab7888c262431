/*
 * Shows an underlying IBuffer as a filtered and sorted view. filterSortMap holds, in ascending
 * sort order, the underlying indices of the records that pass the filter expression, and the read
 * methods translate a view position through it, reversing the index for descending order. When
 * neither a filter nor a sort is set, the map is null and counts, reads and events pass straight
 * through. setBuffer and setFilterNSortInfo rebuild the map by scanning every record, and the
 * inner event classes keep it current as the wrapped buffer reports single-record changes,
 * re-firing each event to this object's own listeners. An UnlimitedBuffer using file buffers takes
 * a separate path that feeds the passing records to the buffer through processFSInput and sorts
 * them with ExternalSort.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.expressionParser.ExpressionParser;
import com.ti.dvt.datamodel.expressionParser.ParseException;
import com.ti.dvt.datamodel.metadata.IMetadataProvider;
import com.ti.dvt.datamodel.metadata.MetadataProvider;
import com.ti.dvt.datamodel.metadata.MetadataStore;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.util.logging.logging.DVTLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements both IBuffer and IProxyBuffer so it can stand in for the buffer it wraps; the proxy
 * methods forward to the wrapped buffer when that buffer is a proxy buffer.
 */
public class FilterAndSortDecorator implements IBuffer , IBuffer.IProxyBuffer {

	private DVTLogger dvtLogger = DVTLogger.getLogger(this);

	/**
	 * indicates that data dump is finished, no more data will get added
	 */
	private boolean isEndOfData;

	/**
	 * List of the underlying record indices that pass the filter, in sort
	 * order
	 */
	private ArrayList<Integer> filterSortMap;

	/**
	 * A reset from the wrapped buffer clears the end-of-data flag, so isEndOfData reports false
	 * until another "End of Data" discontinuity arrives.
	 */
	public class ResetEvents implements IResetEvent {
		public void onReset() {
			isEndOfData = false;
			fireResetEvent();
		}
	}

	public class DiscontinuityEvents implements IDiscontinuityEvent {
		public void onDiscontinuity(String msg) {
			// Only the exact message "End of Data" sets the flag; every message, that one
			// included, is still passed on to this object's discontinuity listeners.
			if (msg.equals("End of Data")) {
				isEndOfData = true;
			}
			fireDiscontinuityEvent(msg);
		}
	}

	/**
	 * The update client is dropped because its field selection was made by field name for the old
	 * format, and recordStorage is cleared so evaluateExpression builds a record of the new shape;
	 * the map itself is not rebuilt here.
	 */
	public class FormatChangedEvents implements INewFormatEvent {
		public void onNewFormat(IChannelDescriptor fmt) {
			if (buffer != null
					&& buffer.isBufferType(IBuffer.IProxyBuffer.class)) {
				unregisterClient(onUpdateFilterSortClientId);
				onUpdateFilterSortClientId = -1;
			}
			recordStorage = null;
			for (int i = 0; i < newFormatHandlers.size(); i++) {
				newFormatHandlers.get(i).onNewFormat(fmt);
			}
		}
	}

	/**
	 * Keeps filterSortMap in step with single-record changes. Hint 2 inserts the record if it
	 * passes the filter, hint 3 removes it, and hint 1 removes any existing entry and re-inserts
	 * the record if it still passes, so a changed sort key moves it to its new place. Positions in
	 * the re-fired events are map positions, not underlying indices.
	 */
	public class BufferEvents implements IUpdateEvent {
		/**
		 * Copied from bFileBuffer when setBuffer attaches this handler; it does not follow later
		 * changes of bFileBuffer.
		 */
		private boolean bUseFileBuffers;

		@Override
		public void onUpdate(Object ref, int iRecord, int hint) {
			// With no map the view and the buffer share indices, so the event is forwarded as is;
			// hint 4 is forwarded untouched in every mode.
			if (filterSortMap == null || hint == 4) {
				fireUpdateEvent(ref, iRecord, hint);
				return;
			}
			// An index of -1 stands for the whole buffer; the map is emptied and rebuilt from
			// scratch with no progress monitor before listeners are told to refresh.
			if (iRecord == -1) {
				// buffer cleared: rebuild the map
				clearFilterSortMap();
				performSortFilterOperation(null, null);
				fireUpdateEvent(null, -1, hint);
				return;
			}
			
			// The lock keeps the remove-then-insert of hint 1 atomic against addData, removeData,
			// findPos and the rebuild loop, which lock the same map. For file buffers sortBy is
			// set to -1 here, so the view stays unsorted from then on, not only for this update.
			synchronized (filterSortMap) {
				// fb : sorting on update not supported
				if (bUseFileBuffers)
					sortBy = -1;

				// For a proxy buffer the record is fetched again through a client whose fields
				// cover the filter and sort columns; the client is created on first use and
				// recreated after a format or filter change resets its id to -1.
				if (buffer != null && buffer.isBufferType(IBuffer.IProxyBuffer.class)) {
					if (onUpdateFilterSortClientId == -1)
						onUpdateFilterSortClientId = createProxyBufferFilterSortClient();
					ref = ((IBuffer.IProxyBuffer) buffer)
							.getReferenceToRecord(iRecord, onUpdateFilterSortClientId);
				}
				int pos;
				switch (hint) {
				case 1:
					// findPos is a linear indexOf search, so each changed or removed record costs
					// time proportional to the map size.
					pos = findPos(iRecord);
					if (pos >= 0) {
						// remove it if it is before.
						removeData(pos);
						fireUpdateEvent(ref, pos, 3);
					}
					// Re-insertion goes through addData, so in a sorted view the record is placed
					// by its new key rather than at its old position.
					if (evaluateExpression(ref)) {
						pos = addData(ref, iRecord);
						fireUpdateEvent(ref, pos, 2);
					}
					break;
				case 2:
					if (evaluateExpression(ref)) {
						pos = addData(ref, iRecord);
						fireUpdateEvent(ref, pos, 2);
					}
					break;
				case 3:
					pos = findPos(iRecord);
					if (pos >= 0) {
						removeData(pos);
						fireUpdateEvent(ref, pos, 3);
					}
					break;
				}
			}
		}
	}

	/**
	 * {@link #sortFieldDataCache} is used to store the values of the data
	 *        field which is the current sort base.
	 *        <ul>
	 *        <li>Key - record number in the unfiltered buffer</li>
	 *        <li>Value - data field to be sorted on</li>
	 *        </ul>
	 */
	private HashMap<Integer, IDataField> sortFieldDataCache = new HashMap<Integer, IDataField>();;

	// file buffer support
	private ArrayList fbFilterMap, fbOldFilterMap;

	/**
	 * The wrapped buffer; null until setBuffer is called. count, the index-based read methods,
	 * getFormat and getDataModel return zero or null while it is null.
	 */
	private IBuffer buffer;
	
	/**
	 * Null means no filter; evaluateExpression also sets it to null when the expression cannot be
	 * parsed to a boolean result.
	 */
	private ExpressionParser filter;

	/**
	 * Expression text that restoreOldFilter brings back when a rebuild is cancelled; null means
	 * there was no filter before.
	 */
	private String oldFilterExpression;

	/**
	 * Set by refreshFBData and read by addFBData to decide whether records are also handed to
	 * processFSInput.
	 */
	private boolean filterOn;

	/**
	 * Scratch record reused by evaluateExpression for every record; cleared whenever the format or
	 * buffer changes so it is created again for the new format.
	 */
	private IDataField[] recordStorage;

	/*
	 * Sort order constants
	 */
	public static final int ASCENDING_ORDER = 0;
	/**
	 * The map is always kept in ascending order. DESCENDING_ORDER reverses view indices at read
	 * time, while DESCENDING_ORDER_UNSORTED is used when descending is asked for with no sort
	 * field and leaves indices in underlying order.
	 */
	public static final int DESCENDING_ORDER = 1;
	public static final int DESCENDING_ORDER_UNSORTED = 2;

	/**
	 * Index of the field to sort by, or -1 when unsorted
	 */
	private int sortBy;

	/*
	 * This variable states what the actual order is
	 */
	private int sortOrder;
	/**
	 * Previous values saved by setAscendingSortOrder and setFilterNSortInfo so that a cancelled
	 * rebuild can put them back.
	 */
	private int oldSortOrder;
	private int oldSortBy;

	private INewFormatEvent formatChangedEventHandler;
	private IUpdateEvent updateEventHandler;
	private IDiscontinuityEvent discontinuityEventHandler;
	private IResetEvent resetEventHandler;

	/**
	 * Sentinel record numbers passed to addFBData with a null ref to start, end (and sort) or
	 * reset the file-buffer filter pass.
	 */
	public static int FILTER_SORT_START = -1;
	public static int FILTER_SORT_END = -2;
	public static int FILTER_SORT_RESET = -3;

	// file buffer support
	private boolean bFileBuffer;
	/**
	 * cursorPosition is a view position set by the caller; each rebuild translates it into
	 * newCursorPosition, the matching position in the new view, which getCursorPosition returns.
	 */
	private int cursorPosition;
	private int newCursorPosition;
	/**
	 * Created by setBuffer over the wrapped buffer's metadata store, with this decorator as its
	 * buffer; null until a buffer with a provider is set.
	 */
	private IMetadataProvider metadataProvider;

	/**
	 * Proxy buffer client id of this decorator
	 */
	private int clientId;
	/**
	 * Proxy buffer client id used to fetch the sort field
	 */
	private int sortClientId = -1;

	/**
	 * Proxy buffer client id - used on ONUPDATE event
	 */
	private int onUpdateFilterSortClientId = -1;

	// --------------------------------------------------------------------------------------

	public FilterAndSortDecorator() {
		// Starts in pass-through mode: no map, no buffer, unsorted and ascending.
		this.filterSortMap = null;
		this.recordStorage = null;
		this.sortBy = -1;
		this.buffer = null;
		this.sortOrder = ASCENDING_ORDER;
		oldSortOrder = sortOrder;

		bFileBuffer = false;
		cursorPosition = -1;
		newCursorPosition = -1;
	}

	public int getCursorPosition() {
		return newCursorPosition;
	}

	public IBuffer getBuffer() {
		return buffer;
	}

	/**
	 * Delegates to the wrapped buffer, so it must not be called before a buffer is set.
	 */
	public boolean isBufferType(Class<?> type) {
		return buffer.isBufferType(type);
	}

	public void setBuffer(IBuffer newBuffer) {
		setBuffer(newBuffer, null);
	}

	/**
	 * Passing the current buffer again skips the rebuild and the listener swap but still refreshes
	 * the file-buffer flag at the end.
	 */
	public void setBuffer(IBuffer newBuffer, IProgress monitor){

		if (newBuffer != this.buffer) {
			IChannelDescriptor oldFmt = (this.buffer == null ? null : this.buffer.getFormat());
			IChannelDescriptor newFmt = null;
			int oldCount = (this.buffer == null ? 0 : this.buffer.count());
			int newCount = 0;
			IBuffer oldBuffer = this.buffer;
			// The new buffer is assigned before the rebuild so the scan reads it. The old buffer's
			// listeners and proxy clients are released only after the rebuild succeeds, so a
			// cancelled switch puts the old buffer back still fully wired.
			this.buffer = newBuffer;
			recordStorage = null;

			if (performSortFilterOperation(monitor, null)) {
				recordStorage = null;// clear records stored
				if (oldBuffer != null) {
					if (oldBuffer
							.isBufferType(IBuffer.IProxyBuffer.class)) {

						((IBuffer.IProxyBuffer) oldBuffer)
								.unregisterClient(this.clientId);
						((IBuffer.IProxyBuffer) oldBuffer)
								.unregisterClient(this.onUpdateFilterSortClientId);
					}
					oldBuffer
							.removeUpdateEventListener(this.updateEventHandler);
					oldBuffer
							.removeNewFormatEventListener(this.formatChangedEventHandler);
					oldBuffer
							.removeDiscontinuityEventListener(this.discontinuityEventHandler);
					oldBuffer.removeResetEventListener(this.resetEventHandler);

				}
				if (buffer != null) {
					newFmt = buffer.getFormat();
					newCount = buffer.count();
					if (buffer instanceof UnlimitedBuffer) {
						// fb support - notify when buffer changes type
						bFileBuffer = ((UnlimitedBuffer) buffer).getUseFileBuffers();
					}
					if (buffer
							.isBufferType(IBuffer.IProxyBuffer.class)) {
						this.clientId = ((IBuffer.IProxyBuffer) this.buffer)
								.registerClient("buffer decorator", null, null);
						onUpdateFilterSortClientId = -1;
					}
					updateEventHandler = new BufferEvents();
					((BufferEvents) updateEventHandler).bUseFileBuffers = bFileBuffer;
					buffer.addUpdateEventListener(updateEventHandler);

					formatChangedEventHandler = new FormatChangedEvents();
					buffer.addNewFormatEventListener(formatChangedEventHandler);

					discontinuityEventHandler = new DiscontinuityEvents();
					buffer.addDiscontinuityEventListener(discontinuityEventHandler);

					resetEventHandler = new ResetEvents();
					buffer.addResetEventListener(resetEventHandler);

					// The cast requires the new buffer's metadata provider to be a
					// MetadataProvider or null.
					MetadataProvider bufferMetadataProvider = (MetadataProvider) newBuffer.getMetadataProvider();
					
					if (bufferMetadataProvider != null)
						metadataProvider = new MetadataProvider(bufferMetadataProvider.getMetadataStore(),
								this);
				}
				// Formats are compared by reference, so only a different descriptor object
				// triggers the new-format handling, which resets recordStorage and notifies this
				// object's format listeners.
				if (oldFmt != newFmt) {
					formatChangedEventHandler.onNewFormat(newFmt);
				}
			} else {
				// Op Cancelled by User..
				this.buffer = oldBuffer;
			}
			// Listeners are told to refresh whether the switch succeeded or was cancelled.
			fireUpdateEvent(null, -1, 1);

		}
		//  fb support - notify when buffer changes type		
		if (buffer != null && buffer instanceof UnlimitedBuffer) {
			// Runs on every call, so a later switch of the same UnlimitedBuffer to file buffers is
			// picked up, and this decorator is then registered as a view by its hashCode.
			bFileBuffer = ((UnlimitedBuffer) buffer).getUseFileBuffers();
			if (bFileBuffer)
				((UnlimitedBuffer) buffer).addViewID(this.hashCode());
		}	
	}

	public boolean getAscendingSortOrder() {
		if (sortOrder == ASCENDING_ORDER)
			return true;
		else
			return false;
	}

	public void setAscendingSortOrder(boolean ascendingSortOrder) {
		dvtLogger.trace(getClass().getName(), "setAscendingSortOrder", null,
				"F&SD setAscendingSortOrder to " + ascendingSortOrder
				+ " oldSortOrder=" + oldSortOrder + " sortOrder=" + sortOrder);

		oldSortOrder = sortOrder;
		// The order changes only when the requested direction differs from the current one, and
		// nothing is rebuilt here. With no sort field, descending becomes
		// DESCENDING_ORDER_UNSORTED, which the read methods do not reverse: sortBy -1 and a
		// request for false give sortOrder 2, and the view keeps underlying order.
		if (ascendingSortOrder != getAscendingSortOrder()) {
			if (sortBy >= 0) {
				sortOrder = (ascendingSortOrder ? ASCENDING_ORDER : DESCENDING_ORDER);
			} else {
				sortOrder = (ascendingSortOrder ? ASCENDING_ORDER : DESCENDING_ORDER_UNSORTED);
			}
			dvtLogger.trace(getClass().getName(), "setAscendingSortOrder", null,
					" new sortOrder=" + sortOrder);
		} else {
			dvtLogger.trace(getClass().getName(), "setAscendingSortOrder", null,
					" new sortOrder= SAME");
		}

	}

	// fb support - cursor moved within the data
	public void setCursorPosition(int pos) {
		cursorPosition = pos;
	}

	/**
	 * Returns true if the record at the given position does not directly
	 * follow the previous one in the underlying buffer.
	 */
	public boolean isDataDiscontinuity(int iRecord) {
		// Compares the underlying indices of neighbouring map entries: with map [0, 1, 4],
		// position 1 gives false and position 2 gives 4 - 1 = 3, so true. Position 0 counts as a
		// discontinuity unless it maps to record 0. The argument is taken as a raw map position,
		// without the descending reversal of the read methods; a position past the end, or a null
		// or empty map, gives false.
		if (filterSortMap == null) {
			return false;
		}
		if (filterSortMap.size() == 0) {
			return false;
		}
		if (iRecord >= filterSortMap.size()) {
			return false;
		}
		int r = filterSortMap.get(iRecord);

		if (iRecord == 0) {
			if (r == iRecord) {
				return false;
			} else {
				return true;
			}
		} else {
			int rPrev = filterSortMap.get(iRecord - 1);
			if (r - rPrev > 1)
				return true;
			return false;
		}
	}

	public String getFilterExpression() {
		if (filter == null)
			return null;
		else
			return filter.getExpression();
	}

	/**
	 * Sets the filter and sort info, and executes the filter operation.
	 */
	public boolean setFilterNSortInfo(IDataDecorator.FilterSortInfo newFilterSortInfo,
			boolean rebuildIndexRequired, IProgress monitor) {

		boolean cancelled = false;

		// Progress budget on the 1000-step scale that performSortFilterOperation reports with;
		// halved to 500 when rebuildIndexRequired is set.
		Integer taskContribution = 1000;// progress share of the whole task
		if (rebuildIndexRequired)
			taskContribution = 500;

		// The update client's field selection depends on the filter, so it is released here and
		// recreated on the next update with the new expression.
		if (buffer != null && buffer.isBufferType(IBuffer.IProxyBuffer.class)) {
			unregisterClient(onUpdateFilterSortClientId);
			onUpdateFilterSortClientId = -1;
		}
		// -------------------------------------------------------------
		// Get the old filter and new filter in a temp variable.
		boolean filterChange = false;

		// A new expression with no current filter creates one; a different non-empty expression
		// replaces the current filter; a null or empty expression removes it. An identical
		// expression leaves filterChange false. The parser only gets the text here, and
		// evaluateExpression calls parseExpression when an evaluation first yields no result.
		if (filter == null) {
			if (newFilterSortInfo.filterExpression != null) {
				// A filter is being set for the first time.
				filterChange = true;
				this.oldFilterExpression = null;
				this.filter = new ExpressionParser();
				this.filter.setExpression(newFilterSortInfo.filterExpression);

			}
		} else if (newFilterSortInfo.filterExpression != null
				&& newFilterSortInfo.filterExpression.length() != 0) {
			this.oldFilterExpression = this.filter.getExpression();
			if (!newFilterSortInfo.filterExpression
					.equals(this.oldFilterExpression)) {
				// The filter expression has changed.
				filterChange = true;
				this.oldFilterExpression = this.filter.getExpression();
				this.filter = new ExpressionParser();
				this.filter.setExpression(newFilterSortInfo.filterExpression);
			}

		} else {
			// The filter is being removed.
			filterChange = true;
			this.oldFilterExpression = this.filter.getExpression();
			filter = null;
		}

		// ----------------------------------------------------------------------------
		// DIRECTION of sort has changed!
		setAscendingSortOrder(newFilterSortInfo.ascendingSortOrder);

		// -------------------------------------------------------------
		// Sorting has been Requested.

		this.oldSortBy = this.sortBy;

		// The map stays ascending and descending order is applied by reversing indices at read
		// time, so a direction-only change needs no rebuild. A new sort field registers a proxy
		// client limited to that field, which doSorting reads through when sort-field caching is
		// off.
		if (this.sortBy != newFilterSortInfo.iField) {

			this.sortBy = newFilterSortInfo.iField;
			if (buffer != null && buffer.isBufferType(IBuffer.IProxyBuffer.class)) {
				if (sortClientId >= 0) {
					((IBuffer.IProxyBuffer) buffer).unregisterClient(sortClientId);
					sortClientId = -1;
				}
				if (this.sortBy >= 0)
					sortClientId = ((IBuffer.IProxyBuffer) buffer).registerClient(
							"sort",
							new String[] { buffer.getFormat().fieldName(
									this.sortBy) }, null);
			}
			// setAscendingSortOrder ran while sortBy still held the old field, so a descending
			// order is recomputed for the new one; switching from unsorted to field 2 turns
			// DESCENDING_ORDER_UNSORTED into DESCENDING_ORDER.
			if (this.sortOrder != ASCENDING_ORDER)
				this.sortOrder = (this.sortBy >= 0 ? DESCENDING_ORDER
						: DESCENDING_ORDER_UNSORTED);
			cancelled = !performSortFilterOperation(monitor, taskContribution);

			// On cancel the sort field, direction and filter return to their earlier values; on
			// the non-file path performSortFilterOperation has already put the old map back.
			if (cancelled) {
				this.sortBy = this.oldSortBy;
				this.sortOrder = this.oldSortOrder;

				// -------------------------------------------------------------
				// Reinstate the old filter expression if job was cancelled.
				if (filterChange) {
					restoreOldFilter();
				}

			}

		} else {
			// The sort column is unchanged.
			if (sortBy != -1) {
				dvtLogger.trace(getClass().getName(), "setFilterNSortInfo", null,
						"sorting the same column");
			}
			// With an unchanged sort field the map is rebuilt only when the filter changed.
			if (filterChange) {
				cancelled = !performSortFilterOperation(monitor, taskContribution);
				if (cancelled) {
					restoreOldFilter();
				}
			}
		}

		// Listeners refresh even when nothing was rebuilt, so a direction-only change is shown.
		fireUpdateEvent(null, -1, 1);

		// clear data cache
		if (this.sortBy == -1) {
			// With no sort field the cached sort keys are dropped; with a new field, doSorting
			// overwrites the entry of each record it re-inserts during the rebuild.
			sortFieldDataCache = null;
			sortFieldDataCache = new HashMap<Integer, IDataField>();
		}
		return !cancelled;
	}

	/**
	 * Restore Old Filter, operation not gracefully cancelled.
	 */
	private void restoreOldFilter() {
		// Builds a new parser from the saved text rather than reusing the replaced one.
		if (this.oldFilterExpression == null) {
			this.filter = null;

		} else {
			this.filter = new ExpressionParser();
			this.filter.setExpression(this.oldFilterExpression);

		}
	}

	public int getSortByField() {
		return sortBy;
	}

	/**
	 * Rebuilds the filter/sort map; returns false if the operation was
	 * cancelled or failed.
	 */
	private boolean performSortFilterOperation(IProgress monitor,
			Integer taskContribution) {
		// A null or non-positive share falls back to 500 of the 1000-step scale.
		if (taskContribution == null || taskContribution <= 0) {
			// default progress share
			taskContribution = 500;
		}
		// fb support
		if (bFileBuffer) {
			return refreshFBData(monitor);

		}

		// Without filter and sort the map is dropped so the view passes straight through. The
		// cursor is translated back first: with map [2, 5, 9] and cursorPosition 1,
		// newCursorPosition becomes 5.
		if ((filter == null && sortBy < 0) || buffer == null) {
			// no filter and no sort - translate cursor position back to the
			// unfiltered data
			if (filterSortMap != null && cursorPosition > -1
					&& cursorPosition < filterSortMap.size())
				newCursorPosition = filterSortMap.get(cursorPosition);

			if (filterSortMap != null) {
				// The null assignment is made under the old map's lock, so it cannot land in the
				// middle of an insert or removal that holds that lock.
				synchronized (filterSortMap) {
					this.filterSortMap = null;
				}
			}
			return true;
		}

		// Kept so that a cancel or an exception can put the previous map back.
		ArrayList<Integer> oldFilterSortMap = this.filterSortMap;
		try {
			dvtLogger.trace(getClass().getName(), "setAscendingSortOrder", null,
					"NEW filterSortMap");
			// The new map replaces the field before it is filled, so concurrent readers see the
			// partial map. The old map is kept only for rollback on cancel or error.
			this.filterSortMap = new ArrayList<Integer>(500 * 10000);
			buffer.count();

			int i = 0;
			int add = 0;
			int filterClientId = -1;

			// A proxy buffer is scanned through a temporary client covering only the filter and
			// sort fields, released after the loop.
			if (buffer.isBufferType(IBuffer.IProxyBuffer.class)) {
				filterClientId = createProxyBufferFilterSortClient();
			}
			int progress = 0;
			int oldProgress = 0;
			Object ref;
			// buffer.count() is read again each round, so records added during the scan are
			// included.
			while (i < buffer.count()) {
				if (monitor != null) {
					// Progress is i / count scaled to the share: with count 1000, share 500 and i
					// 250 it is 125. It is reported only when the value changes, and a changed
					// value that is a multiple of 10 also fires a refresh so listeners can draw
					// the partial map.
					float progressFloat = i;

					progressFloat = progressFloat / this.buffer.count()
							* taskContribution;
					progress = (int) progressFloat;
					if (progress < taskContribution
							&& oldProgress != progress) {
						oldProgress = progress;
						if (monitor.canContinue(progress, 1000L)) {

						}
						if (progress % 10 == 0) {
							fireUpdateEvent(null, -1, 1);
						}

					}
				}
				synchronized (this.filterSortMap) {
					if (buffer.isBufferType(IBuffer.IProxyBuffer.class)) {
						ref = ((IBuffer.IProxyBuffer) this.buffer)
								.getReferenceToRecord(i, filterClientId);
					} else {
						ref = this.buffer.getReferenceToRecord(i);
					}
					if (evaluateExpression(ref)) {
						addData(ref, i);
						add++;
					}
					// After record i - 1, add counts the passing records before the cursor, so
					// newCursorPosition is the view position of the first passing record at or
					// after it; cursorPosition 5 with three of records 0 to 4 passing gives 3.
					i++;
					// translate cursor position into the filtered map
					if (i == cursorPosition) {
						newCursorPosition = add;
					}
				}

				// Cancellation is checked after each record, so the current record is always
				// finished first.
				if (monitor != null && monitor.isCancelled()) {
					dvtLogger.trace(getClass().getName(), "performSortFilterOperation", null,
							"The Operation has been Cancelled");
					break;
				}

			}
			if (buffer.isBufferType(IBuffer.IProxyBuffer.class)) {
				((IBuffer.IProxyBuffer) buffer)
						.unregisterClient(filterClientId);
			}

			// On cancel the half-built map is discarded and the old one reinstated; the caller
			// reverts the sort and filter settings.
			if (monitor != null && monitor.isCancelled()) {
				dvtLogger.trace(getClass().getName(), "performSortFilterOperation", null,
						"Job Cancelled at " + i + "/" + buffer.count()
						+ "  oldSortOrder=" + oldSortOrder);
				if (filterSortMap != null) {
					synchronized (filterSortMap) {
						// Nothing has Changed
						this.filterSortMap = oldFilterSortMap;
						return false;
					}
				}
				this.filterSortMap = oldFilterSortMap;
				return false;
			}

		} catch (Exception e) {
			// Any exception also reinstates the old map and reports failure.
			e.printStackTrace();
			this.filterSortMap = oldFilterSortMap;
			return false;
		}

		return true;
	}

	/**
	 * Selects each field whose name, with spaces turned into underscores, occurs as text in the
	 * filter expression, plus the sort field: "Event Type" is selected when the expression
	 * contains "Event_Type". The match is a plain substring test, so a name contained in another
	 * name used in the expression is picked as well. The buffer is cast to a proxy buffer, and the
	 * caller owns the returned id and unregisters it.
	 */
	private int createProxyBufferFilterSortClient() {

		if (buffer == null)
			return -1;
		IChannelDescriptor format = buffer.getFormat();
		ArrayList<String> fieldSelection = new ArrayList<String>();
		if (filter != null) {
			for (int j = 0; j < format.fieldCount(); j++) {
				String fieldName = format.fieldName(j);
				String expression = filter.getExpression();
				boolean isContains = expression.contains(fieldName.replace(" ",
						"_"));
				if (isContains)
					fieldSelection.add(fieldName);

			}
		}
		if (sortBy >= 0)
			fieldSelection.add(format.fieldName(sortBy));
		int filterClientId = ((IBuffer.IProxyBuffer) buffer).registerClient(
				"filter & sort", fieldSelection.toArray(new String[0]), null);
		return filterClientId;
	}

	/**
	 * buildFBFilterMap
	 * 
	 * returns true if any of the records qualify for the filter
	 */

	private boolean buildFBFilterMap(IProgress monitor) {
		// Scans the records while the monitor allows, between a RESET and an END call to
		// addFBData, appending each passing record to filterSortMap and, with the filter on, to
		// processFSInput. A null monitor never stops the scan, and the cursor is translated as in
		// performSortFilterOperation.
		int i = 0;
		int add = 0;
		int total = buffer.count();
		boolean b = false;
		Object ref = null;

		addFBData(null, FILTER_SORT_RESET);// clear

		while (i < buffer.count()
				&& (monitor == null || monitor.canContinue(i, total))) {
			ref = buffer.getReferenceToRecord(i);

			if (evaluateExpression(ref)) {
				addFBData(ref, i);
				b = true;
				add++;
			}
			i++;
			// translate cursor position into the filtered map
			if (i == cursorPosition)
				newCursorPosition = add;
		}

		addFBData(null, FILTER_SORT_END);

		// Only a non-empty result is remembered in fbOldFilterMap.
		if (b) // filter has been completed and the result of the filter is non
				// zero, the new results is in the filterSortMap
			fbOldFilterMap = filterSortMap;

		return b;
	}

	// if monitor is null, a refresh is processed
	private boolean refreshFBData(IProgress monitor) {
		// File-buffer counterpart of performSortFilterOperation; the rebuild runs under the data
		// model's lock, which the finally block releases on every return after it is taken.
		boolean b;

		filterOn = filter != null;

		// Same pass-through case as the non-file path, here without taking the map's lock.
		if ((filter == null && sortBy < 0) || buffer == null) {
			// no filter and no sort - translate cursor position back to the
			// unfiltered data
			if (filterSortMap != null && cursorPosition > -1
					&& cursorPosition < filterSortMap.size())
				newCursorPosition = filterSortMap.get(cursorPosition);
			filterSortMap = null;
			return true;
		}

		buffer.getDataModel().lock();

		try {

			ArrayList<Integer> oldFilterMap = this.filterSortMap;
			fbFilterMap = this.filterSortMap;
			this.filterSortMap = new ArrayList<Integer>();

			int i = 0, hash;
			int total = buffer.count();
			int sz = -1;

			if (fbFilterMap != null)
				sz = fbFilterMap.size();

			// A rebuild runs when a monitor is given or when the buffer count no longer equals the
			// old map size.
			if (monitor != null || total != sz) {
				// create a  new viewID
				hash = hashCode();
				((UnlimitedBuffer) buffer).setViewCache(hash);

				// filter is on and sort column is off, build the filter map
				b = false;
				// The filter map is rebuilt here only for a filter without a sort; with a sort
				// set, the external sort receives the previous map together with filterOn.
				if (filterOn && sortBy < 0) {
					b = buildFBFilterMap(monitor);
				}

				// no sorting requested, done
				if (sortBy < 0)
					return true;

				// use the new filter map or the previous one
				if (b)
					fbFilterMap = this.filterSortMap;
				else
					fbFilterMap = oldFilterMap;

				// START resets processFSInput unless a non-empty filter map is reused with the
				// filter on, and END runs the external sort, whose result replaces filterSortMap.
				addFBData(null, FILTER_SORT_START);
				addFBData(null, FILTER_SORT_END);

			} else if (i < total) {
				// no filtering took place;
				this.filterSortMap = fbFilterMap;
				// With no rebuild the old map has been put back; since i is still 0, false is
				// returned whenever the buffer holds records, and the branch below returns true
				// only for an empty buffer.
				return false;
			} else
				return true;
		} finally {
			buffer.getDataModel().unLock();
		}
		return true;
	}

	/**
	 * external sort provided by FB
	 */
	private ArrayList<Integer> externalSort() {

		// Calls flushData on the buffer, hands it to ExternalSort with the sort field, filter map,
		// buffer size and key class map, and returns the sorted list of underlying indices.
		ArrayList<Integer> map = null;

		ExternalSort esort = new ExternalSort();

		((UnlimitedBuffer) buffer).flushData();

		esort.setBuffer(buffer);
		esort.setBufferSize(((UnlimitedBuffer) buffer).getSortBufferSize());
		esort.setSortByField(sortBy);
		esort.setFilterMap(fbFilterMap);
		esort.setMonitor(null);

		esort.setKeyClassMap(((UnlimitedBuffer) buffer).getKeyClassMap());

		String path = ((UnlimitedBuffer) buffer).getFileName();
		// The sort work files go in the buffer file's directory. The path is split on the last
		// backslash or forward slash, keeping that separator.
		int end = Math.max(path.lastIndexOf("\\"), path.lastIndexOf("/"));
		// A buffer file "/tmp/run.bin" gives the path "/tmp/".
		esort.setPath(path.substring(0, end + 1));
		// An I/O failure is printed and leaves map null, in which case the current filterSortMap
		// is returned in place of a sorted one.
		try {
			map = esort.sort(filterOn);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// if sort fails, apply whatever filter
		if (map == null)
			return filterSortMap;
		return map;
	}

	/**
	 * returns > 0 if data count > 0 this is the FB implementation of addData
	 */
	private int addFBData(Object ref, int iRecord) {

		// Each call first passes this decorator's hashCode to setViewCache. A null ref with a
		// sentinel is a control call returning -1: RESET clears processFSInput when filtering,
		// START clears it unless a non-empty filter map is reused, END sorts when a sort field is
		// set and the buffer is not empty. A null ref with a real record number is ignored.
		// Otherwise the index is appended, the record also goes to processFSInput with the filter
		// on, and the new map size is returned.
		int hash = hashCode();

		((UnlimitedBuffer) buffer).setViewCache(hash);

		if (ref == null && iRecord == FILTER_SORT_RESET) {
			if (this.filterOn)
				((UnlimitedBuffer) buffer).processFSInput(null, -1);
			return -1;
		}
		// start does current data
		else if (ref == null && iRecord == FILTER_SORT_START) {
			if (this.fbFilterMap != null && this.filterOn
					&& this.fbFilterMap.size() > 0) {
				return -1;
			} else {
				((UnlimitedBuffer) buffer).processFSInput(null, -1);
				return -1;
			}
		}
		else if (ref == null && iRecord >= 0) {
			return -1;
		} else if (ref == null && iRecord == FILTER_SORT_END) {

			// flush and sort only if sort flag is on
			if (this.sortBy >= 0 && buffer.count() > 0) {
				filterSortMap = externalSort();
			}
			return -1;
		} else {
			filterSortMap.add(iRecord);
			if (this.filterOn)
				((UnlimitedBuffer) buffer).processFSInput(
						(IDataField[]) ref, iRecord);
		}
		return this.filterSortMap.size();
	}

	/**
	 * On the non-file path a null ref adds nothing and returns -1. Without a sort field the record
	 * goes at the end, otherwise doSorting picks the position; the returned index is the map
	 * position used in update events.
	 */
	private int addData(Object ref, int iRecord) {
		if (bFileBuffer) {
			return addFBData(ref, iRecord);
		}
		if (ref == null)
			return -1;
		int pos;
		synchronized (this.filterSortMap) {
			// No Sorted Values?
			pos = this.filterSortMap.size();

			if (sortBy >= 0) {
				pos = doSorting(ref, iRecord);

			}

			this.filterSortMap.add(pos, iRecord);
		}
		return pos;
	}

	/**
	 * Binary Insert Sorted
	 * 
	 * @param ref
	 * @param iRecord
	 * @return insert position in the filter/sort map
	 */
	private int doSorting(Object ref, int iRecord) {
		// Binary search for the insertion point of the new record's key in the ascending map. Null
		// keys sort before all others, and an equal key moves the search right, so equal keys keep
		// arrival order: inserting 3 into keys [1, 3, 3, 5] probes positions 1, 2 and 3 and
		// returns 3, after both 3s.
		IDataField keyFieldData = this.buffer.getField(ref, sortBy);

		IDataField sortFieldData = null;

		// Up to 5,000,000 records, keys come from sortFieldDataCache, which relies on every mapped
		// record having been placed here while caching was on; above that, each probe reads the
		// field from the buffer, through sortClientId for proxy buffers.
		boolean sortFieldCachingEnabled = buffer.count() <= 5000000;

		int pos = this.filterSortMap.size() ;
		int start = 0;
		int end = pos - 1;
		int i;
		int rounds = 0;

		while (end >= start) {
			int value;
			rounds++;
			int result = 0;
			i = (start + end) / 2;

			if (!sortFieldCachingEnabled) {
				if (buffer
						.isBufferType(IBuffer.IProxyBuffer.class)) {
					IDataField[] record = (IDataField[]) ((IBuffer.IProxyBuffer) buffer)
							.getReferenceToRecord(
									filterSortMap.get(i).intValue(),
									sortClientId);
					sortFieldData = record[sortBy];
				} else {
					sortFieldData = this.buffer.getField(this.buffer
							.getReferenceToRecord(this.filterSortMap.get(i)),
							sortBy);
				}
			} else {
				try {
					value = filterSortMap.get(i).intValue();// original row nr

					sortFieldData = sortFieldDataCache.get(value);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (keyFieldData == null && sortFieldData != null) {
				result = -1;
			} else if (keyFieldData != null && sortFieldData == null) {
				result = 1;
			} else if (keyFieldData == null && sortFieldData == null) {
				result = 0;
			} else {
				result = keyFieldData.compareTo(sortFieldData);
			}
			if (result < 0) {
				end = i - 1;
			} else {
				start = i + 1;
			}

		}

		pos = start;

		if (sortFieldCachingEnabled) {
			// clone the key field data that is being sorted on, so later
			// changes through a shared ref do not alter the cached value
			IDataField keyFieldDataCopy = keyFieldData == null ? null : (IDataField) keyFieldData.clone();
			sortFieldDataCache.put(iRecord, keyFieldDataCopy);
		}
		return pos;
	}

	/**
	 * pos is an int, so ArrayList removes by map position, not by underlying index.
	 */
	private void removeData(int pos) {
		synchronized (this.filterSortMap) {
			this.filterSortMap.remove(pos);
		}
	}

	/**
	 * Find the iRecord position in the filter/sort map
	 * 
	 * @param iRecord
	 */
	private int findPos(Integer iRecord) {
		// The parameter is an Integer, so indexOf compares by value; -1 means the record is not in
		// the view.
		synchronized (this.filterSortMap) {
			return this.filterSortMap.indexOf(iRecord);
		}

	}

	/**
	 * A record passes while no filter is set, when no record template can be created, and once an
	 * unparsable or non-boolean expression has cleared the filter, which lets all later records
	 * pass too. The record is copied into recordStorage and evaluated; a null or failed result
	 * leads to one parse against the format and data model and a second evaluation, and only a
	 * BooleanFlag holding true passes.
	 */
	private boolean evaluateExpression(Object ref) {

		if (this.filter == null)
			return true;

		// Lazily create the record storage
		if (recordStorage == null) {

			try {
				recordStorage = buffer.getFormat().createRecord();
			} catch (InstantiationException e) {
				return true;
			} catch (IllegalAccessException e) {
				return true;
			}
		}

		buffer.getRecord(ref, recordStorage);
		BooleanFlag ok = null;

		try {
			ok = (BooleanFlag) this.filter.evaluate(recordStorage);

		} catch (Exception e) {
			// suppress any exception, this will grab an exception if field type
			// is different...
		}

		if (ok == null) {
			// The expression may need to be parsed the first time.
			try {
				IDataField result = this.filter.parseExpression(
						buffer.getFormat(), buffer.getDataModel());
				if (!(result instanceof BooleanFlag)) {
					this.filter = null;
					return true;
				}
			} catch (ParseException e) {
				this.filter = null;
				return true;
			}

			// second try after parsing
			try {
				ok = (BooleanFlag) this.filter.evaluate(recordStorage);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return ok != null && ok.getFlag();
	}

	/**
	 * Clears the wrapped buffer, then empties the map and sort cache; an existing map stays
	 * non-null but empty.
	 */
	public void clear() {
		if (buffer != null) {
			buffer.clear();
			clearFilterSortMap();
		}
	}

	private void clearFilterSortMap() {
		if (filterSortMap != null) {
			synchronized (filterSortMap) {
				filterSortMap.clear();
			}
		}
		if (sortFieldDataCache != null) {
			sortFieldDataCache.clear();
		}
	}

	/**
	 * Without a map this is the wrapped buffer's count, otherwise the number of mapped records; 0
	 * with no buffer.
	 */
	public int count() {
		if (filterSortMap == null) {
			return buffer != null ? buffer.count() : 0;
		} else {
			return filterSortMap.size();
		}
	}

	public boolean isEndOfData() {
		return isEndOfData;
	}

	/**
	 * Reads with this decorator's own proxy client id.
	 */
	public Object getReferenceToRecord(int iRecord) {
		return getReferenceToRecord(iRecord, clientId);
	}

	/**
	 * Translates a view index through the map; in DESCENDING_ORDER index i reads entry size - 1 -
	 * i, so with 10 entries index 0 reads entry 9. File buffers with a filter or sort read through
	 * getReferenceToFSRecord, given both the underlying index and the translated position.
	 */
	public Object getReferenceToRecord(int iRecord, int clientId) {
		if (buffer == null) {
			return null;
		}

		if (buffer.isBufferType(IBuffer.IProxyBuffer.class)) {
			if (filterSortMap == null) {
				return ((IBuffer.IProxyBuffer) this.buffer)
						.getReferenceToRecord(iRecord, clientId);
			} else {
				if (this.sortOrder == FilterAndSortDecorator.DESCENDING_ORDER) {
					iRecord = filterSortMap.size() - 1 - iRecord;
				}

				return ((IBuffer.IProxyBuffer) this.buffer)
						.getReferenceToRecord(filterSortMap.get(iRecord),
								clientId);
			}
		} else {
			if (bFileBuffer)
				((UnlimitedBuffer) buffer).setViewCache(hashCode());
			if (filterSortMap == null) {
				return buffer == null ? null : buffer.getReferenceToRecord(iRecord);
			} else {

				if (this.sortOrder == FilterAndSortDecorator.DESCENDING_ORDER) {
					iRecord = filterSortMap.size() - 1 - iRecord;
				}
				if (bFileBuffer) {
					if (filter == null && sortBy < 0) {
						return buffer
								.getReferenceToRecord(filterSortMap.get(iRecord));
					} else
						return ((UnlimitedBuffer) buffer)
								.getReferenceToFSRecord(
										filterSortMap.get(iRecord), iRecord);
				} else
					return buffer
							.getReferenceToRecord(filterSortMap.get(iRecord));
			}
		}
	}

	public IDataField getField(int iRecord, int iField) {
		return getField(iRecord, iField, clientId);
	}

	/**
	 * Same translation as getReferenceToRecord; without a map, a failing non-proxy read is printed
	 * and returns null.
	 */
	public IDataField getField(int iRecord, int iField, int clientId) {
		if (buffer == null) {
			return null;
		}


		if (buffer.isBufferType(IBuffer.IProxyBuffer.class)) {
			if (filterSortMap == null) {
				return ((IBuffer.IProxyBuffer) this.buffer).getField(
						iRecord, iField, clientId);
			} else {

				if (this.sortOrder == FilterAndSortDecorator.DESCENDING_ORDER) {
					iRecord = filterSortMap.size() - 1 - iRecord;
				}

				return ((IBuffer.IProxyBuffer) this.buffer).getField(
						filterSortMap.get(iRecord), iField, clientId);

			}
		} else {
			// fb
			if (bFileBuffer)
				((UnlimitedBuffer) buffer).setViewCache(hashCode());

			if (filterSortMap == null) {
				IDataField dataField = null;
				try {

					dataField = buffer == null ? null : buffer.getField(iRecord,
							iField);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return dataField;
			} else {
				if (this.sortOrder == FilterAndSortDecorator.DESCENDING_ORDER) {
					iRecord = filterSortMap.size() - 1 - iRecord;
				}

				if (bFileBuffer) {

					((UnlimitedBuffer) buffer).setViewCache(hashCode());
					Object o = null;
					if (filter == null && sortBy < 0) {
						o = buffer.getReferenceToRecord(
								filterSortMap.get(iRecord));
					} else
						o = ((UnlimitedBuffer) buffer)
								.getReferenceToFSRecord(
										filterSortMap.get(iRecord), iRecord);

					return buffer == null ? null : buffer
							.getField(o, iField);
				} else
					return buffer == null ? null : buffer.getField(
							buffer.getReferenceToRecord(filterSortMap.get(iRecord)),
							iField);

			}
		}
	}

	public IDataField getField(Object ref, int iField) {
		if (buffer == null) {
			return null;
		}
		return buffer.getField(ref, iField);
	}

	public void getRecord(int iRecord, IDataField[] record) {
		getRecord(iRecord, record, clientId);
	}

	/**
	 * Same translation; a translated position at or past the map size leaves record untouched, and
	 * a failing non-file read is logged with that position, the map size and the index as
	 * requested rather than thrown.
	 */
	public void getRecord(int iRecord, IDataField[] record, int clientId) {
		int originalRecordId = iRecord;

		if (buffer == null) {
			return;
		}

		if (buffer.isBufferType(IBuffer.IProxyBuffer.class)) {
			if (filterSortMap == null) {
				((IBuffer.IProxyBuffer) this.buffer).getRecord(iRecord, record, clientId);
			} else {
				if (this.sortOrder == FilterAndSortDecorator.DESCENDING_ORDER) {
					iRecord = filterSortMap.size() - 1 - iRecord;
				}

				if (iRecord < filterSortMap.size()) {
					((IBuffer.IProxyBuffer) this.buffer).getRecord(filterSortMap.get(iRecord), record, clientId);
				}

			}
		} else {
			if (bFileBuffer)
				((UnlimitedBuffer) buffer).setViewCache(hashCode());

			if (filterSortMap == null) {
				if (record != null) {
					buffer.getRecord(iRecord, record);
				}
			} else {
				if (this.sortOrder == FilterAndSortDecorator.DESCENDING_ORDER) {
					iRecord = filterSortMap.size() - 1 - iRecord;
				}

				if (iRecord < filterSortMap.size()) {
					if (bFileBuffer) {
						((UnlimitedBuffer) buffer).setViewCache(hashCode());
						Object o = null;
						if (filter == null && sortBy < 0) {
							o = buffer.getReferenceToRecord(
									filterSortMap.get(iRecord));
						} else
							o = ((UnlimitedBuffer) buffer).getReferenceToFSRecord(
									filterSortMap.get(iRecord), iRecord);

						buffer.getRecord(o, record);
					} else {
						try {
							buffer.getRecord(
									buffer.getReferenceToRecord(filterSortMap.get(iRecord)),
									record);
						} catch (Exception e) {
							dvtLogger.logThrowable(this.getClass().getName(), "performSortFilterOperation", null, "---EXCEPTION   iRecord =" + iRecord
									+ "   filterMap.size=" + filterSortMap.size() + "  originalRecordId="+originalRecordId, e);
						}
					}
				}
			}
		}
	}

	/**
	 * The parameter named buffer is the destination array; the source is the wrapped buffer, which
	 * must be set.
	 */
	public void getRecord(Object ref, IDataField[] buffer) {
		this.buffer.getRecord(ref, buffer);
	}

	public DataModel getDataModel() {
		return buffer == null ? null : buffer.getDataModel();
	}

	public IChannelDescriptor getFormat() {
		return buffer == null ? null : buffer.getFormat();
	}

	/**
	 * Listeners are kept in plain lists, so a handler added twice fires twice, and each removal
	 * drops one registration.
	 */
	private ArrayList<IUpdateEvent> updateEventHandlers = new ArrayList<IUpdateEvent>();

	public boolean addUpdateEventListener(IUpdateEvent handler) {
		return updateEventHandlers.add(handler);
	}

	public boolean removeUpdateEventListener(IUpdateEvent handler) {
		return updateEventHandlers.remove(handler);
	}

	/**
	 * An insert event (hint 2) with a reference at a position above 0 discards the remembered
	 * file-buffer filter map; listeners are then called in registration order.
	 */
	public void fireUpdateEvent(Object ref, int iRecord, int iHint) {
		// fb support
		if (ref != null && iRecord > 0
				&& iHint == 2) {
			fbOldFilterMap = null;
		}

		for (int i = 0; i < updateEventHandlers.size(); i++) {
			updateEventHandlers.get(i).onUpdate(ref, iRecord, iHint);
		}
	}

	private ArrayList<INewFormatEvent> newFormatHandlers = new ArrayList<INewFormatEvent>();

	public boolean addNewFormatEventListener(INewFormatEvent handler) {
		return newFormatHandlers.add(handler);
	}

	public boolean removeNewFormatEventListener(INewFormatEvent handler) {
		return newFormatHandlers.remove(handler);
	}

	private ArrayList<IDiscontinuityEvent> newDiscontinuityEventHandlers = new ArrayList<IDiscontinuityEvent>();

	public boolean addDiscontinuityEventListener(IDiscontinuityEvent handler) {
		return newDiscontinuityEventHandlers.add(handler);
	}

	public boolean removeDiscontinuityEventListener(IDiscontinuityEvent handler) {
		return newDiscontinuityEventHandlers.remove(handler);
	}

	public void fireDiscontinuityEvent(String msg) {
		for (int i = 0; i < newDiscontinuityEventHandlers.size(); i++) {
			newDiscontinuityEventHandlers.get(i).onDiscontinuity(msg);
		}
	}

	private ArrayList<IResetEvent> newResetEventHandlers = new ArrayList<IResetEvent>();

	public boolean addResetEventListener(IResetEvent handler) {
		return newResetEventHandlers.add(handler);
	}

	public boolean removeResetEventListener(IResetEvent handler) {
		return newResetEventHandlers.remove(handler);
	}

	public void fireResetEvent() {
		for (int i = 0; i < newResetEventHandlers.size(); i++) {
			newResetEventHandlers.get(i).onReset();
		}
	}

	public IMetadataProvider getMetadataProvider() {
		return metadataProvider;
	}

	/**
	 * Delegates directly, so it needs a buffer.
	 */
	public MetadataStore getMetadataStore() {
		return buffer.getMetadataStore();
	}

	/**
	 * Forwards to a proxy buffer and returns -1 for any other buffer; ids returned here can be
	 * passed to the clientId read overloads, which still apply the map.
	 */
	@Override
	public int registerClient(String clientName, String[] fields,
			String dataSetType) {
		if (buffer.isBufferType(IBuffer.IProxyBuffer.class)) {
			return ((IBuffer.IProxyBuffer) buffer).registerClient(clientName,
					fields, dataSetType);
		}
		return -1;
	}

	@Override
	public void unregisterClient(int clientId) {
		if (buffer.isBufferType(IBuffer.IProxyBuffer.class)) {
			((IBuffer.IProxyBuffer) buffer).unregisterClient(clientId);
		}
	}

}
