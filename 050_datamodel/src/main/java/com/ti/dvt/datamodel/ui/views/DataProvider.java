/*
 * Adapts core IBuffer objects to the UI's data-provider contract, so views can read records,
 * fields, formats, events and status without knowing core types. Nearly every method takes an
 * untyped input, acts only when it is an IBuffer, and otherwise returns a neutral default such as
 * null, 0, "", false or -1. UI listeners are wrapped in DataListenerAdapter objects that subscribe
 * to four buffer event kinds and forward them, with a map keeping one adapter per listener. Value
 * formatting picks %d or %f for a bare decimal format and then delegates to FmtUtil. Filtered and
 * sorted views come from DataDecoratorAdapter instances, and searches go through one lazily
 * created FindService.
 */
package com.ti.dvt.datamodel.ui.views;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.FilterAndSortDecorator;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IProgress;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.UByte;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.core.UShort;
import com.ti.dvt.datamodel.expressionParser.ExpressionParser;
import com.ti.dvt.datamodel.metadata.IViewProgressReport;
import com.ti.dvt.datamodel.metadata.IViewStatusReport;
import com.ti.dvt.ui.internal.FmtUtil;
import com.ti.dvt.ui.units.UnitConversion;
import com.ti.dvt.ui.views.AbstractDataProvider;
import com.ti.dvt.ui.views.IDataDecorator;
import com.ti.dvt.ui.views.IDataProvider;
import com.ti.dvt.ui.views.IFindService;
import com.ti.dvt.ui.views.IProgressFeedback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

/**
 * This class is a glue for supplying events and important attributes from CORE to the UI system 
 * in an abstract manner.
 */
public class DataProvider extends AbstractDataProvider
{
	
	/**
	 * Maps each UI listener to the one adapter currently subscribed for it; it stays null until
	 * the first registration, and the lookup helpers treat null as an empty map.
	 */
	private HashMap<IDataProvider.IDataListener, DataListenerAdapter> listenerMap;
    /**
     * Created on the first getFindService call and reused afterwards, so all callers of this
     * provider share one search state (start item, direction, limit and found items).
     */
    private FindService findService;

    @Override
	public IDataProvider.IFormat getFormat(Object input)
	{
		// A non-buffer input has no format, and null signals that to the caller.
		if(input instanceof IBuffer)
		{
			return new DataFormatAdapter(((IBuffer)input).getFormat());
		}
		return null;
	}	
	

	/**
	 * 	Key Adapter class to CORE events and UI events 
	 */
     class DataListenerAdapter implements IBuffer.INewFormatEvent,
				IBuffer.IUpdateEvent, 
				IBuffer.IResetEvent,
				IBuffer.IDiscontinuityEvent 
	{
		/**
		 * The buffer this adapter is subscribed to; unregisterListener compares it by identity
		 * with its input to decide whether to detach.
		 */
		IBuffer buffer;
		/**
		 * Set to null by dispose, so any handler call that still arrives afterwards is ignored by
		 * the null check in each handler.
		 */
		IDataProvider.IDataListener dataListener;
		DataListenerAdapter(IBuffer b, IDataProvider.IDataListener l)
		{
			buffer  = b;
			dataListener = l;
		}
		@Override
		public void onNewFormat(IChannelDescriptor f)
		{
			if(dataListener != null)
			{
				// Each format change reaches the listener as a fresh DataFormatAdapter wrapping
				// the new descriptor.
				dataListener.onNewFormat(new DataFormatAdapter(f));
			}
		}
		@Override
		public void onUpdate(Object buf, int index, int hint)
		{
			if(dataListener != null)
			{
				// translate the buffer's update hint into the provider's hint; unknown hints become 0
				int h = 0;
				// For example, a hint of 3 passes through as 3, while 0, 5 or -1 all reach the
				// listener as 0.
				if(hint == 2)
				{
					h = 2;
				}
				else if(hint == 3)
				{
					h = 3;
				}
				else if(hint == 1)
				{
					h = 1;
				}
				else if(hint == 4)
				{
					h = 4;
				}
				dataListener.onUpdate(buf, index, h);
			}
		}
		@Override
		public void onDiscontinuity(String reason)
		{
			if(dataListener != null)
			{
				// The reason text is dropped because the UI listener's callback takes no
				// arguments.
				dataListener.onDiscontinuity();
			}
		}
		void dispose()
		{
			// The listener is cleared before unsubscribing, so any handler call that still arrives
			// finds no listener and does nothing.
			dataListener = null;
			if(buffer != null)
			{
				// Removes the adapter from the same four event kinds that registerListener
				// subscribes it to; the two lists must stay in step.
				buffer.removeNewFormatEventListener(this);	
				buffer.removeUpdateEventListener(this);				
				buffer.removeDiscontinuityEventListener(this);
				buffer.removeResetEventListener(this);
			}
			buffer = null;
		}
		@Override
		public void onReset() {
			if(dataListener != null)
			{
				dataListener.onReset();
			}
		}
	}
	@Override
	public void registerListener(Object input, IDataProvider.IDataListener listener)
	{
		// Non-buffer inputs are ignored, so no adapter is created or stored for them.
		if(input instanceof IBuffer)
		{
			IBuffer buffer = (IBuffer)input;  
			
			// A listener has at most one adapter: registering it again, even for another buffer,
			// detaches the old adapter from its buffer before the new one replaces it in the map.
			DataListenerAdapter x = findListenerAdapter(listener);
			if(x != null)
			{
				//have old adapter, dispose now
				x.dispose();
			}
			x = new DataListenerAdapter(buffer, listener);
			//add the new adapter
			addListenerAdapter(listener, x);
			// The same adapter instance is subscribed four times, once for each event interface it
			// implements.
			buffer.addNewFormatEventListener(x);
			buffer.addUpdateEventListener(x);
			buffer.addDiscontinuityEventListener(x);
			buffer.addResetEventListener(x);
		}
	}
	
