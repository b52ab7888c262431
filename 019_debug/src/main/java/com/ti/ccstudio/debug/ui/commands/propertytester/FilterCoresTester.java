package com.ti.ccstudio.debug.ui.commands.propertytester;

import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugHandler;

import java.lang.reflect.Method;

import org.eclipse.core.expressions.PropertyTester;

/**
 * This class filters core grouping features that cannot be used on the selected cores.
 * <p>
 * Each property is answered by calling the method of the same name on the selected container data
 * context. Properties not listed here are always true.
 */
public class FilterCoresTester extends PropertyTester
{
    /** Arguments to Filter Cores Tester */
    static String[] PROPS = { "canSyncGroupCores", //$NON-NLS-1$
                              "canGroupCores", //$NON-NLS-1$
                              "canUngroupCores", //$NON-NLS-1$
                              "canAddToGroup", }; //$NON-NLS-1$

    /**
     * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object,
     *      java.lang.String, java.lang.Object[], java.lang.Object)
     */
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
    {
        // Only the listed names are evaluated; a linear scan is fine for this handful of entries.
        for (String prop : PROPS)
        {
            if (prop.equals(property))
            {
                Object retObject = null;
                ContainerDMContext ctx = AbstractDebugHandler.getSelectedContainerDMContext();
                if (ctx != null)
                {
                    try
                    {
                        Method aMethod;
                        Class< ? > aClass;

                        aClass = ctx.getClass();
                        // Only methods declared directly on the runtime class are found; an
                        // inherited one counts as missing and gives false.
                        aMethod = aClass.getDeclaredMethod(property, (Class[]) null);
                        retObject = aMethod.invoke(ctx, (Object[]) null);
                        if ((retObject == null) || (!(retObject instanceof Boolean)))
                        {
                            // null and other types of return value are
                            // "false"
                            return false;
                        }
                        // Returned value should be boolean
                        return ((Boolean) retObject).booleanValue();
                    }
                    catch (NoSuchMethodException e)
                    {
                        // If there is no such method we should return "false"
                        return false;
                    }
                    catch (Exception e)
                    {
                        // All other exceptions are "false"
                        return false;
                    }
                }
                // A listed property with no selected container is false, while unlisted properties
                // stay true.
                return false;
            }
        }
        // Else true
        return true;
    }
}
