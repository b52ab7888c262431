package com.ti.ccstudio.project.core.internal.options;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Determines whether the preprocessing options should be used in the preprocessors's command line.
 * <p>
 * The options are used when the files are in <code>manual</code> mode, so the option is emitted
 * when the modeOption is a value whose last XML segment is not <code>automatic</code>. As an
 * exception, the preprocessing directory option is always enabled, but it is only used when it
 * also has a command.
 */
public class PreprocOptionApplicabilityCalculator implements IOptionApplicability {
    @Override
    public boolean isOptionUsedInCommandLine(IBuildObject configuration, IHoldsOptions holder, IOption option) {

        if (option == ProjectCoreUtils.getPpDirectoryOption((ITool) holder)) {
            // The directory option needs both manual mode and a non-empty command; without a
            // command there is nothing to emit for it.
            return !inAutomaticMode((ITool) holder) && option.getCommand() != null && option.getCommand().length() != 0;
        } else {
            return !inAutomaticMode((ITool) holder);
        }
    }

    @Override
    public boolean isOptionVisible(IBuildObject configuration, IHoldsOptions holder, IOption option) {
        return true;
    }

    @Override
    public boolean isOptionEnabled(IBuildObject configuration, IHoldsOptions holder, IOption option) {

        if (option == ProjectCoreUtils.getPpDirectoryOption((ITool) holder)) {
            // Kept editable in automatic mode too, even though it is emitted only in manual mode.
            return true;
        } else {
            return !inAutomaticMode((ITool) holder);
        }
    }

    /**
     * Determines whether the provided compiler tool is set to <code>automatic</code> mode.
     * <p>
     * The tool is in automatic mode when the mode option was removed or is set to a value whose
     * last XML segment is <code>automatic</code>.
     * 
     * <strong>This is an internal method and client-code should use it at their own risk</strong>.
     * 
     * @param tool
     *            The compiler tool.
     * @return <code>true</code> if the associated resource(s) are in automatic mode, or
     *         <code>false</code> otherwise.
     */
    public static boolean inAutomaticMode(ITool tool) {
        IOption modeOption = ProjectCoreUtils.getPreprocModeOption(tool);
        if (modeOption == null) {
            return true;
        }

        String value = (String) modeOption.getValue();
        // Same suffix rule as the directory calculator, applied to the preprocessing mode option;
        // a missing option means automatic.
        return value.endsWith(".automatic"); //$NON-NLS-1$
    }
}
