/*
 * Watches workspace POST_CHANGE deltas for files with the system setup extension and forwards them
 * to registered ISystemSetupResourceListener instances. Each matching delta is handled in its own
 * system job. The job reports a content change, then turns REMOVED and ADDED deltas into removed,
 * added or moved notifications. A move arrives as two deltas, so the four move fields, guarded by
 * moveLock, collect both halves; notifyMoved fires once both are present and then clears them.
 * notifyCreating sets a flag that only notifyCreated clears, and notifyAdded waits while it is
 * set, so the two must be called in that order or added notifications stall.
 */
package com.ti.ccstudio.system.setup.ui;

import com.ti.ccstudio.system.setup.DefaultSystemSetupGenerator;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * 
 * Monitor using IResourceChangeListener for changes in resources (workspace-relative only).
 * Listeners can be added to receive deltas for 'system setup' resources.
 * 
 */
public class SystemSetupResourceMonitor implements IResourceChangeListener {

    /**
     * Listeners are kept in registration order. The notify methods iterate this list while holding
     * its monitor and call each listener in turn.
     */
    ArrayList<ISystemSetupResourceListener> fListener = new ArrayList<ISystemSetupResourceListener>();

    /**
     * Set by notifyCreating and cleared by notifyCreated; notifyAdded polls it.
     */
    boolean creatingResource = false;
    /**
     * Half-collected move state: storeDelta fills either the from pair or the to pair, and
     * notifyMoved sets all four fields back to null.
     */
    IProject fromProj = null;
    private IProject toProj = null;
    IPath movedFromPath = null;
    IPath movedToPath = null;
    /**
     * Each matching delta runs in its own job, so two jobs can reach the move fields at once. This
     * lock covers storing a half and deciding whether to notify.
     */
    private final Object moveLock = new Object();

