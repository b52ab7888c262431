/*
 * Runs a data-processing stage whose behaviour comes from a JavaScript file evaluated with Rhino.
 * setJavaScript resolves the file through the attached DataModel and evaluates it, keeping
 * references to up to five hook functions: processInput, processInputBlock, configure,
 * processDiscontinuity and reset. Each later hook call enters a new Context, builds a fresh scope,
 * binds this object as ScriptableDP and invokes the stored function. When no hooks are defined,
 * records pass straight through to the single output, using a format copied from the input. The
 * other public methods (output-channel creation, field accessors, eight record buffers, regex
 * helpers) are the API a script calls back into.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Statement;
import java.beans.XMLEncoder;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Serves as its own only input, since getInput(0) returns this, and owns one DataProcessor.Output.
 * Index 0 of opChannelFmt holds the current output format, which is read by sendOutput,
 * putAllOpChannelFields, processInput's pass-through check and opChannelFieldIndex.
 */
public class ScriptableDP implements IDataProcessor, DataModel.IDetachEvent, IDataProcessor.IInput {
	
	/**
	 * Cleared before every add, so it holds at most one format. Readers call get(0), so a format
	 * must first exist, either from configure's default path or from createChannel.
	 */
	private ArrayList<IChannelDescriptor> opChannelFmt;
	/**
	 * The output record staged by the setOpChannel* methods and sent by sendOutput(). It stays
	 * null until createChannel succeeds, and configure's default path never creates it.
	 */
	private OpDataFields opDataRecord;
	/**
	 * Fixed number of record buffers a script can claim through getFreeBuffer.
	 */
	private static final int MAX_BUFFERS = 8;
	/**
	 * Each slot is a list of IDataField[] records; a slot is usable only when its index is below
	 * buffers_in_use.
	 */
	private ArrayList[] buffer;
	/**
	 * Number of handles handed out; valid handles are 0 to buffers_in_use - 1. Only reset() lowers
	 * it, back to 0.
	 */
	private int buffers_in_use;
	private String javascript;
	/**
	 * Stored only; setting it through setArguments re-runs configure when an input format is
	 * known.
	 */
	private String args;
	/**
	 * Records gathered per processInputBlock call. With 1, or with any value when the script
	 * defines no processInputBlock, records are handled one at a time.
	 */
	private long blocksize;
	/**
	 * Replaced on every hook call; only the Function references below survive between calls.
	 */
	private Context cx;
	/**
	 * The five hook fields are all nulled by setJavaScript and filled by runJavaScript for each
	 * name that evaluates to a Function.
	 */
	private Function jsimplementsFn_processInput;
	private Function jsimplementsFn_processInputBlock;
	private Function jsimplementsFn_configure;
	private Function jsimplementsFn_processDiscontinuity;
	private Function jsimplementsFn_reset;
	private Scriptable scope;
	/**
	 * Last non-null format passed to configure, and null before that. The input-channel query
	 * methods dereference it, so they need a configured input.
	 */
	private IChannelDescriptor inputFmt;
	/**
	 * Holds blocksize rows of input-field width for processInputBlock. It is allocated in
	 * configure(), whether or not the script defines configure.
	 */
	public IDataField[][] pibuffer;
	/**
	 * Rows of pibuffer filled for the current block. It is zeroed before each processInputBlock
	 * call and by reset().
	 */
	public int pibuffer_size;
	
