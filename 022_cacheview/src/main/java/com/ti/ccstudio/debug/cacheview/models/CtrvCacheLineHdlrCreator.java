/*
 * Builds CtrvCacheLineHdlr objects for a factory, numbering each new one from a counter and
 * stamping it with the creator's current hex-format flag after a reset.
 */
package com.ti.ccstudio.debug.cacheview.models;

import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;

public class CtrvCacheLineHdlrCreator implements IFactoryObjectCreator
{
	public CtrvCacheLineHdlrCreator(boolean isTIStyleHexFormatEnabled)
	{
		this.isTIStyleHexFormatEnabled = isTIStyleHexFormatEnabled;
	}

	/**
	 * Counts up from 0 and is never reset, so ids are unique per creator instance.
	 */
	private long id = 0;
	public IFactoryCreatedObject createObject()
	{
		CtrvCacheLineHdlr result = new CtrvCacheLineHdlr(id++);
		result.reset();
		result.setIsTIStyleHexFormatEnabled(isTIStyleHexFormatEnabled);

		return result;
	}

	/**
	 * Only hdlrs made by later createObject calls get the new value; existing ones keep their
	 * flag.
	 */
	public void setIsTIStyleHexFormatEnabled(boolean value)
	{
		isTIStyleHexFormatEnabled = value;
	}
	public boolean isTIStyleHexFormatEnabled()
	{
		return isTIStyleHexFormatEnabled;
	}
	private boolean isTIStyleHexFormatEnabled = true;
}
