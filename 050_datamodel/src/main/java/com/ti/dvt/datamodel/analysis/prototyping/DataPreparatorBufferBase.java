/*
 * Maps configurable input field names to column positions in an incoming channel format, and
 * supplies string predicates that classify trace records by module, event class and event name.
 * configure resets the buffer, keeps the format, and resolves each name with findField. Each field
 * setter later resolves only its own index against the kept format, so a field can be renamed
 * before or after configuration. The optional class, error and logger columns are looked up only
 * when their present flags are set. Subclasses read the resolved indices and use the nested
 * GroupInfo and MasterInfo holders to keep per-group and per-master state between records.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.HashMap;
import java.util.Stack;

public abstract class DataPreparatorBufferBase extends Buffer implements IDataPreparatorBase{
	/**
	 * Default input column names. configure and the matching setters pass them to findField, so a
	 * name missing from the format makes configure throw a ConfigurationException.
	 */
	public String timefield_name = "Time";
	public String masterfield_name = "Master";
	public String eventfield_name = "Event";
	public String modulefield_name = "Module";
	public String classfield_name = "EventClass";
	public String sourcefield_name = "Data1";
	public String datafield_name = "Data2";
	public String errorfield_name = "Error";
	public String loggerfield_name = "Logger";

	/**
	 * These flags gate the optional lookups in configure: errorfield_present covers both the
	 * logger and error columns, and classfield_present covers the class column. isErrorDataLoss
	 * and isErrorOutOfSequence report false whenever errorfield_present is false.
	 */
	protected boolean classfield_present;
	protected boolean errorfield_present;

	protected long time_field;
	protected String master_field;
	protected String event_field;
	protected String module_field;
	protected String evtclass_field;
	protected String taskfunc_field;
	protected String data_field;
	protected int error_field;
	protected String logger_field;

	protected int arg1_field;
	protected int arg2_field;
	protected int arg3_field;
	protected int arg4_field;

	
	/**
	 * Column positions resolved from the names above. An index that is never resolved stays 0, and
	 * one whose later lookup is skipped or fails keeps its earlier value, so it can point at a
	 * column from an earlier format.
	 */
	public int time_ipfield_index;
	public int master_ipfield_index;
	public int event_ipfield_index;
	public int module_ipfield_index;
	public int source_ipfield_index;
	public int data_ipfield_index;
	public int class_ipfield_index;
	public int error_ipfield_index;
	public int logger_ipfield_index;
	
	protected int arg1_ipfield_index;
	protected int arg2_ipfield_index;
	protected int arg3_ipfield_index;
	protected int arg4_ipfield_index;

	
	/**
	 * configure stores this even when it is null, and the setters use it to decide whether there
	 * is a format to resolve against.
	 */
	protected IChannelDescriptor inputfmt;	
	protected IDataField[] oprecord;
	protected IDataField[] oprecord2;
	
	@Override
	public void setRunningTask(NewBiosFSM fsm,
			boolean postpremption) {	
		//Intentionally empty: do nothing
	}

	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
		// reset runs before the null check, so a null format still clears state; with a null
		// format every index keeps its old value.
		reset();
		inputfmt = fmt;
		if(fmt == null)
			return;
		// The lookups share one try block, so the first missing field stops the rest and the
		// caller gets a ConfigurationException naming it.
		try {			
			time_ipfield_index = inputfmt.findField(timefield_name);
			master_ipfield_index = inputfmt.findField(masterfield_name);
			event_ipfield_index = inputfmt.findField(eventfield_name);
			// An empty module name skips the lookup instead of failing, which leaves
			// module_ipfield_index unchanged.
			if(modulefield_name.equals("") != true){
				module_ipfield_index = inputfmt.findField(modulefield_name);
			}
			source_ipfield_index = inputfmt.findField(sourcefield_name);
			data_ipfield_index = inputfmt.findField(datafield_name);
			if(errorfield_present == true){
				logger_ipfield_index = inputfmt.findField(loggerfield_name);
				error_ipfield_index = inputfmt.findField(errorfield_name);
			}
			if(classfield_present == true){
				class_ipfield_index = inputfmt.findField(classfield_name);
			}
		} catch (NoSuchFieldException e) {
			throw new DataModel.ConfigurationException("Can't find the input field " + e.getMessage());
		}

	}

	public String getEventField() {
		return eventfield_name;
	}

	/**
	 * Each setter below stores the name and, once a format is kept, resolves it at once. Unlike
	 * configure, which throws, a setter only logs a name missing from the format and keeps using
	 * the old index.
	 */
	public void setEventField(String value) {
		this.eventfield_name = value;
		if(this.inputfmt != null){
			try {
				event_ipfield_index = inputfmt.findField(eventfield_name);
			} catch (NoSuchFieldException e) {
				Logger.log("Event field not found");
			}
		}
	}

	public Object getEventFieldInfo() {
		return new PropertyInfo(0);
	}

	public String getModuleField() {
		return modulefield_name;
	}

	public void setModuleField(String value) {
		this.modulefield_name = value;
		if(this.inputfmt != null){
			try {
				module_ipfield_index = inputfmt.findField(modulefield_name);
			} catch (NoSuchFieldException e) {
				Logger.log("Module field not found");
			}
		}
	}

	public Object getModuleFieldInfo() {
		return new PropertyInfo(0);
	}

	public String getClassField() {
		return classfield_name;
	}

	public void setClassField(String value) {
		this.classfield_name = value;
		if(this.inputfmt != null){
			try {
				class_ipfield_index = inputfmt.findField(classfield_name);
			} catch (NoSuchFieldException e) {
				Logger.log("Data Class field not found");
			}
		}
	}

	public Object getClassFieldInfo() {
		return new PropertyInfo(0);
	}

	public boolean getClassFieldPresent() {
		return classfield_present;
	}

	/**
	 * Only the flag changes here; the class index is not looked up until the next configure or
	 * setClassField call.
	 */
	public void setClassFieldPresent(boolean value) {
		this.classfield_present = value;
	}

	public Object getClassFieldPresentInfo() {
		return new PropertyInfo(3);
	}


	public String getSourceField() {
		return sourcefield_name;
	}

	public void setSourceField(String value) {
		this.sourcefield_name = value;
		if(this.inputfmt != null){
			try {
				source_ipfield_index = inputfmt.findField(sourcefield_name);
			} catch (NoSuchFieldException e) {
				Logger.log("Source field (Data 1) not found");
			}
		}
	}

	public Object getSourceFieldInfo() {
		return new PropertyInfo(0);
	}

	public String getDataField() {
		return datafield_name;
	}

	public void setDataField(String value) {
		this.datafield_name = value;
		if(this.inputfmt != null){
			try {
				data_ipfield_index = inputfmt.findField(datafield_name);
			} catch (NoSuchFieldException e) {
				Logger.log("Data field (Data 2) not found");
			}
		}
	}

	public Object getDataFieldInfo() {
		return new PropertyInfo(0);
	}

	public String getTimeField() {
		return timefield_name;
	}

	public void setTimeField(String value) {
		this.timefield_name = value;
		if(this.inputfmt != null){
			try {
				time_ipfield_index = inputfmt.findField(timefield_name);
			} catch (NoSuchFieldException e) {
				Logger.log("Time field not found");
			}
		}
	}

	public Object getTimeFieldInfo() {
		return new PropertyInfo(0);
	}
	public String getErrorField() {
		return errorfield_name;
	}

	public void setErrorField(String value) {
		this.errorfield_name = value;
		if(this.inputfmt != null){
			try {
				error_ipfield_index = inputfmt.findField(errorfield_name);
			} catch (NoSuchFieldException e) {
				Logger.log("Error field not found");
			}
		}
	}

	public Object getErrorFieldInfo() {
		return new PropertyInfo(0);
	}

	public String getGroupField() {
		return loggerfield_name;
	}

	/**
	 * The group property is backed by loggerfield_name and logger_ipfield_index, the same column
	 * configure resolves when the error field is present.
	 */
	public void setGroupField(String value) {
		this.loggerfield_name = value;
		if(this.inputfmt != null){
			try {
				logger_ipfield_index = inputfmt.findField(loggerfield_name);
			} catch (NoSuchFieldException e) {
				Logger.log("Group field not found");
			}
		}
	}

	public Object getGroupFieldInfo() {
		return new PropertyInfo(0);
	}

	/**
	 * Returns the thread context module name and keeps a leading underscore from the input:
	 * "_ti.sysbios.knl.Task" gives "_ti.uia.events.UIAThreadCtx", and any other name gives the
	 * form without the underscore. A null argument throws NullPointerException.
	 */
	public String convertModuleToCtxt(String module_field) {
		String prev_ctxt = "";
		if(module_field.startsWith("_")){
			prev_ctxt = "_ti.uia.events.UIAThreadCtx";
		}
		else {
			prev_ctxt = "ti.uia.events.UIAThreadCtx";
		}		
		
		return prev_ctxt;
	}
	
	/**
	 * Bit 0 of the error word marks data loss and bit 1 (checked below) marks out-of-sequence
	 * data. An error of 3 makes both checks true; an error of 2 makes only the out-of-sequence
	 * check true.
	 */
	public boolean isErrorDataLoss(int error) {
		if((errorfield_present == true) && ((error&0x1) != 0)){
			return true;
		}
		return false;
	}
	
	public boolean isErrorOutOfSequence(int error) {
		if((errorfield_present == true) && ((error&0x2) != 0)){
			return true;
		}

		return false;
	}
	
	/**
	 * The predicates below compare exact, case-sensitive strings and throw NullPointerException on
	 * a null argument, because they call a method on it.
	 */
	public boolean isModuleKnlTask(String module) {
		if(module.equals("ti.sysbios.knl.Task")){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Matches any module with either UIA prefix that ends in Ctx, so it also accepts the thread,
	 * HWI and SWI context modules that are checked separately below.
	 */
	public boolean isModuleCtx(String module) {
		if((module.endsWith("Ctx") == true) &&
				((module.startsWith("ti.uia.events.UIA") == true) || (module.startsWith("_ti.uia.events.UIA") == true))){
			return true;
		}
		
		return false;
	}
	
	public boolean isModuleThreadCtx(String module) {
		if ((module.equals("ti.uia.events.UIAThreadCtx") == true) || (module.equals("_ti.uia.events.UIAThreadCtx") == true)) {
			return true;
		}
		return false;
	}
	
	public boolean isModuleSwiKernel(String module) {
		if (module.equals("ti.sysbios.knl.Swi") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isModuleHwiCtx(String module) {
		if ((module.equals("ti.uia.events.UIAHWICtx") == true) || (module.equals("_ti.uia.events.UIAHWICtx") == true)) {
			return true;
		}		
		return false;
	}
	
	public boolean isModuleSwiCtx(String module) {
		if ((module.equals("ti.uia.events.UIASWICtx") == true) || (module.equals("_ti.uia.events.UIASWICtx") == true)) {
			return true;
		}
		return false;
	}
	
	public boolean isModuleBenchmark(String module) {
		if ((module.equals("ti.uia.events.UIABenchmark") == true)) {
			return true;
		}
		return false;
	}
	
	public boolean isModuleProfile(String module) {
		if ((module.equals("ti.uia.events.UIAProfile") == true)) {
			return true;
		}
		return false;
	}
	
	public boolean isClassTask(String dclass) {
		if (dclass.equals("TSK") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isClassFunc(String dclass) {
		if (dclass.equals("FUNC") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isClassHwi(String dclass) {
		if (dclass.equals("HWI") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isClassSwi(String dclass) {
		if (dclass.equals("SWI") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isClassCPU(String dclass) {
		if (dclass.equals("CPU") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isEventSwiPost(String event) {
		if (event.equals("Post") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isEventEventPost(String event) {
		if (event.equals("Event_LM_post") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isEventEventPend(String event) {
		if (event.equals("Event_LM_pend") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isEventSemaphorePost(String event) {
		if (event.equals("Semaphore_LM_post") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isEventSemaphorePend(String event) {
		if (event.equals("Semaphore_LM_pend") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isEventStart(String event) {
		if (event.equals("Start") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isEventStop(String event) {
		if (event.equals("Stop") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isEventEnter(String event) {
		if (event.equals("Enter") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isEventExit(String event) {
		if (event.equals("Exit") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isEventTaskReady(String event) {
		if (event.equals("Task_LD_ready") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isEventTaskSwitch(String event) {
		if (event.equals("CtxChg") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isEventTaskYield(String event) {
		if (event.equals("Task_LM_yield") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isEventTaskSleep(String event) {
		if (event.equals("Task_LM_sleep") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isEventTaskBlock(String event) {
		if (event.equals("Task_LD_block") == true) {
			return true;
		}
		return false;
	}
	public boolean isEventTaskExit(String event) {
		if (event.equals("Task_LD_exit") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isEventTaskSetPri(String event) {
		if (event.equals("Task_LM_setPri") == true) {
			return true;
		}
		return false;
	}
	
	public boolean isEventLoad(String event) {
		if (event.equals("Load") == true) {
			return true;
		}
		return false;
	}
	

	/**
	 * Gives a code by event class for benchmark modules: TSK and HWI give 1, SWI gives 2 and FUNC
	 * gives 3. Other classes such as CPU, and every non-benchmark module, give 0. For example,
	 * module ti.uia.events.UIABenchmark with class SWI returns 2.
	 */
	public int isBenchmark(String module, String dclass, String event) {
		if (isModuleBenchmark(module) == true) {
			if ((isClassTask(dclass) == true)){
				return 1;
			}
			else if ((isClassHwi(dclass) == true)){
				return 1;
			}
			else if ((isClassSwi(dclass) == true)){
				return 2;
			}
			else if ((isClassFunc(dclass) == true)){
				return 3;
			}
		}
		return 0;
	}
	
	/**
	 * The specific context modules are tested before the generic isModuleCtx, because it would
	 * also match them. Thread and HWI contexts give 1, SWI gives 2, any other UIA module ending in
	 * Ctx gives -1, and everything else gives 0. Only the module argument decides the result.
	 */
	public int isCtxChg(String module, String dclass, String event) {
		if (isModuleThreadCtx(module) == true) {
			return 1;
		}
		else if (isModuleHwiCtx(module) == true) {
				return 1;
		}
		else if (isModuleSwiCtx(module) == true) {
				return 2;
		}
		else if (isModuleCtx(module) == true) {
				return -1;
		}
		
		return 0;
	}
	
	/**
	 * Holds per-group state. The channel map stays null until createChannelMap is called, and put,
	 * get, remove and containsKey throw NullPointerException on a null map, so callers check
	 * channelMapIsNull first. last_time reads -1 until setLastValidTime is called.
	 */
	protected class GroupInfo {
		private HashMap<String, String> channel_to_evtclass_map;
		private long last_time = -1;

		public void setLastValidTime(long time) {
			this.last_time = time;
		}

		public long getLastValidTime() {
			return last_time;
		}

		public void putInChannelMap(String channel, String evtclass) {
			this.channel_to_evtclass_map.put(channel, evtclass);
		}

		public void removeFromChannelMap(String channel) {
			this.channel_to_evtclass_map.remove(channel);
		}

		/**
		 * Returns the live map, so changes made through it are seen by the other methods.
		 */
		public HashMap<String, String> getChannelMapRef() {
			return this.channel_to_evtclass_map;
		}

		public String getFromChannelMap(String channel) {
			return this.channel_to_evtclass_map.get(channel);
		}

		public boolean channelMapIsNull() {
			if (this.channel_to_evtclass_map == null) {
				return true;
			}
			return false;
		}

		public void createChannelMap() {
			this.channel_to_evtclass_map = new HashMap<String, String>();			
		}
		
		public boolean channelMapContainsKey(String channel) {
			return this.channel_to_evtclass_map.containsKey(channel);
		}
	}
	
	/**
	 * Holds per-master scheduling state. The constructor builds both SWI stacks itself because
	 * reset does not create them; reset also leaves start_time, prev_evtclass and the SWI stacks
	 * untouched.
	 */
	protected class MasterInfo {
		private long start_time;
		private String prev_ctxt;
		private String prev_evtclass;
		private String interrupt_field_value;
		private Stack<String> swi_prep_ctxt;
		private Stack<String> swi_prep_class;
		private HashMap<String, Stack<String>> ctxt_to_stack_map = new HashMap<String, Stack<String>>();
		private HashMap<String, String> bioschannel_to_logger_map = new HashMap<String, String>();

		public MasterInfo(){
			this.swi_prep_ctxt = new Stack<String>();
			this.swi_prep_class=new Stack<String>();
			reset();
		}
		
		/**
		 * Seeds the context map with an "Unknown" entry whose stack already holds "Unknown",
		 * matching prev_ctxt. A lookup of the starting context therefore finds a stack and a top
		 * value.
		 */
		public void reset() {
			this.prev_ctxt = "Unknown";
			this.ctxt_to_stack_map.clear();
			Stack<String> s = new Stack<String>();
			s.push("Unknown");
			this.ctxt_to_stack_map.put("Unknown",s);
			this.interrupt_field_value = "";
			this.bioschannel_to_logger_map.clear();
		}
		
		public void setStartTime(long time) {
			this.start_time = time;
		}

		public long getStartTime() {
			return this.start_time;
		}
		
		public void setInterrupt(String value) {
			this.interrupt_field_value = value;
		}

		public String getInterrupt() {
			return this.interrupt_field_value;
		}
		
		public void setPrevCtxt(String value) {
			this.prev_ctxt = value;
		}

		public String getPrevCtxt() {
			return this.prev_ctxt;
		}
		
		public void setPrevEvtClass(String value) {
			this.prev_evtclass = value;
		}

		public String getPrevEvtClass() {
			return this.prev_evtclass;
		}
		
		/**
		 * The stack getters and setters hand over references, not copies, so a caller pushing on a
		 * returned stack changes this holder's state.
		 */
		public void setSwiPrepCtxt(Stack<String> s) {
			this.swi_prep_ctxt = s;
		}

		public Stack<String> getSwiPrepCtxt() {
			return this.swi_prep_ctxt;
		}
		
		public void setSwiPrepClass(Stack<String> s) {
			this.swi_prep_class = s;
		}

		public Stack<String> getSwiPrepClass() {
			return this.swi_prep_class;
		}
		
		/**
		 * The returned maps are the live instances that reset clears, so a reference kept by a
		 * caller sees the clearing.
		 */
		public HashMap<String, Stack<String>> getCtxtToStackMap() {
			return this.ctxt_to_stack_map;
		}
		
		public HashMap<String, String> getBioschannelToLoggerMap() {
			return this.bioschannel_to_logger_map;
		}
	}
}
