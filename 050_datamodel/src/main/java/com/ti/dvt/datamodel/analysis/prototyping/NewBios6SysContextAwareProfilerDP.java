/*
 * Turns a stream of decoded OS and benchmark log records into context-aware profiling records sent
 * on output 0. Each output record carries a time, a context, a function name, a Start/Stop/X
 * event, a flush flag and an interrupt marker. processInput decodes a record, selects that
 * master's state through handleMultiMaster, drives that master's NewBios6Sys thread state machines
 * for task, SWI and HWI events, and emits a Stop/Start pair whenever the running thread changes.
 * Benchmark and profile records are buffered per master and replayed by processBenchmark on the
 * next BIOS-logger record or on a discontinuity, opening and closing functions on a per-context
 * stack. Data loss resets the context stacks and flushes every recorded context/function pair as
 * an X record. configure must run first, because it resolves the argument fields and builds the
 * output format and the reused output record.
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
import com.ti.dvt.datamodel.ui.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

/**
 * Apart from the per-master maps, interrupt_level, the two interrupt flags and
 * keyspresent_to_time_map are shared by all masters.
 */
public class NewBios6SysContextAwareProfilerDP extends DataPreparatorBase {
	
	// Miscellaneous
	private HashMap<String, NewBios6Sys> master_to_nb6sys_map = new HashMap<String, NewBios6Sys>();
	
	/**
	 * Timestamp of the record being processed, passed to every fireEvent call.
	 */
	protected long eventdata_time;	
	
	
	private static final String RUNNING_STATE = "Running";
	private static final String PENDING_CONTEXT_STATE = "Pending";
	private static final String PENDING_CHILDFUNC_STATE = "Pending";
	private static final String IDLE_STATE = "Idle";
	
	private static final String ERROR_STATE = "~data loss";
	

	// event related strings
	private static final String STRING_TASK_CHANNEL_NAME = "*OS";
	private static final String STRING_HWI_CHANNEL_NAME = "#HWI";
	private static final String STRING_SWI_CHANNEL_NAME = "#SWI";
  private static final String STRING_SEMAPHORE_CHANNEL_NAME = "#Semaphore";
	private static final String STRING_EVENT_CHANNEL_NAME = "#Event";
	private static final String STRING_INTERNAL_OS_GROUP_ID = "OSGROUP";
	private static final String DATALOSS_ICON = "Data loss detected";
	// Internal output field
	private int time_opfield_index;
	private int ctxt_opfield_index;
	private int uabenchmark_opfield_index;
	private int event_opfield_index;
  private int flush_opfield_index;
	private int interrupt_opfield_index;

	// output graph types
	private static final String STRING_GRAPH_DISPLAY_EVENT_TYPE = "Icon";
	private static final String STRING_GRAPH_DISPLAY_STATE_TYPE = "State";
	private static final String STRING_GRAPH_DISPLAY_VALUE_TYPE = "Value";

