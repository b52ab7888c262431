/*
 * Decodes text log records from two processor-side input streams into three output channels: the
 * raw log, an execution log of recognised calls and events, and a node map format. GPP and DSP
 * records first pass through a port that can scale and offset the time field and queue records
 * while blocked, then go into a RecordMerger. When the merger emits a record, onOutputReady parses
 * its module and action text with SupportedModules, sends the raw record out, and for recognised
 * function/event pairs builds an ExeLogRecord. VISA create and NODE calling records fill the
 * shared NodeLookup table, whose entries later resolve queue IDs, task names, commands and
 * sequence counters. The version field picks which text format the parsers expect, and configure
 * must run so this object is registered as the merger's listener.
 */
package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.analysis.correlation.Record;
import com.ti.dvt.datamodel.analysis.correlation.RecordMerger;
import com.ti.dvt.datamodel.analysis.correlation.UnlimitedQueue;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.ui.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Presents three inputs (GPP, DSP, time sync) and three outputs; parsed results flow out through
 * onOutputReady, which the merger calls back.
 */
public class GTClass5Decoder extends DataProcessor implements RecordMerger.IOutputEventListener {
	/**
	 * Output channel names indexed by the IDX_* constants; the constructor creates outputs in this
	 * same order, so an IDX value is also an output index.
	 */
	static final String[] OutputChNames = new String[] { "Logs", "ExeLogs", "NodeMap" };
	static final int IDX_Raw = 0;
	static final int IDX_Exe = 1;
	static final int IDX_NodeLkup = 2;
	/**
	 * Input port indices returned by getInput; newInputData maps GPP to merger input 0 and DSP to
	 * merger input 1.
	 */
	static final int INPORT_GPP = 0;
	static final int INPORT_DSP = 1;
	static final int INPORT_TIMESYNC = 2;
	/**
	 * Fixed positions of the six fields in an input record, used by LogReady and ExeLogReady when
	 * copying values.
	 */
	static final int INIDX_ID = 0;
	static final int INIDX_NAME = 1;
	static final int INIDX_TIME = 2;
	static final int INIDX_THREAD = 3;
	static final int INIDX_MODULE = 4;
	static final int INIDX_ACTION = 5;

	/**
	 * Source processor of a record; onOutputReady chooses GPP when the LogID field is 1 and DSP
	 * for any other value.
	 */
	public enum Processor {
		GPP,
		DSP;
	}

	/**
	 * This class represents a parser for GT log records written by the Codec
	 * Engine.
	 */
	public class CEModule {
		static final int MAX_ARGS = 5;
		static final int FUNC_Unknown = 0;
		static final int EVNT_Unknown = 0;
		/**
		 * Zero in either funcID or eventID means "not recognised", and isExeLog then keeps the
		 * record out of the execution log.
		 */
		int funcID = FUNC_Unknown;
		int eventID = EVNT_Unknown;
		String name; // Module name
		public Processor proc = Processor.GPP;
		String funcField = new String("");
		/**
		 * Captured argument strings whose meaning depends on the subclass and event; readers
		 * convert them to numbers with setLong or toLong.
		 */
		String[] argFields = new String[MAX_ARGS];
		Matcher pm;
		/**
		 * Splits an action such as "VISA_create> remote codec created(...)" into a word-character
		 * prefix and the text after the first '>'.
		 */
		Pattern patRecord = Pattern.compile("(\\w*)>(.*)");
		String actionText;
		String funcText = new String("");
		String argsText = new String("");

		public CEModule() {
			for (int i = 0; i < MAX_ARGS; i++)
				argFields[i] = new String("");
		}

		/**
		 * Parse a CE GT log.
		 * 
		 * @param action
		 *            String containing CE GT message
		 * @throws ParseException
		 */
		public void parse(String action) throws ParseException {
			// Clears every result field first, so an action that does not match leaves funcField
			// and funcText empty and both IDs unknown rather than holding values from the previous
			// record.
			actionText = action.trim();
			funcID = FUNC_Unknown;
			eventID = EVNT_Unknown;
			funcField = "";
			funcText = "";
			for (int i = 0; i < argFields.length; i++)
				argFields[i] = "";
			pm = patRecord.matcher(actionText);
			// With no match the base module reports nothing recognised, so isExeLog is false and
			// only the raw log is produced for it.
			if (pm.matches()) {
				funcField = pm.group(1).trim();
				funcText = pm.group(2).trim();
			}
			return;
		}
	}

	/**
	 * This class implements an exception to be thrown when an unsupported
	 * function or event is found in the input.
	 */
	public class ParseException extends Exception {
		/**
		 * Thrown by module parsers when an action does not fit the expected format;
		 * SupportedModules catches it and drops the record.
		 */
		public ParseException(String message) {
			super(message);
		}

		public ParseException() {
			super("Unsupported GT log. ");
		}

		public ParseException(CEModule ceMod) {
			// The message carries the module name and trimmed action text so the warning shows
			// which line failed.
			super("Unsupported GT log: " + ceMod.name + " - " + ceMod.actionText);
		}

		public void report() {
			// Logs the failure as a warning rather than propagating it, so decoding continues with
			// the next record.
			Logger.warn(getMessage());
		}
	}

	public class NodeModule extends CEModule {
		/**
		 * NODE records use a single function ID, with eventID telling a calling record (3) apart
		 * from a returned one (6).
		 */
		static final int FUNC_Call = 1; // Associated function IDs
		static final int EVNT_Calling = 3; // Associated event IDs
		static final int EVNT_Returned = 6;
		static final String funcCall = "NODE"; // Function strings
		static final String evntCalling = "calling call";
		static final String evntReturned = "returned from call";
		/**
		 * Version 1 calling format, for example "(abc#3) calling call(node=0x1, msg=0x2);
		 * messageId=0x50003": group 1 is the task name and group 2 the argument text.
		 */
		Pattern patCalling = Pattern.compile("\\((.*)\\) calling call(.*)");
		Pattern patArgs = Pattern.compile("\\(node=(\\w*), msg=(\\w*)\\); messageId=(\\w*)");

		static final String evntCallingV2 = "call";
		/**
		 * Version 2 calling format, where a word precedes the parenthesised task text; group 2
		 * becomes the task name and group 3 the argument text matched by patArgsV2.
		 */
		Pattern patCallingV2 = Pattern.compile("(\\w*)\\((.*)\\) call(.*)");
		Pattern patArgsV2 = Pattern.compile("\\(algHandle=(\\w*), msg=(\\w*)\\); messageId=(\\w*)");

		String taskName = new String();

		public NodeModule() {
			super();
			name = "CN";
			proc = Processor.DSP;
		}

