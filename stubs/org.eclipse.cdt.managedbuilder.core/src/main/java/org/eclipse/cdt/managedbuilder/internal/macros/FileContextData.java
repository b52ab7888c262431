// Stand-in for Eclipse CDT managed build's org.eclipse.cdt.managedbuilder.internal.macros.FileContextData: the input and output file a macro is resolved for, with the option and its holder.
package org.eclipse.cdt.managedbuilder.internal.macros;

import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.macros.IOptionContextData;
import org.eclipse.core.runtime.IPath;

public class FileContextData implements IOptionContextData {
	private final IPath inputFileLocation;
	private final IPath outputFileLocation;
	private final IOption option;
	private final IHoldsOptions holder;

	public FileContextData(IPath inputFileLocation, IPath outputFileLocation, IOption option, IHoldsOptions holder) {
		this.inputFileLocation = inputFileLocation;
		this.outputFileLocation = outputFileLocation;
		this.option = option;
		this.holder = holder;
	}

	public IPath getInputFileLocation() {
		return inputFileLocation;
	}

	public IPath getOutputFileLocation() {
		return outputFileLocation;
	}

	@Override
	public IOption getOption() {
		return option;
	}

	@Override
	public IHoldsOptions getHolder() {
		return holder;
	}
}
