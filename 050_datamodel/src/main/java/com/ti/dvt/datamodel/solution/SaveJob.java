/*
 * Auto-saves open solutions through a hidden background job that reschedules itself after each
 * run. The delay comes from the "saveInterval" preference (minutes), and a value of zero or less
 * leaves the job unscheduled. Preference changes and changes of the active solution index both
 * cancel the job and schedule it again. The saves themselves are posted to the UI thread. Call
 * terminate before dropping the job, so both listeners are detached.
 */
package com.ti.dvt.datamodel.solution;

import com.ti.dvt.datamodel.ui.RtaPlugin;
import com.ti.dvt.ui.views.ViewManager;

import java.beans.PropertyChangeListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;

public class SaveJob extends Job {
    
    /**
     * Lower bound in milliseconds for the converted preference interval.
     */
    private static final long MIN_SAVE_INTERVAL = 10*1000; // millisecond
    
    /**
     * Written on the UI thread during a save pass and read on the job thread, hence volatile;
     * while it is true, a new pass is not posted.
     */
    volatile boolean saving = false;
    IPropertyChangeListener prefListener;
    PropertyChangeListener propListener;
    
    class PreferenceListener implements IPropertyChangeListener {
        public void propertyChange(PropertyChangeEvent event) {
            String property = event.getProperty();
            if (!property.equals("saveInterval"))
                return;
            if (needSchedule())
                reSchedule();
        }
    }

    class PropListener implements PropertyChangeListener {
        public void propertyChange(java.beans.PropertyChangeEvent evt) {
            String property = evt.getPropertyName();
            if (!property.equals("activeSolIndex"))
                return;
            if (needSchedule())
                reSchedule();
        }
    }

    public SaveJob() {
        super("Solution save");
        // System jobs are not shown in the progress views.
        setSystem(true); // mark as system job
        init();
    }
    
    void init() {
        if (prefListener == null) {
            prefListener = new PreferenceListener();
            RtaPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(prefListener);
        }
        // Schedules immediately, even when no solution is open yet.
        reSchedule();
    }

    void terminate() {
        cancel();
        SolutionManager m = SolutionManager.getDefault();
        if (m!=null && propListener!=null)
            m.removePropertyChangeListener(propListener);
        RtaPlugin p = RtaPlugin.getDefault();
        if (p!=null && prefListener!=null) {
            IPreferenceStore store = p.getPreferenceStore();
            if (store!=null)
                store.removePropertyChangeListener(prefListener);
        }
    }
    
    /**
     * Returns true while any solution is open. Otherwise it registers PropListener, only once, so
     * that creating a solution (which fires "activeSolIndex") restarts the job.
     */
    boolean needSchedule() {
        if (SolutionManager.getDefault().getNumSolution()>0)
            return true;
        
        if (propListener == null) {
            propListener = new PropListener();
            SolutionManager.getDefault().addPropertyChangeListener(propListener);
        }

        return false;
    }
    
    void reSchedule() {
        // Cancelling first replaces a pending run instead of queueing a second one.
        cancel();
        long delay = getSaveInterval();
        if (delay > 0) {
            schedule(delay);
        }
    }
    
    private long getSaveInterval() {    // in milliseconds
        long interval = RtaPlugin.getDefault().getPreferenceStore().getInt("saveInterval");
        if (interval>0) {
            // Preference is in minutes, e.g. 5 gives 5*60*1000 = 300000 ms.
            interval = interval*60*1000;
            return Math.max(interval, MIN_SAVE_INTERVAL);
        }
        // Zero means disabled; reSchedule then leaves the job cancelled.
        return 0;
    }
    
    private void saveSolutions() {
        if (saving) 
            return;

        if (SolutionManager.getDefault().getNumSolution()<1) {
            return;
        }
        // The saves run later on the UI thread; if the display is gone, nothing is saved.
        Display display = RtaPlugin.getDefault().getWorkbench().getDisplay();
        if (display!=null && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                public void run() {
                    saving = true;
                    try {
                    SolutionManager sm = SolutionManager.getDefault();
                    int solCount = sm.getNumSolution();
                    Solution active = sm.getActiveSolution();
                   
                    // Non-active solutions are saved first and the active one last. A solution is
                    // skipped when it is unnamed, its view model reports reloaded, or its
                    // auto-save is off.
                    for(int i = 0; i < solCount; ++i){
                    	Solution sol = sm.getSolution(i);
                    	if(sol != active){
                    		// Skip solutions without a name
                            if(sol != null && sol.getName() != null){
                            	if(!sol.getViewModel().isReloaded()){
                            		if( sol.isAutoSaveEnabled() ){
                            			ViewManager.getDefault().save(sol.getViewModel(), sol.getPath(), 
                            				sol.getName() + Solution.defaultExtension, true);
                            		}
                                }
                            }
                    	}
                    }
                    // Handle active solution
                    if(active != null){
                        if(active.getName() != null){
                            if( !active.getViewModel().isReloaded() ){
                            	if( active.isAutoSaveEnabled() ){
                            		ViewManager.getDefault().save(active.getViewModel(), active.getPath(), 
                            				active.getName() + Solution.defaultExtension, true);
                            	}
                            }                   	
                        }
                    }
                    } finally {
                        // Reset in finally, so a failing save does not block later passes.
                        saving = false;
                    }
               }
            });
        }
    }
    
    public  IStatus run(IProgressMonitor monitor)  {
        // A cancelled monitor skips saving, but rescheduling below still happens.
        IStatus rc = monitor.isCanceled()? Status.CANCEL_STATUS : Status.OK_STATUS;
        if (rc != Status.CANCEL_STATUS){
            saveSolutions();
        }
        // Rescheduling here makes the job repeat. With no solutions open it stops until
        // PropListener or PreferenceListener restarts it.
        if (needSchedule()) {
            reSchedule();
        }
        return rc;
    }
}
