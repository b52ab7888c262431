package com.ti.ccstudio.debug.mptv.model;

import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;

/**
 * Creates new MptvPteDisplayHdlr objects on behalf of a factory.
 * 
 */

public class MptvPteDisplayHdlrCreator implements
		IFactoryObjectCreator
{
	public MptvPteDisplayHdlrCreator(
			boolean isTIStyleHexFormatEnabled) {
		super();
		this.isTIStyleHexFormatEnabled = isTIStyleHexFormatEnabled;
	}
	
	/**
	 * id of next created object
	 */
	private long id = 0L;	
	
	// ////////////////////////////////////////////////////////////////////////
	// Public methods

	/**
	 * Creates a MptvPteDisplayHdlr
	 * 
	 * @see com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator#createObject()
	 * 
	 * @return The created object
	 */
	@Override
	public IFactoryCreatedObject createObject() {
		// IDs count up from 0 for each creator instance.
		MptvPteDisplayHdlr pteDisplayHdlr
			= new MptvPteDisplayHdlr(id++);
		pteDisplayHdlr.reset();
		// The format flag is copied at creation time, so changing it later affects only objects
		// created afterwards.
		pteDisplayHdlr.setIsTIStyleHexFormatEnabled(isTIStyleHexFormatEnabled);
		return pteDisplayHdlr;
	}	
	

	/**
	 * @param isTIStyleHexFormat
	 */
	public void setIsTIStyleHexFormatEnabled(boolean isTIStyleHexFormat) {
		this.isTIStyleHexFormatEnabled = isTIStyleHexFormat;
	}

	/**
	 * @return true if TI Style Hex Format for Page Table & PTE data enabled
	 */
	public boolean isTIStyleHexFormatEnabled() {
		return isTIStyleHexFormatEnabled;
	}
	/**
	 * Flag to specify hex format
	 */
	private boolean isTIStyleHexFormatEnabled = true;
	


}