	@Override
	public void unregisterListener(Object input, IDataProvider.IDataListener listener)
	{		
		
		// The lookup is by listener only; the input is used solely to decide whether to detach.
		DataListenerAdapter x = findListenerAdapter(listener);
		if(x != null)	
		{
			// Identity comparison: the adapter is detached only when the input is the very buffer
			// it was registered on, while the map entry is removed in either case.
			if(x.buffer == input)
			{
				x.dispose();
			}
			removeListenerAdapter(listener);
		}
	}
	
	private void addListenerAdapter(IDataProvider.IDataListener listener, DataListenerAdapter x)
	{
		if(listenerMap == null)
			listenerMap = new HashMap<IDataProvider.IDataListener, DataListenerAdapter>();
		// put replaces any earlier entry for the same listener; registerListener disposes that
		// earlier adapter before calling this.
		listenerMap.put(listener, x);
	}
	private DataListenerAdapter findListenerAdapter(IDataProvider.IDataListener listener)
	{
		if(listenerMap != null)
			return listenerMap.get(listener);
		return null;
	}
	private void removeListenerAdapter(IDataProvider.IDataListener listener)
	{
		if(listenerMap != null)
			listenerMap.remove(listener);
	}
	
	@Override
	public boolean isInputSupported(Object input)
	{
		if(input instanceof IBuffer)
		{
			return true;
		}
		return false;
	}
	
	@Override
	public int getItemCount(Object input)
	{
		if(input instanceof IBuffer)
		{
			return ((IBuffer)input).count();
		}
		return 0;		
	}

	@Override
	public Object getDataField(Object input, int item, int field)
	{
		// The field index is checked through the base class before the buffer is read; an invalid
		// index or a non-buffer input yields null.
		if(input instanceof IBuffer && AbstractDataProvider.isValidFieldIndex(field))
		{
			return ((IBuffer)input).getField(item, field);
		}
		return null;
	}	
	@Override
	public String getLabel(Object input, int item, int field)
	{
		// Starts as an empty string, so a non-buffer input yields "" rather than null.
		String value = "";
		if(input instanceof IBuffer)
		{
			value = ((IBuffer)input).getField(item, field).toString();
		}
		return value;
	}	
	
	@Override
    public boolean isDataDiscontinuity(Object input, int iRecord) {
		boolean b = false;
		// Only decorators made by createDecorator carry discontinuity information; a plain buffer
		// or any other input reports false.
		if(input instanceof DataDecoratorAdapter) {
			b = ((DataDecoratorAdapter)input).isDataDiscontinuity(iRecord);
		}
		return b;
	}

