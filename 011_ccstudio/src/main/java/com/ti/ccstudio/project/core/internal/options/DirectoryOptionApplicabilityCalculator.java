package com.ti.ccstudio.project.core.internal.options;

import com.ti.ccstudio.project.core.util.ProjectCoreUtils;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionApplicability;
import org.eclipse.cdt.managedbuilder.core.ITool;

/**
 * Determines whether the directory options should be used in the compiler's command line.
 * <p>
 * The options are used when the files are in <code>manual</code> mode, so the option is emitted
 * when the modeOption is a value whose last XML segment is not <code>automatic</code>.
 */
public class DirectoryOptionApplicabilityCalculator implements IOptionApplicability {
    @Override
    public boolean isOptionUsedInCommandLine(IBuildObject configuration, IHoldsOptions holder, IOption option) {
        // The cast assumes these options are only attached to tools; any other holder would throw
        // ClassCastException.
        return !inAutomaticMode((ITool) holder);
    }

    @Override
    public boolean isOptionVisible(IBuildObject configuration, IHoldsOptions holder, IOption option) {
        return true;
    }

    @Override
    public boolean isOptionEnabled(IBuildObject configuration, IHoldsOptions holder, IOption option) {
        return !inAutomaticMode((ITool) holder);
    }

    /**
     * Determines whether the provided compiler tool is set to <code>automatic</code> mode.
     * <p>
     * The tool is in automatic mode when the mode option was removed or is set to a value whose
     * last XML segment is <code>automatic</code>.
     * 
     * 
     * @param tool
     *            The compiler tool.
     * @return <code>true</code> if the associated resource(s) are in automatic mode, or
     *         <code>false</code> otherwise.
     */
    public static boolean inAutomaticMode(ITool tool) {
        IOption modeOption = ProjectCoreUtils.getDirectoryModeOption(tool);
        if (modeOption == null) {
            return true;
        }

        // The mode option value is assumed to be a non-null String; a null value would throw here.
        String value = (String) modeOption.getValue();
        // Only a suffix match: "x.automatic" counts as automatic, and any other value, including
        // an empty one, counts as manual.
        return value.endsWith(".automatic"); //$NON-NLS-1$
    }
}
