/*
 * Turns decoded SYS/BIOS log records into a four-field graph stream of time, source, state and
 * presentation type, on one output. processInput copies each row into the shared decoded_data and
 * selects per-master state with handleMultiMaster. It then drives that master's task, Swi and Hwi
 * FSMs, emits icon records for OS subchannels and buffers benchmark and profile records until
 * processBenchmark replays them. State records go through outputRecordForState, which drops
 * repeats per channel. handleDataLoss and updateDataLossInfo track the last valid time per master
 * and logger so that a data loss can be drawn as an error followed by an unknown state. configure
 * must run before any input, because it builds oprecord and the field indexes.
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
import com.ti.dvt.datamodel.ui.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

/**
 * The decoded_data record, oprecord, outputs, the input field indexes and the module, event and
 * class predicates used below are inherited, since none of them is declared here.
 */
public class NewBios6SysExecutionDP extends DataPreparatorBase {
	// multi-master based
	private HashMap<String, NewBios6Sys> master_to_nb6sys_map = new HashMap<String, NewBios6Sys> (); 
	
	/**
	 * Time of the record being processed, passed as the timestamp argument to every fireEvent
	 * call.
	 */
	protected long eventdata_time;
	
	
	// Constants for output events
	private static final String RUNNING_STATE 				= "Running";
	/**
	 * State given to a function source that is pushed aside when another context or nested
	 * function starts running.
	 */
	private static final String PENDING_CONTEXT_STATE 		= "Pending";
	private static final String PENDING_CHILDFUNC_STATE 	= "Pending";

	private static final String IDLE_STATE 				= "Idle"; 							
	/**
	 * Written at a channel's last valid time once a data loss is detected on its logger;
	 * UNKNOWN_STATE then follows at the loss record's time.
	 */
	private static final String ERROR_STATE 				= "~data loss";
	private static final String UNKNOWN_STATE 				= "{Unknown}"; 

	/*local channel names*/
	private static final String STRING_TASK_CHANNEL_NAME 				= "*OS";
	private static final String STRING_TASK_SUBCHANNEL_NAME 			= "Task";
	private static final String STRING_HWI_SUBCHANNEL_NAME 				= "#Hwi";
	private static final String STRING_SWI_SUBCHANNEL_NAME 				= "#Swi";
	private static final String STRING_SEMAPHORE_SUBCHANNEL_NAME 		= "#Semaphore";
	private static final String STRING_EVENT_SUBCHANNEL_NAME 			= "#Event";
	/**
	 * Suffix of the group_to_info_map key, e.g. "M0OSGROUP", whose channel map holds the loggers
	 * that have carried OS-channel records for that master.
	 */
	private static final String STRING_INTERNAL_OS_GROUP_ID 			= "OSGROUP";

	/**
	 * Icon text placed on every OS subchannel whose registered logger reports a data loss.
	 */
	private static final String DATALOSS_ICON 							= "Data loss detected";



	/**
	 * Positions in oprecord, fixed to 0..3 in configureOuput to match the order in which the
	 * output fields are added.
	 */
	private int time_graph_opfield_index;
	private int source_graph_opfield_index;
	private int state_graph_opfield_index;
	private int presentation_type_graph_opfield_index;

	/**
	 * Presentation types: Icon marks a discrete event on a subchannel, State marks a state
	 * interval on a channel.
	 */
	private static final String STRING_GRAPH_DISPLAY_EVENT_TYPE 		= "Icon";	
	private static final String STRING_GRAPH_DISPLAY_STATE_TYPE 		= "State";	
	private static final String STRING_GRAPH_DISPLAY_VALUE_TYPE 		= "Value";	

	/**
	 * errorfield_present turns on every data-loss path in processInput, processBenchmark and
	 * setRunningTask.
	 */
	public NewBios6SysExecutionDP() {
		super();
		classfield_present=true;
		errorfield_present=true;
	}
	
	/**
	 * Drops all per-master, per-group and last-state data; each NewBios6Sys is reset before its
	 * map is cleared. configure calls this after building the output.
	 */
	@Override
	public void reset () {				
		master_to_info_map.clear();
		group_to_info_map.clear();
		channel_to_last_state_map.clear();
		// Keys are master strings, so toString returns the key itself for the lookup.
		Iterator<?> it = master_to_nb6sys_map.keySet().iterator();
		while (it.hasNext()) {
			Object master = it.next();
			master_to_nb6sys_map.get(master.toString()).reset();
		}
		master_to_nb6sys_map.clear();
	}


