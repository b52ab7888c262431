/*
 * Abstract base for decoders that turn input records into prepared events. configure first calls
 * the subclass's reset, then resolves each configured field name to a column index in the input
 * channel descriptor, keeping the old index and logging when a name is missing. Each field setter
 * re-resolves its own index at once if a format is already set. The rest of the class is
 * exact-string predicates that classify module, class and event values, plus two inner state
 * holders, MasterInfo and GroupInfo, for subclasses to keep per-master and per-group state between
 * records.
 */
package com.ti.dvt.datamodel.analysis.prototyping;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.Decoder;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.HashMap;
import java.util.Stack;

public abstract class DataPreparatorBase extends Decoder implements
		IDataPreparatorBase {

	/**
	 * Column positions in the input format, written by configure and by the matching setters. A
	 * field missing from the format leaves its index at the previous value, which is zero for a
	 * new object, so a missing name can silently point at column zero.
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

	/**
	 * Names to look up in the input format. Changing one through its setter after configure
	 * re-resolves only that index.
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
	 * classfield_present gates the class lookup in configure. errorfield_present gates both the
	 * logger and error lookups, and while it is false isErrorDataLoss and isErrorOutOfSequence
	 * always return false.
	 */
	protected boolean classfield_present;
	protected boolean errorfield_present;

	protected int arg1_field;
	protected int arg2_field;
	protected int arg3_field;
	protected int arg4_field;
	protected int arg1_ipfield_index;
	protected int arg2_ipfield_index;
	protected int arg3_ipfield_index;
	protected int arg4_ipfield_index;

	// input format
	protected IChannelDescriptor inputfmt;
	// output record
	protected IDataField[] oprecord;
	// output record for discontinuity
	protected IDataField[] oprecord2;

	
	 // _____________________________________________________________________
	 // __ Decoded Data information
	 protected class DecodedData
	 {
		protected long time_field;
		protected String master_field;
		protected String event_field;
		protected String module_field;
		protected String evtclass_field;
		protected String data_field;
		protected int error_field;
		protected String logger_field;
		
		/**
		 * Builds a new holder with the same values. The String members share references, which is
		 * harmless because String is immutable, so the copy keeps its values when this instance's
		 * fields are later reassigned.
		 */
		protected DecodedData makeCopy()
		{
			DecodedData dst = new DecodedData();
			dst.time_field = time_field;
			dst.master_field = master_field;
			dst.event_field = event_field;
			dst.module_field = module_field;
			dst.evtclass_field = evtclass_field;
			dst.data_field = data_field;
			dst.error_field = error_field;
			dst.logger_field = logger_field;
			
			return dst;
		}
	 }
	 
	 /**
	  * Created along with the enclosing object. Its fields start as zero and null until a subclass
	  * assigns them.
	  */
	 protected DecodedData decoded_data = new DecodedData();
	 // ______________________________________________________________

	@Override
	abstract public void reset();

	@Override
	abstract public void processInput(IDataField[] records);

	@Override
	abstract public void processDiscontinuity(String stopClientId);


	@Override
	public void setRunningTask(NewBiosFSM fsm, boolean postpremption) {
	}

	/**
	 * Changes the current active configuration: resets and looks up the
	 * indexes of the configured fields in the input format.
	 */
	@Override
	public void configure(IChannelDescriptor inputFormat)
			throws DataModel.ConfigurationException {
 
		// reset runs before the null check, so configuring with null still clears subclass state.
		// It also leaves inputfmt null, which makes every setter skip its lookup until a real
		// format arrives.
		reset();

		inputfmt = inputFormat;
		if (inputFormat == null)
			return;

		// Configure field indexes
		// Each lookup runs on its own, so a name that findField cannot find is logged and keeps
		// its old index, while every other lookup still runs.
		time_ipfield_index = findFieldIndex(timefield_name, time_ipfield_index);
		master_ipfield_index = findFieldIndex(masterfield_name, master_ipfield_index);
		event_ipfield_index = findFieldIndex(eventfield_name, event_ipfield_index);
		// An empty module name skips the lookup, leaving module_ipfield_index unchanged, so a
		// format without a module column does not produce a log entry.
		if(!modulefield_name.equals(""))
			module_ipfield_index = findFieldIndex(modulefield_name, module_ipfield_index);
		source_ipfield_index = findFieldIndex(sourcefield_name, source_ipfield_index);
		data_ipfield_index = findFieldIndex(datafield_name, data_ipfield_index);
		// Set errorfield_present and classfield_present before calling configure.
		// setClassFieldPresent only stores the flag, so turning it on afterwards leaves
		// class_ipfield_index unresolved until configure or setClassField runs.
		if(this.errorfield_present)
		{
			logger_ipfield_index = findFieldIndex(loggerfield_name, logger_ipfield_index);
			error_ipfield_index = findFieldIndex(errorfield_name, error_ipfield_index);
		}
		if(this.classfield_present)
			class_ipfield_index = findFieldIndex(classfield_name, class_ipfield_index);
	}

	/**
	 * Only called from configure after its null check, so inputfmt is set here. On
	 * NoSuchFieldException it returns current, which keeps one bad name from stopping the
	 * remaining lookups.
	 */
	private int findFieldIndex(String name, int current)
	{
		try
		{
			return inputfmt.findField(name);
		}
		catch (NoSuchFieldException e)
		{
			Logger.log("Field not found: " + name);
			return current;
		}
	}

	public String getEventField()
	{
		return this.eventfield_name;
	}
	/**
	 * Every setter below follows the same steps: store the name, then resolve it only if a format
	 * is present. A miss is logged and the old index kept, so the stored name and its index can
	 * disagree until a later lookup succeeds.
	 */
	public void setEventField(String value)
	{
		this.eventfield_name = value;
		if(inputfmt != null)
		{
			try
			{
				event_ipfield_index = inputfmt.findField(eventfield_name);
			}
			catch (NoSuchFieldException e)
			{
				Logger.log("Event field not found");
			}
		}
	}
	public Object getEventFieldInfo()
	{
		return new PropertyInfo(0);
	}
	public String getModuleField()
	{
		return this.modulefield_name;
	}
	/**
	 * Unlike configure, an empty module name is still looked up here, and a miss is logged.
	 */
	public void setModuleField(String value)
	{
		this.modulefield_name = value;
		if(inputfmt != null)
		{
			try
			{
				module_ipfield_index = inputfmt.findField(modulefield_name);
			}
			catch (NoSuchFieldException e)
			{
				Logger.log("Module field not found");
			}
		}
	}
	public Object getModuleFieldInfo()
	{
		return new PropertyInfo(0);
	}
	public String getClassField()
	{
		return this.classfield_name;
	}
	public void setClassField(String value)
	{
		this.classfield_name = value;
		if(inputfmt != null)
		{
			try
			{
				class_ipfield_index = inputfmt.findField(classfield_name);
			}
			catch (NoSuchFieldException e)
			{
				Logger.log("Data Class field not found");
			}
		}
	}
	public Object getClassFieldInfo()
	{
		return new PropertyInfo(0);
	}
	public boolean getClassFieldPresent()
	{
		return classfield_present;
	}
	public void setClassFieldPresent(boolean value)
	{
		classfield_present = value;
	}
	public Object getClassFieldPresentInfo()
	{
		return new PropertyInfo(3);
	}
	public String getSourceField()
	{
		return sourcefield_name;
	}
	public void setSourceField(String value)
	{
		sourcefield_name = value;
		if(inputfmt != null)
		{
			try
			{
				source_ipfield_index = inputfmt.findField(sourcefield_name);
			}
			catch (NoSuchFieldException e)
			{
				Logger.log("Source field (Data 1) not found");
			}
		}
	}
	public Object getSourceFieldInfo()
	{
		return new PropertyInfo(0);
	}
	public String getDataField()
	{
		return datafield_name;
	}
	public void setDataField(String value)
	{
		datafield_name = value;
		if(inputfmt != null)
		{
			try
			{
				data_ipfield_index = inputfmt.findField(datafield_name);
			}
			catch (NoSuchFieldException e)
			{
				Logger.log("Data field (Data 2) not found");
			}
		}
	}
	public Object getDataFieldInfo()
	{
		return new PropertyInfo(0);
	}
	public String getTimeField()
	{
		return timefield_name;
	}
	public void setTimeField(String value)
	{
		timefield_name = value;
		if(inputfmt != null)
		{
			try
			{
				time_ipfield_index = inputfmt.findField(timefield_name);
			}
			catch (NoSuchFieldException e)
			{
				Logger.log("Time field not found");
			}
		}
	}
	public Object getTimeFieldInfo()
	{
		return new PropertyInfo(0);
	}
	public String getErrorField()
	{
		return errorfield_name;
	}
	public void setErrorField(String value)
	{
		errorfield_name = value;
		if(inputfmt != null)
		{
			try
			{
				error_ipfield_index = inputfmt.findField(errorfield_name);
			}
			catch (NoSuchFieldException e)
			{
				Logger.log("Error field not found");
			}
		}
	}
	public Object getErrorFieldInfo()
	{
		return new PropertyInfo(0);
	}
	public String getGroupField()
	{
		return loggerfield_name;
	}
	/**
	 * Writes loggerfield_name and logger_ipfield_index. Unlike configure, it resolves the field
	 * whether or not errorfield_present is set.
	 */
	public void setGroupField(String value)
	{
		loggerfield_name = value;
		if(inputfmt != null)
		{
			try
			{
				logger_ipfield_index = inputfmt.findField(loggerfield_name);
			}
			catch (NoSuchFieldException e)
			{
				Logger.log("Group field not found");
			}
		}
	}
	public Object getGroupFieldInfo()
	{
		return new PropertyInfo(0);
	}


	/**
	 * Adds a new output to this creator
	 * 
	 * @return The new created output.
	 */
	public IDataProcessor.IOutput addOutput() {
		// Returns whatever createOutput, inherited from Decoder, yields.
		return createOutput();
	}
	
	public String convertModuleToCtxt(String module_field)
	{
		// Carries a leading underscore over to the result. For example, "_ti.sysbios.knl.Task"
		// gives "_ti.uia.events.UIAThreadCtx", and any name without the underscore gives the plain
		// form. A null argument throws NullPointerException.
		if(module_field.startsWith("_"))
			return "_ti.uia.events.UIAThreadCtx";
		else
			return "ti.uia.events.UIAThreadCtx";
	}
	

	 // AET Client Identifiers//
	 // -------------------------------------------------------------------
	 // Valid values of module field
	 public boolean isModuleKnlTask(String module)
	 {
		 // These predicates call equals on the argument, so they are exact and case-sensitive, and
		 // a null argument throws NullPointerException.
		 if(module.equals("ti.sysbios.knl.Task"))
			 return true;
		 else
			 return false;
	 }
	 // Benchmark logger
	 public boolean isModuleBenchmark(String module)
	 {
		 if(module.equals("ti.uia.events.UIABenchmark")) // Benchmark logger
			 return true;
		 else
			 return false;
	 }
	 // Profile logger 
	 public boolean isModuleProfile(String module)
	 {
		 if(module.equals("ti.uia.events.UIAProfile")) // Profile logger
			 return true;
		 else
			 return false;
	 }
	 // Any UIA context logger
	 public boolean isModuleCtx(String module)
	 {
		 // Matches by shape rather than by an exact name: any name ending in "Ctx" that starts
		 // with "ti.uia.events.UIA" or "_ti.uia.events.UIA" qualifies. That covers the thread, Hwi
		 // and Swi names checked exactly below.
		 if(module.endsWith("Ctx") && (module.startsWith("ti.uia.events.UIA") || module.startsWith("_ti.uia.events.UIA")))
			 return true;
		 else
			 return false;
	 }
	 public boolean isModuleThreadCtx(String module)
	 {
		 if(module.equals("ti.uia.events.UIAThreadCtx") || module.equals("_ti.uia.events.UIAThreadCtx"))
			 return true;
		 else
			 return false;
	 }
	 public boolean isModuleHwiCtx(String module)
	 {
		 if(module.equals("ti.uia.events.UIAHWICtx") || module.equals("_ti.uia.events.UIAHWICtx"))
			 return true;
		 else
			 return false;
	 }
	 public boolean isModuleSwiCtx(String module)
	 {
		 if(module.equals("ti.uia.events.UIASWICtx") || module.equals("_ti.uia.events.UIASWICtx"))
			 return true;
		 else
			 return false;
	 }
	 public boolean isModuleSwiKernel(String module)
	 {
		 if(module.equals("ti.sysbios.knl.Swi")) // SWI kernel module
			 return true;
		 else
			 return false;
	 }
	 // -------------------------------------------------------------------
	 // AET Error field values//
	 // -------------------------------------------------------------------
	 public boolean isErrorDataLoss(int error)
	 {
		 // Tests bit 0 of the error value; isErrorOutOfSequence tests bit 1. For example, error 3
		 // makes both true, and error 2 makes only isErrorOutOfSequence true.
		 if(errorfield_present && (error & 0x1) != 0)
			 return true;
		 else
			 return false;
	 }
	 public boolean isErrorOutOfSequence(int error)
	 {
		 if(errorfield_present && (error & 0x2) != 0)
			 return true;
		 else
			 return false;
	 }
	 // -------------------------------------------------------------------
	 // AET values of Class field values//
	 // -------------------------------------------------------------------
	 public boolean isClassTask(String dclass)
	 {
		 // Exact upper-case tags, so "tsk" or "Tsk" do not match.
		 return dclass.equals("TSK");
	 }
	 public boolean isClassFunc(String dclass)
	 {
		 return dclass.equals("FUNC");
	 }
	 public boolean isClassHwi(String dclass)
	 {
		 return dclass.equals("HWI");
	 }
	 public boolean isClassSwi(String dclass)
	 {
		 return dclass.equals("SWI");
	 }
	 public boolean isClassCPU(String dclass)
	 {
		 return dclass.equals("CPU");
	 }
	// -------------------------------------------------------------------
	 // SysBios AET event values//
	 // -------------------------------------------------------------------
	 public boolean isEventSwiPost(String event)
	 {
		 if(event.equals("Post"))
			 return true;
		 else
			 return false;
	 }
	 public boolean isEventEventPost(String event)
	 {
		 if(event.equals("Event_LM_post"))
			 return true;
		 else
			 return false;
	 }
	 public boolean isEventEventPend(String event)
	 {
		 if(event.equals("Event_LM_pend"))
			 return true;
		 else
			 return false;
	 }
	 public boolean isEventSemaphorePost(String event)
	 {
		 if(event.equals("Semaphore_LM_post"))
			 return true;
		 else
			 return false;
	 }
	 public boolean isEventSemaphorePend(String event)
	 {
		 if(event.equals("Semaphore_LM_pend"))
			 return true;
		 else
			 return false;
	 }
	 public boolean isEventStart(String event)
	 {
		 if(event.equals("Start"))
			 return true;
		 else
			 return false;
	 }
	 public boolean isEventStop(String event)
	 {
		 if(event.equals("Stop"))
			 return true;
		 else
			 return false;
	 }
	 public boolean isEventEnter(String event)
	 {
		 if(event.equals("Enter"))
			 return true;
		 else
			 return false;
	 }
	 public boolean isEventExit(String event)
	 {
		 if(event.equals("Exit"))
			 return true;
		 else
			 return false;
	 } 
	 public boolean isEventTaskReady(String event)
	 {
		 return event.equals("Task_LD_ready");
	 }
	 public boolean isEventTaskSwitch(String event)
	 {
		 return event.equals("CtxChg");
	 }
	 public boolean isEventTaskYield(String event)
	 {
		 return event.equals("Task_LM_yield");
	 }
	 public boolean isEventTaskSleep(String event)
	 {
		 return event.equals("Task_LM_sleep");
	 }
	 public boolean isEventTaskBlock(String event)
	 {
		 return event.equals("Task_LD_block");
	 }
	 public boolean isEventTaskExit(String event)
	 {
		 return event.equals("Task_LD_exit");
	 }
	 public boolean isEventTaskSetPri(String event)
	 {
		 return event.equals("Task_LM_setPri");
	 }
	 public boolean isEventLoad(String event)
	 {
		 return event.equals("Load");
	 }
	
	 // ________________________________________________________________
	 // Utility funcs
	 
	 // 1 = thread or Hwi context, 2 = Swi context, -1 = other UIA context, 0 = none
	 public int isCtxChg(String module, String dclass, String event)
	 {
		 // dclass and event are ignored. The exact checks must come before isModuleCtx, which
		 // would also match them. For example, "_ti.uia.events.UIASWICtx" returns 2, while
		 // "ti.uia.events.UIAFooCtx" fails the exact checks and returns -1.
		 if(isModuleThreadCtx(module)) // Task Ctx logger
			 return 1;
		 if(isModuleHwiCtx(module)) // Hwi Ctx logger 
			 return 1;
		 if(isModuleSwiCtx(module)) // Swi Ctx logger 
			 return 2;
		 else if(isModuleCtx(module)) // other Ctx logger 
			 return -1;
		 else
			 return 0;
	 }
	 
	 public int isBenchmark(String module, String dclass, String event)
	 {
			 // Returns 1 for TSK or HWI, 2 for SWI and 3 for FUNC when the module is the benchmark
			 // logger. Any other class, or any other module, gives 0, and event is ignored. A null
			 // dclass with the benchmark module throws NullPointerException.
			 if(isModuleBenchmark(module)) 
			 {
				 if(isClassTask(dclass))
					 return 1;
				 if(isClassHwi(dclass))
					 return 1;
				 if(isClassSwi(dclass))
					 return 2;
				 if(isClassFunc(dclass))
					 return 3;
			 }
			 return 0;
	 }
	 
	 public boolean isIdleTask(String task_name)
	 {
		 // Accepts either of two idle-loop task names, compared exactly.
		 if(task_name.equals("ti_sysbios_knl_Idle_loop__E()") || task_name.equals("TSK_idle"))
			 return true;
		 else
			 return false;
	 }

	 // _____________________________________________________________________
	 // DataPreparator internal Class definitions begin here
	 protected class MasterInfo
	 {
		 /**
		  * State kept per master between records: a start time, the previous context and event
		  * class, two stacks used around Swi handling, a map from context name to a stack of
		  * names, and an interrupt value.
		  */
		 private long start_time;
		 private String prev_ctxt;
		 private String prev_evtclass;
		 private Stack<String> swi_prep_ctxt = new Stack<String>();
		 private Stack<String> swi_prep_class = new Stack<String>();
		 private HashMap<String, Stack<String>> ctxt_to_stack_map = new HashMap<String, Stack<String>>();
		 private String interrupt_field_value;
		 
		 public MasterInfo()
		 {
			 initialize();
		 }
		 
		 /**
		  * Sets the previous context to "Unknown" and seeds the map with an "Unknown" key whose
		  * stack already holds "Unknown", so a lookup of that initial context finds a non-empty
		  * stack. start_time, prev_evtclass and the two Swi stacks are left as they were.
		  */
		 public void initialize()
		 {
			 prev_ctxt = "Unknown";
			 ctxt_to_stack_map.clear();
			 Stack<String> local_ctxt_stack = new Stack<String>();
			 local_ctxt_stack.push("Unknown");
			 ctxt_to_stack_map.put("Unknown", local_ctxt_stack);
			 interrupt_field_value = "";
		 }
		 
		 public void reset()
		 {
			 initialize();
		 }
		
		 public void setStartTime(long time)
		 {
			 start_time = time;
		 }
		 
		 public long getStartTime()
		 {
			 return start_time;
		 }

		 public void setInterrupt(String if_value)
		 {
			 interrupt_field_value = if_value;
		 }
		 
		 public String getInterrupt()
		 {
			 return interrupt_field_value;
		 } 
		 
		 public void setPrevCtxt(String value)
		 {
			 prev_ctxt = value;
		 }
		 
		 public String getPrevCtxt()
		 {
			 return prev_ctxt;
		 }

		 public void setPrevEvtClass(String value)
		 {
			 prev_evtclass = value;
		 }
		
		 public String getPrevEvtClass()
		 {
			 return prev_evtclass;
		 }

		 /**
		  * Replaces the stack reference itself. The getters return the live stacks, so pushes and
		  * pops made by callers change this MasterInfo directly.
		  */
		 public void setSwiPrepCtxt(Stack <String> ctxt_stack)
		 {
			 swi_prep_ctxt = ctxt_stack;
		 }
		
		 public Stack<String> getSwiPrepCtxt()
		 {
			 return swi_prep_ctxt;
		 }

		 public void setSwiPrepClass(Stack <String> class_stack)
		 {
			 swi_prep_class = class_stack;
		 }
		
		 public Stack<String> getSwiPrepClass()
		 {
			 return swi_prep_class;
		 }
		 
		 /**
		  * Returns the live map, not a copy, so callers' puts and removes persist across records
		  * until initialize clears it.
		  */
		 public HashMap<String, Stack<String>> getCtxtToStackMap()
		 {
			 return ctxt_to_stack_map;
		 }
	 }
	 
	 protected class GroupInfo
	 {
		 /**
		  * Null until createChannelMap runs. put, remove, get and containsKey throw
		  * NullPointerException before that, and channelMapIsNull lets callers check first.
		  * Calling createChannelMap again discards all earlier entries.
		  */
		 private HashMap<String,String> channel_to_evtclass_map;
		 /**
		  * -1 until setLastValidTime is first called, which lets callers tell that no valid time
		  * has been recorded yet.
		  */
		 private long last_time = -1;

		 public void setLastValidTime(long value)
		 {
			 last_time = value;
		 }
			
		 public long getLastValidTime()
		 {
			 return last_time;
		 }

		 public void putInChannelMap(String dclass, String dclass_value)
		 {
			 channel_to_evtclass_map.put(dclass, dclass_value);
		 }
		
		 public void removeFromChannelMap(String dclass)
		 {
			 channel_to_evtclass_map.remove(dclass);
		 }
		
		 public HashMap<String,String> getChannelMapRef()
		 {
			return channel_to_evtclass_map; 
		 }
		
		 public String getFromChannelMap(String dclass)
		 {
			return channel_to_evtclass_map.get(dclass);
		 }
		 
		 public boolean channelMapIsNull()
		 {
			if(channel_to_evtclass_map == null)
				return true;
			else 
				return false;
		 }
		 
		 public void createChannelMap()
		 {
			 channel_to_evtclass_map = new HashMap<String,String>(); 
		 }
		 
		 public boolean channelMapContainsKey(String dclass)
		 {
			return channel_to_evtclass_map.containsKey(dclass); 
		 }

	}
}
