/*
 * Turns each incoming UIA event into one flat output row and sends it on a single output channel.
 * processInput clears the shared row object logAFF, fills it from the EventData found in the
 * input's rawData field, applies defaults, then hands the event to seven post-processing modules
 * in a fixed order. Each module checks the event's module name and, when it matches, rewrites
 * Event, EventClass, Data1 and Data2, often with names looked up through the endpoint or
 * kernel-object lookup managers. The row object, the snapshot reassembly map and the data-loss
 * summary persist from one event to the next. configure(IChannelDescriptor) must run before
 * processInput so the input field indices are known.
 */
package com.ti.dvt.uia.dp;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.Decoder;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.UByteArray;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.DataLossInfo;
import com.ti.dvt.datamodel.metadata.Level;
import com.ti.dvt.datamodel.metadata.StatusInfo;
import com.ti.dvt.uia.core.UIAEngine;
import com.ti.dvt.datamodel.analysis.prototyping2.RecordBuilder;
import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.EndpointMetaModel;
import com.ti.uia.host.core.EventRecord;
import com.ti.uia.host.decoder.DefaultLookupManager;
import com.ti.uia.host.util.PrintfFormatter;

import java.util.Formatter;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIAPreprocessor extends Decoder 
{
	/**
	 * Event names written into the Event column. Several modules compare module results with ==
	 * rather than equals, so the checkModuleClass methods must return these very objects for those
	 * comparisons to hold.
	 */
	static String AFF_Evt_Unknown = "Unknown";
	static String AFF_Evt_CtxChg = "CtxChg";
	static String AFF_Evt_Start = "Start";
	static String AFF_Evt_Stop = "Stop";
	static String AFF_Evt_Load = "Load";
	static String AFF_Evt_Enter = "Enter";
	static String AFF_Evt_Exit = "Exit";
	static String AFF_Evt_Post = "Post";
	
	/**
	 * Class names written into the EventClass column; PseudoBiosSys.process,
	 * UiaContextChange.process and UiaBenchmark.process test them by identity, so replacing one
	 * with a new String object would make those branches stop matching.
	 */
	static String AFF_MOD_Unknown = "Unknown";
	static String AFF_MOD_Load = "Load";
	static String AFF_MOD_Cpu = "CPU";
	static String AFF_MOD_Task = "TSK";
	static String AFF_MOD_Hwi = "HWI";
	static String AFF_MOD_Swi = "SWI";
	static String AFF_MOD_Func = "FUNC";
	static String AFF_MOD_Multicore = "MultiCore";
	static String AFF_MOD_Info = "Info";


	/**
	 * Output row layout: setupDataObjs passes an instance of this class to
	 * RecordBuilder.buildRecordByObj, which builds the output channel descriptor from it, so
	 * adding, removing or renaming a public field changes the output columns.
	 */
	public class DVT_AFF_Log
	{
		public UInteger 	Type 			= new UInteger(); 	//1
		public ULong		Time			= new ULong();		//2
		public UInteger		Error_2 		= new UInteger();	//3
	
		public Label		Master			= new Label();		//4

		public Label		Message			= new Label();		//5

		public Label		Event			= new Label();		//6
		public Label		EventClass		= new Label();		//7
	
		public Label		Data1			= new Label();		//8
		public Label		Data2			= new Label();		//9


		public ULong		SeqNo			= new ULong(); 		//10
	
		public Label		Logger			= new Label();		//11
		public Label		Module			= new Label();		//12
		public Label		Domain			= new Label();		//13
		
		public Label		Process				= new Label();	//14
		public UInteger		PID					= new UInteger();					//15
		
		public ULong		LocalTime				= new ULong();						//16
		/**
		 * Arg1 to Arg8 must stay declared together and in this order, because setupDataObjs sets
		 * hex display on the eight column indices that start at Arg1.
		 */
		public UInteger		Arg1			= new UInteger();	//17
		public UInteger		Arg2			= new UInteger();	//18
		public UInteger		Arg3			= new UInteger();	//19
		public UInteger		Arg4			= new UInteger();	//20
		public UInteger		Arg5			= new UInteger();	//21
		public UInteger		Arg6			= new UInteger();	//22
		public UInteger		Arg7			= new UInteger();	//23
		public UInteger		Arg8			= new UInteger();	//24
		
		public UByteArray	ArgBlock		= new UByteArray();	//25

	
		/**
		 * Clears all 25 columns so nothing from the previous event survives; processInput calls
		 * this first because the same row object is reused for every event.
		 */
		public void reset ()
		{
			LocalTime.setUninitialized();
			Time.setUninitialized();
			SeqNo.setUninitialized();
			
			Message.setText(null);
			
			Master.setText(null);
			
			Domain.setText(null);
				
			Data1.setText(null);
			Data2.setText(null);
			
			Module.setText(null);
			Event.setText(null);
			EventClass.setText(null);
			
			Process.setText(null);
			PID.setUninitialized();
			
			Arg1.setUninitialized();
			Arg2.setUninitialized();
			Arg3.setUninitialized();
			Arg4.setUninitialized();
			Arg5.setUninitialized();
			Arg6.setUninitialized();
			Arg7.setUninitialized();
			Arg8.setUninitialized();
		
			Error_2.setUninitialized();
			
			Logger.setText (null);
			
			Type.setUninitialized();
			
			ArgBlock.setUByteArray(null);
		}

		/**
		 * Copies one event record into the row; a null EventData returns at once and leaves every
		 * column as reset() left it. Besides plain copies it resolves the logger name through the
		 * endpoint's meta model and turns the engine's error flags into data-loss and
		 * out-of-sequence metadata before storing the error code.
		 */
		void fill(EventData data)
		{
	
			if (data == null)
				return;
	
			EventRecord record = data.evtRec.getRecord();
			
			
			// Long.MIN_VALUE marks a record with no global timestamp, so Time stays uninitialized
			// rather than showing that value.
			if (record.globalTimestamp == Long.MIN_VALUE)
				Time.setUninitialized();
			else
				Time.setLong (record.globalTimestamp);
			
			LocalTime.setLong (record.timestamp);
			
		
			SeqNo.setLong (record.sequenceNum);

			Message.setText(record.formattedMsg);

			Master.setText(record.master);
			
			// A processID of -1 means no process; only then are Process and PID left empty, and
			// Process takes the master name.
			if (record.processID != -1)
			{
				Process.setText (record.master);
				PID.setInteger (record.processID);
			}
			
			Domain.setText (record.moduleName);
			
			Module.setText (record.parentModuleName);
			
			Event.setText(record.eventName);
			
			if (record.evtObj!=null && record.evtObj.type !=null)
				Type.setInteger (record.evtObj.type.ordinal());
			
			// The endpoint is found by master name and may be null, in which case Logger stays
			// empty.
			Endpoint endpt = data.evtRec.getParentEngine().getEndpoint(record.master);

			if (endpt != null)
			{
				EndpointMetaModel.Logger _logger = endpt.getMetaModel().lookupLogger (record.loggerID);

				if (_logger != null)
					Logger.setText(_logger.name);
			}
			
			int numArgs=0;
			if (record.args !=null)
				numArgs = record.args.length;
		
			// The cast keeps only the low 32 bits, so an argument of 0x100000005 shows as 5; only
			// the first eight arguments get a column, unlike getArg, no handle masking is applied
			// here.
			if (numArgs > 0)	Arg1.setInteger ((int)record.args [0]);
			
			if (numArgs > 1)	Arg2.setInteger ((int)  record.args [1]);				
			if (numArgs > 2)	Arg3.setInteger ((int)  record.args [2]);
			if (numArgs > 3)	Arg4.setInteger ((int)  record.args [3]);
			if (numArgs > 4)	Arg5.setInteger ((int)  record.args [4]);
			if (numArgs > 5)	Arg6.setInteger ((int)  record.args [5]);
			if (numArgs > 6)	Arg7.setInteger ((int)  record.args [6]);
			if (numArgs > 7)	Arg8.setInteger ((int)  record.args [7]);
			
			UIAEngine.Error err = data.evtRec.getErrorCode();
			
			// A discontinuity that lost zero elements is cleared from the error before Error_2 is
			// read below, so it does not show in the stored code; any real loss is reported as
			// metadata.
			if (err.isSeqDiscontinuity())
			{
				long nLost = err.getDiscontinuityData().getNumLostElements();
				if (nLost == 0)
					err.clear(UIAEngine.Error.SeqDiscontinuity);
				else
				{
					reportDataLoss(err.getDiscontinuityData());
				}
			}
			
			if (err.isTimeSeqOff())
				reportSeqOff (false);
			
			Error_2.setInteger (err.getCode());
			
		}
		
	}
	
	
	/**
	 * The single row written for every event; affOutput is built over this object and processInput
	 * sends affOutput.getFields() after the modules have written into it.
	 */
	DVT_AFF_Log logAFF = new DVT_AFF_Log();
	
	private RecordBuilder.Record affOutput;
	
	DataProcessor.Output outputAFF;

	public UIAPreprocessor() 
	{
		super();
		
		// The output record and channel must exist before any input arrives, so they are set up
		// here rather than in configure.
		setupDataObjs ();
	}

	
	/**
	 * Reader for the input record; its field indices stay -1 until configure(IChannelDescriptor)
	 * runs.
	 */
	UIA_IN_LOG uiaInLog = new UIA_IN_LOG();
	
	
	/**
	 * Locates the formattedMsg and rawData columns of the input channel and reads values out of
	 * the EventData held in rawData. Most accessors return 0 or null when rawData was not found.
	 */
	public class UIA_IN_LOG
	{
		int idxMessage			= -1;
		int idxRawData			= -1;

		
		/**
		 * A missing column is skipped silently and its index stays -1, which the accessors and
		 * processInput treat as absent.
		 */
		public void configure(IChannelDescriptor fmt)  throws DataModel.ConfigurationException
		{
			try { idxMessage = fmt.findField ("formattedMsg"); } catch (NoSuchFieldException e) {}
			try { idxRawData = fmt.findField ("rawData"); } catch (NoSuchFieldException e) {}

		}
		
		/**
		 * Returns the record's local timestamp, or 0 when no rawData column was configured.
		 */
		long getTime(IDataField[] data)
		{
			if (idxRawData < 0)return 0;
			
			
			return  ((EventData) data [idxRawData]).evtRec.getRecord().timestamp;
		
		}
		
		String getMaster(IDataField[] data)
		{
			if (idxRawData < 0) return null;
			
			return ((EventData) data [idxRawData]).evtRec.getRecord().master;
		}
		
		String getModule (IDataField[] data)
		{
			if (idxRawData < 0) return null;
			
			return ((EventData) data [idxRawData]).evtRec.getRecord().parentModuleName;
		}
		
		String getEvent (IDataField[] data)
		{
			if (idxRawData < 0) return null;
			
			return ((EventData) data [idxRawData]).evtRec.getRecord().eventName;
		}

		byte[] getPayload (IDataField[] data)
		{
			if (idxRawData < 0) return null;
			
			return ((EventData) data [idxRawData]).evtRec.getRecord().payload;
		}
		
		/**
		 * Arguments are numbered from 1, so getArg(5, data) reads args[4]; an index of 0 or below,
		 * or beyond the argument count, returns 0, which callers cannot tell apart from a real
		 * zero. When the endpoint is known the value is passed through its lookup manager's
		 * maskHandle before being returned.
		 */
		long getArg (int idx, IDataField[] data)
		{
			if (idxRawData < 0) return 0;

			
			EventRecord record = ((EventData) data [idxRawData]).evtRec.getRecord();
			
			int numArgs=0;
			if (record.args !=null)
				numArgs = record.args.length;
		
			if (idx <= 0 || idx > numArgs) return 0;
			
		
			long argVal =  record.args [idx-1];
			
			Endpoint endpt = findEndpoint (data);

			if (endpt!=null)
			{
				argVal = endpt.getLookupManager().maskHandle(argVal);
			}

			return argVal;
		}
		
		EventData getRawData(IDataField[] data)
		{
			if (idxRawData < 0)return null;
			
			return ((EventData) data [idxRawData]);
		}

		
		/**
		 * Returns a new array holding the record's arguments, or null when there are none; unlike
		 * getArg, the values are not masked.
		 */
		long[] getArgs(IDataField[] data)
		{
			EventRecord record = ((EventData) data [idxRawData]).evtRec.getRecord();
			
			if (record.args == null || record.args.length == 0) return null;
			
			
			
			int numArgs=0;

			numArgs = record.args.length;
			
			long _args[] = new long [numArgs];
			
			for (int i=0; i<numArgs; i++)
				_args [i] = record.args[i];
			
			return _args;
		}
		


	}



	
	/**
	 * Must be called with the input format before processInput, so that rawData and formattedMsg
	 * can be located.
	 */
	public void configure(IChannelDescriptor fmt)  throws DataModel.ConfigurationException
	{
		uiaInLog.configure (fmt);
	}

	@Override
	public void configure(DataModel dm) throws DataModel.ConfigurationException
	{
		super.configure(dm);
	}
	
	public boolean configureUIA ()
	{
		return true;
	}
	
	
	/**
	 * Builds the "AFFLog" output record from logAFF, then adjusts its descriptor: LocalTime is
	 * renamed "Local Time", the eight argument columns are shown in hex and ArgBlock is renamed
	 * "Block Arg". Any column that cannot be found is skipped without error. The finished format
	 * is set on the output, which is then added to the decoder's outputs.
	 */
	private void setupDataObjs ()
	{
				affOutput = RecordBuilder.buildRecordByObj("AFFLog", logAFF);
		
		outputAFF = new DataProcessor.Output();

		ChannelDescriptor cd = affOutput.cd;
		
			
		int idx = -1;
		
		try {  idx = cd.findField("LocalTime");   cd.setFieldName(idx, "Local Time");  } catch (NoSuchFieldException e) {}


		try {  idx = cd.findField("Arg1");   
			
		// Relies on Arg1 to Arg8 being consecutive columns, so i+idx covers Arg1 through Arg8.
		for (int i=0;i<8;i++)
			cd.setDisplayFormat(IChannelDescriptor.DisplayFormat.Hex, i+idx);
		
		
		
		} catch (NoSuchFieldException e) {}
		
		try {  idx = cd.findField("ArgBlock");  cd.setFieldName(idx, "Block Arg"); } catch (NoSuchFieldException e) {}
		
		outputAFF.setFormat(cd);
		outputs.add(outputAFF);
		
	}


	/**
	 * A "Flush Buffer" discontinuity also resets the data-loss totals; every discontinuity
	 * message, that one included, is passed on to the output.
	 */
	public void processDiscontinuity(String msg)
	{
		if ("Flush Buffer".equals(msg))
			datalossSummary.reset();
		
		outputAFF.sendDiscontinuity(msg);
	}
	
	
	DatalossSummary datalossSummary= new DatalossSummary();
	
	/**
	 * Running totals of reported data loss: count is the number of loss reports and total the sum
	 * of lost elements. Both are zeroed by reset() and on a "Flush Buffer" discontinuity.
	 */
	class DatalossSummary
	{
		
		long count = 0;
		long total = 0;
		
		public void reset ()
		{
			count = 0;
			total = 0;
		}
		
		public void add (long size)
		{
			count++;
			total+=size;

		}
		
	}

	String auxMessage = "More data loss information will be available after data collection is halted.";
	/**
	 * Adds the lost-element count to the summary, and when it is non-zero sends a DataLossInfo
	 * metadata item with the fixed auxMessage text.
	 */
	void reportDataLoss (UIAEngine.Error.DiscontinuityData errData)
	{
		
		long nLost = errData.getNumLostElements();
		
		datalossSummary.add (nLost);
		
		if (nLost!= 0)
		{
			DataLossInfo datalossInfo = new DataLossInfo (1, nLost, auxMessage, false);
			sendMetadata(datalossInfo);
		}
		
	}
	
	/**
	 * Sends a WARNING status from the source "AFFPreproc"; with clear set to true the message is
	 * null, otherwise it reads "Out of Sequence Data".
	 */
	void reportSeqOff (boolean clear)
	{
		
		String message = null;
		
		if (clear == false )
			message="Out of Sequence Data";
		
		StatusInfo statusInfo = new StatusInfo(Level.WARNING, message, "AFFPreproc");
		sendMetadata(statusInfo);
	}
	
	
	/**
	 * Builds and sends one output row per input record: reset, fill from rawData, override Message
	 * from the input's formattedMsg column when it exists, set defaults, run the modules, then
	 * send. Message set here replaces the text fill took from the record, and modules that read
	 * logAFF.Message see this value.
	 */
	public void processInput(IDataField[] data)
	{
		
		
		logAFF.reset();
		
		EventData rawData = uiaInLog.getRawData (data);
		
		logAFF.fill(rawData);
		
		
		if (uiaInLog.idxMessage >= 0)
			logAFF.Message.setText( ((Label)data [uiaInLog.idxMessage]).toString());
		
		// Default class for events no module claims; the literal is the same interned "Unknown"
		// string as AFF_MOD_Unknown.
		logAFF.EventClass.setText("Unknown");
		
		//attempt to popuplate all fields
		logAFF.Data1.setText("");
		logAFF.Data2.setText("");
		
		
		// Must run after the defaults above, since modules read logAFF.Event and logAFF.Message as
		// fill left them and overwrite the defaults.
		postProcessInput (data);
		
		outputAFF.sendInput(affOutput.getFields());
		
	}
	
	/**
	 * Every module sees every event, in this order, and a later module may overwrite what an
	 * earlier one wrote. For example, an event from ti.uia.events.UIAEvt can be handled by uiaEvt
	 * and then by infoEvt, which may replace Data1 and set EventClass to Info.
	 */
	void postProcessInput (IDataField[] data)
	{
		modUiaContextChange.process(data);
		modUiaBenchmark.process(data);
		pseudoBiosSys.process(data);
		uiaLogSnapshot.process(data);
		uiaSync.process(data);
		uiaEvt.process(data);
		infoEvt.process(data);
		
	}
	
	/**
	 * Only the data-loss totals are cleared; the snapshot reassembly map in uiaLogSnapshot is
	 * kept.
	 */
	public void reset()
	{
		datalossSummary.reset();
	}
	
	/**
	 * Returns null when the record has no master; otherwise asks the raw event's parent engine for
	 * the endpoint with that master name, which may also yield null.
	 */
	Endpoint findEndpoint (IDataField[] data)
	{

		String master = uiaInLog.getMaster(data);
		
		if (master == null) return null;
		
		UIAEngine _engine = uiaInLog.getRawData(data).evtRec.getParentEngine();
		
		return _engine.getEndpoint (master); 
	}
	
	
	/**
	 * Same lookup path as findEndpoint, but returns the engine's kernel-object lookup manager for
	 * the master, used to turn handles into task, HWI and SWI names.
	 */
	KernelObjLookupManager findKobjLookup (IDataField[] data)
	{

		String master = uiaInLog.getMaster(data);
		
		if (master == null) return null;
		
		UIAEngine _engine = uiaInLog.getRawData(data).evtRec.getParentEngine();
		
		return _engine.getKobjLookupMgr (master); 
	}
	

	UiaContextChange modUiaContextChange = new UiaContextChange();

	
	/**
	 * Rewrites events from the UIA context-change modules into Task, HWI or SWI rows, with the
	 * Event shortened and the object's looked-up name in Data1.
	 */
	public class UiaContextChange extends PostProcessMod
	{

		final String Name_Base0 = "ti.uia.events.IUACtx";
		final String Name_Base ="ti.uia.events.IUIACtx";
		final String Name_Thread0 = "ti.uia.events.UAThreadCtx";
		final String Name_Thread = "ti.uia.events.UIAThreadCtx";
		final String Name_Hwi = "ti.uia.events.UIAHWICtx";
		final String Name_Swi = "ti.uia.events.UIASWICtx";
		
		final String Evt_CtxChg = "ctxChg";
		final String Evt_CtxChgWithFunc = "ctxChgWithFunc";
		final String Evt_Start = "start";
		final String Evt_Stop = "stop";
		
		
		/**
		 * Exact module-name match that returns the shared AFF_MOD constants, so process can
		 * compare the result by identity; both the "0" and plain names map to the same class, and
		 * any other module returns null.
		 */
		public String checkModuleClass (IDataField[] data)
		{
			String module = uiaInLog.getModule(data);
			
			if (module == null) return null; 
			
			if (module.compareTo(Name_Hwi) == 0)
				return AFF_MOD_Hwi;
			
			if (module.compareTo(Name_Swi)==0)
				return AFF_MOD_Swi;
			
		
			if ( (module.compareTo(Name_Thread)==0) || 
				(module.compareTo(Name_Thread0) ==0))
				return AFF_MOD_Task;
		
			
			if ( (module.compareTo(Name_Base) == 0 ) ||
			   ( module.compareTo(Name_Base0) == 0 ))
				return AFF_MOD_Unknown;

			return null;
		}

		/**
		 * Event names beginning with "ctxChg", such as "ctxChgWithFunc", become "CtxChg", while
		 * "start" and "stop" must match exactly. Anything else is returned unchanged, for example
		 * "foo" stays "foo".
		 */
		String mapEventString (String event)
		{
			String result = event;

			if (event.startsWith(Evt_CtxChg))
				result = AFF_Evt_CtxChg;
			else if (event.compareTo(Evt_Start)==0)
				result = AFF_Evt_Start;
			else if (event.compareTo(Evt_Stop)==0)
				result = AFF_Evt_Stop;
			
			return result;
		}
		
		
		/**
		 * Matches on the end of the full event name; "ctxChgWithFunc" does not end with "ctxChg",
		 * so the two tests never both succeed.
		 */
		public boolean isEventCtxChg (IDataField[] data)
		{
			String event = uiaInLog.getEvent(data);
			
			if (event == null) return false; 
			
			if (event.endsWith(Evt_CtxChg))
				return true;
			
			return false;
		}
		
		public boolean isEventCtxChgWithFunc (IDataField[] data)
		{
			String event = uiaInLog.getEvent(data);
			
			if (event == null) return false; 
			
			if (event.endsWith(Evt_CtxChgWithFunc))
				return true;
			
			return false;
		}
		

		/**
		 * Keeps only the text after the last underscore, so "X_ctxChg" becomes "ctxChg"; an
		 * underscore at index 0 is left in place. For the base class the row gets EventClass
		 * "Unknown" and the shortened Event, and nothing else. For tasks with a function the name
		 * comes from args 5 and 7, and otherwise from arg 1; HWI and SWI names come from arg 2.
		 * Data1 is null when no kernel-object lookup manager exists.
		 */
		@Override
		void process(IDataField[] data)
		{
			String ctxChgType = modUiaContextChange.checkModuleClass(data);
			
			if (ctxChgType == null)
				return;

			String inEvent = logAFF.Event.toString();
			
			int idxUnderscore = inEvent.lastIndexOf('_');
			if (idxUnderscore > 0)
				inEvent = inEvent.substring (idxUnderscore + 1, inEvent.length());
			
			logAFF.EventClass.setText(ctxChgType);
			
			logAFF.Event.setText(inEvent);
			
			KernelObjLookupManager kobjLkup = findKobjLookup (data);
			

			if (ctxChgType ==  AFF_MOD_Task)
			{
				
				//does map even if mapping is 1:1
				logAFF.Event.setText (modUiaContextChange.mapEventString(inEvent));

				String taskName = null;
					
				if ( modUiaContextChange.isEventCtxChgWithFunc(data))
				{
					if (kobjLkup!=null)
					{
						long arg5 = uiaInLog.getArg(5, data);
						long arg7 = uiaInLog.getArg(7, data);
					
						taskName = kobjLkup.lookupTaskNameEx(arg5, arg7);
				 }
				} else
				{
					if (kobjLkup!=null)
					{
						long arg1 = uiaInLog.getArg(1, data);
					
						taskName = kobjLkup.lookupTaskNameEx(arg1);
				}
			}
				
				logAFF.Data1.setText(taskName);
				}
			else if (ctxChgType ==  AFF_MOD_Hwi)
			{
				logAFF.Event.setText (modUiaContextChange.mapEventString(inEvent));

				String hwiName = null;
				
				if (kobjLkup!=null)
				{
					
					long arg2 = uiaInLog.getArg(2, data);
					
					hwiName = kobjLkup.lookupHwiName(arg2);
				}
				
				


				logAFF.Data1.setText(hwiName);
			}
			else if (ctxChgType ==  AFF_MOD_Swi)
			{
				logAFF.Event.setText (modUiaContextChange.mapEventString(inEvent));

				String swiName = null;
				
				if (kobjLkup!=null)
				{
					
					long arg2 = uiaInLog.getArg(2, data);
					
					swiName = kobjLkup.lookupSwiName(arg2);
				}
				
				logAFF.Data1.setText(swiName);
			}
		
		}
		
	}
	
	
	
	/**
	 * Base for the modules that postProcessInput calls once per event; each reads the input
	 * through uiaInLog and writes into logAFF.
	 */
	public abstract class PostProcessMod
	{
		
		abstract void process (IDataField[] data);
		
	}
	

	UiaBenchmark modUiaBenchmark = new UiaBenchmark();

	
	/**
	 * Rewrites benchmark and profile events into Start/Stop or Enter/Exit rows, with a dotted
	 * source name in Data1 built from looked-up function names, target strings and instance
	 * handles.
	 */
	public class UiaBenchmark extends PostProcessMod
	{

		
		final String Name_Base0 = "ti.uia.events.UABenchmark";
		final String Name_Base = "ti.uia.events.UIABenchmark";
		final String Name_Roundtrip = "ti.uia.events.UIARoundtrip";
	
	
		final String Evt_Start = "start";
		final String Evt_Stop = "stop";
		final String Evt_StartInstance = "startInstance";
		final String Evt_StopInstance = "stopInstance";
		final String Evt_StartInstanceWithAdrs = "startInstanceWithAdrs";
		final String Evt_StopInstanceWithAdrs = "stopInstanceWithAdrs";
		final String Evt_StartInstanceWithStr = "startInstanceWithStr";
		final String Evt_StopInstanceWithStr = "stopInstanceWithStr";

		final String Name_Base_Profile = "ti.uia.events.UIAProfile";
		final String BM_Type_Benchmark = "Benchmark";
		final String BM_Type_Profile = "Profile";
	
		final String Evt_EnterFuncWithAdrs = "enterFunctionAdrs";
		final String Evt_ExitFuncWithAdrs = "exitFunctionAdrs";
		final String Evt_EnterFuncWithName = "enterFunctionName";
		final String Evt_ExitFuncWithName = "exitFunctionName";
	
		/**
		 * Returns BM_Type_Benchmark, BM_Type_Profile or the literal "Roundtrip", or null for any
		 * other module; process makes no change to the row for "Roundtrip" events.
		 */
		public String checkModuleClass(IDataField[] data)
		{
			String module = uiaInLog.getModule(data);
			
			if (module == null) return null; 

			if ((module.compareTo(Name_Base) == 0 ) ||
			   ( module.compareTo(Name_Base0) == 0 ))
				return BM_Type_Benchmark;
			
			if (module.compareTo(Name_Roundtrip)==0)
				return "Roundtrip";
	
			if (module.compareTo(Name_Base_Profile)==0)
				return BM_Type_Profile;
			
			return null;
		}
		
		//class to hold information about event parameters.
		public class Parm
		{
		
			final String NameSeparator = ".";
			
			public String module;
			public String event;
			
			public String instance;
			
			public String arg1;
			public String arg2;
			public String arg3;
			public String arg4;


			String source = "";
			
			/**
			 * Null items are skipped, and a dot is added only when source already has text: ""
			 * then "f()" gives "f()", and then "1a" gives "f().1a".
			 */
			void addSourceItem (String item)
			{
				if (item == null)
					return;
				
				if (source.length () > 0)
					source = source + NameSeparator;
				
				source = source + item;

			}
			

			/**
			 * Rebuilds source from scratch in the order module, arg1, instance, arg2, arg3, arg4.
			 * A null instance forces the module in, so module "Unknown" alone gives "Unknown",
			 * while module FUNC, arg1 "f()" and instance "1a" with includeModule false give
			 * "f().1a".
			 */
			public String constructFullSourceName (boolean includeModule)
			{
				if (instance == null)
					includeModule =true;
				
				source = "";
				
				if (includeModule)
					addSourceItem (module);
				
				addSourceItem (arg1);
				addSourceItem (instance);
				addSourceItem (arg2);
				addSourceItem (arg3);
				addSourceItem (arg4);
				

				return source;
			}

			
			void setEventStart ()
			{
				event = AFF_Evt_Start;
			}
			
			void setEventStop ()
			{
				event = AFF_Evt_Stop;
			}

			void setEventEnter ()
			{
				event = AFF_Evt_Enter;
			}

			void setEventExit ()
			{
				event = AFF_Evt_Exit;
			}

			/**
			 * Cuts the target string at the first colon when one appears after index 0, otherwise
			 * at the first space after index 0, so "abc:def" and "abc def" both give "abc". A
			 * result of "func" in any case becomes FUNC, and a null lookup leaves module null.
			 */
			public String extractModule(Endpoint endpt, long handle)
			{
				DefaultLookupManager lookupMgr = endpt.getLookupManager(); 
				
				
				String targetString=lookupMgr.lookupTargetStringEx (handle);


				if (targetString != null)
				{
					int idxColon = targetString.indexOf (':');
					if (idxColon > 0)
						targetString = targetString.substring(0, idxColon);
					else
					{
						int idxSpace = targetString.indexOf (' ');
						if (idxSpace>0)
							targetString = targetString.substring(0, idxSpace);
					}
				}
				
				if (targetString != null && targetString.compareToIgnoreCase("func") == 0)
					targetString = AFF_MOD_Func;
				
				module = targetString;
				
				
				return module;
			}
			
			
			/**
			 * Masks the handle and stores it as lower-case hex with no prefix; 26 becomes "1a".
			 */
			public String extractInstance (Endpoint endpt, long handle)
			{
				handle = endpt.getLookupManager().maskHandle(handle);
	
				instance=Long.toHexString (handle);
				
				return instance;
			}
			
			/**
			 * Stores the looked-up function name with "()" appended in arg1 and sets module to
			 * FUNC.
			 */
			public String extractFunction (Endpoint endpt, long handle)
			{
				DefaultLookupManager lookupMgr = endpt.getLookupManager(); 
			

				String funcName = lookupMgr.lookupFunctionName(handle);
				
				arg1 = funcName + "()";
				
				module = AFF_MOD_Func;
				
				return arg1;
			}

			public String extractTargetString (Endpoint endpt, long handle)
			{
				DefaultLookupManager lookupMgr = endpt.getLookupManager(); 
		
				String str = lookupMgr.lookupTargetStringEx(handle);
				
				arg1 = str;
				
				return arg1;
			}
			
			/**
			 * The first argument, masked, is a handle whose target string is used as a printf
			 * format; the remaining arguments are cut to int and fed to PrintfFormatter. For
			 * example args {h, 5, 7} format the string for h with 5 and 7. Returns null when the
			 * record has no arguments; the source field is not touched.
			 */
			public String constructSource (Endpoint endpt, IDataField[] data)
			{
				DefaultLookupManager lookupMgr = endpt.getLookupManager(); 
			
				long [] args = uiaInLog.getArgs(data);

				if (args == null || args.length == 0)
				return null;

				long handle = endpt.getLookupManager().maskHandle(args[0]);
	
				String fmtStr=lookupMgr.lookupTargetStringEx(handle);

						//copy args into an int array for printf
				int [] printfArgs = new int [args.length - 1];
				
				for (int i=0; i< printfArgs.length;i++)
					printfArgs [i] =  (int)args [i+1];
			
			
				return PrintfFormatter.printf (fmtStr, printfArgs, endpt);
			}
			
			
			/**
			 * Resets source and joins the two strings with a dot, skipping nulls: ("f()", null)
			 * gives "f()" and ("f()", "1a") gives "f().1a".
			 */
			public String constructSource2Args (Endpoint endpt, String str1, String str2)
			{
				source = "";
				
				addSourceItem(str1);
				addSourceItem(str2);

				return source;
			}
		}
		

		/**
		 * Profile events support four Enter/Exit forms; Data1 holds the function name, followed by
		 * the instance when the masked arg1 is non-zero, and any other profile event leaves the
		 * row untouched. Benchmark start and stop put printf-formatted text in Data1; the instance
		 * forms fill a Parm and fall through to the common output below. Given
		 * startInstanceWithAdrs with arg2 26 and an arg3 naming f, Data1 is "f().1a", Data2 is
		 * "f()" and EventClass is FUNC.
		 */
		@Override
		public void process(IDataField[] data)
		{
			String benchmarkType = modUiaBenchmark.checkModuleClass(data);
			
			if (benchmarkType == null)
				return;
			
			Endpoint endpt = findEndpoint (data);

			String inEvent = logAFF.Event.toString();
			
			long arg1 = uiaInLog.getArg(1, data);
			long arg2 = uiaInLog.getArg(2, data);
			long arg3 = uiaInLog.getArg(3, data);
	
		
			Parm parm = new Parm();
			// Runs for every recognised event before the event name is checked; the plain instance
			// forms keep the module found here as their EventClass, while other branches overwrite
			// it.
			parm.extractModule(endpt, arg1); //module is first arg for all events.
			
			int idxUnderscore = inEvent.lastIndexOf('_');
			if (idxUnderscore > 0) 
				inEvent= inEvent.substring (idxUnderscore + 1, inEvent.length());

			
			if (benchmarkType == BM_Type_Profile)
			{
				if (inEvent.compareToIgnoreCase(Evt_EnterFuncWithAdrs) == 0)
				{
					logAFF.Event.setText(AFF_Evt_Enter);
					logAFF.EventClass.setText(AFF_MOD_Func);
					logAFF.Data2.setText(null);
					
					String strInstance = null;
					if (endpt.getLookupManager().maskHandle(arg1) != 0)
						strInstance = parm.extractInstance(endpt, arg1); 
					
					String strFunction = parm.extractFunction(endpt, arg2);
					
					logAFF.Data1.setText(parm.constructSource2Args(endpt, strFunction, strInstance));
					
				}
				else if (inEvent.compareToIgnoreCase(Evt_ExitFuncWithAdrs) == 0)
				{
					logAFF.Event.setText(AFF_Evt_Exit);
					logAFF.EventClass.setText(AFF_MOD_Func);
					logAFF.Data2.setText(null);
					
					String strInstance = null;
					if (endpt.getLookupManager().maskHandle(arg1) != 0)
						strInstance = parm.extractInstance(endpt, arg1); 
					
					
					String strFunction = parm.extractFunction(endpt, arg2);
					
				logAFF.Data1.setText(parm.constructSource2Args(endpt, strFunction, strInstance));
				} else
				if (inEvent.compareToIgnoreCase(Evt_EnterFuncWithName) == 0)
				{	
					logAFF.Event.setText(AFF_Evt_Enter);
					logAFF.EventClass.setText(AFF_MOD_Func);
					logAFF.Data2.setText(null);

					
					String strInstance = null;
					if (endpt.getLookupManager().maskHandle(arg1) != 0)
						strInstance = parm.extractInstance(endpt, arg1); 

					
					
					String strFunction = parm.extractTargetString(endpt, arg2);

					strFunction = strFunction + "()";

					logAFF.Data1.setText(parm.constructSource2Args(endpt, strFunction, strInstance));
				
				} else
				if (inEvent.compareToIgnoreCase(Evt_ExitFuncWithName) == 0)
				{	
					logAFF.Event.setText(AFF_Evt_Exit);
					logAFF.EventClass.setText(AFF_MOD_Func);
					logAFF.Data2.setText(null);

					
					String strInstance = null;
					if (endpt.getLookupManager().maskHandle(arg1) != 0)
						strInstance = parm.extractInstance(endpt, arg1); 

					String strFunction = parm.extractTargetString(endpt, arg2);

					strFunction = strFunction + "()";
					
					logAFF.Data1.setText(parm.constructSource2Args(endpt, strFunction, strInstance));
				}
				
				return;
			}
			else
			if (benchmarkType != BM_Type_Benchmark)
				return;
			
				
			 
			// Unrecognised benchmark events end with Event and EventClass "Unknown" and, since no
			// instance is set, Data1 "Unknown".
			if (inEvent.compareToIgnoreCase(Evt_Start) == 0)
			{
				logAFF.Event.setText(AFF_Evt_Start);
				
				logAFF.Data1.setText(parm.constructSource (endpt, data));

				logAFF.EventClass.setText(null);
				logAFF.Data2.setText(null);
				
				return;
			} else
				if (inEvent.compareToIgnoreCase(Evt_Stop) == 0)
				{
					logAFF.Event.setText(AFF_Evt_Stop);
					logAFF.Data1.setText(parm.constructSource (endpt, data));
					logAFF.EventClass.setText(null);
					logAFF.Data2.setText(null);
					
					return;
				} else
				if (inEvent.compareToIgnoreCase(Evt_StartInstance) == 0)
				{
					parm.setEventStart();
					parm.extractInstance(endpt, arg2); 
				} else
				if (inEvent.compareToIgnoreCase(Evt_StopInstance) == 0)
				{
					parm.setEventStop();
					parm.extractInstance(endpt, arg2); 
				} else
				if (inEvent.compareToIgnoreCase(Evt_StartInstanceWithAdrs) == 0)
				{
					parm.setEventStart();
					parm.extractInstance(endpt, arg2);
					parm.extractFunction(endpt, arg3);
				} else
				if (inEvent.compareToIgnoreCase(Evt_StopInstanceWithAdrs) == 0)
				{
					parm.setEventStop();
					parm.extractInstance(endpt, arg2);
					parm.extractFunction(endpt, arg3);
				} else
				if (inEvent.compareToIgnoreCase(Evt_StartInstanceWithStr) == 0)
				{
					parm.setEventStart();
					parm.extractInstance(endpt, arg2);
					parm.extractTargetString(endpt, arg3);
					parm.module = AFF_MOD_Func;
				} else
				if (inEvent.compareToIgnoreCase(Evt_StopInstanceWithStr) == 0)
				{
					parm.setEventStop();
					parm.extractInstance(endpt, arg2);
					parm.extractTargetString(endpt, arg3);
					parm.module = AFF_MOD_Func;
				} else
				{
					parm.module = AFF_MOD_Unknown;
					parm.event = AFF_Evt_Unknown;
				}
			
			logAFF.Event.setText(parm.event);
			logAFF.EventClass.setText(parm.module);
			logAFF.Data1.setText(parm.constructFullSourceName(false/*include module*/));
			logAFF.Data2.setText(parm.arg1);
	
		
			
		}
		
		
	}
	
	
	PseudoBiosSys pseudoBiosSys= new PseudoBiosSys();
	
	
	/**
	 * Recasts SYS/BIOS kernel events from Task, Swi, Hwi and the Load modules in the shape of UIA
	 * context-change rows, pointing Module at "_"-prefixed copies of the UIA context module names.
	 */
	class PseudoBiosSys extends PostProcessMod
	{

		final String Name_Base = "ti.sysbios";
		
		final String Name_Base_Load = "ti.sysbios.utils.Load";
		final String Name_Base_Load2 = "ti.sysbios.utils.LoadCPU";

		final String Name_Base_Tsk = "ti.sysbios.knl.Task";
		final String Name_Base_Swi = "ti.sysbios.knl.Swi";
		final String Name_Base_Hwi_Pattern = "ti.sysbios.family(.\\w+)+.Hwi";
		final String Name_Base_RtaSupport = "ti.sysbios.rta.SupportLogger";
		
		final String PseudoPrefix = "_";
		
		
		/**
		 * Built from modUiaContextChange's names in the constructor; this works only because
		 * modUiaContextChange is declared, and so initialised, before pseudoBiosSys in the
		 * enclosing class.
		 */
		final String PMod_UIAThreadCtx;
		final String PMod_UIAHwiCtx;
		final String PMod_UIASwiCtx;
		

		PseudoBiosSys()
		{
			PMod_UIAThreadCtx =PseudoPrefix + modUiaContextChange.Name_Thread; 
			PMod_UIAHwiCtx =PseudoPrefix + modUiaContextChange.Name_Hwi;
			PMod_UIASwiCtx =PseudoPrefix + modUiaContextChange.Name_Swi;
			
		}
		
		/**
		 * Rejects anything outside "ti.sysbios" first, then matches the Task, Swi and Load names
		 * exactly. HWI modules match the pattern, for example "ti.sysbios.family.c64p.Hwi". The
		 * shared AFF_MOD constants are returned so process can compare by identity.
		 */
		public String checkModuleClass(IDataField[] data)
		{
			String module = uiaInLog.getModule(data);
			
			if (module == null) return null; 
			
			if (module.startsWith(Name_Base) == false) 
				return null;
			
			if (module.compareTo(Name_Base_Tsk) == 0)
				return AFF_MOD_Task;
			
			if (module.compareTo(Name_Base_Swi) == 0)
				return AFF_MOD_Swi;
			
			if ((module.compareTo(Name_Base_Load) ==0 ) || 
			   (module.compareTo(Name_Base_Load2) ==0))
				return AFF_MOD_Load;
			
			if (Pattern.matches(Name_Base_Hwi_Pattern, module))
				return AFF_MOD_Hwi;
			
			return null;
		}
		
		
		@Override
		void process(IDataField[] data)
		{
			String module = checkModuleClass(data);
			
			if (module == null) return;
			
			if (module == AFF_MOD_Load)
			{
				processLoad (data);
				return;
			}
			
			if (module == AFF_MOD_Task)
			{
				processTask (data);
				return;
			}
			
			if (module == AFF_MOD_Swi)
			{
				processSwi(data);
				return;
			}
			if (module == AFF_MOD_Hwi)
			{
				processHwi(data);
				return;
			}

		}
		
		/**
		 * CPU load events carry the percentage itself in arg1; HWI, SWI and task events carry busy
		 * time and total time, with load = busy/total*100, so 250 and 1000 give "25.00". A total
		 * of zero gives "Infinity", or "NaN" when both are zero. An unmatched event still gets
		 * Event "Load" and Data2 "0.00".
		 */
		private void processLoad (IDataField[] data)
		{
			final String Evt_cpuLoad = "LS_cpuLoad";
			final String Evt_hwiLoad = "LS_hwiLoad";
			final String Evt_swiLoad = "LS_swiLoad";
			final String Evt_taskLoad = "LS_taskLoad";
		
			KernelObjLookupManager kobjLkup = findKobjLookup (data);
			
			String inEvent = logAFF.Event.toString();
		
			String strLoad = null;
			
			double cpuTime=0;
			double totalTime=100;
			double load = 0;
			
			// inEvent was read above, so overwriting Event here does not affect the suffix tests
			// that follow.
			logAFF.Event.setText (AFF_Evt_Load);
			
			if (inEvent.endsWith (Evt_cpuLoad))
			{
				logAFF.Data1.setText(AFF_MOD_Cpu);
				logAFF.EventClass.setText(AFF_MOD_Cpu);
				
				long arg1 = uiaInLog.getArg(1, data);
				
				load= arg1;
				cpuTime = load;
				totalTime = 100.0;
				
				Formatter formatter = new Formatter ();
				strLoad = formatter.format( "%3.2f", load).toString();
				formatter.close();
				
				logAFF.Data2.setText(strLoad);
				

				
				// For CPU load, any text after "ERROR:" in the message, trimmed, replaces the
				// whole message; "x ERROR: late" becomes "late".
				String msgLoad = logAFF.Message.toString();
				
				if (msgLoad !=null)
				{
					final String msgERROR = "ERROR:";
					int errIdx = msgLoad.indexOf(msgERROR);
					
					if (errIdx >= 0)
					{
						msgLoad = msgLoad.substring(errIdx + msgERROR.length()).trim();
						logAFF.Message.setText(msgLoad);
					}
				}
				
			} else
			{
				if (inEvent.endsWith (Evt_hwiLoad))
				{
					
					logAFF.Data1.setText(AFF_MOD_Hwi);
					logAFF.EventClass.setText(AFF_MOD_Hwi);
					
					long arg1 = uiaInLog.getArg(1, data);
					long arg2 = uiaInLog.getArg(2, data);
		
					cpuTime = arg1;
					totalTime = arg2;
					load = (cpuTime/totalTime)*100;
					
				} else 
					if (inEvent.endsWith (Evt_swiLoad))
					{
						logAFF.Data1.setText(AFF_MOD_Swi);
						logAFF.EventClass.setText(AFF_MOD_Swi);
					
						long arg1 = uiaInLog.getArg(1, data);
						long arg2 = uiaInLog.getArg(2, data);
			
						cpuTime = arg1;
						totalTime = arg2;
						load = (cpuTime/totalTime)*100;
					} else 
						if (inEvent.endsWith (Evt_taskLoad))
						{
							// Task load uses arg1 and arg4 to look up the task name, and arg2 and
							// arg3 as busy and total time.
							logAFF.EventClass.setText(AFF_MOD_Task);
							
							String taskName=null;
							
							long arg1 = uiaInLog.getArg(1, data);
							long arg2 = uiaInLog.getArg(2, data);
							long arg3 = uiaInLog.getArg(3, data);
							long arg4 = uiaInLog.getArg(4, data);
				
							if (kobjLkup!=null)
								taskName = kobjLkup.lookupTaskNameEx(arg1, arg4);
					
							logAFF.Data1.setText (taskName);
							
							cpuTime = arg2;
							totalTime = arg3;
							load = (cpuTime/totalTime)*100;
						}
				
				
				      Formatter formatter = new Formatter ();
				strLoad = formatter.format ("%3.2f", load).toString();

				logAFF.Data2.setText (strLoad);

			}
			
		}
		

		/**
		 * A switch event becomes a thread context change named from arg3 and arg4; the other
		 * listed events keep their Event and Module and only get Data1 named from arg1 and arg2.
		 * When no kernel-object lookup manager exists, the name is the handle in hex.
		 */
		private void processTask (IDataField[] data)
		{
			final String Evt_Switch = "LM_switch";
			final String Evt_Sleep = "LM_sleep";
			final String Evt_Yield = "LM_yield";
			final String Evt_Ready = "LD_ready";
			final String Evt_Block = "LD_block";
			final String Evt_Exit = "LD_exit";
			final String Evt_SetPri = "LM_setPri";
			 
			KernelObjLookupManager kobjLkup = findKobjLookup (data);
			
			String inEvent = logAFF.Event.toString();
		
			
			
			if (inEvent.endsWith (Evt_Switch))
			{
				logAFF.Module.setText (PMod_UIAThreadCtx);
				logAFF.EventClass.setText (AFF_MOD_Task);
				logAFF.Event.setText (AFF_Evt_CtxChg);
				
				long handle = uiaInLog.getArg(3, data);
				long func = uiaInLog.getArg(4, data);
				String tskName = Long.toHexString (handle);
				
				if (kobjLkup!=null)
					tskName = kobjLkup.lookupTaskNameEx(handle, func);
				
				logAFF.Data1.setText (tskName);
				
			} else if (
					inEvent.endsWith (Evt_Sleep) ||
					inEvent.endsWith (Evt_Yield) ||
					inEvent.endsWith (Evt_Ready) ||
					inEvent.endsWith (Evt_Block) ||
					inEvent.endsWith (Evt_SetPri) ||
					inEvent.endsWith (Evt_Exit)
					)
				{
					
					long handle = uiaInLog.getArg(1, data);
					long func = uiaInLog.getArg(2, data);
					
					String tskName = Long.toHexString (handle);
					
					if (kobjLkup!=null)
						tskName = kobjLkup.lookupTaskNameEx(handle, func);
					
					logAFF.Data1.setText (tskName);
					
				}
			
		}
			

		/**
		 * Begin and post events look up the SWI name from handle and function (args 1 and 2),
		 * while end uses the handle alone; each becomes a SWI context row with Start, Stop or
		 * Post, or the handle in hex when no lookup manager exists.
		 */
		private void processSwi (IDataField[] data)
		{
			final String Evt_Post = "LM_post";
			final String Evt_Begin = "LM_begin";
			final String Evt_End = "LD_end";
			
			
			KernelObjLookupManager kobjLkup = findKobjLookup (data);
			
			String inEvent = logAFF.Event.toString();
		
			if (inEvent.endsWith (Evt_Begin))
			{
				logAFF.Module.setText (PMod_UIASwiCtx);
				logAFF.EventClass.setText (AFF_MOD_Swi);
				logAFF.Event.setText (AFF_Evt_Start);
				
				long handle = uiaInLog.getArg(1, data);
				long func = uiaInLog.getArg(2, data);
				String swiName = Long.toHexString (handle);
				
				if (kobjLkup!=null)
					swiName = kobjLkup.lookupSwiName(handle, func);
				
				logAFF.Data1.setText (swiName);
			} else
			if (inEvent.endsWith (Evt_End))
			{
				logAFF.Module.setText (PMod_UIASwiCtx);
				logAFF.EventClass.setText (AFF_MOD_Swi);
				logAFF.Event.setText (AFF_Evt_Stop);
				
				long handle = uiaInLog.getArg(1, data);
				
				String swiName = Long.toHexString (handle);
				
				if (kobjLkup!=null)
					swiName = kobjLkup.lookupSwiName(handle);
				
				logAFF.Data1.setText (swiName);
				
			} else
				if (inEvent.endsWith (Evt_Post))
				{
					logAFF.Module.setText (PMod_UIASwiCtx);
					logAFF.EventClass.setText (AFF_MOD_Swi);
					logAFF.Event.setText (AFF_Evt_Post);
				
					long handle = uiaInLog.getArg(1, data);
					long func = uiaInLog.getArg(2, data);
					
					String swiName = Long.toHexString (handle);
					
					if (kobjLkup!=null)
						swiName = kobjLkup.lookupSwiName(handle, func);
				
					logAFF.Data1.setText (swiName);
				}


		}
		
		
		/**
		 * Mirrors processSwi for HWI: begin becomes Start with a name from args 1 and 2, end
		 * becomes Stop with a name from arg 1, and other events are left as they are.
		 */
		private void processHwi (IDataField[] data)
		{
			final String Evt_Begin = "LM_begin";
			final String Evt_End = "LD_end";
		
			
			KernelObjLookupManager kobjLkup = findKobjLookup (data);
			
			
			String inEvent = logAFF.Event.toString();
		
			
			if (inEvent.endsWith (Evt_Begin))
			{
				logAFF.Module.setText (PMod_UIAHwiCtx);
				logAFF.EventClass.setText (AFF_MOD_Hwi);
				logAFF.Event.setText (AFF_Evt_Start);
				
				long handle = uiaInLog.getArg(1, data);
				long func = uiaInLog.getArg(2, data);
				
				
				String hwiName = Long.toHexString (handle);
				
				if (kobjLkup!=null)
					hwiName = kobjLkup.lookupHwiName(handle, func);
				
				logAFF.Data1.setText (hwiName);
			} else
			if (inEvent.endsWith (Evt_End))
			{
				logAFF.Module.setText (PMod_UIAHwiCtx);
				logAFF.EventClass.setText (AFF_MOD_Hwi);
				logAFF.Event.setText (AFF_Evt_Stop);
				
				long handle = uiaInLog.getArg(1, data);
				
				String hwiName = Long.toHexString (handle);
				
				if (kobjLkup!=null)
					hwiName = kobjLkup.lookupHwiName(handle);
				
				logAFF.Data1.setText (hwiName);
				
			}
			
			
		}
	}

	
	UiaLogSnapshot uiaLogSnapshot = new UiaLogSnapshot();

	/**
	 * Handles UIA snapshot events: string-on-heap, name-of-reference and memory-range blocks. A
	 * block that arrives split over several events is reassembled and reported only once it is
	 * complete.
	 */
	class UiaLogSnapshot extends PostProcessMod
	{
		final String Name_Base = "ti.uia.events.UIASnapshot";
		
		final String Evt_StringOnHeap = "stringOnHeap";
		final String Evt_NameOfReference = "nameOfReference";
		final String Evt_MemoryRange = "memoryRange";
		
		Snapshots snapshots = new Snapshots ();
		
		public String checkModuleClass(IDataField[] data)
		{
			String module = uiaInLog.getModule(data);
			
			if (module == null) return null; 
			
			if (module.compareTo(Name_Base) == 0)
				return "UIASnapshot";

			
			
			return null;
		}

		/**
		 * Copies len bytes starting at offset, shortened to what the payload holds: a 40-byte
		 * payload with offset 24 and len 32 yields 16 bytes. The payload must be non-null and
		 * longer than offset.
		 */
		public byte[] extractBlock(byte[] payload, int offset, int len)
		{
			len = Math.min(len, payload.length-offset);
			
			byte[] result = new byte[len];
			
			System.arraycopy(payload, offset, result, 0, len);
			
			return result;
			
		}

	/**
	 * Holds the snapshots being reassembled, keyed by endpoint destination ID and snapshot ID.
	 */
	class  Snapshots
		{

			/**
			 * One block under reassembly: a private copy of the first piece's arguments, a buffer
			 * of blkSize bytes, and the count of bytes filled so far.
			 */
			class Snapshot
			{
				SnapshotArgs args;
				byte[] ssblk;
				int ssblkLen = 0;
				
				/**
				 * Copies the arguments so later changes to the caller's object do not alter this
				 * entry, allocates the buffer, then stores the first piece.
				 */
				public Snapshot (SnapshotArgs args)
				{
					if (args==null)
					{
						args=null;
						return;
					}
					
					this.args = new SnapshotArgs();
					this.args.copy(args);
					
					rewind();

					append (this.args);
				}
				
				/**
				 * A piece from another endpoint or snapshot ID is ignored and reported as done.
				 * Bytes that would run past blkSize are treated as padding and cut off: with
				 * blkSize 10, wordSize 4, 8 bytes held and a 4-byte piece, 2 bytes are dropped.
				 * This also lowers the caller's partialBlkSize. Returns true once the buffer is
				 * full.
				 */
				public boolean append (SnapshotArgs partial)
				{
					assert (args.endpt.getDestID() == partial.endpt.getDestID());
					assert (args.id == partial.id);
					
					if ((args.endpt.getDestID() != partial.endpt.getDestID()) || 
							args.id != partial.id)
						
						return true;
					
					
					if (ssblkLen + partial.partialBlkSize > args.blkSize)
					{
						int apad = (int)( ssblkLen + partial.partialBlkSize - args.blkSize);
						int epad = args.wordSize - ( (int) args.blkSize) % args.wordSize;
					
						assert (epad==apad);
						partial.partialBlkSize -=apad;
					}
					
					System.arraycopy(partial.blk, 0, ssblk, ssblkLen, (int) partial.partialBlkSize);
					
					ssblkLen+=partial.partialBlkSize;
					
					
					//done
					if (ssblkLen >= args.blkSize)
						return true;

					//not done
					return false;
					
					
				}
				
			
				/**
				 * Discards any collected bytes by allocating a fresh blkSize buffer, so a
				 * restarted snapshot begins empty.
				 */
				public void rewind ()
				{
					ssblk = new byte [(int) args.blkSize];
					ssblkLen = 0;
				}
				
				public boolean isPartial()
				{
					return (ssblkLen < args.blkSize);
				}
			}
			
			TreeMap <Integer, Snapshot> list = new TreeMap <Integer, Snapshot>();
			
			Snapshot find (SnapshotArgs args)
			{
				
				Snapshot ss = null;
				
				if (args == null || args.endpt == null)
					return null;
				
				int key = constructKey (args.endpt.getDestID(), (int) args.id);
				
				ss= list.get(key);
				
				return ss;	
			}
			
			/**
			 * Returns the existing entry for the same key after resetting it with the new
			 * arguments, which drops earlier pieces but does not append this one; otherwise it
			 * creates and stores a new entry holding this piece.
			 */
			Snapshot create (SnapshotArgs args)
			{
				if (args == null || args.endpt == null)
					return null;
				
				Snapshot ss = find (args);
				
				if (ss == null)
				{
					ss = new Snapshot (args);
					int key = constructKey (args);
					list.put(key, ss);
					
				} else
				{
					ss.args.copy(args);
					ss.rewind();
				}
				
				return ss;
			}
			
			public void remove (Snapshot ss)
			{
				int key = constructKey (ss.args);
				list.remove(key);
			}
			
			public void remove (SnapshotArgs args)
			{
				
				if (args == null || args.endpt == null)
					return;
				
			// constructKey throws only for missing arguments or endpoint, which the check above
			// already excludes.
			try { 
				int key = constructKey (args);
				list.remove(key); } 
			catch (IllegalArgumentException e) {;}
		
			}
			
			int constructKey (SnapshotArgs args) throws IllegalArgumentException
			{
				if (args == null || args.endpt == null)
					throw new IllegalArgumentException ();
				
				int key = constructKey (args.endpt.getDestID(), (int)args.id);
				
				return key;
			}
			
			/**
			 * Packs the low 16 bits of each ID into one int: endpoint 3 and snapshot 0x12 give
			 * 0x00030012, so IDs that differ only above bit 15 share a key.
			 */
			int constructKey (int endptID, int snapshotID)
			{
				snapshotID = snapshotID & 0xFFFF;
				endptID = endptID & 0xFFFF;
				
				return (endptID << 16) | (snapshotID);
		
			}
		}
		
		
		/**
		 * Decoded arguments of one snapshot event: ID, address, total block size, the size of this
		 * piece and its bytes. wordSize defaults to 4 bytes unless an endpoint supplies its own.
		 */
		class SnapshotArgs
		{
			long filePtr = 0;
			long lineNo = 0;
			long id = -1;
			long addr = 0;
			long blkSize = 0;
			long partialBlkSize=0;
			
			
			byte[] blk = null;
			
			Endpoint endpt = null;
			int wordSize = 4;
			
			public SnapshotArgs ()
			{}
			
			public SnapshotArgs (Endpoint endpt, IDataField[] data)
			{
				this.endpt = endpt;
				
				if (endpt!=null)
					wordSize = endpt.getMetaModel().getWordSize();
				
				read (data);
					
			}

			
			public SnapshotArgs (IDataField[] data)
			{
				endpt = findEndpoint (data);
				
				if (endpt!=null)
					wordSize = endpt.getMetaModel().getWordSize();
				
				
				read (data);
					
				
			}
			
			/**
			 * arg3 is the snapshot ID and arg4 the address; arg5 packs the total size in its low
			 * 16 bits and this piece's size in the high 16 bits, so 0x00100040 means a 64-byte
			 * block sent as 16 bytes. A piece larger than the block is clamped to it. The bytes
			 * are taken from the payload starting 6 words in, which is 24 bytes for 4-byte words.
			 */
			void read (IDataField[] data)
			{
				int offset = 6*wordSize; 
				
				
				id = uiaInLog.getArg(3, data);
				addr = uiaInLog.getArg(4, data);
				blkSize = uiaInLog.getArg(5, data) & 0xFFFF;
				
				partialBlkSize = (uiaInLog.getArg(5, data) >> 16) & 0xFFFF;

				if (endpt!= null)
				{
					id = endpt.getLookupManager().maskHandle(id);
					addr = endpt.getLookupManager().maskHandle(addr);
				}
				
				if (partialBlkSize > blkSize)
				{
					int epad = wordSize - ( (int) blkSize) % wordSize;
					int apad = (int) (partialBlkSize - blkSize);
				
					assert (epad == apad);
				
					partialBlkSize = blkSize;
				}
				
				
				byte[] payload = uiaInLog.getPayload (data);
				
				 blk = extractBlock(payload, offset, (int) partialBlkSize);
				
			}

			/**
			 * True when this event carries only part of the block.
			 */
			boolean isPartial()
			{
				return (partialBlkSize < blkSize);
			}
			
			/**
			 * Field-by-field copy; blk is copied by reference, so both objects share the same byte
			 * array.
			 */
			void copy (SnapshotArgs src)
			{
				addr =src.addr;
				blk =src.blk;
				blkSize =src.blkSize;
				endpt =src.endpt;
				filePtr =src.filePtr;
				id =src.id;
				lineNo =src.lineNo;
				partialBlkSize =src.partialBlkSize;
				
				wordSize = src.wordSize;
			}
			
			@Override
			protected SnapshotArgs clone() 
			{
				SnapshotArgs newObj = new SnapshotArgs ();
				newObj.copy(this);
				return newObj;
			}

			
		}
		
	

		/**
		 * A complete block is handled at once; a partial one is added to an existing entry, or
		 * starts a new one, and is reported only when the entry is full, after which it is removed
		 * from the map. Rows for pieces in between keep Data1 and Data2 empty and ArgBlock unset.
		 * String and reference blocks are also registered with the endpoint's lookup manager,
		 * whose returned string goes to Data2.
		 */
		@Override
		public void process(IDataField[] data)
		{
			String module = checkModuleClass(data);
			if (module == null) return;
			
			Endpoint endpt = findEndpoint (data);
			String inEvent = logAFF.Event.toString();
		
			// Built for every snapshot-module event, including ones that match none of the three
			// event names below.
			SnapshotArgs args = new SnapshotArgs (data);
			
			
			if (inEvent.endsWith (Evt_StringOnHeap))
			{
				
				if (args.isPartial() == false)
				{
					String str=endpt.getLookupManager().addStringLookup(args.id, args.addr, args.blk);
					logAFF.Data1.setText(Long.toHexString(args.addr));
					logAFF.Data2.setText(str);
				
					logAFF.ArgBlock.setUByteArray(args.blk);

				}
				else
				{
					
					Snapshots.Snapshot ss = snapshots.find(args);
					
					
					if (ss != null)
					{
						ss.append(args);
					}
					else
					{
						ss = snapshots.create(args);
						
					}
					
					
					if (ss.isPartial() == false)
					{
						String str=endpt.getLookupManager().addStringLookup(ss.args.id, ss.args.addr, ss.ssblk);
						logAFF.Data1.setText(Long.toHexString(ss.args.addr));
						logAFF.Data2.setText(str);
					
						logAFF.ArgBlock.setUByteArray(ss.ssblk);
						
						snapshots.remove(ss);
						
					}
					
				
				}
			
			
			} else
				if (inEvent.endsWith (Evt_NameOfReference))
				{
					
					if (args.isPartial() == false)
					{
						String str=endpt.getLookupManager().addRefLookup(args.id, args.blk);
					
						logAFF.Data1.setText(Long.toString(args.id));
						logAFF.Data2.setText(str);
					
						logAFF.ArgBlock.setUByteArray(args.blk);
					}
					else
					{
						Snapshots.Snapshot ss = snapshots.find(args);
						
						if (ss != null)
						{
							ss.append(args);
						}
						else
						{
							ss = snapshots.create(args);
							
						}
						
						if (ss.isPartial() == false)
						{
							String str=endpt.getLookupManager().addRefLookup(ss.args.id, ss.ssblk);
							logAFF.Data1.setText	(Long.toString(ss.args.id));
							logAFF.Data2.setText(str);
							
							logAFF.ArgBlock.setUByteArray(ss.ssblk);
							
							snapshots.remove(ss);
							
						}
						
					}
				
				} else 
					if (inEvent.endsWith (Evt_MemoryRange))
					{
						
						if (args.isPartial() == false)
						{
							logAFF.Data1.setText	(Long.toString(args.id));
							logAFF.Data2.setText(Long.toHexString(args.addr));
							
							logAFF.ArgBlock.setUByteArray(args.blk);
						}
						else
						{
							Snapshots.Snapshot ss = snapshots.find(args);
							
							if (ss != null)
							{
								ss.append(args);
							}
							else
							{
								ss = snapshots.create(args);
								
							}
							
							if (ss.isPartial() == false)
							{
							
							
								logAFF.Data1.setText(Long.toString(ss.args.id));
								logAFF.Data2.setText(Long.toHexString(ss.args.addr));
								
								logAFF.ArgBlock.setUByteArray(ss.ssblk);

								snapshots.remove(ss);
							}
							
						}
				
					}


			
		}
		
		
	}
	
	@Override
	public void onDetached() 
	{
		super.onDetached ();
	}
	
	
	UiaSync uiaSync = new UiaSync();
	
	/**
	 * Passes sync-point events from ti.uia.events.UIASync to the engine's time server, if one is
	 * set, and then clears the row's Time.
	 */
	class UiaSync extends PostProcessMod
	{
	

		final String Name_Base = "ti.uia.events.UIASync";
		final String Evt_SyncPoint = "syncPoint";
		final String Evt_SyncGlobalTimerFreq = "globalTimerFreq";
		final String Evt_SyncPointAfterHalt = "syncPointAfterHalt";
		final String Evt_SyncPointUserData = "syncPointUserProvidedData";
		
		final int SP_Unknown = -1;
		final int SP_Simple = 0;
		final int SP_Halt = 1;
		final int SP_GlobalTimer = 2;
		final int SP_User = 3;
		
		/**
		 * Tests the end of the event name; "syncPointAfterHalt" does not end with "syncPoint", so
		 * the order of the tests does not change the result.
		 */
		public int checkEvent(IDataField[] data)
		{
			String evt = logAFF.Event.toString();
			
			
			if (evt.endsWith (Evt_SyncPoint)) return SP_Simple;
			if (evt.endsWith (Evt_SyncPointAfterHalt)) return SP_Halt;
			if (evt.endsWith (Evt_SyncPointUserData)) return SP_User;
			if (evt.endsWith (Evt_SyncGlobalTimerFreq)) return SP_GlobalTimer;
			
			return SP_Unknown;
		}
		
		/**
		 * Joins two 32-bit halves into a long: low 0x89ABCDEF and high 0x01234567 give
		 * 0x0123456789ABCDEF; masking the low half stops its upper bits from reaching the high
		 * word.
		 */
		long argsToLong(long argLo, long argHi)
		{
			long val = (argHi << 32) & 0xFFFFFFFF00000000l;
			val = val | (argLo & 0xFFFFFFFFl);
						
			return val;
		}

		

		/**
		 * Values for the time-server callback; boxed Longs remain null unless the event sets them,
		 * so a basic sync point passes null for globalFreq and the cycles-per-tick values it does
		 * not set.
		 */
		class Args
		{
			int		serial;
			Long	localTime;
			Long	localFreq;
			Long	localCyclesPerTick;

			Long	globalTime;
			Long	globalFreq;
			Long	globalCyclesPerTick;
			
			/**
			 * Reads the eight-argument form: arg1 is the serial number, args 2 and 3 the local
			 * time, args 4 and 5 the global time, arg6 the local cycles per tick and args 7 and 8
			 * the local frequency; the time from getTime is overwritten by args 2 and 3.
			 */
			void readBasic8(IDataField[] data)
			{
				localTime = uiaInLog.getTime(data);
				serial = (int) uiaInLog.getArg(1, data);
				
				localTime = argsToLong (uiaInLog.getArg(2, data),  uiaInLog.getArg(3, data) );
				globalTime= argsToLong (uiaInLog.getArg(4, data),  uiaInLog.getArg(5, data) );;
				
				localCyclesPerTick =  uiaInLog.getArg(6, data);
				 
				localFreq = new Long (argsToLong (uiaInLog.getArg(7, data),  uiaInLog.getArg(8, data)));
				
				
			}
			
			/**
			 * After the serial number, arg2 is cycles per tick, cut to int, and args 3 and 4 are
			 * the low and high halves of the frequency; isGlobal chooses which pair of fields
			 * receives them.
			 */
			void readTimerFreq(boolean isGlobal, IDataField[] data)
			{
				localTime = uiaInLog.getTime(data);
				serial = (int) uiaInLog.getArg(1, data);
				
				if (isGlobal)
				{
					globalCyclesPerTick =  new Long((int)  uiaInLog.getArg(2, data));
					
					globalFreq = new Long (argsToLong (uiaInLog.getArg(3, data),  uiaInLog.getArg(4, data))); 
										
					
				}
				else
				{
					localCyclesPerTick =  new Long((int) uiaInLog.getArg(2, data));
					
					 
					localFreq = new Long (argsToLong (uiaInLog.getArg(3, data),  uiaInLog.getArg(4, data)));
				}
				
				
			}

			/**
			 * Does nothing without both a time server and an endpoint; the endpoint's name
			 * identifies the source of the sync point.
			 */
			void fireEvent (UIAEngine.ITimeServer timeserver, UIAEngine.ITimeServer.Event evt, Endpoint endpt)
			{

				if (timeserver == null || endpt == null) return;
				
				timeserver.onSyncPointEvent(endpt.getName(), evt, serial, localTime, globalTime, localFreq, globalFreq, localCyclesPerTick, globalCyclesPerTick, null); 
			}
			
		}
		
		
		@Override
		void process(IDataField[] data)
		{
			// Checks for a time server before reading the module name, so without one UIASync
			// events pass through with their Time column unchanged.
			UIAEngine _engine = uiaInLog.getRawData(data).evtRec.getParentEngine();
			
			//do nothing if there isn't a timeserver to handle this event.
			UIAEngine.ITimeServer timeserver = _engine.getTimeServer();
			
			if (timeserver==null)
				return;
			
			String module = uiaInLog.getModule(data);
			
			if (module == null) return; 
			
			if (module.compareTo(Name_Base) != 0)
				return;
			
			
			int evt = checkEvent(data); 
			
			Endpoint endpt = findEndpoint (data);

			
			 
			Args args = new Args ();
		
			
			// Only SP_Simple and SP_Halt reach the time server; the other values fire no event,
			// but Time is still cleared below.
			switch (evt)
			{
				case SP_Simple:
					args.readBasic8(data);
					args.fireEvent (timeserver, UIAEngine.ITimeServer.Event.SYNC, endpt);
					break;
					
					
				case SP_Halt:
					args.readBasic8(data);
					args.fireEvent (timeserver, UIAEngine.ITimeServer.Event.AFTER_HALT, endpt);
					break;

				case SP_GlobalTimer:
					args.readTimerFreq (true, data);
					break;
					
			}
			
			logAFF.Time.setUninitialized(); // invalidate current output time until we process the next event.
			
			
		}
		

		
	}
	
	 UiaEvt uiaEvt = new UiaEvt();
		
	/**
	 * For intWithKey events from ti.uia.events.UIAEvt, puts the key in Data1 and arg1, masked and
	 * in decimal, in Data2.
	 */
	class UiaEvt extends PostProcessMod
	{


	
		final String Name_Base = "ti.uia.events.UIAEvt";
		final String Evt_IntWithKey = "intWithKey";
		
	
		@Override
		void process(IDataField[] data)
		{
	
			String module = uiaInLog.getModule(data);
			
			if (module == null) return; 
			if (module.compareTo(Name_Base) != 0)
				return;
			
			
			String evt = logAFF.Event.toString();
			
			if (evt.endsWith(Evt_IntWithKey))
			{
				long val = uiaInLog.getArg(1, data);
				final String keyID = "Key:";
				// The key is the trimmed text after "Key:", so "count Key: rx" gives "rx"; without
				// "Key:" the whole trimmed message is used.
				int idx = logAFF.Message.toString().indexOf(keyID);
				
				if (idx >= 0)
				{
					
					String key = logAFF.Message.toString().substring(idx + keyID.length()).trim();
					
					
					
					logAFF.Data1.setText(key);
				}
				else
					logAFF.Data1.setText(logAFF.Message.toString().trim());

				logAFF.Data2.setText(Long.toString(val));
			
				}
	
		}
		
	}
	
	
	InfoEvt infoEvt = new InfoEvt();
	
	/**
	 * Sets EventClass to Info for informational events, and when the message is just a bracketed
	 * name and number puts that pair in Data1. Since it runs last, its changes override those of
	 * earlier modules.
	 */
	class InfoEvt extends PostProcessMod
	{

		final String Name_Base_Err = "ti.uia.events.UIAErr";
		final String Name_Base_Evt = "ti.uia.events.UIAEvt";
		
		final String Name_Base_XDCLog = "xdc.runtime.Log";
		
		/**
		 * Used with matches(), so the whole message must be the bracket form: "[main:42]" gives
		 * group 1 "main:42", while "x [main:42]" does not match.
		 */
		final String formatDollarF = "\\[((\\w+):(\\d+))\\]";
		
		Pattern fsPattern= Pattern.compile(formatDollarF);
		
		
		@Override
		void process(IDataField[] data)
		{
			String module = uiaInLog.getModule(data);
			
			if (module == null) return; 
			
			
			String evt = logAFF.Event.toString();

			
			boolean einfo = false;
			
			if (module.compareTo(Name_Base_XDCLog) == 0)
			{
			
				// For xdc.runtime.Log only the error, warning and info events count as
				// information.
				if (evt.endsWith ("L_error") ||evt.endsWith ("L_warning") || evt.endsWith ("L_info"))
				{
					einfo = true; 
				}
			}
			else if (module.compareTo(Name_Base_Err) == 0)
			{
				einfo = true; 
			}
			else if (module.compareTo(Name_Base_Evt) == 0)
			{
				
				// A substring test, so any UIAEvt event name containing "warning", "info" or
				// "detail" anywhere qualifies.
				if (evt.contains("warning") || evt.contains("info") || evt.contains("detail"))
					einfo = true;
					
			}
			else
			{
				// For any other module, only an event named exactly "printf" qualifies.
				if (evt.equals("printf"))
				{
					einfo = true; 
				}
			}
			
			
			if (einfo)
			{
				logAFF.EventClass.setText(AFF_MOD_Info);
				
				
				Matcher m = fsPattern.matcher(logAFF.Message.toString());
				
				
				if (m.matches())
				{
					assert (m.groupCount() == 3);
					
					String info = m.group(1);
					
					logAFF.Data1.setText(info);
				
				}
				
			}
			
			
		}
	
	
	}
	
}
