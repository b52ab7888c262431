/*
 * Passes each input record unchanged to one output whose format copies every input field, and
 * tracks data-loss groups along the way. processInput copies the fields of each record into
 * decoded_data, forwards the record, then calls handleDataLoss. handleDataLoss emits DataLossInfo
 * metadata when the error field reports loss and a group for the record's master and logger pair
 * already exists. A group is only created by a record whose event field equals event_handled.
 * configure rebuilds the output and then clears all groups through reset.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.DataLossInfo;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.ProgressInfo;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.HashMap;

public class BasicDataLossHandler extends DataPreparatorBase
{
	/**
	 * Holds a channel-to-flag map that starts null, so callers check channelMapIsNull and call
	 * createChannelMap before using the other methods.
	 */
	protected class GroupInfo
	{
		private HashMap<String,Boolean> channel_to_boolean_map;

		public void putInChannelMap(String channel, Boolean value)
		{
			channel_to_boolean_map.put(channel, value);
		}

		public void removeFromChannelMap(String channel)
		{
			channel_to_boolean_map.remove(channel);
		}

		public HashMap<String, Boolean> getChannelMapRef()
		{
			return channel_to_boolean_map;
		}

		/**
		 * The stored Boolean is unboxed, so a channel with no entry throws NullPointerException
		 * instead of returning false.
		 */
		public boolean getFromChannelMap(String channel)
		{
			return channel_to_boolean_map.get(channel);
		}

		public boolean channelMapIsNull()
		{
			if(channel_to_boolean_map == null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public void createChannelMap()
		{
			channel_to_boolean_map = new HashMap<String, Boolean>();
		}

		public boolean channelMapContainsKey(String channel)
		{
			return channel_to_boolean_map.containsKey(channel);
		}
	}

	/**
	 * Passed to PropertyInfo by getEventHandledInfo.
	 */
	private final int OP_CHANNEL = 0;

	private GroupInfo group_info = new GroupInfo();
	private HashMap<String,GroupInfo> group_to_info_map = new HashMap<String, GroupInfo>();

	public String event_handled = "";


	public BasicDataLossHandler()
	{
		classfield_present = true;
		errorfield_present = true;
	}
	
	public void reset()
	{
		group_to_info_map.clear();
	}

	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException
	{
		super.configure(fmt);
		try
		{
			configureOuput();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		
		// Runs after the output is rebuilt, so groups collected under the previous format are
		// discarded.
		reset();
	}

	private void configureOuput() throws NoSuchFieldException, DataModel.ConfigurationException
	{
		ChannelDescriptor outfmt = new ChannelDescriptor("out");
		
		/* Output records are a clone of the input format. */
		for (int i=0; i<inputfmt.fieldCount(); i++)
			outfmt.addField(inputfmt.fieldName(i), inputfmt.fieldType(i));
		
		/* One and only one output. */
		DataProcessor.Output output;
		// Reuses an existing output so that repeated configure calls keep exactly one output.
		if(outputs.size() > 0)
		{
			output = outputs.get(0);
		}
		else
		{
			output = (DataProcessor.Output)addOutput();	
		}
		output.setFormat(outfmt);
		output.configureConnection();
		try
		{
			// The record is built from the output format, which at this point has the same fields
			// and types as the input.
			oprecord = outputs.get(0).getFormat().createRecord();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
	}
	public void processInput(IDataField[] data)
	{	
		// The casts assume the time field holds a ULong and the error field a UInteger; every
		// other field is kept as its string form.
		decoded_data.time_field = ((ULong)data[time_ipfield_index]).longValue();
		decoded_data.master_field = data[master_ipfield_index].toString();
		decoded_data.module_field = data[module_ipfield_index].toString();
		decoded_data.evtclass_field = data[class_ipfield_index].toString();
		decoded_data.event_field = data[event_ipfield_index].toString();
		decoded_data.data_field = data[data_ipfield_index].toString();
		decoded_data.error_field = ((UInteger)data[error_ipfield_index]).intValue();
		decoded_data.logger_field = data[logger_ipfield_index].toString();


		// The record is forwarded before the loss check, and handleDataLoss reads only
		// decoded_data.
		outputs.get(0).sendInput(data);

		handleDataLoss("");
	}

	public void processDiscontinuity(String msg)
	{
		outputs.get(0).sendDiscontinuity(msg);		
	}
	
	/**
	 * Only ProgressInfo metadata is passed downstream; all other metadata is dropped.
	 */
	public void processMetadata(IMetadata metadata)
	{
		if(metadata instanceof ProgressInfo)
		{
			outputs.get(0).sendMetaData(metadata);			
		}
	}

	public boolean handleDataLoss(String source)
	{
		boolean error_detected = false;
		if(isErrorDataLoss(decoded_data.error_field))
		{
			error_detected = true;
			// Groups are keyed by plain concatenation, so master "A" with logger "1" gives key
			// "A1"; a loss produces metadata only for a group that was already recorded.
			group_info = group_to_info_map.get(decoded_data.master_field +  decoded_data.logger_field);
			if(group_info != null)
			{
				sendMetadata(new DataLossInfo("Data loss details can be obtained from \u0091Live Session\u0092 table's status bar after the session is stopped."));
			}

		}
		
		group_info = group_to_info_map.get(decoded_data.master_field +  decoded_data.logger_field);
		if(group_info == null)
		{
			// With event_handled at its default "", only records whose event field is empty can
			// start a new group; other records for unknown groups return here.
			if(!decoded_data.event_field.equals(event_handled))
			{
				return error_detected;
			}
			else
			{
				group_info = new GroupInfo();
			}
		}

		if(group_info.channelMapIsNull())
		{
			group_info.createChannelMap();
		}
		// Marks the inherited sourcefield_name channel as true in the group, whether the group is
		// new or existing.
		group_info.putInChannelMap(sourcefield_name, true);
		// Putting an existing group back under its own key changes nothing; a new group is stored
		// here for the first time.
		group_to_info_map.put(decoded_data.master_field +  decoded_data.logger_field, group_info);
		return error_detected;
	}
	
	public String getEventHandled() { return event_handled; }
	public void setEventHandled(String v) { event_handled = v; }
	
	public Object getEventHandledInfo()
	{
		return new PropertyInfo(OP_CHANNEL);
	}

}
