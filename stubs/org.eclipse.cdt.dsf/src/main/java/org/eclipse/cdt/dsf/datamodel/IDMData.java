// Stand-in for CDT DSF's IDMData: marker of data returned for a data-model context.
package org.eclipse.cdt.dsf.datamodel;

public interface IDMData {
}
