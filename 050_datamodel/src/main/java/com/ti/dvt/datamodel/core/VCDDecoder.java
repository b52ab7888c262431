package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.HashMap;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * VCDDecoder: A Data Processor for parsing VCD (value change dump) lines
 * and emitting one decoded record per signal value change.
 * <p>
 * The input type for this translator can be wire or real data types.
 * The VCD text line is read from the configured source field of the input
 * record (the second field by default).
 */
public class VCDDecoder extends PassthruDataProcessor {

	/**
	 * Indexes into the six-field record built in configure(), resolved by field name.
	 */
	private int             time_field_no;
	private int             signal_field_no;
	private int             size_field_no;
	private int             type_field_no;
	private int             stringvalue_field_no;
	private int             numericvalue_field_no;
	private String          sourcefield;
	/**
	 * Index of the input field that holds the VCD text; it stays 1 until a source field name
	 * resolves.
	 */
	private int             sourcefield_no = 1;
	private Pattern         pattern[];
	private Matcher         matcher;
	/**
	 * Wider vectors are reported only as binary text, because a binary value of up to 32 bits
	 * always fits in a long.
	 */
	private static final int MAX_NUMERIC_BITS = 32;
	private static final int PATTERN_COMMENT = 0;
	private static final int PATTERN_VERSION = 1;
	private static final int PATTERN_DATE = 2;
	private static final int PATTERN_TIMESCALE = 3;
	private static final int PATTERN_SCOPE = 4;
	private static final int PATTERN_UPSCOPE = 5;
	private static final int PATTERN_END = 6;
	private static final int PATTERN_ENDDEFINITIONS = 7;
	private static final int PATTERN_VAR = 8;
	private static final int PATTERN_DUMPVARS = 9;
	private static final int PATTERN_TIME = 10;
	private static final int PATTERN_LOG_WIRE = 11;
	private static final int PATTERN_LOG_REAL = 12;
	private static final int MAX_PATTERNS = 13;
	/**
	 * Holds VCD_INITIAL_STATE, one of the PATTERN_* header indexes, or VCD_LOGGING_STATE.
	 */
	private int             vcd_state;
	private boolean         flag;
	private static final int VCD_INITIAL_STATE = -1;
	/**
	 * Equal to MAX_PATTERNS, so it never collides with a pattern index, which runs from 0 to 12.
	 */
	private static final int VCD_LOGGING_STATE = 13;
	private boolean         dumpvars_received;
	private boolean         first_time_received;
	private String          module;
	/**
	 * Length of the module prefix before each open $scope; popping truncates the prefix back to
	 * its parent.
	 */
	private Stack<Integer>  module_index = new Stack<Integer>();
	/**
	 * The last #time seen; it stamps every record that follows until the next #time.
	 */
	private long            time;
	/**
	 * One record array is reused and sent for every value change.
	 */
	private IDataField      oprecord[];
	private IChannelDescriptor  inputfmt;
	/** Map VCD symbols to their signals */
	protected HashMap <String, Signal> symbol_signal_map = new HashMap<String, Signal>();

	// Store information about a signal
	class Signal {

		private String  name;
		private String  type;
		private int     size; // number of bits
		private boolean tristate;
		private double  numericvalue;
		private String  stringvalue;

		public Signal(String sig_name, String sig_type, int sig_size) {
			name = sig_name;
			type = sig_type;
			size = sig_size;
			tristate = false;
			stringvalue = "";
			numericvalue = 0.0;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public int getSize() {
			return size;
		}

		public boolean getTristate() {
			return tristate;
		}

		public void setTristate(boolean tristate) {
			this.tristate = tristate;
		}

		public double getNumericValue() {
			return numericvalue;
		}

		public void setNumericValue(double value) {
			numericvalue = value;
		}

		public String getStringValue() {
			return stringvalue;
		}

		public void setStringValue(String large_value) {
			stringvalue = large_value;
		}
	}

	public VCDDecoder() {
		createOutput();
	}

	/**
	 * Leaves the last time and the source field untouched.
	 */
	public void reset() {
		vcd_state = VCD_INITIAL_STATE;
		symbol_signal_map.clear();
		dumpvars_received = false;
		first_time_received = false;
		module = "";
		module_index.clear();
	}

