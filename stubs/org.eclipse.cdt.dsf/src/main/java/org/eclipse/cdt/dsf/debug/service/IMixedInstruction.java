// Stand-in for CDT DSF's debug service interface IMixedInstruction: the instructions of one source line.
package org.eclipse.cdt.dsf.debug.service;

public interface IMixedInstruction {

	String getFileName();

	int getLineNumber();

	IInstruction[] getInstructions();
}
