package com.ti.ccstudio.debug.internal.breakpoint.utils;

import com.ti.ccstudio.debug.dsf.extensions.model.ICCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.CCSBreakpoint;
import com.ti.ccstudio.debug.internal.breakpoint.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;

/**
 * Helpers for reading and updating the marker attributes of breakpoints/watch points
 */
public final class CCSBreakpointUtils {
  /**
   * Event listener that will trigger when a breakpoint gets attached/detached to a thread
   */
  public static interface IThreadChangeListener {
    /**
     * This method is called when a breakpoint has been attached to, or detached from, a thread
     *
     * @param oldThreadName The thread that was attached earlier, <code>null</code> means not
     *     attached to any thread
     * @param newThreadName The thread that has now been attached, <code>null</code> means not
     *     attached to any thread
     */
    void attached(String oldThreadName, String newThreadName);
  }

  /**
   * The list is static and unsynchronized, so listeners are shared by every breakpoint and
   * registration from several threads is not guarded.
   */
  private static List<IThreadChangeListener> gsThreadChangeListeners =
      new ArrayList<IThreadChangeListener>();

  /**
   * Registers a callback for a call to the method attachThread
   *
   * @param listener Listener to be triggered when a breakpoint gets attached/detached from a thread
   * @see attachThread
   */
  static public void addThreadChangeListener(IThreadChangeListener listener) {
    // The same listener may be added twice and will then be notified twice per change.
    gsThreadChangeListeners.add(listener);
  }

  /**
   * Unregisters a callback for a call to the method attachThread
   *
   * @param listener Listener to be triggered when a breakpoint gets attached/detached from a thread
   * @see attachThread
   */
  static public void removeThreadChangeListener(IThreadChangeListener listener) {
    gsThreadChangeListeners.remove(listener);
  }

  /**
   * Simple method to attach and remove thread from a breakpoint This will trigger an event that can
   * be listened with addThreadChangeListener
   *
   * @param bp Breakpoint to attach
   * @param threadName new thread
   * @see addThreadChangeListener
   * @see removeThreadChangeListener
   */
  public static void attachThread(IBreakpoint bp, String threadName) {
    try {
      IMarker marker = bp.getMarker();
      if (marker.exists()) {
        // The old value is read before the write so listeners can see both the previous and the
        // new thread; null means no thread was attached.
        String oldThread =
            marker.getAttribute("com.ti.ccstudio.debug.CCSBreakpointMarker.threadname", null);
        // Passing null as threadName detaches the breakpoint from its thread.
        marker.setAttribute("com.ti.ccstudio.debug.CCSBreakpointMarker.threadname", threadName);

        // Notify all listeners about this change
        for (IThreadChangeListener listener : gsThreadChangeListeners) {
          // Listeners run only when the marker exists and the write succeeded; a CoreException
          // skips notification entirely.
          listener.attached(oldThread, threadName);
        }
      }
    } catch (CoreException e) {
    }
  }

  /**
   * A helper method to update the breakpoint message with the latest breakpoint information
   *
   * @param bp Breakpoint ID
   * @see setMarkerMessage
   */
  public static void updateMarkerMessage(ICCSBreakpoint bp) {
    try {
      // The label is rebuilt from the current breakpoint state, honoring the global qualified-name
      // setting.
      String message =
          BreakpointLabelUtils.getBreakpointText(bp, BreakpointLabelUtils.isShowQualifiedNames);
      CCSBreakpointUtils.setMarkerMessage(bp, message);

    } catch (CoreException e) {
    }
  }

  /**
   * A helper method to set the breakpoint message if there is a change This does not create an
   * update event The message can be anything that user feels good for them Also see updateMarkerMessage
   *
   * @param bp Breakpoint ID
   * @param message new breakpoint message
   * @see updateMarkerMessage
   */
  public static void setMarkerMessage(ICCSBreakpoint bp, String message) {
    try {
      if (bp.getMarker().exists()) {
        String oldMsg = getMarkerMessage(bp);

        // getMarkerMessage falls back to the invalid-marker label, so oldMsg is non-null unless a
        // null message is stored.
        if (oldMsg != null) {
          // Update message only if there is a change
          if (!oldMsg.equals(message)) {
            // Writing only on change avoids a marker change notification when the text is
            // identical.
            bp.getMarker().setAttribute(IMarker.MESSAGE, message);
          }
        }
      }
    } catch (CoreException e) {
    }
  }

  /**
   * Returns just the marker message
   *
   * @param bp Breakpoint ID
   * @return Breakpoint message
   * @see updateMarkerMessage
   */
  public static String getMarkerMessage(ICCSBreakpoint bp) {
    // A missing message reads as the invalid-marker label rather than null.
    return bp.getMarker().getAttribute(IMarker.MESSAGE, Messages.Breakpoint__InvalidMarkerLabel);
  }

  /**
   * Returns just the attached thread
   *
   * @param bp Breakpoint ID
   * @return Attached thread name
   * @see attachThread
   */
  public static String getAttachedThread(IBreakpoint bp) {
    return bp.getMarker().getAttribute("com.ti.ccstudio.debug.CCSBreakpointMarker.threadname", null);
  }