		/**
		 * Requires the "NODE" prefix, picks the event and argument text by version, then matches
		 * the arguments into argFields 0 to 2 (node or algHandle, msg, messageId); any mismatch
		 * throws.
		 */
		public void parse(String action) throws ParseException {
			super.parse(action);
			if (funcField.compareTo(funcCall) != 0)
				throw new ParseException(this);

			// The returned form is checked before any version branch, so it is accepted for every
			// version and leaves taskName as set by the last calling record.
			if (funcText.startsWith(evntReturned)) {
				eventID = EVNT_Returned;
				argsText = funcText.substring(evntReturned.length()).trim();
			} else if (version == 2) {
				pm = patCallingV2.matcher(funcText);
				if (!pm.matches())
					throw new ParseException(this);
				eventID = EVNT_Calling;
				taskName = pm.group(2).trim();
				argsText = pm.group(3).trim();

			} else if (version == 1) {
				pm = patCalling.matcher(funcText);
				if (!pm.matches())
					throw new ParseException(this);
				eventID = EVNT_Calling;
				taskName = pm.group(1).trim();
				argsText = pm.group(2).trim();

			} else if (version == 0) {
				if (!funcText.startsWith(evntCalling))
					throw new ParseException(this);
				eventID = EVNT_Calling;
				argsText = funcText.substring(evntCalling.length()).trim();
			} else {
				// Only versions 0, 1 and 2 are understood; any other version rejects every
				// non-returned NODE record.
				throw new ParseException(this);
			}

			if (version == 2)
				pm = patArgsV2.matcher(argsText);
			else
				pm = patArgs.matcher(argsText);

			// The event ID is cleared before throwing so the shared module object is not left
			// looking like a recognised event.
			if (!pm.matches()) {
				eventID = EVNT_Unknown;
				throw new ParseException(this);
			}

			funcID = FUNC_Call;
			argFields[0] = pm.group(1).trim();
			argFields[1] = pm.group(2).trim();
			argFields[2] = pm.group(3).trim();

			// The backwards compatible version messageId=%p is actually the
			// algHandle
			// for node. On the DSP side, we also whan to display the algHandle
			// so
			// we convert the messageId=xxx to "task#xxx" (similar to
			// visa_enter
			// and visa_exit)
			if (version == 0) {
				// Version 0 has no task name, so one is built from the first argument parsed as
				// hex and printed in decimal: "0x1A" gives "task#26".
				taskName = "task#" + toLong(argFields[0], 16);
			}
		}

		/**
		 * Returns the task name of the most recent calling record parsed by this module object.
		 */
		public String getTaskName() {
			return taskName;
		}
	}

	/**
	 * Module: CV (VISA). DSP events (visa_advanced versions only)
	 * visa_enter(visa=0x20463928): algHandle = 203E3030
	 * visa_exit(visa=0x20463928): algHandle = 203E3030 visa_enter(HDVICP,20,1):
	 * messageId=20 visa_exit(HDVICP,20,1): messageId=20
	 * 
	 */
	public class VisaModule extends CEModule {
		/**
		 * Function IDs are set by the dispatch in parse; event IDs are set by the parse* helpers,
		 * except enter and exit, which dispatch sets directly.
		 */
		static final int FUNC_Create = 1; // Associated function IDs
		static final int FUNC_Delete = 2;
		static final int FUNC_Alloc = 3;
		static final int FUNC_Free = 4;
		static final int FUNC_Call = 5;
		static final int FUNC_Enter = 6;
		static final int FUNC_Exit = 7;
		static final int EVNT_RemoteCreated = 9; // Associated event IDs
		static final int EVNT_DeletingCodec = 10;
		static final int EVNT_Alloc = 1;
		static final int EVNT_Free = 8;
		static final int EVNT_Sending = 2;
		static final int EVNT_Completed = 7;
		static final int EVNT_Enter = 4;
		static final int EVNT_Exit = 5;
		static final String funcCreate = "VISA_create"; // Function strings
		static final String funcDelete = "VISA_delete";
		static final String funcAlloc = "VISA_allocMsg";
		static final String funcFree = "VISA_freeMsg";
		static final String funcCall = "VISA_call";
		static final String funcEnter = "VISA_enter";
		static final String funcExit = "VISA_exit";

		/**
		 * The processor decides which function names are accepted: GPP allows create, delete,
		 * alloc, free and call; DSP allows enter, exit and delete.
		 */
		public VisaModule(Processor proc) {
			super();
			name = "CV";
			this.proc = proc;
		}

		/**
		 * For version 2, some actions carry no '>' separator, so the function name is taken from a
		 * known prefix and funcText keeps the text after it; all other actions use the base
		 * "name>text" split before dispatch.
		 */
		public void parse(String action) throws ParseException {
			if (version == 2) {
				actionText = action.trim();

				if (proc == Processor.GPP) {
					if (actionText.startsWith("VISA_call(")) {
						funcField = funcCall;
						// "VISA_call" is nine characters, so funcText starts at the opening
						// parenthesis, which parseCall's version 2 pattern expects.
						funcText = actionText.substring(9).trim(); // strip the
						// "VISA_call"
						// on front
					} else if (actionText.startsWith("VISA_call Completed:")) {
						// For this one id common visa log, we want create a
						// funcID of VISA_call for easier viewing. This has
						// eventID=7 to distinct it from the sending command
						// event
						funcField = funcCall;
						// Removing the nine-character prefix leaves "Completed: messageId=..."
						// after trimming, which matches the completed pattern in parseCall.
						funcText = actionText.substring(9).trim(); // strip the
						// "VISA_call"
						// on front
					} else if (actionText.startsWith("VISA_freeMsg(")) {
						funcField = funcFree;
						// "VISA_freeMsg" is twelve characters, leaving "(x, y): Freeing message
						// with messageId=z" for parseFree.
						funcText = actionText.substring(12).trim(); // strip the
						// "VISA_freeMsg"
						// on front
					} else {
						super.parse(action);
					}
				} else if (proc == Processor.DSP) {
					// For the duplicate vlaue of VISA_enter|exits, we'd like
					// both
					// to show up in the view.
					if (actionText.startsWith("VISA_enter(")) {
						funcField = funcEnter;
						// Removes the ten-character "VISA_enter" so funcText begins "(visa=...",
						// as parseEnterExit's version 2 pattern requires.
						funcText = actionText.substring(10).trim(); // strip the
						// "VISA_enter"
						// on front
					} else if (actionText.startsWith("VISA_exit(")) {
						funcField = funcExit;
						funcText = actionText.substring(9).trim(); // strip the
						// "VISA_exit"
						// on front
					} else {
						super.parse(action);
					}

				}
			} else {
				super.parse(action);
			}
			// Dispatches on the function name for the module's processor; an unknown name throws,
			// so SupportedModules drops the record.
			if (proc == Processor.GPP) {
				if (funcField.compareTo(funcCreate) == 0) {
					funcID = FUNC_Create;
					parseCreate();
				} else if (funcField.compareTo(funcDelete) == 0) {
					funcID = FUNC_Delete;
					parseDelete();
				} else if (funcField.compareTo(funcAlloc) == 0) {
					funcID = FUNC_Alloc;
					parseAlloc();
				} else if (funcField.compareTo(funcFree) == 0) {
					funcID = FUNC_Free;
					parseFree();
				} else if (funcField.compareTo(funcCall) == 0) {
					funcID = FUNC_Call;
					parseCall();
				} else {
					throw new ParseException(this);
				}
			}

			else if (proc == Processor.DSP) {
				// The DSP side handles only enter, exit and delete; enter and exit share one
				// argument parser and differ only in IDs.
				if (funcField.compareTo(funcEnter) == 0) {
					funcID = FUNC_Enter;
					eventID = EVNT_Enter;
					parseEnterExit();
				} else if (funcField.compareTo(funcExit) == 0) {
					funcID = FUNC_Exit;
					eventID = EVNT_Exit;
					parseEnterExit();
				} else if (funcField.compareTo(funcDelete) == 0) {
					funcID = FUNC_Delete;
					parseDelete();
				} else {
					throw new ParseException(this);
				}
			}

			return;
		}

