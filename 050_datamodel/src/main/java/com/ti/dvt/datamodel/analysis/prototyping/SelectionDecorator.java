package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IProgress;
import com.ti.dvt.datamodel.metadata.IMetadataProvider;
import com.ti.dvt.datamodel.metadata.MetadataStore;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The wrapper data source class which adds index(selection) function. 
 * It filters samples based on index range(s) specified.
 */
public class SelectionDecorator extends BufferDecorator {

	@Override
	public void onNewFormat(IChannelDescriptor fmt) {
		super.onNewFormat(fmt);
	}
		
	/**
	 * Propagate events from the underlying buffer. The mapping in index
	 * requires any event to be translated to new event accordingly.
	 */
	@Override
	public void onUpdate(Object ref, int record, int hint) {
		switch (hint) {
		case 1:
			changeItem(record, ref);
			break;

		case 2:
			insertItem(record, ref);
			break;

		case 3:
			deleteItem(record, ref);
			break;

		default:
			// Only hints 1 to 3 are translated; any other hint is rejected.
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Connect a given source, in addition to adding self as a new buffer
	 * listener.
	 */
	@Override
	public void setBuffer(IBuffer buffer, IProgress monitor) {

		if ( this.buffer == buffer)
			return;
		
		// Detaches from the old buffer before this.buffer is replaced, so no listener is left on
		// the old buffer.
		removeSourceListener();
		
		IChannelDescriptor oldFmt = this.buffer == null ? null : this.buffer.getFormat();
		IChannelDescriptor newFmt = null;
		// Read before the swap, because count() reflects whichever buffer is current.
		int oldCount = count();

		this.buffer = buffer;
		if (this.buffer != null)
			newFmt = this.buffer.getFormat();
		int newCount = count();

		// connect self to new buffer
		addSourceListener();
		
		// A format change replaces any count-based event. Otherwise the direction of the count
		// change picks insert (2) or delete (3), and an unchanged non-empty count gets a change
		// event (1).
		if (oldFmt != newFmt) {
			fireNewFormatEvent (newFmt);
		}
		else {
			if (oldCount != newCount)
				fireUpdateEvent(null, -1, oldCount < newCount ? 2 : 3);
			else {
				if (oldCount > 0)
					fireUpdateEvent(null, -1, 1);
			}
		}
	}

	/**
	 * There may be new selected or de-selected sample(s) because of the
	 * insertion. Insertion may move some old addresses to new ones.
	 * @param index
	 */
	void insertItem(int index, Object ref) {
		
		// Inserts at or beyond the last selected index cannot shift any selected address.
		if ( index >= overallRange.end ) {
			return;
		}
		

		if (positionType(index) == BufferDecorator.PositionType.Tail) {
			Range r = isSrcMapped(index);
			
			if (r != null) {
				fireUpdateEvent(null, count()-1, 2);
			}
		}
		else {
			// because all samples after index are moved different address by one
			fireUpdateEvent(null, -1, 2);
		}		
	}

	/**
	 * There may be samples whose addresses are moved to earlier, and therefore there
	 * may be a change.
	 * 
	 * @param index
	 */
	void deleteItem(int index, Object ref) {
		// because all samples after index need to move backward by one
		fireUpdateEvent(null, -1, 3);
	}

	/**
	 * There may be change if modified sample is in selection
	 * 
	 * @param index
	 */
	void changeItem(int index, Object ref) {
		Range crange = isSrcMapped(index);
		if ( crange == null ) return;
		
		int offset = crange.map(index);
		if ( offset >= 0 ) {
			fireUpdateEvent(ref, offset, 1);
		}
	}	

	/**
	 * adds a list of index into selection
	 * @param indices
	 */
	public void addSelection ( int[] indices )
	{
        // convert index array in to indice range pairs
        int start = indices[0];
        int end = indices[0];
        
        // Consecutive runs become half-open ranges: [3,4,5,9] becomes addSelection(3,6) and
        // addSelection(9,10). An empty array throws when indices[0] is read.
        for (int i=1; i<indices.length; i++) {
        	int index = indices[i];
        	if (index == end+1) {
        		end = index;
        	}
        	else {
        		addSelection(start, end+1); 
        		end = index;
        		start = index;
        	}
        }
        
        addSelection(start, end+1);
	}
	
	private void initMap() {
		indexMap = mapIndex2Src;
	}

	/**
	 * Adds a sample(range) into selection list. This operation will modify
	 * existing ranges in the way the old selections are overlapped with
	 * the new one.
	 * 
	 * @param start
	 * @param end
	 */
	public void addSelection ( int start, int end  )
	{
		if (start > end ) 
		{
			int temp = start;
			start =end;
			end = temp;
		}
		
		if ( indexMap == null )
		{
			initMap();
		}
		// is already in the selection
		Range startBlock = isSrcMapped(start);
		Range endBlock = isSrcMapped(end);
		
		if ( startBlock == null &&
			 endBlock == null )
		{
			Range newBlock = new Range(start, end);
			
			if ( !ranges.isEmpty() )
			{
				// Scans backward for the last range starting at or before start, so the list stays
				// sorted by start. If every range starts after start, newBlock is added at the
				// front.
				for ( int i= ranges.size()-1; i>=-1 ; i-- )
				{
					if ( i<0 || start >= ranges.get(i).start )
					{
						if ( i==ranges.size()-1)
						{
							ranges.add(newBlock);
							break;
						}
						ranges.add(i+1, newBlock);
						break;
					}
				}
			}
			else
			{
				ranges.add(newBlock);
			}
			
			// A new or widened block can swallow whole existing ranges. Only ranges lying fully
			// inside it are removed; partial overlaps are left in place.
			removeEnclosed(newBlock);
		}
		else if ( startBlock != null  && endBlock == null)
		{
			startBlock.end=end;
			
			removeEnclosed(startBlock);
		}
		else if ( startBlock == null  && endBlock != null)
		{
			endBlock.start = start;
			removeEnclosed(endBlock);
		}
		else if ( startBlock != null  && endBlock != null)
		{
			// Both ends fall in selected ranges, so the start block is stretched to the end
			// block's end. removeEnclosed then drops the end block and anything between them.
			startBlock.end = endBlock.end;
			removeEnclosed(startBlock);
		}
		
		// Offsets and numSelection must be recomputed before listeners are told, because count and
		// index lookups depend on them.
		updateOverallRange();
		
		fireUpdateEvent(null, -1, 2);			
	}
	
 
	public void clearSelections() {
		ranges.clear();
		overallRange.reset();
		numSelection = 0;
		// A null map makes the next addSelection re-install mapIndex2Src.
		indexMap = null;
		fireUpdateEvent(null, -1, 3);
	}
	
	private void removeEnclosed( Range block )
	{
		ArrayList <Range> result =  new ArrayList<Range>();
		
		for ( Range range : ranges )
		{
			if ( range == block)
				continue;
			
			if ( block.isWithin(range.start) && block.isWithin(range.end-1) )
				result.add(range);
		}
		
		for ( Range range : result )
		{
			ranges.remove(range);
		}
	}
	
	
	private void updateOverallRange() {
		if ( ranges.isEmpty())
		{
			overallRange.start = 0;
			overallRange.end = 0;
			numSelection = 0;
			
			return;
		}
		
		// Sentinels so the first range overwrites both bounds. The empty case returns early, so
		// these sentinels never reach overallRange.
		overallRange.start = Integer.MAX_VALUE;
		overallRange.end = Integer.MIN_VALUE;
		numSelection = 0;
		
		for (Range range : ranges) {
			overallRange.start = Math.min(range.start, overallRange.start);
			overallRange.end = Math.max(range.end, overallRange.end);
			
			// Offsets are the running total of the sizes of earlier ranges, so they are only
			// correct while ranges is kept sorted by start. Ranges of 2..5 and 8..10 get offsets 0
			// and 3, and numSelection becomes 5.
			range.offset = numSelection;
			
			numSelection += range.size();
		}		
	}

	@Override
	public void clear() {
		if (buffer != null)
			buffer.clear();
		
		super.clear();
	}
	
	/**********************************************************************
	 * Below are data-source related classes and methods.
	 **********************************************************************/
	IndexMap mapIndex2Src = new IndexMap();
	int numSelection = 0;
	ArrayList<Range> ranges = new ArrayList<Range>();
	Range overallRange = new Range();
	
	public class Range {
		int start=0;
		int end=0;
		int offset=0;
		
		public Range() {	}

		public Range(int start, int end) {
			if (start > end ) 
			{
				int temp = start;
				start =end;
				end = temp;
			}
			
			this.start = start;
			this.end = end;
		}
		
		public void reset()
		{
			start = 0;
			end = 0;
			offset = 0;
		}
		
		public boolean isWithin(int index) {
			// Ranges are half-open: start is selected and end is not, so a range from 3 to 6
			// covers source indices 3, 4 and 5.
			if (index >= start && index < end) {
				return true;
			} else {
				return false;
			}
		}

		public boolean isOffsetWithin(int offset) {
			offset = offset - this.offset;
			if (offset >= 0 && offset < size()) {
				return true;
			} else {
				return false;
			}
		}
		
		public int size() {
			return end - start;
		}
		
		public int map(int index) {
			if ( isWithin(index) ) {
				// Converts a source index to its position in the selection. For a range from 10 to
				// 14 with offset 5, index 12 maps to 7.
				return index - start + offset;
			} else {
				return -1;
			}
		}
		
		public int mapOffset(int offset) {
			if (isOffsetWithin(offset)) {
				// Inverse of map: with start 10 and offset 5, selection position 7 maps back to
				// source index 12.
				return offset - this.offset + start;
			} else {
				return -1;
			}			
		}
	}
	
	Range cacheSrcRange = null;
	Range isSrcMapped(int index) {
		if ( index < 0 || ranges.isEmpty())
		{
			cacheSrcRange  = null;
			return null;
		}

		// The cache is checked before the linear scan. It must be cleared whenever ranges change,
		// or it can return a range that was removed.
		if ( cacheSrcRange  != null &&
			 cacheSrcRange.isWithin(index))
		{
			// used cached value first
			return cacheSrcRange;
		}
		
		for ( Range range : ranges )
		{
			if ( range.isWithin(index))
			{
				cacheSrcRange  = range;
				
				return range;
			}
		}
		
		cacheSrcRange  = null;
		
		return null;
	}

	Range cacheRead = null;
	Range getReadRange(int index) {
		if (index < 0) {
			cacheRead = null;
			return null;
		}
		
		// The read cache is keyed by selection position, not by source index, so it is kept
		// separate from cacheSrcRange.
		if ( cacheRead != null && cacheRead.isOffsetWithin(index)) {
			return cacheRead;
		}
		
		for ( Range range : ranges )
		{
			if ( range.isOffsetWithin(index) )
			{
				cacheRead = range;

				return range;
			}
		}
		
		cacheRead = null;
		
		return null;		
	}
	
	class IndexMap implements IIndexMap {
		public int get(int index) {
			Range crange = getReadRange(index);
			if ( crange == null ) {
				throw new IndexOutOfBoundsException();
			}
			
			return index - crange.offset + crange.start;
		}

		public int size() {
			if ( buffer == null ) return 0;
			if ( buffer.count() ==  0 ) return 0;
			// Once the source reaches the end of the selection, every selected index exists and
			// the full count applies.
			if ( buffer.count() >= overallRange.end )
				return numSelection;
			
			int lastElm = buffer.count()-1;
			
			Range crange = isSrcMapped(lastElm);
			if ( crange == null ) {
				int done = 0;
				for ( Range range : ranges )
					if ( range.end <= lastElm )
						done += range.size();
				return done;
			}
			
			// Counts the selected entries that already exist when the source is shorter than the
			// selection. The last element itself is included in the count.
			int size = lastElm - crange.start + 1;
			
			size += crange.offset;
			
			return size;
		}

		public void clear() {
			cacheRead = null;
			cacheSrcRange = null;
		}
	}

	@Override
	public IMetadataProvider getMetadataProvider() {
		return null;
	}

	@Override
	public MetadataStore getMetadataStore() {
		return null;
	}


}
