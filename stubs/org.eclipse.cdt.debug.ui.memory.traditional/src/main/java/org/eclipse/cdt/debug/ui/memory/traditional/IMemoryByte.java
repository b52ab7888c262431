// Stand-in for CDT's traditional-rendering IMemoryByte: a byte that can carry an edit not yet written.
package org.eclipse.cdt.debug.ui.memory.traditional;

public interface IMemoryByte {

	boolean isEdited();

	void setEdited(boolean edited);
}
