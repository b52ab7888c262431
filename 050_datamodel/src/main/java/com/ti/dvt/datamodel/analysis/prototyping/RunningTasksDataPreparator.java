/*
 * Turns decoded trace records into state-change rows for a timeline graph. Each row holds a time,
 * a source channel name, a state text and a presentation type, and all rows go to one output.
 * processInput copies the decoded fields and picks the per-master MasterInfo through
 * handleMultiMaster. It then branches on module: hardware and software interrupt entries and exits
 * are folded into context switches, thread-context records switch the running context, and
 * benchmark or profile records push and pop functions on a stack kept per context. When the error
 * field flags data loss, handleDataLoss marks the affected channels and resets the master. Every
 * row passes through outputRecord, which drops states that repeat on a channel. configure must run
 * before processInput, because it builds the output format and the shared record oprecord that
 * every branch fills.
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
import java.util.Iterator;
import java.util.Stack;

/**
 * State lives in maps that reset() clears: per-master contexts, per master-and-logger groups and
 * the last state sent per channel. The single record oprecord is overwritten field by field before
 * each send.
 */
public class RunningTasksDataPreparator extends DataPreparatorBase {

	// -----------------------//
	// Global Data Members
	// //
	// -----------------------//

	private int time_graph_opfield_index;
	/**
	 * Together with time_graph_opfield_index, these are column positions in oprecord.
	 * configureOuput sets them to match the order in which it adds the fields: 0 time, 1 source, 2
	 * state, 3 presentation type.
	 */
	private int source_graph_opfield_index;
	private int state_graph_opfield_index;
	private int presentation_type_graph_opfield_index;

	/**
	 * Points at the MasterInfo of the current record's master. handleMultiMaster reassigns it from
	 * master_to_info_map at the start of every processInput call.
	 */
	private MasterInfo master_info = new MasterInfo();
	/**
	 * Keyed by the master field; each entry keeps the previous context, the per-context function
	 * stacks, the stacks of contexts interrupted by HWI or SWI, and the master's start time.
	 */
	private HashMap<String, MasterInfo> master_to_info_map = new HashMap<String, MasterInfo>();
	/**
	 * The output that processDiscontinuity and processMetadata forward to; it is the same output
	 * that outputRecord sends rows on.
	 */
	private final int OP_CHANNEL = 0; // Index of Produce Channel

	/**
	 * Presentation types written to the fourth column: Icon for point events in BIOS mode, State
	 * for state changes.
	 */
	private static final String STRING_GRAPH_DISPLAY_EVENT_TYPE = "Icon";
	private static final String STRING_GRAPH_DISPLAY_STATE_TYPE = "State";
	private static final String STRING_GRAPH_DISPLAY_VALUE_TYPE = "Value";

	// function states
	private static final String RUNNING_STATE = "Running";
	private static final String PENDING_CONTEXT_STATE = "Pending";
	/**
	 * Both pending kinds use the text Pending, so outputRecord treats a function waiting on a
	 * child call and one waiting on a context switch as the same state and sends no row when
	 * switching between them.
	 */
	private static final String PENDING_CHILDFUNC_STATE = "Pending"; // Same
																	// as
																	// context
																	// level
	private static final String IDLE_STATE = "Idle";
	private static final String ERROR_STATE = "Error";
	/**
	 * Shown on the OS channel when the context is not known. It is also the bottom entry of every
	 * per-context stack, so peeking it means no function is active in that context. A source
	 * beginning with "Unknown:" is a function recorded after data loss.
	 */
	private static final String UNKNOWN_STATE = "Unknown";

	/**
	 * Channel suffixes. A channel name is the master field, a dot and a suffix or source; for
	 * example, master M1 with an HWI event gives M1.#HWI.
	 */
	private static final String STRING_TASK_CHANNEL_NAME = "#OS";
	private static final String STRING_HWI_CHANNEL_NAME = "#HWI";
	private static final String STRING_SWI_CHANNEL_NAME = "#SWI";
	private static final String STRING_SEMAPHORE_CHANNEL_NAME = "#Semaphore";
	private static final String STRING_EVENT_CHANNEL_NAME = "#Event";

