package com.ti.ccstudio.project.ui.internal;

import com.ti.ccstudio.core.target.config.TargetConfigurationManager;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * <p>
 * A property tester that can be used to extend property collections across
 * objects in the Workspace.
 * </p>
 */
public class ProjectPropertyTester
    extends PropertyTester
{
    /**
     * Constructs a new property tester.
     */
    public ProjectPropertyTester()
    {
    }

    /**
     * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object, java.lang.String, java.lang.Object[], java.lang.Object)
     */
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
    {
        // Both ICProject and plain IProject receivers resolve to the same IProject; any other
        // receiver type leaves this null and the test fails.
        IProject proj = null;
        if (receiver instanceof ICProject) {
            ICProject cProj = (ICProject)receiver;
            proj = cProj.getProject();
        }
        else if (receiver instanceof IProject) {
            proj = (IProject)receiver;
        }

        if (proj == null) {
            return false;
        }

        // expectedValue carries the nature ID to check. A closed or missing project is never
        // accessible, so it reports false before hasNature is tried.
        if (property.equals("isCCSProjectNature")) {
            try {
                if (proj != null && proj.isAccessible() && proj.hasNature(toString(expectedValue))) {
                    return true;
                }
            }
            catch (CoreException ce) {
                return false;
            }
        }
        else if (property.equals("hasValidTargetConfigFile")) {
            IPath path = TargetConfigurationManager.INSTANCE.getTargetConfigurationLocation(proj);
            if (path != null && !path.isEmpty())
                return true;
        }
        return false;
    }

    /**
     * <p>
     * Converts an object into a <code>java.lang.String</code>.
     * </p>
     *
     * @param expectedValue - The specified expected value.
     *
     * @return the object converted to a <code>java.lang.String</code>.
     *         If <code>expectedValue</code> is <code>null<code>, return a zero length string.
     */
    protected String toString(Object expectedValue)
    {
        // A null expected value becomes an empty string, so hasNature gets a non-null ID instead
        // of a NullPointerException.
        if (expectedValue == null) {
            return ""; //$NON-NLS-1$
        }

        return expectedValue.toString();
    }
}
