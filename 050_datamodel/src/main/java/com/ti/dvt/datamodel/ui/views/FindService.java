package com.ti.dvt.datamodel.ui.views;

import com.ti.dvt.datamodel.core.FindUtil;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IProgress;
import com.ti.dvt.ui.views.IFindService;
import com.ti.dvt.ui.views.IProgressFeedback;

public class FindService implements IFindService, IProgress
{	
	Object input;
	IProgressFeedback progressFeedback;
	public void setInput(Object newInput)
	{
		input = newInput;	
	}
	public void setProgressFeedback(IProgressFeedback feedback)
	{
		progressFeedback = feedback;
	}
	
	/**
	 * Passes this object as the progress callback only when feedback is set; otherwise FindUtil
	 * receives null.
	 */
	private IProgress getProgress()
	{
		return progressFeedback!=null ? this:null ;
	}
	
	@Override
	public boolean canContinue(long worked, long total) 
	{
		if(progressFeedback != null) 
		{
			return progressFeedback.canContinue(worked, total);
		}
		return true;	
	}
	@Override
	public boolean isCancelled() 
	{
		if(progressFeedback != null) 
		{
			return progressFeedback.isCanceled();
		}
		return false;
	}
    boolean findForward = true;
    public boolean getForward()
    {
    	return findForward;
    }
    public void setForward(boolean forward)
    {
    	findForward = forward;
    }

    /**
     * The maximum number of matches a search collects. With 0, the count check never matches, so a
     * search keeps going until FindUtil returns a negative index or wraps back to the first match.
     */
    int matchedLimit = 1;
    public int getMatchedItemsLimit()
    {
    	return matchedLimit;
    }
    /**
     * Negative limits are ignored and the previous limit stays.
     */
    public void setMatchedItemsLimit(int limit)
    {
    	if(limit < 0) return;
    	matchedLimit = limit;
    }
    
    boolean wrapSearch = true;
    public boolean getWrap()
    {
    	return wrapSearch;
    }

    public void setWrap(boolean wrap)
    {
    	wrapSearch = wrap;
    }  
    
    int startItem = 0;
    public int getStartAt()
    {
    	return startItem;
    }
    public void setStartAt(int item)
    {
    	startItem = item;
    }
    
    int[] foundItems;
    int foundCount = 0;
    private int getFoundCount()
    {
    	return foundCount;
    }
    /**
     * Returns null when the last search found nothing, never an empty array.
     */
    @Override
    public int[] getFoundItems()
    {
    	return foundCount>0 ? foundItems : null;
    }
    
    /**
     * Negative indexes are ignored, so only real matches are stored. The array starts at 10 slots
     * and, once full, grows to foundCount plus at most 1000 more: the 11th match gives 11 + 11 =
     * 22 slots, and the 2000th gives 2000 + 1000 = 3000.
     */
    private void appendFoundItem(int item)
    {
    	if(item < 0) return;
    	if(foundItems==null) {
    		foundItems = new int[10];
    	}
    	foundCount++;
    	if(foundItems.length < foundCount) {
    		//we need to grow the array and copy it
    		int newCount = foundCount + Math.min(1000, foundCount);
    		int[] items = new int[newCount];
    		System.arraycopy(foundItems, 0, items, 0, foundItems.length);
    		foundItems = items;
    	}
    	foundItems[foundCount-1] = item;
    }
    
    /**
     * Only the count is reset. The old array is kept and overwritten by the next search, so
     * getFoundItems relies on foundCount and not on the array length.
     */
    private void clearFoundItems()
    {
    	foundCount = 0;
    }
    
    /**
     * Trims the array to exactly foundCount entries so callers of getFoundItems can use its
     * length. An empty result leaves the array as it is, because getFoundItems returns null then
     * anyway.
     */
    private void compactFoundItems()
    {
    	if(foundItems==null) return;
    	if(foundItems.length > foundCount  && foundCount>0) {
    		//we need to trim the array
    		int[] items = new int[foundCount];
    		System.arraycopy(foundItems, 0, items, 0, foundCount);
    		foundItems = items;
    	}
    }
    
    /**
     * Repeats FindUtil.find from the start item, each time from one past the last hit in the search
     * direction, until the match limit is reached, no match is returned or the search wraps back to
     * the first match. Returns the first match, or -1.
     */
    @Override
	public int findByExpression(String expr) {
    	clearFoundItems();
    	if(input instanceof IBuffer) {
    		int index = getStartAt();
    		do
    		{
    			index = FindUtil.find((IBuffer)input, index, expr, getForward(), getWrap(), getProgress());
    			if(getFoundCount()>0 && index==foundItems[0]) break;
    			appendFoundItem(index);
    			// The limit is checked before the negative index, because a negative index is not
    			// counted and the limit must compare against real matches only.
    			if(getMatchedItemsLimit()==getFoundCount()) break;
    			if(index<0) break;
    			// Moving one past the hit in the search direction keeps the same record from being found again.
    			index += getForward() ? 1 : -1;
    		} while(true);
    	}
    	compactFoundItems();
		return foundCount>0 ? foundItems[0] : -1;
	}

	/**
	 * Same loop as findByExpression, matching text in one field.
	 */
	@Override
	public int findByField(int field, String text, boolean caseSensitive, boolean exact) {
    	clearFoundItems();
    	if(input instanceof IBuffer) {
    		int index = getStartAt();
    		do
    		{
    			index = FindUtil.find((IBuffer)input, index, field, text, getForward(), getWrap(), exact, caseSensitive, getProgress());
    			if(getFoundCount()>0 && index==foundItems[0]) break;
    			appendFoundItem(index);
    			if(getMatchedItemsLimit()==getFoundCount()) break;
    			if(index<0) break;
    			index += getForward() ? 1 : -1;
    		} while(true);
    	}
    	compactFoundItems();
		return foundCount>0 ? foundItems[0] : -1;
	}

	/**
	 * The number is converted with Double.toString and searched as exact, case-insensitive text in
	 * the field.
	 */
	@Override
	public int findByField(int field, double value) {
    	clearFoundItems();
    	if(input instanceof IBuffer) {
    		int index = getStartAt();
    		do
    		{
    			index = FindUtil.find((IBuffer)input, index, field, Double.toString(value), getForward(), getWrap(), true, false, getProgress());
    			if(getFoundCount()>0 && index==foundItems[0]) break;
    			appendFoundItem(index);
    			if(getMatchedItemsLimit()==getFoundCount()) break;
    			if(index<0) break;
    			index += getForward() ? 1 : -1;
    		} while(true);
    	}
    	compactFoundItems();
		return foundCount>0 ? foundItems[0] : -1;
	}

	/**
	 * Same loop, matching the field's value under the given bit mask.
	 */
	@Override
	public int findByField(int field, long value, int bitsMask) {
    	clearFoundItems();
    	if(input instanceof IBuffer) {
    		int index = getStartAt();
    		do
    		{
    			index = FindUtil.find((IBuffer)input, index, field, value, bitsMask, getForward(), getWrap(), getProgress());
    			if(getFoundCount()>0 && index==foundItems[0]) break;
    			appendFoundItem(index);
    			if(getMatchedItemsLimit()==getFoundCount()) break;
    			if(index<0) break;
    			index += getForward() ? 1 : -1;
    		} while(true);
    	}
    	compactFoundItems();
		return foundCount>0 ? foundItems[0] : -1;
	}

}
