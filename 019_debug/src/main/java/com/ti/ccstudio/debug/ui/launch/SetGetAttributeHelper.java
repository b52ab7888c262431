/*
 * Reads and writes launch configuration attributes whose type is chosen from the default value
 * that CCSLaunchConfig reports for the attribute name. getValue, getValueBoolean and
 * getValueString each build a CCSLaunchConfig over the given configuration, look up that default
 * and pick the matching typed getAttribute overload. setValue checks the runtime type of the value
 * and hands it to the matching AttributeUtil.set overload, passing the default too when its type
 * matches the value's. The class keeps no state of its own, so each call stands alone.
 */
package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.IDebugFilter;
import com.ti.ccstudio.debug.launch.AttributeUtil;
import com.ti.ccstudio.debug.launch.CCSLaunchConfig;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class SetGetAttributeHelper {
  /** Return the value for the given attribute, or the default if it does not exist. */
  public static Object getValue(ILaunchConfiguration config, String attName) {
    CCSLaunchConfig ccsLaunchConfig = new CCSLaunchConfig(config);
    Object dflt = ccsLaunchConfig.getDefaultValue(attName);
    Object result = dflt;

    try {
      // A null default also takes this branch, so an attribute with no known default is read as a
      // String, with null when it is absent.
      if (dflt == null || dflt instanceof String) {
        result = config.getAttribute(attName, (String) dflt);
      } else if (dflt instanceof Boolean) {
        result = config.getAttribute(attName, ((Boolean) dflt).booleanValue());
      } else if (dflt instanceof Integer) {
        result = config.getAttribute(attName, ((Integer) dflt).intValue());
      } else if (dflt instanceof List) {
        result = config.getAttribute(attName, (List) dflt);
      } else if (dflt instanceof Map) {
        result = config.getAttribute(attName, (Map) dflt);
      } else if (dflt instanceof Set) {
        // A default of any other type (for example a Long) matches no branch, so the stored value
        // is not read and the default itself is returned.
        result = config.getAttribute(attName, (Set) dflt);
      }
    } catch (CoreException e) {
      // On failure the exception is logged and the method still returns the default.
      CCSDebugUIPlugin.log(e);
    }

    if (CCSDebugPlugin.DEBUG) {
      CCSDebugPlugin.debug(
          "get(" + config + "," + attName + ")=" + result, IDebugFilter.LAUNCH_DIALOG);
    }
    return result;
  }

  public static Boolean getValueBoolean(ILaunchConfiguration config, String attName) {
    CCSLaunchConfig ccstConfig = new CCSLaunchConfig(config);
    Object dflt = ccstConfig.getDefaultValue(attName);

    try {
      if (dflt instanceof Boolean) {
        return config.getAttribute(attName, ((Boolean) dflt).booleanValue());
      } else {
        // A default that is not a Boolean falls back to false, so an absent attribute reads as
        // false here; null is returned only when getAttribute throws.
        return config.getAttribute(attName, false);
      }
    } catch (CoreException e) {
      // Ignore.  The attribute does not exist or is the wrong type.
    }

    return null;
  }

  public static String getValueString(ILaunchConfiguration config, String attName) {
    CCSLaunchConfig ccstConfig = new CCSLaunchConfig(config);
    Object dflt = ccstConfig.getDefaultValue(attName);

    try {
      if (dflt instanceof String) {
        return config.getAttribute(attName, (String) dflt);
      } else {
        // With no String default, an absent attribute gives null, the same result as a failed
        // read.
        return config.getAttribute(attName, (String) null);
      }
    } catch (CoreException e) {
      // Ignore.  The attribute does not exist or is the wrong type.
    }

    return null;
  }

  /** Set a value of any type explicitly into the launch configuration */
  public static void setValue(ILaunchConfigurationWorkingCopy config, String attName, Object value) {
    if (CCSDebugPlugin.DEBUG) {
      CCSDebugPlugin.debug(
          "set(" + config + "," + attName + ")=" + value, IDebugFilter.LAUNCH_DIALOG);
    }
    // A null value of any type is written through the String overload.
    if (value == null) {
      AttributeUtil.set(config, attName, (String) null);
      return;
    }

    // Get the default value for this attribute name
    CCSLaunchConfig ccsLaunchConfig = new CCSLaunchConfig(config);
    Object dflt = ccsLaunchConfig.getDefaultValue(attName);

    // Now set the value accordingly
    if (value instanceof String) {
      String s = (String) value;
      // Blank input is treated as unset: "  " trims to length 0 and is written as null, not as an
      // empty string.
      if (s.trim().length() == 0) {
        s = null;
      }
      // The four-argument overload is used only when the default has the same type as the value;
      // otherwise the value is written without a default.
      if (dflt instanceof String) {
        AttributeUtil.set(config, attName, s, (String) dflt);
      } else {
        AttributeUtil.set(config, attName, s);
      }
    } else if (value instanceof Boolean) {
      Boolean b = (Boolean) value;
      if (dflt instanceof Boolean) {
        AttributeUtil.set(config, attName, b.booleanValue(), ((Boolean) dflt).booleanValue());
      } else {
        AttributeUtil.set(config, attName, b.booleanValue());
      }
    } else if (value instanceof Integer) {
      Integer i = (Integer) value;
      if (dflt instanceof Integer) {
        AttributeUtil.set(config, attName, i.intValue(), ((Integer) dflt).intValue());
      } else {
        AttributeUtil.set(config, attName, i.intValue());
      }
    } else if (value instanceof List) {
      List l = (List) value;
      if (dflt instanceof List) {
        AttributeUtil.set(config, attName, l, (List) dflt);
      } else {
        AttributeUtil.set(config, attName, l);
      }
    } else if (value instanceof Map) {
      Map m = (Map) value;
      if (dflt instanceof Map) {
        AttributeUtil.set(config, attName, m, (Map) dflt);
      } else {
        AttributeUtil.set(config, attName, m);
      }
    } else if (value instanceof Set) {
      Set s = (Set) value;
      if (dflt instanceof Set) {
        AttributeUtil.set(config, attName, s, (Set) dflt);
      } else {
        AttributeUtil.set(config, attName, s);
      }
    }
  }
}
