package com.ti.dvt.datamodel.analysis.prototyping;

/**
 * Acts as a base class for FSM Data Preparators. It provides methods
 * and data members common to all FSM Data Preparators
 */
public interface IDataPreparatorBase {

	/**
	 * Label used when a value cannot be resolved to a known name.
	 */
	final String STRING_unknown = "Unknown";
	
	/*
	 * Used while remapping input format
	 */

	final int VALUE_Error_dataloss  = 1;
	final int VALUE_Error_outofseq  = 2;

	/*
	 * Output data fields
	 */
	final String STRING_class_SWI = "SWI";
	/**
	 * Class labels written to the output class field, one for each kind of execution context.
	 */
	final String STRING_class_HWI = "HWI";
	final String STRING_class_TSK = "TSK";
	final String STRING_class_FUNC = "FUNC";
	final String STRING_class_CPU = "CPU";
	
	/**
	 * Default names of the output fields, used when a channel does not supply its own names.
	 */
	final String default_timefield_name = "Time";
	final String default_masterfield_name = "Master";

    /** Event field name */
    final String default_eventfield_name = "Event";

    /** Module field name. Fully qualified event name */
    final String default_modulefield_name = "Module";

    /** event class field name */
    final String default_classfield_name = "EventClass";

    /** Source field name - Instance info */
    final String default_sourcefield_name = "Data1";

    /** Data field name */
    final String default_datafield_name = "Data2";

    /** Error field name. */
    final String default_errorfield_name = "Error";

    final String default_loggerfield_name = "Logger";

    final String arg1field_name = "Arg1";
    final String arg2field_name = "Arg2";
    final String arg3field_name = "Arg3";
    final String arg4field_name = "Arg4";
    
    /**
     * Classes supported by IAR OS aware trace collector (BIOS like OS's will have more classes)
     */
    
    final int eUnknown =    0xffffffff;
    /**
     * eNone is 0 and eHwi is given the value of eThread, so a hardware interrupt and a thread
     * share class code 1 and cannot be told apart by this value alone.
     */
    final int eNone =   	0;
    /** everything that is not swi, hwi or fx*/
    final int eThread =     1; 
    /** Hwi_Entry*/
    final int eHwi = 		eThread;
    /** Swi_Entry */
    final int eSwi =        2; 
    /** Fxn_enter*/
    final int eFunc =        3;
    
    
    
    /** 
     * These strings appear for eEventClass_UIA classesor data field
     */
    
    final String STRING_start = "Start";
    /**
     * Values matched against the event or data field to find state changes such as start/stop,
     * enter/exit and hold/resume.
     */
    final String STRING_stop = "Stop";
    final String STRING_enter = "Enter";
    final String STRING_exit = "Exit";
    final String STRING_hold = "Hold";
    final String STRING_resume = "Resume";
    final String STRING_TSK_idle1 = "TSK_idle";
    /**
     * A second spelling of the idle loop. A running task counts as idle if its name equals either
     * STRING_TSK_idle1 or this string.
     */
    final String STRING_TSK_idle2 = "ti_sysbios_knl_Idle_loop__E()";
    final String STRING_Event_Load = "Load"; 
    final String STRING_Event_TaskReady = "Task_LD_ready";
    final String STRING_Event_TaskSwitch = "CtxChg";
    final String STRING_Event_TaskYield = "Task_LM_yield";
    final String STRING_Event_TaskSleep = "Task_LM_sleep";
    final String STRING_Event_TaskBlock = "Task_LD_block";
    final String STRING_Event_TaskExit = "Task_LD_exit";
    final String STRING_Event_TaskSetPri = "Task_LM_setPri";
    final String STRING_Event_SemaphorePost = "Semaphore_LM_post";
    final String STRING_Event_SemaphorePend = "Semaphore_LM_pend";
    final String STRING_Event_SwiPost = "Post";
    final String STRING_Event_EventPost = "Event_LM_post";
    final String STRING_Event_EventPend = "Event_LM_pend";
    
    /**
     * Fully qualified module names, compared with the Module field to pick how an event is
     * handled.
     */
    final String STRING_module_UIAProfile = "ti.uia.events.UIAProfile";
    final String STRING_module_UIABenchmark = "ti.uia.events.UIABenchmark";
    final String STRING_module_BIOSKnlTask = "ti.sysbios.knl.Task";
    final String STRING_module_SwiKnl = "ti.sysbios.knl.Swi";
    final String STRING_module_UIAThreadCtx = "ti.uia.events.UIAThreadCtx";
    final String STRING_module_UIAHwiCtx = "ti.uia.events.UIAHWICtx";
    final String STRING_module_UIASwiCtx = "ti.uia.events.UIASWICtx";

    /**
     * The same context modules with a leading underscore. Both spellings must be checked, because
     * an exact match against one will not match the other.
     */
    final String STRING_module_BIOS_UIAThreadCtx = "_ti.uia.events.UIAThreadCtx";
    final String STRING_module_BIOS_UIAHwiCtx = "_ti.uia.events.UIAHWICtx";
    final String STRING_module_BIOS_UIASwiCtx = "_ti.uia.events.UIASWICtx";

    
    /**Warning message to be displayed in warning alert-showing */
    final String AF_DATALOSS_DETAILS_MSG = "Data loss details can be obtained from \u0091Live Session\u0092 table's status bar after the session is stopped.";
    /**
     * If currently running task name is found as STRING_TSK_idle1 or STRING_TSK_idle2, the running task is regarded
     * as being In idle state. Else if currently running task is any other task, it is regarded as being running.
     * @param fsm 
     * @param bUIAOutputFormat UIA streaming switched to statistics class. So implicit entry/exit case
     * would be receiving repeat Func_enter events
     */
    void setRunningTask(NewBiosFSM fsm, boolean bUIAOutputFormat);
}