	// for printing, the "state" portion of "source & state" data
	@Override
	public void setRunningTask( NewBiosFSM fsm, boolean postpremption) {

		// A null FSM only matters after a preemption: the OS channel is then shown as unknown and
		// leaves data loss; otherwise nothing is emitted.
		if (fsm == null) {
			if (postpremption) {
				String channel = decoded_data.master_field 
						+ "." + STRING_TASK_CHANNEL_NAME;
				String state = UNKNOWN_STATE;
				((ULong)oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
				((Label)oprecord[source_graph_opfield_index]).setText(channel);
				((Label)oprecord[state_graph_opfield_index]).setText(state);
				((Label)oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);

				outputRecordForState(channel, state);

				master_to_info_map.get(decoded_data.master_field).os_channel_in_dataloss=false;
				updateDataLossInfo(decoded_data, STRING_TASK_CHANNEL_NAME);
			}

			return;
		}

		// if there is some kind of data-loss within the lifetime of the thread's FSM then
		// the FSM is reset, and the same FSM will contain details of a different thread
		error_detected = isErrorDataLoss(decoded_data.error_field);
		// The OS channel shows which thread runs; the branches below build its label from the FSM
		// type, and the label stays empty for any other type.
		String channel = decoded_data.master_field 
				+ "." + STRING_TASK_CHANNEL_NAME;
		String state = "";
		((ULong)oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
		((Label)oprecord[source_graph_opfield_index]).setText(channel);
		if (fsm.exeType == NewBios6Sys.ExeType.Task) {
			// Worked trace: "{Unknown}" minus its last character gives "{Unknown", so the
			// scheduler's state becomes "{UnknownBIOS Scheduler}". Other tasks give e.g.
			// "Task.tsk0".
			if (fsm.getName().equals("BIOS Scheduler")) {
				state=UNKNOWN_STATE.substring(0,UNKNOWN_STATE.length()-1)+fsm.getName()+"}";
			} else {
				state=STRING_TASK_SUBCHANNEL_NAME+"."+fsm.getName();
			}
		}
		else if (fsm.exeType == NewBios6Sys.ExeType.Hwi) {
			state=STRING_HWI_SUBCHANNEL_NAME+"."+fsm.getName();
		}
		else if (fsm.exeType == NewBios6Sys.ExeType.Swi) {
			state=STRING_SWI_SUBCHANNEL_NAME+"."+fsm.getName();
		}
		((Label)oprecord[state_graph_opfield_index]).setText(state);
		((Label)oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);

		// This is important:
		// output the record only for new state change, like Running state
		outputRecordForState(channel, state);		

		// After a normal OS state, the loss flag is cleared and updateDataLossInfo with "*OS"
		// refreshes this logger's last valid time and enrolls it in the OSGROUP group.
		master_to_info_map.get(decoded_data.master_field).os_channel_in_dataloss=false;
		updateDataLossInfo(decoded_data, STRING_TASK_CHANNEL_NAME);


		// Pending logic for the current program context
		String source_on_stacktop_of_prev_ctxt="";
		if (! master_info.getPrevCtxt().equals("Unknown")) {
			source_on_stacktop_of_prev_ctxt=master_info.getCtxtToStackMap().get(master_info.getPrevCtxt()).peek();
		}

		String ctxt = fsm.getName();
		// Known context: the interrupted function of the previous context goes Pending and the
		// function on top of this context's stack resumes Running, unless either one is the
		// sentinel.
		if (master_info.getCtxtToStackMap().containsKey(ctxt)) {
			String source_on_stack_top_of_current_ctxt="";
			source_on_stack_top_of_current_ctxt=master_info.getCtxtToStackMap().get(ctxt).peek();

			// put prev_ctxt running in pending
			if ((!source_on_stacktop_of_prev_ctxt.equals("Unknown")) && (!master_info.getPrevCtxt().equals("Unknown"))) {
				channel = decoded_data.master_field 
						+ "." + source_on_stacktop_of_prev_ctxt;
				state = PENDING_CONTEXT_STATE;
				((ULong)oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
				((Label)oprecord[source_graph_opfield_index]).setText(channel);
				((Label)oprecord[state_graph_opfield_index]).setText(state);
				((Label)oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
				// This is important:
				// output the record only for new state change, like PENDING_CONTEXT state
				outputRecordForState(channel, state);		
			}

			// No Running output when the current record carries a data loss, because the FSMs were
			// reset and the resumed function cannot be trusted.
			if ((!source_on_stack_top_of_current_ctxt.equals("Unknown")) && (! errorfield_present || ! error_detected)) {
				channel = decoded_data.master_field 
						+ "." + source_on_stack_top_of_current_ctxt;
				state = RUNNING_STATE;
				((ULong)oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
				((Label)oprecord[source_graph_opfield_index]).setText(channel);
				((Label)oprecord[state_graph_opfield_index]).setText(state);
				((Label)oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
				// This is important:
				// output the record only for new state change, like RUNNING state
				outputRecordForState(channel, state);		
			}
		} else {
			// First switch into this context: it gets a stack holding only the sentinel, so no
			// function is resumed.
			Stack<String> s = new Stack<String>();
			s.push("Unknown");
			master_info.getCtxtToStackMap().put(ctxt,s);
			source_on_stacktop_of_prev_ctxt=master_info.getCtxtToStackMap().get(master_info.getPrevCtxt()).peek();

			channel = decoded_data.master_field 
					+ "." + source_on_stacktop_of_prev_ctxt;

			((ULong)oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
			((Label)oprecord[source_graph_opfield_index]).setText(channel);
			((Label)oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
			// A previous top beginning with "Unknown:" comes from processBenchmark after a loss;
			// outside Hwi and Swi classes it is closed as Idle, otherwise a real top goes Pending
			// and the sentinel produces no output.
			if((source_on_stacktop_of_prev_ctxt.toString().contains("Unknown:")) && (!isClassHwi(decoded_data.evtclass_field)) && (!isClassSwi(decoded_data.evtclass_field)) ) {
				state = IDLE_STATE;
				((Label)oprecord[state_graph_opfield_index]).setText(state);
				// This is important:
				// output the record only for new state change, like IDLE state
				outputRecordForState(channel, state);		
			} else if(!source_on_stacktop_of_prev_ctxt.equals("Unknown")){
				state = PENDING_CONTEXT_STATE;
				((Label)oprecord[state_graph_opfield_index]).setText(state);
				// This is important:
				// output the record only for new state change, like PENDING_CONTEXT state				
				outputRecordForState(channel, state);										

			}
		}

		// The next switch and processBenchmark both nest function sources under this context.
		master_info.setPrevCtxt(ctxt);
		master_info.setPrevEvtClass(decoded_data.evtclass_field);


	}


	@Override
	public void processInput(IDataField[] data)	{

		// decoded_data is one shared object overwritten by every row, which is why buffered
		// benchmark records are copied. Time must be a ULong and the error and argument fields
		// UIntegers, or the casts throw.
		decoded_data.time_field= ((ULong)data[time_ipfield_index]).longValue();
		decoded_data.module_field= data[module_ipfield_index].toString();
		decoded_data.evtclass_field = "";
		decoded_data.evtclass_field= data[class_ipfield_index].toString();
		decoded_data.event_field = data[event_ipfield_index].toString();
		decoded_data.master_field = data[master_ipfield_index].toString();
		decoded_data.data_field = data[data_ipfield_index].toString();
		decoded_data.error_field = ((UInteger)data[error_ipfield_index]).intValue();
		decoded_data.logger_field = data[logger_ipfield_index].toString();

		
		// Both flags are per record: handleDataLoss acts at most once per record, and the tail of
		// this method checks whether this record moved the OS channel into data loss.
		data_loss_just_handled=false;
		os_channel_just_put_in_dataloss=false;
		// handleMultiMaster must follow, because every master_info access below depends on it.
		if (!master_to_nb6sys_map.containsKey(decoded_data.master_field)) {
			master_to_nb6sys_map.put(decoded_data.master_field, new NewBios6Sys(this,false));
		}
		handleMultiMaster();
		
		// Captured before any event fires, so the context-switch check compares against the state
		// before this record.
		NewBios6SysFSMs.NewBios6FSM currentRunning = (master_to_nb6sys_map.get(decoded_data.master_field)).getRunningTask();

		eventdata_time = decoded_data.time_field;	

		arg1_field = ((UInteger)data[arg1_ipfield_index]).intValue();
		arg2_field = ((UInteger)data[arg2_ipfield_index]).intValue();
		arg3_field = ((UInteger)data[arg3_ipfield_index]).intValue();
		arg4_field = ((UInteger)data[arg4_ipfield_index]).intValue();

		// Module tests come before event tests, so a semaphore or event record logged from an Hwi
		// or Swi module is placed on #Hwi or #Swi.
		String bios_channel = "";

		if (isModuleHwiCtx(decoded_data.module_field)) {
			bios_channel = STRING_HWI_SUBCHANNEL_NAME;
		} else if (isModuleSwiCtx(decoded_data.module_field) || isModuleSwiKernel (decoded_data.module_field)) {
			bios_channel = STRING_SWI_SUBCHANNEL_NAME;
		} else if (isEventSemaphorePost(decoded_data.event_field) || isEventSemaphorePend(decoded_data.event_field)) {
			bios_channel = STRING_SEMAPHORE_SUBCHANNEL_NAME;
		} else if (isEventEventPost(decoded_data.event_field) || isEventEventPend(decoded_data.event_field)) {
			bios_channel = STRING_EVENT_SUBCHANNEL_NAME;
		}

		// Buffered benchmark records are replayed first, so their function states are placed under
		// the context that was running before this record switches it; a record flagged with data
		// loss instead flushes them at the end.
		if (master_info.benchmark_processing_pending && master_info.bios_log_received && decoded_data.logger_field.equals(master_info.bios_logger) && (!errorfield_present || !isErrorDataLoss(decoded_data.error_field))) {
			processBenchmark();			
		}


		// Icons go straight to the output rather than through outputRecordForState, so repeated
		// identical events each appear. The first OS record fixes which logger counts as the BIOS
		// logger.
		if (!bios_channel.equals("") ) {
			if (!master_info.bios_log_received) {
				master_info.bios_log_received=true;
				master_info.bios_logger= decoded_data.logger_field;
			}	

			String channel = decoded_data.master_field 
					+ "." + bios_channel;
			String state = decoded_data.event_field;
			((ULong)oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
			((Label)oprecord[state_graph_opfield_index]).setText(state);
			((Label)oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_EVENT_TYPE);
			((Label)oprecord[source_graph_opfield_index]).setText(channel);
			outputs.get(0).sendInput(oprecord);

			// Only the first logger seen per subchannel is kept; handleDataLoss places data-loss
			// icons only on subchannels owned by the lossy logger.
			if (!master_info.getBioschannelToLoggerMap().containsKey(bios_channel)) {
				master_info.getBioschannelToLoggerMap().put(bios_channel,decoded_data.logger_field);
			}
		}


		// Loss handling runs before the FSM events below, so those events act on FSMs that
		// handleDataLoss has already reset. Benchmark records are handled when processBenchmark
		// replays them.
		if (errorfield_present && !isModuleBenchmark(decoded_data.module_field) && !isModuleProfile(decoded_data.module_field) && !decoded_data.logger_field.equals(master_info.benchmark_logger)) {
			handleDataLoss(decoded_data);

		}



		// Context switch: arg1 is the outgoing task handle, arg3 the incoming one, data_field
		// names the incoming task and arg4 goes to updateFuncInfo.
		if (isModuleThreadCtx(decoded_data.module_field)) {
			if (!master_info.bios_log_received) {
				master_info.bios_log_received=true;
				master_info.bios_logger= decoded_data.logger_field;
			}	

			long srcHandle = arg1_field;
			NewBios6SysFSMs.NewBios6FSM srcFSM = master_to_nb6sys_map.get(decoded_data.master_field).findOrAddTask(srcHandle,NewBios6Sys.ModuleID.Task,"");

			long newHandle = arg3_field;
			NewBios6SysFSMs.NewBios6FSM newFSM = master_to_nb6sys_map.get(decoded_data.master_field).findOrAddTask(newHandle,NewBios6Sys.ModuleID.Task,decoded_data.data_field);

			// Switching away from a real task other than the kernel scheduler; a switch to the
			// task already running changes nothing.
			if ((currentRunning != null) && (currentRunning != master_to_nb6sys_map.get(decoded_data.master_field).kernelScheduler) && (currentRunning != newFSM)) {
				// a context switch crossing a task boundary has occurred
				// a) if the running task is not the task in SWITCH command - there's a data loss event
				if (currentRunning != srcFSM) {
					// The switch says a different task was running than the one tracked, so the
					// tracked FSM receives Error.
					currentRunning.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Error.ordinal());					
				}
				if (srcFSM != null) {
					srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.SwitchOut.ordinal(), Long.valueOf(eventdata_time));					
				}
			}

			if (newFSM != null) {
				master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(newFSM, decoded_data.data_field, arg4_field);
				// this will fire correctly for both the above cases
				if (currentRunning != newFSM) {
					// Run is fired only when the incoming task is not already the running one,
					// which covers both outcomes above.
					newFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Run.ordinal(), Long.valueOf(eventdata_time));
				}
			}
		} else if (isModuleKnlTask(decoded_data.module_field)) {
			if (!master_info.bios_log_received) {
				master_info.bios_log_received=true;
				master_info.bios_logger= decoded_data.logger_field;
			}	


			// Kernel task events carry the task handle in arg1; Ready also carries the priority in
			// arg3 and SetPri in arg4, while arg2 feeds updateFuncInfo.
			long srcHandle = arg1_field;
			NewBios6SysFSMs.NewBios6FSM srcFSM = master_to_nb6sys_map.get(decoded_data.master_field).findOrAddTask(srcHandle,NewBios6Sys.ModuleID.Task, "");
						
			if (srcFSM != null) {
				boolean stateChanged=false;
				int prevState = srcFSM.getCurrState();
				{

					// Any kernel task record ends OS-channel data loss: the channel is first shown
					// as unknown at this record's time.
					if (master_to_info_map.get(decoded_data.master_field).os_channel_in_dataloss) {
						String channel = decoded_data.master_field 
								+ "." + STRING_TASK_CHANNEL_NAME;
						String state = UNKNOWN_STATE;
						((ULong)oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
						((Label)oprecord[source_graph_opfield_index]).setText(channel);
						((Label)oprecord[state_graph_opfield_index]).setText(state);
						((Label)oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);						
						outputRecordForState(channel, state);
					
						master_to_info_map.get(decoded_data.master_field).os_channel_in_dataloss=false;
					}				
					updateDataLossInfo(decoded_data, STRING_TASK_CHANNEL_NAME);					
				}

				
				if (isEventTaskReady(decoded_data.event_field)) {
					master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, arg2_field);					
					master_to_nb6sys_map.get(decoded_data.master_field).updatePriorityInfo(srcFSM, arg3_field);
					stateChanged = srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Ready.ordinal(), Long.valueOf(eventdata_time));
				} else if (isEventTaskBlock(decoded_data.event_field)){
					master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, arg2_field);
					stateChanged = srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Block.ordinal(),Long.valueOf(eventdata_time));
				} else if (isEventTaskSleep(decoded_data.event_field)) {
					master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, arg2_field);
					stateChanged = srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Sleep.ordinal(), Long.valueOf(eventdata_time));
				} else if (isEventTaskYield(decoded_data.event_field)) {
					master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, arg2_field);
					stateChanged = srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Yield.ordinal(), Long.valueOf(eventdata_time));
				} else if (isEventTaskExit(decoded_data.event_field)) {
					master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, arg2_field);
					stateChanged = srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Exit.ordinal(), Long.valueOf(eventdata_time));
				} else if (isEventTaskSetPri(decoded_data.event_field)) {
					master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, arg2_field);
					master_to_nb6sys_map.get(decoded_data.master_field).updatePriorityInfo(srcFSM, arg4_field);
				}

				// If the source FSM's state switched from RUNNING to some other state,
				// the OS channel is handed over to the scheduler
				if (prevState == NewBios6SysFSMs.NewBios6FSM.StateID.Running.ordinal() && stateChanged) {
					setRunningTask(master_to_nb6sys_map.get(decoded_data.master_field).kernelScheduler, false);
				}				
			}

		} else if (isModuleSwiCtx(decoded_data.module_field) || isModuleSwiKernel (decoded_data.module_field)) {
			if (!master_info.bios_log_received) {
				master_info.bios_log_received=true;
				master_info.bios_logger= decoded_data.logger_field;
			}	

			long srcHandle = arg1_field;
			NewBios6SysFSMs.NewBios6FSM srcFSM = master_to_nb6sys_map.get(decoded_data.master_field).findOrAddTask(srcHandle,NewBios6Sys.ModuleID.Swi, decoded_data.data_field);

			if (srcFSM != null) {
				if (isEventStart(decoded_data.event_field)) {
					master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, arg2_field);
					srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Run.ordinal(),Long.valueOf(eventdata_time));
				} else if (isEventStop(decoded_data.event_field)) {
					srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Done.ordinal(),Long.valueOf(eventdata_time));
				} else if (isEventSwiPost(decoded_data.event_field)) {
					master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, arg2_field);
					master_to_nb6sys_map.get(decoded_data.master_field).updatePriorityInfo(srcFSM, arg3_field);
					if (srcFSM.getCurrState() == NewBios6SysFSMs.NewBios6FSM.StateID.Idle.ordinal() || srcFSM.getCurrState() == NewBios6SysFSMs.NewBios6FSM.StateID.Unknown.ordinal()) {
						srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Ready.ordinal(), Long.valueOf(eventdata_time));
					}					
				}				
			}

		} else if (isModuleHwiCtx(decoded_data.module_field)) {
			if (!master_info.bios_log_received) {
				master_info.bios_log_received=true;
				master_info.bios_logger= decoded_data.logger_field;
			}	

			long srcHandle = arg1_field;
			NewBios6SysFSMs.NewBios6FSM srcFSM = master_to_nb6sys_map.get(decoded_data.master_field).findOrAddTask(srcHandle,NewBios6Sys.ModuleID.Hwi,decoded_data.data_field);

			if (srcFSM != null) {
				if (isEventStart(decoded_data.event_field)) {
					master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, arg2_field);
					srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Run.ordinal(), Long.valueOf(eventdata_time));
				} else if (isEventStop(decoded_data.event_field)) {
					srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Done.ordinal(), Long.valueOf(eventdata_time));
				} 				
			} 
		} else if (decoded_data.logger_field.equals(master_info.benchmark_logger) || isModuleBenchmark(decoded_data.module_field) || isModuleProfile(decoded_data.module_field)) {

			// A copy is stored because decoded_data is overwritten by the next row. Until any BIOS
			// record arrives, benchmarks are replayed at once, since there is no context to wait
			// for.
			master_info.benchmark_list.add(decoded_data.makeCopy());
			master_info.benchmark_processing_pending=true;

			if (!master_info.benchmark_log_received) {
				master_info.benchmark_log_received=true;
				master_info.benchmark_logger= decoded_data.logger_field;
			}	
			if (!master_info.bios_log_received) {
				processBenchmark();
			}

		}


		// When this record moved the OS channel into loss, the channel gets the unknown state at
		// this record's time, after the error written at its last valid time.
		if (errorfield_present) {
			if (os_channel_just_put_in_dataloss && master_to_info_map.get(decoded_data.master_field).os_channel_in_dataloss) {
				String channel = decoded_data.master_field 
						+ "." + STRING_TASK_CHANNEL_NAME;
				String state = UNKNOWN_STATE;
				((ULong)oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
				((Label)oprecord[source_graph_opfield_index]).setText(channel);
				((Label)oprecord[state_graph_opfield_index]).setText(state);
				((Label)oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);				
				outputRecordForState(channel, state);
			}				

			if (!isModuleBenchmark(decoded_data.module_field) && !isModuleProfile(decoded_data.module_field) && !decoded_data.logger_field.equals(master_info.benchmark_logger)) {
				// An empty source adds no channel but still refreshes the last valid time for this
				// master and logger.
				updateDataLossInfo(decoded_data,"");
			}
		}

		// pending benchmark records are flushed when the BIOS logger reports a data loss
		if (master_info.benchmark_processing_pending && master_info.bios_log_received && decoded_data.logger_field.equals(master_info.bios_logger) && errorfield_present && isErrorDataLoss(decoded_data.error_field)) {
			processBenchmark();			
		}


	}

	/////////////////// benchmark processing needs to happen after SYS/BIOS logging has started 
	public void processBenchmark () {
		// Replays buffered records in arrival order under the context current at replay time, then
		// empties the buffer.
		for (int b=0; b < master_info.benchmark_list.size(); b++) {
			DecodedData temp_decoded_data = master_info.benchmark_list.get(b);

			// Each buffered record gets its own handleDataLoss pass, as a live record does.
			data_loss_just_handled=false;
			if (errorfield_present) {
				handleDataLoss(temp_decoded_data);
			}
			if (isClassFunc(temp_decoded_data.evtclass_field)) {
				// Function sources are nested per context, e.g. context "tsk0" and data "foo" give
				// "tsk0:foo"; after a loss the source becomes "Unknown:foo", the prefix
				// setRunningTask looks for.
				String source = master_info.getPrevCtxt()+":"+ temp_decoded_data.data_field;

				if (errorfield_present) {
					error_detected= isErrorDataLoss(temp_decoded_data.error_field);
					updateDataLossInfo(temp_decoded_data, source);
					if (error_detected) {
						source = "Unknown:" + temp_decoded_data.data_field;
					}
				}


				if (isEventStart(temp_decoded_data.event_field) || isEventEnter(temp_decoded_data.event_field)) {

					// A start whose source is already on top of the stack is a duplicate: no
					// output and no second push, so a repeated start does not nest the function
					// twice.
					boolean duplicate_start = false;								
					String source_on_stacktop_of_prev_ctxt=master_info.getCtxtToStackMap().get(master_info.getPrevCtxt()).peek();
					if (source_on_stacktop_of_prev_ctxt.equals(source)) {
						duplicate_start=true;
					} 
					if ((!source_on_stacktop_of_prev_ctxt.equals("Unknown")) && (!duplicate_start)) {
						String channel = temp_decoded_data.master_field 
								+ "." + source_on_stacktop_of_prev_ctxt;
						String state = PENDING_CONTEXT_STATE;
						((ULong)oprecord[time_graph_opfield_index]).setLong(temp_decoded_data.time_field);
						((Label)oprecord[source_graph_opfield_index]).setText(channel);
						((Label)oprecord[state_graph_opfield_index]).setText(state);
						((Label)oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
						outputRecordForState(channel, state);
					}

					if (!duplicate_start) {
						String channel = temp_decoded_data.master_field 
								+ "." + source;
						String state = RUNNING_STATE;
						((ULong)oprecord[time_graph_opfield_index]).setLong(temp_decoded_data.time_field);
						((Label)oprecord[source_graph_opfield_index]).setText(channel);
						((Label)oprecord[state_graph_opfield_index]).setText(state);
						((Label)oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
						outputRecordForState(channel, state);
						// The started function becomes the top of the current context's stack, so
						// a later switch or stop finds it.
						Stack<String> s=master_info.getCtxtToStackMap().get(master_info.getPrevCtxt());
						s.push(source);
					}
				} else if (isEventStop(temp_decoded_data.event_field) || isEventExit(temp_decoded_data.event_field)) {		
					// A stop pops only when its source is on top; a stop for any other function is
					// ignored. After the pop, the new top resumes Running unless it is the
					// sentinel.
					String source_on_stacktop_of_prev_ctxt=master_info.getCtxtToStackMap().get(master_info.getPrevCtxt()).peek();
					if (source.equals(source_on_stacktop_of_prev_ctxt)) {
						master_info.getCtxtToStackMap().get(master_info.getPrevCtxt()).pop();
						
						String channel = temp_decoded_data.master_field 
								+ "." + source_on_stacktop_of_prev_ctxt;
						String state = IDLE_STATE;
						((ULong)oprecord[time_graph_opfield_index]).setLong(temp_decoded_data.time_field);
						((Label)oprecord[source_graph_opfield_index]).setText(channel);
						((Label)oprecord[state_graph_opfield_index]).setText(state);
						((Label)oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);																										
						outputRecordForState(channel, state);
						
						source_on_stacktop_of_prev_ctxt=master_info.getCtxtToStackMap().get(master_info.getPrevCtxt()).peek();
						if (!(source_on_stacktop_of_prev_ctxt.equals("Unknown"))) {
							channel = temp_decoded_data.master_field 
									+ "." + source_on_stacktop_of_prev_ctxt;
							state = RUNNING_STATE;
							((ULong)oprecord[time_graph_opfield_index]).setLong(temp_decoded_data.time_field);
							((Label)oprecord[source_graph_opfield_index]).setText(channel);
							((Label)oprecord[state_graph_opfield_index]).setText(state);
							((Label)oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);																		
							outputRecordForState(channel, state);
						}
					}
				}
			} else {
				// Non-function records name their own channel and simply toggle Running and Idle
				// without touching any stack.
				String source = temp_decoded_data.data_field;
				if (errorfield_present) {
					updateDataLossInfo(temp_decoded_data, source);
				}

				String channel = temp_decoded_data.master_field 
						+ "." + source;
				((ULong)oprecord[time_graph_opfield_index]).setLong(temp_decoded_data.time_field);
				((Label)oprecord[source_graph_opfield_index]).setText(channel);

				if (isEventStart(temp_decoded_data.event_field) || isEventEnter(temp_decoded_data.event_field)) {
					String state = RUNNING_STATE;
					((Label)oprecord[state_graph_opfield_index]).setText(state);
					((Label)oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
					// This is important:
					// output the record only for new state change, like RUNNING state	
					outputRecordForState(channel, state);
				} else if (isEventStop(temp_decoded_data.event_field) || isEventExit(temp_decoded_data.event_field)) {
					String state = IDLE_STATE;
					((Label)oprecord[state_graph_opfield_index]).setText(state);
					((Label)oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
					// This is important:
					// output the record only for new state change, like IDLE state	
					outputRecordForState(channel, state);
				}
			}
		}
		// Cleared only after all records are replayed; pending goes false so callers do not flush
		// an empty buffer again.
		master_info.benchmark_list.clear();
		master_info.benchmark_processing_pending=false;

	}

	private final int EXECUTIONDATA_CHANNEL=0;
	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
		super.configure(fmt);

		if (fmt == null)
			return;

		try {
			arg1_ipfield_index=inputfmt.findField("Arg1");
			arg2_ipfield_index=inputfmt.findField("Arg2");
			arg3_ipfield_index=inputfmt.findField("Arg3");
			arg4_ipfield_index=inputfmt.findField("Arg4");
		} catch (NoSuchFieldException e) {
			Logger.log("Field not found");
		}
		// Configure output descriptor for Graph display
		try {

			configureOuput();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		// Reset last, so state built against a previous format is dropped.
		reset();


	}

	/**
	 * Builds the four-field graph format and the single oprecord reused for every emitted record;
	 * each emit overwrites the fields it needs and sends the same object.
	 */
	private void configureOuput() 
			throws NoSuchFieldException, DataModel.ConfigurationException {
		ChannelDescriptor outfmtGraph = new ChannelDescriptor("outGraph");
		outfmtGraph.addField(timefield_name, ULong.class);
		outfmtGraph.addField("source", Label.class);
		outfmtGraph.addField("state", Label.class);
		outfmtGraph.addField("Presentation Type", Label.class);
		// outfield records the field indexes


		time_graph_opfield_index = 0;
		source_graph_opfield_index = 1;
		state_graph_opfield_index = 2;
		presentation_type_graph_opfield_index = 3;

		DataProcessor.Output outputForGraph;
		// An existing first output is reused, so reconfiguring does not add a second output.
		if (outputs.size() > 0)
			outputForGraph = outputs.get(0);
		else
			outputForGraph = (DataProcessor.Output) addOutput();

		outputForGraph.setFormat(outfmtGraph);
		outputForGraph.configureConnection();

		// If the record cannot be created the exception is only printed and oprecord keeps its
		// previous value.
		try {
			oprecord = outputs.get(0).getFormat().createRecord();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}	
	
	@Override
	public void processDiscontinuity(String discontMsg)	{
		Iterator<?> it = master_to_info_map.keySet().iterator();
		while (it.hasNext()) {
			Object master = it.next();
			master_info = master_to_info_map.get(master);
			if (master_info.benchmark_processing_pending) {
				processBenchmark();
			}
		}
		outputs.get(0).sendDiscontinuity(discontMsg);

	}

	@Override
	public void processMetadata(IMetadata metadata) {
		if (metadata instanceof  ProgressInfo) {
			outputs.get(0).sendMetaData(metadata);
		}

	}		

	/**
	 * Per-master state kept beyond MasterInfo: logger identities, the benchmark buffer and the
	 * subchannel-to-logger map.
	 */
	class ExecutionMasterInfo extends MasterInfo {

		/**
		 * True from the error written on the OS channel until the next state written there clears
		 * it.
		 */
		boolean os_channel_in_dataloss=false;
		@Override
		public void reset() {
			super.reset();
			bioschannel_to_logger_map.clear();
			benchmark_list.clear();
			bios_logger="";
			bios_log_received=false;
			benchmark_logger="";
			benchmark_log_received=false;
			benchmark_processing_pending=false;
		}

		/**
		 * After a loss the logger identities and benchmark buffer are kept, while the Swi
		 * preparation maps and the subchannel-to-logger map are cleared, so subchannels register
		 * their loggers again.
		 */
		public void resetDueToDataLoss() {		
			super.reset();
			getSwiPrepClass().clear();
			getSwiPrepCtxt().clear();

			bioschannel_to_logger_map.clear();

		}

		public HashMap<String, String> getBioschannelToLoggerMap() {
			return bioschannel_to_logger_map;
		}
		
		private HashMap<String,String> bioschannel_to_logger_map = new HashMap<String,String>();
		private boolean bios_log_received;		
		private String bios_logger;

		private boolean benchmark_log_received;
		private String benchmark_logger;
		private ArrayList<DecodedData> benchmark_list = new ArrayList<DecodedData>();
		private boolean benchmark_processing_pending;
	}
	/**
	 * The master selected for the current record; handleMultiMaster replaces it on every row.
	 */
	private ExecutionMasterInfo master_info = new ExecutionMasterInfo();
	private HashMap<String,ExecutionMasterInfo> master_to_info_map = new HashMap<String,ExecutionMasterInfo>();


	/**
	 * Scratch reference reused by handleDataLoss and updateDataLossInfo. Keys concatenate master
	 * and logger, e.g. "M0L1", or master and "OSGROUP".
	 */
	private GroupInfo group_info = new GroupInfo();
	private HashMap<String,GroupInfo> group_to_info_map = new HashMap<String,GroupInfo>();	

	/**
	 * Last state sent per full channel name, used by outputRecordForState to drop repeats.
	 */
	private HashMap<String,String> channel_to_last_state_map = new HashMap<String,String>();
	private boolean data_loss_just_handled;
	private boolean os_channel_just_put_in_dataloss;
	private boolean error_detected;	

	/**
	 * Creates the master's info on its first record and stores that record's time as start time,
	 * later used as the error time for benchmark channels with no group.
	 */
	public void handleMultiMaster() {
		master_info = master_to_info_map.get(decoded_data.master_field);
		if (master_info == null) {	    			
			master_info = new ExecutionMasterInfo();
			master_info.setStartTime(decoded_data.time_field);
			master_to_info_map.put(decoded_data.master_field, master_info);


		}
	}
	
	/**
	 * The parameter hides the decoded_data field, so replayed benchmark copies are handled with
	 * their own values. A second call in one record only reports the flag.
	 */
	public boolean handleDataLoss(DecodedData decoded_data) {
		if(data_loss_just_handled) {
			return isErrorDataLoss(decoded_data.error_field);
		}
		data_loss_just_handled=true;
		boolean error_flag=false;
		if (isErrorDataLoss(decoded_data.error_field)) {
			error_flag=true;
			group_info = group_to_info_map.get(decoded_data.master_field + decoded_data.logger_field);
			((Label)oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_STATE_TYPE);
			if (group_info != null) { 
				// Each non-OS channel seen on this master and logger gets the error at the group's
				// last valid time, then unknown at the loss time. The OS channel is handled
				// separately below.
				Iterator<?> it = group_info.getChannelMapRef().keySet().iterator();
				while (it.hasNext()) {
					Object key_channel = it.next();
					String channel = decoded_data.master_field 
							+ "." +key_channel;								
					if (!key_channel.equals(STRING_TASK_CHANNEL_NAME)) {
						String state = ERROR_STATE;
						((ULong)oprecord[time_graph_opfield_index]).setLong(group_info.getLastValidTime());
						((Label)oprecord[source_graph_opfield_index]).setText(channel);
						((Label)oprecord[state_graph_opfield_index]).setText(state);

						outputRecordForState(channel, state);					
						state = UNKNOWN_STATE;
						((ULong)oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
						((Label)oprecord[source_graph_opfield_index]).setText(channel);
						((Label)oprecord[state_graph_opfield_index]).setText(state);
						outputRecordForState(channel, state);
					}
				}
				sendMetadata(new DataLossInfo("Data loss details can be obtained from \u0091Live Session\u0092 table's status bar after the session is stopped."));
			} else if (!isModuleCtx(decoded_data.module_field)){				//non-code run module
				if (isModuleBenchmark(decoded_data.module_field) || isModuleProfile(decoded_data.module_field)) {
					String channel;
					if (isClassFunc(decoded_data.evtclass_field)) {
						channel = decoded_data.master_field 
								+ "." + master_info.getPrevCtxt() + ":" + decoded_data.data_field;
					} else {
						channel = decoded_data.master_field 
								+ "." + decoded_data.data_field;
					}
					String state = ERROR_STATE;
					((ULong)oprecord[time_graph_opfield_index]).setLong(master_info.getStartTime());
					((Label)oprecord[source_graph_opfield_index]).setText(channel);
					((Label)oprecord[state_graph_opfield_index]).setText(state);

					outputRecordForState(channel, state);
					sendMetadata(new DataLossInfo("Data loss details can be obtained from \u0091Live Session\u0092 table's status bar after the session is stopped."));
				}
			} else {
				sendMetadata(new DataLossInfo("Data loss details can be obtained from \u0091Live Session\u0092 table's status bar after the session is stopped."));
			}
			// The OS channel enters loss only if this logger has carried OS records and the
			// channel is not already in loss; its error is dated at the OS group's last valid
			// time.
			if (!master_to_info_map.get(decoded_data.master_field).os_channel_in_dataloss) {

				group_info = group_to_info_map.get(decoded_data.master_field + STRING_INTERNAL_OS_GROUP_ID);
				if (group_info != null) {
					Iterator<?> it = group_info.getChannelMapRef().keySet().iterator();
					while (it.hasNext()) {
						Object key_logger = it.next();
						if (decoded_data.logger_field.equals(key_logger.toString())) {
							String state = ERROR_STATE;
							String channel = decoded_data.master_field 
									+ "." + STRING_TASK_CHANNEL_NAME;
							((ULong)oprecord[time_graph_opfield_index]).setLong(group_info.getLastValidTime());
							((Label)oprecord[source_graph_opfield_index]).setText(channel);
							((Label)oprecord[state_graph_opfield_index]).setText(state);

							outputRecordForState(channel, state);
							master_to_info_map.get(decoded_data.master_field).os_channel_in_dataloss=true;
							os_channel_just_put_in_dataloss= true;
							break;
						} 
					}

				}
			}
			// Every subchannel first seen on this logger gets a data-loss icon at the loss time.
			Iterator<?> it = master_info.getBioschannelToLoggerMap().keySet().iterator();
			while (it.hasNext()) {
				Object key = it.next();
				Object val_logger = master_info.getBioschannelToLoggerMap().get(key);
				if (decoded_data.logger_field.equals(val_logger.toString())) {
					String channel = decoded_data.master_field 
							+ "." + key.toString();
					String state = DATALOSS_ICON;
					((ULong)oprecord[time_graph_opfield_index]).setLong(decoded_data.time_field);
					((Label)oprecord[presentation_type_graph_opfield_index]).setText(STRING_GRAPH_DISPLAY_EVENT_TYPE);
					((Label)oprecord[source_graph_opfield_index]).setText(channel);
					((Label)oprecord[state_graph_opfield_index]).setText(state);

					outputRecordForState(channel, state);								
				}
			}

			// Context stacks and FSMs are rebuilt from later records, since state across the gap
			// is unknown.
			master_info.resetDueToDataLoss();
			master_to_nb6sys_map.get(decoded_data.master_field).resetFSMs();
			

		}
		return error_flag;	
	}

	/**
	 * Records that a logger was valid at this time: the master-and-logger group is created if
	 * absent, gets the source with its event class and a new last valid time.
	 */
	public void updateDataLossInfo(DecodedData decoded_data, String source) {

		group_info = group_to_info_map.get(decoded_data.master_field + decoded_data.logger_field);
		if (group_info == null) {	    			
			group_info = new GroupInfo();
		}

		if (group_info.channelMapIsNull()) {
			group_info.createChannelMap();
		} 

		if (!source.equals("")) {
			group_info.putInChannelMap(source,decoded_data.evtclass_field);

		}
		group_info.setLastValidTime(decoded_data.time_field);

		group_to_info_map.put(decoded_data.master_field + decoded_data.logger_field, group_info);

		// An "*OS" source enrolls the logger in the master's OSGROUP group with marker "X"; any
		// other source only refreshes that group's time when the logger is already enrolled.
		group_info = group_to_info_map.get(decoded_data.master_field + STRING_INTERNAL_OS_GROUP_ID);
		if (source.equals(STRING_TASK_CHANNEL_NAME)) {
			if (group_info == null) {	    			
				group_info = new GroupInfo();
			}
			if (group_info.channelMapIsNull()) {
				group_info.createChannelMap();
			}		    									
			group_info.putInChannelMap(decoded_data.logger_field,"X");
			group_info.setLastValidTime(decoded_data.time_field);
			group_to_info_map.put(decoded_data.master_field + STRING_INTERNAL_OS_GROUP_ID, group_info);
		} else {
			if (group_info != null) {	   
				Iterator<?> it = group_info.getChannelMapRef().keySet().iterator();
				while (it.hasNext()) {
					Object key_logger = it.next();
					if (decoded_data.logger_field.equals(key_logger.toString())) {
						group_info.setLastValidTime(decoded_data.time_field);
						break;
					} 
				}
			}
		}


	}
	
	/**
	 * Sends oprecord exactly as the caller filled it, only when the state differs from the last
	 * one sent on that channel or the channel is new, so callers must set every field first.
	 */
	private void outputRecordForState(String channel, String state) {
		// ONLY IF there is a change in state AND ONLY THEN do we output the data
		if (channel_to_last_state_map.containsKey(channel)) {
			if (!channel_to_last_state_map.get(channel).equals(state)) {
				// New-state change
				outputs.get(0).sendInput(oprecord);
				channel_to_last_state_map.put(channel, state);
			}
		} else {
			// First time
			outputs.get(0).sendInput(oprecord);
			channel_to_last_state_map.put(channel, state);
		}
	}

}
