package com.ti.ccstudio.debug.ui;

import com.ti.ccstudio.debug.CCSDebugPlugin;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.memoryserver.enums.EnumMemoryViews;
import com.ti.ccstudio.debug.memoryserver.interfaces.IMemoryServer;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ContainerXDMContext;
import com.ti.ccstudio.debug.service.contexts.FrameDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.data.MemoryPagesDMData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.internal.ui.stringsubstitution.SelectedResourceManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * This class provides some common function in the UI for debugger service.
 */
public class DebugUIUtils
{
    /**
     * Only the active debug context itself is checked: if the selection is a thread or a launch
     * rather than a frame, this returns null. Unlike the other getters, no ancestors are searched
     * and there is no launch fallback.
     */
    public static FrameDMContext getActiveDebugFrameDMContext()
    {
        Object context = DebugUITools.getDebugContext();
        if (context instanceof IDMVMContext)
        {
            IDMContext dmContext = ((IDMVMContext)context).getDMContext();
            if (dmContext instanceof FrameDMContext)
            {
                return (FrameDMContext)dmContext;
            }
        }
        return null;
    }

    /**
     * Returns null when neither the selection's context chain nor a running CCS launch yields a
     * thread.
     */
    public static ThreadDMContext getActiveDebugThreadDMContext()
    {
        return getDMContext(DebugUITools.getDebugContext(), ThreadDMContext.class);
    }

    public static ApplicationDMContext getActiveAppContext()
    {
        return getDMContext(DebugUITools.getDebugContext(), ApplicationDMContext.class);
    }

    /**
     * @return the DSF ThreadDMContext of the given debug context
     */
    public static ThreadDMContext getDebugThreadDMContext(Object debugContext)
    {
        return getDMContext(debugContext, ThreadDMContext.class);
    }

    /**
     * @return an array of all the selected threads
     */
    public static ThreadDMContext[] getDebugThreadDMContexts(Object[] debugContexts)
    {
        // Threads are collected without duplicates, so a thread selected both
        // directly and through its group appears only once.
        ArrayList<ThreadDMContext> threadCtxs = new ArrayList<ThreadDMContext>();
        // Entries that are not IAdaptable are skipped. An empty input gives an empty array, never
        // null.
        for (Object debugObj : debugContexts)
        {
            if (debugObj instanceof IAdaptable)
            {
                IAdaptable debugContext = (IAdaptable)debugObj;
                ThreadDMContext threadCtx = getDMContext(debugContext, ThreadDMContext.class);
                if (threadCtx != null)
                {
                    // Duplicates are removed with a linear list scan, which keeps threads in order
                    // of first appearance.
                    if (!threadCtxs.contains(threadCtx))
                    {
                        threadCtxs.add(threadCtx);
                    }
                }
                // The container lookup also searches ancestors, so a selection under a container
                // adds all of that container's visible threads, even when a thread was already
                // found above.
                ContainerXDMContext groupCtx = getDMContext(debugContext, ContainerXDMContext.class);
                if (groupCtx != null)
                {
                    for (ThreadDMContext loopCtx : groupCtx.getVisibleThreads())
                    {
                        if (!threadCtxs.contains(loopCtx))
                        {
                            threadCtxs.add(loopCtx);
                        }
                    }
                }
            }
        }
        return threadCtxs.toArray(new ThreadDMContext[threadCtxs.size()]);
    }

    /**
     * @return an array of all the selected threads.
     * 
     *         Caller must be on a UI Thread.
     */
    public static ThreadDMContext[] getDebugThreadDMContexts() throws CoreException
    {
        // A hard check is needed because getDebugContexts only asserts, and asserts are off unless
        // the JVM runs with -ea.
        if (Display.getDefault().getThread() != Thread.currentThread())
        {
            throw CCSDebugPlugin.createCoreException(IStatus.ERROR, -1, "Caller must be on a UI Thread.");
        }
        return getDebugThreadDMContexts(getDebugContexts());
    }

