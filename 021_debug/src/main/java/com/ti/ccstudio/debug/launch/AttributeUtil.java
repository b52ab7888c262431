package com.ti.ccstudio.debug.launch;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/** 
 * AttributeUtil provides routines that set launch configuration attributes
 * only when the value actually changes.
 */
public class AttributeUtil
{
	/**
	 * Routine assumes the attribute really is a boolean in the existence route
	 * only.
	 */
	public static boolean set(ILaunchConfigurationWorkingCopy config,
			String attributeName, boolean now){
		// An absent attribute reads as false, so setting false on an absent attribute returns
		// false and writes nothing.
		try {
			boolean was = config.getAttribute(attributeName, false);
			if(was == now){
				//No need to set, return false.
				return false;
			}
			config.setAttribute(attributeName, now);

		} catch (CoreException e) {
			//the existing attribute could not be read as a boolean; set it anyway.
			config.setAttribute(attributeName, now);
		}
		return true;
	}//method

	/**
	 * Routine assumes the attribute really is a boolean in the existence route
	 * only.
	 */
	public static boolean set(ILaunchConfigurationWorkingCopy config,
			String attributeName, boolean now, boolean mydefault){
		try {
			// Testing for existence first means a value equal to the default never creates an
			// attribute.
			if(!config.hasAttribute(attributeName)){
				if(now == mydefault) {
					return false;
				}
				config.setAttribute(attributeName, now);
				return(true);//setting a non-default value on something that didn't exist before.
			}
			// The attribute is known to exist here, so the default given to getAttribute is only a
			// formality.
			boolean was = config.getAttribute(attributeName, mydefault);
			if(was != now){
				config.setAttribute(attributeName, now);
				return(true);//setting a value different from the previous one
			}
			return(false);//No need to set, same value as before.
		} catch (CoreException e) {
			//the existing attribute could not be read as a boolean.
			config.setAttribute(attributeName, now);
			return(true);//When in doubt, set it.
		}
	}//method

    /**
     * Routine assumes the attribute really is an integer in the existence route
     * only.
     */
    public static boolean set(ILaunchConfigurationWorkingCopy config,
            String attributeName, int now)
    {
        try
        {
            // An absent attribute reads as 0, so setting 0 on an absent attribute writes nothing.
            int was = config.getAttribute(attributeName, 0);
            if (was == now)
            {
                // No need to set, return false.
                return false;
            }
            config.setAttribute(attributeName, now);

        }
        catch (CoreException e)
        {
            //the existing attribute could not be read as an integer; set it anyway.
            config.setAttribute(attributeName, now);
        }
        return true;
    }//method

    /**
     * Routine assumes the attribute really is a integer in the existence route
     * only.
     */
    public static boolean set(ILaunchConfigurationWorkingCopy config,
            String attributeName, int now, int mydefault)
    {
        try
        {
            // A missing attribute whose new value equals the default stays missing. For example,
            // with a default of 5, setting 5 returns false.
            if (!config.hasAttribute(attributeName))
            {
                if (now == mydefault)
                {
                    return false;
                }
                config.setAttribute(attributeName, now);
                return (true);//setting a non-default value on something that didn't exist before.
            }
            int was = config.getAttribute(attributeName, mydefault);
            if (was != now)
            {
                config.setAttribute(attributeName, now);
                return (true);//setting a value different from the previous one
            }
            return (false);//No need to set, same value as before.
        }
        catch (CoreException e)
        {
            //the existing attribute could not be read as an integer.
            config.setAttribute(attributeName, now);
            return (true);//When in doubt, set it.
        }
    }//method

    /**
     * Routine assumes the attribute really is a string in the existence route
     * only.
     */
    public static boolean set(ILaunchConfigurationWorkingCopy config,
            String attributeName, String now)
    {
        try
        {
            String was = config.getAttribute(attributeName, (String) null);
            // Catches the case where both are null and the case where they are the same instance,
            // before equals is tried.
            if (was == now)
            {
                // No need to set, return false.
                return false;
            }
            if (was != null)
            {
                if (was.equals(now))
                {
                    return false;
                }
            }
            // Also reached when the old value is null and the new one is not, so absent to
            // non-null counts as a change.
            config.setAttribute(attributeName, now);
        }
        catch (CoreException e)
        {
            //the existing attribute could not be read as a string; set it anyway.
            config.setAttribute(attributeName, now);
        }
        return true;
    }//method

