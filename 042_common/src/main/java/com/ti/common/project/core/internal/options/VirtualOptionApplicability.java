package com.ti.common.project.core.internal.options;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;

/**
 * Options using this applicability are shown and edited in the UI, but the build writes them to
 * the command line by other means (the output file, the linker command files), so they are not
 * written as options.
 */
public class VirtualOptionApplicability implements IOptionApplicability
{
	@Override
	public boolean isOptionUsedInCommandLine(IBuildObject configuration, IHoldsOptions holder, IOption option)
	{
		// Never written as an option; the build supplies the value by other means.
		return false;
	}

	/**
	 * Always shown and editable, whatever the configuration or holder.
	 */
	@Override
	public boolean isOptionVisible(IBuildObject configuration, IHoldsOptions holder, IOption option)
	{
		return true;
	}

	@Override
	public boolean isOptionEnabled(IBuildObject configuration, IHoldsOptions holder, IOption option)
	{
		return true;
	}
}
