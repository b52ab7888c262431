package com.ti.dvt.datamodel.metadata;

import java.util.Iterator;
import java.util.LinkedList;

/** Contains information for a status report. 
 * 
 */
public class StatusInfoStore implements IInfoStore {

	// one entry per originator in each list - newest entry is at the top (prepend)
	private final LinkedList<StatusInfo> errorList = new LinkedList<>();
	private final LinkedList<StatusInfo> warningList = new LinkedList<>();
	private final LinkedList<StatusInfo> otherList = new LinkedList<>();

	@Override
	public synchronized void update(IMetadata iMetadata) {
		// status must contain a status info data record
	    if (!(iMetadata instanceof StatusInfo)) {
	    	return;
	    }
	    StatusInfo statusInfo = (StatusInfo) iMetadata;
	        
	    // determine which list to be used for processing
	    Level level = statusInfo.getLevel();
	    // level must be non-null; anything that is not ERROR or WARNING falls into the other list.
	    if (level.equals(Level.ERROR)) {
	    	update(errorList, statusInfo);
	    } else if (level.equals(Level.WARNING)) {
	    	update(warningList, statusInfo);
	    } else {
	    	update(otherList, statusInfo);
	    }
	}
	
	/** Update the specified list to contain the new statusInfo message.
	 *
	 * @param list Information store list to be added to
	 * @param statusInfo New information data structure to be stored
	 */
    private void update(LinkedList<StatusInfo> list, StatusInfo statusInfo) {
        // remove the previous occurrence of this originator
        String originatorName = statusInfo.getOriginatorName();
        StatusInfo existingStatusInfo = findOriginator(list, originatorName);
        // remove previous record
        if (existingStatusInfo != null) {
        	// At most one entry per originator lives in each list, but the same originator can
        	// still sit in several lists at different levels.
        	list.remove(existingStatusInfo);
        }
        // prepend if not a remove
        if (statusInfo.getMessageText() != null) {
            // Newest first, so the most recent status of a level is reported first.
            list.addFirst(statusInfo);
    	}
    }
    
    /** Find a status info node with the same originator name
     * 
     * @param originatorName name of originator to be searched
     * 
     * @return reference to a previous statusInfo structure or null if not found.  
     */
    private StatusInfo findOriginator(LinkedList<StatusInfo> list, String originatorName) {
    	// walk the list searching for the originator name
    	Iterator<StatusInfo> iterator = list.iterator();
    	while(iterator.hasNext()) {
    		StatusInfo statusInfo = iterator.next();
    		// originatorName of stored entries must be non-null, or this throws.
    		if (statusInfo.getOriginatorName().equals(originatorName)) {
    			return statusInfo;
    		}
    	}
    	return null;
    }
	
	/**
	 * Remove all non-persistent entries in the list.
	 * 
	 * @param list list from which prune the entries
	 */
    @SuppressWarnings("unchecked")
    private void clearNonPersistentStatus(LinkedList<StatusInfo> list) {
    	// remove all entries that are not flagged as persistent
    	for (StatusInfo statusInfo : (LinkedList<StatusInfo>) list.clone()) {
    		if (!statusInfo.isPersistent()) {
    			list.remove(statusInfo);
    		}
    	}
    }
	
	/** Clear the non-persistent information within the status store.
	 *  
	 */
	@Override
	public synchronized void clear() {
		clearNonPersistentStatus(errorList);
		clearNonPersistentStatus(warningList);
		clearNonPersistentStatus(otherList);
	}
	
	/** Get the current status information store as an array for processing
	 * 
	 * @return array containing references to the current StatusInfo objects
	 */
	public synchronized StatusInfo[] getStatusInfoList() {
		// The order is errors, then warnings, then others, each with the newest first.
		LinkedList<StatusInfo> combinedList = new LinkedList<>();
		// combine all lists into a single output
		combinedList.addAll(errorList);
		combinedList.addAll(warningList);
		combinedList.addAll(otherList);
		return combinedList.toArray(new StatusInfo[0]);
	}
}