	/**
	 * Sets base flags saying input records carry class and error fields; errorfield_present gates
	 * all data-loss handling in processInput and processBenchmark.
	 */
	public NewBios6SysContextAwareProfilerDP() {
		classfield_present = true;
    errorfield_present = true;
	}

	
	//
	// Reset
	//
	@SuppressWarnings("unchecked")
	public void reset() {
		master_to_info_map.clear();
		group_to_info_map.clear();
		channel_to_last_state_map.clear();
		
		// Resets each master's NewBios6Sys before the map itself is cleared.
		Iterator it = master_to_nb6sys_map.keySet().iterator();
		while (it.hasNext()){
			Object master = it.next().toString();
			master_to_nb6sys_map.get(master).reset();
		}
		
		master_to_nb6sys_map.clear();
		// interrupt_level is not kept per master, so it is returned to zero here.
		interrupt_level = 0;		
		keyspresent_to_time_map.clear();
		
	}	
	
	
	//
	// Set Task
	//
	public void setRunningTask(NewBiosFSM fsm, boolean postpremption) {
		
		if(fsm == null) {
			return;
		}
		
	}
	
	
	//
	// Process
	//
	@SuppressWarnings("unchecked")
	public void processInput(IDataField [] data) {

		// Each input record is decoded into the shared decoded_data; the casts require the time
		// field to be a ULong and the error field a UInteger, otherwise a ClassCastException is
		// thrown.
		decoded_data.time_field = ((ULong)data[time_ipfield_index]).longValue();
		decoded_data.module_field = data[module_ipfield_index].toString();
		decoded_data.evtclass_field = "";
		decoded_data.evtclass_field = data[class_ipfield_index].toString();
		decoded_data.event_field = data[event_ipfield_index].toString();
		decoded_data.master_field = data[master_ipfield_index].toString();
		decoded_data.data_field = data[data_ipfield_index].toString();
    decoded_data.error_field = ((UInteger)data[error_ipfield_index]).intValue();
		decoded_data.logger_field = data[logger_ipfield_index].toString();
    
    data_loss_just_handled = false;
		
		// Manage multiple masters
		if(!(master_to_nb6sys_map.containsKey(decoded_data.master_field))) {
			// The first record from a master creates its state machines; handleMultiMaster then
			// points master_info at that master's info, which every later step of this call relies
			// on.
			master_to_nb6sys_map.put(decoded_data.master_field, new NewBios6Sys(this, false));
		}
		handleMultiMaster();
		
		// Captured before any event is applied, so the comparison with nowRunning further down
		// detects a thread switch caused by this record.
		NewBios6SysFSMs.NewBios6FSM currentRunning = master_to_nb6sys_map.get(decoded_data.master_field).getRunningTask();
		
		eventdata_time = decoded_data.time_field;
		arg1_field = ((UInteger)data[arg1_ipfield_index]).intValue();
		arg2_field = ((UInteger)data[arg2_ipfield_index]).intValue();
		arg3_field = ((UInteger)data[arg3_ipfield_index]).intValue();
		arg4_field = ((UInteger)data[arg4_ipfield_index]).intValue();
		
		// Pending benchmark records are replayed before this BIOS record changes the running
		// thread, so they land in the context that was current when they were logged; on a
		// data-loss record they are replayed at the end of the call instead, after handleDataLoss
		// has reset the stacks.
		if((master_info.benchmark_processing_pending) && (master_info.bios_log_received) && (decoded_data.logger_field.equals(master_info.bios_logger))) {
      if((!errorfield_present) || (!isErrorDataLoss(decoded_data.error_field))) {	
				processBenchmark();
			}
		}
    
    // For non-benchmark records when an error field is present, a data-loss error closes every
    // context/function pair recorded by flushBookeeping: one X record with Flush 1 per key, after
    // which the bookkeeping is emptied.
    if((errorfield_present) && (!isModuleBenchmark(decoded_data.module_field)) && (!isModuleProfile(decoded_data.module_field)) && (!(decoded_data.logger_field.equals(master_info.benchmark_logger)))) {
      if(handleDataLoss(decoded_data)) {
        if(keyspresent_to_time_map != null) {
          Iterator it = keyspresent_to_time_map.keySet().iterator();
          ((ULong)oprecord[time_opfield_index]).setLong(decoded_data.time_field);
          ((Label)oprecord[event_opfield_index]).setText("X");
          ((ULong)oprecord[flush_opfield_index]).setLong(1);
          ((Label)oprecord[interrupt_opfield_index]).setText("");
        
          while (it.hasNext()) {         
            Object key = it.next();
            // Keys are built as ctxt##source, so x[0] is the "master, context" label and x[1] the
            // function name.
            String[] x = key.toString().split("##");
            ((Label)oprecord[ctxt_opfield_index]).setText(x[0]);  	
            ((Label)oprecord[uabenchmark_opfield_index]).setText(x[1]);	
            outputs.get(0).sendInput(oprecord);
          }
          keyspresent_to_time_map.clear();
        }
      }
    }
		
    interrupt_stop = false;
    interrupt_start = false;
		
		// For a thread switch, arg1 is the outgoing task handle, arg3 the incoming one and arg4
		// the value passed to updateFuncInfo; the incoming task takes its name from the data
		// field.
		if (isModuleThreadCtx(decoded_data.module_field))
		{
			
			if(!master_info.bios_log_received) {
				master_info.bios_log_received = true;
				master_info.bios_logger = decoded_data.logger_field;
			}
			
			NewBios6SysFSMs.NewBios6FSM srcFSM = null;
			long srcHandle = this.arg1_field;
			srcFSM = master_to_nb6sys_map.get(decoded_data.master_field).findOrAddTask(srcHandle, NewBios6Sys.ModuleID.Task, "");
			
			NewBios6SysFSMs.NewBios6FSM newFSM = null;
			long newHandle = this.arg3_field;  
			newFSM = master_to_nb6sys_map.get(decoded_data.master_field).findOrAddTask(newHandle, NewBios6Sys.ModuleID.Task, decoded_data.data_field);
			
			// SwitchOut task if it was preempted
			if((currentRunning != null) && 
					(currentRunning != master_to_nb6sys_map.get(decoded_data.master_field).kernelScheduler) && 
					(currentRunning != newFSM)) {
				// If current running is not srcFSM -> force an Error
				if(currentRunning != srcFSM) {					
					currentRunning.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Error.ordinal());					
				}
				// SwitchOut src FSM
				if(srcFSM != null) {
					srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.SwitchOut.ordinal(), eventdata_time);
				}
			}
			
