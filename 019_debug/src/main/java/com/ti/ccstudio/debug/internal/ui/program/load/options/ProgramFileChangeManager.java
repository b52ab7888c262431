/*
 * Watches the files of the program modules loaded in debug sessions, and reloads them when they
 * change on disk. On each ModulesChangedDMEvent, one listener per thread context is created or
 * reset. It registers the file of every module that has a non-empty path in a shared map from path
 * to FileInfo. The workspace resource listener is added when that map gets its first entry and
 * removed when it becomes empty. resourceChanged compares on-disk timestamps with the recorded
 * ones, applies the ignore counter and the reload preference, and hands each changed path to its
 * listeners. AppTerminatedEvent shuts down every listener of the ending session.
 */
package com.ti.ccstudio.debug.internal.ui.program.load.options;

import com.ti.ccstudio.debug.internal.ui.CCSDebugUIDelegate;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ModuleDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.service.data.ModuleDMData;
import com.ti.ccstudio.debug.service.events.AppTerminatedEvent;
import com.ti.ccstudio.debug.service.events.ModulesChangedDMEvent;
import com.ti.ccstudio.debug.ui.CCSDebugUIPlugin;
import com.ti.ccstudio.debug.ui.internal.CCSSessionListener;
import com.ti.ccstudio.debug.ui.internal.ICCSDsfSessionListener;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;

public class ProgramFileChangeManager implements IResourceChangeListener, ICCSDsfSessionListener
{
    /**
     * Constructed with this manager; init and shutdown only forward to it.
     */
    CCSSessionListener sessionListener;

    /**
     * Ties one thread context to the files it registered; the same object sits in each FileInfo
     * listener set, so removeListener can find and drop all of its entries by identity.
     */
    private class ProgramFileChangeListener
    {
        private ThreadDMContext threadDMContext;

        ProgramFileChangeListener(ThreadDMContext ctx)
        {
            threadDMContext = ctx;
        }

        /**
         * The session is looked up from the context's id at call time, and nothing happens if it
         * no longer exists; the reload itself is posted to the session's executor, and a rejection
         * after shutdown is swallowed.
         */
        public void reloadChangedFile(final String path)
        {
            final DsfSession session = DsfSession.getSession(threadDMContext.getSessionId());
            if (session == null) {
                return;
            }

            try {
                session.getExecutor().execute(new Runnable() {

                    @Override
                    public void run()
                    {
                        // The session may end between posting and running, so isActive is checked
                        // again on the executor.
                        if (session == null || !session.isActive()) {
                            return;
                        }

                        // The request monitor has no parent, so the reload's outcome is not
                        // observed here.
                        threadDMContext.reloadProgramOrSymbols(path, new RequestMonitor(
                            session.getExecutor(), null));
                    }

                });
            }
            catch (RejectedExecutionException e) {
                // There was an exception while trying to run this code. This is expected when the
                // session has shutdown.
            }
        }

        /**
         * Removing first and then re-adding makes the registration match the current module list;
         * files of modules that are gone lose this listener. If the map empties in between,
         * workspace listening stops and is restarted by the first addFile.
         */
        void reset()
        {
            removeListener(this);

            ModuleDMContext[] modules = threadDMContext.getModulesDMContext().getModuleContexts();

            for (ModuleDMContext module : modules) {
                ModuleDMData moduleDMData = module.getModuleDMData();
                if (moduleDMData == null) {
                    continue;
                }

                String fullPath = moduleDMData.getFile();
                // Modules without a file path cannot be watched and are skipped.
                if (fullPath == null || fullPath.length() <= 0) {
                    continue;
                }

                addFile(this, fullPath);
            }
        }

        /**
         * Unregisters from every file without adding any back.
         */
        void shutdown()
        {
            removeListener(this);
        }
    }

    /**
     * Keyed by session id, then by thread context, so there is at most one listener per thread
     * context in each session.
     */
    HashMap<String, HashMap<ThreadDMContext, ProgramFileChangeListener>> listeners;

    public ProgramFileChangeManager()
    {
        listeners = new HashMap<String, HashMap<ThreadDMContext, ProgramFileChangeListener>>();
        sessionListener = new CCSSessionListener(this);
    }

    public void init()
    {
        sessionListener.init();
    }

    public void shutdown()
    {
        sessionListener.shutdown();
    }

    /**
     * Holds the listeners of one watched path and the last-modified time seen for it.
     */
    class FileInfo
    {
        HashSet<ProgramFileChangeListener> listeners;
        long timeStamp;

        FileInfo(ProgramFileChangeListener listener, long timeStamp)
        {
            listeners = new HashSet<ProgramFileChangeListener>();
            listeners.add(listener);
            this.timeStamp = timeStamp;
        }