	@Override
	public void getDataRecord(Object input, int item, Object[] record)
	{
		// The buffer fills the caller's array in place, and only when it is an IDataField array;
		// otherwise the array is left untouched.
		if(input instanceof IBuffer && record instanceof IDataField[]) {
			((IBuffer)input).getRecord(item, (IDataField[])record);
		}
	}
	
	@Override
	public boolean isFieldValid(Object dataField)
	{
		// Numeric is tested before the plain Number case so that its own validity flag decides.
		if(dataField instanceof Numeric) {
			return ((Numeric)dataField).isValidNumber();
		}
		if (dataField instanceof Number) {
			return true;
		}
		if(dataField instanceof BooleanFlag) {
			return ((BooleanFlag)dataField).isValid();
		}
		if(dataField instanceof Label) {
			return ((Label)dataField).isValid();
		}
		// An empty string counts as invalid, as does any type not listed above.
		if(dataField instanceof String) {	
			if(((String)dataField).length()>0) return true;
			return false;
		}
		return false;
	}
	@Override
	public double convertToDouble(Object dataField)
	{
		// NaN is returned for an invalid Numeric and for any non-numeric field such as a Label or
		// a String.
		double value = Double.NaN;
		if(dataField instanceof Numeric) {
			if(((Numeric)dataField).isValidNumber()) {
				value = ((Numeric)dataField).doubleValue();
			}
		} else if (dataField instanceof Number) {
			value = ((Number)dataField).doubleValue();
		}
		return value;
	}
	
	@Override
	public Object convertToLongOrString(Object dataField)
	{
		Object result = null;
		// An invalid Numeric falls through with the result still null, so it yields null rather
		// than a string.
		if(dataField instanceof Numeric) {
			if(((Numeric)dataField).isValidNumber()) {
				return new Long(((Numeric)dataField).longValue());
			}
		} else if (dataField instanceof Number) {
			return new Long(((Number)dataField).longValue());
		} else if(dataField instanceof BooleanFlag) {
			result = dataField.toString();
		} else if(dataField instanceof Label) {
			result = dataField.toString();
		} else if(dataField instanceof String) {
			result = dataField;
		}
		// Empty text becomes null, so callers see null both for a missing value and for an empty
		// label.
		if(result instanceof String) {
			if(((String)result).length()==0) result = null;
		}
		return result;
	}
	
	@Override
	public String format(Number value, String stringFormat, String displayUnit, IDataProvider.IFormat format, int fieldIndex) throws UnitConversion.ConversionException
	{
		if(value==null) return "-";	//for a null value, we'll display this default string
		// An invalid Numeric renders as an empty string, unlike the "-" used for null.
		if(value instanceof Numeric && ((Numeric)value).isValidNumber()==false) return "";
		// stringFormat must not be null here. A bare decimal format, with nothing after the DEC
		// prefix, gets its conversion from the value type: for a UInteger value, DEC alone becomes
		// DEC + " %d", while a value that isIntegral rejects gets DEC + " %f".
		if(stringFormat.startsWith(FmtUtil.DEC)) {
			String s = stringFormat.substring(FmtUtil.DEC.length()).trim();
			if(s.length()==0) {
				if(isIntegral(value)==true) {
					stringFormat = FmtUtil.DEC+" %d";
				} else {
					stringFormat = FmtUtil.DEC+" %f";
				}
			}
		}
		return FmtUtil.format(value, stringFormat, displayUnit, format, fieldIndex);
	}
	
	@Override
	public String format(long value, Object fmt) throws UnitConversion.ConversionException
	{
		return FmtUtil.format(value, fmt);
	}
	@Override
	public String format(double value, double res, String stringFormat, String displayUnit, IDataProvider.IFormat format, int fieldIndex) throws UnitConversion.ConversionException
	{
		return FmtUtil.format(value, res, stringFormat, displayUnit, format, fieldIndex);
	}	
	@Override
	public String format(double value, double res, Object fmt) throws UnitConversion.ConversionException
	{
		return FmtUtil.format(value, res, fmt);
	}
	
