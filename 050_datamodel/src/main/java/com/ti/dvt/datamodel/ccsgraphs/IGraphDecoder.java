/*
 * Declares the settings a graph decoder accepts: Q value, two block sizes, index increment and DSP
 * data type name.
 */
package com.ti.dvt.datamodel.ccsgraphs;

public interface IGraphDecoder {

	public void setQValue (int q_value);
	public int getQValue ();
	
	public void setBlockSize1 (int block_size_1);
	public void setBlockSize2 (int block_size_2);
	public void setIndexIncrement (int index_increment);
	
	public void setDspDataType (String dsp_data_type);

}