    /**
     * Routine assumes the attribute really is a string in the existence route
     * only.
     */
    public static boolean set(ILaunchConfigurationWorkingCopy config,
            String attributeName, String now, String mydefault)
    {
        try
        {
            String was = config.getAttribute(attributeName, (String) null);
            // Null means absent, since the read uses a null default. A null or default new value
            // then leaves the attribute absent.
            if (was == null)
            {
                if (now == null)
                {
                    return false;
                }
                if(now.equals(mydefault)){
                    return false;
                }
                config.setAttribute(attributeName, now);
                return (true);//setting a non-default value on something that didn't exist before.
            }
            // If now is null, equals returns false, so a null new value falls through and clears
            // the attribute.
            if (!was.equals(now))
            {
                // Setting the default value removes the attribute rather than storing it, so saved
                // configurations hold only values that differ from the default.
                if(mydefault != null){
                    if(mydefault.equals(now)){
                        //if the value is the default, just drop the attribute.
                        config.setAttribute(attributeName, (String)null);
                        return true;
                    } 
                }
                config.setAttribute(attributeName, now);
                return (true);//setting a value different from the previous one
            }
            return (false);//No need to set, same value as before.
        }
        catch (CoreException e)
        {
            // Even when reading fails, a default value still removes the attribute rather than
            // writing it.
            if(mydefault != null){
                if(mydefault.equals(now)){
                    //if the value is the default, just drop the attribute.
                    config.setAttribute(attributeName, (String)null);
                    return true;
                } 
            }
            //the existing attribute could not be read as a string.
            config.setAttribute(attributeName, now);
            return (true);//When in doubt, set it.
        }
    }//method

	/**
	 * Sets the value only if it is different from what was in the attribute.
	 * 
	 * @param config
	 *            represents the configuration being manipulated.
	 * @param attributeName
	 *            is the name of the attribute in question.
	 * @param now
	 *            is what the attribute should really be represented by.
	 * @return true if the value was set to the given value because it is
	 *         different than the previous value; empty is different than
	 *         null. It will return true if no attribute previously existed.
	 *         Return false only if the value was already set.
	 */
	public static boolean set(ILaunchConfigurationWorkingCopy config,
			String attributeName, List<?> now) {
		try {
			List<?> was = null;
			// A null default makes an absent attribute read as null, which the identity check
			// below then handles.
			was = config.getAttribute(attributeName, (List<String>) was);
			if (was == now) {
				// No need to set, return false.
				return false;
			}
			if (was != null) {
                if (was.equals(now))
                {
                    return false;
                }
			}
			config.setAttribute(attributeName, now);

		} catch (CoreException e) {
			//the existing attribute could not be read as a List; set it anyway.
			config.setAttribute(attributeName, now);
		}
		return true;
	}//method

    /**
     * 
     * @param config
     *            represents the configuration being manipulated.
     * @param attributeName
     *            is the name of the attribute in question.
     * @param now
     *            is what the attribute should really be represented by.
     * @param mydefault
     *            is the default value.
     * @return true if the attribute was set, and false if everything was
     *         already set to what was requested.
     */
    public static boolean set(ILaunchConfigurationWorkingCopy config,
            String attributeName, List<?> now, List<?> mydefault){
        try {
            // An absent attribute with a null new value, or a new value equal to the default, is
            // left absent.
            if (!config.hasAttribute(attributeName))
            {
                if (now == null)
                {
                    //There is no attribute to set.
                    return false;
                }
                if(now.equals(mydefault)){
                    //There is no attribute needed.
                    return false;
                }
                config.setAttribute(attributeName, now);
                return(true);//setting a non-default value on something that didn't exist before.
            }
            // The attribute exists here, so was is not null unless the stored value itself is
            // null.
            List<?> was = config.getAttribute(attributeName, (List<String>) mydefault);
            // An equal stored value returns false even when it equals the default, so an existing
            // attribute holding the default is kept.
            if (!was.equals(now))
            {
                if(mydefault != null){
                    if(mydefault.equals(now)){
                        //if the value is the default, just drop the attribute.
                        config.setAttribute(attributeName, (List)null);
                        return true;
                    } 
                }
                config.setAttribute(attributeName, now);
                return(true);//setting a value different from the previous one
            }
            return(false);//No need to set, same value as before.
        } catch (CoreException e) {
            //the existing attribute could not be read as a List.
            if(mydefault != null){
                if(mydefault.equals(now)){
                    //if the value is the default, just drop the attribute.
                    config.setAttribute(attributeName, (List)null);
                    return true;
                } 
            }
            config.setAttribute(attributeName, now);
            return(true);//When in doubt, set it.
        }
    }//method

	/**
	 * Sets the value only if it is different from what was in the attribute.
	 * 
	 * @param config
	 *            represents the configuration being manipulated.
	 * @param attributeName
	 *            is the name of the attribute in question.
	 * @param now
	 *            is what the attribute should really be represented by.
	 * @return true if the value was set to the given value because it is
	 *         different than the previous value; empty is different than
	 *         null. It will return true if no attribute previously existed.
	 *         Return false only if the value was already set.
	 */
	public static boolean set(ILaunchConfigurationWorkingCopy config,
			String attributeName, Map<?, ?> now) {
		try {
			Map<?, ?> was = null;
			// Same rule as the List version: a null default makes an absent attribute read as
			// null.
			was = config.getAttribute(attributeName, (Map<String, String>) was);
			if (was == now) {
				// No need to set, return false.
				return false;
			}
			if (was != null) {
                if (was.equals(now))
                {
                    return false;
                }
			}
			config.setAttribute(attributeName, now);

		} catch (CoreException e) {
			//the existing attribute could not be read as a Map; set it anyway.
			config.setAttribute(attributeName, now);
		}
		return true;
	}//method