    /**
     * Delivers an array of all the selected threads to the given request monitor.
     */
    public static void getDebugThreadDMContexts(final DataRequestMonitor<ThreadDMContext[]> drm)
    {
        // Callable from any thread because the work is posted to the UI thread. The monitor is
        // completed later, after this method returns.
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                try
                {
                    drm.setData(getDebugThreadDMContexts());
                }
                catch (CoreException e)
                {
                    CCSDebugPlugin.failRequest(drm, -1, e.getMessage(), e);
                }
                // Runs on both the success and failure paths, so the monitor is always completed
                // exactly once.
                drm.done();
            }
        });
    }

    /**
     * @return a map of all of the applications that the user selected right now and a list of the
     *         selected threads that are expressly in a given application context. Threads that are
     *         not expressly in some application context (for instance the stateless thread, or no
     *         threads at all when that app is at a disconnected state) are omitted from this list.
     * 
     *         Caller must be on a UI Thread.
     */
    public static Map<ApplicationDMContext, Set<ThreadDMContext>> getSelectedAppAndThreadContexts()
            throws CoreException
    {
        // Same hard UI-thread check as getDebugThreadDMContexts().
        if (Display.getDefault().getThread() != Thread.currentThread())
        {
            throw CCSDebugPlugin.createCoreException(IStatus.ERROR, -1, "Caller must be on a UI Thread.");
        }
        Map<ApplicationDMContext, Set<ThreadDMContext>> ret = new HashMap<ApplicationDMContext, Set<ThreadDMContext>>();
        // Selected items with no application context are dropped entirely. They never appear as
        // keys.
        for (IAdaptable debugContext : getDebugContexts())
        {
            ApplicationDMContext appCtx = getDMContext(debugContext, ApplicationDMContext.class);
            if (appCtx != null)
            {
                // Several selected items from the same application merge into one set. A key can
                // map to an empty set when no thread resolves for it.
                Set<ThreadDMContext> threads = ret.get(appCtx);
                if (threads == null)
                {
                    threads = new HashSet<ThreadDMContext>();
                    ret.put(appCtx, threads);
                }

                // Here a container's threads are added only when no thread was found for the item.
                // Selecting one thread inside a container adds just that thread.
                ThreadDMContext threadCtx = getDMContext(debugContext, ThreadDMContext.class);
                if (threadCtx != null)
                {
                    threads.add(threadCtx);
                }
                else
                {
                    ContainerXDMContext contanerCtx = getDMContext(debugContext,
                            ContainerXDMContext.class);
                    if (contanerCtx != null)
                    {
                        ThreadDMContext[] allChildren = contanerCtx.getVisibleThreads();
                        for (ThreadDMContext child : allChildren)
                        {
                            threads.add(child);
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Delivers to the given request monitor a map of all of the applications that the user
     * selected right now and a list of the selected threads that are expressly in a given
     * application context. Threads that are not expressly in some application context (for
     * instance the stateless thread, or no threads at all when that app is at a disconnected
     * state) are omitted from this list.
     */
    public static void getSelectedAppThreadContexts(
            final DataRequestMonitor<Map<ApplicationDMContext, Set<ThreadDMContext>>> drm)
    {
        // Posted to the UI thread so it can be called from any thread. done() runs after either
        // setData or failRequest.
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                try
                {
                    drm.setData(getSelectedAppAndThreadContexts());
                }
                catch (CoreException e)
                {
                    CCSDebugPlugin.failRequest(drm, -1, e.getMessage(), e);
                }
                drm.done();
            }
        });
    }

    /**
     * Finds the context of the given type for a debug selection, falling back to the
     * application context held by a CCS launch.
     */
    private static <V extends IDMContext> V getDMContext(Object context, Class<V> ancestorType)
    {
        // DMContexts.getAncestorOfType returns the context itself when it already matches. So a
        // selected thread answers a thread request directly.
        V requestedContext = null;

        if (context instanceof IDMVMContext)
        {
            // Dsf debug selection has a dmc
            IDMContext dmContext = ((IDMVMContext)context).getDMContext();
            requestedContext = DMContexts.getAncestorOfType(dmContext, ancestorType);
        }

        // If a context of the requested type wasn't found, the debug selection
        // could be the launch itself. If the launch isn't terminated then there
        // is information in the CCS Launch that can help us out.
        if (requestedContext == null && context instanceof CCSLaunch)
        {
            CCSLaunch launch = (CCSLaunch)context;
            // A terminated launch gives nothing, even if it still holds an application context.
            if (!launch.isTerminated())
            {
                ApplicationDMContext appContext = launch.getApplicationDMContext();
                if (appContext != null)
                {
                    // If they are asking for the app and we have it then this is easy
                    if (ancestorType.isAssignableFrom(ApplicationDMContext.class))
                    {
                        requestedContext = (V)appContext;
                    }
                    // If they are asking for the thread then it needs to be the
                    // only visible one in the app context or we cannot find it.
                    else if (ancestorType.isAssignableFrom(ThreadDMContext.class))
                    {
                        // Any type other than the application or thread types, or their
                        // supertypes, yields null from a launch.
                        requestedContext = (V)appContext.getTheOnlyVisibleThread();
                    }
                }
            }
        }

        return requestedContext;
    }

    /**
     * @return the current selection in the UI represented by an array of IAdaptable debug
     *         contexts.
     */
    public static IAdaptable[] getDebugContexts()
    {
        // Enforced only when assertions are enabled. The public wrappers that need a guarantee
        // throw instead.
        assert (Display.getDefault().getThread() == Thread.currentThread());

        final IWorkbenchWindow activeWindow = SelectedResourceManager.getDefault()
                .getActiveWindow();
        // No active window gives an empty array, never null.
        if (activeWindow != null)
        {
            final ISelection activeContext = DebugUITools.getDebugContextManager()
                    .getContextService(activeWindow).getActiveContext();
            if (activeContext instanceof IStructuredSelection)
            {
                final IStructuredSelection selection = (IStructuredSelection)activeContext;
                if (!selection.isEmpty())
                {
                    final ArrayList<Object> debugContexts = new ArrayList<Object>();
                    // Non-adaptable elements are dropped, so a non-empty selection can still give
                    // an empty array.
                    for (Object e : selection.toArray())
                    {
                        if (e instanceof IAdaptable)
                        {
                            debugContexts.add(e);
                        }
                    }
                    return debugContexts.toArray(new IAdaptable[debugContexts.size()]);
                }
            }
        }
        return new IAdaptable[0];
    }

    /**
     * Utility to generate an error popup dialog with provided message
     * 
     * @param message the error message to display to the user
     */
    public static void generateErrorDialog(String message)
    {
        // JFace dialogs must be created on the UI thread. open() blocks until the user closes this
        // modal dialog.
        MessageDialog messageDialog = new MessageDialog(PlatformUI.getWorkbench().getDisplay()
                .getActiveShell(), "Error", null, message, MessageDialog.ERROR,
                new String[] { "OK" }, 0);
        messageDialog.open();
    }

    /**
     * @return the CCS preference page ID for debug general settings
     */
    public static String getDebugPreferenceID()
    {
        return "com.ti.ccstudio.debug.ui.GeneralDebugPreferencePage";
    }

    /**
     * @param context the debugger selection
     * @param pageNumber the zero based page number for the data
     * 
     * @return the word size of the page
     */
    public static int getWordSize(Object context, int pageNumber)
    {
        // Falls back to 1 when no thread is found or it has no page data.
        MemoryPagesDMData memoryData = null;
        ThreadDMContext tdm = getDMContext(context, ThreadDMContext.class);
        if (tdm != null)
        {
            memoryData = tdm.getMemoryPagesDMData();
        }
        if (memoryData != null)
        {
            // The page number is narrowed to short, so values above 32767 wrap; for example, 32768
            // becomes -32768.
            return memoryData.getWordSize((short)pageNumber);
        }
        return 1;
    }

    /**
     * @param context the debugger selection
     * @param pageNumber the zero based page number for the data
     * 
     * @return the address size of the page in number of bits
     */
    public static int getAddressSizeInBits(Object context, int pageNumber)
    {
        return getAddressSizeInBits(context, pageNumber, EnumMemoryViews.CPU_MEMORY_VIEW);
    }

    /**
     * @param context the debugger selection
     * @param pageNumber the zero based page number for the data
     * @param view the addressing view
     * 
     * @return the address size of the page in number of bits
     */
    public static int getAddressSizeInBits(Object context, int pageNumber, EnumMemoryViews view)
    {
        ThreadDMContext tdm = getDMContext(context, ThreadDMContext.class);
        if (tdm != null)
        {
            IMemoryServer server = tdm.getMemoryDMContext().getMemoryServer();
            if (server != null)
            {
                // Narrowed to short like getWordSize. When there is no thread or memory server, 32
                // bits is assumed.
                return server.getMaxAddressBusWidth((short)pageNumber, view);
            }
        }
        return 32;
    }

    /**
     * @param context the debugger selection
     * 
     * @return the names associated with pages in the selected debug context.
     */
    public static String[] getMemoryPageNames(Object context)
    {
        ThreadDMContext tdm = getDMContext(context, ThreadDMContext.class);
        if (tdm != null)
        {
            // With no thread this returns an empty array rather than null.
            return tdm.getMemorySpaces();
        }
        return new String[0];
    }

    /**
     * @param context the debugger selection
     * @param pageNumber the zero based page number
     * 
     * @return the name of a page associated with the same core as the selected debug context.
     */
    public static String getMemoryPageName(Object context, int pageNumber)
    {
        ThreadDMContext tdm = getDMContext(context, ThreadDMContext.class);
        if (tdm != null)
        {
            // With no thread this returns "", not null.
            return tdm.getMemoryPageName(pageNumber);
        }
        return "";
    }

    /**
     * @param context the debugger selection
     * @param pageName the name of a page associated with the same core as the selected debug
     *            context
     * 
     * @return the number of a page associated with the same core as the selected debug context.
     */
    public static int getMemoryPageNumber(Object context, String pageName)
    {
        ThreadDMContext tdm = getDMContext(context, ThreadDMContext.class);
        if (tdm != null)
        {
            // With no thread this returns 0, which cannot be told apart from page 0.
            return tdm.getMemoryPageIndex(pageName);
        }
        return 0;
    }

    /**
     * @param context the debugger selection
     * @param pageNumber the zero based page number
     * 
     * @return the addressable size on particular page
     */
    public static int getAddressableSize(Object context, int pageNumber)
    {
        MemoryPagesDMData memoryData = null;
        ThreadDMContext tdm = getDMContext(context, ThreadDMContext.class);
        if (tdm != null)
        {
            memoryData = tdm.getMemoryPagesDMData();
        }
        if (memoryData != null)
        {
            // Unlike getWordSize, the page number is passed as an int. The default is again 1.
            return memoryData.getAddressableSize(pageNumber);
        }
        return 1;
    }
}