	@Override
	public String format(Object dataField, Object fmt) throws UnitConversion.ConversionException
	{
		// Same defaults as the Number overload: "-" for null and "" for an invalid Numeric.
		if(dataField==null) return "-";
		if(dataField instanceof Numeric && ((Numeric)dataField).isValidNumber()==false) return "";
		if(dataField instanceof Number) {
			Object f = fmt;
			if(f instanceof String && ((String)f).startsWith(FmtUtil.DEC)) {
				//what we want to do is switch between %f and %d based on the data type of the value.
				String s = ((String)f).substring(FmtUtil.DEC.length()).trim();
				if(s.length()==0) {
					if(isIntegral(dataField)==true) {
						f = FmtUtil.DEC+" %d";
					} else {
						f = FmtUtil.DEC+" %f";
					}
				}
			}
			return FmtUtil.format((Number)dataField, f);
		}
		// Non-numeric fields such as labels and flags are shown with their own toString, and fmt
		// is ignored.
		return dataField.toString();
	}	
	@Override
	public boolean isFloating(Object dataField)
	{
		// The core FloatingPoint type is recognised here, and every other type is left to FmtUtil.
		if(dataField instanceof FloatingPoint) {return true;}
		return FmtUtil.isFloating(dataField);
	}
	@Override
	public boolean isIntegral(Object dataField)
	{
		// The core long and unsigned wrapper types count as integral, which makes the format
		// methods choose %d for them.
		if(dataField instanceof LongInt) {return true;}
		if(dataField instanceof UInteger) {return true;}
		if(dataField instanceof ULong) {return true;}
		if(dataField instanceof UShort) {return true;}
		if(dataField instanceof UByte) {return true;}
		return FmtUtil.isIntegral(dataField);
	}
			
	/**
	 * 	Adapter class to Core Filter and Sort decorator for Data Viewers
	 */
     class DataDecoratorAdapter extends FilterAndSortDecorator implements IDataDecorator, IProgress {
		/**
		 * Set by the view; while it is null, getProgress returns null and canContinue always lets
		 * work proceed.
		 */
		IProgressFeedback progressFeedback;
		
		@Override
		public void setInput(Object newInput) {
			if(newInput instanceof IBuffer) {
				// The progress sink is chosen at this moment, so if setProgressFeedback has not
				// been called yet, null is passed along with the buffer.
				setBuffer((IBuffer)newInput, getProgress());
			}
			else
			{
				// Any non-buffer input, including null, clears the decorated buffer.
				setBuffer(null, null);
			}
		}

		@Override
		public Object getInput() {
			return getBuffer();
		}

		@Override
		public void setProperties(Object properties) {
		}

		@Override
		public void setProgressFeedback(IProgressFeedback feedback) {
			progressFeedback = feedback;
		}

		@Override
		public String validateExpression(String filterCondition) {
			String retVal = null;
			// A fresh parser is used for each call, and the expression is parsed against the
			// current buffer's format and data model. A null return means it parsed; otherwise the
			// exception message is returned.
			ExpressionParser filter = new ExpressionParser();
			filter.setExpression(filterCondition);
			try 
			{
				filter.parseExpression(getBuffer().getFormat(), getBuffer().getDataModel());
			}
			catch (Exception e) 
			{
				retVal = e.getMessage();
			}
			return retVal;
		}

		public HashMap<String, ArrayList<Integer>> getBufferIndex()
		{
			return null;
		}

		public TreeMap<Long,TimeIndexInfo> getTimeIndex()
		{
			return null;
		}

		public Vector<String> getAutodiscoveredChannels()
		{
			return null;
		}
		
		@Override
		public void lock()
		{
			// Needs an input buffer. Each lock should be paired with unlock, which calls the data
			// model's unLock.
			getBuffer().getDataModel().lock();
		}
		
		@Override
		public void unlock()
		{
			getBuffer().getDataModel().unLock();
		}


		/**
		 * public interface IProgress
		 */

		@Override
		public boolean canContinue(long worked, long total) {
			if(progressFeedback != null) {
				return progressFeedback.canContinue(worked, total);
			}
			return true;
		}

		@Override
		public boolean isCancelled() {
			if(progressFeedback != null) {
				return progressFeedback.isCanceled();
			}
			return false;
		}
		protected IProgress getProgress() {
			// Returns this adapter only when feedback exists, so the core gets no progress sink
			// otherwise.
			return progressFeedback!=null ? this:null ;
		}

		public HashMap<String, MinMaxInfo> getMinMaxInfos()
		{
			return null;
		}
		@Override
		public boolean setFilterNSortInfo(FilterSortInfo filterSortInfo)
		{
			return true;
		}
	}
	@Override
	public IDataDecorator createDecorator() {
		// Each call returns a new, independent decorator with no input and no feedback set.
		return new DataDecoratorAdapter();
	}
	
