package com.ti.ccstudio.debug.internal.ui.breakpoint.actions;

import com.ti.ccstudio.debug.CCSDsfSessions;
import com.ti.ccstudio.debug.internal.ui.breakpoint.utils.BreakpointUIUtils;
import com.ti.ccstudio.debug.internal.ui.breakpoint.widgets.LabelInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.DefaultPropertyInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.NewBreakpointInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInBreakpointViewInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInDisassemblyViewInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInEditorInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInMethodObjectInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.ShowInVariableObjectInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.infos.TargetInfo;
import com.ti.ccstudio.debug.internal.ui.breakpoint.xml.parsers.NewBreakpointXmlParser;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.debug.engine.IBreakpoint;
import com.ti.debug.engine.IBreakpointManager;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.framework.IDisposable;
import com.ti.xpcom.XPCOMException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This class provides new breakpoint context menu for Breakpoint View and Down
 * Stream views. It also populates the information in the infos to the menu
 */
public class NewBreakpointContextProvider {

    /**
     * Each class here names one view kind; preFetch walks this list in order and reports one unit
     * of progress per entry.
     */
    static private Class<?>[] gsShowInList = {
        ShowInBreakpointViewInfo.class,
        ShowInDisassemblyViewInfo.class,
        ShowInEditorInfo.class,
        ShowInMethodObjectInfo.class,
        ShowInVariableObjectInfo.class
    };

    /**
     * Filled on first call to getBreakpointViewDefaultInfo and then reused; stays null if no
     * parsed info is marked default.
     */
    static private NewBreakpointInfo gsDefaultInfo = null;
    static private NewBreakpointInfo[] gsInfo = null;
    /**
     * Keyed by show-in class. An empty array is cached too, so a type with no matches is not
     * rescanned until the next flush.
     */
    static private Map<Class<?>, NewBreakpointInfo[]> gsShowInCache =
            new HashMap <Class <?>, NewBreakpointInfo[]>();
    /**
     * Busy flag polled by waitForCacheUpdate. Only doGetActiveDebugInfo sets it, and its finally
     * block always clears it.
     */
    static private volatile boolean gsUpdatingCache = false;
    /**
     * Per-thread validation results. An absent entry means the info has not been checked yet for
     * that thread context.
     */
    static private Map<ThreadDMContext, HashMap<NewBreakpointInfo, Boolean>> gsValidatedInfo =
                    new HashMap<ThreadDMContext, HashMap<NewBreakpointInfo, Boolean>>();

    static private BreakpointContextSessionListener gsSessionListener =
            new BreakpointContextSessionListener();

    static public void init() {
        CCSDsfSessions.instance().addSessionStartedListener(gsSessionListener);
        CCSDsfSessions.instance().addSessionEndedListener(gsSessionListener);
    }

    /**
     * Flush the cache so the New Breakpoint menu would have more up to date
     * information
     */
    static public void flushNewBpInfoCache() {
        // The show-in cache is cleared before the parser re-reads its infos and before gsInfo is
        // dropped, so the next lookup rebuilds from freshly parsed data.
        gsShowInCache.clear();
        clearValidatedCache();
        NewBreakpointXmlParser.getInstance().initInfo();
        // Nulling gsInfo makes the next getAllInfo call fetch the infos from the parser again.
        gsInfo = null;
    }

    /**
     * Get all information for creating new breakpoints
     * @return all information for creating new breakpoints
     */
    static NewBreakpointInfo[] getAllInfo() {
        if (gsInfo == null) {
            gsInfo = NewBreakpointXmlParser.getInstance().getBreakpointInfos();
        }
        return gsInfo;
    }

