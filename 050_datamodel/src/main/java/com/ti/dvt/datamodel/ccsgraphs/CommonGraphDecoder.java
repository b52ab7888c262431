package com.ti.dvt.datamodel.ccsgraphs;

import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.ArrayList;

public class CommonGraphDecoder implements IGraphEnums{

	// Graph properties for "Decoder for Time, FFT and Image graphs" plugin
	//
	private String  graph_type_str;
	/**
	 * Defaults to the INT32 name from the shared dspdata_name table, so an unset property still
	 * names a valid entry.
	 */
	private String  dsp_data_type = dspdata_name[IGraphEnums.DspDataType.INT32.ordinal()];
	/**
	 * Index 0 holds the first ordinate (row length or FFT order), and index 1 holds the second
	 * (image rows). Both start at 0 until set.
	 */
	private int[]   block_size = new int[2];
	private int     qvalue;
	private int     index_increment;
	private boolean interleaved_data;

	public CommonGraphDecoder(String graph_type) {
		qvalue = 0;
		// An increment of 1 reads consecutive elements, and 0 would read the same address
		// repeatedly.
		index_increment = 1;
		interleaved_data = false;

		graph_type_str = graph_type;
		block_size[0] = 0;
		block_size[1] = 0;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Graph Type property
	//
	
	// XDCTools XML Doclet
	// @property(description: combobox[FFT Magnitude Graph, FFT Magnitude & Phase, "Image (8 & 16bit gray)", "Image (8 & 16bit indexed color)", "Image (8 & 16bit RGB565)", "Line (8 & 16bit)", None, RealTime]") 
	//
	public void setGraphType(String type) {
		// The value is stored as given and is not checked against the combobox choices.
		graph_type_str = type;
	}

	public String getGraphType() {
		return graph_type_str;
	}

	public static Object getGraphTypeInfo() {
		return new PropertyInfo(0);
	}
	

	////////////////////////////////////////////////////////////////////////////////////////////////
	// QValue property
	//
	
	// XDCTools XML Doclet
	// @property
	//			(description: 
	//				"Specifies CPU register notation.<br>
	//				I.e. effective CPU register value is simple device memory data value multiplied by 2<sup>QValue</sup>"
	//			) 
	//
	public void setQValue(int qvalue) {
		// A value of 0 leaves memory data unscaled, because 2^0 is 1.
		this.qvalue = qvalue;
	}

	public int getQValue() {
		return qvalue;
	}

	public static Object getQValueInfo() {
		return new PropertyInfo(0);
	}
	

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Block size property (first ordinate)
	//
	
	// XDCTools XML Doclet
	// @property(
	//		  description: 
	//			"Specifies CPU data-block size<br>
	//			Can be FFT order, number of pixels per image row or samples per line.<br>
	//			It is equal to the number of elements in one ordinate if GraphType chooses time or line graph"
	// ) 
	//
	public void setBlockSize1(int size1) {
		block_size[0] = size1;
	}

	public int getBlockSize1() {
		return block_size[0];
	}

	public static Object getBlockSize1Info() {
		return new PropertyInfo(0);
	}
	

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Block size property (second ordinate)
	//
	
	// XDCTools XML Doclet
	// @property(
	//		  description: 
	//			"Specifies CPU data-block size<br>
	//			Needed for rectangular area data analysis - the value is equal to number of image rows. 
	//          Not needed for other graph types"
	// ) 
	//
	public void setBlockSize2(int size2) {
		block_size[1] = size2;
	}

	public int getBlockSize2() {
		return block_size[1];
	}

	public static Object getBlockSize2Info() {
		return new PropertyInfo(0);
	}
	

	////////////////////////////////////////////////////////////////////////////////////////////////
	// Index Increment property
	//
	
	// XDCTools XML Doclet
	// @property(
	//		  description: 
	//			"Specifies CPU data increment between elements<br>
	//			Graph plugin copies element from the device memory each `index_increment` address."
	// ) 
	//
	public void setIndexIncrement(int index_increment) {
		this.index_increment = index_increment;
	}

	public int getIndexIncrement() {
		return index_increment;
	}

	public static Object getIndexIncrementInfo() {
		return new PropertyInfo(0);
	}
	

	////////////////////////////////////////////////////////////////////////////////////////////////
	// DspDataType property
	//
	
	// XDCTools XML Doclet
	// @property(
	//		  description: 
	//			"Specifies device memory data type<br>
	//			Data type of elements in the memory block to be sent to the graph plugin"
	// ) 
	//
	public void setDspDataType(String type) {
		dsp_data_type = type;
	}

	public String getDspDataType() {
		return dsp_data_type;
	}

	public static Object getDspDataTypeInfo() {
		return new PropertyInfo(0);
	}
	

	////////////////////////////////////////////////////////////////////////////////////////////////
	// InterleavedData property
	//
	
	// XDCTools XML Doclet
	// @property(
	//		  description: 
	//			"Real and imaginary elements interleaved in array if true<br>
	//			Applicable for FFT, complex image, etc.<br>
	//			Data block size must twice the difference of the array end and start addresses"
	// ) 
	//
	public void setInterleavedData(boolean interleaved_data) {
		this.interleaved_data = interleaved_data;
	}

	public boolean getInterleavedData() {
		return interleaved_data;
	}

	public static Object getInterleavedDataInfo() {
		// InterleavedData is the only property built with PropertyInfo(3). Every other property
		// uses PropertyInfo(0).
		return new PropertyInfo(3);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// Other methods
	//
	public void processInput(ArrayList<IDataField[]> dataList, IDataField[] gdata) {
		// Each call appends a new array of cloned fields, so later changes to gdata do not reach
		// entries already stored in dataList. An empty gdata still appends an empty array.
		IDataField[] data = new IDataField[gdata.length];
		
		for(int i = 0; i < gdata.length; i++)
				data[i] = (IDataField) gdata[i].clone();
		
		dataList.add(data);
	}
}
