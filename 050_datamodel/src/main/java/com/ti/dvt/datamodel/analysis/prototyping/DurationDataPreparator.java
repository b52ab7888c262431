/*
 * Turns benchmark records into duration records on output 0. processInput copies the needed
 * columns into decoded_data and clears pending starts on data loss. It then keeps each Start time
 * in a map keyed first by master and logger and then by source. The next non-Start benchmark event
 * with that key and source removes the entry and sends a Source, START, STOP, Duration record.
 * configure must run before processInput because it builds the output format and the reused
 * oprecord.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.DataLossInfo;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.ProgressInfo;

import java.util.HashMap;

/**
 * DurationDataPreparator is derived from DataPreparatorBase and computes the
 * duration between benchmark Start and Stop events, per master and logger.
 * 
 */
public class DurationDataPreparator extends DataPreparatorBase {


	private HashMap<String, Long> source_to_time_map;

	/**
	 * The outer key is master_field followed by logger_field with no separator, so master M0 and
	 * logger L1 give M0L1. The inner map goes from source to its pending Start time.
	 */
	private HashMap<String, HashMap<String, Long>> logger_to_sourcetimemap_map = new HashMap<String, HashMap<String, Long>>();


	private int source_opfield_index;
	private int start_opfield_index;
	private int stop_opfield_index;
	private int duration_opfield_index;
	private final int DURATION_CHANNEL = 0;

	/**
	 * Both flags are set before configure, so that processInput reads the class, logger and error
	 * columns.
	 */
	public DurationDataPreparator() {
		this.classfield_present = true;
		this.errorfield_present = true;
	}

	/**
	 * A NoSuchFieldException from the output setup is printed rather than thrown. reset runs last
	 * so that pending starts from an earlier format are dropped.
	 */
	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
		super.configure(fmt);
		try {
			configureOuput();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		reset();
	}

