package com.ti.ccstudio.debug.sourcelookup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;

/**
 * A source container for which we can search for a file name with the context obtained from the launch
 * 
 */
public interface IContextDependantSourceContainer extends ISourceContainer
{
	
	/**
	 * Finds the source elements matching the given lookup context in this container.
	 * 
	 * @param context
	 *            The context describing what to look up.
	 * @return The array of elements found in this source container. An empty array is returned if no elements are
	 *         found.
	 * @exception CoreException
	 *                if an exception occurs while resolving the context
	 */
	Object[] findSourceElementsFromContext(ISourceLookupContext context)
	        throws CoreException;

}
