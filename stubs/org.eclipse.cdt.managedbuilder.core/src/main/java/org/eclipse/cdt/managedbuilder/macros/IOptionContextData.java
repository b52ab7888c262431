// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.macros.IOptionContextData: the option and its holder a macro is resolved for.
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;

public interface IOptionContextData {
	IOption getOption();

	IHoldsOptions getHolder();
}
