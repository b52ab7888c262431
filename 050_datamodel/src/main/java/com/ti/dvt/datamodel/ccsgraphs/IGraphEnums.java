/*
 * Holds display-name tables and the matching enums. Each enum constant's ordinal indexes its name
 * table, so GraphType.DUAL_TIME.ordinal() is 1 and selects "Dual Time". Decoders store the chosen
 * names as strings and compare them against these entries, so every table must keep the same order
 * and length as its enum.
 */
package com.ti.dvt.datamodel.ccsgraphs;

public interface IGraphEnums {
	public static final String graph_name[] = {"Single Time", "Dual Time", "FFT magnitude", "FFT Complex",
		"FFT magnitude & Phase", "FFT Waterfall", "Eye Diagram", "Constellation"};

	public static final String dspdata_name[] = {"32 bit signed integer", "32 bit unsigned integer",
		"64 bit signed integer", "64 bit floating point", "32 bit floating point",
		"16 bit signed integer", "16 bit unsigned integer", "8 bit signed integer",
		"8 bit unsigned integer"};
	
	public static final String timedisplay_name[] = {"s", "ms", "us","sample"};
	public static final String freqdisplay_name[] = {"Hz", "KHz", "MHz"};
	public static final String signal_name[] = {"Real", "Complex"};
	 
	public enum GraphType {SINGLE_TYPE, DUAL_TIME, FFT_MAGNITUDE, FFT_COMPLEX,
		FFT_MAGNITUDE_PHASE, FFT_WATERFALL, EYE_DIAGRAM, CONSTELLATION};

	public enum DspDataType {INT32, UINT32, INT64, IEEEFP64, IEEEFP32, INT16, UINT16, INT8, UINT8}
	
	public enum TimeDisplayUnitType {TIME_S, TIME_MS, TIME_US, TIME_SAMPLE};
	public enum FreqDisplayUnitType {FREQ_HZ, FREQ_KHZ, FREQ_MHZ};
	public enum SignalType {REAL, COMPLEX};
}
