/*
 * Relays a change of sort order to the registered listeners, giving them the source object, the
 * new sort option and the column index to sort on.
 */
package com.ti.ccstudio.debug.mptv.eventhandlers;

import com.ti.ccstudio.debug.mptv.MptvTrace;
import com.ti.ccstudio.debug.mptv.enums.EnumSortOptions;
import com.ti.debug.engine.framework.IDisposable;

import java.util.EventListener;

/**
 * This is the default implementation of the MptvSortOrderChangedEvent.
 */
public class MptvSortOrderChangedEvent extends MptvEventBaseClass implements
		IDisposable {
	public MptvSortOrderChangedEvent(Object sourceObj) {
		super(sourceObj);
	}
	
	/**
	 * Both arguments reach the handlers exactly as passed; nothing here checks the column index
	 * against a range or the option for null, so that is left to the handlers.
	 */
	public void raise(EnumSortOptions newSortOption, int colIndexToSortOn) {
		for (int i = 0; i < listOfEventListeners.size(); i++) {
			EventListener listener = listOfEventListeners.get(i);
			if (listener != null) {
				try {
					((IMptvSortOrderChangedEventHandler)listener).handleSortOrderChangedEvent(sourceObj, newSortOption, colIndexToSortOn);
				} catch (Exception ex) {
					if (MptvTrace.IsTraceErrorsEnabled) {
						MptvTrace.logException("IMptvSortOrderChangedEventHandler exception", "MptvSortOrderChangedEvent.raise", ex, null);
					}
				}
			}
		}
	}
}