	/**
	 * Order matters: the buffers and the output must exist before reset() runs. At construction no
	 * script is loaded, so reset() only clears state.
	 */
	public ScriptableDP() {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				endApp();
			}
		});
		blocksize = 1;
		buffer = new ArrayList[MAX_BUFFERS];
		for (int i = 0; i < MAX_BUFFERS; i++)
			buffer[i] = new ArrayList<IDataField[]>();
		opChannelFmt = new ArrayList<IChannelDescriptor>();
		// firstTime is static, so the persistence delegate is registered once per JVM, not once
		// per instance.
		if (firstTime) {
			firstTime = false;
			XMLEncoder encoder = new XMLEncoder(System.out);
			DataModel.registerPersistenceDelegate(ScriptableDP.class, new ScriptableDPPersistenceDelegate());
		}
		// setOutput is an overridable factory; the cast requires it to return a
		// DataProcessor.Output or a subclass.
		output = (DataProcessor.Output)setOutput();
		reset();
	}

	public void finalize() {
		endApp();
	}

	public void endApp() {
	}

	/**
	 * Invalidates every buffer handle and discards any partly filled block before calling the
	 * script's reset hook, if one exists, and printing its result.
	 */
	public void reset() {
		buffers_in_use = 0;
		pibuffer_size = 0;
		for (int i = 0; i < MAX_BUFFERS; i++)
			buffer[i].clear();
		if (jsimplementsFn_reset != null) {
			cx = Context.enter();
			try {
				// A fresh standard-object scope is built for each call and passed to the hook as
				// both its scope and its this object.
				scope = cx.initStandardObjects();
				Object jsObj = Context.javaToJS(this, scope);
				// Binds this processor under the global name ScriptableDP so the hook can call
				// back into the public methods.
				ScriptableObject.putProperty(scope, "ScriptableDP", jsObj);
				Object[] functionArgs = {};
				Object result = jsimplementsFn_reset.call(cx, scope, scope, functionArgs);
				String report = "reset() = " + Context.toString(result);
				System.out.println(report);
			} finally {
				Context.exit();
			}
		}
	}

	/**
	 * Synchronized, so records are buffered and hooks are called one record at a time. Cases:
	 * blocksize above 1 with a block hook buffers rows; blocksize above 1 without a block hook
	 * neither handles nor forwards the record; blocksize of 1 or less calls processInput if the
	 * script defines it, and otherwise passes the record through unchanged.
	 */
	public synchronized void processInput(IDataField[] data) {
		if (blocksize > 1) {
			if (jsimplementsFn_processInputBlock != null) {
				for (int i = 0; i < data.length; i++)
					pibuffer[pibuffer_size][i] = (IDataField)data[i].clone();
				pibuffer_size++;
				// Example with blocksize 4: calls 1 to 3 return here after buffering, and call 4
				// falls through to invoke the hook with 4 rows.
				if (pibuffer_size != blocksize) {
					return;
				}
				cx = Context.enter();
				try {
					scope = cx.initStandardObjects();
					Object jsObj = Context.javaToJS(this, scope);
					ScriptableObject.putProperty(scope, "ScriptableDP", jsObj);
					// The size is captured in the argument array before being zeroed. Because the
					// zeroing happens before the call, the next record starts a new block even if
					// the hook throws. The hook receives pibuffer itself, whose rows are
					// overwritten by the next block.
					Object[] functionArgs = {pibuffer, pibuffer_size};
					pibuffer_size = 0;
					jsimplementsFn_processInputBlock.call(cx, scope, scope, functionArgs);
				} finally {
					Context.exit();
				}
				return;
			}

		} else {	
			if (jsimplementsFn_processInput != null) {
				cx = Context.enter();
				try {
					scope = cx.initStandardObjects();
					Object jsObj = Context.javaToJS(this, scope);
					ScriptableObject.putProperty(scope, "ScriptableDP", jsObj);
					Object[] functionArgs = {data};
					jsimplementsFn_processInput.call(cx, scope, scope, functionArgs);
				} finally {
					Context.exit();
				}
				return;
			} 

			// Pass-through requires an output format at index 0 with the same field count. A
			// mismatched record is logged and dropped rather than forwarded.
			if (data.length != opChannelFmt.get(0).fieldCount()) {
				Logger.error(getName() + " processInput( data[] ): number of fields being sent on op channel does not match with number of fields in the format");
				return;
				
			}
			output.sendInput(data); 
		}
	}

	/**
	 * A pending partial block is flushed first, so no buffered rows are lost across the break.
	 * Example: blocksize 4 with 2 rows buffered calls processInputBlock with size 2. The flush
	 * happens even with 0 rows pending. The discontinuity hook runs next, and the message is
	 * always forwarded downstream last.
	 */
	public void processDiscontinuity(String msg) {
		if (blocksize > 1 && jsimplementsFn_processInputBlock != null) {	
			cx = Context.enter();
			try {
				scope = cx.initStandardObjects();
				Object jsObj = Context.javaToJS(this, scope);
				ScriptableObject.putProperty(scope, "ScriptableDP", jsObj);
				Object[] functionArgs = {pibuffer, pibuffer_size};
				pibuffer_size = 0;
				jsimplementsFn_processInputBlock.call(cx, scope, scope, functionArgs);
			} finally {
				Context.exit();
			}
		}	
		if (jsimplementsFn_processDiscontinuity != null) {
			cx = Context.enter();
			try {
				scope = cx.initStandardObjects();
				Object jsObj = Context.javaToJS(this, scope);
				ScriptableObject.putProperty(scope, "ScriptableDP", jsObj);
				Object[] functionArgs = {msg};
				Object result = jsimplementsFn_processDiscontinuity.call(cx, scope, scope, functionArgs);
				String report = "processDiscontinuity(" + 
					functionArgs[0] + ") = " + Context.toString(result);
				System.out.println(report);
			} finally {
				Context.exit();
			}
		} 

		output.sendDiscontinuity(msg);
	}

	/**
	 * Forwards metadata unchanged to whatever input each output connects to. getNumOutputs returns
	 * 1, so this is the one output.
	 */
	public void processMetadata(IMetadata metadata) {
		for(int i = 0; i < getNumOutputs(); i++) {
			IDataProcessor.IInput connectedTo = getOutput(i).getInput();
			if(connectedTo != null) connectedTo.processMetadata(metadata);
		}
	}

	/**
	 * A null format leaves everything unchanged. Otherwise the steps run in order: store the
	 * format, reload and re-evaluate the script file, reset (which runs the script's reset hook),
	 * size pibuffer, then either call the script's configure or build a pass-through format. The
	 * script's top-level code therefore runs again on every reconfiguration.
	 */
	public void configure(IChannelDescriptor inputFmt) throws DataModel.ConfigurationException {
		if (inputFmt == null)
			return;

		this.inputFmt = inputFmt;
		setJavaScript(javascript);
		reset();
		
		// Example: blocksize 4 with a 3-field input gives 4 rows of 3 null slots. The old pibuffer
		// and its pending rows are discarded.
		pibuffer = new IDataField[(int) blocksize][];
		int size = inputFmt.fieldCount();
		for (int i = 0; i < blocksize; i++)
			pibuffer[i] = new IDataField[size];

		// When the script supplies configure, it is responsible for the output format, typically
		// through createChannel. The return skips the default format below.
		if (jsimplementsFn_configure != null) {
			cx = Context.enter();
			try {
				scope = cx.initStandardObjects();
				Object jsObj = Context.javaToJS(this, scope);
				ScriptableObject.putProperty(scope, "ScriptableDP", jsObj);
				Object[] functionArgs = {inputFmt};
				Object result = jsimplementsFn_configure.call(cx, scope, scope, functionArgs);
				String report = "configure(" + 
					functionArgs[0] + ") = " + Context.toString(result);
				System.out.println(report);
			} finally {
				Context.exit();
			}
			return;
		}

		// if configure is not implemented in JavaScript,
		// create a default op channel when an incoming
		// format is sent.
		IChannelDescriptor fmt = new ChannelDescriptor(getName());
		// On this default path the previous format is replaced on each reconfigure, so index 0,
		// which is used for checks, always holds the current format.
		opChannelFmt.clear();
		opChannelFmt.add(fmt);
		// Copies every input field name and type in order, so the default output record has the
		// same shape as the input.
		for(int i = 0; i < inputFmt.fieldCount(); ++i){
			fmt.addField(inputFmt.fieldName(i), inputFmt.fieldType(i));
		}
		// No opDataRecord is created on this path, so the setOpChannel* helpers report that the
		// channel is not yet created until the script calls createChannel.
		output.setFormat(fmt);

	}
	
	/**
	 * Names are returned in field order, which matches the indices ipChannelFieldIndex returns.
	 */
	public String[] getInputChannelNames() {
		String[] name = new String[inputFmt.fieldCount()];
		for (int i = 0; i < inputFmt.fieldCount(); i++)
			name[i] = inputFmt.fieldName(i);
		return name;
	}
	
	/**
	 * Produces the same type strings that createChannel accepts, so a script can copy the input
	 * layout. Types are tested in the listed order with isAssignableFrom, so a subclass takes the
	 * first matching name. A single unsupported field makes the whole result null rather than a
	 * partial array.
	 */
	public String[] getInputChannelTypes() {
		String[] type = new String[inputFmt.fieldCount()];

		for (int i = 0; i < inputFmt.fieldCount(); i++) {
			if (LongInt.class.isAssignableFrom(inputFmt.fieldType(i))) {
				type[i] = "LongInt";
			} else if (Label.class.isAssignableFrom(inputFmt.fieldType(i))) {
				type[i] = "Label";
			} else if (FloatingPoint.class.isAssignableFrom(inputFmt.fieldType(i))) {
				type[i] = "FloatingPoint";
			} else if (ULong.class.isAssignableFrom(inputFmt.fieldType(i))) {
				type[i] = "ULong";
			} else if (UInteger.class.isAssignableFrom(inputFmt.fieldType(i))) {
				type[i] = "UInteger";
			} else if (UShort.class.isAssignableFrom(inputFmt.fieldType(i))) {
				type[i] = "UShort";
			} else if (UByteArray.class.isAssignableFrom(inputFmt.fieldType(i))) {
				type[i] = "UByteArray";
			} else if (OnOffFlag.class.isAssignableFrom(inputFmt.fieldType(i))) {
				type[i] = "OnOffFlag";
			} else if (BooleanFlag.class.isAssignableFrom(inputFmt.fieldType(i))) {
				type[i] = "BooleanFlag";
			} else {
				Logger.error(getName() + ": " + "getInputChannelTypes(): Type of field " + i +
					" of input channel not supported by Scriptable Data Processor");
				return null;
			}  
		}
		return type;
	}
	
	public int getInputChannelFieldCount() {
		return inputFmt.fieldCount();
	}
	
	/**
	 * Example: names {"t","v"} and types {"LongInt","Label"} give a two-field format and return 0.
	 * Since the list is cleared before the add, a successful call always returns 0. On mismatched
	 * or empty arrays it returns -1 with nothing changed.
	 */
	public int createChannel(String[] name, String[] type) throws DataModel.ConfigurationException {
		if (name.length != type.length) {
			Logger.error(getName() + ": " + "createChannel( name[], type[] ): Number of names not equal to types, cannot create channel");
			return -1;
		} else if (name.length == 0) {
			Logger.error(getName() + ": " + "createChannel( name[], type[] ): op channel must have atleast one field, cannot create channel");
			return -1;
		}
		
		if (!opChannelFmt.isEmpty()) {
			Logger.warn(getName() + ": " + "createChannel( name[], type[] ): op channel being re created, will loose old format information");
		}
		
		// These resets happen before the types are parsed. If a later type is unsupported, the
		// call returns -1 with the list already empty and opDataRecord already replaced, while the
		// output keeps whatever format it had.
		opChannelFmt.clear();
		// The new record has all slots null. Each setter creates a field of its own type the first
		// time a slot is written.
		opDataRecord = new OpDataFields(name.length);
		
		IChannelDescriptor fmt = new ChannelDescriptor(getName());
		
		for (int i = 0; i < name.length; i++) {
			if (type[i].equals("LongInt")) {
				fmt.addField(name[i], LongInt.class);
			} else if (type[i].equals("Label")) {
				fmt.addField(name[i], Label.class);
			} else if (type[i].equals("FloatingPoint")) {
				fmt.addField(name[i], FloatingPoint.class);
			} else if (type[i].equals("ULong")) {
				fmt.addField(name[i], ULong.class);
			} else if (type[i].equals("UInteger")) {
				fmt.addField(name[i], UInteger.class);
			} else if (type[i].equals("UShort")) {
				fmt.addField(name[i], UShort.class);
			} else if (type[i].equals("UByteArray")) {
				fmt.addField(name[i], UByteArray.class);
			} else if (type[i].equals("OnOffFlag")) {
				fmt.addField(name[i], OnOffFlag.class);
			} else if (type[i].equals("BooleanFlag")) {
				fmt.addField(name[i], BooleanFlag.class);
			} else {
				Logger.error(getName() + ": " + "createChannel( name[], type[] ): Field " + i + " of type " + type[i]
					+ " not supported by Scriptable Data Processor, cannot create op channel");
				return -1;
			}
		}
		opChannelFmt.add(fmt);
		// The output gets the new format first and is then asked to configure its connection, so
		// the downstream side sees the new layout before any record is sent.
		output.setFormat(fmt);
		output.configureConnection();
		
		return (opChannelFmt.size() - 1);
	}
	
	/**
	 * Returns the live record array, not a copy, so changes to its elements alter the staged
	 * record. The error is logged only while the processor is attached to a model.
	 */
	public IDataField[] getAllOpChannelFields() {	
		if (opDataRecord != null) {
			return opDataRecord.getAllFields();
		} else {
			if (model != null)
				Logger.error(getName() + ": " + "getAllOpChannelFields(): op channel not yet created");
			return null;
		}
	}
	
	public IDataField getOpChannelField(int index) {
		if (opDataRecord != null) {
			return opDataRecord.getField(index);
		} else {
			Logger.error(getName() + ": " + "getOpChannelField( index ): op channel not yet created");
			return null;
		}
	}
	
	/**
	 * Every field is type-checked against the output format and cloned into a new array, which is
	 * installed only after all checks pass. Any mismatch therefore leaves the staged record
	 * untouched.
	 */
	public void putAllOpChannelFields(IDataField[] data) {
		if (opDataRecord == null) {
			if (model != null) Logger.warn(getName() + ": " + "setAllOpChannelFields( data[] ): op channel not yet created");
			return;
		} else if (opDataRecord.getAllFields().length != data.length) {
			Logger.error(getName() + ": " + "setAllOpChannelFields( data[] ): array of fields passed as different number of fields than op channel");
			return;
		}
		
		IDataField[] tmp = new IDataField[data.length];
		for (int i = 0; i < data.length; i++) {
			if (!opChannelFmt.get(0).fieldType(i).isAssignableFrom(data[i].getClass())) {
				Logger.error(getName() + ": " + "setAllOpChannelFields( data[] ): Field " + i + " type does not match that of op channel");
				return;
			}
			tmp[i] = (IDataField)data[i].clone();
		}
		opDataRecord.setAllFields(tmp);
	}
	
	/**
	 * Replaces the record with an all-null one of the same width, dropping both the values and the
	 * field objects whose types the setters had fixed.
	 */
	public void resetOpChannelFields( ) {
		if (opDataRecord == null) {
			Logger.error(getName() + ": " + "resetOpChannelFields(): output channel not yet created");
			return;
		}
		opDataRecord = new OpDataFields(opDataRecord.getAllFields().length);
	}
	
	/**
	 * An unknown name yields two log lines: one from opChannelFieldIndex and one here. The slot
	 * must be empty or already hold a LongInt, because OpDataFields.setField casts the existing
	 * object.
	 */
	public void setOpChannelField(String name, long value) {
		if (opDataRecord == null) {
			Logger.error(getName() + ": " + "setOpChannelField( name, value ): output channel not yet created");
			return;
		}
		
		int index = opChannelFieldIndex(name);
		
		if (index != -1) opDataRecord.setField(index, value);
		else {
			Logger.error(getName() + ": " + "setOpChannelField( name, value ): output channel does not have a field called " + name);
		}
	}
	
	/**
	 * The index must be in 0 to width - 1; for a 3-field record the message advises 0 to 2.
	 */
	public void setOpChannelField(int index, long value) {
		if (opDataRecord == null) {
			Logger.error(getName() + ": " + "setOpChannelField( index, value ): output channel not yet created");
			return;
		} else if ((index < opDataRecord.getAllFields().length) && (index >= 0)) {
			opDataRecord.setField(index, value);
		} else {
			Logger.error(getName() + ": " + "setOpChannelField( index, value ): not a valid field index for op channel, use between 0 and " + (opDataRecord.getAllFields().length - 1));
		}
	}
	
	/**
	 * Same as the long overload but writes a UInteger, which must be what the slot holds if it is
	 * not empty.
	 */
	public void setOpChannelIntegerField(String name, int value) {
		if (opDataRecord == null) {
			Logger.error(getName() + ": " + "setOpChannelIntegerField( name, value ): output channel not yet created");
			return;
		}
		
		int index = opChannelFieldIndex(name);
		
		if (index != -1) opDataRecord.setField(index, value);
		else {
			Logger.error(getName() + ": " + "setOpChannelIntegerField( name, value ): output channel does not have a field called " + name);
		}
	}
	
	public void setOpChannelIntegerField(int index, int value) {
		if (opDataRecord == null) {
			Logger.error(getName() + ": " + "setOpChannelIntegerField( index, value ): output channel not yet created");
			return;
		} else if ((index < opDataRecord.getAllFields().length) && (index >= 0)) {
			opDataRecord.setField(index, value);
		} else {
			Logger.error(getName() + ": " + "setOpChannelIntegerField( index, value ): not a valid field index for op channel, use between 0 and " + (opDataRecord.getAllFields().length - 1));
		}
	}
	
	/**
	 * Writes a Label; a non-empty slot must already hold a Label.
	 */
	public void setOpChannelField(String name, String label) {
		if (opDataRecord == null) {
			Logger.error(getName() + ": " + "setOpChannelField( name, label ): output channel not yet created");
			return;
		}
		
		int index = opChannelFieldIndex(name);
		
		if (index != -1) opDataRecord.setField(index, label);
		else {
			Logger.error(getName() + ": " + "setOpChannelField( name, label ): output channel does not have a field called " + name);
		}
	}
	
	public void setOpChannelField(int index, String label) {
		if (opDataRecord == null) {
			Logger.error(getName() + ": " + "setOpChannelField( index, label ): output channel not yet created");
			return;
		} else if ((index < opDataRecord.getAllFields().length) && (index >= 0)) {
			opDataRecord.setField(index, label);
		} else {
			Logger.error(getName() + ": " + "setOpChannelField( index, label ): not a valid field index for op channel, use between 0 and " + (opDataRecord.getAllFields().length - 1));
		}
	}
	
	/**
	 * Unlike the index overload, this stores the given object itself without cloning, so later
	 * changes to it show in the staged record.
	 */
	public void setOpChannelField(String name, IDataField data) {
		if (opDataRecord == null) {
			Logger.error(getName() + ": " + "setOpChannelField( name, data ): output channel not yet created");
			return;
		}
		
		int index = opChannelFieldIndex(name);
		
		if (index != -1) opDataRecord.setField(index, data);
		else {
			Logger.error(getName() + ": " + "setOpChannelField( name, data): output channel does not have a field called " + name);
		}
	}
	
	/**
	 * The field is cloned before it is stored, so the caller may keep reusing its object.
	 */
	public void setOpChannelField(int index, IDataField data) {
		if (opDataRecord == null) {
			Logger.error(getName() + ": " + "setOpChannelField( index, data ): output channel not yet created");
			return;
		} else if ((index < opDataRecord.getAllFields().length) && (index >= 0)) {
			IDataField tmp = (IDataField)data.clone();
			opDataRecord.setField(index, tmp);
		} else {
			Logger.error(getName() + ": " + "setOpChannelField( index, data ): not a valid field index for op channel, use between 0 and " + (opDataRecord.getAllFields().length - 1));
		}
	}
	
	/**
	 * Writes through FloatingPoint.assign; a non-empty slot must already be a FloatingPoint.
	 */
	public void setOpChannelFloatField(String name, float value) {
		if (opDataRecord == null) {
			Logger.error(getName() + ": " + "setOpChannelField( name, value ): output channel not yet created");
			return;
		}
		
		int index = opChannelFieldIndex(name);
		
		if (index != -1) opDataRecord.setField(index, value);
		else {
			Logger.error(getName() + ": " + "setOpChannelFloatField( name, value ): output channel does not have a field called " + name);
		}
	}
	
	public void setOpChannelFloatField(int index, float value) {
		if (opDataRecord == null) {
			Logger.error(getName() + ": " + "setOpChannelField( index, value ): output channel not yet created");
			return;
		} else if ((index < opDataRecord.getAllFields().length) && (index >= 0)) {
			opDataRecord.setField(index, value);
		} else {
			Logger.error(getName() + ": " + "setOpChannelField( index, value ): not a valid field index for op channel, use between 0 and " + (opDataRecord.getAllFields().length - 1));
		}
	}
	
	/**
	 * Writes through UByteArray.setUByteArray; a non-empty slot must already be a UByteArray.
	 */
	public void setOpChannelBlockField(String name, byte[] block) {
		if (opDataRecord == null) {
			Logger.error(getName() + ": " + "setOpChannelField( name, byte[] ): output channel not yet created");
			return;
		}
		
		int index = opChannelFieldIndex(name);
		
		if (index != -1) opDataRecord.setField(index, block);
		else {
			Logger.error(getName() + ": " + "setOpChannelField( name, byte[] ): output channel does not have a field called " + name);
		}
	}
	
	public void setOpChannelBlockField(int index, byte[] block) {
		if (opDataRecord == null) {
			Logger.error(getName() + ": " + "setOpChannelField( index, byte[] ): output channel not yet created");
			return;
		} else if ((index < opDataRecord.getAllFields().length) && (index >= 0)) {
			opDataRecord.setField(index, block);
		} else {
			Logger.error(getName() + ": " + "setOpChannelField( index, byte[]): not a valid field index for op channel, use between 0 and " + (opDataRecord.getAllFields().length - 1));
		}
	}
	
	/**
	 * Field count and each field's type are checked against format index 0 before anything is
	 * sent. The array itself is forwarded, not cloned.
	 */
	public void sendOutput(IDataField[] data) {
		if(opChannelFmt.get(0).fieldCount() != data.length){
			Logger.error(getName() + " sendOutput( data[] ): number of fields being sent on op channel does not match with number of fields in the format");
			return;
		}
		
		for (int i = 0; i < data.length; i++) {
			if (!opChannelFmt.get(0).fieldType(i).isAssignableFrom(data[i].getClass())) {
				Logger.error(getName() + ": " + "sendOutput( data[] ): Field " + i + " type does not match that of op channel");
				return;
			}
		}
		output.sendInput(data);
	}
	
	/**
	 * Sends the staged record from getAllOpChannelFields without the count and type checks of the
	 * other overload. Slots that were never set are null.
	 */
	public void sendOutput(){
			output.sendInput(getAllOpChannelFields());
	}
	
	/**
	 * Returns 0 for a field that is not a LongInt, which cannot be told apart from a real 0 except
	 * through the logged warning.
	 */
	public long getFieldLongValue(IDataField field) {
		if (!LongInt.class.isAssignableFrom(field.getClass())) {
			Logger.warn(getName() + ": " + "getFieldLongValue( field ): Field was not of type long yet this API has been called");
			return 0;
		} else {
			return (((LongInt)field).value);
		}
	}
	
	public void setFieldLongValue(IDataField field, long newVal) {
		if (!LongInt.class.isAssignableFrom(field.getClass())) {
			Logger.warn(getName() + ": " + "setFieldLongValue( field, newVal ): Field was not of type long yet this API has been called");
		} else {
			((LongInt)field).setLong(newVal);
		}
	}
	
	/**
	 * Returns 0 for a field that is not a UInteger, just as the long variant does.
	 */
	public int getFieldIntegerValue(IDataField field) {
		if (!UInteger.class.isAssignableFrom(field.getClass())) {
			Logger.warn(getName() + ": " + "getFieldIntegerValue( field ): Field was not of type int yet this API has been called");
			return 0;
		} else {
			return (((UInteger)field).value);
		}
	}
	
	public void setFieldIntegerValue(IDataField field, int newVal) {
		if (!UInteger.class.isAssignableFrom(field.getClass())) {
			Logger.warn(getName() + ": " + "setFieldIntegerValue( field, newVal ): Field was not of type int yet this API has been called");
		} else {
			((UInteger)field).setInteger(newVal);
		}
	}
	
	/**
	 * Returns "" for a field that is not a Label.
	 */
	public String getFieldStringValue(IDataField field) {
		if (!Label.class.isAssignableFrom(field.getClass())) {
			Logger.warn(getName() + ": " + "getFieldLongValue( field ): Field was not of type String");
			return "";
		} else {
			return (((Label)field).toString());
		}
	}
	
	public void setFieldStringValue(IDataField field, String newVal) {
		if (!Label.class.isAssignableFrom(field.getClass())) {
			Logger.warn(getName() + ": " + "setFieldLongValue( field, newVal ): Field was not of type String");
		} else {
			((Label)field).setText(newVal);
		}
	}
	
	/**
	 * Parses the Label's text as a decimal byte with Byte.valueOf. Example: "42" gives 42, while
	 * "200" or "x" throws NumberFormatException.
	 */
	public byte getFieldByteValue(IDataField field) {
		if (!Label.class.isAssignableFrom(field.getClass())) {
			Logger.error(getName() + ": " + "getFieldByteValue( field ): Field was not of type String");
			return (byte)0;
		} else {
			String tmp = ((Label)field).toString();
			return (Byte.valueOf(tmp));
		}
	}
	
	/**
	 * Returns the field's storage cast to byte[], and null for a field that is not a UByteArray.
	 */
	public byte[] getFieldBlockValue(IDataField field) {
		if (!UByteArray.class.isAssignableFrom(field.getClass())) {
			Logger.error(getName() + ": " + "getFieldBlockValue( field ): Field was not of type UByteArray");
			return null;
		} else {
			return ((byte[])(((UByteArray)field).getStorage()));
		}
	}
	
	/**
	 * Returns -1 for a field that is not a UByteArray, which cannot be a real length.
	 */
	public int getFieldBlockLength(IDataField field) {
		if (!UByteArray.class.isAssignableFrom(field.getClass())) {
			Logger.error(getName() + ": " + "getFieldBlockLength( field ): Field was not of type block");
			return -1;
		} else {
			return (((UByteArray)field).getByteArray()).length;
		}
	}
	
	/**
	 * Linear scan of the output format; with duplicate names the first match wins. A format must
	 * exist at index 0, otherwise get(0) throws.
	 */
	public int opChannelFieldIndex(String name) {
			for (int i = 0; i < opChannelFmt.get(0).fieldCount(); i++)
				if (name.equals(opChannelFmt.get(0).fieldName(i)))
					return i;
			Logger.log(getName() + ": " + "opChannelFieldIndex( name ): Field " + name + " not found in output Channel");
			return -1;
	}
	
	/**
	 * Same scan over the configured input format, so inputFmt must be set.
	 */
	public int ipChannelFieldIndex(String name) {
			for (int i = 0; i < inputFmt.fieldCount(); i++)
				if (name.equals(inputFmt.fieldName(i)))
					return i;
			Logger.log(getName() + ": " + "ipChannelFieldIndex( name ): Field " + name + " not found in input Channel");
			return -1;
	}
	
	/**
	 * Handles are issued in order 0 to 7 and never returned individually; only reset() frees them.
	 * Example: the ninth call after a reset returns -1.
	 */
	public int getFreeBuffer() {
		if (buffers_in_use == MAX_BUFFERS) {
			Logger.error(getName() + ": " + "getFreeBuffer(): All " + buffers_in_use + " buffers in use");
			return -1;
		} else {
			buffers_in_use++;
			return (buffers_in_use - 1);
		}
	}
	
	public int recordsInBuffer(int handle) {
		if ((handle < 0) || (handle >= buffers_in_use)) {
			Logger.error(getName() + ": " + "recordsInBuffer( handle ): Invalid handle");
			return -1;
		} else {
			return buffer[handle].size();
		}
	}
	
	/**
	 * The first record in a buffer fixes its width, and later records must match the width of
	 * record 0. Fields are cloned, so the buffer owns its copies.
	 */
	public void addRecordToBuffer(int handle, IDataField[] fields) {
		if ((handle < 0) || (handle >= buffers_in_use)) {
			Logger.error(getName() + ": " + "addRecordToBuffer( handle, fields[] ): Invalid handle");
			return;
		} else {
			if (recordsInBuffer(handle) > 0) {
				if (fields.length != (getRecordFromBuffer(handle, 0)).length) {
					Logger.error(getName() + ": " + "addRecordToBuffer( handle, fields[] ): number of fields does not correspond to the number of fields per record already in the buffer");
					return;
				}
			}
			
			IDataField[] tmp = new IDataField[fields.length];
			for (int i = 0; i<fields.length; i++) {
				tmp[i] = (IDataField)fields[i].clone();
			}
			buffer[handle].add(tmp);
		}
	}
	
	/**
	 * Returns a field-by-field clone, so edits to the result do not reach the buffer. Write them
	 * back with setRecordInBuffer.
	 */
	public IDataField[] getRecordFromBuffer(int handle, int r_index) {
		if ((handle < 0) || (handle >= buffers_in_use)) {
			Logger.error(getName() + ": " + "getRecordFromBuffer( handle, r_index ): Invalid handle");
			return null;
		} else if ((r_index < 0) || (r_index >= recordsInBuffer(handle))) {
			Logger.error(getName() + ": " + "getRecordFromBuffer( handle, r_index ): Invalid record index");
			return null;
		} else {
			IDataField[] fields = (IDataField[]) buffer[handle].get(r_index);
			IDataField[] tmp = new IDataField[fields.length];
			for (int i = 0; i<fields.length; i++) {
				tmp[i] = (IDataField)fields[i].clone();
			}
			return tmp;
		}
	}
	
	/**
	 * Overwrites each field of the existing record in place with a clone. The new array must have
	 * the same width as the stored record.
	 */
	public void setRecordInBuffer(int handle, int r_index, IDataField[] fields) {
		if ((handle < 0) || (handle >= buffers_in_use)) {
			Logger.error(getName() + ": " + "setRecordInBuffer( handle, r_index, fields[] ): Invalid handle");
		} else if ((r_index < 0) || (r_index >= recordsInBuffer(handle))) {
			Logger.error(getName() + ": " + "setRecordInBuffer( handle, r_index, fields[] ): Invalid record index");
		} else {	
			if (fields.length != (getRecordFromBuffer(handle, r_index)).length) {
				Logger.error(getName() + ": " + "setRecordInBuffer( handle, r_index, fields[] ): number of fields does not correspond to the number of fields in record in buffer");
				return;
			}
			for (int i = 0; i < fields.length; i++) {
				(((IDataField[])buffer[handle].get(r_index)))[i] = (IDataField)(fields[i].clone());
			}
		}
	}
	
	/**
	 * Returns the stored field object itself, not a clone, so changing it changes the buffered
	 * record.
	 */
	public IDataField getFieldFromBufferRecord(int handle, int r_index, int f_index) {
		if ((handle < 0) || (handle >= buffers_in_use)) {
			Logger.error(getName() + ": " + "getFieldFromBufferRecord( handle, r_index, f_index ): Invalid handle");
			return null;
		} else if ((r_index < 0) || (r_index >= recordsInBuffer(handle))) {
			Logger.error(getName() + ": " + "getFieldFromBufferRecord( handle, r_index, f_index ): Invalid record index");
			return null;
		} else {	
			Object ref = buffer[handle].get(r_index);
			if ((f_index < 0) || (f_index >= ((IDataField[])ref).length)) {
				Logger.error(getName() + ": " + "getFieldFromBufferRecord( handle, r_index, f_index ): Invalid field index");
				return null;
			} else {
				return (((IDataField[])ref)[f_index]);
			}
		}
	}
	
	/**
	 * Shared bounds check for the set*FieldInBufferRecord methods: it logs and returns true for a
	 * bad handle, record index or field index.
	 */
	private boolean isErrorSetFieldInBufferRecord(int handle, int r_index, int f_index) {
		if ((handle < 0) || (handle >= buffers_in_use)) {
			Logger.error(getName() + ": " + "set[Float|Block|]FieldInBufferRecord( handle, r_index, f_index, label ): Invalid handle");
			return true;
		} else if ((r_index < 0) || (r_index >= recordsInBuffer(handle))) {
			Logger.error(getName() + ": " + "set[Float|Block|]FieldInBufferRecord( handle, r_index, f_index, label ): Invalid record index");
			return true;
		} else {	
			Object ref = buffer[handle].get(r_index);
			if ((f_index < 0) || (f_index >= ((IDataField[])ref).length)) {
				Logger.error(getName() + ": " + "set[Float|Block|]FieldInBufferRecord( handle, r_index, f_index, label ): Invalid field index");
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Edits the stored Label in place; the slot's existing type must be Label.
	 */
	public void setFieldInBufferRecord(int handle, int r_index, int f_index, String label) {
		if (isErrorSetFieldInBufferRecord(handle, r_index, f_index))
			return;
		Object ref = buffer[handle].get(r_index);
		if (!Label.class.isAssignableFrom((((IDataField[])ref)[f_index]).getClass())) {
			Logger.error(getName() + ": " + "setFieldInBufferRecord( handle, r_index, f_index, label ): value is not of type String");
			return;
		} else {
			((Label)(((IDataField[])ref)[f_index])).setText(label);
		}
	}
	
	/**
	 * Assigns the LongInt's value field directly rather than calling setLong. The slot must
	 * already hold a LongInt.
	 */
	public void setFieldInBufferRecord(int handle, int r_index, int f_index, long value) {
		if (isErrorSetFieldInBufferRecord(handle, r_index, f_index))
			return;
		Object ref = buffer[handle].get(r_index);
		if (!LongInt.class.isAssignableFrom((((IDataField[])ref)[f_index]).getClass())) {
			Logger.error(getName() + ": " + "setFieldInBufferRecord( handle, r_index, f_index, label ): value is not of type Long");
			return;
		} else {
			((LongInt)(((IDataField[])ref)[f_index])).value = value;
		}
	}
	
	/**
	 * Assigns the UInteger's value field directly; the slot must already hold a UInteger.
	 */
	public void setFieldIntegerInBufferRecord(int handle, int r_index, int f_index, int value) {
		if (isErrorSetFieldInBufferRecord(handle, r_index, f_index))
			return;
		Object ref = buffer[handle].get(r_index);
		if (!UInteger.class.isAssignableFrom((((IDataField[])ref)[f_index]).getClass())) {
			Logger.error(getName() + ": " + "setFieldIntegerInBufferRecord( handle, r_index, f_index, label ): value is not of type int");
			return;
		} else {
			((UInteger)(((IDataField[])ref)[f_index])).value = value;
		}
	}
	
	/**
	 * The slot must already hold a FloatingPoint, which is updated through assign.
	 */
	public void setFloatFieldInBufferRecord(int handle, int r_index, int f_index, float value) {
		if (isErrorSetFieldInBufferRecord(handle, r_index, f_index))
			return;
		Object ref = buffer[handle].get(r_index);
		if (!FloatingPoint.class.isAssignableFrom((((IDataField[])ref)[f_index]).getClass())) {
			Logger.error(getName() + ": " + "setFloatFieldInBufferRecord( handle, r_index, f_index, label ): value is not of type FloatingPoint");
			return;
		} else {
			((FloatingPoint)(((IDataField[])ref)[f_index])).assign(value);
		}
	}
	
	/**
	 * The slot must already hold a UByteArray, whose contents are replaced through setUByteArray.
	 */
	public void setBlockFieldInBufferRecord(int handle, int r_index, int f_index, byte[] block) {
		if (isErrorSetFieldInBufferRecord(handle, r_index, f_index))
			return;
		Object ref = buffer[handle].get(r_index);
		if (!UByteArray.class.isAssignableFrom((((IDataField[])ref)[f_index]).getClass())) {
			Logger.error(getName() + ": " + "setBlockFieldInBufferRecord( handle, r_index, f_index, label ): value is not of type UByteArray");
			return;
		} else {
			((UByteArray)(((IDataField[])ref)[f_index])).setUByteArray(block);
		}
	}
	
	/**
	 * Stores the given object with no type check or clone, so it can change the field type within
	 * a buffered record.
	 */
	public void setFieldInBufferRecord(int handle, int r_index, int f_index, IDataField data) {
		if (isErrorSetFieldInBufferRecord(handle, r_index, f_index))
			return;
		Object ref = buffer[handle].get(r_index);
		(((IDataField[])ref)[f_index]) = data;
	}
	
	/**
	 * Empties the records but keeps the handle allocated; the next record added sets a new width.
	 */
	public void clearBuffer(int handle) {
		if ((handle < 0) || (handle >= buffers_in_use)) {
			Logger.error(getName() + ": " + "clearBuffer( handle ): Invalid handle");
			return;
		} else {
			buffer[handle].clear();
		}
	}

	/**
	 * Counts capturing groups, excluding group 0, using a matcher on empty input. Example:
	 * "(a)(b(c))" gives 3. Every regex helper recompiles its pattern on each call, and an invalid
	 * pattern throws PatternSyntaxException.
	 */
	public int regexPatternNumGroups(String patternStr) {
		if (patternStr.equals("")) {
			Logger.warn(getName() + " regexPatternNumGroups( patternStr ): empty regular expression string");
			return 0;
		}
		
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher("");
		return matcher.groupCount();
	}
	
	/**
	 * Counts successive non-overlapping find() hits. Example: "X" in "aXbXc" gives 2, while "a*"
	 * in "bb" gives 3 empty matches, at positions 0, 1 and 2.
	 */
	public int regexNumMatchOccurences(String inputStr, String patternStr) {
		if (patternStr.equals("")) {
			Logger.warn(getName() + " regexNumMatchOccurences( inputStr, patternStr ): empty regular expression string");
			return 0;
		}
		
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(inputStr);
		int count = 0;
		while (matcher.find())
			count++;
		return count;
	}
	
	/**
	 * Uses find(), so a match anywhere counts rather than a whole-string match. Example: "b" in
	 * "abc" gives true.
	 */
	public boolean regexMatches(String inputStr, String patternStr) {
		if (patternStr.equals("")) {
			Logger.warn(getName() + " regexMatches( inputStr, patternStr ): empty regular expression string");
			return false;
		}
		
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(inputStr);
		return matcher.find();
	}
	
	/**
	 * Occurrence is 1-based and checked against a full count first, so the input is scanned twice.
	 * Example: "\\d" in "a1b2" gives true for 2 and false, with a warning, for 3.
	 */
	public boolean regexMatches(String inputStr, String patternStr, int occurence) {
		if (patternStr.equals("")) {
			Logger.warn(getName() + " regexMatches( inputStr, patternStr, occurence ): empty regular expression string");
			return false;
		}
		
		if ((occurence <= 0) || (occurence > regexNumMatchOccurences(inputStr, patternStr))) {
			Logger.warn(getName() + " regexMatches( inputStr, patternStr, occurence ): regular expression does not match " + occurence + " number of times");
			return false;
		} else {
			boolean flag = false;
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher = pattern.matcher(inputStr);
			for (int i = 0; i < occurence; i++) {
				flag = matcher.find();
			}
			return flag;
		}
	}
	
	/**
	 * Returns group 0 of the first match, meaning the whole matched text, or "" if nothing
	 * matches.
	 */
	public String regexMatchedString(String inputStr, String patternStr) {
		if (patternStr.equals("")) {
			Logger.warn(getName() + " regexMatchedString( inputStr, patternStr ): empty regular expression string");
			return "";
		}
		
		return (regexMatchedGroup(inputStr, patternStr, 0));
	}
	
	/**
	 * Delegates to the four-argument regexMatchedGroup with group 0.
	 */
	public String regexMatchedString(String inputStr, String patternStr, int occurence) {
		if (patternStr.equals("")) {
			Logger.warn(getName() + " regexMatchedString( inputStr, patternStr, occurence ): empty regular expression string");
			return "";
		}
		
		if ((occurence <= 0) || (occurence > regexNumMatchOccurences(inputStr, patternStr))) {
			Logger.warn(getName() + " regexMatchedString( inputStr, patternStr, occurence ): regular expression does not match " + occurence + " number of times");
			return "";
		} else {
			return (regexMatchedGroup(inputStr, patternStr, 0, occurence));
		}
	}
	
	/**
	 * group_no may range from 0 to the group count. Example: "(\\w)=(\\d)" on "x=5" with group 2
	 * gives "5". No match gives "", and a group that did not take part in the match comes back as
	 * null from Matcher.group.
	 */
	public String regexMatchedGroup(String inputStr, String patternStr, int group_no) {
		if (patternStr.equals("")) {
			Logger.warn(getName() + " regexMatchedGroup( inputStr, patternStr, group_no ): empty regular expression string");
			return "";
		}
		
		if ((group_no < 0) || (group_no > regexPatternNumGroups(patternStr))) {
			Logger.warn(getName() + " regexMatchedGroup( inputStr, patternStr, group_no ): group number " + group_no + " does not exist in the regular expression");
			return "";
		} else {
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher = pattern.matcher(inputStr);
			if (!matcher.find()) {
				return "";
			} else {
				return matcher.group(group_no);
			}
		}
	}
	
	/**
	 * Calls find() occurence times and keeps the group from the last hit; the pre-count guarantees
	 * each of those finds succeeds. Example: "([a-z])(\\d)" on "a1b2c3" with group 1 and
	 * occurrence 3 gives "c".
	 */
	public String regexMatchedGroup(String inputStr, String patternStr, int group_no, int occurence) {
		if (patternStr.equals("")) {
			Logger.warn(getName() + " regexMatchedGroup( inputStr, patternStr, group_no, occurence ): empty regular expression string");
			return "";
		}
		
		if ((occurence <= 0) || (occurence > regexNumMatchOccurences(inputStr, patternStr))) {
			Logger.warn(getName() + " regexMatchedGroup( inputStr, patternStr, group_no, occurence ): regular expression does not match " + occurence + " number of times");
			return "";
		} else {
			if ((group_no < 0) || (group_no > regexPatternNumGroups(patternStr))) {
				Logger.warn(getName() + " regexMatchedGroup( inputStr, patternStr, group_no, occurence ): group number " + group_no + " does not exist in the regular expression");
				return "";
			} else {
				String match = "";
				Pattern pattern = Pattern.compile(patternStr);
				Matcher matcher = pattern.matcher(inputStr);
				for (int i = 0; i < occurence; i++){
					matcher.find();
					match = matcher.group(group_no);
				}
				return match;
			}
		}
	}
	
	/**
	 * first must be non-null, since equals is called on it.
	 */
	public boolean areStringsEqual(String first, String second) {
		return first.equals(second);
	}

	public byte manipulateFieldByteValue(byte value) {
		return value;
	}
    
    public Object getAllOpChannelFieldsInfo() {
        return new PropertyInfo(7);
    }
    
    public Object getFieldLongValueInfo() {
        return new PropertyInfo(7);
    }

    public Object getFieldStringValueInfo() {
        return new PropertyInfo(7);
    }
    
    public long getBlockSize() {
        return blocksize;
    }
    
    /**
     * After configuration, a change reloads the script, resets state and reallocates pibuffer,
     * discarding any pending rows. Before configuration the value is only stored.
     */
    public void setBlockSize(long value) throws DataModel.ConfigurationException {
        blocksize = value;
		if (inputFmt != null)
			configure(inputFmt);
    }
    
    public Object getBlockSizeInfo() {
        return new PropertyInfo(0);
    }
    
    
    public String getArguments() {
        return args;
    }
    
    public void setArguments(String value) throws DataModel.ConfigurationException {
        args = value;
		if (inputFmt != null)
			configure(inputFmt);
    }
    
    public Object getArgumentsInfo() {
        return new PropertyInfo(0);
    }
	
	public String getJavaScript() {
        return javascript;
    }
	
	/**
	 * All five hooks are cleared before any check, so every early return leaves the processor in
	 * pass-through mode. Called with no model attached, it only stores the path, which is loaded
	 * later by configure once both a model and a non-null input format exist.
	 */
	public void setJavaScript(String value) {
		// reset JavaScript function pointers
		jsimplementsFn_processInput = null;
		jsimplementsFn_processInputBlock = null;
		jsimplementsFn_configure = null;
		jsimplementsFn_processDiscontinuity = null;
		jsimplementsFn_reset = null;

		javascript = value;
		// An empty or unset path clears every hook, so the processor falls back to pass-through.
		if (javascript == null || javascript.equals(""))
			return;

		if (model == null) return;
		// Resolves the stored path through the data model; null means the file could not be
		// located, and no hooks are set.
		String jsFile = DataModel.findAbsoluteFileName(javascript, model, getName());
		if (jsFile == null) {
			Logger.error(getName() + ": " +
				"setJavaScript(String value): JavaScript Config file " + javascript + " is invalid");
			return;
		}
		// The model stays locked while the script is evaluated, and the finally block unlocks it
		// even if evaluation throws.
		if(model != null) model.lock();
		try {
			runJavaScript(jsFile);
		} finally {
			if(model != null) model.unLock();
		}
	}

	public Object getJavaScriptInfo() {
		return new PropertyInfo(1);
	}

	/**
	 * Evaluates the whole file in a new scope with source name "<cmd>", so the script's top-level
	 * code runs on every load. It then looks up each of the five hook names in that scope and
	 * stores only those whose values are Functions; other values are reported and ignored.
	 */
	private void runJavaScript(String runScript)  {
		String script = readJSFile(runScript);
		/*
		 * Initialize the standard objects (Object, Function, etc.). 
		 * This must be done before scripts can be executed.
		 */

		cx = Context.enter();
		try {
			scope = cx.initStandardObjects();
			Object jsObj = Context.javaToJS(this, scope);
			ScriptableObject.putProperty(scope, "ScriptableDP", jsObj);
			cx.evaluateString(scope, script, "<cmd>", 1, null);
			Object fObj = scope.get("processInput", scope);
			if (!(fObj instanceof Function)) {
				System.out.println(javascript + " => " + "function: processInput(..) is undefined or not a function!!!");
			} else {
				System.out.println(javascript + " => " + "function: processInput(..) is defined!!!");
				jsimplementsFn_processInput = (Function) fObj;
			}
			fObj = scope.get("processInputBlock", scope);
			if (!(fObj instanceof Function)) {
				System.out.println(javascript + " => " + "function: processInputBlock(..) is undefined or not a function!!!");
			} else {
				System.out.println(javascript + " => " + "function: processInputBlock(..) is defined!!!");
				jsimplementsFn_processInputBlock = (Function) fObj;
			}
			fObj = scope.get("configure", scope);
			if (!(fObj instanceof Function)) {
				System.out.println(javascript + " => " + "function: configure(..) is undefined or not a function!!!");
			} else {
				System.err.println(javascript + " => " + "function: configure(..) is defined!!!");
				jsimplementsFn_configure = (Function) fObj;
			}
			fObj = scope.get("processDiscontinuity", scope);
			if (!(fObj instanceof Function)) {
				System.out.println(javascript + " => " + "function: processDiscontinuity(..) is undefined or not a function!!!");
			} else {
				System.out.println(javascript + " => " + "function: processDiscontinuity(..) is defined!!!");
				jsimplementsFn_processDiscontinuity = (Function) fObj;
			}
			fObj = scope.get("reset", scope);
			if (!(fObj instanceof Function)) {
				System.out.println(javascript + " => " + "function: reset(..) is undefined or not a function!!!");
			} else {
				System.out.println(javascript + " => " + "function: reset(..) is defined!!!");
				jsimplementsFn_reset = (Function) fObj;
			}
		} finally {
			Context.exit();
		}
	}

	/**
	 * Sizes the char array from File.length() and fills it with a single read call.
	 */
	private String readJSFile(String fileName) {
		File f = new File(fileName);
		BufferedReader br = null;
		char[] ch_ar = null;
		try {
			br = new BufferedReader(new FileReader(f));
			ch_ar = new char[(int) f.length()];
			br.read(ch_ar);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String(ch_ar);
	}


	/**
	 * Holds one output record. Each typed setter creates a field of its own type in an empty slot
	 * and otherwise casts the slot's existing object, so the first write fixes that slot's type.
	 * The private members remain reachable from the enclosing class.
	 */
	public class OpDataFields {
		IDataField[] field;
		
		public OpDataFields( int size ) {
			this.field = new IDataField[size];
		}
		
		private IDataField[] getAllFields() {
			return field;
		}
		
		private IDataField getField(int index) {
			return field[index];
		}
		
		/**
		 * Installs the given array itself, so the caller must pass an array it no longer changes.
		 */
		private void setAllFields(IDataField[] data) {
			field = data;
		}
		
		private void setField(int index, long value) {
			if (field[index] == null)
				field[index] = new LongInt();
			((LongInt)field[index]).setLong(value);
		}
		
		private void setField(int index, int value) {
			if (field[index] == null)
				field[index] = new UInteger();
			((UInteger)field[index]).setInteger(value);
		}
		
		private void setField(int index, byte[] block) {
			if (field[index] == null)
				field[index] = new UByteArray();
			((UByteArray)field[index]).setUByteArray(block);
		}
		
		private void setField(int index, String label) {
			if (field[index] == null)
				field[index] = new Label();
			((Label)field[index]).setText(label);
		}
		
		private void setField(int index, float value) {
			if (field[index] == null)
				field[index] = new FloatingPoint();
			((FloatingPoint)field[index]).assign(value);
		}
		
		/**
		 * Stores the reference as given; any cloning is left to the caller.
		 */
		private void setField(int index, IDataField data) {
			field[index] = data;
		}
	}

	/**
	 * Static and shared by every instance; read and cleared by the constructor.
	 */
	private static boolean firstTime = true;

/////////////////////////////////////////////////////////////

	protected IDataProcessor.IOutput setOutput() { return new DataProcessor.Output(); }

	public int getNumOutputs() { return 1; }

	public IDataProcessor.IOutput getOutput(int nOutput) { return output; }

	public void connectOutput(IDataProcessor connectTo) { connectOutput(connectTo, 0); }

	/**
	 * Connects the single output to input iInput of the target processor.
	 */
	public void connectOutput(IDataProcessor connectTo, int iInput) {
		output.connect(connectTo.getInput(iInput));
	}

	/**
	 * Attaches the model and reconfigures with the last known input format. If no format has
	 * arrived yet, configure(null) returns at once and only the attachment takes effect.
	 */
	public void configure(DataModel dataModel) throws DataModel.ConfigurationException
	{
		model = dataModel;
		configure(inputFmt);
	}	

	/**
	 * After detaching, setJavaScript no longer loads scripts, and some "not yet created" messages
	 * are no longer logged.
	 */
	public void onDetached() { model = null; }

	public String getName() { return name; }

	/**
	 * The property-change event fires only while a model is attached.
	 */
	public void setName(String newName)
	{
		String oldName = name;
		name = newName;
		if(model != null) model.firePropertyChangeEvent(this, "name", oldName, newName);
	}

	public static Object getNameInfo()
	{
		return new PropertyInfo(6);
	}

	/**
	 * Persists the output connection as a connectOutput statement before the default property
	 * initialisation. Input index 0 uses the one-argument form, higher indices add the index, and
	 * a negative index means not connected, so nothing is written.
	 */
	private static class ScriptableDPPersistenceDelegate extends DefaultPersistenceDelegate {
		protected void initialize(Class type, Object oldInstance, Object newInstance, java.beans.Encoder out) {
			ScriptableDP oldScriptableDP = (ScriptableDP)oldInstance;

			// Connect
			DataProcessor.Output output = (DataProcessor.Output) oldScriptableDP.getOutput(0);
			int iInput = output.getConnectedInputIndex();
			if(iInput >= 0) {
				if(iInput > 0) {
					out.writeStatement(new Statement(oldInstance, "connectOutput",
						new Object[] {output.getConnection(), new Integer(iInput)}));
				} else {
					out.writeStatement(new Statement(oldInstance, "connectOutput",
						new Object[] {output.getConnection()}));
				}
			}

			super.initialize(type, oldInstance, newInstance, out);
		}
	}

	

	/** The name. */
	private String name;

	/** The model. */
	public DataModel model;

	/**
	 * Created in the constructor through setOutput and shared by every send path.
	 */
	protected DataProcessor.Output output;


	public int getNumInputs() { return 1; }
		
	/**
	 * Gets an input for this data processor.
	 *
	 * @param index the index
	 *
	 * @return the input
	 */
	public IDataProcessor.IInput getInput(int index) { return index == 0 ? this : null; }
		
	public IDataProcessor getDataProcessor() { return this; }


	public void configureRecordStorageBlock(RecordBlock recordStorageBlock) { } // do nothing

	/**
	 * Always throws; block processing in this class goes through processInput and pibuffer instead
	 * of RecordBlock.
	 */
	public void processInputBlock(RecordBlock recordBlock) {
		throw new UnsupportedOperationException();
	}
}
