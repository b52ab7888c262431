/*
 * Stand-in for the debug server's IRegisterServer (the native server is not shipped).
 */
package com.ti.debug.engine;

import com.ti.debug.engine.events.types.IStringEventListener;
import java.util.List;

public interface IRegisterServer {
	List<IRegisterGroup> getGroups();
	ICancelable saveRegistersByGroup(java.io.File file, List<IRegisterGroup> groups, IStringEventListener listener);
	List<IRegisterSearchResult> search(String text, boolean exact);
}