	public IFindService getFindService() {
        if (findService == null) {
            findService = new FindService();
        }

        return findService;
    }
	@Override
	public String getStatusText(Object input)
	{
		// The status and progress getters below share one guard chain: a null input, a non-buffer
		// input, a missing metadata provider or a missing report each yield the neutral default
		// ("" for text, false for visibility, -1 for the progress value).
		if(input == null)
		{
			return "";
		}

		if(!(input instanceof IBuffer))
		{
			return "";
		}

		IBuffer iBuffer = (IBuffer)input;

		if(iBuffer.getMetadataProvider() == null)
		{
			return "";
		}
		IViewStatusReport viewStatusReport = iBuffer.getMetadataProvider().getStatusReport();
		if(viewStatusReport == null)
		{
			return "";
		}

		return viewStatusReport.getStatusText();
	}

	
	@Override
	public String getStatusIcon(Object input)
	{
		if(input == null)
		{
			return "";
		}

		if(!(input instanceof IBuffer))
		{
			return "";
		}

		IBuffer iBuffer = (IBuffer)input;

		if(iBuffer.getMetadataProvider() == null)
		{
			return "";
		}
		IViewStatusReport viewStatusReport = iBuffer.getMetadataProvider().getStatusReport();
		if(viewStatusReport == null)
		{
			return "";
		}

		return viewStatusReport.getStatusIcon();
	}

	
	@Override
	public boolean getStatusVisible(Object input)
	{
		if(input == null)
		{
			return false;
		}

		if(!(input instanceof IBuffer))
		{
			return false;
		}

		IBuffer iBuffer = (IBuffer)input;

		if(iBuffer.getMetadataProvider() == null)
		{
			return false;
		}
		IViewStatusReport viewStatusReport = iBuffer.getMetadataProvider().getStatusReport();
		if(viewStatusReport == null)
		{
			return false;
		}

		return viewStatusReport.getStatusVisible();
	}
	
	@Override
	public int getProgressValue(Object input)
	{
		if(input == null)
		{
			// -1 means that no progress value is available for this input.
			return -1;
		}

		if(!(input instanceof IBuffer))
		{
			return -1;
		}

		IBuffer iBuffer = (IBuffer)input;

		if(iBuffer.getMetadataProvider() == null)
		{
			return -1;
		}
		// The progress getters read the progress report, while the status getters read the status
		// report.
		IViewProgressReport viewProgressReport = iBuffer.getMetadataProvider().getProgressReport();
		if(viewProgressReport == null)
		{
			return -1;
		}

		return viewProgressReport.getProgressValue();
	}

	
	@Override
	public String getProgressText(Object input)
	{
		if(input == null)
		{
			return "";
		}

		if(!(input instanceof IBuffer))
		{
			return "";
		}

		IBuffer iBuffer = (IBuffer)input;

		if(iBuffer.getMetadataProvider() == null)
		{
			return "";
		}
		IViewProgressReport viewProgressReport = iBuffer.getMetadataProvider().getProgressReport();
		if(viewProgressReport == null)
		{
			return "";
		}

		return viewProgressReport.getProgressText();
	}

	
	@Override
	public boolean getProgressVisible(Object input)
	{
		if(input == null)
		{
			return false;
		}

		if(!(input instanceof IBuffer))
		{
			return false;
		}

		IBuffer iBuffer = (IBuffer)input;

		if(iBuffer.getMetadataProvider() == null)
		{
			return false;
		}
		IViewProgressReport viewProgressReport = iBuffer.getMetadataProvider().getProgressReport();
		if(viewProgressReport == null)
		{
			return false;
		}

		return viewProgressReport.getProgressVisible();
	}
	@Override
	public String getStatusDetailedText(Object input)
	{
		if(input == null)
		{
			return "";
		}

		if(!(input instanceof IBuffer))
		{
			return "";
		}

		IBuffer iBuffer = (IBuffer)input;

		if(iBuffer.getMetadataProvider() == null)
		{
			return "";
		}
		IViewStatusReport viewStatusReport = iBuffer.getMetadataProvider().getStatusReport();
		if(viewStatusReport == null)
		{
			return "";
		}

		// Returns the report's detailed summary rather than the short status text from
		// getStatusText.
		return viewStatusReport.getDetailSummaryText();
	}

}
