/*
 * Adapts BaseM inputs to the view framework's data-provider contract, but serves no records: item
 * counts are zero and field lookups return empty values. Its real work is format lookup, listener
 * bookkeeping and number formatting. getFormat unwraps a decorator to reach its BaseM and returns
 * that buffer's host RGB format. registerListener and unregisterListener keep one
 * DataListenerAdapter per listener in a lazily created map. Number formatting is delegated to
 * FmtUtil, and createDecorator hands out a minimal decorator that only remembers a BaseM input and
 * forwards progress checks.
 */
package com.ti.dvt.via.plugin;

import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IFindService;
import com.ti.dvt.ui.views.IProgressFeedback;
import com.ti.dvt.ui.views.core.BaseM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Placeholder data provider for BaseM inputs.
 */
public class DataProvider extends AbstractDataProvider {
	/**
	 * Keyed by listener, so each listener has at most one adapter at a time; stays null until the
	 * first registration, which is why find and remove check for null.
	 */
	private HashMap<IDataProvider.IDataListener, DataListenerAdapter> listenerMap;
	
	public DataProvider() {
	}

	@Override
	public IDataProvider.IFormat getFormat(Object input) {
		// Unwrapping first makes a decorator around a BaseM yield the same format as the BaseM
		// itself; any other input gives null.
		if (input instanceof IDataDecorator)
			input = ((IDataDecorator)input).getInput();
		if (input instanceof BaseM)
			return ((BaseM)input).getHostRgb();
		return null;
	}

	/**
	 * 
	 * Pairs a buffer with its data listener.
	 * 
	 */
	class DataListenerAdapter {
		BaseM buffer;
		IDataProvider.IDataListener dataListener;

		DataListenerAdapter(BaseM buf, IDataProvider.IDataListener listener) {
			buffer = buf;
			dataListener = listener;
		}

		public void onNewFormat(IDataProvider.IFormat fmt) {
			if (dataListener != null)
				dataListener.onNewFormat(fmt);
		}

		/**
		 * The incoming hint is dropped, so the wrapped listener always receives 0.
		 */
		public void onUpdate(Object ref, int iRecord, int hint) {
			if (dataListener != null)
				dataListener.onUpdate(ref, iRecord, 0);
		}
		
		/**
		 * Nulling the listener turns later onNewFormat, onUpdate and onReset calls on this adapter
		 * into no-ops.
		 */
		void dispose() {
			dataListener = null;
			buffer = null;
		}
		
		public void onReset() {
			if (dataListener != null)
				dataListener.onReset();
		}
	}

	@Override
	public void registerListener(Object input, IDataProvider.IDataListener listener) {
		// Inputs other than BaseM are ignored, so no adapter is created and later unregister calls
		// find nothing.
		if (input instanceof BaseM) {
			BaseM buffer = (BaseM) input;
			
			// dispose any previous adapter
			DataListenerAdapter x = findListenerAdapter(listener);
			// Re-registering the same listener disposes its old adapter; the put below then
			// replaces the map entry, so the listener is tied only to the latest buffer.
			if (x != null) x.dispose();

			// add new adapter
			x = new DataListenerAdapter(buffer, listener);
			addListenerAdapter(listener, x);
		}

	}

	@Override
	public void unregisterListener(Object input, IDataProvider.IDataListener listener) {
		DataListenerAdapter x = findListenerAdapter(listener);
		if (x != null) {
			// The adapter is disposed only when input is the very buffer it was registered with
			// (an identity check), but the map entry is removed in either case.
			if (x.buffer == input)
				x.dispose();	// potential leak if a listener is buffer specific
			removeListenerAdapter(listener);
		}
	}

	@SuppressWarnings("unused")
	void findDataListener(Object input) {
		if (input instanceof BaseM) {
		}
	}
	
	private void addListenerAdapter(IDataProvider.IDataListener listener, DataListenerAdapter x) {
		// Created on demand so that a provider nobody listens to never allocates a map.
		if (listenerMap == null) listenerMap = new HashMap<IDataProvider.IDataListener, DataListenerAdapter>();
		listenerMap.put(listener, x);
	}

	/**
	 * Finds listener.
	 */
	private DataListenerAdapter findListenerAdapter(IDataProvider.IDataListener listener) {
		if (listenerMap != null)
			return listenerMap.get(listener);
		return null;
	}
	
	private void removeListenerAdapter(IDataProvider.IDataListener listener) {
		if (listenerMap != null)
			listenerMap.remove(listener);
	}

	
	@Override
	public boolean isInputSupported(Object input) {
		if (input instanceof BaseM)
			return true;
		return false;
	}

	@Override
	public boolean isDataDiscontinuity(Object input, int r) {
		return false;
	}

	/**
	 * With zero items, callers should never reach getDataField, getLabel or getDataRecord, which
	 * return null, an empty string or nothing.
	 */
	@Override
	public int getItemCount(Object input) {
		return 0;
	}

