/*
 * Describes what a memory request reads: the page, the value type and display style of its items,
 * the client's options, and the view the address goes through.
 */
package com.ti.ccstudio.debug.memoryserver.interfaces;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;

/**
 * What a client asks of a memory request.
 */
public interface IMemoryRequestParameters {

	short getMemoryPage();

	EnumDspValueType getDSPValueType();

	EnumStringFormatStyle getDSPStringFormat();

	ClientConfigOptions getClientConfigOptions();

	void setClientConfigOptions(ClientConfigOptions clientConfigOptions);

	EnumMemoryViews getMemoryView();

	/**
	 * The view can be changed after the parameters are built.
	 */
	void setMemoryView(EnumMemoryViews memoryView);
}