    /**
     * Only POST_CHANGE events are requested, which arrive after the workspace has applied a
     * change.
     */
    public SystemSetupResourceMonitor() {
        // @see IResourceChangeEvent for types of events
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
                IResourceChangeEvent.POST_CHANGE);

    }

    /**
     * True once either half of a move has been stored.
     */
    private boolean isMoving() {
        if ((fromProj == null) && (toProj == null) && (movedFromPath == null)
                && (movedToPath == null))
            return false;
        else
            return true;
    }

    /**
     * True only when both halves are present, meaning the move can be reported.
     */
    private boolean doMove() {
        if ((fromProj != null) && (toProj != null) && (movedFromPath != null)
                && (movedToPath != null))
            return true;
        else
            return false;
    }

    /**
     * Example: a REMOVED delta whose moved-to path is /ProjB/cfg/board.ccxml sets toProj to the
     * workspace member ProjB and movedToPath to cfg/board.ccxml. The matching ADDED delta, with
     * moved-from path /ProjA/board.ccxml, fills the other pair. A delta with neither path stores
     * nothing.
     */
    private void storeDelta(IResourceDelta delta) {
        // store relative paths for the move-to-proj/path
        if (delta.getMovedToPath() != null) {
            movedToPath = delta.getMovedToPath().removeFirstSegments(1);
            // The first segment of a workspace path names a project, so the root member found
            // there is cast to IProject.
            toProj = (IProject) ResourcesPlugin.getWorkspace().getRoot()
                    .findMember(delta.getMovedToPath().segment(0));
        }

        else if (delta.getMovedFromPath() != null) {
            movedFromPath = delta.getMovedFromPath().removeFirstSegments(1);
            fromProj = (IProject) ResourcesPlugin.getWorkspace().getRoot()
                    .findMember(delta.getMovedFromPath().segment(0));
        }
    }

    @Override
    public void resourceChanged(IResourceChangeEvent event) {
        if (event.getType() != IResourceChangeEvent.POST_CHANGE)
            return;

        try {

            // Walks the delta tree from the workspace root. Folders and projects return true, so
            // their children are visited as well.
            event.getDelta().accept(new IResourceDeltaVisitor() {

                @Override
                public boolean visit(final IResourceDelta delta) {
                    final IResource resource = delta.getResource();

                    // checking for a file with a CCXML file extension
                    String fileExtension = resource.getFileExtension();

                    // Only files whose extension matches the system setup extension, ignoring
                    // case, are handled.
                    if ((fileExtension != null)
                            && (fileExtension
                                    .equalsIgnoreCase(DefaultSystemSetupGenerator.SYSTEM_SETUP_FILE_EXTENSION)) && (resource.getType() == IResource.FILE)) {
                        // resource is add,remove,moved,changed in posted job

                        new Job("Resource Poster") { //$NON-NLS-1$
                            {
                                // A system job is not shown to the user in progress views.
                                setSystem(true);
                            }

                            @Override
                            protected IStatus run(IProgressMonitor monitor) {
                                IProject project = resource.getProject();
                                // Every kind of delta, ADDED and REMOVED included, first produces
                                // a changed notification unless its flags are exactly MARKERS.
                                // Because of that exclusion, marker writes such as those made by
                                // SystemSetupResourceListener are not reported as changes again.
                                IPath path = resource.getProjectRelativePath();
                                // marker-only changes are not reported as content changes
                                if (delta.getFlags() != IResourceDelta.MARKERS)
                                    notifyChanged(project, path);
                                // With no move in progress, a REMOVED delta is a plain removal;
                                // otherwise its half is stored. Whichever of the two move jobs
                                // runs first stores its half and reports nothing. The second
                                // completes the pair, so doMove becomes true and notifyMoved
                                // fires.
                                synchronized (moveLock) {
                                if (delta.getKind() == IResourceDelta.REMOVED) {
                                    storeDelta(delta);
                                    if (!isMoving())
                                        notifyRemoved(project, path);
                                    else if (doMove()) {
                                        // resource move (across or within
                                        // projects that contain ccxml files)
                                        notifyMoved(fromProj, toProj, movedFromPath, movedToPath);
                                    }

                                } else if (delta.getKind() == IResourceDelta.ADDED) {
                                    // ADDED deltas are handled the same way: a moved-from path
                                    // supplies the from pair, and a plain addition goes to
                                    // notifyAdded, which may block while a creation is in
                                    // progress.
                                    storeDelta(delta);
                                    if (!isMoving())
                                        notifyAdded(project, path);
                                    else if (doMove()) {
                                        // resource move (across or within
                                        // projects that contain ccxml files)
                                        notifyMoved(fromProj, toProj, movedFromPath, movedToPath);
                                    }

                                }
                                }
                                return Status.OK_STATUS;
                            }
                        }.schedule();

                        // Returning false skips the children of this file.
                        return false; // stop visiting children
                    } else {
                        return true;
                    }

                }
            });
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Adding the same listener twice makes it notified twice, and removeListener drops only the
     * first occurrence.
     */
    public synchronized void addListener(ISystemSetupResourceListener r) {
        fListener.add(r);
    }

    public synchronized void removeListener(ISystemSetupResourceListener r) {
        fListener.remove(r);
    }

    /**
     * Both arguments are unused; only the flag is set, and it stays set until notifyCreated runs.
     */
    public void notifyCreating(IProject p, IPath resourcePath) {
        creatingResource = true;

    }

    /**
     * The flag is cleared only after every listener's resourceCreated has returned, so notifyAdded
     * cannot continue before then. An exception from one listener is dropped and the remaining
     * listeners are still called.
     */
    public void notifyCreated(IProject p, IPath resourcePath) {
        synchronized (fListener) {
            for (ISystemSetupResourceListener l : fListener) {
                try {
                    l.resourceCreated(p, resourcePath); // @see
                                                        // ISystemSetupResourceListener.resourceCreated()
                } catch (Exception ex) {
                    // ignore
                }
            }

            creatingResource = false;
        }

    }

    /**
     * Polls every 100 ms until creatingResource is false. An interrupt is swallowed and polling
     * continues, so this keeps waiting as long as notifyCreated is not called.
     */
    public void notifyAdded(IProject p, IPath resourcePath) {
        // wait for resource to be created before posting the notification
        while (creatingResource) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        } // while

        synchronized (fListener) {
            for (ISystemSetupResourceListener l : fListener) {
                try {
                    l.resourceAdded(p, resourcePath); // @see
                                                      // ISystemSetupResourceListener.resourceAdded()
                } catch (Exception ex) {
                    // ignore
                }
            }
        }
    }

    /**
     * Each listener is called while the list is locked, and a failing listener does not stop the
     * others.
     */
    public void notifyRemoved(IProject p, IPath resourcePath) {
        synchronized (fListener) {
            for (ISystemSetupResourceListener l : fListener) {
                try {
                    l.resourceRemoved(p, resourcePath); // @see
                                                        // ISystemSetupResourceListener.resourceRemoved()
                } catch (Exception ex) {
                    // ignore
                }
            }
        }
    }

    /**
     * The move state is cleared before any listener runs, so the next move starts from empty; this
     * call still passes on the values it received as arguments.
     */
    public void notifyMoved(IProject fromProject, IProject toProject, IPath fromPath, IPath toPath) {
        synchronized (fListener) {
            // reset to initial state
            movedFromPath = null;
            movedToPath = null;
            fromProj = null;
            toProj = null;

            for (ISystemSetupResourceListener l : fListener) {
                try {
                    l.resourceMoved(fromProject, toProject, fromPath, toPath); // @see
                                                                               // ISystemSetupResourceListener.resourceMoved()
                } catch (Exception ex) {
                    // ignore
                }
            }
        }
    }

    /**
     * Called from the delta jobs for every matching delta whose flags are not exactly MARKERS.
     */
    public void notifyChanged(IProject p, IPath resourcePath) {
        synchronized (fListener) {
            for (ISystemSetupResourceListener l : fListener) {
                try {
                    l.resourceChanged(p, resourcePath); // @see
                                                        // ISystemSetupResourceListener.resourceChanged()
                } catch (Exception ex) {
                    // ignore
                }
            }
        }
    }
}
