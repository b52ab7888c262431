/*
 * Reads a binary file according to an XML description and sends the decoded values, as records, on
 * one output per channel that the description names. Loading the description builds a tree of
 * statements (section, if, read, set, send). While that tree is built, each read tag registers its
 * channels and variables, and the outputs are then created from those channels. A background
 * thread runs the tree over and over: reads fill variables and record fields, conditions and
 * repeat counts are evaluated against the variables, and sends push records to the outputs. A
 * sample budget counted down by each send can pause that thread until it is started again.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.expressionParser.ExpressionParser;
import com.ti.dvt.datamodel.expressionParser.ParseException;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BinFileReader extends DataProcessor implements IFlowControl.ISource, DataModel.IDetachEvent,
									 ITrigger.IActionProvider {
	public static final String SEQUENCEID = "SeqID";
	private static int SEQUENCEID_INDEX = 0;
	public static final String RECORD = "Record";
	private static int RECORD_INDEX;

	private String fileName = "stream";
	private static final String msgStart = "Start";
	private static final String msgStop = "Stop";

	private int samplesPerRun = 0; // 0 = run Forever
	private int sequenceId = 0;
	private String readerConfigFileName; // The description of the protocol is here.
	private IChannelDescriptor channelDescriptor;
	/**
	 * Maps the type attribute of a read tag to the class that is created for its variable and its
	 * record field. It is filled once by the static block near the end of the class.
	 */
	private static HashMap<String, Class> TagTypeMap = new HashMap<String, Class>();
	/**
	 * Top-level statements in document order, run in turn by the reader thread. This is null when
	 * the description file cannot be loaded as a document.
	 */
	ArrayList<Statement> readerInfo;
	/**
	 * Rebuilt by setOutputChannels before parsing, because the ReadStatement constructors add to
	 * it. Its key iteration order fixes which output index each channel gets.
	 */
	HashMap<String, ChannelInfo> channels;

	/**
	 * The open stream is closed first, so the next call to fileInputStream() opens the new name.
	 * If configuration fails, fileName becomes null and the reader thread finds no file to read.
	 */
	public void setFileName(String fileName) {

		lock();
		closeInputStreams();

		this.fileName = fileName;

		try {
			configure(model);
		} catch (DataModel.ConfigurationException e) {
			Logger.error("Configuration Exception when trying to set the fileName", e);
			this.fileName = null;
		}

		unlock();
	}

	public String getFileName() {
		return fileName;
	}

	public static Object getFileNameInfo() {
		return new PropertyInfo(1);
	}

	public void resetFileName() {
		setFileName(null);
	}

	/**
	 * The steps run in order: store the name, rebuild statements and outputs from it, then
	 * reconfigure. A failed configuration clears fileName, not the description name.
	 */
	public void setReaderConfigFileName(String readerConfigFileName) {

		lock();
		closeInputStreams();

		this.readerConfigFileName = readerConfigFileName;
		setOutputChannels();

		try {
			configure(model);
		} catch (DataModel.ConfigurationException e) {
			Logger.error("Configuration Exception when trying to set the channelDescriptorFileName", e);

			fileName = null;
		}
		unlock();
	}

	public String getReaderConfigFileName() {
		return readerConfigFileName;
	}

	public static Object getReaderConfigFileNameInfo() {
		return new PropertyInfo(1);
	}

	public void resetReaderConfigFileName() {
		setReaderConfigFileName(null);
	}

	/**
	 * lock and unlock do nothing without a model, so the setters can be used before the processor
	 * is attached.
	 */
	private void lock() {
		if(model != null)
			model.lock();
	}

	private void unlock() {
		if(model != null)
			model.unLock();
	}

	/**
	 * Holds one value object per name used in a read tag's set attribute. A later read that uses
	 * the same name replaces the earlier object. The expression evaluation for if and section tags
	 * reads its inputs from here.
	 */
	HashMap<String, ConstructableFromByteBuffer> variableStorage = new HashMap<String,ConstructableFromByteBuffer>();
	ChannelDescriptor variableStorageFormat;

	/**
	 * Parses the description and replaces every output with one per channel found. This does
	 * nothing when no description name is set.
	 */
	private void setOutputChannels() {
		if(readerConfigFileName == null) {
			return;
		}

		// A new map is needed before parseXML, since ReadStatement constructors add channels to it
		// while the tree is built.
		channels = new HashMap<String, ChannelInfo>();
		readerInfo = parseXML(SolutionManager.getDefault().findAbsoluteFileName(readerConfigFileName));

		int i = 0;
		outputs.clear();

		for (Iterator<String> iterator = channels.keySet().iterator(); iterator.hasNext();) {
			String channelName = iterator.next();
			Output output = new Output();
			ChannelInfo record = channels.get(channelName);
			if(model != null) {
				// Connect the output to a new Tap named after the channel.
				Tap tap = new Tap();
				tap.setName(channelName);
				tap.addInput();
				model.connectOutput(output, tap.getInput(0));
			}
			// Because outputs was cleared, the index i matches the list position. The ChannelInfo
			// format set next is what SendStatement later matches by name.
			outputs.add(output);
			((Output)getOutput(i++)).setFormat(record);
		}
		// This must run after parsing, because variables are only registered by the ReadStatement
		// constructors.
		setVariableStorageFormat();

	}

	/**
	 * The fields follow the key iteration order of variableStorage. FileReaderThread.evaluate
	 * builds its inputs in that same order, so the two line up only while the map is unchanged.
	 */
	private void setVariableStorageFormat() {
		variableStorageFormat = new ChannelDescriptor("Variables");
		for (Iterator<String> iterator = variableStorage.keySet().iterator(); iterator.hasNext();) {
			String variableName = iterator.next();
			variableStorageFormat.addField(variableName, variableStorage.get(variableName).getClass());
		}
	}

	/**
	 * The root element's tag is not checked. Its child elements become the top-level statements.
	 */
	private ArrayList<Statement> parseXML(String xmlConfig) {

		Document document = XMLParser.getDocument(xmlConfig);
		if (document == null) {
			return null;
		}

		ArrayList<Statement> result = new ArrayList<Statement>();

		Element node = document.getDocumentElement();
		if (node.hasChildNodes()) {
			parseBlock((Node)node, result);
		}
		return result;
	}

	/**
	 * Walks the child elements of node and appends one statement per recognised tag to block.
	 * Non-element nodes and unknown tags are skipped.
	 */
	private void parseBlock(Node node, ArrayList<Statement> block) {
		Node c = node.getFirstChild();
		while (c != null) {
			if(!(c instanceof Element)) {
				c = c.getNextSibling();
				continue;
			}

			Element child = (Element) c;
			String tagName = child.getTagName();
			// hasChildNodes also counts whitespace text. So a section or if with no content is
			// dropped. A set, read or send tag that holds any content, even whitespace, is also
			// dropped.
			if (child.hasChildNodes()) {
				if (tagName.equals("section")) {
					SectionStatement statement = new SectionStatement(child);
					parseBlock((Node) child, statement.block);
					// This runs after the children are parsed, so the section sees every read
					// nested inside it.
					statement.setSectionChannels();
					block.add(statement);
				} else if (tagName.equals("if")) {
					ConditionalStatement statement = new ConditionalStatement(child);
					parseBlock((Node) child, statement.block);
					block.add(statement);
				}
			} else {
				if (tagName.equals("set")) {
					block.add(new AssignmentStatement(child));
				} else if (tagName.equals("read")) {
					ReadStatement readStatement = new ReadStatement(child);
					block.add(readStatement);
				} else if (tagName.equals("send")) {
					SendStatement sendStatement = new SendStatement(child);
					block.add(sendStatement);
				}
			}
			c = c.getNextSibling();
		}
	}

	// Helper classes used to implement the reading of a bin file.

	static class FieldInfo {
		String name;
		Class type;
		ArrayList<ChannelInfo> channelInfos = new ArrayList<ChannelInfo>();
	}

	public static class FileReaderUByte extends UByte implements ConstructableFromByteBuffer {

		private static final long serialVersionUID = 1L;

		@Override
		public void fromByteBuffer(ByteBuffer input) {
			setByte(input.get());
		}

		/**
		 * Byte.SIZE is 8 bits, so each value takes 1 byte.
		 */
		private static int sizeInBytes = Byte.SIZE / 8;
		@Override public int getSizeInBytes() {
			return sizeInBytes;
		}
	}

	public static class FileReaderUShort extends UShort implements ConstructableFromByteBuffer {
		private static final long serialVersionUID = 1L;

		@Override
		public void fromByteBuffer(ByteBuffer input) {
			setShort(input.getShort());
		}

		private static int sizeInBytes = Short.SIZE / 8;
		@Override public int getSizeInBytes() {
			return sizeInBytes;
		}
	}

	public static class FileReaderUInt extends UInteger implements ConstructableFromByteBuffer {

		private static final long serialVersionUID = 1L;

		@Override
		public void fromByteBuffer(ByteBuffer input) {
			setInteger(input.getInt());
		}

		private static int size = Integer.SIZE / 8;
		@Override public int getSizeInBytes() {
			return size;
		}
	}

	public static class FileReaderULong extends ULong implements ConstructableFromByteBuffer {

		private static final long serialVersionUID = 1L;

		@Override
		public void fromByteBuffer(ByteBuffer input) {
			setLong(input.getLong());
		}

		private static int sizeInBytes = Long.SIZE / 8;
		@Override public int getSizeInBytes() {
			return sizeInBytes;
		}
	}

	/**
	 * A float with the validity state kept by Numeric. It starts uninitialised and becomes valid
	 * only when fromByteBuffer fills it.
	 */
	public static class FileReaderFloat extends Numeric implements IDataField, ConstructableFromByteBuffer  {
		private static final long serialVersionUID = 1L;

		private float value;

		public FileReaderFloat() {
			setUninitialized();
		}

		@Override
		public int intValue() {
			return (int)value;
		}

		@Override
		public long longValue() {
			return (long)value;
		}

		@Override
		public float floatValue() {
			return value;
		}

		@Override
		public double doubleValue() {
			return (double)value;
		}

		@Override
		public void copy(IDataField src) {
			value = ((FileReaderFloat)src).value;
			super.copy(src);
		}

		@Override
		public Object clone() {
			FileReaderFloat d = new FileReaderFloat();
			d.copy(this);
			return d;
		}

		/**
		 * Two invalid values compare equal. An invalid value sorts before a valid one. Two valid
		 * values compare by the sign of their difference.
		 */
		@Override
		public int compareTo(Object o) {
			if(!isValidNumber() && !((FileReaderFloat)o).isValidNumber())
				return 0;
			if(isValidNumber() && ((FileReaderFloat)o).isValidNumber()) {
				double diff = value - ((FileReaderFloat)o).value;
				return (diff > 0) ? 1 : ((diff < 0) ? -1 : 0);
			}
			return isValidNumber() ? 1 : -1;
		}

		@Override
		public String toString() {
			if (this.isValidNumber()) {
				long roundedValue = (int)(value * 1000 + .5 );
				return String.valueOf(value);
			} else {
				return super.toString();
			}
		}

		@Override
		public void fromByteBuffer(ByteBuffer input) {
			this.value = input.getFloat();
			setValidNumber();
		}

		private static int sizeInBytes = Float.SIZE / 8;
		@Override public int getSizeInBytes() {
			return sizeInBytes;
		}

		/**
		 * The external form is the float followed by the state byte: 4 + 1 = 5 bytes, which
		 * matches getStorageSize.
		 */
		@Override
		public void readExternal(DataInputStream s) throws ClassNotFoundException, IOException {
			value = s.readFloat();
			state = s.readByte();
		}

		@Override
		public void writeExternal(DataOutputStream s) throws IOException {
			s.writeFloat(value);
			s.writeByte(state);
		}

		@Override
		public void readExternal(ByteBuffer s) {
			value = s.getFloat();
			state = s.get();
		}

		@Override
		public void writeExternal(ByteBuffer s) {
			s.putFloat(value);
			s.put(state);
		}

		/**
		 * The value is read at index and the state at index + 4. Absolute gets leave the buffer
		 * position alone.
		 */
		@Override
		public void readExternal(ByteBuffer s, int index) {
			value = s.getFloat(index);
			index += 4;
			state = s.get(index);
		}

		@Override
		public void writeExternal(ByteBuffer s, int index) {
			s.putFloat(index, value);
			index += 4;
			s.put(index, state);
		}

		@Override
		public int getStorageSize() {
			return 4 + 1;
		}

		@Override
		public int getStorageSizeExternal(ByteBuffer s, int index) {
			return getStorageSize();
		}
	}

	/**
	 * Same design as FileReaderFloat with an 8-byte value. The external form is 8 + 1 = 9 bytes,
	 * with the state byte at index + 8.
	 */
	public static class FileReaderDouble extends Numeric implements IDataField, ConstructableFromByteBuffer  {
		private static final long serialVersionUID = 1L;

		private double value;

		public FileReaderDouble() {
			setUninitialized();
		}

		@Override
		public int intValue() {
			return (int)value;
		}

		@Override
		public long longValue() {
			return (long)value;
		}

		@Override
		public float floatValue() {
			return (float)value;
		}

		@Override
		public double doubleValue() {
			return value;
		}

		@Override
		public void copy(IDataField src) {
			value = ((FileReaderDouble)src).value;
			super.copy(src);
		}

		@Override
		public Object clone() {
			FileReaderDouble d = new FileReaderDouble();
			d.copy(this);
			return d;
		}

		@Override
		public int compareTo(Object o) {
			if(!isValidNumber() && !((FileReaderDouble)o).isValidNumber())
				return 0;
			if(isValidNumber() && ((FileReaderDouble)o).isValidNumber()) {
				double diff = value - ((FileReaderDouble)o).value;
				return (diff > 0) ? 1 : ((diff < 0) ? -1 : 0);
			}
			return isValidNumber() ? 1 : -1;
		}

		@Override
		public String toString() {
			if (this.isValidNumber()) {
				long roundedValue = (int)(value * 1000 + .5 );
				return String.valueOf(value);
			} else {
				return super.toString();
			}
		}

		@Override
		public void fromByteBuffer(ByteBuffer input) {
			this.value = input.getDouble();
			setValidNumber();
		}

		private static int sizeInBytes = Double.SIZE / 8;
		@Override public int getSizeInBytes() {
			return sizeInBytes;
		}

		@Override
		public void readExternal(DataInputStream s) throws ClassNotFoundException, IOException {
			value = s.readDouble();
			state = s.readByte();
		}

		@Override
		public void writeExternal(DataOutputStream s) throws IOException {
			s.writeDouble(value);
			s.writeByte(state);
		}

		@Override
		public void readExternal(ByteBuffer s) {
			value = s.getDouble();
			state = s.get();
		}

		@Override
		public void writeExternal(ByteBuffer s) {
			s.putDouble(value);
			s.put(state);
		}

		@Override
		public void readExternal(ByteBuffer s, int index) {
			value = s.getDouble(index);
			index += 8;
			state = s.get(index);
		}

		@Override
		public void writeExternal(ByteBuffer s, int index) {
			s.putDouble(index, value);
			index += 8;
			s.put(index, state);
		}

		@Override
		public int getStorageSize() {
			return 8 + 1;
		}

		@Override
		public int getStorageSizeExternal(ByteBuffer s, int index) {
			return getStorageSize();
		}
	}

	/**
	 * A 2-byte char decoded in the buffer's byte order. It has no validity state, so its external
	 * form is just the 2 char bytes.
	 */
	public static class FileReaderChar implements IDataField, ConstructableFromByteBuffer {

		private static final long serialVersionUID = 1L;

		char value;

		@Override
		public void copy(IDataField src) {
			value = ((FileReaderChar)src).value;
		}

		@Override
		public Object clone() {
			FileReaderChar c = new FileReaderChar();
			c.copy(this);
			return c;
		}

		@Override
		public int compareTo(Object o) {
			return value == ((FileReaderChar)o).value ? 1 : 0;
		}

		@Override
		public void fromByteBuffer(ByteBuffer input) {
			value = input.getChar();
		}

		private static int sizeInBytes = Character.SIZE / 8;
		@Override public int getSizeInBytes() {
			return sizeInBytes;
		}

		@Override
		public int intValue() {
			return value;
		}

		@Override
		public void readExternal(DataInputStream s) throws ClassNotFoundException, IOException {
			value = s.readChar();
		}

		@Override
		public void writeExternal(DataOutputStream s) throws IOException {
			s.writeChar(value);
		}

		@Override
		public void readExternal(ByteBuffer s) {
			value = s.getChar();
		}

		@Override
		public void writeExternal(ByteBuffer s) {
			s.putChar(value);
		}

		@Override
		public void readExternal(ByteBuffer s, int index) {
			value = s.getChar(index);
		}

		@Override
		public void writeExternal(ByteBuffer s, int index) {
			s.putChar(index, value);
		}

		@Override
		public int getStorageSize() {
			return 2;
		}

		@Override
		public int getStorageSizeExternal(ByteBuffer s, int index) {
			return getStorageSize();
		}
	}

	/**
	 * Reads one byte like FileReaderUByte, but its text is that byte shown as a single character.
	 */
	public static class FileReaderASCII extends FileReaderUByte {
		private static final long serialVersionUID = 1L;

		@Override
		public Object clone() {
			FileReaderASCII c = new FileReaderASCII();
			c.copy(this);
			return c;
		}

		@Override
		public String toString() {
			return new StringBuffer().append((char)byteValue()).toString();
		}

		private static int sizeInBytes = Byte.SIZE / 8;
		@Override public int getSizeInBytes() {
			return sizeInBytes;
		}
	}

	////////////////////////////////////////////////// block arrays ///////////////////

	public static class FileReaderUByteArray extends UByteArray implements ConstructableFromByteBufferWithSize {

		private static final long serialVersionUID = 1L;

		/**
		 * Element count set by setSize just before each read. getSizeInBytes is 1 × size, so a
		 * size of 0 reads no bytes.
		 */
		int size = 0;

		@Override
		public void setSize(int size) {
			this.size = size;
		}

		@Override
		public void fromByteBuffer(ByteBuffer input) {
			byte[] storage = new byte[size];
			for(int i = 0; i < size; ++i)
				storage[i] = input.get();
			setUByteArray(storage);
		}

		private static int sizeInBytes = Byte.SIZE / 8;
		@Override public int getSizeInBytes() {
			return sizeInBytes * size;
		}

		/**
		 * The byte array element is widened with its sign, so a stored 0xFF gives -1.
		 */
		@Override
		public int intValue( int index ) {
			return ((byte[]) getStorage())[index];
		}

		@Override
		public int intValue(){
			return intValue(0);
		}
	}

	/**
	 * Keeps its short array itself rather than in a base class. The external form is a 4-byte
	 * length followed by 2 bytes per element.
	 */
	public static class FileReaderUShortArray implements IDataField.IBlock, ConstructableFromByteBufferWithSize {

		private static final long serialVersionUID = 1L;

		short[] storage;

		FileReaderUShortArray() {
			storage = null;
		}

		FileReaderUShortArray(short[] storage) {
			this.storage = storage;
		}

		int size = 0;

		@Override
		public void setSize(int size) {
			this.size = size;
		}

		@Override
		public void fromByteBuffer(ByteBuffer input) {
			storage = new short[size];
			for(int i = 0; i < size; ++i)
				storage[i] = input.getShort();
		}

		@Override
		public Object getStorage() {
			return storage;
		}

		/**
		 * copy and clone share the array reference. fromByteBuffer allocates a new array on each
		 * read, so an earlier copy keeps the values it had.
		 */
		@Override
		public void copy(IDataField src) {
			storage = ((FileReaderUShortArray)src).storage;
		}

		@Override
		public Object clone() {
			return new FileReaderUShortArray(storage);
		}

		/**
		 * Elements are compared as unsigned values. For example, {0xFFFF} against {1} gives 65535
		 * - 1 = 65534. When one array is a prefix of the other, the length difference decides. A
		 * null array on either side compares equal.
		 */
		@Override
		public int compareTo(Object o){
			if(!(o instanceof FileReaderUShortArray))
				return -1;
			FileReaderUShortArray block2 = (FileReaderUShortArray)o;
			if(block2.storage == null || storage == null)
				return 0;
			int size = block2.storage.length;
			if(size > storage.length)
				size = storage.length;
			for(int i = 0; i < size; ++i)
				if(storage[i] != block2.storage[i])
					return (storage[i] & 0xFFFF) - (block2.storage[i] & 0xFFFF);
			return storage.length - block2.storage.length;
		}

		private static int sizeInBytes = Short.SIZE / 8;
		@Override public int getSizeInBytes() {
			return sizeInBytes * size;
		}

		/**
		 * Unlike compareTo, this returns the signed short, so 0xFFFF gives -1.
		 */
		@Override
		public int intValue( int index ) {
			return ((short[]) getStorage())[index];
		}

		@Override
		public int intValue(){
			return intValue(0);
		}

		@Override
		public void readExternal(DataInputStream s) throws ClassNotFoundException, IOException {
			int length = 0;

			length = s.readInt();
			storage = new short[length];

			for (int i=0; i<length; i++) {
				storage[i] = s.readShort();
			}
		}

		@Override
		public void writeExternal(DataOutputStream s) throws IOException {

			s.writeInt(storage.length);

			for (int i=0; i<storage.length; i++) {
				s.writeShort(storage[i]);
			}
		}

		@Override
		public void readExternal(ByteBuffer s) {
			int length = 0;

			length = s.getInt();
			storage = new short[length];

			for (int i=0; i<length; i++) {
				storage[i] = s.getShort();
			}
		}

		@Override
		public void writeExternal(ByteBuffer s) {

			s.putInt(storage.length);

			for (int i=0; i<storage.length; i++) {
				s.putShort(storage[i]);
			}
		}

		/**
		 * Layout for 3 elements: the length is at index, and the elements are at index + 4, + 6
		 * and + 8, for 10 bytes in all, which equals getStorageSize.
		 */
		@Override
		public void readExternal(ByteBuffer s, int index) {
			int length = 0;

			length = s.getInt(index);
			index += 4;
			storage = new short[length];

			for (int i=0; i<length; i++) {
				storage[i] = s.getShort(index);
				index += 2;
			}
		}

		@Override
		public void writeExternal(ByteBuffer s, int index) {

			s.putInt(index, storage.length);
			index += 4;
			for (int i=0; i<storage.length; i++) {
				s.putShort(index, storage[i]);
				index += 2;
			}
		}

		@Override
		public int getStorageSize() {
			return 4 + storage.length * 2;
		}

		@Override
		public int getStorageSizeExternal(ByteBuffer s, int index) {
			return getStorageSize();
		}
	}

	/**
	 * Reads size 4-byte ints in the buffer's byte order into a new array each time.
	 */
	public static class FileReaderUIntArray extends UIntegerArray implements ConstructableFromByteBufferWithSize {

		private static final long serialVersionUID = 1L;

		int size = 0;

		@Override
		public void setSize(int size) {
			this.size = size;
		}

		@Override
		public void fromByteBuffer(ByteBuffer input) {
			int[] storage = new int[size];
			for(int i = 0; i < size; ++i)
				storage[i] = input.getInt();
			setUIntegerArray(storage);
		}

		private static int sizeInBytes = Integer.SIZE / 8;
		@Override public int getSizeInBytes() {
			return sizeInBytes * size;
		}

		@Override
		public int intValue( int index ) {
			return ((int[]) getStorage())[index];
		}

		@Override
		public int intValue(){
			return intValue(0);
		}
	}
	//     Blocks
	public static class FileReaderULongArray extends Block implements ConstructableFromByteBufferWithSize {
		private static final long serialVersionUID = 1L;

		/**
		 * Element count set before each read. The bytes consumed are 8 × size, so a size of 2
		 * reads 16 bytes.
		 */
		int size = 0;

		@Override
		public void setSize(int size) {
			this.size = size;
		}

		@Override
		public void fromByteBuffer(ByteBuffer input) {
			long[] storage = new long[size];
			for(int i = 0; i < size; ++i)
				storage[i] = input.getLong();
			setBlock(storage);
		}

		private static int sizeInBytes = Long.SIZE / 8;
		@Override public int getSizeInBytes() {
			return sizeInBytes * size;
		}

		/**
		 * The cast keeps only the low 32 bits of the long element.
		 */
		@Override
		public int intValue( int index ) {
			return (int) ((long[]) getStorage())[index];
		}

		@Override
		public int intValue(){
			return intValue(0);
		}
	}

	/**
	 * The same layout as FileReaderUShortArray, with 4-byte floats: a 4-byte length, then 4 bytes
	 * per element.
	 */
	public static class FileReaderFloatArray implements IDataField.IBlock, ConstructableFromByteBufferWithSize {
		private static final long serialVersionUID = 1L;
		float[] storage;

		FileReaderFloatArray() {
			storage = null;
		}

		FileReaderFloatArray(float[] storage) {
			this.storage = storage;
		}

		int size = 0;

		@Override
		public void setSize(int size) {
			this.size = size;
		}

		@Override
		public void fromByteBuffer(ByteBuffer input) {
			storage = new float[size];
			for(int i = 0; i < size; ++i)
				storage[i] = input.getFloat();
		}

		@Override
		public Object getStorage() {
			return storage;
		}

		@Override
		public void copy(IDataField src) {
			storage = ((FileReaderFloatArray)src).storage;
		}

		@Override
		public Object clone() {
			return new FileReaderFloatArray(storage);
		}

		@Override
		public int compareTo(Object o){
			if(!(o instanceof FileReaderFloatArray))
				return -1;
			FileReaderFloatArray block2 = (FileReaderFloatArray)o;
			if(block2.storage == null || storage == null)
				return 0;
			int size = block2.storage.length;
			if(size > storage.length)
				size = storage.length;
			for(int i = 0; i < size; ++i)
				if(storage[i] != block2.storage[i])
					return (int)(storage[i] - block2.storage[i]);
			return storage.length - block2.storage.length;
		}

		private static int sizeInBytes = Float.SIZE / 8;
		@Override public int getSizeInBytes() {
			return sizeInBytes * size;
		}

		@Override
		public int intValue( int index ) {
			return (int)((float[]) getStorage())[index];
		}

		@Override
		public int intValue(){
			return intValue(0);
		}


		@Override
		public void readExternal(DataInputStream s) throws ClassNotFoundException, IOException {
			int length = 0;

			length = s.readInt();
			storage = new float[length];

			for (int i=0; i<length; i++) {
				storage[i] = s.readFloat();
			}
		}

		@Override
		public void writeExternal(DataOutputStream s) throws IOException {

			s.writeInt(storage.length);

			for (int i=0; i<storage.length; i++) {
				s.writeFloat(storage[i]);
			}
		}

		@Override
		public void readExternal(ByteBuffer s) {
			int length = 0;

			length = s.getInt();
			storage = new float[length];

			for (int i=0; i<length; i++) {
				storage[i] = s.getFloat();
			}
		}

		@Override
		public void writeExternal(ByteBuffer s) {

			s.putInt(storage.length);

			for (int i=0; i<storage.length; i++) {
				s.putFloat(storage[i]);
			}
		}

		@Override
		public void readExternal(ByteBuffer s, int index) {
			int length = 0;

			length = s.getInt(index);
			index += 4;
			storage = new float[length];

			for (int i=0; i<length; i++) {
				storage[i] = s.getFloat(index);
				index += 4;
			}
		}

		@Override
		public void writeExternal(ByteBuffer s, int index) {

			s.putInt(index, storage.length);
			index += 4;
			for (int i=0; i<storage.length; i++) {
				s.putFloat(index, storage[i]);
				index += 4;
			}
		}

		@Override
		public int getStorageSize() {
			return 4 + storage.length * 4;
		}

		/**
		 * This reads the length prefix stored at index rather than its own array, so it can size a
		 * serialized entry before reading it. A prefix of 3 gives 4 + 3 × 4 = 16.
		 */
		@Override
		public int getStorageSizeExternal(ByteBuffer s, int index) {
			return 4 + s.getInt(index)*4;
		}
	}

	/**
	 * The same layout as FileReaderFloatArray, with 8 bytes per element.
	 */
	public static class FileReaderDoubleArray implements IDataField.IBlock, ConstructableFromByteBufferWithSize {
		private static final long serialVersionUID = 1L;
		double[] storage;

		FileReaderDoubleArray() {
			storage = null;
		}

		FileReaderDoubleArray(double[] storage) {
			this.storage = storage;
		}

		int size = 0;

		@Override
		public void setSize(int size) {
			this.size = size;
		}

		@Override
		public void fromByteBuffer(ByteBuffer input) {
			storage = new double[size];
			for(int i = 0; i < size; ++i)
				storage[i] = input.getDouble();
		}

		@Override
		public Object getStorage() {
			return storage;
		}

		@Override
		public void copy(IDataField src) {
			storage = ((FileReaderDoubleArray)src).storage;
		}

		@Override
		public Object clone() {
			return new FileReaderDoubleArray(storage);
		}

		@Override
		public int compareTo(Object o){
			if(!(o instanceof FileReaderDoubleArray))
				return -1;
			FileReaderDoubleArray block2 = (FileReaderDoubleArray)o;
			if(block2.storage == null || storage == null)
				return 0;
			int size = block2.storage.length;
			if(size > storage.length)
				size = storage.length;
			for(int i = 0; i < size; ++i)
				if(storage[i] != block2.storage[i])
					return (int)(storage[i] - block2.storage[i]);
			return storage.length - block2.storage.length;
		}

		private static int sizeInBytes = Double.SIZE / 8;
		@Override public int getSizeInBytes() {
			return sizeInBytes * size;
		}

		@Override
		public int intValue( int index ) {
			return (int)((double[]) getStorage())[index];
		}

		@Override
		public int intValue(){
			return intValue(0);
		}


		@Override
		public void readExternal(DataInputStream s) throws ClassNotFoundException, IOException {
			int length = 0;

			length = s.readInt();
			storage = new double[length];

			for (int i=0; i<length; i++) {
				storage[i] = s.readDouble();
			}
		}

		@Override
		public void writeExternal(DataOutputStream s) throws IOException {

			s.writeInt(storage.length);

			for (int i=0; i<storage.length; i++) {
				s.writeDouble(storage[i]);
			}
		}

		@Override
		public void readExternal(ByteBuffer s) {
			int length = 0;

			length = s.getInt();
			storage = new double[length];

			for (int i=0; i<length; i++) {
				storage[i] = s.getDouble();
			}
		}

		@Override
		public void writeExternal(ByteBuffer s) {

			s.putInt(storage.length);

			for (int i=0; i<storage.length; i++) {
				s.putDouble(storage[i]);
			}
		}

		@Override
		public void readExternal(ByteBuffer s, int index) {
			int length = 0;

			length = s.getInt(index);
			index += 4;
			storage = new double[length];

			for (int i=0; i<length; i++) {
				storage[i] = s.getDouble(index);
				index += 8;
			}
		}

		@Override
		public void writeExternal(ByteBuffer s, int index) {

			s.putInt(index, storage.length);
			index += 4;
			for (int i=0; i<storage.length; i++) {
				s.putDouble(index, storage[i]);
				index += 8;
			}
		}

		@Override
		public int getStorageSize() {
			return 4 + storage.length * 8;
		}

		/**
		 * Sized from the stored length prefix. A prefix of 3 gives 4 + 3 × 8 = 28.
		 */
		@Override
		public int getStorageSizeExternal(ByteBuffer s, int index) {
			return 4 + s.getInt(index)*8;
		}
	}

	// ------------------ strings -------------
	public static class FileReaderASCIIString extends Label implements ConstructableFromByteBufferWithSize {

		private static final long serialVersionUID = 1L;

		/**
		 * Count of bytes to read, with each byte becoming one character. A size of 4 consumes 4
		 * bytes and gives 4 characters of text.
		 */
		private int size = 0;

		@Override
		public void setSize(int size) {
			this.size = size;
		}

		@Override
		public void fromByteBuffer(ByteBuffer input) {
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < size; ++i)
				sb.append((char)input.get());
			setText(sb.toString());
		}

		private static int sizeInBytes = Byte.SIZE / 8;
		@Override public int getSizeInBytes() {
			return sizeInBytes * size;
		}

		/**
		 * Text fields give 0 for any index.
		 */
		@Override
		public int intValue( int index ) {
			return 0;
		}

		@Override
		public int intValue(){
			return intValue(0);
		}
	}

	public static class FileReaderString extends Label implements ConstructableFromByteBufferWithSize {
		private static final long serialVersionUID = 1L;

		/**
		 * Count of 2-byte chars, decoded in the buffer's byte order. A size of 4 consumes 8 bytes.
		 */
		private int size = 0;

		@Override
		public void setSize(int size) {
			this.size = size;
		}

		@Override
		public void fromByteBuffer(ByteBuffer input) {
			StringBuffer sb = new StringBuffer();
			for(int i = 0; i < size; ++i)
				sb.append(input.getChar());
			setText(sb.toString());
		}

		private static int sizeInBytes = Character.SIZE / 8;
		@Override public int getSizeInBytes() {
			return sizeInBytes * size;
		}

		@Override
		public int intValue( int index ) {
			return 0;
		}

		@Override
		public int intValue(){
			return intValue(0);
		}
	}

	/**
	 * Interface used by classes representing field definitions declared in the config file.
	 */
	private interface ConstructableFromByteBuffer {
		void fromByteBuffer(ByteBuffer input);
		int getSizeInBytes();
		int intValue();
	}

	/**
	 * Interface used by classes representing field definitions declared in the config file.
	 */
	private interface ConstructableFromByteBufferWithSize extends ConstructableFromByteBuffer {

		void setSize(int size);
		int intValue(int key);
	}

	/**
	 * Base class used to represent structural variables and methods in the config file.
	 * They provide the functioning methods to read the bin file.
	 */
	abstract static class Statement {
		/**
		 * The element is ignored here; each subclass reads its own attributes.
		 */
		Statement(Element element) {

		}
		/**
		 * A true result means end of data: the caller stops its block, and the reader thread waits
		 * and starts again. This returns false once a stop is requested, and subclasses then
		 * return false themselves. It reads fileReaderThread, so it is only called from that
		 * thread.
		 */
		boolean process(HashMap<String, IDataField[]> records, BinFileReader binFileReader) {
			if(binFileReader.fileReaderThread.stopSending == true) {
				return false;
			}
			return true;
		}
	}

	static class SendStatement extends Statement {
		String channelName;

		SendStatement(Element element) {
			super(element);
			channelName = element.getAttribute("channelname");
		}

		@Override
		boolean process(HashMap<String, IDataField[]> records, BinFileReader binFileReader) {
			if(!super.process(records, binFileReader))
				return false;

			IDataField[] record = records.get(channelName);
			int i = 0;
			for(int size = binFileReader.getNumOutputs(); i < size; ++i)
				if(binFileReader.getOutput(i).getInput() != null && ((ChannelInfo)binFileReader.getOutput(i).getFormat()).name.equals(channelName)) {
					binFileReader.lock();
					binFileReader.getOutput(i).getInput().processInput(record);
					binFileReader.unlock();
					// newSample runs after unlock, so a thread that pauses there does not hold the
					// model lock.
					binFileReader.fileReaderThread.newSample();
					break;
				}
			return false;
		}
	}

	/**
	 * Block Statement used to group multiple statements such as in the case of <if> or <section> tags.
	 *
	 */
	static class BlockStatement extends Statement {
		/**
		 * Child statements in document order.
		 */
		ArrayList<Statement> block = new ArrayList<Statement>();

		BlockStatement(Element element) {
			super(element);
		}
	}

	/**
	 * class that represents the <read> statement and all the associated operations.
	 *
	 */
	class ReadStatement extends Statement {
		/**
		 * Little-endian unless the endian attribute says BIG.
		 */
		ByteOrder endian = ByteOrder.LITTLE_ENDIAN;
		String setVariable;
		Class type;
		/**
		 * Element count for the array and string types; the fixed-size types ignore it.
		 */
		int size = 1;
		FieldInfo field;

		/**
		 * This is an inner class because the constructor writes into the reader's channels and
		 * variableStorage. It must therefore run after setOutputChannels has created channels.
		 */
		ReadStatement(Element element) {
			super(element);

			String typeAsString = element.getAttribute("type");
			if(TagTypeMap.containsKey(typeAsString))
				type = TagTypeMap.get(typeAsString);
			else
				type = TagTypeMap.get("byte");

			// The attribute is trimmed and upper-cased, so "big" or " Big" both select big-endian.
			// Any other value, or no attribute, selects little-endian.
			endian = element.getAttribute("endian").trim().toUpperCase().equals("BIG") ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
			// A missing size gives 1, and a size that is not a number also falls back to 1.
			try {
				String sizeAsString = element.getAttribute("size");
				if(sizeAsString.equals(""))
					size = 1;
				else
					size = Integer.valueOf(sizeAsString);
			}
			catch (NumberFormatException e) {
				size = 1;
			}

			setVariable = element.getAttribute("set");
			if(!setVariable.equals(""))
				try {
					// A fresh value object of the read's type becomes the variable's storage.
					variableStorage.put(setVariable, (ConstructableFromByteBuffer)type.newInstance());
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}

			// Without a fieldname the value only lands in the variable and reaches no channel.
			String fieldName = element.getAttribute("fieldname");
			if(fieldName.equals(""))
				return;

			field = new FieldInfo();
			field.name = fieldName;
			field.type = type;
			// Channel names are split on commas and spaces, so "a, b" adds the field to channels a
			// and b.
			StringTokenizer st = new StringTokenizer(element.getAttribute("channelname"), ", ");
			while(st.hasMoreTokens()) {
				String channelName = st.nextToken();
				ChannelInfo channel;
				if(channels.containsKey(channelName)) {
					channel = channels.get(channelName);
					channel.add(field);
				}
				else {
					channel = new ChannelInfo(channelName);
					channel.add(field);
					channels.put(channelName, channel);
				}
				field.channelInfos.add(channel);
			}
		}

		/**
		 * Fills the variable first and then each channel's copy of the field, all from one set of
		 * bytes. Returns true when no bytes were obtained.
		 */
		boolean read(FileInputStream fileInputStream, HashMap<String, IDataField[]> records) throws NoSuchFieldException, IOException {
			byte[] readBytes = (byte[]) null;
	        if(!setVariable.equals(""))
	        	readBytes = setField(fileInputStream, readBytes, variableStorage.get(setVariable));

	        if(field != null) {
				for(int i = 0, csize = field.channelInfos.size(); i < csize; ++i) {
					ChannelInfo channel = field.channelInfos.get(i);
					IDataField[] record = records.get(channel.name);
					int index = channel.findField(field.name);
					// Record entries that cannot decode themselves from bytes are skipped.
					if(record[index] instanceof ConstructableFromByteBuffer)
						readBytes = setField(fileInputStream, readBytes, (ConstructableFromByteBuffer)record[index]);
				}
	        }

			if(readBytes == null)
				return true;
			return false;
		}

		/**
		 * When readBytes is already filled, it is decoded again instead of being read from the
		 * file. This keeps one read tag consuming the file once, however many targets it has.
		 */
		private byte[] setField(FileInputStream fileInputStream, byte[] readBytes, ConstructableFromByteBuffer dataField)
				throws IOException {
			// setSize must come first, because the sized types compute getSizeInBytes from it.
			if(dataField instanceof ConstructableFromByteBufferWithSize)
				((ConstructableFromByteBufferWithSize)dataField).setSize(size);
			int numBytes = dataField.getSizeInBytes();
			ByteBuffer byteBuffer = ByteBuffer.allocate(numBytes);
			// With BIG_ENDIAN, the bytes 0x01 0x02 read as a short give 258; with LITTLE_ENDIAN
			// they give 513.
			byteBuffer.order(endian);
			if(readBytes == null) {
				readBytes = new byte[numBytes];
				// A short read is stepped back to the start of the field and treated as end of
				// file, like -1.
				int result = fileInputStream.read(readBytes);
				if(result == -1)
					return null;
				if(result < numBytes) {
					fileInputStream.getChannel().position(fileInputStream.getChannel().position() - result);
					return null;
				}
			}
			for(int i = 0; i < readBytes.length; ++i)
				byteBuffer.put(readBytes[i]);
			// The rewind sets the position back to 0, so fromByteBuffer decodes from the first
			// byte just put.
			byteBuffer.rewind();
			dataField.fromByteBuffer(byteBuffer);
			return readBytes;
		}

		@Override
		boolean process(HashMap<String, IDataField[]> records, BinFileReader binFileReader) {

			if(!super.process(records, binFileReader)) {
				return false;
			}

			try {
				if(binFileReader.fileInputStream() != null) {
					return read(binFileReader.fileInputStream, records);
				}
				else {
					Logger.log("Cannot open input file " + fileName);
					return true;
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
		}
	}

	/**
	 * Class that represents the assignment operations defined in the config file.
	 *
	 */
	static class AssignmentStatement extends Statement {
		String name;
		String value;

		AssignmentStatement(Element element) {
			super(element);
			name = element.getAttribute("name");
			value = element.getAttribute("value");
		}

		@Override
		boolean process(HashMap<String, IDataField[]> records, BinFileReader binFileReader) {
			if(!super.process(records, binFileReader)) {
				return false;
			}

			return false;
		}
	}

	/**
	 * Class that represents the <if> statements and related methods.
	 *
	 */
	static class ConditionalStatement extends BlockStatement {
		/**
		 * Expression text evaluated against the variables each time the statement runs.
		 */
		String condition;

		ConditionalStatement(Element element) {
			super(element);
			condition = element.getAttribute("condition");
		}

		@Override
		boolean process(HashMap<String, IDataField[]> records, BinFileReader binFileReader) {
			if(!super.process(records, binFileReader)) {
				return false;
			}

			IDataField conditionField = binFileReader.fileReaderThread.evaluate(condition);
			if(conditionField instanceof BooleanFlag && ((BooleanFlag)conditionField).getFlag()) {
				ArrayList<Statement> block = this.block;
		        boolean eof = false;

				for(int i = 0, size = block.size(); i < size && !eof; ++i) {
					eof = block.get(i).process(records, binFileReader);
				}
				return eof;
			}
			return false;
		}
	}

	/**
	 * Class that implements the methods for <section> type tags.
	 *
	 */
	static class SectionStatement extends BlockStatement {
		/**
		 * Either "*" for no limit, or an expression giving the pass count.
		 */
		String repeat;
		/**
		 * Every channel that a read anywhere inside the section writes to, keyed by name.
		 */
		HashMap<String, ChannelInfo> sectionChannels = new HashMap<String, ChannelInfo>();

		SectionStatement(Element element) {
			super(element);
			repeat = element.getAttribute("repeat");
		}

		void setSectionChannels() {
			setSectionChannels(block);
		}

		/**
		 * Nested if and section blocks are walked recursively, so deeper reads are included too.
		 */
		private void setSectionChannels(ArrayList<Statement> currentBlock) {
			int size = currentBlock.size();
			for(int i = 0; i < size; ++i) {
				Statement s = currentBlock.get(i);
				if(s instanceof BlockStatement)
					setSectionChannels(((BlockStatement)s).block);
				if(s instanceof ReadStatement) {
					FieldInfo f = ((ReadStatement)s).field;
					if(f != null && f.channelInfos != null)
						for(int j = 0; j < f.channelInfos.size(); ++j){
							ChannelInfo channelInfo = f.channelInfos.get(j);
							sectionChannels.put(channelInfo.name, channelInfo);
						}
				}
			}
		}

		@Override
		boolean process(HashMap<String, IDataField[]> records, BinFileReader binFileReader) {
			if(!super.process(records, binFileReader)) {
				return false;
			}

			int repeatAsInt = 0;
			IDataField repeatDataField = null;
			// Surrounding whitespace is allowed around "*".
			boolean repeatForEver = repeat.trim().equals("*");

			if(!repeatForEver)
				repeatDataField = binFileReader.fileReaderThread.evaluate(repeat);
			// Only a Number result sets the count; otherwise it stays 0.
			if(repeatDataField != null && repeatDataField instanceof Number) {
				repeatAsInt = ((Number)repeatDataField).intValue();
			}

			ArrayList<Statement> block = this.block;
	        boolean eof = false;

	        // With a count of 3, a pass runs, then 3 → 2, another pass, 2 → 1, another pass, 1 →
	        // 0, and the loop stops after 3 passes. A count of 0 decrements to -1 and so does not
	        // end the loop on the count.
	        do {
		        int i = 0;
				for(int size = block.size(); i < size && !eof; ++i) {
					eof = block.get(i).process(records, binFileReader);
				}
				// End of data leaves at once, even mid-repeat.
				if(eof)
					return eof;
			}
	        while((repeatForEver || --repeatAsInt != 0) && !eof);

	        return false;
		}
	}

	/**
	 * Not used currently.
	 *
	 */
	static class ExitSectionStatement extends Statement {
		ExitSectionStatement(Element element) {
			super(element);
		}

		@Override
		boolean process(HashMap<String, IDataField[]> records, BinFileReader binFileReader) {
			if(!super.process(records, binFileReader)) {
				return false;
			}

			return false;
		}
	}

	/**
	 * A channel format whose fields are the distinct field names routed to this channel.
	 */
	static class ChannelInfo extends ChannelDescriptor {
		private static final long serialVersionUID = 1L;
		String name;
		public ChannelInfo(String channelName) {
			super(channelName);
			name = channelName;
		}

		HashMap<String, Class> fields = new HashMap<String, Class>();

		/**
		 * A duplicate field name is ignored, and the first type wins. So two reads naming field x
		 * on one channel share one record slot, and the second read overwrites the first.
		 */
		void add(FieldInfo field) {
			if(!fields.containsKey(field.name)) {
				fields.put(field.name, field.type);
				addField(field.name, field.type);
			}
		}
	}

	@Override
	public void onDetached() {
		closeInputStreams();
	}

	/**
	 * Shared by the reads and the reader thread, which closes it on exit.
	 */
	private FileInputStream fileInputStream = null;

	/**
	 * The file is opened lazily on first use and kept open. A null name gives null. A missing file
	 * is logged and returns null, and the open is tried again on the next call.
	 */
	private FileInputStream fileInputStream() {
		if (fileName == null) {
			return null;
		}

		if(fileInputStream != null)
			return fileInputStream;

		try {
			fileInputStream = new FileInputStream(SolutionManager.getDefault().findAbsoluteFileName(fileName));
		} catch (FileNotFoundException e) {
			Logger.log("Input file not found", e);
		}
		return fileInputStream;
	}

	private void closeInputStreams() {
		try {

			if (fileInputStream != null) {
				fileInputStream.close();
				fileInputStream = null;
			}

		} catch (IOException e) {
			Logger.error("Cannot close files", e);
		}
	}

	@Override
	public void reset() {
		closeInputStreams();
		sequenceId = 0;
		currentSample = 0;
	}

	private final boolean flow = false;
	FileReaderThread fileReaderThread;

    @Override
    public boolean getFlow() { return false; }

	@Override
	public void setFlow(boolean on) {
		if (on) {
			start();
		} else {
			stop();
		}
	}

    @Override
    public void runAndStopAfter(int nSamples) {
		// Clearing currentSample before start() makes the budget branch in start() apply, which
		// refills the budget and resumes or starts the thread.
		samplesPerRun = nSamples;
		currentSample = 0;

		start();
	}

	/**
	 * With a budget set and none left, the budget is refilled and a paused thread is woken or a
	 * new thread started. Otherwise only a missing or finished thread is replaced, and a running
	 * thread is left as it is.
	 */
	private void start() {
		if(samplesPerRun != 0 && currentSample == 0) {
			currentSample = samplesPerRun;
			if(fileReaderThread != null) {
				// A Thread that has finished cannot be started again, so a new one replaces it.
				if(fileReaderThread.stopSending) {
					fileReaderThread = new FileReaderThread();
					fileReaderThread.start();
				}
				// Wakes a thread that is paused in newSample after using up its previous budget.
				fileReaderThread.goOn();
			}
			else {
				fileReaderThread = new FileReaderThread();
				fileReaderThread.start();
			}
		}
		else if(fileReaderThread != null) {

			if(fileReaderThread.stopSending) {
				fileReaderThread = new FileReaderThread();
				fileReaderThread.start();
			}
		}
		else {
			fileReaderThread = new FileReaderThread();
			fileReaderThread.start();
		}
	}

	private void stop() {
		if(fileReaderThread != null)
			fileReaderThread.stopSending();
	}

	public int getSamplesPerRun() {
		return samplesPerRun;
	}

	/**
	 * The value is only stored here. It takes effect on the next start() that finds currentSample
	 * at 0.
	 */
	public void setSamplesPerRun(int samplesPerRun) {
		this.samplesPerRun = samplesPerRun;
	}

	@Override
    public int getNumInputs(){
		return 0;
	}

	@Override
    public IDataProcessor.IInput getInput(int nInput){
		return null;
	}

	/**
	 * Samples left in the current budget, counted down by newSample. With samplesPerRun at 0 it
	 * starts at 0, the first send makes it -1, and it never reaches 0 again, so sending does not
	 * pause.
	 */
	int currentSample = 0;

	/**
	 * The main class that handles the reading of the bin file. It dispatches the methods associated with the
	 * <section>, <if>, <read> and <send> tags in the config file.
	 *
	 */
	class FileReaderThread extends Thread {
		/**
		 * Set by stopSending() or by run() on exit. start() reads it to decide whether this thread
		 * has to be replaced.
		 */
		boolean stopSending = false;
		/**
		 * One record array per output channel name, reused for every send on that channel.
		 */
		HashMap<String, IDataField[]> records = new HashMap<String, IDataField[]>();
		ExpressionParser xp = new ExpressionParser();
		ChannelDescriptor variableStorageFormat = null;

		public FileReaderThread() {
			super("FileReaderThread");
		}

		/**
		 * notifyAll wakes both the budget pause in newSample and the 100 ms wait after end of
		 * data, so the stop is seen quickly.
		 */
		public synchronized void stopSending() {
			stopSending = true;
			notifyAll();
		}

		synchronized void goOn() {
			notifyAll();
		}

		/**
		 * Called after each send. With a budget of 5, the fifth send drops the count to 0 and the
		 * thread waits on its own monitor until goOn or stopSending notifies it.
		 */
		synchronized void newSample() {
			if(--currentSample == 0)
				try {
					wait();
				} catch (InterruptedException e) {
					Logger.error(e.getMessage(), e );
				}
		}

		/**
		 * Outputs without a format are skipped. If a record cannot be created, the error is
		 * printed and that channel has no record.
		 */
		private void createRecords() {
			for(int i = 0, numOutputs = getNumOutputs(); i < numOutputs; ++i) {
				IDataProcessor.IOutput output = getOutput(i);
				try {
					IChannelDescriptor fmt = output.getFormat();
					if(fmt != null)
						records.put(fmt.name(), fmt.createRecord());
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
			}
		}

		IChannelDescriptor variableStorageFormat() {
			// Built once per thread from variableStorage, in the same key order that evaluate uses
			// for its inputs.
			if(variableStorageFormat != null)
				return variableStorageFormat;

			variableStorageFormat = new ChannelDescriptor("Variables");
			for (Iterator<String> iterator = variableStorage.keySet().iterator(); iterator.hasNext();) {
				String variableName = iterator.next();
				variableStorageFormat.addField(variableName, variableStorage.get(variableName).getClass());
			}
			return variableStorageFormat;
		}

		/**
		 * The expression is parsed again on every call. A ParseException is only printed, and
		 * evaluation still goes ahead with whatever the parser holds.
		 */
		IDataField evaluate(String expression) {
			xp.setExpression(expression);
			try {
				xp.parseExpression(variableStorageFormat(), model);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Iterator<String> variableNames = variableStorage.keySet().iterator();
			// The inputs follow variableStorage key order, which must match the field order of
			// variableStorageFormat().
			IDataField[] input = new IDataField[variableStorage.keySet().size()];
			int i = 0;
			while (variableNames.hasNext()) {
				String variableName = variableNames.next();
				input[i++] = (IDataField) variableStorage.get(variableName);
			}

			return xp.evaluate(input);
		}

		@Override
		public void run() {
	        createRecords();

			while (!stopSending && fileInputStream() != null) {
		        boolean eof = false;

				for(int i = 0; i < readerInfo.size() && !stopSending && !eof; ++i){
					eof = readerInfo.get(i).process(records, BinFileReader.this);
					if(eof) {
						synchronized (this) {
							try {
								// This waits on the thread's own monitor for 100 ms, so
								// stopSending or goOn can end the wait early.
								this.wait(100);
							} catch (InterruptedException e) {
								Logger.error("", e );
							}
						}
					}
				}
			}

			// Marks the thread finished, so start() creates a new thread next time.
			stopSending = true;

			try {
				// Closes the reader's shared stream, so a later run opens the file afresh.
				if(fileInputStream != null){
					fileInputStream.close();
					fileInputStream = null;
				}
			} catch (IOException e) {
				Logger.error("IOException when trying to close the input file", e );
			}

		}
	}

	private ArrayList<ITrigger.IAction> actions;
	@Override
	public ArrayList<ITrigger.IAction> getActions() {
		if(actions != null)
			return actions;

		actions = new ArrayList<ITrigger.IAction>();
		actions.add(new TriggerAction.Start(this));
		actions.add(new TriggerAction.Stop(this));
		return actions;
	}

	private final long total = 0;
	private IProgress.ISource progressMonitor;

    static {
    	// Keys are matched exactly, with case, so a type such as "Float" is not found, and
    	// ReadStatement falls back to the "byte" class.
    	TagTypeMap.put("byte", FileReaderUByte.class);
    	TagTypeMap.put("short", FileReaderUShort.class);
    	TagTypeMap.put("int", FileReaderUInt.class);
    	TagTypeMap.put("long", FileReaderULong.class);
    	TagTypeMap.put("float", FileReaderFloat.class);
    	TagTypeMap.put("double", FileReaderDouble.class);
    	TagTypeMap.put("char", FileReaderChar.class);
    	TagTypeMap.put("ascii", FileReaderASCII.class);
    	TagTypeMap.put("byte[]", FileReaderUByteArray.class);
    	TagTypeMap.put("short[]", FileReaderUShortArray.class);
    	TagTypeMap.put("int[]", FileReaderUIntArray.class);
    	TagTypeMap.put("long[]", FileReaderULongArray.class);
    	TagTypeMap.put("float[]", FileReaderFloatArray.class);
    	TagTypeMap.put("double[]", FileReaderDoubleArray.class);
    	TagTypeMap.put("ASCIIString", FileReaderASCIIString.class);
    	TagTypeMap.put("String", FileReaderString.class);
    }

	@Override
	public synchronized void setProgress(IProgress.ISource progressMonitor) {
		this.progressMonitor = progressMonitor;
	}

	@Override
	public IProgress.ISource getProgress() {
		return progressMonitor;
	}

	public static Object getProgressInfo() {
		return new PropertyInfo(7);
	}

}