	// -----------------------//
	// Group Information //
	// //
	// -----------------------//
	private GroupInfo group_info = new GroupInfo();
	/**
	 * Keyed by the master field followed directly by the logger field, with no separator. Each
	 * GroupInfo holds the channels seen from that logger and the time of its last record;
	 * handleDataLoss uses these to mark the channels as Error.
	 */
	private HashMap<String, GroupInfo> group_to_info_map = new HashMap<String, GroupInfo>();

	/**
	 * Result of the last handleDataLoss call made from the thread or function branches;
	 * processInput reads it right after setting it.
	 */
	boolean error_detected;
	/**
	 * Maps a BIOS channel name to the logger of the first record seen on it; later loggers do not
	 * replace it. Data loss on a logger is reported on every channel mapped to it.
	 */
	private HashMap<String, String> masterNbioschannel_to_logger_map = new HashMap<String, String>();
	private static final String DATALOSS_EVENT = "Data loss detected";
	/**
	 * Last state sent per channel name, compared by outputRecord to suppress repeats.
	 */
	private HashMap<String, String> channel_to_last_state_map = new HashMap<String, String>(); 

	// -----------------------//
	// Constructors //
	// //
	// -----------------------//
	public RunningTasksDataPreparator() {
		// Inherited flags. errorfield_present makes processInput read the error and logger
		// columns, and enables all data-loss handling.
		classfield_present = true;
		errorfield_present = true;
	}

	// -----------------------//
	// Member Functions //
	// //
	// -----------------------//

	@Override
	public void reset() {
		// Empties all four maps so a new run starts with no known contexts and no suppressed
		// states. master_info and group_info are reloaded from the maps before each use.
		group_to_info_map.clear();
		master_to_info_map.clear();
		masterNbioschannel_to_logger_map.clear();
		channel_to_last_state_map.clear();
	}