		/**
		 * For example "remote codec created (name='abc', localQueueID=0x1, remoteQueueID=0x5)"
		 * yields argFields "abc", "0x1" and "0x5"; ExeLogReady turns these into a lookup entry
		 * keyed by remote ID 5.
		 */
		protected void parseCreate() throws ParseException {
			if (!funcText.startsWith("remote codec created"))
				throw new ParseException(this);
			eventID = EVNT_RemoteCreated;
			argsText = funcText.substring("remote codec created".length()).trim();

			Pattern patArgs = Pattern
					.compile("\\(name='(.*)', localQueueID=(\\w*), remoteQueueID=(\\w*)\\)");
			pm = patArgs.matcher(argsText);
			if (!pm.matches())
				throw new ParseException(this);
			argFields[0] = pm.group(1);
			argFields[1] = pm.group(2);
			argFields[2] = pm.group(3);
		}

		/**
		 * Captures the local and remote queue values into argFields 0 and 1; on GPP, ExeLogReady
		 * removes the lookup entry with that remote ID.
		 */
		protected void parseDelete() throws ParseException {
			if (!funcText.startsWith("deleting codec"))
				throw new ParseException(this);
			eventID = EVNT_DeletingCodec;
			argsText = funcText.substring("deleting codec".length()).trim();

			Pattern patArgs = Pattern
					.compile("\\(localQueue=(\\w*), remoteQueue=(\\w*)\\)");
			pm = patArgs.matcher(argsText);
			if (!pm.matches())
				throw new ParseException(this);
			argFields[0] = pm.group(1);
			argFields[1] = pm.group(2);
		}

		/**
		 * The message ID text after the prefix is stored unconverted; an empty remainder is
		 * rejected so later hex parsing has a value.
		 */
		protected void parseAlloc() throws ParseException {
			if (!funcText.startsWith("Allocating message for messageId="))
				throw new ParseException(this);
			eventID = EVNT_Alloc;
			argsText = funcText.substring("Allocating message for messageId=".length()).trim();
			if (argsText.length() == 0)
				throw new ParseException(this);

			argFields[0] = argsText; // Store message ID
		}

		/**
		 * In version 2 the message ID comes third in the text but is stored in argFields[0],
		 * keeping the message ID at index 0 for every free format.
		 */
		protected void parseFree() throws ParseException {
			if (version == 2) {
				Pattern patArgs = Pattern
						.compile("\\((\\w*), (\\w*)\\): Freeing message with messageId=(\\w*)");

				pm = patArgs.matcher(funcText);
				if (!pm.matches())
					throw new ParseException(this);
				eventID = EVNT_Free;

				argFields[0] = pm.group(3);
				argFields[1] = pm.group(1);
				argFields[2] = pm.group(2);
			} else {
				if (!funcText.startsWith("Freeing message for messageId="))
					throw new ParseException(this);
				eventID = EVNT_Free;
				argsText = funcText.substring("Freeing message for messageId=".length()).trim();
				if (argsText.length() == 0)
					throw new ParseException(this);

				argFields[0] = argsText; // Store message ID

			}
		}

		/**
		 * Version 2 sending records fill argFields 0 to 3 (messageId, command, visa, msg);
		 * completed records fill 0 to 2 (messageId, command, status). Older versions capture only
		 * messageId and command, so index 1 is always the command that ExeLogReady stores in the
		 * lookup entry.
		 */
		protected void parseCall() throws ParseException {
			if (version == 2) {

				Pattern patArgsCall = Pattern
						.compile("\\(visa=(\\w*), msg=(\\w*)\\): messageId=(\\w*), command=(\\w*)");
				Pattern patArgsCompleted = Pattern
						.compile("Completed: messageId=(\\w*), command=(\\w*), return\\(status=(\\w*)\\)");

				pm = patArgsCall.matcher(funcText);
				if (pm.matches()) {
					eventID = EVNT_Sending;
					argFields[0] = pm.group(3); // messageID
					argFields[1] = pm.group(4); // command
					argFields[2] = pm.group(1);
					argFields[3] = pm.group(2);

				} else {
					pm = patArgsCompleted.matcher(funcText);
					if (!pm.matches()) {
						throw new ParseException(this);
					} else {
						eventID = EVNT_Completed;
						argFields[0] = pm.group(1);
						argFields[1] = pm.group(2);
						argFields[2] = pm.group(3);
					}
				}

			} else {
				if (funcText.startsWith("Sending message with")) {
					eventID = EVNT_Sending;
					argsText = funcText.substring("Sending message with".length()).trim();
				} else if (funcText.startsWith("Completed")) {
					eventID = EVNT_Completed;
					argsText = funcText.substring("Completed".length()).trim();
				} else {
					throw new ParseException(this);
				}

				Pattern patArgs = Pattern.compile("messageId=(\\w*), command=(\\w*)");
				pm = patArgs.matcher(argsText);
				if (!pm.matches())
					throw new ParseException(this);
				argFields[0] = pm.group(1);
				argFields[1] = pm.group(2);
			}
		}

		/**
		 * Version 2 stores the visa value in argFields[0] and the algHandle in argFields[1];
		 * ExeLogReady looks up the node entry by the visa value.
		 */
		protected void parseEnterExit() throws ParseException {
			if (version == 2) {
				// Parse that "algHandle" of the call
				Pattern patArgs = Pattern.compile("\\(visa=(\\w*)\\): algHandle = (\\w*)");
				pm = patArgs.matcher(funcText);
				if (!pm.matches())
					throw new ParseException(this);

				argFields[0] = pm.group(1); // visa
				argFields[1] = pm.group(2); // algHandle
			} else {
				if (!funcText.startsWith("messageId="))
					throw new ParseException(this);
				argsText = funcText.substring("messageId=".length()).trim();
				if (argsText.length() == 0)
					throw new ParseException(this);

				argFields[0] = argsText; // most backward compatible
				// algHandle
			}
		}
	}

	/**
	 * This class keeps track of what modules the internal CE parser supports.
	 * If any future modules/events are added to the parser, they need to be
	 * represented as objects in this class and the parse() method updated to
	 * recognize them.
	 */
	public class SupportedModules {
		/**
		 * Fallback parser for modules that have no dedicated parser; it never throws, so such
		 * records still reach the raw log.
		 */
		CEModule ceMod; // Catch-all for unsupported modules
		// These are all of the user-defined module objects maintained by the
		// parser
		VisaModule visaGpp;
		VisaModule visaDsp;
		NodeModule nodeDsp;