	private void configureOuput() throws NoSuchFieldException,
	DataModel.ConfigurationException {
		ChannelDescriptor outfmtDuration = new ChannelDescriptor("outDuration"); //$NON-NLS-1$
		outfmtDuration.addField("Source", Label.class);
		outfmtDuration.addField("START", ULong.class);
		outfmtDuration.addField("STOP", ULong.class);
		outfmtDuration.addField("Duration", ULong.class);
		source_opfield_index = 0;
		start_opfield_index = 1;
		stop_opfield_index = 2;
		duration_opfield_index = 3;

		DataProcessor.Output outputForDuration;
		// Reusing output 0 keeps repeated configure calls from adding outputs; the indices set
		// above must follow the addField order.
		if (outputs.size() > 0) {
			outputForDuration = outputs.get(0);
		} else {
			outputForDuration = (DataProcessor.Output) addOutput();
		}
		outputForDuration.setFormat(outfmtDuration);
		outputForDuration.configureConnection();
		try {
			// One record is created per configure and refilled for every duration sent. If
			// creation throws, oprecord keeps its previous value.
			oprecord = outputs.get(0).getFormat().createRecord();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void processInput(IDataField[] data) {
		// The time column must hold a ULong and the error column a UInteger, or the casts throw
		// ClassCastException.
		decoded_data.time_field = ((ULong) data[time_ipfield_index]).longValue();
		decoded_data.master_field = data[master_ipfield_index].toString();
		decoded_data.module_field = data[module_ipfield_index].toString();

		decoded_data.evtclass_field = ""; //$NON-NLS-1$
		if(classfield_present == true){
			decoded_data.evtclass_field = data[class_ipfield_index].toString();
		}
		decoded_data.event_field = data[event_ipfield_index].toString();
		decoded_data.data_field = data[data_ipfield_index].toString();

		// Without the error column, error_field and logger_field keep whatever decoded_data held
		// before.
		if(this.errorfield_present == true){
			decoded_data.error_field = ((UInteger) data[error_ipfield_index]).intValue();
			decoded_data.logger_field = data[logger_ipfield_index].toString();
		}

		// Data loss is handled before the benchmark filter, so a loss flag on any record clears
		// the pending starts for its master and logger.
		handleDataLoss();
		

		/* Only benchmark events outside the FUNC, HWI and SWI classes are timed */
		if (!(isModuleBenchmark(decoded_data.module_field) == true)) {
			return;
		}
		if (isClassFunc(decoded_data.evtclass_field) == true) {
			return;
		} else if (isClassHwi(decoded_data.evtclass_field) == true) {
			return;
		} else if (isClassSwi(decoded_data.evtclass_field) == true) {
			return;
		}		

		String source = decoded_data.data_field;

		// A repeated Start for a source that is still pending is ignored, so the first time wins:
		// Start at 100, Start at 150, then Stop at 400 gives a duration of 300.
		if (isEventStart(decoded_data.event_field) == true) {
			/* If Hashmap does not exist */
			if(logger_to_sourcetimemap_map.containsKey((decoded_data.master_field + decoded_data.logger_field)) == false) {
				source_to_time_map = new HashMap<String, Long>();
				source_to_time_map.put(source, decoded_data.time_field);
				logger_to_sourcetimemap_map.put((decoded_data.master_field + decoded_data.logger_field), source_to_time_map);
			}
			else{
				/* If source already exists */
				if(logger_to_sourcetimemap_map.get((decoded_data.master_field + decoded_data.logger_field)).containsKey(source)) {
					return;
				}
				else {
					logger_to_sourcetimemap_map.get((decoded_data.master_field + decoded_data.logger_field)).put(source, decoded_data.time_field);
				}
			}
		}
		else {
			// Any benchmark event other than Start closes a pending start, not only Stop, and such
			// an event is dropped when nothing is pending. For example, Start at 100 and Stop at
			// 250 send START 100, STOP 250 and Duration 150, labelled "master, source".
			if(logger_to_sourcetimemap_map.containsKey((decoded_data.master_field + decoded_data.logger_field)) == true) {
				if(logger_to_sourcetimemap_map.get((decoded_data.master_field + decoded_data.logger_field)).containsKey(source) == true) {
					long start_time = logger_to_sourcetimemap_map.get((decoded_data.master_field + decoded_data.logger_field)).remove(source);
					((Label) (this.oprecord[this.source_opfield_index]))
					.setText((decoded_data.master_field + ", " + source) ); //$NON-NLS-1$
					((ULong) (this.oprecord[this.start_opfield_index])).setLong(start_time);
					((ULong) (this.oprecord[this.stop_opfield_index])).setLong(decoded_data.time_field);
					((ULong) (this.oprecord[this.duration_opfield_index])).setLong(decoded_data.time_field - start_time);
					this.outputs.get(0).sendInput(oprecord);
				}
			}
		}
	}

	/**
	 * Discontinuities pass straight through and leave pending starts in place.
	 */
	@Override
	public void processDiscontinuity(String msg) {
		this.outputs.get(0).sendDiscontinuity(msg);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void processMetadata(IMetadata metadata) {
		// Only ProgressInfo is forwarded; any other metadata stops here.
		if (metadata instanceof ProgressInfo) {
			this.outputs.get(0).sendMetaData(metadata);
		}
	}

	@Override
	public void reset() {
		this.logger_to_sourcetimemap_map.clear();
	}

	/**
	 * Returns true whenever isErrorDataLoss reports loss, but clears and reports only when the
	 * current master and logger already have pending starts.
	 */
	public boolean handleDataLoss() {
		if(isErrorDataLoss(decoded_data.error_field)) {
			if(logger_to_sourcetimemap_map.containsKey((decoded_data.master_field + decoded_data.logger_field)) == true) {
				logger_to_sourcetimemap_map.get((decoded_data.master_field + decoded_data.logger_field)).clear();
				sendMetadata(new DataLossInfo("Data loss details can be obtained from " + '\u0091' + "Live Session" + '\u0092' + " table's status bar after the session is stopped.")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return true;
		}
		return false;
	}
}
