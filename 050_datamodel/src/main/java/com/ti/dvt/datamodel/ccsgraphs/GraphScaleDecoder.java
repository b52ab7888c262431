/*
 * Converts each incoming record so that every field is floating point, and rescales field 0, the x
 * value, into display units for a graph. The setters for graph type, time unit, frequency unit and
 * sampling rate each recompute one scale factor, and processInput multiplies the x value by it.
 * configure must run with a non-null format before processInput, because configure builds the
 * reused output record and sets the downstream format. Time graphs read field 0 as an integer
 * sample index, and FFT graphs read it as a floating-point value.
 */
package com.ti.dvt.datamodel.ccsgraphs;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Translator;
import com.ti.dvt.datamodel.ui.PropertyInfo;

public class GraphScaleDecoder extends Translator implements IGraphEnums {

	// stringset property for graph type
	private String graph_type = graph_name[GraphType.SINGLE_TYPE.ordinal()];
	
	/**
	 * Only the four time-domain names (single, dual, constellation, eye diagram) clear the fft
	 * flag; any other string, including an unknown one, counts as FFT. This comparison is
	 * case-sensitive.
	 */
	public void setGraphType (String graph_type) {
		this.graph_type = graph_type;
		if (this.graph_type.equals(graph_name[GraphType.SINGLE_TYPE.ordinal()]) ||
			this.graph_type.equals(graph_name[GraphType.DUAL_TIME.ordinal()]) ||
			this.graph_type.equals(graph_name[GraphType.CONSTELLATION.ordinal()]) ||
			this.graph_type.equals(graph_name[GraphType.EYE_DIAGRAM.ordinal()])) {
			fft = false;
		}
		else 
			fft = true;
		calculateXscalefactor ();
	}
	public String getGraphType () {
		return this.graph_type;
	}
	
	public static Object getGraphTypeInfo() {
		return new PropertyInfo(0);
	}

	// stringset property for data type
	private String dsp_data_type = dspdata_name[DspDataType.INT32.ordinal()];
	public void setDspDataType (String dsp_data_type) {
		this.dsp_data_type = dsp_data_type;
	}
	public String getDspDataType () {
		return this.dsp_data_type;
	}
	
	public static Object getDspDataTypeInfo() {
		return new PropertyInfo(0);
	}
	
	private String time_display_unit = timedisplay_name[TimeDisplayUnitType.TIME_SAMPLE.ordinal()];
	public void setTimeDisplayUnit (String time_display_unit) {
		this.time_display_unit = time_display_unit;
		calculateXscalefactor ();
	}
	
	public String getTimeDisplayUnit () {
		return this.time_display_unit;
	}
	
	public static Object getTimeDisplayUnitInfo() {
		return new PropertyInfo(0);
	}
	
	private String freq_display_unit = freqdisplay_name[FreqDisplayUnitType.FREQ_HZ.ordinal()];
	public void setFreqDisplayUnit (String freq_display_unit) {
		this.freq_display_unit = freq_display_unit;
		calculateXscalefactor ();
	}
	public String getFreqDisplayUnit () {
		return this.freq_display_unit;
	}
		
	public static Object getFreqDisplayUnitInfo() {
		return new PropertyInfo(0);
	}
	
    /**
     * Used as the divisor for time graphs and as the multiplier for FFT graphs. The division is
     * done in double, so a rate of 0 gives Infinity for time units, or NaN for the sample unit.
     */
    private int sampling_rate = 1; 
    public void setSamplingRate (int sampling_rate) {
    	this.sampling_rate = sampling_rate;
    	calculateXscalefactor ();
    }
    public int getSamplingRate () {
    	return this.sampling_rate;
    }

    public static Object getSamplingRateInfo() {
        return new PropertyInfo(0); 
    }
	
	/**
	 * The same array is overwritten and sent for every input, so processInput allocates nothing
	 * per record.
	 */
	private IDataField outRecord[];
    private IChannelDescriptor inFmt=null;
    private boolean fft;
    /**
     * Set only by calculateXscalefactor. processInput multiplies the x value by it.
     */
    private double scalefactor;
    private double temp;
      