        /**
         * Copies the listener set so that a snapshot taken under the map lock can be iterated
         * after the lock is released.
         */
        FileInfo(FileInfo f)
        {
            listeners = new HashSet<ProgramFileChangeListener>();
            Iterator<ProgramFileChangeListener> iterator = f.listeners.iterator();
            while (iterator.hasNext()) {
                listeners.add(iterator.next());
            }

            timeStamp = f.timeStamp;
        }
    }

    /**
     * Keys are OS-form paths; every access synchronizes on the map itself, and its emptiness
     * decides whether the workspace listener is registered.
     */
    HashMap<String, FileInfo> map = new HashMap<String, FileInfo>();

    /**
     * The path is converted to OS form so it matches the keys built from resource locations in
     * resourceChanged. For a path already present, only the listener is added (a HashSet ignores
     * duplicates) and the stored timestamp is kept.
     */
    public void addFile(ProgramFileChangeListener listener, String path)
    {
        path = new Path(path).toOSString();

        boolean startListenning = false;
        // Read outside the lock; File.lastModified returns 0 for a missing file, so the file
        // counts as changed as soon as it appears with a later time.
        long timeStamp = new File(path).lastModified();
        synchronized (map) {
            // Computed before the put, so only the first entry starts workspace listening, and
            // that happens outside the lock.
            startListenning = (map.size() == 0);

            FileInfo info = map.get(path);
            if (info == null) {
                info = new FileInfo(listener, timeStamp);
                map.put(path, info);
            }
            else {
                info.listeners.add(listener);
            }
        }

        if (startListenning) {
            startListenToWorkspaceChanges();
        }
    }

    /**
     * Walks every entry, because one listener may be registered for several paths; entries left
     * with no listeners are removed through the iterator.
     */
    public void removeListener(ProgramFileChangeListener listener)
    {
        boolean stopListenning = false;

        synchronized (map) {
            Iterator<Entry<String, FileInfo>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, FileInfo> pairs = it.next();
                FileInfo info = pairs.getValue();

                info.listeners.remove(listener);
                if (info.listeners.size() == 0) {
                    // no listeners listening to this program.
                    it.remove(); // avoids a ConcurrentModificationException
                }
            }

            stopListenning = (map.size() == 0);
        }

