// Stand-in for CDT's IDisassemblyBackend: the part of the disassembly view that talks to the debugger.
package org.eclipse.cdt.debug.internal.ui.disassembly.dsf;

import java.math.BigInteger;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.source.IAnnotationModel;

public interface IDisassemblyBackend {

	void init(IDisassemblyPartCallback callback);

	boolean supportsDebugContext(IAdaptable context);

	boolean hasDebugContext();

	/** Takes the context; whether it changed. */
	boolean setDebugContext(IAdaptable context);

	void clearDebugContext();

	/** Finds the address of the context's frame and hands it to the part. */
	void retrieveFrameAddress();

	/** Disassembles the range and hands the instructions to the part. */
	void retrieveDisassembly(BigInteger startAddress, BigInteger endAddress);

	/** The value of an address expression, -1 when it cannot be evaluated. */
	BigInteger evaluateAddressExpression(String expression, boolean suppressError);

	/** Adds the annotations of the program counters to the model. */
	void updateExtendedPCAnnotation(IAnnotationModel model);

	void dispose();
}