  /**
   * Stores the string representation of the breakpoint
   *
   * @param bp Breakpoint ID
   * @param data String data
   * @see getSerializeData
   */
  public static void setSerializeData(IBreakpoint bp, String data) {
    try {
      if (bp.getMarker().exists()) {
        bp.getMarker().setAttribute("com.ti.ccstudio.debug.CCSBreakpointMarker.serialData", data);
      }
    } catch (CoreException e) {
    }
  }

  /**
   * Returns the string representation of the breakpoint
   *
   * @param bp Breakpoint ID
   * @return Serializable string for the breakpoint
   * @see setSerializeData
   */
  public static String getSerializeData(IBreakpoint bp) {
    // An absent attribute reads as the empty string, not null.
    return bp.getMarker().getAttribute("com.ti.ccstudio.debug.CCSBreakpointMarker.serialData", "");
  }

  /**
   * Gets the serializable string for the given breakpoint attributes
   *
   * @param attributes Attributes to be checked
   * @return Serializable string for the breakpoint
   */
  public static String getSerializableString(Map<?, ?> attributes) {
    // Reads from a raw attribute map, so this returns null when the key is absent.
    return (String) attributes.get("com.ti.ccstudio.debug.CCSBreakpointMarker.serialData");
  }

  /**
   * Enable breakpoint callback on break for data spot markers Note on the way callback can be
   * enabled for all types of breakpoints, however, it may not be used and only in use for data spot
   * marker case We can not use execute label information as it could be set at any time and change
   * the final logic
   *
   * @param bp Breakpoint ID
   * @param callback Enable/Disable callback
   * @see isDSCallback
   */
  public static void setDSEnableCallback(IBreakpoint bp, boolean callback) {
    // Breakpoints that are not CCSBreakpoint instances silently ignore this setting.
    if (bp instanceof CCSBreakpoint) {
      CCSBreakpoint ccsBp = (CCSBreakpoint) bp;
      ccsBp.setDSCallback(callback);
    }
  }

  /**
   * Return callback info on break for data spot markers
   *
   * @param bp Breakpoint ID
   * @return Enable/Disable callback
   * @see setDSEnableCallback
   */
  public static boolean isDSCallback(IBreakpoint bp) {
    if (bp instanceof CCSBreakpoint) {
      CCSBreakpoint ccsBp = (CCSBreakpoint) bp;
      return ccsBp.isDSCallback();
    }
    // Non-CCSBreakpoint instances always report no callback.
    return false;
  }

  /**
   * Sets the breakpoint icon If the breakpoint is already has a mask, then you can simply add more
   * mask
   *
   * @param bp Breakpoint ID
   * @param mask Icon mask to be set
   * @param append Update the old mask instead of completely new mask
   * @see getIconMask
   */
  public static void setIconMask(IBreakpoint bp, int mask, boolean append) {
    try {
      if (bp.getMarker().exists()) {
        int bpMask = bp.getMarker().getAttribute("com.ti.ccstudio.debug.CCSBreakpointMarker.iconMask", 0);
        if (append) {
          // With append, bits are only added; an appended mask can never clear a bit already set.
          mask = mask | bpMask;
        }
        // Skips the write when the mask is unchanged, so no redundant marker change is raised.
        if (bpMask != mask) {
          bp.getMarker().setAttribute("com.ti.ccstudio.debug.CCSBreakpointMarker.iconMask", mask);
        }
      }
    } catch (CoreException e) {
    }
  }

  /**
   * Gets the breakpoint icon mask
   *
   * @param bp Breakpoint ID
   * @return mask Icon mask that is set
   * @see setIconMask
   */
  public static int getIconMask(IBreakpoint bp) {
    return bp.getMarker().getAttribute("com.ti.ccstudio.debug.CCSBreakpointMarker.iconMask", 0);
  }

  /**
   * Sets the hardware breakpoint type
   *
   * @param bp Breakpoint ID
   * @param type Type to be set
   * @see getHWType
   */
  public static void setHWType(IBreakpoint bp, int type) {
    try {
      if (bp.getMarker().exists()) {
        bp.getMarker().setAttribute("com.ti.ccstudio.debug.CCSBreakpointMarker.hwType", type);
      }
    } catch (CoreException e) {
    }
  }

  /**
   * Returns the hardware breakpoint type, or -1 if the marker does not exist
   *
   * @param bp Breakpoint ID
   * @see setHWType
   */
  public static int getHWType(IBreakpoint bp) {
    try {
      if (!bp.getMarker().exists()) {
        return -1;
      } else {
        // A hwType attribute that was never set also yields -1, as do a missing marker and
        // a CoreException.
        Object type =
            bp.getMarker().getAttribute("com.ti.ccstudio.debug.CCSBreakpointMarker.hwType");
        return type != null ? (Integer) type : -1;
      }
    } catch (CoreException e) {
      return -1;
    }
  }

  /**
   * Sets the hardware breakpoint to be hardware or not
   *
   * @param bp Breakpoint ID
   * @param isHW Hardware or not
   * @see setHWType
   */
  public static void setHWAttribute(IBreakpoint bp, boolean isHW) {
    try {
      if (bp.getMarker().exists()) {
        bp.getMarker().setAttribute("com.ti.ccstudio.debug.CCSBreakpointMarker.hardware", isHW);
      }
    } catch (CoreException e) {
    }
  }
}
