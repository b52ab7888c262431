/*
 * Builds one statistics row per task per master from a stream of BIOS 6 log records, with count,
 * min, max, total, average and percent columns for each configured state. configure resolves the
 * input field indexes and builds the output format, so it must run before processInput. For each
 * record, processInput creates a NewBios6Sys the first time a master is seen and fires Run,
 * SwitchOut, Ready, Block and similar events into that master's state machines. updateBuffer then
 * copies every master's profile data into ProfStat rows kept sorted by "master.task". getField and
 * getRecord expose each row as Task, six columns per state, then Presentation.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.analysis.prototyping.NewBios6Sys.NewProfile;
import com.ti.dvt.datamodel.analysis.prototyping.NewBios6SysFSMs.NewBios6FSM;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.ui.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class NewBios6TaskProfilerAnalysisBuffer extends DataPreparatorBufferBase {
	/**
	 * One output row; every array is indexed by the state's position in dataFields, and the
	 * getters fold in the still-open segment of the current state so that state shows live values.
	 */
	private class ProfStat {
		private Label task; // Task full name ( master.task )
		private ULong[] count; // one entry per data field (state)
		private ULong[] min;
		private ULong[] max;
		private ULong[] total;

		private int numData;
		private long taskTotal;
		/**
		 * Time spent so far in the current state since its last change; zero means no open segment
		 * is added by the getters.
		 */
		private long segment;

		private long current_duration_index;

		public ProfStat(Label task, int num) {
			this.numData = num;
			this.taskTotal = 0;
			this.segment = 0;
			
			this.task = (Label) task.clone();
			this.count = new ULong[numData];
			this.min = new ULong[numData];
			this.max = new ULong[numData];
			this.total = new ULong[numData];

			for (int i = 0; i < numData; i++) {
				count[i] = new ULong(0);
				// Min and max start uninitialized, so a state the task never entered shows as
				// empty rather than zero.
				min[i] = new ULong();
				min[i].setUninitialized();
				max[i] = new ULong();
				max[i].setUninitialized();
				total[i] = new ULong(0);

			}
		}

		public IDataField GetTask() {
			return task;
		}

		public ULong GetCount(int indData) {
			// An open segment in this state counts as one more occurrence, e.g. count 3 with
			// segment 50 gives 4.
			if((indData == current_duration_index) && (segment != 0))
			{
				return (new ULong(count[indData].longValue() + 1));
			}
			return (count[indData]);
		}

		public ULong GetMin(int indData) {
			return (min[indData]);
		}

		public ULong GetMax(int indData) {
			if((indData == current_duration_index) && (segment != 0))
			{
				// The open segment replaces the maximum only when it is longer, e.g. max 40 and
				// segment 50 gives 50.
				if(segment > max[indData].longValue())
				{
					return ((new ULong(segment)));
				}
			}
			return (max[indData]);
		}

		public ULong GetTotal(int indData) {
			if((indData == current_duration_index) && (segment != 0))
			{
				// E.g. total 200 with an open segment of 50 gives 250.
				return (new ULong(total[indData].longValue() + segment));
			}
			return (total[indData]);
		}

		public FloatingPoint GetAvg(int indData) {
			// A zero count yields an uninitialized average and avoids dividing by zero; otherwise
			// e.g. total 250 over count 4 gives 62.5.
			if (GetCount(indData).longValue() == 0) {
				FloatingPoint f = new FloatingPoint();
				f.setUninitialized();
				return(f);
			}
			return (new FloatingPoint(GetTotal(indData).doubleValue() / GetCount(indData).doubleValue()));
		}

		public FloatingPoint GetPercent(int indData) {
			FloatingPoint percent = new FloatingPoint(0.0);
			// Share of all recorded time including the open segment, e.g. state total 250 with
			// taskTotal 950 and segment 50 gives 250/1000 = 25.0.
			if (taskTotal + segment > 0) {
				percent.assign(((double) GetTotal(indData).longValue() / (double) (taskTotal+segment)) * 100.0);
			}

			return percent;
		}

		/**
		 * Overwrites with the cumulative values held in the profile rather than adding to them;
		 * states whose profile count is zero keep their old values and are left out of the
		 * recomputed taskTotal.
		 */
		public void Update(NewProfile value, long time) {
			taskTotal = 0;
			for (int i = 0; i < numData; i++) {
				if (value.count[i] != 0) {
					count[i].setLong(value.count[i]);
					min[i].setLong(value.min[i]);
					max[i].setLong(value.max[i]);
					total[i].setLong(value.total[i]);

					taskTotal += total[i].longValue();
				}
			}
			current_duration_index = value.current_duration_index;
			// When the profile's last state change happened at this very time, no part of the
			// current state is open yet.
			if(time != value.last_state_time)
			{
				segment = time - value.last_state_time;
			}
			else
			{
				segment = 0;
			}
		}

		private String presentation;
		/**
		 * Builds a comma-separated list of bar descriptions such as "Ready Percent{bar:25#ff0000}"
		 * and caches it in presentation, which getField's Presentation column reads back.
		 */
		public Label GetPresentation() {
			

			presentation = "";
			for (int i = 0; i < numData; i++) {
				if (i != 0) {
					presentation = presentation + ",";
				}

				// The bar color is chosen by the state's position in statecolor.
				presentation = presentation + dataFields[i] + " Percent"  + "{bar:"
						+ GetPercent(i).longValue() + "#" + statecolor[i]
						  + "}";

			}

			return (new Label(presentation));
		}

		// bar colors, one per data field
		private String[] statecolor = { 
				"ff0000",
				"00ff00",
				"0000ff",
				"ffff00",
				"00ffff",
				"ff00ff",
			    "000000",   
			    "ffffff"};


	}

	// MultiMaster
	private HashMap<String, NewBios6Sys> master_to_nb6sys_map = new HashMap<String, NewBios6Sys>();
	
	/**
	 * Time of the record being processed, passed with every event fired into the state machines.
	 */
	protected long eventdata_time; 

	public NewBios6TaskProfilerAnalysisBuffer() {
		// errorfield_present makes processInput run handleDataLoss on every record.
		classfield_present = true;
		errorfield_present = true;
		
	}

	@Override
	public void reset() {
		// Each master's system is reset before the map is cleared, so masters are created anew
		// when their next record arrives.
		super.reset();
		
		stats = new ArrayList<ProfStat>();
		String master;
		Iterator it;
		it = master_to_nb6sys_map.keySet().iterator();
		while (it.hasNext()) { 
			master = it.next().toString();
			NewBios6Sys nb6sys;
			nb6sys = master_to_nb6sys_map.get(master);
			nb6sys.reset();

		} 
		master_to_nb6sys_map.clear();

	}

	@Override
	public void configure(IChannelDescriptor inputfmt) throws DataModel.ConfigurationException {
		// Resetting first drops rows and masters built for an earlier format; a null format leaves
		// the buffer empty and fmt unchanged.
		reset();
		if (inputfmt == null) { return; }
		
		this.inputfmt = inputfmt;
		
		try
		{
			time_ipfield_index = inputfmt.findField(timefield_name);
			master_ipfield_index = inputfmt.findField(masterfield_name);
			event_ipfield_index = inputfmt.findField(eventfield_name);
			// The module field is looked up only when a name is set; otherwise its index keeps its
			// earlier value.
			if(modulefield_name.equals("") == false)
			{
				module_ipfield_index = inputfmt.findField(modulefield_name);
			}
			
			source_ipfield_index = inputfmt.findField(sourcefield_name);
			data_ipfield_index = inputfmt.findField(datafield_name);
			logger_ipfield_index = inputfmt.findField(loggerfield_name);
			error_ipfield_index = inputfmt.findField(errorfield_name);
			class_ipfield_index = inputfmt.findField(classfield_name);
			
			// The four argument columns are looked up under the fixed names Arg1 to Arg4.
			arg1_ipfield_index = inputfmt.findField("Arg1");			
			arg2_ipfield_index = inputfmt.findField("Arg2");
			arg3_ipfield_index = inputfmt.findField("Arg3");
			arg4_ipfield_index = inputfmt.findField("Arg4");
			
		}
		catch(NoSuchFieldException e)
		{
			throw new DataModel.ConfigurationException("Can't find the input field " + e.getMessage());
		}
		
		if((dataFieldName != null) && (dataFieldName.length() > 0))
		{
			int index = -1;
			numData = 1; // there is a field, so there must be at least one element
			// The number of states is one more than the number of commas, e.g. the default list
			// gives 7.
			while((index = dataFieldName.indexOf(",", index+1)) != -1)
			{
				numData++;
			}
			
			dataFields = new String[numData];
			
			if(numData == 1)
			{
				dataFields[0] = dataFieldName.trim();
			}
			else
			{
				// Each piece runs from just past the previous comma to the next one, and the last
				// piece runs to the end; every name is trimmed.
				for (int i = 0, beginIndex = -1, endIndex = -1; i < numData; i++) {
					beginIndex = endIndex + 1;
					endIndex = dataFieldName.indexOf(FIELD_DELIMETER,
							beginIndex);
					if (endIndex != -1) {
						dataFields[i] = dataFieldName.substring(beginIndex,
								endIndex).trim();
					} else // the last data field
					{
						dataFields[i] = dataFieldName.substring(beginIndex)
								.trim();
					}
				}				
			}
		}
		
		// Column layout is Task, six columns per state, then Presentation, i.e. 6 * numData + 2
		// columns, 44 for the default seven states.
		stats = new ArrayList<ProfStat>();
		fmt = new ChannelDescriptor(inputfmt.name());
		fmt.addField("Task", Label.class);
		for (int i = 0; i < dataFields.length; i++) {
			final String fieldName = dataFields[i];

			fmt.addField(fieldName + " Count", ULong.class);
			fmt.addField(fieldName + " Min", ULong.class);
			fmt.addField(fieldName + " Max", ULong.class);
			fmt.addField(fieldName + " Total", ULong.class);
			fmt.addField(fieldName + " Avg", FloatingPoint.class);
			fmt.addField(fieldName + " Percent", FloatingPoint.class);
		}
		fmt.addField("Presentation", Label.class);

		fireNewFormatEvent();
		
	}

	@Override
	public void clear() {
		super.clear();

		if (stats == null) return;

		stats.clear();

		// Event kind 3 carries no row; updateBuffer uses 1 for an updated row and 2 for an
		// inserted one.
		fireUpdateEvent(null, -1, 3);

	}

	@Override
	public int count() {
		if (stats == null) { return 0; }
		return(stats.size());
	}

	@Override
	public Object getReferenceToRecord(int iRecord) {
		if (stats == null) return null;
		if (iRecord >= stats.size()) return null;

		return stats.get(iRecord);
	}

	@Override
	public IDataField getField(Object ref, int iField) {
		if (ref == null)
			return null;

		// Column 6 * j + k + 1 holds statistic k of state j, e.g. column 7 is the Count of the
		// second state.
		int stride = 6;

		ProfStat stat = (ProfStat) ref;

		if (iField == 0) {
			return stat.GetTask();
		} else {
			for (int j = 0; j < numData; j++) {
				if (iField == j * stride + 1)
					return stat.GetCount(j);
				if (iField == j * stride + 2)
					return stat.GetMin(j);
				if (iField == j * stride + 3)
					return stat.GetMax(j);
				if (iField == j * stride + 4)
					return stat.GetTotal(j);
				if (iField == j * stride + 5)
					return stat.GetAvg(j);
				if (iField == j * stride + 6)
					return stat.GetPercent(j);
			}
			// Returns the string cached by the last GetPresentation call rather than rebuilding
			// it.
			if (iField == stride * numData + 1)
				return (new Label(stat.presentation));

		}

		return null;
	}

	@Override
	public void getRecord(Object ref, IDataField[] buffer) {
		if (ref == null)
			return;

		
		int stride = 6;
		
		ProfStat stat = (ProfStat) ref;
		buffer[0] = stat.GetTask();
		for (int j = 0; j < numData; j++) {
			buffer[j * stride + 1] = stat.GetCount(j);
			buffer[j * stride + 2] = stat.GetMin(j);
			buffer[j * stride + 3] = stat.GetMax(j);
			buffer[j * stride + 4] = stat.GetTotal(j);
			buffer[j * stride + 5] = stat.GetAvg(j);
			buffer[j * stride + 6] = stat.GetPercent(j);
		}
		buffer[stride * numData + 1] = stat.GetPresentation();
	}

	@Override
	public void setRunningTask(NewBiosFSM fsm, boolean postpremption) {
		
	}

	@Override
	public void processInput(IDataField[] data) {
		
		// Fetch the prefield from ipChannel
		
		time_field = ((ULong) data[time_ipfield_index]).longValue();
		
		module_field = data[module_ipfield_index].toString();
		
		evtclass_field = "";
		evtclass_field = data[class_ipfield_index].toString();
		
		event_field = data[event_ipfield_index].toString();		
		
		master_field = data[master_ipfield_index].toString();
		
		data_field =  data[data_ipfield_index].toString();
			
		error_field =  ((UInteger) data[error_ipfield_index]).intValue();
		logger_field = data[logger_ipfield_index].toString();
		
		
		data_loss_handled = false;
	    
	    //multimaster
	    if (master_to_nb6sys_map.containsKey(master_field) == false) {
	    	//new master, add it to the map.
	    	master_to_nb6sys_map.put(master_field, 
	    			new NewBios6Sys(this, true));   
	    }
	    
	    handleMultiMaster();
		
		NewBios6FSM currentRunning = null;
		// The running task is captured before any event is fired, so the checks below compare
		// against the task that ran before this record.
		currentRunning = master_to_nb6sys_map.get(master_field).getRunningTask();
		//Other EVENT fields
		eventdata_time = time_field;
		
		arg1_field = ((UInteger) data[arg1_ipfield_index]).intValue();
		
		arg2_field = ((UInteger) data[arg2_ipfield_index]).intValue();
		arg3_field = ((UInteger) data[arg3_ipfield_index]).intValue();
		arg4_field = ((UInteger) data[arg4_ipfield_index]).intValue(); 
		
		// On data loss the master's state machines are reset before this record's events are
		// applied.
		if (errorfield_present) {
			handleDataLoss();
		}
		
		//Need to know the module being analyzed: Task, Swi, Hwi or created obj

		if (isModuleThreadCtx(module_field))
		{
			NewBios6FSM newFSM;
			NewBios6FSM srcFSM;
			long srcHandle = (long) arg1_field;
			long newHandle = (long) arg3_field;

			//Note that we should pass in the task obj name (data_field) if possible
			srcFSM = master_to_nb6sys_map.get(master_field).findOrAddTask(srcHandle, NewBios6Sys.ModuleID.Task, "");
			// The task func info will be updated below.
			newFSM = master_to_nb6sys_map.get(master_field).findOrAddTask(newHandle, NewBios6Sys.ModuleID.Task, data_field);
			
			//If coming from not Kernel
			if (currentRunning != null && currentRunning != master_to_nb6sys_map.get(master_field).kernelScheduler) 
			{
				// new task is not the same as the running task
				if (currentRunning != newFSM) 
				{
					// running task differs from the src task: error
					if(currentRunning != srcFSM)
					{
						currentRunning.fireEvent(NewBios6FSM.EventID.Error
								.ordinal());
					} 
					if (srcFSM != null) 
					{
						srcFSM.fireEvent(NewBios6FSM.EventID.SwitchOut.ordinal(), eventdata_time);
					}
				}
			}
			if (newFSM != null)
			{
				master_to_nb6sys_map.get(master_field).updateFuncInfo(newFSM, data_field, arg4_field);
				
				// new task should now be in run state
				if (currentRunning != newFSM) // new task is not the running task
				{
					newFSM.fireEvent(NewBios6FSM.EventID.Run.ordinal(), eventdata_time);
				} 
				
			}
			
		}
		else if (isModuleKnlTask(module_field))
		{
			//Note that we should pass in the task obj name (data_field) if possible
			long srcHandle = (long) arg1_field;
			// Kernel task events carry the task handle in Arg1 and its function in Arg2; Ready
			// carries the priority in Arg3 and SetPri in Arg4.
			NewBios6FSM srcFSM = master_to_nb6sys_map.get(master_field).findOrAddTask(srcHandle, NewBios6Sys.ModuleID.Task, "");
			
			if (srcFSM != null)
			{
				boolean stateChanged = false;
				// The state before the event is kept so a task leaving Running can be detected
				// below.
				int prevState = srcFSM.getCurrState();

				if (isEventTaskReady(event_field))
				{
					master_to_nb6sys_map.get(master_field).updateFuncInfo(srcFSM, data_field, arg2_field);
					master_to_nb6sys_map.get(master_field).updatePriorityInfo(srcFSM, arg3_field);
					stateChanged = srcFSM.fireEvent(NewBios6FSM.EventID.Ready.ordinal(), eventdata_time);
				}
				else if (isEventTaskBlock(event_field))
				{
					master_to_nb6sys_map.get(master_field).updateFuncInfo(srcFSM, data_field, arg2_field);
					stateChanged = srcFSM.fireEvent(NewBios6FSM.EventID.Block.ordinal(), eventdata_time);
				}
				else if (isEventTaskSleep(event_field))
				{
					master_to_nb6sys_map.get(master_field).updateFuncInfo(srcFSM, data_field, arg2_field);
					stateChanged = srcFSM.fireEvent(NewBios6FSM.EventID.Sleep.ordinal(), eventdata_time);
				}
				else if (isEventTaskYield(event_field))
				{
					master_to_nb6sys_map.get(master_field).updateFuncInfo(srcFSM, data_field, arg2_field);
					stateChanged = srcFSM.fireEvent(NewBios6FSM.EventID.Yield.ordinal(), eventdata_time);
				}
				else if (isEventTaskExit(event_field))
				{
					master_to_nb6sys_map.get(master_field).updateFuncInfo(srcFSM, data_field, arg2_field);
					stateChanged = srcFSM.fireEvent(NewBios6FSM.EventID.Exit.ordinal(), eventdata_time);
				}
				else if (isEventTaskSetPri(event_field))
				{
					master_to_nb6sys_map.get(master_field).updateFuncInfo(srcFSM, data_field, arg2_field);
					//Here the priority comes from Arg4.
					master_to_nb6sys_map.get(master_field).updatePriorityInfo(srcFSM, arg4_field);
				}
				//If we were in Running state,  but the state did change,  then the next running task will be decided in kernel
				if ((prevState == NewBios6FSM.StateID.Running.ordinal()&& stateChanged))
				{
					setRunningTask(master_to_nb6sys_map.get(master_field).kernelScheduler, false);
				}
			}
		}
		else if (isModuleSwiCtx(module_field) || isModuleSwiKernel(module_field))
		{
			NewBios6FSM srcFSM;
			//Note that we should pass in the obj name(data_field) as well
			long srcHandle = (long)arg1_field;
			// Software interrupts map Start to Run, Stop to Done, and Post to Ready only from Idle
			// or Unknown, so posting one that is already ready or running leaves its state alone.
			srcFSM = master_to_nb6sys_map.get(master_field).findOrAddTask(srcHandle, NewBios6Sys.ModuleID.Swi, data_field);
			if (srcFSM != null)
			{
				if (isEventStart(event_field))
				{
					master_to_nb6sys_map.get(master_field).updateFuncInfo(srcFSM, data_field, arg2_field);
					srcFSM.fireEvent(NewBios6FSM.EventID.Run.ordinal(), eventdata_time);
				}
				else if (isEventStop(event_field))
				{
					srcFSM.fireEvent(NewBios6FSM.EventID.Done.ordinal(), eventdata_time);
				}
				else if (isEventSwiPost(event_field))
                {
					master_to_nb6sys_map.get(master_field).updateFuncInfo(srcFSM, data_field, arg2_field);
					//arg3_field has priority. Need to update the priority.
					master_to_nb6sys_map.get(master_field).updatePriorityInfo(srcFSM, arg3_field);
                	//switch to ready state if currently in state idle or unknown
                    if (srcFSM.getCurrState() == NewBios6FSM.StateID.Idle.ordinal()||srcFSM.getCurrState() == NewBios6FSM.StateID.Unknown.ordinal())
                    {
                        srcFSM.fireEvent(NewBios6FSM.EventID.Ready.ordinal(), eventdata_time);
                    }
                }
			}
		}
		else if (isModuleHwiCtx(module_field)) 
		{
			NewBios6FSM srcFSM;
			//Note that we should pass in the obj name(data_field) as well
			long srcHandle = (long)arg1_field;
			// Hardware interrupts follow the same Start and Stop mapping, with no post event.
			srcFSM = master_to_nb6sys_map.get(master_field).findOrAddTask(srcHandle, NewBios6Sys.ModuleID.Hwi, data_field);
			if (srcFSM != null)
			{
				if (isEventStart(event_field))
				{
					master_to_nb6sys_map.get(master_field).updateFuncInfo(srcFSM, data_field, arg2_field);
					srcFSM.fireEvent(NewBios6FSM.EventID.Run.ordinal(), eventdata_time);
				}
				else if (isEventStop(event_field))
				{
					srcFSM.fireEvent(NewBios6FSM.EventID.Done.ordinal(), eventdata_time);
				}
			}
		}
		// Every record refreshes the rows of all masters, not only the one that sent it.
		updateBuffer();		
	}
	
	/**
	 * For every master and profiled task, the row keyed "master.task" is updated in place (event
	 * 1) or a new row is inserted at the binary search's insertion point (event 2), keeping stats
	 * sorted by name.
	 */
	private void updateBuffer() {
		String master;
		Iterator it_master, it;
		it_master = master_to_nb6sys_map.keySet().iterator();
		
		while (it_master.hasNext()) {
			master = it_master.next().toString();
			NewBios6Sys nb6sys;
			nb6sys = master_to_nb6sys_map.get(master);

			HashMap<String, NewProfile> prof_data = nb6sys.getAllProfileData();
			if (prof_data.size() > 0) 
			{
				String task_key;
				it = prof_data.keySet().iterator();
				while (it.hasNext()) {
					task_key = it.next().toString();

					// update or insert profile data for each key (task)
					int index = indexOfProfStatForTask(master+"."+task_key);

					if (index != -1) {
						Object ref = stats.get(index);
						((ProfStat) ref).Update(prof_data.get(task_key),
								time_field);
						fireUpdateEvent(ref, index, 1);
					} else {
						ProfStat stat = new ProfStat(new Label(master+"."+task_key), numData);

						stat.Update(prof_data.get(task_key), time_field);

						// Relies on start as left by the failed search just above; e.g. rows
						// "a.t1" and "a.t3" with key "a.t2" give start 1, so the row lands between
						// them.
						stats.add(start, stat);
						fireUpdateEvent(stat, start, 2);

					}
				}
			}
		}

	}

	// binary search for the Task; on a miss, start holds the insertion point

	int start, end;

	/**
	 * Binary search over rows by String.compareTo of their task labels; with "a.t2" over
	 * ["a.t1","a.t3"], i=0 moves start to 1, i=1 moves end to 0, and start 1 is the insertion
	 * point.
	 */
	private int indexOfProfStatForTask(String task) {
		int i, result;

		start = 0;
		end = stats.size() - 1;
		
		
		while (end >= start) 
		{
			i = (start + end) / 2;
			result = task.compareTo(stats.get(i).GetTask().toString());
			
			if (result < 0)
			{
				end = i - 1;
			}
			else if (result > 0) 
			{
				start = i + 1;
			}
			else {
				return(i);
			}

		}

		return -1;
	}
	
	@Override
	public IChannelDescriptor getFormat() {
		return fmt;
	}
	
	private final static String FIELD_DELIMETER = ",";

	/**
	 * Default states; their order sets the column order and the bar colors.
	 */
	private String dataFieldName = "Ready,Running,Blocked,Preempted,Yield,Sleep,Unknown";
	private ArrayList<ProfStat> stats;
	private String[] dataFields;
	private int numData;
	IChannelDescriptor inputfmt; // channel for the input data
	
	/**
	 * Per-master info holding the time of that master's first record; handleDataLoss resets it.
	 */
	private MasterInfo master_info = new MasterInfo();
	private HashMap<String, MasterInfo> master_to_info_map = new HashMap<String, MasterInfo>();
	private GroupInfo group_info = new GroupInfo(); 
	private HashMap<String, GroupInfo> group_to_info_map = new HashMap<String, GroupInfo>();

	boolean data_loss_handled, error_detected;
	
	/**
	 * The first record from a master creates its info with that record's time as start time;
	 * master_info then refers to the current master's info, which handleDataLoss needs.
	 */
	public void handleMultiMaster() {
		master_info = master_to_info_map.get(master_field);
		if (master_info == null) { // create a new master if one isn't available
			master_info = new MasterInfo();
			master_info.setStartTime(time_field);
			master_to_info_map.put(master_field, master_info);
	    }
	}

	/**
	 * Runs at most once per record, because processInput clears data_loss_handled; later calls
	 * only repeat the error test. On data loss it resets the current master's info and all its
	 * state machines, so handleMultiMaster must have run first.
	 */
	public boolean handleDataLoss() 
	{
		Iterator it;
		Object key_channel;
		
		if (data_loss_handled) {
			return( isErrorDataLoss(error_field) );
		}
		
		data_loss_handled = true;
		boolean error_flag = false;
		
		if (isErrorDataLoss(error_field)) {
			error_flag = true;
			group_info = group_to_info_map.get(master_field + logger_field);
			// see if any data loss in master's group channel(s)
			if (group_info != null) {
				it = group_info.getChannelMapRef().keySet().iterator();
				while (it.hasNext()) {
					key_channel = it.next();
					String key = master_field + "." + key_channel;
				}
			} else {
					if (isModuleCtx(module_field))
			        	it = null;
					else if (isModuleBenchmark(module_field))
			        	it = null;
					else if(isModuleProfile(module_field))
			        {  
			        	it = null; 
			        }  
					else
						it = null;
			}
			master_info.reset();
			master_to_nb6sys_map.get(master_field).resetFSMs();


		}

		return error_flag;
	}	
}