		public SupportedModules() {
			ceMod = new CEModule();
			visaGpp = new VisaModule(Processor.GPP);
			visaDsp = new VisaModule(Processor.DSP);
			nodeDsp = new NodeModule();
		}

		/**
		 * Parse a CE GT log for an unknown module
		 * 
		 * @param action
		 *            String containing CE GT message
		 * @return CEModule Return reference to the appropriate module object if
		 *         known or the ceMod module object if unknown
		 */
		public CEModule parse(Processor proc, String module, String action) {
			// Chooses a parser by processor and module name: GPP knows only "CV", while DSP knows
			// "CV" and "CN". The returned object is shared and is overwritten by the next parse.
			try {
				if (proc == Processor.GPP) {
					if (module.compareTo(visaGpp.name) == 0) {
						visaGpp.parse(action);
						return visaGpp;
					}
				} else if (proc == Processor.DSP) {
					if (module.compareTo(visaDsp.name) == 0) {
						visaDsp.parse(action);
						return visaDsp;
					} else if (module.compareTo(nodeDsp.name) == 0) {
						nodeDsp.parse(action);
						return nodeDsp;
					}
				}

				// Unknown modules, and known modules seen on the other processor, fall through to
				// the catch-all parser.
				ceMod.parse(action);
			} catch (ParseException e) {
				// A parse failure returns null, and onOutputReady then drops the record from both
				// the raw and execution outputs.
				e.report();
				return null;
			}
			return ceMod;
		}
	}

	/**
	 * This object represents a single lookup record associating a codec name
	 * with a remote queue UID assigned by Codec Engine during link creation.
	 * Messages are uniquely identified a record containing the queue UID and a
	 * 16-bit counter which wraps around upon reaching 0xFFFF.
	 */
	public class NodeLookupElm {
		/**
		 * Key used by findByRemoteID; set once from the remote queue ID and not changed by copy.
		 */
		long uID = 0;
		Label codecName = new Label();
		ULong localQueueID = new ULong();
		ULong remoteQueueID = new ULong();
		ULong taskHandle = new ULong();
		Label taskName = new Label();
		ULong algHandle = new ULong();
		ULong command = new ULong();
		/**
		 * Positional list whose order must match getFormat's field order and the order copy walks
		 * in another element.
		 */
		IDataField[] fields = new IDataField[] { codecName, localQueueID, remoteQueueID,
				taskHandle, taskName, algHandle, command };
		/**
		 * Tracks the 16-bit message sequence numbers seen for this queue so that wraps extend the
		 * count.
		 */
		CEMsgCounter counter = new CEMsgCounter();

		public NodeLookupElm(long localID, long remoteID, String name) {
			uID = remoteID;
			localQueueID.setLong(localID);
			remoteQueueID.setLong(remoteID);
			codecName.setText(name);
		}

