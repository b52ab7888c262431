/*
 * Turns a stream of kernel task, Hwi and Swi log records into per-task time profiles and
 * per-interrupt records, all sent on output channel 0. processInput decodes each record, purges
 * the state of a logger whose record flags data loss, and then drives a per-task state machine,
 * keyed by master:handle, through ready, switch, block, yield, sleep and exit, adding the time
 * spent in each state to that task's totals. A stack of InterruptInfo entries per master tracks
 * the running context, so that Hwi and Swi time is charged to the task or interrupt they
 * preempted. A task's totals are emitted when it exits while switched in, or as a partial record
 * on a discontinuity. configure must run before any input, since it locates the Arg fields and
 * builds the output format and the single output record reused for every send.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.DataLossInfo;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.ProgressInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

public class TaskProfilerDataPreparator extends DataPreparatorBase {

	/**
	 * Ordinals index TaskFSMInfo.last_state_time, so adding a constant requires raising
	 * NO_OF_STATES to match.
	 */
	public enum TaskStates
	{
		READY_STATE,
		SWITCH_STATE,
		BLOCK_STATE,
		SLEEP_STATE,
		YIELD_STATE,
		EXIT_STATE;		
	}
	
	/**
	 * Per-task state machine holding the current state, the time each state was last entered, and
	 * the accumulated time per state that outputTaskRecord reports. A new instance starts in
	 * READY_STATE, and setStartTime gives READY its entry time.
	 */
	private class TaskFSMInfo
	{
		private final static int NO_OF_STATES = 6; // no of states in TaskState enum

		/**
		 * Stays empty until a switch event names the task's function; processDiscontinuity emits
		 * nothing for a task whose name is still empty.
		 */
		private String task_func = "";
		private TaskStates currentstate;

		/**
		 * Creation time; outputTaskRecord subtracts it from the EXIT entry time to get TotalTime.
		 */
		private long start_time;
		
		private String master;
		private String task_handle;
		/**
		 * The master:logger key of the stream that created the task, matched by handleDataLoss to
		 * discard that logger's tasks.
		 */
		private String logger;
		// time at which each state was last entered
		private long last_state_time[] = new long[NO_OF_STATES];
		
		// total time since task creation to death
		private long runningSegments;
		/**
		 * Each duration grows only when calculateDuration sees the task leave that state along a
		 * counted transition, so time in the current state is not included until it is left.
		 */
		private long readyDuration;
		private long runningDuration;
		private long blockedDuration;
		private long yieldedDuration;		
		private long sleepDuration;
		/**
		 * Length of the final span before EXIT, which is also added to the bucket of the state
		 * that was left.
		 */
		private long exitDuration;
		/**
		 * Hwi/Swi time charged to this task while it was the base context of its master's
		 * interrupt stack, with the count of such interrupts in interruptedSegments.
		 */
		private long interruptedDuration;
		private long interruptedSegments;
		
		/**
		 * Set for the idle task, so its state is tracked but outputTaskRecord never emits it.
		 */
		boolean do_not_output = false;
		
		/**
		 * task_name is not stored; task_func is filled in later by setTaskFuncName on a switch
		 * event.
		 */
		public TaskFSMInfo(String master, String task_handle, String task_name, String logger) {
			
			this.currentstate = TaskStates.READY_STATE;
			this.master = master;
			this.task_handle = task_handle;
			this.logger = logger;
		}
		
		public void setTaskFuncName(String func){
			task_func  = func;
		}
		
		public void setStartTime(long time){
			start_time = time;
			last_state_time[TaskStates.READY_STATE.ordinal()] = time;
		}
		
		public void collectInterruptTime(long time){
			interruptedDuration += time;
			interruptedSegments +=1;
		}
		
		public void clearCounts(){	
		}
		
		/**
		 * Adds the time since from_state was entered to from_state's bucket, but only for the
		 * transitions listed here; others, such as BLOCK to YIELD or READY to BLOCK, add nothing.
		 * Example: READY entered at 100 and SWITCH at 150 adds 50 to readyDuration; SWITCH to
		 * BLOCK at 190 then adds 40 to runningDuration and one running segment.
		 */
		public void calculateDuration(TaskStates from_state, TaskStates to_state, long time){
			if(from_state == TaskStates.BLOCK_STATE){
				if(to_state == TaskStates.READY_STATE)
					blockedDuration += time - last_state_time[from_state.ordinal()];
				else if (to_state == TaskStates.EXIT_STATE)
				{
					exitDuration = time - last_state_time[from_state.ordinal()];
					blockedDuration += exitDuration;
				}
			}else if(from_state == TaskStates.SWITCH_STATE)
			{
				// Only SWITCH to BLOCK closes a running segment, so runningSegments counts how
				// often the task blocked after running.
				if(to_state == TaskStates.BLOCK_STATE){
					runningDuration += time - last_state_time[from_state.ordinal()];
					runningSegments += 1 ;
				}
				else if (to_state == TaskStates.EXIT_STATE)
				{
					exitDuration = time - last_state_time[from_state.ordinal()];
					runningDuration += exitDuration;
				}
					
			}else if(from_state == TaskStates.READY_STATE)
			{
				if(to_state == TaskStates.SWITCH_STATE)
					readyDuration += time - last_state_time[from_state.ordinal()];
				else if (to_state == TaskStates.EXIT_STATE){
					exitDuration = time - last_state_time[from_state.ordinal()];
					readyDuration += exitDuration;
				}
			}else if(from_state == TaskStates.YIELD_STATE)
			{
				if(to_state == TaskStates.READY_STATE)
					yieldedDuration += time - last_state_time[from_state.ordinal()];
				else if (to_state == TaskStates.EXIT_STATE)
				{
					exitDuration = time - last_state_time[from_state.ordinal()];
					yieldedDuration += exitDuration;
				}
			}
			
			else if(from_state == TaskStates.SLEEP_STATE)
			{
				if(to_state == TaskStates.READY_STATE)
					sleepDuration += time - last_state_time[from_state.ordinal()];
				else if (to_state == TaskStates.EXIT_STATE)
				{
					exitDuration = time - last_state_time[from_state.ordinal()];
					sleepDuration += exitDuration;
				}
			}
				

		}
		
		
		/**
		 * calculateDuration must run before currentstate and the entry time are overwritten,
		 * because it reads the old state and that state's entry time. Entering EXIT stamps the
		 * EXIT slot, which outputTaskRecord uses as the end time.
		 */
		public void setNewState(TaskStates new_state, long time){
			
			calculateDuration(currentstate, new_state, time);
			currentstate = new_state;
			last_state_time[new_state.ordinal()] = time;
			
		}
		
		public boolean isReadyState(){
			if(currentstate == TaskStates.READY_STATE)
				return true;
			return false;
		}
		public boolean isSwitchState(){
			if(currentstate == TaskStates.SWITCH_STATE)
				return true;
			return false;
		}
		public boolean isBlockState(){
			if(currentstate == TaskStates.BLOCK_STATE)
				return true;
			return false;
		}
		public boolean isSleepState(){
			if(currentstate == TaskStates.SLEEP_STATE)
				return true;
			return false;
		}
		public boolean isYieldState(){
			if(currentstate == TaskStates.YIELD_STATE)
				return true;
			return false;
		}
		public boolean isExitState(){
			if(currentstate == TaskStates.EXIT_STATE)
				return true;
			return false;
		}
	}
	
	/**
	 * Live tasks keyed by master:handle; entries are removed on exit, on data loss for their
	 * logger, and all together on a discontinuity or reset.
	 */
	private HashMap<String, TaskFSMInfo> task_to_fsm_map = new HashMap<String, TaskFSMInfo>();
		

	
	/**
	 * One entry of a master's context stack. Type 1 is given to the task-context entry pushed on a
	 * task switch and to Hwi starts, type 2 to Swi starts; interruptedDuration and
	 * interruptedSegments collect the time of interrupts nested above this entry.
	 */
	private class InterruptInfo{
		public InterruptInfo() {
			interruptedDuration = 0;
			interruptedSegments = 0;
			
		}
		long start_time;
		long interruptedDuration;
		long interruptedSegments;
		int  type;
		String source;
		String logger;
	}

	/**
	 * One context stack per master; a switch event places a task entry at the bottom, and each Hwi
	 * or Swi start pushes an entry above it.
	 */
	private HashMap<String, Stack<InterruptInfo>> master_to_interruptstack_map =
																	new HashMap<String, Stack<InterruptInfo>>();
	
	/**
	 * Points at the stack of the master being processed and is fetched from the map again before
	 * each use.
	 */
	private Stack interruptStack;

	// Output record variables 
	
	// field indices
	private int master_opfield_index;
	private int taskfunc_opfield_index;
	private int taskhandle_opfield_index;
	private int interrupt_opfield_index;
	private int partial_opfield_index;
	private int starttime_opfield_index; 
	
	private int ready_opfield_index;
	private int running_opfield_index;
	private int blocked_opfield_index;
	private int interruptedDuration_opfield_index;
	private int yielded_opfield_index;
	private int sleep_opfield_index;
	private int total_opfield_index;
	
	private int readyPercent_opfield_index;
	private int runningPercent_opfield_index;
	private int blockedPercent_opfield_index;
	private int sleepPercent_opfield_index;
	private int yieldPercent_opfield_index;

	/**
	 * Index in outputs of the one channel that every record, discontinuity and metadata item is
	 * sent on.
	 */
	private final int PA_CHANNEL = 0;

	int arg1_ipfield_index;
	String arg1_field;
	int arg3_ipfield_index;
	String arg3_field;

	/**
	 * Tells the base class that the input carries class and error fields; processInput reads the
	 * class field only while classfield_present is set.
	 */
	public TaskProfilerDataPreparator() {
		classfield_present = true;
		errorfield_present = true;
	}

	/**
	 * Discards all tracked tasks and interrupt stacks without emitting any records.
	 */
	public void reset() {
		task_to_fsm_map.clear();
		master_to_interruptstack_map.clear();
	}

	/**
	 * super.configure runs first; then the Arg columns are located, the output format is built and
	 * state is cleared. Lookup exceptions are only printed, so configuration continues.
	 */
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
		super.configure(fmt);

		try {
			// Arg1 holds the task handle for ready, block, yield, sleep, exit and Hwi/Swi events;
			// Arg3 holds the handle of the task being switched in.
			arg1_ipfield_index = inputfmt.findField("Arg1");
			arg3_ipfield_index = inputfmt.findField("Arg3");
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		}

		try {
			configureOuput();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		reset();
	}

	/**
	 * Each index comes from a running counter in the same order its field is added, so addField
	 * calls and index assignments must stay aligned: Master is 0, StartTime 5, Ready 6,
	 * Interrupted 9, TotalTime 12 and YieldPercent 17.
	 */
	private void configureOuput() throws NoSuchFieldException,  DataModel.ConfigurationException {

		ChannelDescriptor outfmtPA = new ChannelDescriptor("out");
		int index = 0;
		outfmtPA.addField("Master", Label.class);
		outfmtPA.addField("TaskFunc", Label.class);
		outfmtPA.addField("TaskHandle", Label.class);
		master_opfield_index = index++;
		taskfunc_opfield_index = index++;
		taskhandle_opfield_index = index++;
		
		outfmtPA.addField("isIncomplete", UInteger.class);
		outfmtPA.addField("isInterrupt", UInteger.class);
		outfmtPA.addField("StartTime", ULong.class);
		partial_opfield_index = index++;
		interrupt_opfield_index = index++;
		starttime_opfield_index = index++;
		
		outfmtPA.addField("Ready", ULong.class);
		outfmtPA.addField("Running", ULong.class);
		outfmtPA.addField("Blocked", ULong.class);
		outfmtPA.addField("Interrupted", ULong.class);
		outfmtPA.addField("Yielded", ULong.class);
		outfmtPA.addField("Sleep", ULong.class);
		
		
		ready_opfield_index = index++;
		running_opfield_index = index++;
		blocked_opfield_index = index++;
		interruptedDuration_opfield_index = index++;
		yielded_opfield_index = index++;
		sleep_opfield_index = index++;
		
		
		outfmtPA.addField("TotalTime", ULong.class);
		total_opfield_index = index++;
		
		outfmtPA.addField("ReadyPercent", FloatingPoint.class);
		outfmtPA.addField("RunningPercent", FloatingPoint.class);
		outfmtPA.addField("BlockedPercent", FloatingPoint.class);
		outfmtPA.addField("SleepPercent", FloatingPoint.class);
		outfmtPA.addField("YieldPercent", FloatingPoint.class);
		
		readyPercent_opfield_index = index++;
		runningPercent_opfield_index = index++;
		blockedPercent_opfield_index = index++;
		sleepPercent_opfield_index = index++;
		yieldPercent_opfield_index = index++;
		
		
		DataProcessor.Output outputForPA;

		// An existing first output is reused when configuring again, instead of adding another.
		if (outputs.size() > 0)
			outputForPA = outputs.get(0);
		else
			outputForPA = (DataProcessor.Output) addOutput();

		outputForPA.setFormat(outfmtPA);

		outputForPA.configureConnection();
		
		try {
			// One record is created from the final format and reused for every record sent;
			// creation failures are only printed.
			oprecord = outputs.get(PA_CHANNEL).getFormat().createRecord();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatch order matters: a switch event is checked before the Hwi/Swi module test, so switch
	 * events from any accepted module update task state and the stack's base; other Hwi/Swi
	 * records push and pop the stack; everything else is a task event applied to a known task.
	 */
	public void processInput(IDataField[] data) {

		decoded_data.time_field =  ((ULong)data[time_ipfield_index]).longValue() ;
		decoded_data.master_field = data[master_ipfield_index].toString();
		decoded_data.module_field = data[module_ipfield_index].toString();

		decoded_data.evtclass_field = "";
		if(classfield_present)
			decoded_data.evtclass_field = data[class_ipfield_index].toString();

		decoded_data.event_field = data[event_ipfield_index].toString();
		decoded_data.data_field = data[source_ipfield_index].toString();
		decoded_data.error_field = ((UInteger)data[error_ipfield_index]).intValue();
		decoded_data.logger_field = data[logger_ipfield_index].toString();

		// Key of the data source, compared against TaskFSMInfo.logger and InterruptInfo.logger.
		String logger = decoded_data.master_field+":"+decoded_data.logger_field;

		// Runs before the module filter, so a loss flag on any record purges state; the record is
		// then processed as usual.
		handleDataLoss(logger);

		if(!(isModuleKnlTask(decoded_data.module_field) || isModuleSwiCtx(decoded_data.module_field) ||
			isModuleHwiCtx(decoded_data.module_field) || isModuleCtx(decoded_data.module_field)))
		{
			return;
		}

		// A ready event for an unknown handle creates a task in READY at this time; for a known
		// task it is accepted only from BLOCK, YIELD or SLEEP and ignored otherwise.
		if (isEventTaskReady(decoded_data.event_field)) {
			String task_handle = data[arg1_ipfield_index].toString();

			String source = decoded_data.master_field + ":" + task_handle;
			if (task_to_fsm_map.containsKey(source)) {
				TaskFSMInfo fsm = task_to_fsm_map.get(source);
				if (fsm.isBlockState() || fsm.isYieldState() || fsm.isSleepState())
					fsm.setNewState(TaskStates.READY_STATE, decoded_data.time_field);
			} else {
				TaskFSMInfo fsm = new TaskFSMInfo(decoded_data.master_field, task_handle, decoded_data.data_field, logger);
				fsm.setStartTime(decoded_data.time_field);
				task_to_fsm_map.put(source, fsm);
			}
			
			

		} else if (isEventTaskSwitch(decoded_data.event_field)) {
			// The function name in the source field is recorded on every switch of a known task,
			// even when the switch itself is ignored.
			String task_handle = data[arg3_ipfield_index].toString();

			String source = decoded_data.master_field + ":" + task_handle;


			if (task_to_fsm_map.containsKey(source)) {
				TaskFSMInfo fsm = task_to_fsm_map.get(source);
				fsm.setTaskFuncName(decoded_data.data_field);
				// A switch for a known task that is not in READY is ignored entirely, including
				// the stack update below.
				if (fsm.isReadyState())
					fsm.setNewState(TaskStates.SWITCH_STATE, decoded_data.time_field);
				else
					return;
			} else if(isIdleTask(decoded_data.data_field)) {
				TaskFSMInfo fsm = new TaskFSMInfo(decoded_data.master_field, task_handle, decoded_data.data_field, logger);
				fsm.setStartTime(decoded_data.time_field);
				fsm.do_not_output = true;
				task_to_fsm_map.put(source, fsm);
			}

			if(master_to_interruptstack_map.containsKey(decoded_data.master_field)){
				interruptStack = master_to_interruptstack_map.get(decoded_data.master_field);
			}else{
				interruptStack = new Stack();
				master_to_interruptstack_map.put(decoded_data.master_field, interruptStack);
			}
			
			// When the top entry has type 1 it is overwritten with the new task's source, time and
			// logger instead of a new entry being pushed, so interrupts ending later charge the
			// task now running; a type 2 top leaves the stack unchanged.
			if(!interruptStack.isEmpty()){
				InterruptInfo ii = (InterruptInfo) interruptStack.peek();
				
				if(ii.type == 1){
					ii.start_time = decoded_data.time_field;
					ii.source = source;
					ii.logger = logger;
				}else {//not possible this might be a hint of data loss handle it
					return;
				}
				
			}else{

				// First switch on this master: a type 1 entry is pushed to act as the task context
				// at the bottom of the stack.
				InterruptInfo ii = new InterruptInfo();
				ii.start_time = decoded_data.time_field;
				ii.source = source;
				ii.logger = logger;
				ii.type = 1;
				/* push into the top of stack*/
				interruptStack.push(ii);
			}

		}else if(isModuleHwiCtx(decoded_data.module_field) || isModuleSwiCtx(decoded_data.module_field) ){
			String task_handle = data[arg1_ipfield_index].toString();

			String source = decoded_data.master_field + ":" + task_handle;

			// A new stack is registered only on a start event, so a stop arriving with no stack
			// finds it empty and is discarded.
			if(master_to_interruptstack_map.containsKey(decoded_data.master_field)){
				interruptStack = master_to_interruptstack_map.get(decoded_data.master_field);
			}else{
				interruptStack = new Stack();
				if(isEventStart(decoded_data.event_field))
					master_to_interruptstack_map.put(decoded_data.master_field, interruptStack);
			}

			if(isEventStart(decoded_data.event_field)){

				InterruptInfo ii = new InterruptInfo();
				ii.start_time = decoded_data.time_field;
				ii.source = source;
				ii.logger = logger;
				// Hwi entries get type 1 and Swi entries type 2; the switch branch retargets only
				// a type 1 top.
				ii.type = isModuleHwiCtx(decoded_data.module_field) ? 1 :2;
				/* push into the top of stack*/
				interruptStack.push(ii);

			}else if(isEventStop(decoded_data.event_field) ){

				if(interruptStack.isEmpty()) 
					return;

				// The entry is popped before its source is checked, so a stop with a different
				// source still removes the top entry and emits nothing.
				InterruptInfo ii = (InterruptInfo) interruptStack.pop();

				if(!ii.source.equals(source)){
					//not possible this might be a hint of data loss handle it.
					return;
				}

				// When only the type 1 task entry remains, the interrupt's whole span goes to that
				// task; otherwise it goes to the top remaining entry. Example: Swi start 1000, Hwi
				// start 1010, Hwi stop 1015 adds 5 to the Swi entry; Swi stop 1030 leaves only the
				// task entry, so the task gets 30.
				if(interruptStack.size() == 1 && ((InterruptInfo) interruptStack.get(0)).type == 1){
					// fsm is null when the base entry names a task without a state machine, such
					// as an unknown non-idle task, and the time is then dropped.
					TaskFSMInfo fsm = task_to_fsm_map.get(((InterruptInfo) interruptStack.get(0)).source);
					if (fsm != null)
						fsm.collectInterruptTime(decoded_data.time_field - ii.start_time);
				}else if(interruptStack.size()>=1){
					InterruptInfo ii_topOfstack = (InterruptInfo) interruptStack.peek();
					ii_topOfstack.interruptedDuration += decoded_data.time_field - ii.start_time;
					ii_topOfstack.interruptedSegments += 1;

				}
				
				// Each finished interrupt is emitted with the time of interrupts nested inside it;
				// in the example above, the Swi record shows 30 running and 5 interrupted.
				outputInterruptRecord(decoded_data.master_field, decoded_data.data_field, task_handle, 
						ii.start_time, decoded_data.time_field, ii.interruptedDuration, ii.interruptedSegments);

			}


		}

		else {

			// Remaining task events act only on known tasks and follow the state machine: block
			// only from SWITCH, yield and sleep only from BLOCK, while set-priority changes
			// nothing.
			String task_handle = data[arg1_ipfield_index].toString();
			
			
			String source = decoded_data.master_field + ":" + task_handle;

			if (task_to_fsm_map.containsKey(source)) {
				TaskFSMInfo fsm = task_to_fsm_map.get(source);

				if (isEventTaskSetPri(decoded_data.event_field)) {

				}else if (isEventTaskBlock(decoded_data.event_field)) {

					if (fsm.isSwitchState())
						fsm.setNewState(TaskStates.BLOCK_STATE, decoded_data.time_field);

				} else if (isEventTaskYield(decoded_data.event_field)) {

					if (fsm.isBlockState())
						fsm.setNewState(TaskStates.YIELD_STATE, decoded_data.time_field);

				} else if (isEventTaskSleep(decoded_data.event_field)) {

					if (fsm.isBlockState())
						fsm.setNewState(TaskStates.SLEEP_STATE, decoded_data.time_field);

				} else if (isEventTaskExit(decoded_data.event_field)) {

					// Only a task exiting while switched in is emitted; an exit from any other
					// state closes the last span and drops the task with no record.
					if (fsm.isSwitchState()) {
						fsm.setNewState(TaskStates.EXIT_STATE, decoded_data.time_field);
						outputTaskRecord(fsm,  false);
						
						task_to_fsm_map.remove(source);

					} else {
						fsm.setNewState(TaskStates.EXIT_STATE, decoded_data.time_field);
						task_to_fsm_map.remove(source);

					}

				}
			}

		}
		
		
	}
	
	/**
	 * Writes the interrupt's identity and span into the shared oprecord with isInterrupt set to 1;
	 * Running and TotalTime both equal exit_time minus start_time, so a start at 1000 and a stop
	 * at 1030 give 30.
	 */
	public void outputInterruptRecord(String master, String task_func, String task_handle, long start_time, long exit_time, 
			long interrupted, long interruptSegments){
		
		((Label)oprecord[master_opfield_index]).setText(master);
		((Label)oprecord[taskfunc_opfield_index]).setText(task_func);
		((Label)oprecord[taskhandle_opfield_index]).setText(task_handle);
		((UInteger)oprecord[partial_opfield_index]).setInteger(0);
		((UInteger)oprecord[interrupt_opfield_index]).setInteger(1);
		((ULong)oprecord[starttime_opfield_index]).setLong(start_time);
		((ULong)oprecord[running_opfield_index]).setLong(exit_time-start_time);
		((ULong)oprecord[interruptedDuration_opfield_index]).setLong(interrupted);
		((ULong)oprecord[total_opfield_index]).setLong(exit_time -start_time);
		
		outputs.get(PA_CHANNEL).sendInput(oprecord);
		
	}

	/**
	 * TotalTime runs from creation to the EXIT entry time, and each percentage is that state's
	 * duration times 100 divided by it, so 50 ready out of a total of 200 gives 25.0. A zero total
	 * yields a floating-point NaN or infinity rather than an exception.
	 */
	public void outputTaskRecord(TaskFSMInfo fsm, boolean partial){
		
		if(fsm.do_not_output)
			return;
		
		((Label)oprecord[master_opfield_index]).setText(fsm.master);
		((Label)oprecord[taskfunc_opfield_index]).setText(fsm.task_func);
		((Label)oprecord[taskhandle_opfield_index]).setText(fsm.task_handle);
		((UInteger)oprecord[partial_opfield_index]).setInteger(partial ? 1 : 0);
		((UInteger)oprecord[interrupt_opfield_index]).setInteger(0);
		((ULong)oprecord[starttime_opfield_index]).setLong(fsm.start_time);
		
		((ULong)oprecord[ready_opfield_index]).setLong(fsm.readyDuration);
		((ULong)oprecord[running_opfield_index]).setLong(fsm.runningDuration);
		((ULong)oprecord[blocked_opfield_index]).setLong(fsm.blockedDuration);
		((ULong)oprecord[interruptedDuration_opfield_index]).setLong(fsm.interruptedDuration);
		((ULong)oprecord[yielded_opfield_index]).setLong(fsm.yieldedDuration);
		((ULong)oprecord[sleep_opfield_index]).setLong(fsm.sleepDuration);
		
		long totalDuration = fsm.last_state_time[TaskStates.EXIT_STATE.ordinal()] - fsm.start_time;
		((ULong)oprecord[total_opfield_index]).setLong(totalDuration);

		((FloatingPoint)oprecord[readyPercent_opfield_index]).assign((fsm.readyDuration*100.0)/(totalDuration));
		((FloatingPoint)oprecord[runningPercent_opfield_index]).assign((fsm.runningDuration*100.0)/(totalDuration));
		((FloatingPoint)oprecord[blockedPercent_opfield_index]).assign((fsm.blockedDuration*100.0)/(totalDuration));
		((FloatingPoint)oprecord[sleepPercent_opfield_index]).assign((fsm.sleepDuration*100.0)/(totalDuration));
		((FloatingPoint)oprecord[yieldPercent_opfield_index]).assign((fsm.yieldedDuration*100.0)/(totalDuration));
		
		outputs.get(PA_CHANNEL).sendInput(oprecord);
		
	}

	/**
	 * Flushes every live task as a partial record with isIncomplete set to 1 before forwarding the
	 * discontinuity. An EXIT entry time of 0 is taken as not exited, so such a task gets the
	 * current record's time as its end; tasks never switched in, with an empty function name, are
	 * dropped without output.
	 */
	public void processDiscontinuity(String msg) {

		Set taskset = task_to_fsm_map.keySet();
		Iterator it = taskset.iterator();
		Object key;
		TaskFSMInfo fsm;

		while (it.hasNext()) {
			key = it.next();
			fsm = task_to_fsm_map.get(key);

			if(fsm.last_state_time[TaskStates.EXIT_STATE.ordinal()] == 0){
				fsm.last_state_time[TaskStates.EXIT_STATE.ordinal()] = decoded_data.time_field;
			}
			
			if(!(fsm.task_func.equals(""))){
				outputTaskRecord(fsm, true);
			}

		}
		
		// All tasks are discarded after the flush, while the interrupt stacks are kept.
		task_to_fsm_map.clear();
		
		outputs.get(PA_CHANNEL).sendDiscontinuity(msg);
	}

	/**
	 * Only ProgressInfo metadata is passed downstream; other metadata goes no further.
	 */
	public void processMetadata(IMetadata metadata) {
		if (metadata instanceof ProgressInfo)
			outputs.get(PA_CHANNEL).sendMetaData(metadata);
	}

	/**
	 * Returns true when the current record's error field flags data loss, after discarding every
	 * task created by this logger, removing the master's stack if its bottom entry came from the
	 * same logger, and sending a DataLossInfo notice downstream.
	 */
	public boolean handleDataLoss(String logger) {
		if(isErrorDataLoss(decoded_data.error_field)){
			// delete all the task_fsm_map entries with this logger as source.
			ArrayList<String> lost_fsms_names = new ArrayList<String>();
			Set taskset = task_to_fsm_map.keySet();
			Iterator it = taskset.iterator();
			Object key;
			TaskFSMInfo fsm;
			while(it.hasNext()){

				key = it.next();
				fsm = task_to_fsm_map.get(key);
				if(fsm.logger.equals(logger)){
					lost_fsms_names.add(key.toString());
				}

			}

			for(int i = 0; i<lost_fsms_names.size(); i++){
				task_to_fsm_map.remove(lost_fsms_names.get(i));
			}

			if(master_to_interruptstack_map.containsKey(decoded_data.master_field)){
				interruptStack = master_to_interruptstack_map.get(decoded_data.master_field);
				if(!interruptStack.isEmpty() && ((InterruptInfo)interruptStack.get(0)).logger.equals(logger))
					master_to_interruptstack_map.remove(decoded_data.master_field);
			}

			sendMetadata(new DataLossInfo("Data loss details can be obtained from \u0091Live Session\u0092 table's status bar after the session is stopped."));
			return true;
		}else{
			return false;
		}
	}


}
