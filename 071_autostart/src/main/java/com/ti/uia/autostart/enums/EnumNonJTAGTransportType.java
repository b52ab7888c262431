/*
 * Maps each non-JTAG transport choice to a fixed display caption, which getString returns
 * unchanged.
 */
package com.ti.uia.autostart.enums;

public enum EnumNonJTAGTransportType
{
	NONE("None"),
	ETHERNET ("Ethernet"),
	UART ("UART"),
	FILE ("File"),
	USER ("User");

	 String caption;

    private EnumNonJTAGTransportType(String caption)
    {
       this.caption = caption;
    }

    public String getString()
    {
       return caption;
    }
};
