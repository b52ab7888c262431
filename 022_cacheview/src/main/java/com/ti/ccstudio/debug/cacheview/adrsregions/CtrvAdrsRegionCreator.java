/*
 * Supplies new CtrvAdrsRegion objects through IFactoryObjectCreator, giving each one the next id
 * from a counter held by this creator.
 */
package com.ti.ccstudio.debug.cacheview.adrsregions;

import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryCreatedObject;
import com.ti.ccstudio.debug.memoryserver.interfaces.IFactoryObjectCreator;

public class CtrvAdrsRegionCreator implements IFactoryObjectCreator {
    //_________________________________________________________________________________________
    // +createObject
    //

    private long id = 0;
    
    /**
     * The id is post-incremented, so successive calls on one creator yield ids 0, 1, 2 and so on.
     */
    @Override
    public IFactoryCreatedObject createObject() {
        // each created region gets the next id
        return new CtrvAdrsRegion(id++);
    }
}
