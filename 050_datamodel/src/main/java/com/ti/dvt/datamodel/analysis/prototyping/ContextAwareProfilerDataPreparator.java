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
import java.util.Set;
import java.util.Stack;

@SuppressWarnings("unused")
public class ContextAwareProfilerDataPreparator extends DataPreparatorBase
{
	// Output fields
	private int time_pa_opfield_index;
	private int ctxt_pa_opfield_index;
	private int source_pa_opfield_index;
	private int evt_pa_opfield_index;
	private int flush_pa_opfield_index;
	private int interrupt_pa_opfield_index;

	private MasterInfo master_info = new MasterInfo();
	private HashMap<String, MasterInfo> master_to_info_map = 
		new HashMap<String, MasterInfo>();

	private final int PA_CHANNEL = 0;
	private static final String STRING_TASK_CHANNEL_NAME = "OS";
	private GroupInfo group_info = new GroupInfo();
	private HashMap<String, GroupInfo> group_to_info_map = new HashMap<String, GroupInfo>();

	private HashMap<String, HashMap<String, Long>> flushcore_to_keyspresent_map =
		new HashMap<String, HashMap<String, Long>>();
	private HashMap<String, Long> keyspresent_to_time_map;

	public ContextAwareProfilerDataPreparator() {
		// Indicates that ErrorField and Class fields are present in the input record.
		classfield_present = true;
		errorfield_present = true;
	}

	@Override
	public void reset() {
		group_to_info_map.clear();
		flushcore_to_keyspresent_map.clear();
		master_to_info_map.clear();
	}

	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
		super.configure(fmt);
		try {
			configureOuput();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		// Per-master, per-group and flush state is dropped after every configure, so each
		// configuration starts with no open contexts.
		reset();
	}

