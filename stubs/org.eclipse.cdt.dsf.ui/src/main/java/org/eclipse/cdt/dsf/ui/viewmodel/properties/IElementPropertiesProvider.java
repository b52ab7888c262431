// Stand-in for CDT DSF's IElementPropertiesProvider: fills the properties of view-model elements.
package org.eclipse.cdt.dsf.ui.viewmodel.properties;

public interface IElementPropertiesProvider {

	void update(IPropertiesUpdate[] updates);
}
