/*
 * Holds the settings of one memory request as MemoryServer uses them. The server sizes each item
 * by the value type and addresses memory on the page. When text is written, it parses that text by
 * the string format and the Q value. The page, Q value, format, level flags and post-processor are
 * fixed at construction, while the value type, client options and memory view can be changed
 * later.
 */
package com.ti.ccstudio.debug.memoryserver;

import com.ti.ccstudio.debug.memoryserver.configoptions.ClientConfigOptions;
import com.ti.ccstudio.debug.memoryserver.enums.EnumDspValueType;
import com.ti.ccstudio.debug.memoryserver.enums.EnumStringFormatStyle;

/**
 * What a client asks of a memory request: the page, the type a memory item is read as and the
 * style its value is shown in.
 */
public class MemoryRequestParameters implements com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryRequestParameters {

	private final short memoryPage;
	private EnumDspValueType dspValueType;
	private final short qValue;
	private final EnumStringFormatStyle dspStringFormat;
	private final int memoryLevelEnableFlags;
	private ClientConfigOptions clientConfigOptions;
	/**
	 * Requests address the memory the CPU sees unless setMemoryView picks another view.
	 */
	private com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews memoryView = com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews.CPU_MEMORY_VIEW;
	private final Object postProcessor;

	public MemoryRequestParameters(short memoryPage, EnumDspValueType dspValueType, short qValue,
			EnumStringFormatStyle dspStringFormat, int memoryLevelEnableFlags,
			ClientConfigOptions clientConfigOptions, Object postProcessor) {
		this.memoryPage = memoryPage;
		this.dspValueType = dspValueType;
		this.qValue = qValue;
		this.dspStringFormat = dspStringFormat;
		this.memoryLevelEnableFlags = memoryLevelEnableFlags;
		this.clientConfigOptions = clientConfigOptions;
		this.postProcessor = postProcessor;
	}

	public short getMemoryPage() {
		return memoryPage;
	}

	public EnumDspValueType getDSPValueType() {
		return dspValueType;
	}

	/**
	 * The server reads the type again on each call, so a change here alters the item size it uses
	 * from then on.
	 */
	public void setDSPValueType(EnumDspValueType dspValueType) {
		this.dspValueType = dspValueType;
	}

	/**
	 * In MemoryServer.parse a positive Q value scales a decimal integer by 2^qValue. Zero or a
	 * negative value leaves it unscaled.
	 */
	public short getQValue() {
		return qValue;
	}

	public EnumStringFormatStyle getDSPStringFormat() {
		return dspStringFormat;
	}

	public int getMemoryLevelEnableFlags() {
		return memoryLevelEnableFlags;
	}

	public ClientConfigOptions getClientConfigOptions() {
		return clientConfigOptions;
	}

	public Object getPostProcessor() {
		return postProcessor;
	}

	public void setClientConfigOptions(ClientConfigOptions clientConfigOptions) {
		this.clientConfigOptions = clientConfigOptions;
	}

	public com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews getMemoryView() {
		return memoryView;
	}

	public void setMemoryView(com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews memoryView) {
		this.memoryView = memoryView;
	}
}
