package com.ti.ccstudio.debug.ui.commands.propertytester;

import com.ti.ccstudio.debug.service.contexts.ContainerDMContext;
import com.ti.ccstudio.debug.ui.commands.AbstractDebugHandler;

import java.lang.reflect.Method;

import org.eclipse.core.expressions.PropertyTester;

/**
 * A property tester used for debug UI items. This property tester tests if the selected container
 * data context has a method named after the property. If the method exists, its boolean return
 * value is returned. <br>
 * <br>
 * For example: the canAddToGroup() method is called on the container data context object. If it
 * returns true, the UI item is enabled; in any other case false is returned.
 */
public class DebugTester extends PropertyTester
{
    /**
     * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object,
     *      java.lang.String, java.lang.Object[], java.lang.Object)
     */
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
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
                // getDeclaredMethod only sees methods declared on the runtime class itself, so a
                // property method inherited from a superclass is not found and the property reads
                // as false.
                aMethod = aClass.getDeclaredMethod(property, (Class[]) null);
                // The method is called with no arguments; a property name matching a method that
                // takes parameters is not found above and also yields false.
                retObject = aMethod.invoke(ctx, (Object[]) null);

                if ((retObject == null) || (!(retObject instanceof Boolean)))
                {
                    // null and other types of return value are "false"
                    return false;
                }
                // Returned value should be boolean
                return ((Boolean) retObject).booleanValue();
            }
            catch (NoSuchMethodException e)
            {
                // Exception indicates property doesn't exist
                return false;
            }
            catch (Exception e)
            {
                // Any failure of the reflective call, including an exception thrown inside the
                // property method, disables the item instead of reaching the expression framework.
                System.out.println("DebugTester.test()" + e);
                return false;
            }
        }
        // With no selected container every property is false.
        return false;
    }
}