    /**
     * Check whether information is valid cached in the thread context
     * @param threadDmc thread context
     * @param info Information for creating new breakpoint
     * @return true, if the information is valid; false, if the information is
     * invalid; null, if no cache is found
     */
    static private Boolean getValidationCache(
            ThreadDMContext threadDmc,
            NewBreakpointInfo info) {
        HashMap<NewBreakpointInfo, Boolean> infoCache = gsValidatedInfo.get(threadDmc);
        if (infoCache != null) {
            // Scans the entries and matches with equals, returning the first hit; null means no
            // cached result.
            for (Map.Entry<NewBreakpointInfo, Boolean> entry : infoCache.entrySet()) {
                if (entry.getKey().equals(info)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Cache the validation result in the thread context
     * @param threadDmd thread context
     * @param info information to create a new breakpoint
     * @param value validation result
     */
    static private void addValidationCache(
            ThreadDMContext threadDmd,
            NewBreakpointInfo info,
            Boolean   value) {
        // Creates the per-thread map on first use; a later result for the same info replaces the
        // earlier one.
        if (gsValidatedInfo.containsKey(threadDmd)) {
            HashMap<NewBreakpointInfo, Boolean> entry =
                    gsValidatedInfo.get(threadDmd);
            entry.put(info, value);
        } else {
            HashMap<NewBreakpointInfo, Boolean> entry =
                new HashMap<NewBreakpointInfo, Boolean>();
            entry.put(info, value);
            gsValidatedInfo.put(threadDmd, entry);
        }
    }

    static private NewBreakpointInfo[] getShowInInfo(Class<?> showInType) {
        NewBreakpointInfo[] retInfos = gsShowInCache.get(showInType);
        if (retInfos == null) {
            ArrayList<NewBreakpointInfo> infoList = new ArrayList<NewBreakpointInfo>();

            NewBreakpointInfo[] allInfos = getAllInfo();
            for (NewBreakpointInfo info : allInfos) {
                ShowInInfo[] showIns = info.getShowIn();
                for (ShowInInfo showIn : showIns) {
                    // Only the exact class counts, not a subclass. An info is added once for each
                    // matching show-in entry it declares.
                    if (showIn.getClass().equals(showInType)) {
                        infoList.add(info);
                    }
                }
            }
            retInfos = infoList.toArray(new NewBreakpointInfo[infoList.size()]);
            gsShowInCache.put(showInType, retInfos);
            return retInfos;
        }
        return retInfos;
    }

    /**
     * Checks whether this target type is included in the string
     *
     * @param type String specifying a list of type
     * @param targetType type of target
     * @return true if the passed in type is included in the string,
     *         false otherwise
     */
    static private boolean isTargetTypeAcceptable(String type, int targetType) {
        // accepts all targets if the specified type is '*'
        if (type.equals("*")) {
            return true;
        }

        // continue processing the string while there is delimiter
        boolean search = true;
        int delimiter = type.indexOf(",");

        while (search) {
            // extract the type
            String strType = "";
            // A comma at index 0 is treated like no comma at all, so the whole remaining string is
            // used as one token.
            if (delimiter > 0) {
                strType = type.substring(0, delimiter);
            } else {
                strType = type;
            }

            // convert it to integer
            int intType = 1;
            if (strType.equals("dsk")) {
                intType = 2;
            } else if (strType.equals("emu")) {
                intType = 0;
            } // end if

            // return positive if the integer is equal to the passed in target type
            if (intType == targetType) {
                return true;
            } // end if

            // get remaining of the string and set the delimiter location
            type = type.substring(delimiter + 1);
            search = (delimiter > 0);
            delimiter = type.indexOf(",");
        } // end while

        // return false, since the target type is not in the list
        return false;
    }

    /**
     * Checks whether this target ID is included in the string
     *
     * @param id String specifying a list of family ID
     * @param targetId family ID of target
     * @param radix radix of the family ID (i.e. decimal, hexadecimal)
     * @return true if the passed in target ID is included in the string,
     *         false otherwise
     */
    static private boolean isTargetIdAcceptable(String id, int targetId, int radix) {
        // accepts all IDs if the specified ID is '*'
        if (id.equals("*")) {
            return true;
        }

        // continue processing the string while there is delimiter
        boolean search = true;
        int delimiter = id.indexOf(",");

        while (search) {
            // extract the family ID
            String strFamilyId = "";
            if (delimiter > 0) {
                strFamilyId = id.substring(0, delimiter);
            } else {
                strFamilyId = id;
            }

            // convert it to integer and check if it matches the passed in target ID
            try {
                int i = Integer.parseInt(strFamilyId, radix);
                if (i == targetId) {
                    return true;
                } // end if
            } catch (NumberFormatException e) {
            } // end try...catch

            // get remaining of the string and set the delimiter location
            id = id.substring(delimiter + 1);
            search = (delimiter > 0);
            delimiter = id.indexOf(",");
        } // end while

        // return false, since the target ID is not in the list
        return false;
    }


    /**
     * Check whether the target supports a new breakpoint
     * @param info Information for creating new breakpoint
     * @param familyId family ID of target
     * @param subFamilyId Sub family ID of target
     * @param rev revision of target
     * @param type Debugger type of target
     * @return true, if the target supports a new breakpoint; false, if the
     * target does not support a new breakpoint
     */
    static private boolean isTargetSupported(
            NewBreakpointInfo info,
            int familyId,
            int subFamilyId,
            int rev,
            int type) {
        // The target is supported if any single entry matches on all four fields. An empty array
        // means no target is supported.
        TargetInfo[] targetInfos = info.getSupportedISA();
        for (TargetInfo targetInfo : targetInfos) {
            if (isTargetTypeAcceptable(targetInfo.type, type) && 
                isTargetIdAcceptable(targetInfo.familyId, familyId, 10) &&
                isTargetIdAcceptable(targetInfo.subFamilyId, subFamilyId, 16) &&
                isTargetIdAcceptable(targetInfo.revision, rev, 10))
            {
                return true;
            } // end if
        } // end for
        return false;
    }

    /**
     * Check whether the corresponding breakpoint type for a new breakpoint
     * context menu is supported
     * @param info Information for creating new breakpoint
     * @param task DS task (Down Stream task)
     * @return true, if the breakpoint type is supported; false, if the breakpoint
     * type is not supported
     */
    static private boolean isBreakpointTypeSupported(NewBreakpointInfo info, IDspTask task) {
        IBreakpointManager dsBreakpointManager = task.getBreakpointManager();
        int numTypes = dsBreakpointManager.getNumBreakpointTypes();
        int breakpointType = info.getBreakpointType();
        String breakpointName = info.getBreakpointName();

        // A type index past the manager's count is unsupported. The breakpoint name is used as a
        // regular expression against the manager's type name. A null type name leaves the result
        // true.
        boolean result = (breakpointType < numTypes);
        if (result && (breakpointName != null) && (breakpointName.length() > 0)) {
            String name = dsBreakpointManager.getBreakpointType(breakpointType);
            if (name != null) {
                result &= name.matches(breakpointName);
            }
        }
        return result;
    }

    /**
     * Check whether the required properties of making a new breakpoint to be valid
     * and supported
     *
     * @param info Information for creating new breakpoint
     * @param task DS task (Down Stream task)
     * @param threadDmc thread context
     * @return true, if the required properties support a new breakpoint; false,
     * if the required properties do not support a new breakpoint
     */
    static private boolean isBreakpointPropertiesExist(NewBreakpointInfo info, IDspTask task,
            ThreadDMContext threadDmc) {
        try {
            boolean result = true;
            IBreakpointManager dsBreakpointManager = task.getBreakpointManager();
            // Each default-property set gets its own new breakpoint. The result carries over
            // between sets, so once one fails, later checks are skipped.
            for (DefaultPropertyInfo[] defaultProperty : info.getDefaultProperty()) {
                // create a breakpoint to validate existing of the required property
                IBreakpoint dsBreakpoint =
                        dsBreakpointManager.createBreakpoint(info.getBreakpointType());
                if (dsBreakpoint != null) {
                    BreakpointUIUtils.setDefaultPropertyValues(dsBreakpoint,
                                                               defaultProperty,
                                                               threadDmc);
                    for (int i = 0; result && (i < defaultProperty.length); i++) {
                        result = BreakpointUIUtils.isBreakpointContainsProperty(
                                defaultProperty[i].getName(),
                                defaultProperty[i].getValue(),
                                dsBreakpoint);
                    }

                    for (int i = 0; result && (i < info.fSubmitSequence.length); i++) {
                        result = BreakpointUIUtils.isBreakpointContainsProperty(
                                info.fSubmitSequence[i],
                                null,
                                dsBreakpoint);
                    }

                    for (int i = 0; result && (i < info.fWidgets.length); i++) {
                        // Labels have no matching breakpoint property, so they are never checked.
                        if (info.fWidgets[i] instanceof LabelInfo) {
                            // do nothing, excludes the label
                        } else {
                            String id = info.fWidgets[i].getId();
                            result = BreakpointUIUtils.isBreakpointContainsProperty(
                                    id,
                                    null,
                                    dsBreakpoint);
                            // The widget is accepted if its primary ID or any one of its secondary
                            // IDs names a property on the breakpoint.
                            if (!result) {
                                String[] secondaryId = info.fWidgets[i].getSecondaryId();
                                for (int j = 0; (!result) && (j < secondaryId.length); j++) {
                                    id = secondaryId[j];
                                    result = BreakpointUIUtils.isBreakpointContainsProperty(
                                            id,
                                            null,
                                            dsBreakpoint);
                                }
                            }
                        }
                    }
                }
            }
            return result;
        } catch (XPCOMException e) {
        }
        return false;
    }

    static private void waitForCacheUpdate() {
        // Polls the flag every millisecond until it clears. An interrupt is swallowed and polling
        // continues.
        while (gsUpdatingCache) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }
    }

    static public synchronized void clearValidatedCache() {
        // Waits first so the map is not cleared while doGetActiveDebugInfo is filling it.
        waitForCacheUpdate();
        gsValidatedInfo.clear();
    }

    /**
     * Pre-fetching the "New" sub-menus from opening the menu
     * @param threadDmc current select thread context
     */
    static public void preFetch(ThreadDMContext threadDmc, IProgressMonitor monitor) {
        waitForCacheUpdate();
        // Total work equals the number of show-in types; a type whose validation throws is not
        // counted as worked.
        monitor.beginTask(threadDmc.getBreakpointManagerDMContext().getName(), gsShowInList.length);
        for (Class<?> showIn : gsShowInList) {
            try {
                monitor.subTask("validating " + showIn.getSimpleName());
                doGetActiveDebugInfo(showIn, threadDmc);
                monitor.worked(1);
            } catch (Exception e) {
                // ignore any exception and continue
            }
        }
    }

    /**
     * Get NewBreakpointInfo for the current active thread
     * @param showInType show in type used to retrieve the NewBreakpointInfo list
     * @return NewBreakpointInfo for the current active thread
     */
    static public NewBreakpointInfo[] getActiveDebugInfo(Class<?> showInType) {
        ThreadDMContext threadDmc = DebugUIUtils.getActiveDebugThreadDMContext();
        return doGetActiveDebugInfo(showInType, threadDmc);
    }

    static private synchronized NewBreakpointInfo[] doGetActiveDebugInfo(Class<?> showInType, ThreadDMContext threadDmc) {
        waitForCacheUpdate();
        // Marks the cache busy so clearValidatedCache, preFetch and other calls wait until this
        // validation finishes.
        gsUpdatingCache = true;
        try {
            ArrayList<NewBreakpointInfo> ret = new ArrayList<NewBreakpointInfo>();
    
            // if there is no thread context
            // display default context menu
            if (threadDmc == null) {
                ret.add(getBreakpointViewDefaultInfo());
            } else {
                NewBreakpointInfo[] infos = getShowInInfo(showInType);
                if (infos.length > 0) {
                    try {
                        IDspTask task = threadDmc.getTask();
    
                        int familyId = task.getProcessorInfo().getTargetFamilyID();
                        int subFamilyId = task.getProcessorInfo().getTargetSubFamilyID();
                        int rev = task.getProcessorInfo().getTargetRev();
                        int type = task.getProcessorInfo().getTargetType();
    
                        for (NewBreakpointInfo info : infos) {
                            // A cached false hides the info without re-running the target, type
                            // and property checks.
                            Boolean validatedResult = getValidationCache(threadDmc, info);
                            if (validatedResult != null) {
                                if (validatedResult) {
                                    ret.add(info);
                                }
                            } else if (isTargetSupported(info, familyId, subFamilyId,
                                                                rev, type) &&
                                    isBreakpointTypeSupported(info, task) &&
                                    isBreakpointPropertiesExist(info, task, threadDmc)) {
                                addValidationCache(threadDmc, info, true);
                                ret.add(info);
                            } else if (threadDmc.getExecutionDMContext().isConnected()) {
                                // if status is connected but cannot find the infos, cache it
                                // if not connected, it might caused by get some async action
                                addValidationCache(threadDmc, info, false);
                            }
                        }
                    } catch (IDisposable.DisposedObjectAccessException e) {
                        // target just be disconnected
                        ret.clear();
                        ret.add(getBreakpointViewDefaultInfo());
                    }
                } else {
                    ret.add(getBreakpointViewDefaultInfo());
                }
            }
    
            return ret.toArray(new NewBreakpointInfo[ret.size()]);
        } catch (XPCOMException e) {
            // A single-element array; the element is null when no info is marked default.
            return new NewBreakpointInfo[] { getBreakpointViewDefaultInfo()};
        } finally {
            // Runs on every exit path, including exceptions, so waiters never spin forever on a
            // thrown error.
            gsUpdatingCache = false;
        }
    }

    /**
     * Get the first default NewBreakpointInfo for the Breakpoint View
     * @return default NewBreakpointInfo for the Breakpoint View
     */
    static public NewBreakpointInfo getBreakpointViewDefaultInfo() {
        if (gsDefaultInfo == null) {
            NewBreakpointInfo[] allInfos = getAllInfo();
            for (NewBreakpointInfo info : allInfos) {
                if (info.getDefault()) {
                    gsDefaultInfo = info;
                    break;
                }
            }
        }
        return gsDefaultInfo;
    }
}