        if (stopListenning) {
            stopListenToWorkspaceChanges();
        }
    }

    /**
     * Nesting counter: changes are ignored while it is above zero, so each beginIgnoringChanges
     * needs a matching endIgnoringChanges.
     */
    int ignoreChangeCount = 0;
    Object ignoreChangeLock = new Object();

    public void beginIgnoringChanges()
    {
        synchronized (ignoreChangeLock) {
            ignoreChangeCount++;
        }
    }

    public void endIgnoringChanges()
    {
        synchronized (ignoreChangeLock) {
            ignoreChangeCount--;
        }
    }

    private boolean isIgnoringChanges()
    {
        boolean ignore = false;

        synchronized (ignoreChangeLock) {
            ignore = ignoreChangeCount > 0;
        }

        return ignore;
    }

    void startListenToWorkspaceChanges()
    {
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
            IResourceChangeEvent.POST_CHANGE);
    }

    void stopListenToWorkspaceChanges()
    {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    }

    /**
     * Timestamps are updated under the lock before the ignore check. A change made while ignoring
     * is therefore absorbed and not reported later. Example: recorded 1000, file now 2000; the
     * stored value becomes 2000 and a snapshot is added to the changed map. A later event with the
     * file still at 2000 reports nothing.
     */
    public void resourceChanged(final IResourceChangeEvent event)
    {
        final HashMap<String, FileInfo> changed = new HashMap<String, FileInfo>();

        synchronized (map) {
            IResourceDelta delta = event.getDelta();
            try {
                delta.accept(new IResourceDeltaVisitor() {
                    public boolean visit(IResourceDelta delta) throws CoreException
                    {
                        // the resource for this element
                        IResource res = delta.getResource();
                        // Returning true keeps the visitor descending into child deltas.
                        if (res == null) {
                            return true;
                        }

                        IPath location = res.getLocation();
                        if (location == null) {
                            return true;
                        }
                        String locString = location.toOSString();
                        FileInfo info = map.get(locString);
                        if (info != null) {
                            File file = new File(locString);
                            long latestTimeStamp = file.lastModified();
                            // Only a strictly newer time counts, so a resource delta with no
                            // content change produces no reload.
                            if (latestTimeStamp > info.timeStamp) {
                                info.timeStamp = latestTimeStamp;
                                changed.put(locString, new FileInfo(info));
                            }
                        }

                        return true;
                    }
                });
            }
            catch (CoreException e) {
            }
        }

        // Reached only after the timestamps were updated.
        if (isIgnoringChanges()) {
            return;
        }

        if (changed.isEmpty()) {
            return;
        }

        final IPreferenceStore store = CCSDebugUIPlugin.getDefault().getPreferenceStore();
        // "never" stops here, "prompt" asks first, and any other value reloads without asking.
        String option = store.getString("RELOAD_PROGRAM_IF_CHANGED");

        if (option.equals("never")) {
            return;
        }

        // Joins the file names and then drops the trailing comma; e.g. two changed paths ending in
        // a.out and b.out give "a.out,b.out". The map is non-empty here, so the substring is safe.
        boolean multiple = changed.size() > 1;
        String fileStr = "";
        Iterator<String> itPaths = changed.keySet().iterator();
        while (itPaths.hasNext()) {
            String path = itPaths.next();
            String fileName = new Path(path).lastSegment();
            fileStr += fileName + ",";
        }
        fileStr = fileStr.substring(0, fileStr.length() - 1);

        String msg = multiple ? "Files that you are debugging (" + fileStr
            + ") have been modified.\n\n" + "Do you want to reload these files?"
            : "A file that you are debugging (" + fileStr + ") has been modified.\n\n"
                + "Do you want to reload this file?";

        if (option.equals("prompt")) {
            // The store and the preference key are passed with the question; a negative answer
            // abandons every reload for this event.
            boolean result = CCSDebugUIDelegate.INSTANCE.openYesNoQuestion(
                "Reload the program automatically", msg, null, false, // toggle state
                null, // message displayed when toggled
                store, "RELOAD_PROGRAM_IF_CHANGED");

            if (!result) {
                return;
            }
        }

        // Each changed path goes to every listener in its snapshot, and each listener posts its
        // own reload to its session.
        Iterator<Entry<String, FileInfo>> it = changed.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, FileInfo> pairs = it.next();
            String path = pairs.getKey();
            FileInfo info = pairs.getValue();

            Iterator<ProgramFileChangeListener> iterator = info.listeners.iterator();
            while (iterator.hasNext()) {
                ProgramFileChangeListener listener = iterator.next();
                listener.reloadChangedFile(path);
            }
        }

        return;
    }

    @Override
    public void connectToSession(DsfSession session)
    {
        // Registers this object for the session's service events, so the handleEvent methods below
        // receive them.
        session.addServiceEventListener(this, null);
    }

    @Override
    public void disconnectFromSession(DsfSession session)
    {
        // Removal is posted to the session's executor and checks isActive there again; a rejection
        // after shutdown is ignored.
        if (session != null && session.isActive()) {
            try {
                session.getExecutor().execute(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (session.isActive()) {
                            session.removeServiceEventListener(ProgramFileChangeManager.this);
                        }
                    }
                });
            }
            catch (RejectedExecutionException e) {
                // There was an exception while trying to run this code. This is expected when the
                // session has shutdown.
            }
        }
    }

    @DsfServiceEventHandler
    public void handleEvent(AppTerminatedEvent event)
    {
        // The event's context is cast to ApplicationDMContext to get the session id.
        String sessionId = ((ApplicationDMContext) event.getDMContext()).getSessionId();

        // The whole per-session map is removed, and each listener then unregisters its files,
        // which can stop workspace listening.
        HashMap<ThreadDMContext, ProgramFileChangeListener> listenerMap = listeners.remove(
            sessionId);

        if (listenerMap != null) {
            Set<Entry<ThreadDMContext, ProgramFileChangeListener>> set = listenerMap.entrySet();
            for (Map.Entry<ThreadDMContext, ProgramFileChangeListener> entry : set) {
                ProgramFileChangeListener listener = entry.getValue();
                listener.shutdown();
            }
        }
    }

    @DsfServiceEventHandler
    public void handleEvent(ModulesChangedDMEvent event)
    {
        ThreadDMContext ctx = DMContexts.getAncestorOfType(event.getDMContext(),
            ThreadDMContext.class);
        // Module events without a thread context ancestor are ignored.
        if (ctx == null) {
            return;
        }

        String sessionId = ctx.getSessionId();

        HashMap<ThreadDMContext, ProgramFileChangeListener> listenerMap = listeners.get(sessionId);
        if (listenerMap == null) {
            listenerMap = new HashMap<ThreadDMContext, ProgramFileChangeListener>();
            listeners.put(sessionId, listenerMap);
        }

        ProgramFileChangeListener listener = listenerMap.get(ctx);
        // An existing listener only needs its file set refreshed to the new module list.
        if (listener != null) {
            listener.reset();
            return;
        }

        // A new listener is stored here and registers the files of the current modules right away.
        listener = new ProgramFileChangeListener(ctx);
        listenerMap.put(ctx, listener);
        listener.reset();
    }
}