			// Switch in thread
			if(newFSM != null) { 
				// Function info of the incoming thread is updated even when it is already running.
				master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(newFSM, decoded_data.data_field, this.arg4_field);
				// Run fires only on a real change, so a switch to the thread that is already
				// running adds no transition.
				if(currentRunning != newFSM) {
					newFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Run.ordinal(), eventdata_time);
				}
			}
			
		}else if(isModuleKnlTask(decoded_data.module_field))  {		
      
      // Task kernel events all use arg1 as the task handle and arg2 for updateFuncInfo; Ready
      // carries the priority in arg3, while SetPri carries it in arg4 and fires no state event.
      if(!master_info.bios_log_received) {
				master_info.bios_log_received = true;
				master_info.bios_logger = decoded_data.logger_field;
			}
      
      NewBios6SysFSMs.NewBios6FSM srcFSM = null;
			long srcHandle = this.arg1_field;
			srcFSM = master_to_nb6sys_map.get(decoded_data.master_field).findOrAddTask(srcHandle, NewBios6Sys.ModuleID.Task, "");

			if(srcFSM != null) {
				
        boolean stateChanged = false;
				int prevState = srcFSM.getCurrState();
				if(isEventTaskReady(decoded_data.event_field))
				{
					master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, this.arg2_field);
					master_to_nb6sys_map.get(decoded_data.master_field).updatePriorityInfo(srcFSM, this.arg3_field);
					stateChanged = srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Ready.ordinal(), eventdata_time);
				}
				else if(isEventTaskBlock(decoded_data.event_field))
				{
					master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, this.arg2_field);
					stateChanged = srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Block.ordinal(), eventdata_time);
				}
				else if(isEventTaskSleep(decoded_data.event_field))
				{
					master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, this.arg2_field);
					stateChanged = srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Sleep.ordinal(), eventdata_time);
				}
				else if(isEventTaskYield(decoded_data.event_field))
				{
					master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, this.arg2_field);
					stateChanged = srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Yield.ordinal(), eventdata_time);
				}
        else if(isEventTaskExit(decoded_data.event_field))
				{
					master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, this.arg2_field);
					stateChanged = srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Exit.ordinal(), eventdata_time);
				}
				else if(isEventTaskSetPri(decoded_data.event_field))
				{
					master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, this.arg2_field);
					master_to_nb6sys_map.get(decoded_data.master_field).updatePriorityInfo(srcFSM, this.arg4_field);
				}
        if((prevState == NewBios6SysFSMs.NewBios6FSM.StateID.Running.ordinal()) && (stateChanged)) {
						setRunningTask(master_to_nb6sys_map.get(decoded_data.master_field).kernelScheduler, false);
        }
			}
			
		}else if (isModuleSwiCtx(decoded_data.module_field) || isModuleSwiKernel(decoded_data.module_field)) {
				
				// SWI Start raises interrupt_level and sets interrupt_start, and Stop lowers it
				// without going below zero and sets interrupt_stop; both flags feed the interrupt
				// column below.
				if(!master_info.bios_log_received) {
					master_info.bios_log_received = true;
					master_info.bios_logger = decoded_data.logger_field;
				}
				
				NewBios6SysFSMs.NewBios6FSM srcFSM = null;
				long srcHandle = this.arg1_field;
				srcFSM = master_to_nb6sys_map.get(decoded_data.master_field).findOrAddTask(srcHandle, NewBios6Sys.ModuleID.Swi, decoded_data.data_field);
				
				// Check and change state
				if(srcFSM != null) {
					if(isEventStart(decoded_data.event_field))
					{
						interrupt_start = true;
						interrupt_level++;
						master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, this.arg2_field);
						srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Run.ordinal(), eventdata_time);
					}
					else if(isEventStop(decoded_data.event_field))
					{
						interrupt_stop = true;
						if(interrupt_level > 0) {
							interrupt_level--;
						}
						srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Done.ordinal(), eventdata_time);
					}
					else if(isEventSwiPost(decoded_data.event_field))
					{
						master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, this.arg2_field);
						master_to_nb6sys_map.get(decoded_data.master_field).updatePriorityInfo(srcFSM, this.arg3_field);
						// For SWI FSM can be in Idle (previously completed) or unknown state - ready the SWI
						if( (srcFSM.getCurrState() == NewBios6SysFSMs.NewBios6FSM.StateID.Idle.ordinal()) || 
								(srcFSM.getCurrState() == NewBios6SysFSMs.NewBios6FSM.StateID.Unknown.ordinal())) {
							srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Ready.ordinal(), eventdata_time);
						}
					}
				}
				
				
			}else if (isModuleHwiCtx(decoded_data.module_field)){				
					
			  // HWI records get the same Start/Stop handling as SWI records, but there is no post
			  // event for them.
			  if(!master_info.bios_log_received) {
					master_info.bios_log_received = true;
					master_info.bios_logger = decoded_data.logger_field;
				}	
        
				NewBios6SysFSMs.NewBios6FSM srcFSM = null;
				long srcHandle = this.arg1_field;
				srcFSM = master_to_nb6sys_map.get(decoded_data.master_field).findOrAddTask(srcHandle, NewBios6Sys.ModuleID.Hwi, decoded_data.data_field);
				
				if(srcFSM != null) {
				
					if(isEventStart(decoded_data.event_field))
					{
						interrupt_start = true;
						interrupt_level++;
						master_to_nb6sys_map.get(decoded_data.master_field).updateFuncInfo(srcFSM, decoded_data.data_field, this.arg2_field);
						srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Run.ordinal(), eventdata_time);
					}
					else if(isEventStop(decoded_data.event_field))				
					{
						interrupt_stop = true;
						if(interrupt_level > 0) {
							interrupt_level--;
						}
						srcFSM.fireEvent(NewBios6SysFSMs.NewBios6FSM.EventID.Done.ordinal(), eventdata_time);
					}
          
				}
			
		} else if ((decoded_data.logger_field.equals(master_info.benchmark_logger)) || (isModuleBenchmark(decoded_data.module_field)) || (isModuleProfile(decoded_data.module_field))){
			        
     	  // Any record from the benchmark logger or from a benchmark/profile module is buffered
     	  // rather than applied; the first such record fixes benchmark_logger for this master.
     	  master_info.benchmark_list.add(decoded_data.makeCopy());
        master_info.benchmark_processing_pending = true;
        if(!master_info.benchmark_log_received) {
          master_info.benchmark_log_received = true;
          master_info.benchmark_logger = decoded_data.logger_field;
        }        
   } 
		
	 	// A change of running thread emits a Stop for the previous context, only when no function
	 	// is open on its stack, and then a Start for the new context, each labelled "master,
	 	// context".
	 	NewBios6SysFSMs.NewBios6FSM nowRunning = master_to_nb6sys_map.get(decoded_data.master_field).getRunningTask();
		if (currentRunning != nowRunning) {
      String  source_on_stacktop_of_prev_ctxt = ""; 
        if(!(master_info.getPrevCtxt().equals("Unknown"))) {
          source_on_stacktop_of_prev_ctxt = (String) ((Stack) master_info.getCtxtToStackMap().get(master_info.getPrevCtxt())).peek();
        }
      String ctxt = "";
      if(nowRunning != null) {
        ctxt = nowRunning.getName();
        // A context seen for the first time gets a stack holding only the Unknown marker, which
        // stands for no open function.
        if(master_info.getCtxtToStackMap().containsKey(ctxt) == false) {
          Stack s = new Stack();
          s.push("Unknown");
          master_info.getCtxtToStackMap().put(ctxt, s);
        }      
      }
      source_on_stacktop_of_prev_ctxt = (String) ((Stack) master_info.getCtxtToStackMap().get(master_info.getPrevCtxt())).peek();
      // If a function is still open in the previous context, no Stop is sent, so that function
      // stays open until its context resumes or its exit is replayed.
      if(source_on_stacktop_of_prev_ctxt == "Unknown") {
        String master_ctxt = decoded_data.master_field + ", "+ master_info.getPrevCtxt() ;
        String func = source_on_stacktop_of_prev_ctxt;
        ((ULong)oprecord[time_opfield_index]).setLong(decoded_data.time_field);
        ((Label)oprecord[ctxt_opfield_index]).setText(master_ctxt);
        ((Label)oprecord[uabenchmark_opfield_index]).setText(func);
        ((Label)oprecord[event_opfield_index]).setText("Stop");
        ((ULong)oprecord[flush_opfield_index]).setLong(0);
        // Interrupt column for the outgoing context. An HWI start on a task moves interrupt_level
        // from 0 to 1, so the task's Stop gets an empty marker (1 > 1 is false), while a nested
        // start at level 2 marks the outgoing interrupt with 1. On a stop the outgoing context is
        // the ending interrupt, so it is always marked 1.
        if(interrupt_start) {
          ((Label)oprecord[interrupt_opfield_index]).setText((interrupt_level > 1) ? "1" : "");
        } else if(interrupt_stop) {
          ((Label)oprecord[interrupt_opfield_index]).setText("1");
        } else {
          ((Label)oprecord[interrupt_opfield_index]).setText((interrupt_level > 0) ? "1" : "");
        }
        outputs.get(0).sendInput(oprecord);              
        flushBookeeping(master_ctxt, func);
      }
      // No running thread maps to the Unknown context, whose stack must already be in the map for
      // the peek below.
      if (nowRunning == null) {
        ctxt = "Unknown";
      }
     
      String source_on_stack_top_of_current_ctxt = (String) ((Stack) master_info.getCtxtToStackMap().get(ctxt)).peek();
      String master_ctxt = decoded_data.master_field + ", " + ctxt;
      String func = source_on_stack_top_of_current_ctxt;
      ((ULong)oprecord[time_opfield_index]).setLong(decoded_data.time_field);
      ((Label)oprecord[ctxt_opfield_index]).setText(master_ctxt);  	
      ((Label)oprecord[uabenchmark_opfield_index]).setText(func);	
      ((Label)oprecord[event_opfield_index]).setText("Start");
      ((ULong)oprecord[flush_opfield_index]).setLong(0);
      // For the incoming context, a start always marks an interrupt; after a stop it is marked
      // only while interrupt_level stays above zero, for example when returning from a nested HWI
      // at level 1 into the outer one.
      if(interrupt_start) {
          ((Label)oprecord[interrupt_opfield_index]).setText("1");
      } else if(interrupt_stop) {
          ((Label)oprecord[interrupt_opfield_index]).setText((interrupt_level > 0) ? "1" : "");
      } else {
           ((Label)oprecord[interrupt_opfield_index]).setText((interrupt_level > 0) ? "1" : "");
      }
      outputs.get(0).sendInput(oprecord);
      // The new context becomes prevCtxt, which processBenchmark uses as the context for buffered
      // functions and handleDataLoss resets.
      master_info.setPrevCtxt(ctxt);
      master_info.setPrevEvtClass(decoded_data.evtclass_field);
      flushBookeeping(master_ctxt, func);        
      
    }
     
    // Non-benchmark records refresh the last valid time of their master/logger group; the empty
    // source adds no channel entry.
    if((errorfield_present) && (!isModuleBenchmark(decoded_data.module_field)) && (!isModuleProfile(decoded_data.module_field)) && (!(decoded_data.logger_field.equals(master_info.benchmark_logger)))) {
      updateDataLossInfo(decoded_data, "");
    }
    
    if((master_info.benchmark_processing_pending) && (master_info.bios_log_received) && (decoded_data.logger_field.equals(master_info.bios_logger))) {
      if((errorfield_present) && (isErrorDataLoss(decoded_data.error_field))) {	
				processBenchmark();
			}
		}
    
	}
  
  /**
   * Replays master_info's buffered records in arrival order against the stack of the current
   * prevCtxt, then empties the buffer and clears the pending flag.
   */
  private void processBenchmark() {
    for(int b=0; b<master_info.benchmark_list.size(); b++) {
			
			DecodedData temp_decoded_data = master_info.benchmark_list.get(b);
      
			data_loss_just_handled = false;
      if(errorfield_present) {	
        // Each buffered record is checked for data loss on its own, and that check can reset
        // prevCtxt to Unknown before the function is placed.
        handleDataLoss(temp_decoded_data);
      }
	    // Only Func-class records open or close functions; any other buffered record is dropped
	    // after its data-loss check.
	    if(isClassFunc(temp_decoded_data.evtclass_field))  {
        String source =  temp_decoded_data.data_field;
        if(errorfield_present) {
          error_detected = isErrorDataLoss(temp_decoded_data.error_field);
          updateDataLossInfo(temp_decoded_data,source);
          if(error_detected) {
            source = temp_decoded_data.data_field;
          }
        }
      
			// callback enter
   	  if(isEventStart(temp_decoded_data.event_field) || 
          isEventEnter(temp_decoded_data.event_field))
			{ 
         // An entry whose function is already on top of the stack counts as a duplicate and is
         // ignored, so Enter foo followed by Enter foo gives one Start.
         boolean duplicate_start = false;
         String source_on_stacktop_of_prev_ctxt = (String) ((Stack) master_info.getCtxtToStackMap().get(master_info.getPrevCtxt())).peek();   
         if(source_on_stacktop_of_prev_ctxt.equals(source)) {
            duplicate_start = true;
         }
        if(!duplicate_start) {
          String master_ctxt = temp_decoded_data.master_field + ", "+ master_info.getPrevCtxt() ;
          String func = source;
          ((ULong)oprecord[time_opfield_index]).setLong(temp_decoded_data.time_field);
          ((Label)oprecord[ctxt_opfield_index]).setText(master_ctxt);
          ((Label)oprecord[uabenchmark_opfield_index]).setText(func);
          ((Label)oprecord[event_opfield_index]).setText("Start");
          ((ULong)oprecord[flush_opfield_index]).setLong(0);
          ((Label)oprecord[interrupt_opfield_index]).setText((interrupt_level > 0) ? "1" : "");
          outputs.get(0).sendInput(oprecord);
          flushBookeeping(master_ctxt, func);
          Stack s = (Stack) master_info.getCtxtToStackMap().get(master_info.getPrevCtxt());
          s.push(func);            
        }
			} //callback exit
			else if(isEventStop(temp_decoded_data.event_field) ||
          isEventExit(temp_decoded_data.event_field))
				 
			{  
         // An exit is honoured only if it matches the stack top: with the stack [Unknown, foo],
         // Exit bar is dropped, while Exit foo pops foo and sends a Stop.
         String source_on_stacktop_of_prev_ctxt = (String) ((Stack) master_info.getCtxtToStackMap().get(master_info.getPrevCtxt())).peek();
         if(source.equals(source_on_stacktop_of_prev_ctxt)) {
           ((Stack) master_info.getCtxtToStackMap().get(master_info.getPrevCtxt())).pop();
          String master_ctxt = temp_decoded_data.master_field + ", "+ master_info.getPrevCtxt() ;
          String func = temp_decoded_data.data_field;       
          ((ULong)oprecord[time_opfield_index]).setLong(temp_decoded_data.time_field);
          ((Label)oprecord[ctxt_opfield_index]).setText(master_ctxt);
          ((Label)oprecord[uabenchmark_opfield_index]).setText(func);
          ((Label)oprecord[event_opfield_index]).setText("Stop");
          ((ULong)oprecord[flush_opfield_index]).setLong(0);
          ((Label)oprecord[interrupt_opfield_index]).setText((interrupt_level > 0) ? "1" : "");
          outputs.get(0).sendInput(oprecord);
          flushBookeeping(master_ctxt, func);
        }
      }
    }//if
  }//for
  master_info.benchmark_list.clear();
  master_info.benchmark_processing_pending = false;
  }
	
	// Internal input field
	private final int EXECUTIONDATA_CHANNEL = 0;
  
	//
	// Configure
	//
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {

		// configure parent DataProcessor 
		super.configure(fmt);
		
		// A null format leaves only the parent configuration in place, with no argument indices,
		// output format, output record or reset.
		if(fmt == null)
		{
			return;
		}
		
		// get argument input field indices
		try {
			// A missing field is only logged; the lookups after it in this try are skipped, and
			// their indices keep whatever values they had.
			arg1_ipfield_index = inputfmt.findField("Arg1");
			arg2_ipfield_index = inputfmt.findField("Arg2");
			arg3_ipfield_index = inputfmt.findField("Arg3");
			arg4_ipfield_index = inputfmt.findField("Arg4");
		} catch (NoSuchFieldException e) {
			Logger.log("Field not found");
		}
		
		
		try {
			configureOuput() ;	
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
		// Reset
		reset();
		
		
	}
	
	
	//
	// Configure output
	//
	@SuppressWarnings("unchecked")
	private void configureOuput() throws NoSuchFieldException, DataModel.ConfigurationException {

		//
		// Configure output for graph view
		//
		ChannelDescriptor outfmtGraph = new ChannelDescriptor("out");
		outfmtGraph.addField(timefield_name, ULong.class);
		outfmtGraph.addField("ctxt", Label.class);
		outfmtGraph.addField("UABenchmark", Label.class);		
		outfmtGraph.addField("Event", Label.class);
    outfmtGraph.addField("Flush", ULong.class);
    outfmtGraph.addField("interrupt", Label.class);
		
		// setup column index
		time_opfield_index = 0;
		ctxt_opfield_index = 1;
		uabenchmark_opfield_index = 2;
		event_opfield_index = 3;
    flush_opfield_index = 4;
		interrupt_opfield_index = 5;
		
		DataProcessor.Output outputForGraph;
		// Reuses the first output if one exists, so reconfiguring replaces its format instead of
		// adding a second output.
		if(outputs.size() > 0) {
			outputForGraph = outputs.get(0);
			
		} else {
			
			outputForGraph = (DataProcessor.Output)addOutput();
		}
		outputForGraph.setFormat(outfmtGraph);
		outputForGraph.configureConnection();
		
		// create record for use in output function
		try {
			// A single record instance is created here, and its fields are overwritten before each
			// sendInput call.
			oprecord = outputs.get(0).getFormat().createRecord();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void processDiscontinuity(String msg) {
    // Before the discontinuity is forwarded, every master's pending benchmarks are replayed,
    // switching master_info to each master in turn; master_info stays on the last one until the
    // next processInput.
    Iterator it = master_to_info_map.keySet().iterator(); 
    while (it.hasNext()) {        
      Object master = it.next();
      master_info = master_to_info_map.get(master);      
      if(master_info.benchmark_processing_pending) {
        processBenchmark();
      }
    }
    outputs.get(0).sendDiscontinuity(msg);
	}	
  
  /**
   * Adds to the base master info the BIOS and benchmark logger identities and the buffered
   * benchmark records of one master.
   */
  class CAPMasterInfo extends DataPreparatorBase.MasterInfo {
    
    private boolean bios_log_received = false;
    private String bios_logger;
    private String benchmark_logger;
    private boolean benchmark_processing_pending = false;
    private boolean benchmark_log_received = false;
		private ArrayList<DecodedData> benchmark_list = new ArrayList<DecodedData>();
    
    CAPMasterInfo() {
      super();
    }
    
    public void reset() {
      super.reset();
			benchmark_list.clear();
      bios_logger = "";
      bios_log_received = false;
      benchmark_logger = "";
      benchmark_log_received = false;
      benchmark_processing_pending = false;
    }
    
    /**
     * Keeps the logger identities and the buffered benchmarks; only the base state and the two SWI
     * prep collections are reset.
     */
    public void resetDueToDataLoss() {
      super.reset();
			getSwiPrepClass().clear();
		  getSwiPrepCtxt().clear();			
    }
  
  }
  
  /**
   * Info of the master whose record is being processed, reassigned by handleMultiMaster for each
   * record.
   */
  private CAPMasterInfo master_info = new CAPMasterInfo();
	private HashMap<String, CAPMasterInfo> master_to_info_map = new HashMap<String, CAPMasterInfo>();
  
  private DataPreparatorBase.GroupInfo group_info = new DataPreparatorBase.GroupInfo();
  /**
   * Keyed by the master name joined directly to the logger name, with no separator.
   */
  private HashMap<String, DataPreparatorBase.GroupInfo> group_to_info_map = new HashMap<String, DataPreparatorBase.GroupInfo>();
  private HashMap<String, String> channel_to_last_state_map = new HashMap<String, String>();
	/**
	 * Maps ctxt##function keys to the time they were last written; these are the pairs flushed as
	 * X records on data loss.
	 */
	private HashMap<String, Long> keyspresent_to_time_map = new HashMap<String, Long>();
	
	boolean data_loss_just_handled;
  boolean error_detected;
  
  boolean interrupt_stop;
  boolean interrupt_start;
  /**
   * Nesting depth of SWI/HWI activity across all masters, never lowered below zero.
   */
  int interrupt_level;
	
  public void handleMultiMaster() {
		
		// A master's info is created on its first record, with its start time taken from that
		// record.
		master_info = master_to_info_map.get(decoded_data.master_field);
		if(master_info == null) {
			master_info = new CAPMasterInfo();
			master_info.setStartTime(decoded_data.time_field);
			master_to_info_map.put(decoded_data.master_field, master_info);
		}
	}
	
	/**
	 * Returns true only for a data-loss error; the local error_detected shadows the field of the
	 * same name, so that field is left unchanged here.
	 */
	public boolean handleDataLoss(DecodedData decoded_data) {
    boolean error_detected = false;
    if(isErrorDataLoss(decoded_data.error_field)) {
      error_detected = true;
      group_info = group_to_info_map.get(decoded_data.master_field+decoded_data.logger_field);
      if(group_info != null) {
        // The data-loss notice is sent only if this master/logger group already has an entry, and
        // such entries are created by updateDataLossInfo.
        sendMetadata(new DataLossInfo("Data loss details can be obtained from \u0091Live Session\u0092 table's status bar after the session is stopped."));
      }
      master_info.resetDueToDataLoss();
      // The previous context's stack is discarded and prevCtxt falls back to Unknown; if prevCtxt
      // already was Unknown, that stack is replaced by a fresh one holding only the marker.
      if(!(master_info.getPrevCtxt().equals("Unknown"))) {
        master_info.getCtxtToStackMap().remove(master_info.getPrevCtxt());
        master_info.setPrevCtxt("Unknown");
      } else {
        ((Stack) master_info.getCtxtToStackMap().get("Unknown")).clear();
        Stack s = new Stack();
        s.push("Unknown");
        master_info.getCtxtToStackMap().put("Unknown", s);
      }
    }
    return error_detected;
  }
	
	/**
	 * Stamps the key with the time of decoded_data, the record currently in processInput, even
	 * when called from processBenchmark for a buffered record; a repeated key only overwrites its
	 * time.
	 */
	public void flushBookeeping(String ctxt, String source) {
    if(keyspresent_to_time_map == null) {
      keyspresent_to_time_map = new HashMap<String, Long>();
    }
    keyspresent_to_time_map.put(ctxt+"##"+source, decoded_data.time_field);
  }
  
  public void updateDataLossInfo(DecodedData decoded_data, String source) {
    // Fetches or creates the group for this master/logger pair, records the source's event class
    // when a source is given, advances the last valid time and stores the group back in the map.
    group_info = group_to_info_map.get(decoded_data.master_field+decoded_data.logger_field);
    if(group_info == null) {
      group_info = new DataPreparatorBase.GroupInfo();
    }
    if(group_info.channelMapIsNull()) {
      group_info.createChannelMap();
    }
    if(!source.equals("")) {
        group_info.putInChannelMap(source, decoded_data.evtclass_field);
    }
     
    group_info.setLastValidTime(decoded_data.time_field);
    group_to_info_map.put(decoded_data.master_field+decoded_data.logger_field, group_info);
  }

}