	@Override
	public void configure(IChannelDescriptor fmt)
			throws DataModel.ConfigurationException {

		// The base configuration runs before the output is built. A NoSuchFieldException from
		// configureOuput is only printed, so configuration continues and reset still runs.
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
		// Output format with four columns: time, source channel name, state text and presentation
		// type.
		ChannelDescriptor outfmtGraph = new ChannelDescriptor("outGraph");

		// Add columns
		outfmtGraph.addField(timefield_name, ULong.class);
		outfmtGraph.addField("source", Label.class);
		outfmtGraph.addField("state", Label.class);
		outfmtGraph.addField("Presentation Type", Label.class);

		// Set indices
		time_graph_opfield_index = 0;
		source_graph_opfield_index = 1;
		state_graph_opfield_index = 2;
		presentation_type_graph_opfield_index = 3;

		// An existing first output is reused, so calling configure again reformats that output
		// instead of adding another.
		DataProcessor.Output outputForGraph;
		/* Create outputs */
		if (outputs.size() > 0) {

			outputForGraph = outputs.get(0);

		} else { // create the output
			outputForGraph = (DataProcessor.Output) addOutput();

		}
		/* Set outputs' formats */
		outputForGraph.setFormat(outfmtGraph);
		outputForGraph.configureConnection();

		try {
			// oprecord is created once from the output format and reused for every row. If
			// creation fails, the exception is printed and oprecord is not assigned here.
			oprecord = outputs.get(0).getFormat().createRecord();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		
	}

	// sends the record only when the channel's state has changed
	private void outputRecord(String channel, String state)
	{
		// A row goes out when the channel is new or its state differs from the last one sent. For
		// example, Running then Running on M1.#OS sends one row, while Running then Pending sends
		// two. The map changes only when a row is sent. oprecord is sent as it stands, so callers
		// fill every column first.
		if(channel_to_last_state_map.containsKey(channel))
		{
			if(!channel_to_last_state_map.get(channel).equals(state))
			{
				outputs.get(0).sendInput(oprecord);
				channel_to_last_state_map.put(channel, state);				
			}
		}
		else
		{
			outputs.get(0).sendInput(oprecord);
			channel_to_last_state_map.put(channel, state);			
		}
		
	}
	/**
	 * Decoded fields are copied into decoded_data first, because the branches below rewrite the
	 * module, event, data and class values to fold interrupts into context switches.
	 */
	@Override
	public void processInput(IDataField[] data) {

		// Copying value of decoded string fields
		decoded_data.time_field = ((ULong) data[time_ipfield_index]).longValue();
		decoded_data.module_field = data[module_ipfield_index] .toString();
		decoded_data.evtclass_field = "";
		decoded_data.evtclass_field = data[class_ipfield_index]  .toString();
		decoded_data.event_field = data[event_ipfield_index] .toString();
		decoded_data.master_field = data[master_ipfield_index] .toString();
		decoded_data.data_field = data[data_ipfield_index]  .toString();

		// The error and logger columns are read only when present; the logger value keys both
		// data-loss maps.
		if (errorfield_present) {
			decoded_data.error_field = ((UInteger) data[error_ipfield_index] ).intValue();
			decoded_data.logger_field = data[logger_ipfield_index] .toString();
		}

		// according to the master id, map the MasterInfo to master_info
		handleMultiMaster();

		/************************* BIOS Graph processing************************/
		if(isBIOSGraph())
		{
			// BIOS mode adds an icon row per event on its own channel. HWI context goes to #HWI,
			// and SWI context or kernel goes to #SWI. Among other modules, only semaphore or event
			// post and pend get a channel. Any other record leaves the channel empty and adds no
			// icon. The state processing below still runs for every record.
			String bios_channel = "";
			if(isModuleHwiCtx(decoded_data.module_field))
			{
				bios_channel = STRING_HWI_CHANNEL_NAME;
			}
			else if(!isModuleSwiCtx(decoded_data.module_field) && !isModuleSwiKernel(decoded_data.module_field))
			{
				if (isEventSemaphorePost(decoded_data.event_field) || isEventSemaphorePend(decoded_data.event_field))
				{
					bios_channel = STRING_SEMAPHORE_CHANNEL_NAME;
				}
				else if (isEventEventPost(decoded_data.event_field) || isEventEventPend(decoded_data.event_field))
				{
					bios_channel = STRING_EVENT_CHANNEL_NAME;
				}
			}
			else
			{
				bios_channel = STRING_SWI_CHANNEL_NAME;
			}
			
			if(!bios_channel.equals(""))
			{
				((ULong) oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field); 
				// The event name is the state, so identical consecutive events on one BIOS channel
				// yield a single row through outputRecord.
				String state = decoded_data.event_field; 	//State to be displayed in graph
				((Label) oprecord[state_graph_opfield_index]).setText(decoded_data.event_field); 
				((Label) oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_EVENT_TYPE);	
				String channel = decoded_data.master_field + "." + bios_channel; 	//Channel in graph where to be displayed
				((Label) oprecord[source_graph_opfield_index]).setText(channel); //BIOS function
				// to be displayed in graph				
				outputRecord(channel,state);

				if(!masterNbioschannel_to_logger_map.containsKey(decoded_data.master_field + "." + bios_channel))
					masterNbioschannel_to_logger_map.put((decoded_data.master_field + "." + bios_channel),decoded_data.logger_field);
			}
			
			// On data loss, every BIOS channel whose recorded logger matches this record's logger
			// gets a "Data loss detected" icon at this record's time.
			if (errorfield_present && isErrorDataLoss(decoded_data.error_field))
			{
				Iterator it = masterNbioschannel_to_logger_map.keySet().iterator();
				while(it.hasNext())
				{ 	
					Object key_channel = it.next();
					Object val = masterNbioschannel_to_logger_map.get(key_channel);
					if (val.equals(decoded_data.logger_field)) 
					{
						((ULong) oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field); 
						String state = DATALOSS_EVENT; 	//State to be displayed in graph
						((Label) oprecord[state_graph_opfield_index]).setText(state); 
						((Label) oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_EVENT_TYPE);	
						String channel = key_channel.toString(); 	//Channel in graph where to be displayed
						((Label) oprecord[source_graph_opfield_index]).setText(channel); //BIOS function
						// to be displayed in graph
						
						outputRecord(channel,state);
						
					} 
				}				
			}
		}
		/******************** End of BIOS Graph processing**********************/

		// -------------Handling HWI and SWI --------------------- //
		if (isModuleHwiCtx(decoded_data.module_field) || isModuleSwiCtx(decoded_data.module_field)) {

			// An interrupt start saves the interrupted context and its class so the matching stop
			// can restore them. The module is rewritten to its context form and the event cleared
			// before the checks below.
			if (isEventStart(decoded_data.event_field)
					|| isEventEnter(decoded_data.event_field)) {

				decoded_data.module_field = convertModuleToCtxt(decoded_data.module_field);
				decoded_data.event_field = "";
				// remember the preempted context and its event class
				master_info.getSwiPrepCtxt().push(master_info.getPrevCtxt());
				master_info.getSwiPrepClass().push(master_info.getPrevEvtClass());
			} else if (isEventStop(decoded_data.event_field)
					|| isEventExit(decoded_data.event_field)) {

				// make module field ctxt
				decoded_data.module_field = convertModuleToCtxt(decoded_data.module_field);

				// A stop with no saved context means its start was never seen. The OS channel is
				// set to Unknown and the record goes no further.
				if (master_info.getSwiPrepCtxt().empty()) // check if swi prep
															// ctxt is empty
				{
					if (errorfield_present) {
						handleDataLoss("");
					}

					((ULong) oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);			 
					String channel = decoded_data.master_field + "." + STRING_TASK_CHANNEL_NAME;
					((Label) oprecord[source_graph_opfield_index]).setText(channel);
					String state = UNKNOWN_STATE;
					((Label) oprecord[state_graph_opfield_index]).setText(state);
						
					
					((Label) oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
				    outputRecord(channel,state);

					return;
				}

				// Restoring the saved context into the data field, with its original class, lets
				// the context handling below return to the interrupted context.
				decoded_data.data_field = master_info.getSwiPrepCtxt().pop();
				decoded_data.evtclass_field = master_info.getSwiPrepClass().pop();
			}
		}
		// ------- End of handling HWI and SWI------------------------------ //
		if (isModuleThreadCtx(decoded_data.module_field)) {



			// Data loss is checked with the new context as source. If loss is found on a stop or
			// exit, the context becomes Unknown, since handleDataLoss has just emptied the saved
			// interrupt stacks.
			if (errorfield_present) {
				error_detected = handleDataLoss(decoded_data.data_field);
				if(error_detected && ((isEventStop(decoded_data.event_field)
					|| isEventExit(decoded_data.event_field))))
				{
					decoded_data.data_field = UNKNOWN_STATE;
					decoded_data.evtclass_field = UNKNOWN_STATE;					
				}
			}

			String ctxt = decoded_data.data_field; // Current Context
			
			// Stays empty when the previous context is Unknown, which skips the Pending step
			// below. Otherwise it holds the function on top of the previous context's stack, or
			// the sentinel.
			String source_on_stacktop_of_prev_ctxt = "";
			if(!master_info.getPrevCtxt().equals(UNKNOWN_STATE))
			{
				source_on_stacktop_of_prev_ctxt = master_info.getCtxtToStackMap().get(master_info.getPrevCtxt()).peek();
			}
			
			((ULong) oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
			
					 
			// The OS channel row naming the new context, for example M1.#OS in state TaskB, is
			// sent before any function rows.
			String channel = decoded_data.master_field + "." + STRING_TASK_CHANNEL_NAME;			
			((Label) oprecord[source_graph_opfield_index]).setText(channel);
			String state = ctxt;
			((Label) oprecord[state_graph_opfield_index]).setText(state);
			((Label) oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
			
		    outputRecord(channel,state);
			

			// A known context resumes. The function on top of the previous context becomes
			// Pending. The function on top of this context becomes Running, unless that top is the
			// sentinel or data loss was just detected.
			if (master_info.getCtxtToStackMap().containsKey(ctxt)) {
				// the context has been recorded before
				String source_on_stack_top_of_current_ctxt = master_info
						.getCtxtToStackMap().get(ctxt).peek();
				// Making Prev Context pending

				if (!source_on_stacktop_of_prev_ctxt
						.equals(UNKNOWN_STATE)
						&& !master_info.getPrevCtxt().equals(UNKNOWN_STATE)) {
					
					((ULong) oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
					channel = decoded_data.master_field + "."
							+ source_on_stacktop_of_prev_ctxt;
					((Label) oprecord[source_graph_opfield_index]).setText(channel);
					state = PENDING_CONTEXT_STATE;
					((Label) oprecord[state_graph_opfield_index]).setText(state);
					((Label) oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
					
				    outputRecord(channel,state);

				}

				if (!source_on_stack_top_of_current_ctxt.equals(UNKNOWN_STATE) && !(errorfield_present && error_detected)) {
					// Making source at stack top of current context Running
					// state
					
					((ULong) oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
					channel = decoded_data.master_field + "."
							+ source_on_stack_top_of_current_ctxt;
					((Label) oprecord[source_graph_opfield_index]).setText(channel);
					state  = RUNNING_STATE;
					((Label) oprecord[state_graph_opfield_index])
							.setText(state);
					((Label) oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
					
				    outputRecord(channel,state);

				}
			} 
			else 
			{ // this context has been seen first time
				// On first sight a context's stack holds only the Unknown sentinel, so no function
				// runs in it yet.
				Stack s = new Stack();
				s.push(UNKNOWN_STATE);
				master_info.getCtxtToStackMap().put(ctxt, s);

				// Making the source at stack top of prev context pending
				
				source_on_stacktop_of_prev_ctxt = master_info
						.getCtxtToStackMap().get(master_info.getPrevCtxt())
						.peek();
				
				((ULong) oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
				
				channel = decoded_data.master_field + "." + 
						source_on_stacktop_of_prev_ctxt;
				((Label) oprecord[source_graph_opfield_index]).setText(channel);
				((Label) oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
				
				
				// The previous context's top decides its row. A function recorded after data loss
				// (prefix "Unknown:") turns Idle unless the record's class is HWI or SWI. Any
				// other real function turns Pending. The sentinel sends nothing.
				if (source_on_stacktop_of_prev_ctxt.toString().contains(
						UNKNOWN_STATE + ":")
						&& !isClassHwi(decoded_data.evtclass_field) 
						&& !isClassSwi(decoded_data.evtclass_field))
				{
					state = IDLE_STATE;
					((Label) oprecord[state_graph_opfield_index]).setText(state
							);
					
				    outputRecord(channel,state);
				} 
				else if (!source_on_stacktop_of_prev_ctxt.equals(UNKNOWN_STATE)) 
				{
					state = PENDING_CONTEXT_STATE;
					((Label) oprecord[state_graph_opfield_index]).setText(state
							);
					
				    outputRecord(channel,state);
				}
			}

			// Remembered for this master's next record: function records attach to this context,
			// and interrupt starts save it.
			master_info.setPrevCtxt(ctxt);
			master_info.setPrevEvtClass(decoded_data.evtclass_field);

		} else if (isModuleBenchmark(decoded_data.module_field)
				|| isModuleProfile(decoded_data.module_field)) {
			// Function records are named by the current context and the function. For example,
			// context TaskA with data foo gives source TaskA:foo on channel M1.TaskA:foo. After
			// data loss the context part becomes Unknown, giving Unknown:foo.
			if (isClassFunc(decoded_data.evtclass_field)) {
				// create source as master_info.getPrevCtxt() +
				// decoded_data.data_field
				String source = master_info.getPrevCtxt() + ":"+ decoded_data.data_field;

				if (errorfield_present) {
					error_detected = handleDataLoss(source);
					if (error_detected) {

						source = UNKNOWN_STATE + ":" + decoded_data.data_field;
					}
				}

				if (isEventStart(decoded_data.event_field)|| isEventEnter(decoded_data.event_field)) 
				{

					boolean duplicate_start = false;
					// Relies on the current context already having a stack, created by an earlier
					// thread-context record of this master.
					String source_on_stacktop_of_this_ctxt = master_info.getCtxtToStackMap().get(master_info.getPrevCtxt()).peek();

					// A start for the function already on top counts as a repeat. Nothing is sent
					// or pushed, so a single later stop still pops it.
					if (source_on_stacktop_of_this_ctxt.equals(source)) 
					{
						duplicate_start = true;
					}

					// Making the source_on_stack_of prev context pending

					if (!source_on_stacktop_of_this_ctxt.equals(UNKNOWN_STATE) && !duplicate_start) 
					{

						((ULong) oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);

						String channel = decoded_data.master_field + "." + source_on_stacktop_of_this_ctxt;
						((Label) oprecord[source_graph_opfield_index]).setText(channel);
						String state = PENDING_CHILDFUNC_STATE;
						((Label) oprecord[state_graph_opfield_index]).setText(state);
						((Label) oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
						 
					    outputRecord(channel,state);
					}

					if (!duplicate_start)
					{

						((ULong) oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
						String channel = decoded_data.master_field + "."
								+ source;
						((Label) oprecord[source_graph_opfield_index]).setText(channel);
						String state = RUNNING_STATE;
						((Label) oprecord[state_graph_opfield_index]).setText("Running");
						((Label) oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);					 
					    outputRecord(channel,state);

						// push source to stack at context top
						Stack s = master_info.getCtxtToStackMap().get(master_info.getPrevCtxt());
						// Pushing makes this function the top, so its stop must come before its
						// caller's stop can match.
						s.push(source);
					}
				} else if (isEventStop(decoded_data.event_field)
						|| isEventExit(decoded_data.event_field)) 
				{
					// A stop acts only when it names the function on top; any other stop is
					// ignored and the stack is unchanged. Example: with stack [Unknown, TaskA:f,
					// TaskA:g], a stop for g makes g Idle and f Running, while a stop for f at
					// that point would be ignored.
					String source_on_stacktop_of_this_ctxt = master_info.getCtxtToStackMap().get(master_info.getPrevCtxt()).peek();
					if (source.equals(source_on_stacktop_of_this_ctxt)) 
					{
						// pop source from the stack on top of the current
						// context
						master_info.getCtxtToStackMap().get(
								master_info.getPrevCtxt()).pop();

						// making the source_on_stack_of_this_ctxt idle
						((ULong) oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
						String channel = decoded_data.master_field + "." + 
								source_on_stacktop_of_this_ctxt;
						((Label) oprecord[source_graph_opfield_index]).setText(channel);
						String state  = IDLE_STATE;
						((Label) oprecord[state_graph_opfield_index]).setText(state);
						((Label) oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
						 
					    outputRecord(channel,state);

						// making the source_on_stack top 2nd level running
						source_on_stacktop_of_this_ctxt = master_info
								.getCtxtToStackMap()
								.get(master_info.getPrevCtxt()).peek();

						// The caller is resumed only if the pop did not expose the sentinel.
						if (!source_on_stacktop_of_this_ctxt
								.equals(UNKNOWN_STATE)) 
						{

							((ULong) oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
							channel = decoded_data.master_field+ "."+  source_on_stacktop_of_this_ctxt;
							((Label) oprecord[source_graph_opfield_index]).setText(channel);
							state = RUNNING_STATE;
							((Label) oprecord[state_graph_opfield_index]).setText(state);
							((Label) oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
							
						    outputRecord(channel,state);

						}

					}
				}

			}
			else //Activity present event
			{
				// Activity records use the data field alone as the source, with no context prefix
				// and no stack. Start means Running, stop means Idle, and any other event sends
				// nothing.
				String source = decoded_data.data_field;
				
				if(errorfield_present)
				{
					handleDataLoss(source);
				}
				
				String state;
				if (isEventStart(decoded_data.event_field)|| isEventEnter(decoded_data.event_field)) 
				{
					state = RUNNING_STATE;
					((Label) oprecord[state_graph_opfield_index]).setText(state);
					((Label) oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
				}
				else if (isEventStop(decoded_data.event_field)|| isEventExit(decoded_data.event_field)) 
				{
					state = IDLE_STATE;
					((Label) oprecord[state_graph_opfield_index]).setText(state);
					((Label) oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
				}
				else
					return;
				
				//Process Graph Record:
				((ULong) oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);				
				String channel = decoded_data.master_field + "." + 
						source;
				((Label) oprecord[source_graph_opfield_index]).setText(channel);
				 
			    outputRecord(channel,state);
			}
			
		} 
		else {
			// module is not supported
			if (errorfield_present) {
				// Records from other modules matter only for data loss; the empty source keeps
				// them out of the group channel map.
				handleDataLoss("");
			}
		}
	}

	@Override
	public void processDiscontinuity(String msg) {
		outputs.get(OP_CHANNEL).sendDiscontinuity(msg);
	}

	@Override
	public void processMetadata(IMetadata metadata) {
		// Only progress metadata is forwarded; other metadata types stop here.
		if (metadata instanceof ProgressInfo) {
			outputs.get(OP_CHANNEL).sendMetaData(metadata);
		}
	}

	/**
	 * Picks the state for the record's master, creating it on first sight with that record's time
	 * as the start time. handleDataLoss uses that start time for Error rows when no group data
	 * exists yet.
	 */
	private void handleMultiMaster() {
		master_info = master_to_info_map.get(decoded_data.master_field);
		if (master_info == null) {
			master_info = new MasterInfo();
			master_info.setStartTime(decoded_data.time_field);
			master_to_info_map.put(decoded_data.master_field, master_info);
		}
	}

	// hande data loss and return true if data loss detected.
	private boolean handleDataLoss(String source) {

		// On data loss, marks the affected channels and resets the master. Then, for any non-empty
		// source, it records the source in the master-and-logger group, with this record's time as
		// the last valid time. Returns whether loss was detected.
		boolean error_flag = false;
		if (isErrorDataLoss(decoded_data.error_field)) {
			error_flag = true;
			group_info = group_to_info_map.get(decoded_data.master_field
					+ decoded_data.logger_field);

			((Label) oprecord[presentation_type_graph_opfield_index]
					).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
			
			// Each channel recorded for the group gets an Error row at the group's last valid
			// time. Unless the channel is the record's own source, it then gets an Unknown row at
			// the current time, so the graph spans from the last known data to now.
			if (group_info != null) {
				Iterator it = group_info.getChannelMapRef().keySet().iterator();
				while (it.hasNext()) {
					Object key_channel = it.next();
					group_info.getChannelMapRef().get(key_channel);
				
					String state = ERROR_STATE;
					((Label) oprecord[state_graph_opfield_index]).setText(state);
					((ULong) oprecord[time_graph_opfield_index]).setLong(group_info.getLastValidTime());
					
					String channel = decoded_data.master_field + "."+ key_channel;
					((Label) oprecord[source_graph_opfield_index]).setText(channel);
					outputRecord(channel,state);

					if (!source.equals(key_channel)) {
					
						state = UNKNOWN_STATE;
						((Label) oprecord[state_graph_opfield_index]).setText(state);
						
						((ULong) oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
										
						outputRecord(channel,state);
					}
				}
				sendMetadata(new DataLossInfo("Data loss details can be obtained from \u0091Live Session\u0092 table's status bar after the session is stopped."));
			} else {
				// With no group yet, a benchmark or profile source is marked Error from the
				// master's start time and the notice is sent. A context module only sends the
				// notice. Any other module sends nothing.
				if (!isModuleCtx(decoded_data.module_field)) {
					if (isModuleBenchmark(decoded_data.module_field) || isModuleProfile(decoded_data.module_field)) {
					
						String state = ERROR_STATE;
					((Label) oprecord[state_graph_opfield_index]).setText(state);
											 
					((ULong) oprecord[time_graph_opfield_index]).setLong(master_info.getStartTime());
					String channel = decoded_data.master_field+ "."+ source;
					((Label) oprecord[source_graph_opfield_index]).setText(channel);
					outputRecord(channel,state);
					
					
					
					sendMetadata(new DataLossInfo("Data loss details can be obtained from \u0091Live Session\u0092 table's status bar after the session is stopped."));
					}
				} else {
					sendMetadata(new DataLossInfo("Data loss details can be obtained from \u0091Live Session\u0092 table's status bar after the session is stopped."));
				}
			}

			// reset master
			master_info.getSwiPrepClass().clear();
			master_info.getSwiPrepCtxt().clear();
			
			master_info.reset();

		}
		// Runs whether or not loss was found, so the group always reflects the record just
		// handled. Context modules are stored under the #OS key with the record's class; benchmark
		// and profile records are stored under their source.
		if (!source.equals("")) {
			group_info = group_to_info_map.get(decoded_data.master_field+ decoded_data.logger_field);

			if (group_info == null) {
				group_info = new GroupInfo();
			}
			if (group_info.channelMapIsNull()) {
				group_info.createChannelMap();
			}
			if (isModuleCtx(decoded_data.module_field)) {
				group_info.putInChannelMap(STRING_TASK_CHANNEL_NAME,
						decoded_data.evtclass_field);
			} else if (isModuleBenchmark(decoded_data.module_field)
					|| isModuleProfile(decoded_data.module_field)) {
				group_info.putInChannelMap(source, decoded_data.evtclass_field);
				
			} 

			group_info.setLastValidTime(decoded_data.time_field);
			group_to_info_map.put(decoded_data.master_field
					+ decoded_data.logger_field, group_info);

		}

		return error_flag;
	}

	/**
	 * BIOS mode adds per-event icon rows in processInput; it is off until setBIOSGraph(true) is
	 * called.
	 */
	public boolean isBIOSGraph() {
		return is_bios_graph;
	}

	public void setBIOSGraph(boolean value) {
		is_bios_graph = value;
	}

	private boolean is_bios_graph = false;
}
