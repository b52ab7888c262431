/*
 * Lists the trace-data upload modes, each with a fixed caption that getString returns, such as
 * "JTAG StopMode" for JTAGSTOPMODE.
 */
package com.ti.uia.autostart.enums;

public enum EnumUploadMode
{
	NONE("None"), SIMULATOR ("Simulator"), PROBEPOINT ("ProbePoint"), JTAGSTOPMODE ("JTAG StopMode"), JTAGRUNMODE ("JTAG RunMode"),
	NONJTAGTRANSPORT ("NonJTAG"), NONJTAG_AND_JTAGSTOPMODE ("NonJTAG and JTAG StopMode");

	 String caption;

    private EnumUploadMode(String caption)
    {
       this.caption = caption;
    }

    public String getString()
    {
       return caption;
    }
}