    /**
     * 
     * @param config
     *            represents the configuration being manipulated.
     * @param attributeName
     *            is the name of the attribute in question.
     * @param now
     *            is what the attribute should really be represented by.
     * @param mydefault
     *            is the default value.
     * @return true if the attribute was set, and false if everything was
     *         already set to what was requested.
     */
    public static boolean set(ILaunchConfigurationWorkingCopy config,
            String attributeName, Map<?, ?> now, Map<?, ?> mydefault){
        try {
            // Same rule as the List version: a null new value, or one equal to the default, leaves
            // a missing attribute missing.
            if (!config.hasAttribute(attributeName))
            {
                if (now == null)
                {
                    //There is no attribute to set.
                    return false;
                }
                if(now.equals(mydefault)){
                    //There is no attribute needed.
                    return false;
                }
                config.setAttribute(attributeName, now);
                return(true);//setting a non-default value on something that didn't exist before.
            }
            Map<?, ?> was = config.getAttribute(attributeName, (Map<String, String>) mydefault);
            // When the new value differs and equals the default, the attribute is cleared rather
            // than stored.
            if (!was.equals(now))
            {
                if(mydefault != null){
                    if(mydefault.equals(now)){
                        //if the value is the default, just drop the attribute.
                        config.setAttribute(attributeName, (Map)null);
                        return true;
                    } 
                }
                config.setAttribute(attributeName, now);
                return(true);//setting a value different from the previous one
            }
            return(false);//No need to set, same value as before.
        } catch (CoreException e) {
            //the existing attribute could not be read as a Map.
            if(mydefault != null){
                if(mydefault.equals(now)){
                    //if the value is the default, just drop the attribute.
                    config.setAttribute(attributeName, (Map)null);
                    return true;
                } 
            }
            config.setAttribute(attributeName, now);
            return(true);//When in doubt, set it.
        }
    }//method

	/**
	 * Sets the value only if it is different from what was in the attribute.
	 * 
	 * @param config
	 *            represents the configuration being manipulated.
	 * @param attributeName
	 *            is the name of the attribute in question.
	 * @param now
	 *            is what the attribute should really be represented by.
	 * @return true if the value was set to the given value because it is
	 *         different than the previous value; empty is different than
	 *         null. It will return true if no attribute previously existed.
	 *         Return false only if the value was already set.
	 */
	public static boolean set(ILaunchConfigurationWorkingCopy config,
			String attributeName, Set<?> now) {
		try {
			Set<?> was = null;
			// An absent attribute reads as null here because the default is null.
			was = config.getAttribute(attributeName, (Set<String>) was);
			if (was == now) {
				// No need to set, return false.
				return false;
			}
			if (was != null) {
                if (was.equals(now))
                {
                    return false;
                }
			}
			config.setAttribute(attributeName, now);

		} catch (CoreException e) {
			//the existing attribute could not be read as a Set; set it anyway.
			config.setAttribute(attributeName, now);
		}
		return true;
	}//method

    /**
     * 
     * @param config
     *            represents the configuration being manipulated.
     * @param attributeName
     *            is the name of the attribute in question.
     * @param now
     *            is what the attribute should really be represented by.
     * @param mydefault
     *            is the default value.
     * @return true if the attribute was set, and false if everything was
     *         already set to what was requested.
     */
    public static boolean set(ILaunchConfigurationWorkingCopy config,
            String attributeName, Set<?> now, Set<?> mydefault){
        try {
            // A null new value, or one equal to the default, leaves a missing attribute missing.
            if (!config.hasAttribute(attributeName))
            {
                if (now == null)
                {
                    //There is no attribute to set.
                    return false;
                }
                if(now.equals(mydefault)){
                    //There is no attribute needed.
                    return false;
                }
                config.setAttribute(attributeName, now);
                return(true);//setting a non-default value on something that didn't exist before.
            }
            Set<?> was = config.getAttribute(attributeName, (Set<String>) mydefault);
            // When the new value differs and equals the default, the attribute is dropped instead
            // of written.
            if (!was.equals(now))
            {
                if(mydefault != null){
                    if(mydefault.equals(now)){
                        //if the value is the default, just drop the attribute.
                        config.setAttribute(attributeName, (Set)null);
                        return true;
                    } 
                }
                config.setAttribute(attributeName, now);
                return(true);//setting a value different from the previous one
            }
            return(false);//No need to set, same value as before.
        } catch (CoreException e) {
            //the existing attribute could not be read as a Set.
            if(mydefault != null){
                if(mydefault.equals(now)){
                    //if the value is the default, just drop the attribute.
                    config.setAttribute(attributeName, (Set)null);
                    return true;
                } 
            }
            config.setAttribute(attributeName, now);
            return(true);//When in doubt, set it.
        }
    }//method

}//class