		/**
		 * Describes the node map channel; the constructor builds a throwaway element only to
		 * obtain this format.
		 */
		public ChannelDescriptor getFormat() {
			ChannelDescriptor result = new ChannelDescriptor(OutputChNames[IDX_NodeLkup]);

			result.addField("Name", codecName.getClass());
			result.addField("LocalQID", localQueueID.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("RemoteQID", remoteQueueID.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("BiosTask", taskHandle.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("TaskName", taskName.getClass());
			result.addField("AlgHandle", algHandle.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("Command", command.getClass());

			return result;
		}

		/**
		 * Copies the seven data fields index by index; uID and the counter are left unchanged.
		 */
		public void copy(NodeLookupElm src) {
			IDataField[] inFields = src.fields;
			for (int i = 0; i < fields.length; i++)
				fields[i].copy(inFields[i]);
		}

		/**
		 * Records a new 16-bit sequence value and returns the extended count.
		 */
		public long newCount(long val) {
			return counter.setSequenceNum(val);
		}

		public long getCount() {
			return counter.getCount();
		}

		public class CEMsgCounter {
			long hi = 0;
			long lo = 0;

			public void reset() {
				hi = 0;
				lo = 0;
			}

			/**
			 * A value lower than the last one is taken as a wrap of the 16-bit counter: after
			 * lo=0xFFFE, a value of 0x0003 sets hi to 1 and the count to 0x10003. An equal value
			 * does not change the count.
			 */
			public long setSequenceNum(long val) {
				if (val < lo) {
					hi++;
				}
				lo = val;
				return getCount();
			}

			public long getCount() {
				// The wrap count fills the bits above the 16-bit sequence, so hi=2, lo=5 gives
				// 131077.
				return (hi << 16) + lo;
			}
		}
	}

	/**
	 * This object provides a lookup table for managing associations between
	 * names, remote queue UIDs, local queue UIDs, codes, etc. It is limited to
	 * a single lookup entry for each record (codec).
	 * 
	 */
	public class NodeLookup {
		/**
		 * Linear list searched in order, with each lookup returning the first match.
		 */
		ArrayList<NodeLookupElm> table = new ArrayList<NodeLookupElm>();

		public NodeLookup() {
		}

		/**
		 * Add a single entry to the lookup table.
		 * 
		 * @param record
		 *            elm An instance of NodeLookupElm to be placed in the
		 *            lookup table
		 */
		public void add(NodeLookupElm elm) {
			// An entry with the same remote queue ID is updated in place and its counter reset, so
			// references already held to that element stay valid and the table keeps one entry per
			// remote ID; otherwise the entry is appended.
			if (elm == null)
				throw new NullPointerException();
			if (elm.remoteQueueID != null) {
				NodeLookupElm foundElm = findByRemoteID(elm.remoteQueueID.longValue());
				if (foundElm != null) {
					foundElm.copy(elm);
					foundElm.counter.reset();
					return;
				}
			}
			table.add(elm);
		}

		/**
		 * Delete the first record in the table containing the queueID
		 * 
		 * @param long uID Queue ID to be deleted
		 */
		public void delete(long uID) {
			// Removes only the first entry whose uID equals the given ID; a missing ID is ignored.
			NodeLookupElm elm = findByRemoteID(uID);
			if (elm != null)
				table.remove(elm);
		}

		/**
		 * Remove all records from the table.
		 */
		public void clear() {
			table.clear();
		}

		/**
		 * Find the entry in the look-up table matching the specified UID
		 * 
		 * @param uID
		 *            The UID of a supported remote queue (codec)
		 * @return NodeLookupElm The matching instance or null if no matching
		 *         entry found in the table
		 */
		public NodeLookupElm findByRemoteID(long ref) {
			// Compares against uID, the remote queue ID given at construction.
			for (NodeLookupElm elm : table) {
				if (elm.uID == ref)
					return elm;
			}
			return null;
		}

		public NodeLookupElm findByRemoteID(ULong ref) {
			return findByRemoteID(ref.longValue());
		}

		/**
		 * A null reference throws; a ULong that is not a valid number returns null before any
		 * comparison.
		 */
		public NodeLookupElm findByDspTask(ULong ref) {
			if (ref == null)
				throw new NullPointerException();
			if (!ref.isValidNumber())
				return null;

			ULong field = null;
			for (NodeLookupElm elm : table) {
				field = elm.taskHandle;
				if (field != null && field.compareTo(ref) == 0)
					return elm;
			}
			return null;
		}

		/**
		 * Find the entry in the look-up table matching the specified _AlgHandle
		 * number from the DSP. The _AlgHandle is unique and will only be used
		 * in visa_enter/exit
		 * 
		 * @param long The _AlgHandle of supported remote queue (codec)
		 * @return NodeLookupElm The matching instance or null if no matching
		 *         entry found in the table
		 */
		public NodeLookupElm findByAlgHandle(long ref) {
			// Finds the first entry whose stored algHandle equals the given number; the NODE
			// calling handler in ExeLogReady sets these values.
			ULong field = null;
			for (NodeLookupElm elm : table) {
				field = elm.algHandle;
				if (field != null && field.longValue() == ref)
					return elm;
			}
			return null;
		}

	}

	/**
	 * Holds the raw log output, refilled from each merged input record by LogReady.
	 */
	public class LogRecord {
		UInteger logID = new UInteger();
		Label logName = new Label();
		ULong time = new ULong();
		ULong threadHandle = new ULong();
		Label moduleName = new Label();
		Label action = new Label();
		/**
		 * Output order; it must match getFormat because downstream consumers read fields by
		 * position.
		 */
		IDataField[] fields = new IDataField[] { logID, logName, time, threadHandle, moduleName,
				action };

		public ChannelDescriptor getFormat() {
			ChannelDescriptor result = new ChannelDescriptor(OutputChNames[IDX_Raw]);

			result.addField("LogID", logID.getClass());
			result.addField("LogName", logName.getClass());
			result.addField("Time", time.getClass());
			result.addField("Thread", threadHandle.getClass());
			result.addField("Module", moduleName.getClass());
			result.addField("Action", action.getClass());

			return result;
		}
	}

	/**
	 * A single execution log record reused for every event; ExeLogReady resets it before filling
	 * it.
	 */
	public class ExeLogRecord {
		ULong time = new ULong();
		Label source = new Label();
		ULong event = new ULong();
		ULong arg0 = new ULong();
		ULong arg1 = new ULong();
		ULong arg2 = new ULong();
		ULong arg3 = new ULong();
		ULong arg4 = new ULong();
		ULong linkID = new ULong();
		ULong queueID = new ULong();
		ULong seqID = new ULong();
		ULong dspTask = new ULong();
		Label dspTaskName = new Label("unknown");
		ULong command = new ULong();
		Label eventState = new Label();
		IDataField[] fields = new IDataField[] { time, source, event, arg0, arg1, arg2, arg3,
				arg4, linkID, queueID, seqID, dspTask, dspTaskName, command, eventState };

		ChannelDescriptor getFormat() {
			ChannelDescriptor result = new ChannelDescriptor(OutputChNames[IDX_Exe]);

			result.addField("Time", time.getClass());
			result.addField("Source", source.getClass());
			result.addField("Event", event.getClass());
			result.addField("Arg0", arg0.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("Arg1", arg1.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("Arg2", arg2.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("Arg3", arg3.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("Arg4", arg4.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("MsgID", linkID.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("QueueID", queueID.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("SeqNo", seqID.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("DSPTask", dspTask.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("TaskName", dspTaskName.getClass());
			result.addField("Command", command.getClass(), IChannelDescriptor.DisplayFormat.Hex);
			result.addField("EventState", eventState.getClass());

			return result;
		}

		/**
		 * Clears every field so values that the current event does not set go out uninitialised or
		 * empty instead of carrying over from the previous event.
		 */
		public void reset() {
			time.setUninitialized();
			source.setText("");
			event.setUninitialized();
			arg0.setUninitialized();
			arg1.setUninitialized();
			arg2.setUninitialized();
			arg3.setUninitialized();
			arg4.setUninitialized();
			linkID.setUninitialized();
			queueID.setUninitialized();
			seqID.setUninitialized();
			dspTask.setUninitialized();
			dspTaskName.setText("");
			command.setUninitialized();
			eventState.setText("");
		}
	}

	/**
	 * Input port for a GT log data stream; records are queued while the port
	 * is blocked.
	 */
	abstract class CEGTInPort {
		/**
		 * The lookup indices come from configure, and onOutputReady reads the GPP port's indices
		 * for records from both ports.
		 */
		int portIdx = -1;
		IChannelDescriptor fmt = null;
		boolean blocked = false;
		UnlimitedQueue inQueue = new UnlimitedQueue();
		Record inRec = new Record();
		int recCount = 0;
		/**
		 * Set through setAdjustParam; processInput multiplies the time by scale only when it is
		 * above 1.0, then adds the offset when it is non-zero.
		 */
		double scale;
		long offset;
		int idxInID = -1, idxInTime = -1, idxInModule = -1, idxInAction = -1;

		/**
		 * Adjusts the time in place in the caller's ULong at position 2, then either queues the
		 * record or forwards it. While older records are queued, new ones are appended and the
		 * queue is flushed, so records keep their arrival order.
		 */
		public void processInput(IDataField[] data) {
			ULong timeField = (ULong) data[2];
			if (scale > 1.0) {
				timeField.setLong((long) (timeField.longValue() * scale));
			}
			if (offset != 0) {
				timeField.setLong(timeField.longValue() + offset);
			}
			if (blocked) {
				inRec.setFields(data);
				inQueue.offer(inRec);
			} else if (inQueue.size() > 0) {
				inRec.setFields(data);
				inQueue.offer(inRec);
				flushQueue();
			} else {
				processSingleRecord(data);
			}

		}

		/**
		 * A negative portIdx means no concrete port set it, and the discontinuity is then ignored.
		 */
		public void processDiscontinuity(String msg) {
			if (portIdx < 0)
				return;
			processDiscontinuitySys(portIdx, msg);
		}

		public void processMetadata(IMetadata metadata) {
			sendMetadata(metadata);
		}

		public IDataProcessor getDataProcessor() {
			return getParentDP();
		}

		public void processInputBlock(RecordBlock recordBlock) {
			throw new UnsupportedOperationException();
		}

		public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {

		}

		abstract void processSingleRecord(IDataField[] data);

		/**
		 * Drains queued records in order but stops as soon as the port becomes blocked, leaving
		 * the rest for a later flush.
		 */
		void flushQueue() {
			while (true) {
				if (inQueue.size() <= 0)
					break;
				Record rec = inQueue.poll();
				processSingleRecord(rec.getFields());
				if (blocked)
					break;
			}

		}

		/**
		 * Clears indices, format and queue before validating, so a rejected format leaves no stale
		 * configuration. The input must have exactly six fields, including LogId, Time, ModuleName
		 * and Action; a missing name raises the same ConfigurationException.
		 */
		public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
			idxInAction = -1;
			idxInModule = -1;
			idxInTime = -1;
			idxInID = -1;
			this.fmt = null;
			inQueue.clear();
			if (fmt == null)
				throw new NullPointerException();
			DataModel.ConfigurationException c = new DataModel.ConfigurationException(
					"Invalid input");
			c.setDataProcessor(getParentDP());
			if (fmt.fieldCount() != 6)
				throw c;
			try {
				idxInID = fmt.findField("LogId");
				idxInTime = fmt.findField("Time");
				idxInModule = fmt.findField("ModuleName");
				idxInAction = fmt.findField("Action");
			} catch (NoSuchFieldException e) {
				throw c;
			}
		}

		void setAdjustParam(double scale, long offset) {
			this.scale = scale;
			this.offset = offset;
		}
	}

	/**
	 * Forwards GPP records to merger input 0 through newInputData.
	 */
	class GppInPort extends CEGTInPort implements IDataProcessor.IInput {
		public GppInPort() {
			portIdx = INPORT_GPP;
		}

		public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
			super.configure(fmt);
			// The format is stored only after the base validation succeeds.
			this.fmt = fmt;
		}

		public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
		}

		@Override
		void processSingleRecord(IDataField[] data) {
			newInputData(INPORT_GPP, data);
		}

	}

	/**
	 * Forwards DSP records to merger input 1 through newInputData.
	 */
	class DspInPort extends CEGTInPort implements IDataProcessor.IInput {
		public DspInPort() {
			portIdx = INPORT_DSP;
		}

		public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
			super.configure(fmt);
			this.fmt = fmt;
		}

		public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
		}

		@Override
		void processSingleRecord(IDataField[] data) {
			newInputData(INPORT_DSP, data);
		}
	}

	/**
	 * Accepts six-field time sync records and passes them to newInputData under INPORT_TIMESYNC.
	 */
	class TimeSyncPort implements IDataProcessor.IInput {
		IChannelDescriptor fmt = null;

		public void processInput(IDataField[] data) {
			newInputData(INPORT_TIMESYNC, data);
		}

		public void processDiscontinuity(String msg) {
			processDiscontinuitySys(INPORT_TIMESYNC, msg);
		}

		public void processMetadata(IMetadata metadata) {
			sendMetadata(metadata);
		}

		public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
			if (fmt == null)
				throw new NullPointerException();
			if (fmt.fieldCount() != 6) {
				DataModel.ConfigurationException c = new DataModel.ConfigurationException(
						"Invalid input");
				c.setDataProcessor(getParentDP());
				throw c;
			}
			this.fmt = fmt;
		}

		public IDataProcessor getDataProcessor() {
			return getParentDP();
		}

		public void processInputBlock(RecordBlock recordBlock) {
			throw new UnsupportedOperationException();
		}

		public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
		}
	}

	/**
	 * Shared state linking queue IDs, task names, algHandles, commands and sequence counters
	 * across records; cleared by reset.
	 */
	NodeLookup nodeLookup = new NodeLookup();
	GppInPort gppInPort = new GppInPort();
	DspInPort dspInPort = new DspInPort();
	TimeSyncPort timesyncPort = new TimeSyncPort();
	LogRecord rawLog = new LogRecord();
	ExeLogRecord exeLog = new ExeLogRecord();
	/**
	 * Merges the GPP and DSP streams; its output event drives onOutputReady.
	 */
	RecordMerger mergerLogs = new RecordMerger(OutputChNames[IDX_Raw]);
	/**
	 * Three slots indexed like the input ports and written by setAdjustParam(int, long, double).
	 */
	double[] scale = new double[3];
	long[] offset = new long[3];
	SupportedModules supportedModules = new SupportedModules();
	/**
	 * Read by the NODE and VISA parsers and by ExeLogReady on every record, so changing it changes
	 * how later records are parsed.
	 */
	int version = 2; // Initialize the version as "most recent"

	/**
	 * Configures the merger with two identical raw-log formats, one per processor, and creates the
	 * three outputs in IDX order.
	 */
	public GTClass5Decoder() {
		ArrayList<IChannelDescriptor> formats = new ArrayList<IChannelDescriptor>();
		ArrayList<String> refFields = new ArrayList<String>();
		ChannelDescriptor fmt = null;

		mergerLogs.setOpMode(RecordMerger.OutputMode.MergeSmallest);
		fmt = rawLog.getFormat();
		formats.add(fmt);
		formats.add(fmt);
		// The Time field name is listed first among the merger reference fields, followed by every
		// other field in order.
		refFields.add(fmt.fieldName(INIDX_TIME));
		for (int j = 0; j < fmt.fieldCount(); j++)
			if (j != INIDX_TIME)
				refFields.add(fmt.fieldName(j));
		if (mergerLogs != null)
			mergerLogs.setupByDescriptor(formats, refFields);

		// Each createOutput call adds the next output, so the getOutput indices match IDX_Raw,
		// IDX_Exe and IDX_NodeLkup.
		createOutput();
		((DataProcessor.Output) getOutput(IDX_Raw)).setFormat(rawLog.getFormat());
		createOutput();
		((DataProcessor.Output) getOutput(IDX_Exe)).setFormat(exeLog.getFormat());
		createOutput();
		((DataProcessor.Output) getOutput(IDX_NodeLkup)).setFormat(new NodeLookupElm(0, 0, null)
				.getFormat());
	}

	public int getNumInputs() {
		return 3;
	}

	public IInput getInput(int nInput) {
		if (nInput == INPORT_GPP)
			return gppInPort;
		else if (nInput == INPORT_DSP)
			return dspInPort;
		else if (nInput == INPORT_TIMESYNC)
			return timesyncPort;
		else
			return null;
	}

	/**
	 * Clears lookup state and merger buffers; the version and the ports' queued records are not
	 * touched.
	 */
	public void reset() {
		nodeLookup.clear();
		mergerLogs.reset();
	}

	/**
	 * Removes the first "0x" and parses the rest, so "0x20463928" with radix 16 gives 541407528.
	 * Text that is not a valid number in that radix raises NumberFormatException.
	 */
	protected long toLong(String sField, int radix) {

		sField = sField.replaceFirst("0x", "");

		return Long.parseLong(sField, radix);
	}

	/**
	 * Null or empty text marks the field uninitialised instead of parsing; any other text goes
	 * through toLong.
	 */
	protected void setLong(ULong data, String sField, int radix) {
		if ((sField == null) || (sField.length() == 0)) {
			data.setUninitialized();
		} else {
			data.setLong(toLong(sField, radix));
		}
	}

	IDataProcessor getParentDP() {
		return this;
	}

	/**
	 * A message starting with "halt" in any case first flushes the merger so buffered records are
	 * emitted; the message then goes to every connected output.
	 */
	void processDiscontinuitySys(int port, String msg) {
		if (msg.length() >= 4 && msg.substring(0, 4).compareToIgnoreCase("halt") == 0)
			mergerLogs.flush();
		for (int i = 0; i < getNumOutputs(); i++) {
			IDataProcessor.IInput input = getConnectedInput(i);
			if (input != null)
				input.processDiscontinuity(msg);
		}
	}

	protected IInput getConnectedInput(int idxOutput) {
		IOutput outPort = getOutput(idxOutput);
		if (outPort == null)
			return null;
		return outPort.getInput();
	}

	/**
	 * Accepts only indices 0 to 2 and throws IndexOutOfBoundsException otherwise.
	 */
	void setAdjustParam(int idx, long offset, double scale) {
		if ((idx < 0) || (idx > 2))
			throw new IndexOutOfBoundsException();
		this.offset[idx] = offset;
		this.scale[idx] = scale;
	}

	/**
	 * A record enters the execution log only when both its function and event were recognised.
	 */
	boolean isExeLog(CEModule mod) {
		if (mod.funcID == CEModule.FUNC_Unknown || mod.eventID == CEModule.EVNT_Unknown)
			return false;
		return true;
	}

	/**
	 * Copies the six fields by fixed position into the shared raw record. ExeLogReady later prints
	 * rawLog in its missing-algHandle error, so this must run first.
	 */
	protected void LogReady(Record rec, CEModule mod) {
		IDataField[] fields = rec.getFields();
		rawLog.logID.copy((UInteger) fields[INIDX_ID]);
		rawLog.logName.copy((Label) fields[INIDX_NAME]);
		rawLog.time.copy((ULong) fields[INIDX_TIME]);
		rawLog.threadHandle.copy((ULong) fields[INIDX_THREAD]);
		rawLog.moduleName.copy((Label) fields[INIDX_MODULE]);
		rawLog.action.copy((Label) fields[INIDX_ACTION]);
		if (getConnectedInput(IDX_Raw) != null)
			getConnectedInput(IDX_Raw).processInput(rawLog.fields);
	}

	/**
	 * Builds msgID, with the queue ID in bits 16 to 31 and the sequence in bits 0 to 15, from the
	 * event's arguments, and updates the lookup table. It then fills the link fields, advances the
	 * entry's counter and emits the record, followed by a discontinuity when sequence numbers were
	 * skipped.
	 */
	protected void ExeLogReady(Record rec, CEModule mod) {
		long msgID = 0;
		NodeLookupElm nodeElm = null;
		IDataField[] fields = rec.getFields();
		StringTokenizer s = null;
		String st = null;
		// The record object is shared, so it is cleared first.
		exeLog.reset();
		exeLog.time.copy((ULong) fields[INIDX_TIME]);
		exeLog.source.setText("[" + fields[INIDX_NAME] + "] " + mod.name + " - " + mod.actionText);
		exeLog.event.setLong(mod.eventID);

		// This "eventStateText" is for viewing convenience to indicate
		// if this log record is enter, exit or within a function
		s = new StringTokenizer(mod.actionText, "(:");
		// The first token before '(' or ':' gives a short state: "VISA_call(visa=...)" gives
		// "VISAcall", "VISA_create> remote codec created" gives "VISAcreate", and "NODE> returned
		// from call" gives "NODEexit".
		st = s.nextToken();
		int gt = st.indexOf('>');
		if (gt != -1) {
			if (st.startsWith("NODE>")) {
				st = st.contains("returned") ? "NODE_exit" : "NODE_enter";
			}else{
				st = st.substring(0, gt);
			}
		} else if (st.equals("VISA_call Completed")) {
			// Call "Completed" shall not be a part of "enter"
			st = "VISA_callCompleted";
		}

		// Underscores after the prefixes are removed, so "VISA_callCompleted" is shown as
		// "VISAcallCompleted" and "NODE_enter" as "NODEenter".
		st = st.replace("VISA_", "VISA");
		st = st.replace("NODE_", "NODE");
		exeLog.eventState.setText(st);

		if ((mod == supportedModules.visaGpp) || (mod == supportedModules.visaDsp)) {
			VisaModule visa = (VisaModule) mod;
			// Create places the local ID in arg1 and the remote ID in arg2 and adds a lookup
			// entry. A remote ID of 0x5 gives msgID 0x50000, that is sequence 0.
			if (visa.funcID == VisaModule.FUNC_Create) {
				setLong(exeLog.arg1, mod.argFields[1], 16);
				setLong(exeLog.arg2, mod.argFields[2], 16);
				long queueID = exeLog.arg2.longValue();
				msgID = queueID << 16;
				nodeElm = new NodeLookupElm(exeLog.arg1.longValue(), queueID, mod.argFields[0]);
				nodeLookup.add(nodeElm);
			} else if (visa.funcID == VisaModule.FUNC_Delete) {
				// Delete places the local ID in arg0 and the remote ID in arg1; only a GPP delete
				// removes the lookup entry.
				setLong(exeLog.arg0, mod.argFields[0], 16);
				setLong(exeLog.arg1, mod.argFields[1], 16);
				long queueID = exeLog.arg1.longValue();
				if (mod.proc == Processor.GPP) {
					nodeLookup.delete(queueID);
				}
				msgID = queueID << 16;
				nodeElm = null;
			} else {
				// For alloc, free and call, msgID is the record's own messageId, so 0x50003 means
				// queue 5 and sequence 3.
				if (visa.funcID == VisaModule.FUNC_Alloc) {
					setLong(exeLog.arg0, mod.argFields[0], 16);
					msgID = exeLog.arg0.longValue();
				} else if (visa.funcID == VisaModule.FUNC_Free) {
					setLong(exeLog.arg0, mod.argFields[0], 16);
					msgID = exeLog.arg0.longValue();
					if (version == 2) {
						setLong(exeLog.arg1, mod.argFields[1], 16);
						setLong(exeLog.arg2, mod.argFields[2], 16);
					}
				} else if (visa.funcID == VisaModule.FUNC_Call) {
					if (visa.eventID == VisaModule.EVNT_Sending) {
						setLong(exeLog.arg0, mod.argFields[0], 16);
						setLong(exeLog.arg1, mod.argFields[1], 16);
						msgID = exeLog.arg0.longValue();
						if (version == 2) {
							setLong(exeLog.arg2, mod.argFields[2], 16);
							setLong(exeLog.arg3, mod.argFields[3], 16);
						}
					}else if(visa.eventID == VisaModule.EVNT_Completed){
						setLong(exeLog.arg0, mod.argFields[0], 16);
						setLong(exeLog.arg1, mod.argFields[1], 16);
						msgID = exeLog.arg0.longValue();
						if (version == 2) {
							setLong(exeLog.arg2, mod.argFields[2], 16);
						}
					}
				} else if (visa.funcID == VisaModule.FUNC_Enter
						|| visa.funcID == VisaModule.FUNC_Exit) {
					// Version 2 enter and exit records carry no message ID, so the node entry is
					// found by matching the visa value against stored algHandles.
					if (version == 2) {
						nodeElm = nodeLookup.findByAlgHandle(toLong(mod.argFields[0], 16));

						// With no match, msgID stays 0 and the later lookup uses queue 0.
						if (nodeElm == null) {
							String inputRecord = "";
							for (int i = 0; i < rawLog.fields.length; i++) {
								inputRecord = inputRecord + rawLog.fields[i].toString() + ' ';
							}
							Logger.error("CodecEngine log record: '"
									+ inputRecord
									+ "' is not in well-formed. For 'visa' field, no corresponding 'algHandle' was found in 'CN - NODE' log. This could happen because of a truncated log record in the input file.");
						} else {
							exeLog.arg0.copy(nodeElm.algHandle);
							// The current count is reused as the sequence, so the counter does not
							// advance and no lost logs are reported.
							msgID = (nodeElm.uID << 16) | (nodeElm.getCount() & 0xFFFF);
						}
						setLong(exeLog.arg1, mod.argFields[1], 16); // algHandle
					} else {
						setLong(exeLog.arg0, mod.argFields[0], 16);
						msgID = exeLog.arg0.longValue();

					}
				}

				// Finds the entry for the message's queue; alloc clears its command and call
				// stores the command from argFields[1], so later enter, exit and NODE records show
				// it.
				long queueID = (msgID >> 16) & 0xFFFF;
				nodeElm = nodeLookup.findByRemoteID(queueID);
				// For "call" instruction, we'd like node look up table
				// to have the information of which command is operating,
				// so we can distinguish between resize and process for
				// viewing.
				if (nodeElm != null) {
					if (visa.funcID == VisaModule.FUNC_Alloc) {
						nodeElm.command.setUninitialized();
					} else if (visa.funcID == VisaModule.FUNC_Call) {
						setLong(nodeElm.command, mod.argFields[1], 16);
					}

				}
			}
		} else if (mod == supportedModules.nodeDsp) {
			NodeModule node = (NodeModule) mod;
			if (node.funcID == NodeModule.FUNC_Unknown) {
			} else if (node.funcID == NodeModule.FUNC_Call) {
				// msgID is taken from the NODE messageId in argFields[2].
				if (node.eventID == NodeModule.EVNT_Calling
						|| node.eventID == NodeModule.EVNT_Returned) {
					setLong(exeLog.arg0, mod.argFields[0], 16);
					setLong(exeLog.arg1, mod.argFields[1], 16);
					setLong(exeLog.arg2, mod.argFields[2], 16);
					msgID = exeLog.arg2.longValue();
				}
				long queueID = (msgID >> 16) & 0xFFFF;
				nodeElm = nodeLookup.findByRemoteID(queueID);
				// A calling record stores the task name and algHandle for later VISA enter and
				// exit lookups, creating an entry when no create record was seen for the queue.
				if (node.eventID == NodeModule.EVNT_Calling) {
					if (nodeElm != null) {
						nodeElm.taskName.setText(node.getTaskName());
						// Also store the unique algHandle for NODE call
						nodeElm.algHandle.setLong(toLong(mod.argFields[0], 16));
					} else {
						// The codec name is the text before '#', so "abc#3" gives "abc"; a '#' at
						// position 0 or no '#' leaves the name null.
						int nameEndIdx = node.getTaskName().indexOf('#');
						String codecName = null;
						if (nameEndIdx > 0)
							codecName = node.getTaskName().substring(0, nameEndIdx);
						nodeElm = new NodeLookupElm(0, queueID, codecName);
						nodeElm.taskName.setText(node.getTaskName());
						nodeElm.algHandle.setLong(toLong(mod.argFields[0], 16));
						nodeLookup.add(nodeElm);
					}
				}
			}
		}

		// Recomputed from the final msgID, since the branches above may have left it at 0.
		long queueID = (msgID >> 16) & 0xFFFF;
		long seqID = msgID & 0xFFFF;
		exeLog.linkID.setLong(msgID);
		exeLog.queueID.setLong(queueID);
		// Lost logs are derived from the count before and after the new sequence: 5 then 8 gives
		// 2, and 0xFFFE then 0x0001 after a wrap also gives 2. A repeated sequence gives -1, which
		// reports nothing.
		long lostLogs = 0;
		if (nodeElm != null) {
			long lastSeq = nodeElm.getCount();
			nodeElm.newCount(seqID);
			long currentSeq = nodeElm.getCount();
			lostLogs = (currentSeq - lastSeq - 1);

			exeLog.dspTask.setLong(nodeElm.taskHandle.longValue());
			exeLog.seqID.setLong(nodeElm.getCount());
			exeLog.dspTaskName.setText(nodeElm.taskName.toString());
			// The first DSP record seen for an entry without a valid task handle supplies it from
			// the record's thread field.
			if (mod.proc == Processor.DSP && !nodeElm.taskHandle.isValidNumber()) {
				nodeElm.taskHandle.copy(rec.fields[3]);
				exeLog.dspTask.copy(nodeElm.taskHandle);
			}
			exeLog.command.copy(nodeElm.command);
		}
		if (getConnectedInput(IDX_Exe) == null)
			return;
		getConnectedInput(IDX_Exe).processInput(exeLog.fields);
		// The discontinuity is sent after the record that revealed the gap.
		if (lostLogs > 0)
			getConnectedInput(IDX_Exe).processDiscontinuity(
					"Lost GT logs: " + Long.toString(lostLogs));
	}

	/**
	 * Each call wraps the fields in its own Record; only the GPP and DSP port indices are routed
	 * into the merger.
	 */
	private void newInputData(int portIdx, IDataField[] data) {
		Record rec = new Record();
		rec.setFields(data);
		if ((portIdx == INPORT_GPP)) {
			mergerLogs.processInput(0, rec);
		} else if ((portIdx == INPORT_DSP)) {
			mergerLogs.processInput(1, rec);
		}

	}

	/**
	 * Records the merger releases arrive here; parsing, raw output and execution output happen in
	 * this order for each record.
	 */
	public void onOutputReady(RecordMerger source) {
		CEModule mod;
		if (source == mergerLogs) {
			IDataField[] fields = source.getOutputRecord().getFields();
			// Field positions come from the GPP port's configuration for both processors, so both
			// inputs must share one layout.
			String action = ((Label) fields[gppInPort.idxInAction]).toString();
			String module = ((Label) fields[gppInPort.idxInModule]).toString();
			UInteger logID = (UInteger) fields[gppInPort.idxInID];
			Processor proc = (logID.intValue() == 1) ? Processor.GPP : Processor.DSP;
			mod = supportedModules.parse(proc, module, action);
			// Records whose known module failed to parse produce no output at all.
			if (mod == null) {
				return;
			}
			LogReady(source.getOutputRecord(), mod);
			if (isExeLog(mod)) {
				ExeLogReady(source.getOutputRecord(), mod);
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ti.dvt.datamodel.core.DataProcessor#configure(com.ti.dvt.datamodel
	 * .core.DataModel)
	 */
	@Override
	public void configure(DataModel dm) throws DataModel.ConfigurationException {
		// Registers for merger output events; until this runs, merged records never reach
		// onOutputReady.
		super.configure(dm);
		mergerLogs.addOutputEventListener(this);
	}

	/**
	 * Overriding the "onDetached" method ensures that our unregistration from
	 * listening to the event will properly occur when the objects are being
	 * disassembled
	 */
	@Override
	public void onDetached() {
		super.onDetached();
		// Unregisters the listener added in configure, so a detached decoder receives no further
		// merger events.
		mergerLogs.removeOutputEventListener(this);
	}
	
	/**
	 * Get version of Codec Engine
	 * @return version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * Set version of Codec Engine
	 * @param version
	 */
	public void setVersion(int version) {
		// Takes effect on the next parsed record; the parsers understand only 0, 1 and 2.
		this.version = version;
	}
}