	@Override
	public void processInput(IDataField[] data) {
		// Field 0 is skipped here and handled below. ULong values are converted to double and
		// FloatingPoint values are copied; a field whose class passes neither test leaves the
		// previous output value in place.
		for (int i = 1; i < data.length; i++) {
			if (data[i].getClass().isAssignableFrom(com.ti.dvt.datamodel.core.ULong.class)) {
				temp = ((com.ti.dvt.datamodel.core.ULong)data[i]).longValue();
				((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[i]).assign(temp);
			}
			else  if (data[i].getClass().isAssignableFrom(com.ti.dvt.datamodel.core.FloatingPoint.class)) {
				((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[i]).assign(((com.ti.dvt.datamodel.core.FloatingPoint)data[i]).doubleValue());
			}
		}
		// x value: frequency bin for FFT graphs, sample index for time graphs
		if (fft)
			temp = ((com.ti.dvt.datamodel.core.FloatingPoint)data[0]).doubleValue();
		else
			temp = ((com.ti.dvt.datamodel.core.ULong)data[0]).longValue();
		((com.ti.dvt.datamodel.core.FloatingPoint)outRecord[0]).assign(temp * scalefactor);
		output.sendInput(outRecord);
	}

	@Override
	public void processDiscontinuity(String reason) {
		
	    // propagate discontinuity downstream
		output.sendDiscontinuity(reason);

	}

	@Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException {
        // save format
		
        this.inFmt = fmt;
		       
		// A null format returns before the scale factor and the record are rebuilt, so any earlier
		// output record stays in use.
		if (inFmt==null) return;
		
		calculateXscalefactor ();

		createOutRecord ();		
	}
	
	public double getXScalefactor () {
		return scalefactor;
	}
	
	private double div, mult;
	/**
	 * Time graphs: scalefactor = mult / sampling_rate, where mult is 1000 for ms, 1000000 for us
	 * and sampling_rate for sample, so sample gives 1 for any nonzero rate. A rate of 8000 in ms
	 * gives 1000/8000 = 0.125 per sample index. FFT graphs: scalefactor = sampling_rate / div, so
	 * 8000 in KHz gives 8. Unit names are compared ignoring case.
	 */
	private void calculateXscalefactor () {
		// Resetting both to 1 on each call makes an unmatched unit fall back to seconds or Hz
		// instead of keeping the previous factor.
		div = mult = 1;

		if ( (this.graph_type.equals(graph_name[GraphType.SINGLE_TYPE.ordinal()])) ||
				(this.graph_type.equals(graph_name[GraphType.DUAL_TIME.ordinal()])) ||
				(this.graph_type.equals(graph_name[GraphType.CONSTELLATION.ordinal()])) ||
				(this.graph_type.equals(graph_name[GraphType.EYE_DIAGRAM.ordinal()]))
					) {
				fft = false;
				if (this.time_display_unit.equalsIgnoreCase(timedisplay_name[TimeDisplayUnitType.TIME_MS.ordinal()])) {
					mult = 1000;
				}
				else if (this.time_display_unit.equalsIgnoreCase(timedisplay_name[TimeDisplayUnitType.TIME_US.ordinal()])) {
					mult = 1000000;
				}
				else if (this.time_display_unit.equalsIgnoreCase(timedisplay_name[TimeDisplayUnitType.TIME_SAMPLE.ordinal()])) {
					mult = sampling_rate;
				}
				scalefactor = mult / sampling_rate;
		}
		else {		
			fft = true;

			if (this.freq_display_unit.equalsIgnoreCase(freqdisplay_name[FreqDisplayUnitType.FREQ_KHZ.ordinal()]))
				div = 1000;
			else if (this.freq_display_unit.equalsIgnoreCase(freqdisplay_name[FreqDisplayUnitType.FREQ_MHZ.ordinal()]))
				div = 1000000;

			scalefactor = sampling_rate / div;
		}
	}
	

	@Override
	public void reset() {
	}
	
	private void createOutRecord() throws DataModel.ConfigurationException {
        outRecord = null;
        if (inFmt==null) return;
		
		// Keeps each input field name and makes every field FloatingPoint, so the output has as
		// many fields as the input.
		IChannelDescriptor outFmt = new ChannelDescriptor(this.getName());
		
		outFmt.addField(inFmt.fieldName(0), com.ti.dvt.datamodel.core.FloatingPoint.class);
		for (int i = 1; i < inFmt.fieldCount(); i++) {
			outFmt.addField(inFmt.fieldName(i), com.ti.dvt.datamodel.core.FloatingPoint.class);
		}

		output.setFormat(outFmt);
		
		// If creation fails, outRecord stays null and configureConnection is not reached.
		try {
			outRecord = outFmt.createRecord();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
			return;
		} catch (InstantiationException e1) {
			e1.printStackTrace(); 
			return;
		}		

		output.configureConnection();
	}
}
