package com.ti.ccstudio.debug.mptv.adrsregions;

import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;

/**
 * Creates MptvAdrsRegion objects for a factory, each with a new id.
 */
public class MptvAdrsRegionCreator implements IFactoryObjectCreator
{
	public MptvAdrsRegionCreator(){
	}
	
	@Override
	public IFactoryCreatedObject createObject() {
		IFactoryCreatedObject result = null;
		// Ids start at 0 and go up by one for each object created, so ids are unique only within
		// one creator.
		result = new MptvAdrsRegion(id++);
		return result;
	}
	private long id = 0;
}
