package com.ti.ccstudio.resource.explorer;

import com.ti.common.core.resource.explorer.CTIResourceContentProvider;

/**
 * Extension Interface for providing rm.xml content from a
 * resource content extension point that is accessed by the Resource Explorer
 * extension point.
 */
public interface IResourceContentProvider extends CTIResourceContentProvider {

}
