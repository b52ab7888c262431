/*
 * Turns benchmark start and stop events into a per-master timeline of which function is running.
 * processInput reads the time, master, module, function and event fields by indices found in
 * configureOuput, and it ignores records from any module other than ti.uia.events.UIABenchmark.
 * For each master it keeps a stack of started functions and each function's last event. Accepted
 * transitions send a four-field record (time, master, running function, "State") to output 0;
 * repeated starts, repeated stops and stops with no recorded start send nothing. configure must
 * run before processInput so that the indices and the output record exist.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.Decoder;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.HashMap;
import java.util.Stack;

public class RunningFunctionsFormer extends Decoder {

	private String timefield = "Time";

	private String channelfield = "Master";

	private String modulefield = "Module";

	private String datafield = "Arg0";
	private String eventfield = "Event";

	private final int GRAPH_CHANNEL = 0;

	private int time_ipfield_index;
	private int module_ipfield_index;
	private int master_ipfield_index;
	private int func_ipfield_index;
	private int event_ipfield_index;
	private int time_graph_opfield_index;
	private int source_graph_opfield_index;
	private int state_graph_opfield_index;
	private int presentation_type_graph_opfield_index;
	// A record of output field data values of the graph channel
	private IDataField[] oprecordForGraph;
	private IChannelDescriptor inputfmt;

	/**
	 * Per master, the functions started and not yet stopped, newest on top; the top is what the
	 * graph shows as running.
	 */
	private HashMap<String, Stack> master_stack_map = new HashMap<String, Stack>();

	/**
	 * Scratch reference reloaded from master_functionevent_map for the current master on each
	 * benchmark record; it maps a function name to the last event seen for it.
	 */
	private HashMap<String, String> function_lastevent_map;

	/**
	 * Per master, the function-to-last-event map; reset clears it together with master_stack_map
	 * so the two stay consistent.
	 */
	private HashMap<String, HashMap> master_functionevent_map = new HashMap<String, HashMap>();

	@Override
	public void reset() {
		master_stack_map.clear();
		master_functionevent_map.clear();
	}

	@Override
	public void configure(IChannelDescriptor fmt)
			throws DataModel.ConfigurationException {
		// reset runs both before and after configuring, so tracking state never survives a format
		// change, even when fmt is null.
		reset();
		inputfmt = fmt;
		if (fmt == null)
			return;
		try {
			configureOuput();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		reset();
	}

	private void configureOuput() throws NoSuchFieldException,
			DataModel.ConfigurationException {
		// Output is a single channel connecting to the graph
		ChannelDescriptor outfmtGraph = new ChannelDescriptor("outGraph");
		outfmtGraph.addField(timefield, ULong.class);
		outfmtGraph.addField("source", Label.class);
		outfmtGraph.addField("state", Label.class);
		outfmtGraph.addField("Presentation Type", Label.class);
		// These indices must follow the addField order above, because records are filled by
		// position.
		time_graph_opfield_index = 0;
		source_graph_opfield_index = 1;
		state_graph_opfield_index = 2;
		presentation_type_graph_opfield_index = 3;

		// On reconfigure an existing output 0 is reused and reformatted rather than a second
		// output being added.
		if (outputs.size() > 0) {
			DataProcessor.Output graphOutput = outputs
					.get(GRAPH_CHANNEL);
			graphOutput.setFormat(outfmtGraph);
			graphOutput.configureConnection();
		} else {
			DataProcessor.Output graphOutput = (DataProcessor.Output)addOutput();
			graphOutput.setFormat(outfmtGraph);
			graphOutput.configureConnection();
		}
		try {
			// One record array is created here and refilled for every event sent.
			oprecordForGraph = outputs.get(GRAPH_CHANNEL).getFormat().createRecord();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		// Input configure
		try {
			// If a lookup fails, the later lookups are skipped and keep their earlier indices; the
			// exception is only printed.
			time_ipfield_index = inputfmt.findField(timefield);
			master_ipfield_index = inputfmt.findField(channelfield);
			module_ipfield_index = inputfmt.findField(modulefield);
			func_ipfield_index = inputfmt.findField(datafield);
			event_ipfield_index = inputfmt.findField(eventfield);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		reset();
	}

	@Override
	public void processInput(IDataField[] data) {
		// The cast assumes the time field holds a ULong.
		long time = ((ULong) data[time_ipfield_index]).longValue();
		String master_field = data[master_ipfield_index].toString();
		String module_field = data[module_ipfield_index].toString();
		String func_field = data[func_ipfield_index].toString();
		String event_field = data[event_ipfield_index].toString();
		String func_on_stack;
		// Records from other modules produce no output and leave the state unchanged.
		if (this.isModuleBenchmark(module_field)) {
			function_lastevent_map = master_functionevent_map
					.get(master_field);
			if (function_lastevent_map != null
					&& function_lastevent_map.get(func_field) != null) {
				String last_evt = function_lastevent_map.get(func_field);
				// Last event Start: a second Start is ignored, and a Stop ends the function.
				if (last_evt.equals(STRING_start)) {
					if (this.isEventStart(event_field)) {
						// IGNORE
					} else if (this.isEventStop(event_field)) {
						// The stack exists because the Start that recorded this function also
						// pushed onto this master's stack. pop removes the newest entry, and the
						// state sent is the entry beneath it, or NO_FUNC_RUNNING once the stack is
						// empty; for example, Start A, Start B, Stop B sends A.
						Stack stack = master_stack_map.get(master_field);
						// update source(running) stack
						stack.pop();
						// Update the function on stack
						if (stack.isEmpty())
							func_on_stack = NO_FUNC_RUNNING;
						else
							func_on_stack = (String) stack.peek();
						// Update the stack of functions for specified master
						master_stack_map.put(master_field, stack);
						// Send data to the graph channel
						((ULong) oprecordForGraph[time_graph_opfield_index])
								.setLong(time);
						((Label) oprecordForGraph[source_graph_opfield_index])
								.setText(master_field);
						((Label) oprecordForGraph[state_graph_opfield_index])
								.setText(func_on_stack);
						((Label) oprecordForGraph[presentation_type_graph_opfield_index])
								.setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
						outputs.get(GRAPH_CHANNEL).sendInput(oprecordForGraph);
						// Update the last event map for the present function
						function_lastevent_map.put(func_field, event_field);
						// Update the mapping of function for specified master
						master_functionevent_map.put(master_field,
								function_lastevent_map);
					} else {
						// The event is unknown
					}
				} else if (last_evt.equals(STRING_stop)) {
					// Last event Stop: a new Start shows the function as running again and pushes
					// it again.
					if (this.isEventStart(event_field)) {
						// Print data to the Running Context channel outputs[0]
						((ULong) oprecordForGraph[time_graph_opfield_index])
								.setLong(time);
						((Label) oprecordForGraph[source_graph_opfield_index])
								.setText(master_field);
						((Label) oprecordForGraph[state_graph_opfield_index])
								.setText(func_field);
						((Label) oprecordForGraph[presentation_type_graph_opfield_index])
								.setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
						outputs.get(GRAPH_CHANNEL).sendInput(oprecordForGraph);
						// Update the last event map for the present function
						function_lastevent_map.put(func_field, event_field);
						// Update the mapping of function for specified master
						master_functionevent_map.put(master_field,
								function_lastevent_map);
						// Update stack of functions for the specified master
						Stack stack = master_stack_map.get(master_field);
						stack.push(func_field);
						master_stack_map.put(master_field, stack);
					} else if (this.isEventStop(event_field)) {
						// IGNORE
					} else {
						// The event is unknown
					}
				}
			} else { // Function Running map for this master, is empty
				// Reached when this master has no map yet or this function has no last event; only
				// Start takes effect, since a Stop without a recorded Start has nothing to end.
				if (this.isEventStart(event_field)) {
					// Print data to the Running Context channel
					((ULong) oprecordForGraph[time_graph_opfield_index])
							.setLong(time);
					((Label) oprecordForGraph[source_graph_opfield_index])
							.setText(master_field);
					((Label) oprecordForGraph[state_graph_opfield_index])
							.setText(func_field);
					((Label) oprecordForGraph[presentation_type_graph_opfield_index])
							.setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
					outputs.get(GRAPH_CHANNEL).sendInput(oprecordForGraph);
					// Update the mapping of function for specified master
					if (function_lastevent_map == null)
						function_lastevent_map = new HashMap<String, String>();
					// A new map is made only when this master has none, so earlier functions keep
					// their last event.
					function_lastevent_map.put(func_field, event_field);
					master_functionevent_map.put(master_field,
							function_lastevent_map);
					// Update stack of functions for the specified master
					Stack stack;
					// A master already has a stack here when a different function started earlier.
					if (master_stack_map.containsKey(master_field))
						stack = master_stack_map.get(master_field);
					else
						stack = new Stack();

					stack.push(func_field);
					master_stack_map.put(master_field, stack);
				} else if (this.isEventStop(event_field)) {
					// IGNORE
				} else {
					// The event is unknown
				}
			}
		}
	}

	@Override
	public void processDiscontinuity(String msg) {
		// Discontinuities go straight to output 0 and leave the tracking state unchanged.
		outputs.get(GRAPH_CHANNEL).sendDiscontinuity(msg);
	}

	public String getEventField() {
		return eventfield;
	}

	/**
	 * Setters change only the cached index, not the output format or the tracking state, and only
	 * once an input format is known; before that, the new name takes effect at the next configure.
	 */
	public void setEventField(String value) {
		eventfield = value;
		if (inputfmt != null) {
			try {
				event_ipfield_index = inputfmt.findField(eventfield);
			} catch (NoSuchFieldException e) {
				Logger.log("Event field not found");
			}
		}
	}

	public Object getEventFieldInfo() {
		return new PropertyInfo(0);
	}

	public String getChannelField() {
		return channelfield;
	}

	/**
	 * Updates channelfield and the master index, not modulefield.
	 */
	public void setModuleField(String value) {
		channelfield = value;
		if (inputfmt != null) {
			try {
				master_ipfield_index = inputfmt.findField(channelfield);
			} catch (NoSuchFieldException e) {
				Logger.log("Module field not found");
			}
		}
	}

	public Object getModuleFieldInfo() {
		return new PropertyInfo(0);
	}

	public String getDataField() {
		return datafield;
	}

	public void setDataField(String value) {
		datafield = value;
		if (inputfmt != null) {
			try {
				func_ipfield_index = inputfmt.findField(datafield);
			} catch (NoSuchFieldException e) {
				Logger.log("Data field not found");
			}
		}
	}

	public Object getDataFieldInfo() {
		return new PropertyInfo(0);
	}

	public String getTimeField() {
		return timefield;
	}

	public void setTimeField(String value) {
		timefield = value;
		if (inputfmt != null) {
			try {
				time_ipfield_index = inputfmt.findField(timefield);
			} catch (NoSuchFieldException e) {
				Logger.log("Time field not found");
			}
		}
	}
	
	public Object getTimeFieldInfo() {
		return new PropertyInfo(0);
	}
	
	/**
	 * configureOuput casts the result to DataProcessor.Output.
	 */
	public IDataProcessor.IOutput addOutput() {
		return createOutput();
		
	}

	// Defining the enums
	static int eUnknown = -1;

	static int eNone = 0;

	static int eThread = 1;
	static int eHwi = 1;

	static int eSwi = 2;

	static int eFunc = 3;

	static int eStart = 1;

	static int eStop = 2;

	// Defining the Strings
	private static final String STRING_start = "Start";

	private static final String STRING_stop = "Stop";

	private static final String STRING_module_UIABenchmark = "ti.uia.events.UIABenchmark";

	// Presentation type for display in the Graph
	private static final String STRING_GRAPH_DISPLAY_STATE_TYPE = "State";

	// No function is running
	private final String NO_FUNC_RUNNING = "Nothing";

	// Methods to check for module events
	boolean isModuleCtx(String module) {
		// True for module names that start with ti.uia.events.UIA and end with Ctx.
		if (module.startsWith("ti.uia.events.UIA")
				&& module.endsWith("Ctx"))
			return true;
		else
			return false;
	}

	boolean isModuleBenchmark(String module) {
		if (module.equals(STRING_module_UIABenchmark))
			return true;
		else
			return false;
	}

	// Methods to check for the events
	boolean isEventStart(String event) {
		if (event.equals(STRING_start))
			return true;
		else
			return false;
	}

	boolean isEventStop(String event) {
		if (event.equals(STRING_stop))
			return true;
		else
			return false;
	}

}
