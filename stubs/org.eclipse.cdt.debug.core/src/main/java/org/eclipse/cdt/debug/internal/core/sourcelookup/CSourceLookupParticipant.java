// Stand-in for CDT's CSourceLookupParticipant: looks up source for file names given as strings.
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

public class CSourceLookupParticipant extends AbstractSourceLookupParticipant {

	/**
	 * Only strings give a name here; CDT also takes stack frames.
	 */
	public String getSourceName(Object object) throws CoreException {
		if (object instanceof String) {
			return (String) object;
		}
		return null;
	}
}