	@Override
	public Object getDataField(Object input, int item, int field) {
		return null;
	}

	@Override
	public String getLabel(Object input, int item, int field) {
		return "";
	}

	@Override
	public void getDataRecord(Object input, int item, Object[] record) {		
	}

	@Override
	public boolean isFieldValid(Object dataField) {
		return false;
	}

	@Override
	public double convertToDouble(Object dataField) {
		return Double.NaN;
	}

	@Override
	public Object convertToLongOrString(Object dataField) {
		return null;
	}

	@Override
	public String format(long value, Object fmt)
			throws UnitConversion.ConversionException {
		return FmtUtil.format(value, fmt);
	}

	@Override
	public String format(double value, double res, Object fmt)
			throws UnitConversion.ConversionException {
		return FmtUtil.format(value, res, fmt);
	}

	@Override
	public String format(Object dataField, Object fmt)
			throws UnitConversion.ConversionException {
		if (dataField instanceof Number) {
			// A bare DEC format carries no printf pattern, so one is chosen from the value's type.
			// For example, a format of FmtUtil.DEC followed only by spaces becomes DEC %d for an
			// Integer and DEC %f for a Double, while DEC followed by any other text is passed
			// through unchanged.
			if (fmt instanceof String && ((String)fmt).startsWith(FmtUtil.DEC)) {
				String s = ((String)fmt).substring(FmtUtil.DEC.length()).trim();
				if (s.length() == 0) {
					if (isIntegral(dataField))
						fmt = FmtUtil.DEC + " %d";			// convert DEC to DEC %d
					else
						fmt = FmtUtil.DEC + " %f";			// convert DEC to DEC %f
				}
			}
			return FmtUtil.format((Number)dataField, fmt);
		}
		// Values that are not Numbers skip FmtUtil and use their own toString.
		return dataField.toString();
	}

	@Override
	public boolean isFloating(Object dataField) {
		return FmtUtil.isFloating(dataField);
	}

	@Override
	public boolean isIntegral(Object dataField) {
		return FmtUtil.isIntegral(dataField);
	}

	class DataDecoratorAdapter implements IDataDecorator {
		IProgressFeedback progressFeedback;
		Object input;

		@Override
		public void setInput(Object newInput) {
			// Only BaseM inputs are kept; any other value clears the input, so getFormat on this
			// decorator then returns null.
			if (newInput instanceof BaseM)
				input = newInput;
			else
				input = null;
		}

		@Override
		public Object getInput() {
			return input;
		}
		
		@Override
		public void setProgressFeedback(IProgressFeedback feedback) {
			progressFeedback = feedback;
			
		}

		@Override
		public void setFilterExpression(String filterCondition) {
		}

		@Override
		public String validateExpression(String filterCondition) {
			return null;
		}

		@Override
		public void setSortByField(int iField) {
		}

		@Override
		public int getSortByField() {
			return -1;
		}
		
		@Override
		public boolean canContinue(long worked, long total) {
			// Without a feedback object, work never stops early.
			if (progressFeedback != null) {
				return progressFeedback.canContinue(worked, total);
			}
			return true;
		}
			
		IProgressFeedback getProgrsss() {
			return progressFeedback;
		}
		
		@Override
		public void setAscendingSortOrder(boolean ascendingSortOrder) {
		}
		
		@Override
		public int getCursorPosition() {
			return 0;
		}
		
		@Override
		public void setCursorPosition(int pos) {
		}

		@Override
		public void setProperties(Object properties) {
		}

		@Override
		public HashMap<String, ArrayList<Integer>> getBufferIndex() {
			return null;
		}

		@Override
		public TreeMap<Long, TimeIndexInfo> getTimeIndex() {
			return null;
		}

		@Override
		public Vector<String> getAutodiscoveredChannels() {
			return null;
		}

		@Override
		public void lock() {
		}

		@Override
		public void unlock() {
		}

		@Override
		public HashMap<String, MinMaxInfo> getMinMaxInfos() {
			return null;
		}

		@Override
		public boolean setFilterNSortInfo(FilterSortInfo filterSortInfo) {
			return true;
		}
	}
	
	@Override
	public IDataDecorator createDecorator() {
		// Each call returns a fresh decorator, so decorators share no input or feedback.
		return new DataDecoratorAdapter();
	}

	@Override
	public IFindService getFindService() {
		return null;
	}

	@Override
	public String format(Number value, String stringFormat, String displayUnit,
			IDataProvider.IFormat format, int fieldIndex) {
		// This overload and the next return null instead of formatting through FmtUtil.
		return null;
	}

	@Override
	public String format(double value, double res, String stringFormat,
			String displayUnit, IDataProvider.IFormat format, int fieldIndex) {
		return null;
	}
}
