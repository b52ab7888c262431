package com.ti.ccstudio.debug.ui.commands.propertytester;

import com.ti.ccstudio.core.target.config.ITargetConfigurationFile;

import java.util.List;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Determine whether it makes sense to enable the "Launch Selected Configuration" command, which is
 * true if there's only one target configuration file selected.
 */
@SuppressWarnings("rawtypes")
public class TargetConfigurationFileTester extends PropertyTester
{

    /**
     * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object,
     *      java.lang.String, java.lang.Object[], java.lang.Object)
     */
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
    {
        // The receiver must be the selection as a List; any other receiver type or property name
        // gives false.
        if ("canLaunchSelectedFile".equals(property) && (receiver instanceof List)) //$NON-NLS-1$
        {

            List l = (List) receiver;
            // Empty or multiple selections are rejected, so only exactly one element is checked.
            if (l.size() == 1)
            {
                Object object = l.get(0);
                return object instanceof ITargetConfigurationFile;
            }
        }

        return false;
    }
}