	/**
	 * If the source field name is not found, the previous index is kept.
	 */
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
		super.configure(fmt);
		inputfmt = fmt;
		try {
			if (sourcefield != null) {
				sourcefield_no = inputfmt.findField(sourcefield);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		ChannelDescriptor ch_descriptor = new ChannelDescriptor("Decoded Channel");
		ch_descriptor.addField("Timestamp", ULong.class);
		ch_descriptor.addField("Event Source Name", Label.class);
		ch_descriptor.addField("Signal Size", UInteger.class);
		ch_descriptor.addField("Type", Label.class);
		ch_descriptor.addField("Data Message", Label.class);
		ch_descriptor.addField("NumericValue", FloatingPoint.class);

		try {
			time_field_no = ch_descriptor.findField("Timestamp");
			signal_field_no = ch_descriptor.findField("Event Source Name");
			size_field_no  = ch_descriptor.findField("Signal Size");
			type_field_no  = ch_descriptor.findField("Type");
			stringvalue_field_no = ch_descriptor.findField("Data Message");
			numericvalue_field_no = ch_descriptor.findField("NumericValue");
		} catch (NoSuchFieldException e) {
			Logger.error("Field not found!", getName());
		}

		try {
			oprecord = ch_descriptor.createRecord();
			((DataProcessor.Output) getOutput(0)).setFormat(ch_descriptor);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}

		pattern = new Pattern[MAX_PATTERNS];
		pattern[PATTERN_COMMENT] = Pattern.compile("\\$comment");
		pattern[PATTERN_END] = Pattern.compile("\\$end");
		pattern[PATTERN_DATE] = Pattern.compile("\\$date");
		pattern[PATTERN_VERSION] = Pattern.compile("\\$version");
		pattern[PATTERN_TIMESCALE]  = Pattern.compile("\\$timescale");
		// Only "$scope module" is recognized, and only with its $end on the same line.
		pattern[PATTERN_SCOPE] = Pattern.compile("\\$scope module +(\\w+) +\\$end *");
		pattern[PATTERN_UPSCOPE] = Pattern.compile("\\$upscope +\\$end *");
		pattern[PATTERN_ENDDEFINITIONS] = Pattern.compile("\\$enddefinitions +\\$end *");
		pattern[PATTERN_DUMPVARS] = Pattern.compile("\\$dumpvars");
		// Only real and wire declarations match; lines for other variable types are dropped.
		pattern[PATTERN_VAR] = Pattern.compile("\\$var +((real)|(wire)) +" + "(\\d+) +(\\w+) +(\\w+) +\\$end *");
		pattern[PATTERN_TIME] = Pattern.compile("^ *\\#(\\d+)");
		// Scalar "1a" or vector "b1010 a"; only a whole lower-case x counts as unknown.
		pattern[PATTERN_LOG_WIRE] = Pattern.compile("^ *b?(x|((0|1)+)) *(\\w+)");
		// No sign or exponent is accepted, so such real values are dropped.
		pattern[PATTERN_LOG_REAL] = Pattern.compile("^ *r(x|(\\d+)(\\.(\\d+))?) +(\\w+)");
		// Reconfiguring restarts parsing and drops all known symbols.
		reset();
	}

	public void processInput(IDataField[] data) {
		Signal signal = null;
		// The VCD text line is the configured source field of the input record
		String line = data[sourcefield_no].toString();
		String subline = line;
		boolean valid = false;
		boolean real_value = false;

		// Header keywords consume the matched text and rescan the rest of the same line, e.g.
		// "$date ... $end $version".
		do {
			if (vcd_state == VCD_LOGGING_STATE) {
				// recognize the log pattern for a wire/register  in log state
				matcher = pattern[PATTERN_LOG_WIRE].matcher(subline);
				flag = matcher.find();
				if (flag) {
					String symbol = matcher.group(4);
					String value_str = matcher.group(1);
					signal = symbol_signal_map.get(symbol);
					if (signal != null) {
						valid = true;
						if (value_str.equals("x")) {
							signal.setTristate(true);
							symbol_signal_map.put(symbol, signal);
							break;
						}
						signal.setTristate(false);
						// Check if large vector has to be decoded and put in event
						// 'data message' and not in 'numericvalue'
						if (signal.getSize() > MAX_NUMERIC_BITS) {
							signal.setStringValue(value_str);
						} else {
							// Example: "1010" gives a numeric value of 10.0 and a message of "10".
							signal.setNumericValue(Long.valueOf(value_str, 2).doubleValue());
							signal.setStringValue(Long.valueOf(value_str, 2).toString());
						}
						symbol_signal_map.put(symbol, signal);
						break;
					}
					// unknown symbol: ignore the line
					break;
				} else {
					// recognize the pattern for a real number in log state
					matcher = pattern[PATTERN_LOG_REAL].matcher(subline);
					flag = matcher.find();
					if (flag) {
						String symbol = matcher.group(5);
						String value_str = matcher.group(1);
						signal = symbol_signal_map.get(symbol);
						if (signal != null) {
							valid = true;
							if (value_str.equals("x")) {
								signal.setTristate(true);
								symbol_signal_map.put(symbol, signal);
								break;
							}
							signal.setTristate(false);
							// Real values always carry a numeric value, whatever their size
							real_value = true;
							signal.setNumericValue(Double.valueOf(value_str));
							signal.setStringValue(value_str);
							symbol_signal_map.put(symbol, signal);
							break;
						}
						break;
					} else {
						// recognize the time pattern in log state
						matcher = pattern[PATTERN_TIME].matcher(subline);
						flag = matcher.find();
						if (flag) {
							// A time line only advances the clock; it emits nothing.
							time = Long.valueOf(matcher.group(1));
						}
						break;
					}
				}
			} else {
				// Inside these blocks everything up to $end is skipped; after $end the rest of the
				// line is read in the initial state.
				if ((vcd_state == PATTERN_COMMENT) ||
						(vcd_state == PATTERN_DATE) ||
						(vcd_state == PATTERN_VERSION) ||
						(vcd_state == PATTERN_TIMESCALE)) {
					// recognize the $end pattern
					matcher = pattern[PATTERN_END].matcher(subline);
					flag = matcher.find();
					if (flag) {
						vcd_state = VCD_INITIAL_STATE;
						subline = subline.substring(matcher.end());
					} else {
						break;
					}
				} else {
					if (vcd_state == PATTERN_SCOPE) {
						// recognize the $scope pattern
						matcher = pattern[PATTERN_SCOPE].matcher(subline);
						flag = matcher.find();
						if (flag) {
							// save the current module index into the stack before updating it
							// because we must remove this module when upscope is issued
							module_index.push(module.length());
							module = module.concat(matcher.group(1) + ".");
							break;
						} else {
							// recognize the $var pattern in a module definition
							matcher = pattern[PATTERN_VAR].matcher(subline);
							flag = matcher.find();
							if (flag) {
								String type = matcher.group(1);
								int size = Integer.valueOf(matcher.group(4));
								// Single-bit wires are "Waveform", wider wires and reals are
								// "Value".
								if (type.equals("wire"))
								{
									if (size == 1)
									{
										type = "Waveform";
									}
									else
									{
										type = "Value";
									}
								}
								else if (type.equals("real"))
								{
									type = "Value";
								}
								// Example: prefix "top.cpu." and reference "clk" give
								// "top.cpu.clk". A repeated identifier code replaces the earlier
								// signal.
								signal = new Signal(module + matcher.group(6), type, size);
								symbol_signal_map.put(matcher.group(5), signal);
								break;
							} else {
								// recognize the $upscope pattern in a module definition
								matcher = pattern[PATTERN_UPSCOPE].matcher(subline);
								flag = matcher.find();
								if (flag) {
									// now update the module hierarchy and the current state
									int idx = module_index.pop();
									module = module.substring(0, idx);
									// only change VCD state when stack is empty
									if (module_index.isEmpty()) {
										vcd_state = PATTERN_UPSCOPE;
									}
									break;
								} else {
									// unrecognized line: skip it
									subline = "";
								}
							}

						}
					} else {
						// Only $enddefinitions moves on from here; any other line is dropped.
						if (vcd_state == PATTERN_UPSCOPE) {
							matcher = pattern[PATTERN_ENDDEFINITIONS].matcher(subline);
							flag = matcher.find();
							if (flag) {
								vcd_state = PATTERN_ENDDEFINITIONS;
							}
							break;
						} else {
							// Logging starts only once both $dumpvars and a #time have been seen,
							// in either order. Value lines before that are ignored.
							if (vcd_state == PATTERN_ENDDEFINITIONS) {
								// recognize the $dumpvars pattern at the top level
								matcher = pattern[PATTERN_DUMPVARS].matcher(subline);
								flag = matcher.find();
								if (flag) {
									dumpvars_received = true;
									if (first_time_received) {
										vcd_state = VCD_LOGGING_STATE;
									}

								} else {
									// recognize the time pattern at the top level
									matcher = pattern[PATTERN_TIME].matcher(subline);
									flag = matcher.find();
									if (flag) {
										time = Long.valueOf(matcher.group(1));
										first_time_received = true;
										if (dumpvars_received) {
											vcd_state = VCD_LOGGING_STATE;
										}
									}
								}
								break;
							} else {
								// recognize the $comment pattern at the top level
								matcher = pattern[PATTERN_COMMENT].matcher(subline);
								flag = matcher.find();
								if (flag) {
									vcd_state = PATTERN_COMMENT;
									subline = subline.substring(matcher.end());
								} else {
									// recognize the $date pattern at the top level
									matcher = pattern[PATTERN_DATE].matcher(subline);
									flag = matcher.find();
									if (flag) {
										vcd_state = PATTERN_DATE;
										subline = subline.substring(matcher.end());
									} else {
										// recognize the $timescale pattern at the top level
										matcher = pattern[PATTERN_TIMESCALE].matcher(subline);
										flag = matcher.find();
										if (flag) {
											vcd_state = PATTERN_TIMESCALE;
											subline = subline.substring(matcher.end());
										} else {
											// recognize the $version pattern at the top level
											matcher = pattern[PATTERN_VERSION].matcher(subline);
											flag = matcher.find();
											if (flag) {
												vcd_state = PATTERN_VERSION;
												subline = subline.substring(matcher.end());
											} else {
												// recognize the $scope pattern at the top level
												matcher = pattern[PATTERN_SCOPE].matcher(subline);
												flag = matcher.find();
												if (flag) {
													// if we are here there is not any $upscope and stack is empty
													// just save the initial module index
													module_index.push(module.length());
													module = module.concat(matcher.group(1) + ".");
													vcd_state = PATTERN_SCOPE;
													break;
												} else {
													// An unrecognized line ends the scan with nothing
													// emitted.
													subline = "";
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} while (!subline.equals(""));

		// A record is sent only when a value line names a known symbol.
		if (!valid) {
			return;
		}
		// Copy the input fields to the output record
		for (int i = 0; i < data.length; i++) {
			oprecord[i] = (IDataField) data[i].clone();
		}
		((ULong) oprecord[time_field_no]).setLong(time);
		((Label) oprecord[signal_field_no]).setText(signal.getName());
		((Label) oprecord[type_field_no]).setText(signal.getType());
		((UInteger) oprecord[size_field_no])
		.setInteger(signal.size);
		// An unknown value yields an empty message and an uninitialized numeric value.
		if (signal.getTristate()) {
			((FloatingPoint) oprecord[numericvalue_field_no]).setUninitialized();
			((Label) oprecord[stringvalue_field_no]).setText("");
		} else {
			((Label) oprecord[stringvalue_field_no]).setText(signal.getStringValue());
			if (!real_value && signal.getSize() > MAX_NUMERIC_BITS) {
				((FloatingPoint) oprecord[numericvalue_field_no]).setUninitialized();
			} else {
				((FloatingPoint) oprecord[numericvalue_field_no]).assign(signal.getNumericValue());
			}
		}
		// The same array is sent every time, so its contents change with the next line.
		outputs.get(0).sendInput(oprecord);
	}

	public void processDiscontinuity(String msg) {
		outputs.get(0).sendDiscontinuity(msg);
	}

	public String getSourceField() {
		return sourcefield;
	}

	/**
	 * If no input format is known yet, the name is resolved later in configure().
	 */
	public void setSourceField(String value) {
		sourcefield = value;

		if (inputfmt != null) {
			try {
				sourcefield_no = inputfmt.findField(value);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}
	}

	public Object getSourceFieldInfo() {
		return new PropertyInfo(0);
	}

	public IDataProcessor getDataProcessor() {
		return this;
	}

	/**
	 * Only input 0 exists.
	 */
	public IDataProcessor.IInput getInput(int nInput) {
		return nInput == 0 ? this : null;
	}

	public int getNumInputs() {
		return 1;
	}
}
