/*
 * Builds a tree-shaped text parser from XML and uses it to fill the fields of output records from
 * one string field of each input record. readFromXML turns nested stringParser elements into
 * NodeInfo nodes, which split text by a regular expression and/or delimiters, and turns every
 * other element into a LeafInfo that names an output field and its type. configure then walks that
 * tree to add one output field per leaf, typed through TypeMap. processInput runs matchFields on
 * each record: the node's tokens or regex groups are passed through each child's translate
 * template, and the result is written into the leaf's field or re-parsed by a nested node. The
 * call order is readFromXML, then configure, then processInput.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.core.IChannelDescriptor.DisplayFormat;
import com.ti.dvt.datamodel.ui.Logger;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Field operator that holds the parse tree and the input field name from readFromXML, and the two
 * channel descriptors from configure; processInput depends on all of them.
 */
public class StringParserOperator 
	implements IFieldOperator
{



	/**
	 * Leaf element tag names. Some of them are shared by TypeMap, which maps tag names to classes,
	 * and ExportTypeMap, which maps classes back to tag names.
	 */
	private static final String HEXCHAR = "hexchar";
	private static final String TIMESTAMPU = "timestampu";
	private static final String TIMESTAMP = "timestamp";
	private static final String HEXUBYTEARRAY = "hexubytearray";
	private static final String INTEGER = "integer";
	private static final String FLOAT = "float";
	private static final String ULONG = "ulong";
	private static final String UINTEGER = "uinteger";
	private static final String USHORT = "ushort";
	private static final String UBYTE = "ubyte";
	private static final String LONG = "long";
	private static final String BOOLEAN = "boolean";
	private static final String STRING = "string";
	/**
	 * Topmost stringParser node; stays null until readFromXML runs, and configure does nothing
	 * while it is null.
	 */
	private NodeInfo rootNodeInfo;
	/**
	 * Name of the input-record field whose toString() text is parsed; comes from the last
	 * non-empty "input" attribute seen while reading the XML.
	 */
	private String input;

	/**
	 * Field types that matchFields can fill from text; matchFields calls setParams, then
	 * setDisplayFormat, then fromString, so fromString can rely on the other two.
	 */
	public interface ConstructableFromString {

		void fromString(String str); 
		void setParams(HashMap<String,String> params);
		
		public DisplayFormat getDisplayFormat();
		public void setDisplayFormat(DisplayFormat displayFormat);
	}

	/**
	 * Pairs a leaf's field class with its default display format; a null format makes addFields
	 * use the addField overload that takes no format.
	 */
	public static class TypeInfo {
		public Class type;		
		
		DisplayFormat displayFormat;
		
		TypeInfo(Class type) {
			this.type = type;
		}
		TypeInfo(Class type, DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
			this.type = type;
		}
		
	}

	/**
	 * Maps a leaf element's tag name to its field class and default format; addFields expects
	 * every leaf tag in the XML to be a key here, because a missing key gives a null TypeInfo.
	 */
	public static HashMap<String,TypeInfo> TypeMap = new HashMap<String,TypeInfo>(14);
	
	/**
	 * Reverse mapping from the plain field classes to type tag names, for example UByte.class to
	 * "ubyte"; several tags, such as the hex ones, have no entry here.
	 */
	public static HashMap<Class,String> ExportTypeMap;
	static {
		

		// these are the valid types dependent on the <Type> parameter.
		// returns the field type required to contain the information.
		TypeMap.put(STRING,			new TypeInfo(StringParserLabel.class));
		TypeMap.put(BOOLEAN,			new TypeInfo(StringParserBoolean.class));
		TypeMap.put(UBYTE,			new TypeInfo(StringParserUByte.class, DisplayFormat.Decimal));
		TypeMap.put(USHORT,			new TypeInfo(StringParserUShort.class, DisplayFormat.Decimal));
		TypeMap.put(INTEGER,			new TypeInfo(StringParserInteger.class, DisplayFormat.Decimal));
		TypeMap.put(LONG,				new TypeInfo(StringParserLong.class, DisplayFormat.Decimal));
		TypeMap.put(UINTEGER,			new TypeInfo(StringParserUInteger.class, DisplayFormat.Decimal));
		TypeMap.put(ULONG,			new TypeInfo(StringParserULong.class, DisplayFormat.Decimal));
		TypeMap.put("hexubyte",		new TypeInfo(StringParserHexUByte.class, DisplayFormat.Hex));
		TypeMap.put("hexushort",		new TypeInfo(StringParserHexUShort.class, DisplayFormat.Hex));
		TypeMap.put("hexuint",		new TypeInfo(StringParserHexUInteger.class, DisplayFormat.Hex));
		TypeMap.put("hexulong",		new TypeInfo(StringParserHexULong.class, DisplayFormat.Hex));
		TypeMap.put("hexshort",		new TypeInfo(StringParserHexShort.class, DisplayFormat.Hex));
		TypeMap.put(FLOAT,			new TypeInfo(StringParserFloat.class));
		TypeMap.put(HEXUBYTEARRAY,	new TypeInfo(StringParserUByteArray.class, DisplayFormat.Hex));
		TypeMap.put(TIMESTAMP,		new TypeInfo(StringParserTime.class, DisplayFormat.Decimal));
		TypeMap.put(TIMESTAMPU,	new TypeInfo(StringParserTimeMicroSec.class, DisplayFormat.Decimal));
		TypeMap.put(HEXCHAR,			new TypeInfo(StringParserChar.class));
		
		ExportTypeMap = new HashMap<Class,String>();
		ExportTypeMap.put(Label.class,			STRING);
		ExportTypeMap.put(BooleanFlag.class,	BOOLEAN);
		ExportTypeMap.put(LongInt.class,		LONG);
		ExportTypeMap.put(UByte.class,			UBYTE);
		ExportTypeMap.put(UShort.class,			USHORT);
		ExportTypeMap.put(UInteger.class,		UINTEGER);
		ExportTypeMap.put(ULong.class,			ULONG);
		ExportTypeMap.put(FloatingPoint.class,	FLOAT);
	}
	
	public void setRootNodeInfo ( NodeInfo rootNodeInfo ) {
		this.rootNodeInfo = rootNodeInfo;
	}

	public NodeInfo getRootNodeInfo() {
		return rootNodeInfo;
	}

	public void setInput ( String input ) {
		this.input = input;		
	}

	public String getInput() {
		return input;
	}
	
	/**
	 * One stringParser element: how to split its input text (pattern, delimiters, multi) and the
	 * translate template that turns the parent's tokens into this node's input.
	 */
	public static class NodeInfo {
		private Pattern pattern;
		private String delimiters;
		private String translate;
		/**
		 * When true, delimiters are split with a StreamTokenizer, which keeps empty tokens between
		 * adjacent delimiters and honours double-quoted strings; when false, StringTokenizer
		 * merges runs of delimiters.
		 */
		boolean multi = false;
		
		/**
		 * Holds LeafInfo and NodeInfo objects mixed, in XML document order; addFields and
		 * matchFields test each entry with instanceof.
		 */
		private ArrayList children = new ArrayList();
		
		public void setPattern(Pattern pattern) {
			this.pattern = pattern;
		}
		public Pattern getPattern() {
			return pattern;
		}
		public void setDelimiters(String delimiters) {
			this.delimiters = delimiters;
		}
		public String getDelimiters() {
			return delimiters;
		}
		public void setTranslate(String translate) {
			this.translate = translate;
		}
		public String getTranslate() {
			return translate;
		}
		public void setChildren(ArrayList children) {
			this.children = children;
		}
		public ArrayList getChildren() {
			return children;
		}
	}

	/**
	 * One non-stringParser element: its tag name is the value type, "name" is the output field,
	 * and "translate" selects its text from the parent's tokens or groups.
	 */
	public static class LeafInfo {

		private String translate;
		private String name;
		private String type;
		private DisplayFormat displayFormat;
		/**
		 * Every XML attribute of the leaf, including name, translate and display;
		 * StringParserLabel reads its "map" entry.
		 */
		HashMap<String,String> params= new HashMap<String,String>();
		
		public void setTranslate(String translate) {
			this.translate = translate;
		}
		public String getTranslate() {
			return translate;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getType() {
			return type;
		}
		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}
		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}
	}

	
	/**
	 * Parses into a throwaway holder node and keeps its first child as the root, so the given
	 * element must itself be a stringParser element; otherwise the first child is a LeafInfo and
	 * the cast fails.
	 */
	public void readFromXML(Element node) {
		NodeInfo nodeInfo = new NodeInfo();
		readFromXML(node, nodeInfo);
		setRootNodeInfo((NodeInfo)nodeInfo.children.get(0));		
	}
	
	/**
	 * Recursively converts one element and appends the result to the parent's children, so the
	 * tree keeps the element order that matchFields later relies on.
	 */
	private void readFromXML(Element node, NodeInfo parentNodeInfo) {
		String tagName = node.getTagName();
		
		// "stringParser" elements become nodes, all other elements become leaves
		if (tagName.equals("stringParser")) {
			// Nested parsers visit this after their parent, so the deepest non-empty "input"
			// attribute seen last overwrites earlier ones.
			String inputName = node.getAttribute("input");
			if ( inputName.length() > 0 ) {
				input = inputName;
			}
			NodeInfo nodeInfo = new NodeInfo();
			String patternString = node.getAttribute("pattern");
			if (patternString.length() > 0) {
				nodeInfo.setPattern(Pattern.compile(patternString));
			}
			String delimitersString = node.getAttribute("delimiters");
			if (delimitersString.length() > 0) {
				nodeInfo.setDelimiters(delimitersString);
			}
			// Only "yes" or "true", in any case, turn on multi mode; any other value leaves it
			// false.
			String multiDelimitersString = node.getAttribute("multi");
			if (multiDelimitersString.length() > 0 && 
					(multiDelimitersString.equalsIgnoreCase("yes") ||
							multiDelimitersString.equalsIgnoreCase("true"))) {
				nodeInfo.multi = true;
			}
			// getAttribute gives an empty string when the attribute is absent, and translate then
			// treats that as "$0".
			nodeInfo.setTranslate(node.getAttribute("translate"));
		
			Node child = node.getFirstChild();
			while (child != null) {
				if (child instanceof Element) {
					readFromXML((Element)child, nodeInfo);
				}
				child = child.getNextSibling();
			}
			// Added only after all children are read, so the parent's list contains this node with
			// a complete subtree.
			parentNodeInfo.getChildren().add(nodeInfo);
		} else {
			
			LeafInfo leafInfo = new LeafInfo();
			leafInfo.setName(node.getAttribute("name"));
			leafInfo.setTranslate(node.getAttribute("translate"));
			leafInfo.setType(tagName);
			// Full names match in any case, while the "dec", "sci" and "bin" prefixes are case
			// sensitive; "hex" has no prefix form. An unrecognised value leaves the format null,
			// so addFields falls back to the TypeMap default.
			String display = node.getAttribute("display");
			if ( display.length() > 0 ) {
				if ( display.equalsIgnoreCase(DisplayFormat.Decimal.name()) ||
						display.startsWith("dec") ) {
					leafInfo.setDisplayFormat(DisplayFormat.Decimal);
				} else if ( display.equalsIgnoreCase(DisplayFormat.Hex.name()) ) {
					leafInfo.setDisplayFormat(DisplayFormat.Hex);
				} else if ( display.equalsIgnoreCase(DisplayFormat.Scientific.name()) ||
						display.startsWith("sci") ) {
					leafInfo.setDisplayFormat(DisplayFormat.Scientific);
				} else if ( display.equalsIgnoreCase(DisplayFormat.Binary.name()) ||
						display.startsWith("bin") ) {
					leafInfo.setDisplayFormat(DisplayFormat.Binary);
				}				
			}
			// Copies every attribute, not only the unknown ones, so params also holds name,
			// translate and display.
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0 ; i < attrs.getLength() ; i++) {
				String attr = attrs.item(i).getNodeName();
				leafInfo.params.put(attr, node.getAttribute(attr));
			}
			parentNodeInfo.getChildren().add(leafInfo);
		}
	}

	/**
	 * Output descriptor used by matchFields to look up leaf field indices, and input descriptor
	 * used by processInput to find the input field; both are set only by configure.
	 */
	IChannelDescriptor channelDescriptor;
	IChannelDescriptor inputFmt;
	 
	/**
	 * Registers the output fields and remembers both descriptors; if readFromXML has not set a
	 * root or outputFmt is null, nothing is stored and processInput cannot run.
	 */
	public void configure(IChannelDescriptor inputFmt, 
			DataModel dm, IChannelDescriptor outputFmt) 
		throws DataModel.ConfigurationException {

		if ( rootNodeInfo != null && outputFmt != null ) {
		
			addFields(outputFmt, rootNodeInfo);
			
			channelDescriptor = outputFmt;
			this.inputFmt = inputFmt;
		}
	}

	/**
	 * Depth-first walk that adds one field per leaf in document order, so a field's index depends
	 * on its leaf's position in the XML tree.
	 */
	private void addFields(IChannelDescriptor channelDescriptor, NodeInfo parentNodeInfo) {
		for (int i = 0 ; i < parentNodeInfo.children.size() ; i++) {
			Object child = parentNodeInfo.children.get(i);
			if (child instanceof LeafInfo) {
				// create field
				DisplayFormat displayFormat = ((LeafInfo)child).displayFormat;
				// A leaf's own display attribute overrides the type default; for example, "ubyte"
				// with display="hex" gets Hex instead of Decimal.
				if ( displayFormat == null ) {
					displayFormat = TypeMap.get(((LeafInfo)child).type)
							.displayFormat;
				}
				// Types whose TypeInfo has no format, such as string, boolean, float and hexchar,
				// go through the overload that takes no format unless the leaf sets one.
				if (displayFormat != null) {

					channelDescriptor.addField(
							((LeafInfo)child).name, TypeMap.get(((LeafInfo)child).type)
								.type, displayFormat );
				} else {
					channelDescriptor.addField(
						((LeafInfo)child).name, TypeMap.get(((LeafInfo)child).type)
						.type );
				}
			} else {
				// recursive call
				addFields(channelDescriptor, (NodeInfo)child);
			}
		}
	}

	private IDataProcessor dp;
	public void setDp(IDataProcessor dp) {
		this.dp = dp;
	}

	public IDataProcessor getDp() {
		return dp;
	}

	/**
	 * Returns true for an empty input array and when the input field cannot be found (after
	 * logging); otherwise it returns the root node's match result, which is false only when the
	 * root pattern does not match.
	 */
	public boolean processInput(IDataField[] inputData, IDataField[] outputData) {

		boolean flag = true;
		if ( inputData.length == 0 ) {
			return flag;
		}
		
		try {
			// Each record's input field is looked up by name, so the input name must exist in the
			// input descriptor passed to configure.
			flag = matchFields(inputData[inputFmt.findField(input)].toString(), 
					rootNodeInfo, outputData);
		} catch (NoSuchFieldException e) {
			Logger.error("Cannot find the input field for stringParser", e);
		}
		return flag;
	}
	

	/**
	 * True if any delimiter character occurs anywhere in token; for the one-character tokens used
	 * here this is a membership test.
	 */
	private boolean isDelimiterToken ( String token, String delimiters ) {
		for (int i = 0 ; i < delimiters.length() ; i++) {
			char c = delimiters.charAt(i);
			if ( token.indexOf(c) != -1 ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Splits input into tokens and/or a regex match for this node, then fills each leaf field or
	 * recurses into each child node with its translated text. It returns false only when this
	 * node's own pattern does not match; results from nested nodes are ignored.
	 */
	private boolean matchFields(String input, NodeInfo parentNodeInfo, IDataField[] record) {
		// A node with neither pattern nor delimiters fills none of its children, not even leaves.
		if ( parentNodeInfo.pattern == null && parentNodeInfo.delimiters == null) {
			return true;
		}
		StringTokenizer stringTokenizer = null;
		ArrayList<String> tokens = new ArrayList<String>();
		// Delimiter splitting runs before the pattern check, and when both are set the tokens take
		// priority in translate, so the matcher is used only to accept or reject the input.
		if (parentNodeInfo.delimiters != null && parentNodeInfo.delimiters.length() > 0) {
			if (parentNodeInfo.multi == false ) {
				stringTokenizer = new StringTokenizer (input, parentNodeInfo.delimiters);
				// Input made only of delimiters, or empty input, yields no tokens and the node
				// reports success without touching the record.
				if ( stringTokenizer.countTokens() == 0 ) {
					return true;
				}
				while (stringTokenizer.hasMoreElements()) {
					tokens.add(stringTokenizer.nextToken());
				}
			} else {

				// Each character from space to 255 is either a word character or a
				// delimiter-ordinary character; characters below space keep StreamTokenizer's
				// default whitespace role and are skipped.
				StreamTokenizer streamTokenizer = new StreamTokenizer(new StringReader(input));
				
				// Clears the default comment, quote and number handling for this range, so '/',
				// '\'' and digits become plain characters before the word-character loop below.
				streamTokenizer.ordinaryChars(' ', (char)255);	
			
				// add the remaining characters (that may be used in tokens) to wordChars
				for (Character i= ' ' ; i <= 255 ; i= (char) (i+1)) {
					if (!isDelimiterToken(i.toString(), parentNodeInfo.delimiters)) {
						streamTokenizer.wordChars(i, i);
					}					
				}
				
				// Set after the word-character loop so a double quote is a quote character even
				// though the loop made it a word character; the quoted text arrives in sval
				// without the quotes.
				streamTokenizer.quoteChar('\"');

				// Starts true so that a leading delimiter yields an empty first token. Example
				// with delimiters ",": "a,,b" gives ["a","","b"], "a," gives ["a",""], and empty
				// input gives [""].
				boolean delimiter = true;
				try {
					while (true) {
						// At end of input, a trailing delimiter, or no text at all, adds one final
						// empty token.
						if (streamTokenizer.nextToken() == StreamTokenizer.TT_EOF) {
							if (delimiter == true) {
								tokens.add("");
							}
							break;
						} else if (streamTokenizer.ttype == StreamTokenizer.TT_WORD) {
							delimiter = false;
							tokens.add(streamTokenizer.sval);
						} else {
							if ( streamTokenizer.ttype > 0 ) {
								String token = new Character((char)streamTokenizer.ttype).toString();
								// Each delimiter that follows another delimiter, or starts the
								// input, records an empty token, which keeps token positions fixed
								// for the $n indices in translate.
								if ( isDelimiterToken(token, parentNodeInfo.delimiters) ) {
									if (delimiter == true) {
										tokens.add("");
									}
									delimiter = true;
								} else {
									delimiter = false;
									// A quote character comes back with its quoted contents in
									// sval; other non-delimiter ordinary characters have no sval
									// and are added as one-character tokens.
									if ( streamTokenizer.sval != null ) {
										tokens.add(streamTokenizer.sval);
									} else {
										// add one character tokens (quotes and separators)
										tokens.add(token);
									}
								}
							}
						}
					}
				} catch (IOException e) {
				}
			}
		}

		 Matcher matcher = null;
		
		// The whole input must match; a find-style partial match rejects the record, and this node
		// then fills no fields.
		if (parentNodeInfo.pattern != null) {
			matcher = parentNodeInfo.pattern.matcher(input);
			if ( !matcher.matches() ) {
				return false;
			}
		}
		
		for (int i = 0 ; i < parentNodeInfo.children.size() ; i++) {
			Object child = parentNodeInfo.children.get(i);
			if (child instanceof LeafInfo) {
				LeafInfo leaf = (LeafInfo)child;
				// Leaves with no translate attribute get "$0": with tokens that yields an empty
				// string, and with only a pattern it yields the whole match.
				String translated = translate(matcher, tokens, leaf.translate);
				// set the field value
				try {
					int fieldId = channelDescriptor.findField(leaf.name);
					// Blank text does not reach fromString: a Label, including StringParserLabel,
					// gets the blank text, and a Numeric field is marked uninitialized instead of
					// being parsed.
					if (record[fieldId] instanceof ConstructableFromString && translated != null &&
							 translated.trim().length() > 0) {
						((ConstructableFromString)record[fieldId]).setParams(leaf.params);
						((ConstructableFromString)record[fieldId]).setDisplayFormat(leaf.displayFormat);
						((ConstructableFromString)record[fieldId]).fromString(translated);
					} else if (record[fieldId] instanceof Label) {
						((Label)record[fieldId]).setText(translated);
					} else if (record[fieldId] instanceof Numeric) {
						((Numeric)record[fieldId]).setUninitialized();
					} else {
						// Reached only for field classes that are neither string-constructable,
						// Label nor Numeric.
						Logger.warn(leaf.type + " is not constructable from String");
					}
				} catch (NoSuchFieldException e) {
					Logger.error("NoSuchFieldException while creating the output record", e);
				}
			} else {
				// nested parser works on the translated string
				NodeInfo node = (NodeInfo)child;
				// The child node parses the text its translate template builds from this node's
				// tokens or groups, and writes into the same record.
				String translated = translate(matcher, tokens, node.translate);

				matchFields(translated, node, record);
			}
		}				
		
		return true;
	}

	/**
	 * Builds text from a template. With tokens, the template is split on '$' and each piece's
	 * leading digits select a 1-based token, followed by the piece's remaining text. Without
	 * tokens, it uses regex replacement on the matcher, so $n means capture group n.
	 */
	private String translate(Matcher matcher, ArrayList<String> tokens, String translate) {
		
		StringBuffer result = new StringBuffer();
		
		// The default "$0" keeps the whole regex match when there are no tokens.
		if ( translate == null || translate.length() == 0) {
			translate = "$0";
		}

		int numTokens = tokens.size();
		// With tokens present, "$0" parses to index 0, which selects no token and contributes
		// nothing to the result.
		if ( numTokens != 0 ) {
			// Text before the first '$' is also a piece; with no digits it is copied literally, so
			// "x$1" gives "x" followed by token 1.
			StringTokenizer st = new StringTokenizer(translate, "$");
			while (st.hasMoreTokens()) {
				String token =st.nextToken();
				try {
					int index = Integer.valueOf(token);
					if ( index > 0 && index - 1 < numTokens) {
						result.append(tokens.get(index-1));
					}
				} catch (NumberFormatException e) {
					// Example with tokens ["a","b","c"] and template "$2-$3": the pieces are "2-"
					// and "3"; "2-" yields "b" then "-", and "3" yields "c", giving "b-c".
					int i = 0;
					for ( ; i < token.length() ; i++) {
						char c = token.charAt(i);
						if (! Character.isDigit(c) ) {
							break;
						}
					}
					// An index past the token count, or index 0, adds no token but still appends
					// the rest of the piece.
					int index = i > 0 ? Integer.valueOf(
							token.substring(0, i)) : 0;
					if ( index > 0 && index - 1 < numTokens) {
						result.append(tokens.get(index-1));
					}
					result.append(token.substring(i));
				}
			}
		} else if ( matcher != null ) {
			// The matcher already matched the whole input, so replaceAll replaces it once; for
			// example, pattern "(\d+),(\w+)" on "12,ab" with template "$2" gives "ab".
			result.append(matcher.replaceAll(translate));
			// Leaves the matcher reset before the next sibling's translate call reuses it.
			matcher.reset();
		}
		return result.toString();
	}

	/**
	 * Text field that can optionally swap the parsed value for a display value from the leaf's
	 * "map" attribute.
	 */
	public static class StringParserLabel extends Label implements ConstructableFromString {
		private static final long serialVersionUID = 1L;

		private HashMap<String,String> params;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}

		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}


		@Override
		public void fromString(String input) {
			String value = null;
			// The map splits on both ',' and ':' and takes tokens in name/value pairs; for
			// example, map="1:on,0:off" turns "1" into "on" and "0" into "off".
			if ( params != null && params.containsKey("map")) {
				// select the value from the allowed list

				String mapping = params.get("map");
				StringTokenizer st = new StringTokenizer(mapping, ",:");

				while (st.hasMoreTokens()) {
					String name = st.nextToken();

					// An unpaired trailing name stops the scan, and the input then falls through
					// to being stored unchanged.
					if ( st.hasMoreTokens() ) {
						value = st.nextToken();
					} else {
						break;
					}

					if ( input.equals(name)) {
						setText(value);
						return;
					}
				}
				// Input with no matching name in the map is stored as given.
				setText(input);
			} else {
				setText(input);
				return;
			}
		}
	}
	
	/**
	 * Parses a decimal value as a long and keeps only its low 32 bits; for example, "4294967297"
	 * becomes 1. Input that cannot be parsed sets 0 and marks the field uninitialized.
	 */
	public static class StringParserInteger extends LongInt implements ConstructableFromString {
		private static final long serialVersionUID = 1L;

		private HashMap<String,String> params;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}

		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}


		@Override
		public void fromString(String input) {
			try {
				setLong(Long.valueOf(input).intValue());
			} catch (NumberFormatException e) {
				setLong(0);
				setUninitialized();
			}
		}
	}


	/**
	 * Parses a decimal long; input that is not a number, or is out of the long range, sets 0 and
	 * marks the field uninitialized.
	 */
	public static class StringParserLong extends LongInt implements ConstructableFromString {
		private static final long serialVersionUID = 1L;

		private HashMap<String,String> params;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}

		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}


		@Override
		public void fromString(String input) {
			try {
				setLong(Long.valueOf(input));
			} catch (NumberFormatException e) {
				setLong(0);
				setUninitialized();
			}
		}
	}


	/**
	 * Parses by the leaf's display format, binary, hex or otherwise decimal, and keeps the low 8
	 * bits; for example, decimal "300" stores 44 and hex "0xFF" stores -1 as a byte.
	 */
	public static class StringParserUByte extends UByte implements ConstructableFromString {
		private static final long serialVersionUID = 1L;

		private HashMap<String,String> params;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}

		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}


		@Override
		public void fromString(String input) {
			try {
				if ( displayFormat != null ) {
					if ( displayFormat.equals(DisplayFormat.Binary)) {
						setByte(Long.valueOf(input, 2).byteValue());
					} else if ( displayFormat.equals(DisplayFormat.Hex) ) {
						// Only a lowercase "0x" prefix is stripped; "0X1F" fails to parse and
						// leaves the field uninitialized.
						if ( input.startsWith("0x") ) {
							input = input.substring(2);
						}
						setByte(Long.valueOf(input, 16).byteValue());
					} else {
						setByte(Long.valueOf(input).byteValue());
					}
				} else {
					setByte(Long.valueOf(input).byteValue());
				}
			} catch (NumberFormatException e) {
				// The same fallback applies to every radix: the value is zeroed and flagged
				// uninitialized instead of the exception being passed on.
				setByte((byte)0);
				setUninitialized();
			}
		}
	}


	/**
	 * Same radix rules as StringParserUByte, keeping the low 16 bits; for example, decimal "70000"
	 * stores 4464.
	 */
	public static class StringParserUShort extends UShort implements ConstructableFromString {
		private static final long serialVersionUID = 1L;

		private HashMap<String,String> params;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}

		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}


		@Override
		public void fromString(String input) {
			try {
				if ( displayFormat != null ) {
					if ( displayFormat.equals(DisplayFormat.Binary)) {
						setShort(Long.valueOf(input, 2).shortValue());
					} else if ( displayFormat.equals(DisplayFormat.Hex) ) {
						if ( input.startsWith("0x") ) {
							input = input.substring(2);
						}
						setShort(Long.valueOf(input, 16).shortValue());
					} else {
						setShort(Long.valueOf(input).shortValue());
					}
				} else {
					setShort(Long.valueOf(input).shortValue());
				}
			} catch (NumberFormatException e) {
				setShort((short)0);
				setUninitialized();
			}
		}
	}



	/**
	 * Same radix rules, keeping the low 32 bits of a long parse, so hex "FFFFFFFF" fits and stores
	 * -1 as an int.
	 */
	public static class StringParserUInteger extends UInteger implements ConstructableFromString {
		private static final long serialVersionUID = 1L;

		private HashMap<String,String> params;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}

		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}


		@Override
		public void fromString(String input) {
			try {
				if ( displayFormat != null ) {
					if ( displayFormat.equals(DisplayFormat.Binary)) {
						setInteger(Long.valueOf(input, 2).intValue());
					} else if ( displayFormat.equals(DisplayFormat.Hex) ) {
						if ( input.startsWith("0x") ) {
							input = input.substring(2);
						}
						setInteger(Long.valueOf(input, 16).intValue());

					} else {
						setInteger(Long.valueOf(input).intValue());
					}
				} else {
					setInteger(Long.valueOf(input).intValue());
				}
			} catch (NumberFormatException e) {
				setInteger(0);
				setUninitialized();
			}
		}
	}


	/**
	 * Same radix rules on a full long; hex values above 7FFFFFFFFFFFFFFF fail to parse here,
	 * unlike in StringParserHexULong.
	 */
	public static class StringParserULong extends ULong implements ConstructableFromString {
		private static final long serialVersionUID = 1L;

		private HashMap<String,String> params;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}

		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}


		@Override
		public void fromString(String input) {
			try {
				if ( displayFormat != null ) {
					if ( displayFormat.equals(DisplayFormat.Binary)) {
						setLong(Long.valueOf(input, 2).longValue());
					} else if ( displayFormat.equals(DisplayFormat.Hex) ) {
						if ( input.startsWith("0x") ) {
							input = input.substring(2);
						}
						setLong(Long.valueOf(input, 16).longValue());

					} else {
						setLong(Long.valueOf(input).longValue());
					}
				} else {
					setLong(Long.valueOf(input).longValue());
				}
			} catch (NumberFormatException e) {
				setLong(0);
				setUninitialized();
			}
		}
	}



	/**
	 * Parses with Float.valueOf, so values are rounded to float precision; input that cannot be
	 * parsed stores 0.0 and is flagged uninitialized.
	 */
	public static class StringParserFloat extends FloatingPoint implements ConstructableFromString {
		private static final long serialVersionUID = 1L;
		
		private HashMap<String,String> params;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}
		
		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}

		@Override
		public void fromString(String input) {
			try {
				assign(Float.valueOf(input).floatValue());
			} catch (NumberFormatException e) {
				assign(0.0);
				setUninitialized();
			}
		}
	}


	/**
	 * Stores a time in milliseconds, taken either as a plain long or from an "hh:mm:ss.fraction"
	 * string.
	 */
	public static class StringParserTime extends ULong implements ConstructableFromString {
		private static final long serialVersionUID = 1L;
		
		private HashMap<String,String> params;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}
		
		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}

		@Override
		public void fromString(String input) {
			try {
				// Text without a colon is taken as a count that is already in milliseconds.
				if ( input.indexOf(':') < 0 ) {
					// this is a long
					setLong(Long.valueOf(input));
					return;
				}
				StringTokenizer st = new StringTokenizer(input, ":.");

				// ':' and '.' both separate, so exactly four numbers are needed; for example,
				// "01:02:03.4567" gives 456 + 3000 + 120000 + 3600000 = 3723456.
				if ( st.countTokens() == 4 ) {
					String hour = st.nextToken();
					String min = st.nextToken();
					String sec = st.nextToken();
					String msec = st.nextToken();

					// Digits after the third are dropped, not rounded, so ".4567" counts as 456.
					if ( msec.length() > 3 ) {
						msec = msec.substring(0,3);
					}
					// hh:mm:ss.nnn
					long result = Integer.valueOf(msec) +
							Integer.valueOf(sec)*1000L +
							Integer.valueOf(min)*1000L*60 +
							Integer.valueOf(hour)*1000L*3600;

					setLong(result);

				} 
			} catch (NumberFormatException e) {
				setLong(0);
				setUninitialized();
			}
		}
	}



	/**
	 * Same parsing as StringParserTime, but in microseconds with a six-digit fraction; for
	 * example, "00:00:01.1234567" gives 123456 + 1000000 = 1123456.
	 */
	public static class StringParserTimeMicroSec extends ULong implements ConstructableFromString {
		private static final long serialVersionUID = 1L;
		
		private HashMap<String,String> params;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}
		
		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}

		@Override
		public void fromString(String input) {
			try {
				if ( input.indexOf(':') < 0 ) {
					// this is a long
					setLong(Long.valueOf(input));
					return;
				}
				StringTokenizer st = new StringTokenizer(input, ":.");

				if ( st.countTokens() == 4 ) {
					String hour = st.nextToken();
					String min = st.nextToken();
					String sec = st.nextToken();
					String microsec = st.nextToken();

					// Digits after the sixth are dropped, not rounded.
					if ( microsec.length() > 6 ) {
						microsec = microsec.substring(0,6);
					}
					// hh:mm:ss.nnnnnn
					long result = Integer.valueOf(microsec) +
							Integer.valueOf(sec)*1000000L +
							Integer.valueOf(min)*1000000L*60 +
							Integer.valueOf(hour)*1000000L*3600;

					setLong(result);

				} 
			} catch (NumberFormatException e) {
				setLong(0);
				setUninitialized();
			}
		}
	}

	
	
	/**
	 * Hex byte that ignores the display format; an optional lowercase "0x" prefix is stripped, and
	 * "FF" parses as 255 and is stored as byte -1.
	 */
	public static class StringParserHexUByte extends UByte implements ConstructableFromString {

		
		private static final long serialVersionUID = 1L;
		

		private HashMap<String,String> params;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}


		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}

		@Override
		public void fromString(String input) {
			if ( input.startsWith("0x") ) {
				input = input.substring(2);
			}
			try {
				// Parsing as an int before the cast accepts values above 7F; values above FF keep
				// only their low byte, so "1FF" also stores -1.
				setByte((byte)Integer.valueOf(input, 16).intValue());
			} catch (NumberFormatException e) {
				setByte((byte)0);
				setUninitialized();
			}
		}
	}
	
	
	/**
	 * Hex 16-bit value; for example, "FFFF" parses as 65535 and is stored as short -1, and any
	 * bits above 16 are dropped.
	 */
	public static class StringParserHexUShort extends UShort implements ConstructableFromString  {
		private static final long serialVersionUID = 1L;
		
		private HashMap<String,String> params;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}

		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}

		@Override
		public void fromString(String input) {
			if ( input.startsWith("0x") ) {
				input = input.substring(2);
			}
			try {
				setShort((short)Integer.valueOf(input, 16).intValue());
			} catch (NumberFormatException e) {
				setShort((short)0);
				setUninitialized();
			}
		}
	}


	
	/**
	 * Hex 32-bit value parsed as a long so that "FFFFFFFF" does not overflow; it is stored as int
	 * -1.
	 */
	public static class StringParserHexUInteger extends UInteger implements ConstructableFromString {

		
		private static final long serialVersionUID = 1L;
		

		private HashMap<String,String> params;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}


		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}

		@Override
		public void fromString(String input) {
			if ( input.startsWith("0x") ) {
				input = input.substring(2);
			}
			try {
				setInteger(Long.valueOf(input, 16).intValue());
			} catch (NumberFormatException e) {
				setInteger(0);
				setUninitialized();
			}

		}
	}
	

	/**
	 * Hex 64-bit value that accepts the full unsigned range.
	 */
	public static class StringParserHexULong extends ULong implements ConstructableFromString {
		private static final long serialVersionUID = 1L;

		private HashMap<String,String> params;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}


		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}

		@Override
		public void fromString(String input) {
			if ( input.startsWith("0x") ) {
				input = input.substring(2);
			}

			try {
				// BigInteger accepts "FFFFFFFFFFFFFFFF", which Long.valueOf rejects, and longValue
				// keeps the low 64 bits, so that value is stored as -1.
				BigInteger bi = new BigInteger(input,16);
				setLong(bi.longValue());
			} catch (NumberFormatException e) {
				setLong(0);
				setUninitialized();
			}
		}
	}

	/**
	 * Hex 16-bit field whose int value is read as signed.
	 */
	public static class StringParserHexShort extends StringParserHexUShort implements ConstructableFromString  {
		private static final long serialVersionUID = 1L;

		/**
		 * Widens the signed short, so a stored "FFFF" reads as -1 here.
		 */
		@Override
		public int intValue() {
			return shortValue();
		}
	}
	
	/**
	 * Converts a 16-bit hex value to a fraction by dividing by 0x7FFF.
	 */
	public static class StringParserQ15 extends FloatingPoint implements ConstructableFromString {

		private HashMap<String,String> params;
		private static final long serialVersionUID = 1L;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}
		
		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}


		@Override
		public void fromString(String input) {
			// No NumberFormatException handling here, so text that is not hex is passed up to the
			// caller; for example, "4000" gives 16384 / 32767, which is about 0.5.
			short shortValue = (short)Integer.valueOf(input, 16).intValue();
			
			int sign = (shortValue & 0x80);
			
			if ( sign == 1 ) {
				assign((float)shortValue / 0x7FFF * -1);
			} else {
				assign((float)shortValue / 0x7FFF);
			}
		}
		

		/**
		 * A valid value is shown as its float; otherwise the superclass text is used.
		 */
		public String toString() {
			if ( isValidNumber() ) {
				return String.valueOf(floatValue());
			} else {
				return super.toString();
			}
		}
	}
	
	
	/**
	 * Converts a 16-bit hex value to a signed decibel figure.
	 */
	public static class StringParserDBm extends FloatingPoint implements ConstructableFromString {

		private HashMap<String,String> params;
		private static final long serialVersionUID = 1L;
		
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}

		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}

		@Override
		public void fromString(String input) {
			// Takes 10*log10 of the unsigned 16-bit value, for example 0064 (100) gives 20. The
			// sign is read from bit 15 of the value.
			int shortValue = (short)Integer.valueOf(input, 16).intValue();
			int intValue = shortValue & 0xFFFF;

			int sign = (shortValue & 0x8000);
			
			if ( sign == 0 ) {
				sign = 1;
			} else {
				sign = -1;
			}
			// A value of 0 gives log(0), so the result is negative infinity.
			assign((sign * 10) * Math.log(intValue) / Math.log(10));
		}
		

		/**
		 * A valid value is shown as its float; otherwise the superclass text is used.
		 */
		public String toString() {
			if ( isValidNumber() ) {
				return String.valueOf(floatValue());
			} else {
				return super.toString();
			}
		}
	}

	
	/**
	 * Comma-separated hex bytes; for example, "0A,FF" gives the bytes 10 and -1.
	 */
	public static class StringParserUByteArray extends UByteArray implements ConstructableFromString {
		private HashMap<String,String> params;
		private static final long serialVersionUID = 1L;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}
		
		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}

		@Override
		public void fromString(String input) {
			StringTokenizer st = new StringTokenizer(input, ",");
			// The array is sized from the token count before parsing, and a token that is not hex
			// throws out of fromString uncaught.
			byte[] data = new byte[st.countTokens()]; 
					
			int i = 0;
			while (st.hasMoreElements()) {
				data[i++] = (byte)Integer.valueOf(st.nextToken(), 16).intValue();
			}
			setUByteArray(data);
		}
	}

	
	/**
	 * Text built from comma-separated hex character codes.
	 */
	public static class StringParserChar extends Label implements ConstructableFromString {
		private HashMap<String,String> params;
		private static final long serialVersionUID = 1L;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}
		
		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}

		@Override
		public void fromString(String input) {
			StringTokenizer st = new StringTokenizer(input, ",");
			StringBuffer data = new StringBuffer();
					
			while (st.hasMoreElements()) {
				Character aChar = new Character((char)Integer.valueOf(st.nextToken(), 16).intValue());
				// A zero code ends the text, so "48,69,00,41" gives "Hi".
				if ( aChar == 0 ) {
					break;
				}
				data.append(aChar);
			}
			setText(data.toString());
		}
	}
	
	
	/**
	 * Boolean field filled from text.
	 */
	public static class StringParserBoolean extends BooleanFlag implements ConstructableFromString {
		private HashMap<String,String> params;
		private static final long serialVersionUID = 1L;
		@Override
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}
		
		private DisplayFormat displayFormat;

		public DisplayFormat getDisplayFormat() {
			return displayFormat;
		}

		public void setDisplayFormat(DisplayFormat displayFormat) {
			this.displayFormat = displayFormat;
		}

		@Override
		public void fromString(String input) {
			// Only "true", in any case, gives true; any other text gives false, and the field is
			// never flagged uninitialized.
			boolean value = Boolean.parseBoolean(input);
			setFlag(value);
		}
	}


	
	/**
	 * The operator keeps no per-record state to clear: tokens and matchers are locals of
	 * matchFields and translate.
	 */
	@Override
	public void reset() {
	}
}