	// Output format
	private void configureOuput() throws NoSuchFieldException, DataModel.ConfigurationException {
		ChannelDescriptor outfmtPA = new ChannelDescriptor("outPA");
		outfmtPA.addField(timefield_name, ULong.class);
		outfmtPA.addField("ctxt", Label.class);
		outfmtPA.addField("UABenchmark", Label.class);
		outfmtPA.addField(eventfield_name, Label.class);
		outfmtPA.addField("Flush", ULong.class);
		time_pa_opfield_index = 0;
		ctxt_pa_opfield_index = 1;
		source_pa_opfield_index = 2;
		evt_pa_opfield_index = 3;
		flush_pa_opfield_index = 4;
		if (classfield_present) {
			outfmtPA.addField("interrupt", Label.class);
			// The interrupt field exists only when classfield_present; the constructor sets it
			// true, so index 5 is always valid here.
			interrupt_pa_opfield_index = 5;
		}
		DataProcessor.Output outputForPA;
		// On reconfiguration the existing channel 0 output is reused and reformatted instead of
		// adding a second output.
		if (outputs.size() > 0) 
			outputForPA = outputs.get(PA_CHANNEL);
		else
			outputForPA = (DataProcessor.Output) addOutput();
		outputForPA.setFormat(outfmtPA);
		outputForPA.configureConnection();
		try {
			// One record array is shared by every output record; each send path must overwrite
			// every field it needs, because values left over from the previous record stay in
			// place otherwise.
			oprecord = outputs.get(PA_CHANNEL).getFormat().createRecord();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void processInput(IDataField [] data) {
		String []x;
		Stack s;
		decoded_data.time_field = ((ULong)data[time_ipfield_index]).longValue();
		decoded_data.master_field = data[master_ipfield_index].toString();
		decoded_data.module_field = data[module_ipfield_index].toString();
		decoded_data.evtclass_field = "";
		if (classfield_present) {
			decoded_data.evtclass_field = data[class_ipfield_index].toString();
		}
		decoded_data.event_field = data[event_ipfield_index].toString();
		decoded_data.data_field = data[data_ipfield_index].toString();
		if (errorfield_present) {
			decoded_data.error_field = ((UInteger)data[error_ipfield_index]).intValue();
			decoded_data.logger_field = data[logger_ipfield_index].toString();
			// If error field is non-zero, then flush the remaining triples.
			if (isErrorDataLoss(decoded_data.error_field))
			{
				// On data loss, every context/source pair still open for this master and logger is
				// closed with an "X" record flagged Flush=1, then the set is cleared so later
				// losses do not close the same pairs again.
				keyspresent_to_time_map = flushcore_to_keyspresent_map.get(decoded_data.master_field + decoded_data.logger_field);
				if (keyspresent_to_time_map != null)
				{
					Set<String> keysPresent = keyspresent_to_time_map.keySet();
					Iterator it = keysPresent.iterator();
					((ULong) oprecord[time_pa_opfield_index]).setLong(decoded_data.time_field);
					((Label) oprecord[evt_pa_opfield_index]).setText("X");
					((ULong) oprecord[flush_pa_opfield_index]).setLong(1);
					((Label) oprecord[interrupt_pa_opfield_index]).setText("");
					while (it.hasNext())
					{
						Object obj = it.next();
						// Keys are built in flushBookeeping as ctxt + "##" + source, so x[0] is
						// the context and x[1] the source; a context or source containing "##"
						// would split into the wrong parts.
						x = obj.toString().split("##");
						((Label) oprecord[ctxt_pa_opfield_index]).setText(decoded_data.master_field + ", " + x[0]);
						((Label) oprecord[source_pa_opfield_index]).setText(x[1]);
						// Send X to output file.
						outputs.get(0).sendInput(oprecord);
					}
					keyspresent_to_time_map.clear();
				}
			}
		}
		//
		// SWI_Enter, SWI_exit; HWI_Enter, HWI_exit.
		//
		if (isModuleHwiCtx(decoded_data.module_field) || isModuleSwiCtx(decoded_data.module_field)) {

			// Handle multi-master.
			handleMultiMaster();
			if (isEventStart(decoded_data.event_field) || isEventEnter(decoded_data.event_field)) {
				// The module is rewritten to its context form so the thread-context branch below
				// handles this record as a context switch.
				decoded_data.module_field = convertModuleToCtxt(decoded_data.module_field);
				decoded_data.event_field = "";
				// Push prev_ctxt on stack for prev_ctxt.
				s = master_info.getSwiPrepCtxt();
				// The interrupted context and its class are saved so the matching exit can restore
				// them as the new current context.
				s.push(master_info.getPrevCtxt());
				s = master_info.getSwiPrepClass();
				s.push(master_info.getPrevEvtClass());
			} else if (isEventStop(decoded_data.event_field) || isEventExit(decoded_data.event_field))
			{
				decoded_data.module_field = convertModuleToCtxt(decoded_data.module_field);
				decoded_data.event_field = "";
				s = master_info.getSwiPrepCtxt();
				if (s.empty())
				{
					// An exit with no matching enter has no context to return to; the record is
					// dropped and the current context becomes "Unknown".
					master_info.setPrevCtxt("Unknown");

					// Detect whether this event was received when there was a data loss.
					if (errorfield_present)
						handleDataLoss("");
					return;
				} else {
					// Pick entry from stack; update map.
					if (errorfield_present && isErrorDataLoss(decoded_data.error_field))
					{
						// After data loss the saved stack cannot be trusted, so the restored
						// context is reported as "Unknown" instead of popping.
						decoded_data.data_field = "Unknown";
					} else {
						decoded_data.data_field = (String) s.pop();
					}
					if (classfield_present) {
						s = master_info.getSwiPrepClass();				
						if (s.empty())
						{
							// Detect whether this event was received when there was a data loss.
							if (errorfield_present)
								handleDataLoss("");
							return;
						}
						// A null class popped from the stack, e.g. when the enter happened before
						// any previous class was set, becomes "Unknown".
						decoded_data.evtclass_field = (String) s.pop();
						if (decoded_data.evtclass_field == null)
							decoded_data.evtclass_field = "Unknown";
					} 
				}
			}
		}
		if (isModuleThreadCtx(decoded_data.module_field)) 
		{
			
			// Handle multi-master.
			handleMultiMaster();
			// Detect whether this event was received when there was a data loss.
			if (errorfield_present)
				handleDataLoss(decoded_data.data_field);
			
			// Handle Unknown mapping of context to source.
			String source;
			String ctxt = decoded_data.data_field;
			String source_on_stack_of_prev_ctxt = "";
			// When the previous context is "Unknown" there is no stack to check, so no Stop is
			// emitted for it.
			if (!master_info.getPrevCtxt().equals("Unknown"))
			{
				s = master_info.getCtxtToStackMap().get(master_info.getPrevCtxt());
				// A context whose top is "Unknown" has no function running, so it was shown as an
				// "Unknown" Start and must now be stopped before switching away.
				source_on_stack_of_prev_ctxt = (String) s.peek();
				if (source_on_stack_of_prev_ctxt.equals("Unknown"))
				{
					((ULong) oprecord[time_pa_opfield_index]).setLong(decoded_data.time_field);
					((Label) oprecord[ctxt_pa_opfield_index]).setText(decoded_data.master_field + ", " + 
							master_info.getPrevCtxt());
					((Label) oprecord[source_pa_opfield_index]).setText("Unknown");
					((Label) oprecord[evt_pa_opfield_index]).setText("Stop");
					((ULong) oprecord[flush_pa_opfield_index]).setLong(0);
					flushBookeeping(master_info.getPrevCtxt(), "Unknown");
					if (classfield_present) {
						((Label) oprecord[interrupt_pa_opfield_index]).setText(master_info.getInterrupt());
						// For classes other than SWI, HWI or TSK the method returns before
						// sending, and the previous context is not updated.
						if (decoded_data.evtclass_field.equals("SWI") || decoded_data.evtclass_field.equals("HWI"))
							master_info.setInterrupt("1");
						else if (decoded_data.evtclass_field.equals("TSK"))
							master_info.setInterrupt("");
						else
							return;
					}

					// Send stop string to output file.
					outputs.get(0).sendInput(oprecord);
				}
			}
			if (master_info.getCtxtToStackMap().containsKey(ctxt))
			{
				// Determine whether current context was preempted before.
				s = master_info.getCtxtToStackMap().get(ctxt);
				source = (String) s.peek();

				((ULong) oprecord[time_pa_opfield_index]).setLong(decoded_data.time_field);
				((Label) oprecord[ctxt_pa_opfield_index]).setText(decoded_data.master_field + ", " + ctxt);
				((Label) oprecord[source_pa_opfield_index]).setText(source);
				((Label) oprecord[evt_pa_opfield_index]).setText("Start");
				((ULong) oprecord[flush_pa_opfield_index]).setLong(0);
				flushBookeeping(ctxt, source);
				if (classfield_present)	{
					if (decoded_data.evtclass_field.equals("SWI") || decoded_data.evtclass_field.equals("HWI"))
						master_info.setInterrupt("1");
					else if (decoded_data.evtclass_field.equals("TSK"))
						master_info.setInterrupt("");
					else
						return;
					((Label) oprecord[interrupt_pa_opfield_index]).setText(master_info.getInterrupt());
				}
				outputs.get(0).sendInput(oprecord);
			} else {

				// Every new context's stack starts with "Unknown" at the bottom, so peek never
				// runs on an empty stack and "Unknown" means no function is active.
				s = new Stack();
				s.push("Unknown");
				master_info.getCtxtToStackMap().put(ctxt, s);
				((ULong) oprecord[time_pa_opfield_index]).setLong(decoded_data.time_field);
				((Label) oprecord[ctxt_pa_opfield_index]).setText(decoded_data.master_field + ", " + ctxt);
				((Label) oprecord[source_pa_opfield_index]).setText("Unknown");
				((Label) oprecord[evt_pa_opfield_index]).setText("Start");
				((ULong) oprecord[flush_pa_opfield_index]).setLong(0);
				flushBookeeping(ctxt, "Unknown");
				if (classfield_present)	{
					if (decoded_data.evtclass_field.equals("SWI") || decoded_data.evtclass_field.equals("HWI"))
						master_info.setInterrupt("1");
					else if (decoded_data.evtclass_field.equals("TSK"))
						master_info.setInterrupt("");
					else
						return;
					((Label) oprecord[interrupt_pa_opfield_index]).setText(master_info.getInterrupt());
				}

				// Send start string to output file.
				outputs.get(0).sendInput(oprecord);
			}

			// Store current context as the previous context of this master.
			master_info.setPrevCtxt(ctxt);
			master_info.setPrevEvtClass(decoded_data.evtclass_field);
		} 
		//
		// Task Profiler: UABenchmark; UIABenchmark.
		//
		else if  (((isModuleBenchmark(decoded_data.module_field)) ||
				(isModuleProfile(decoded_data.module_field))) &&
				((isClassOfInterest(decoded_data.evtclass_field)) ||
						(isClassHwi(decoded_data.evtclass_field)) ||
						(isClassSwi(decoded_data.evtclass_field)))) {

			// Handle multi-master.
			handleMultiMaster();
			String  source = decoded_data.data_field;

			// Detect whether this event was received when there was a data loss.
			if (errorfield_present)
				handleDataLoss(source);

			// Function start: UABenchmarkStart; UIABenchmarkStart.
			if ((isEventStart(decoded_data.event_field)) || (isEventEnter(decoded_data.event_field))) {

				// A repeated Start for the source already on top is reported again but not pushed,
				// so a single Stop still balances it.
				boolean duplicate_start = false;
				// Determine whether fxn was preempted before.
				s = master_info.getCtxtToStackMap().get(master_info.getPrevCtxt());

				// Before pushing, peek at current source on top of the stack.
				String  source_on_stack = (String) s.peek();
				if (source_on_stack.equals(source)) {
					duplicate_start = true;
				}

				// Handle Unknown mapping of context to source.
				if (source_on_stack.equals("Unknown"))
				{
					if (!master_info.getPrevCtxt().equals("Unknown"))
					{
						// Stop unknown's previous context.
						((ULong) oprecord[time_pa_opfield_index]).setLong(decoded_data.time_field);
						((Label) oprecord[ctxt_pa_opfield_index]).setText(decoded_data.master_field + 
								", " + master_info.getPrevCtxt());
						((Label) oprecord[source_pa_opfield_index]).setText("Unknown");
						((Label) oprecord[evt_pa_opfield_index]).setText("Stop");
						((ULong) oprecord[flush_pa_opfield_index]).setLong(0);
						flushBookeeping(master_info.getPrevCtxt(), "Unknown");
						if (classfield_present)	{
							((Label) oprecord[interrupt_pa_opfield_index]).setText(master_info.getInterrupt());
						}
						// Send stop string to output file.
						outputs.get(0).sendInput(oprecord);
					}
				}

				if (!duplicate_start)
				{
					// Start of a new funciton: Push source info. onto stack; update map.
					s.push(source);
				}
				((ULong) oprecord[time_pa_opfield_index]).setLong(decoded_data.time_field);
				((Label) oprecord[ctxt_pa_opfield_index]).setText(decoded_data.master_field + 
						", " + master_info.getPrevCtxt());
				((Label) oprecord[source_pa_opfield_index]).setText(source);
				((Label) oprecord[evt_pa_opfield_index]).setText("Start");
				((ULong) oprecord[flush_pa_opfield_index]).setLong(0);
				flushBookeeping(master_info.getPrevCtxt(), source);
				// Send start string to output file.
				if (classfield_present)	{
					((Label) oprecord[interrupt_pa_opfield_index]).setText(master_info.getInterrupt());
				}
				outputs.get(0).sendInput(oprecord);

			} else  {

				// UABenchmarkStop and UIABenchmarkStop
				if ((isEventStop(decoded_data.event_field)) || (isEventExit(decoded_data.event_field))) {
					// Determine whether a fxn was being preempted before.
					s = master_info.getCtxtToStackMap().get(master_info.getPrevCtxt());
					String source_on_stack = (String) s.peek();
					// Only a Stop matching the function on top of the stack is honoured; other
					// Stops are silently ignored so the stack stays balanced.
					if (source.equals(source_on_stack)) {

						// Let stop event come through.
						s.pop();


						((ULong) oprecord[time_pa_opfield_index]).setLong(decoded_data.time_field);
						((Label) oprecord[ctxt_pa_opfield_index]).setText(decoded_data.master_field + 
								", " + master_info.getPrevCtxt());
						((Label) oprecord[source_pa_opfield_index]).setText(source_on_stack);
						((Label) oprecord[evt_pa_opfield_index]).setText("Stop");
						((ULong) oprecord[flush_pa_opfield_index]).setLong(0);
						flushBookeeping(master_info.getPrevCtxt(), source_on_stack);
						if (classfield_present)	{
							((Label) oprecord[interrupt_pa_opfield_index]).setText(master_info.getInterrupt());
						}

						// Send stop string to output file.
						outputs.get(0).sendInput(oprecord);

						// Determine which fxn was being preempted.
						s = master_info.getCtxtToStackMap().get(master_info.getPrevCtxt());
						source_on_stack = (String) s.peek();
						if (source_on_stack.equals("Unknown")) {
							((ULong) oprecord[time_pa_opfield_index]).setLong(decoded_data.time_field + 1);
							((Label) oprecord[ctxt_pa_opfield_index]).setText(decoded_data.master_field + 
									", " + master_info.getPrevCtxt());
							((Label) oprecord[source_pa_opfield_index]).setText("Unknown");
							((Label) oprecord[evt_pa_opfield_index]).setText("Start");
							((ULong) oprecord[flush_pa_opfield_index]).setLong(0);
							flushBookeeping(master_info.getPrevCtxt(), source_on_stack);
							if (classfield_present)	{
								((Label) oprecord[interrupt_pa_opfield_index]).setText(master_info.getInterrupt());
							}
							outputs.get(0).sendInput(oprecord);
						}
					}
				}
			}
		} else {

			// Detect whether this event was received when there was a data loss.
			if (errorfield_present) {
				// Handle multi-master.
				handleMultiMaster();
				handleDataLoss("");
			}
		}
	}

	@Override
	public void processDiscontinuity(String msg) {
		outputs.get(0).sendDiscontinuity(msg);		
	}

	@Override
	public void processMetadata(IMetadata metadata) {
		// Only progress metadata is forwarded; other metadata types stop here.
		if (metadata instanceof ProgressInfo) {
			outputs.get(0).sendMetaData(metadata);
		}
	}

	// Miscellaneous methods.
	public void flushBookeeping(String ctxt, String source) {
		// The flush map is keyed per master plus logger, and inside it per ctxt##source, keeping
		// the latest time each pair was reported.
		keyspresent_to_time_map = flushcore_to_keyspresent_map.get(decoded_data.master_field + decoded_data.logger_field);
		if (keyspresent_to_time_map == null)
		{
			keyspresent_to_time_map = new HashMap<String, Long>();
			keyspresent_to_time_map.put((ctxt + "##" + source), decoded_data.time_field);
			flushcore_to_keyspresent_map.put(decoded_data.master_field + decoded_data.logger_field, keyspresent_to_time_map);
		} else {
			keyspresent_to_time_map.put((ctxt + "##" + source), decoded_data.time_field);
		}
	}

	public void handleMultiMaster() {
		// Replaces the current master state, so all stack and context operations after this call
		// act on this master only.
		master_info = master_to_info_map.get(decoded_data.master_field);
		// If this is the first time data has been received from this master, then set up all the 
		// data structures to retain information about this master.
		if (master_info == null)
		{
			// Initialize the data structures.
			master_info = new MasterInfo();
			// The start time is recorded only when a master is first seen.
			master_info.setStartTime(decoded_data.time_field);
			master_to_info_map.put(decoded_data.master_field, master_info);
		}
	}

	public boolean handleDataLoss(String source) {
		boolean error_detected = false;
		// Detect whether this event was received when there was a data loss.
		if (isErrorDataLoss(decoded_data.error_field))
		{
			error_detected = true;
			// Put error in status bar.
			group_info = group_to_info_map.get(decoded_data.master_field + decoded_data.logger_field);
			if (group_info != null) {
				sendMetadata(new DataLossInfo
						("Data loss details can be obtained from \u0091Live Session\u0092 table's status " +
								"bar after the session is stopped."));
			}
			// Clear the stacks.
			master_info.getSwiPrepClass().clear();
			master_info.getSwiPrepCtxt().clear();
			master_info.reset();
			// If the current context is already "Unknown", its stack is replaced by a fresh one
			// holding only "Unknown"; otherwise the stale context is forgotten and the current
			// context becomes "Unknown".
			if (master_info.getPrevCtxt().equals("Unknown"))
			{
				master_info.getCtxtToStackMap().get("Unknown").clear();
				Stack s = new Stack(); 
				s.push("Unknown");
				master_info.getCtxtToStackMap().put("Unknown", s);
			} else {
				master_info.getCtxtToStackMap().remove(master_info.getPrevCtxt());
				master_info.setPrevCtxt("Unknown");
			}
		}

		// Keep track of events received from each channel and the time of the 
		// last valid event.
		if (!source.equals(""))
		{
			group_info = group_to_info_map.get(decoded_data.master_field + decoded_data.logger_field);
			if (group_info == null) {
				// Create a new group; it is stored in the map below.
				group_info = new GroupInfo();
			}

			if (group_info.channelMapIsNull())
			{
				group_info.createChannelMap();
			}
			if (isModuleCtx(decoded_data.module_field))
			{
				// Store all log-events based on the task-info channel.
				group_info.putInChannelMap(STRING_TASK_CHANNEL_NAME, decoded_data.evtclass_field);
			}
			else if ((isModuleBenchmark(decoded_data.module_field)) ||
					(isModuleProfile(decoded_data.module_field)))
			{
				// Store all log-events based on the benchmark-info channel.
				group_info.putInChannelMap(source, decoded_data.evtclass_field);
			}
			group_info.setLastValidTime(decoded_data.time_field);
			// The group is stored again on every call so a newly created group is kept under its
			// master plus logger key.
			group_to_info_map.put(decoded_data.master_field + decoded_data.logger_field, group_info);
		}
		return error_detected;
	}

	boolean profileFuncOnly = true;
	
	public boolean isProfileFuncOnly() {
		return profileFuncOnly;
	}

	public void setProfileFuncOnly(boolean profileFuncOnly) {
		this.profileFuncOnly = profileFuncOnly;
	}
	
	boolean isClassOfInterest(String evtclass)
	{
		// If the source is a function and the event is for functions then process it.
		// if the source is a line and the event is for lines then process it.
		if(isClassFunc(evtclass) == profileFuncOnly)
			return true;
		
		return false;
	}

}
