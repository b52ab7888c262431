/*
 * Exposes the profile configurations view to scripts: configurations are found by name among the
 * profile model system's elements, the active one is read and switched in the launch history kept
 * for the current task, and the current task's activities are listed, enabled, disabled or
 * queried. The activity calls check the configuration only to confirm that its target type equals
 * the current task's target type; the activities themselves always come from ProfileUtil. Each
 * error path hands a message or cause to UIScripting.throwException and rewraps whatever that
 * throws as a ScriptingException with code 9000.
 */
package com.ti.dvt.scripting.views;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.control.IControl;
import com.ti.ccstudio.scripting.ui.view.IView;
import com.ti.ccstudio.scripting.ui.view.impl.View;
import com.ti.debug.engine.IActivity;
import com.ti.debug.engine.IActivityProvider;
import com.ti.dvt.control.engine.types.properties.util.Pair;
import com.ti.dvt.profile.AClass;
import com.ti.dvt.profile.LaunchHistory;
import com.ti.dvt.profile.LaunchHistorySystem;
import com.ti.dvt.profile.Model;
import com.ti.dvt.profile.ModelSystem;
import com.ti.dvt.profile.ProfileUtil;

import java.util.ArrayList;

import org.eclipse.ui.IViewPart;

/**
 * ProfilingService.createView builds one of these when a part's view site id equals ID, so scripts
 * reach this wrapper only for that view.
 */
public class ProfileSetupView extends View implements IView {
    /**
     * ProfilingService also compares requested view ids against this constant to decide whether it
     * opens the view itself on the workbench page.
     */
    public static final String ID = "com.ti.dvt.profile.views.ConfigurationsView";

    /**
     * The window handed to the superclass is built from the same part, so the wrapper never needs
     * the caller's window.
     */
    public ProfileSetupView(IViewPart viewPart) {
        super(viewPart, ID, new WorkbenchWindow(viewPart));
    }

    /**
     * Activation goes through the launch history for the task's full name, so the change applies
     * to the current task only.
     */
    public void activateConfiguration(String cfgName) throws ScriptingException {
        UIScripting.log();

        // A null name and an unknown name both yield null here; the else branch below tells them
        // apart only to choose the error message.
        Model m = getModel(cfgName);
        if (m != null ) {
            String taskName = ProfileUtil.getTaskFullName();
            LaunchHistorySystem hs = getLaunchHistorySystem();
            LaunchHistory h = hs.getHistory(taskName);
            h.changeActive(cfgName);
        } else {
            // Both branches report through UIScripting.throwException, and anything it throws,
            // checked or not, reaches the script as a ScriptingException with code 9000.
            if (cfgName == null) {
                try {
                    UIScripting.throwException("activateConfiguration() cannot activate: input name is null");
                } catch (Throwable e) {
                    throw new ScriptingException(9000, e);
                }
            }else {
                try {
                    UIScripting.throwException(
                            "activateConfiguration() cannot activate "
                            +cfgName
                            +" : not found");
                } catch (Throwable e) {
                    throw new ScriptingException(9000, e);
                }
            }
        }
    }

    /**
     * Reads the same per-task history that activateConfiguration changes, so it returns whatever
     * that history holds as active, which need not be a configuration this view set.
     */
    public String getActiveConfigurationName() throws ScriptingException {
        UIScripting.log();

        String taskName = ProfileUtil.getTaskFullName();
        LaunchHistorySystem hs = getLaunchHistorySystem();
        LaunchHistory h = hs.getHistory(taskName);
        return h.getActive();
    }

    /**
     * Never reports an error: a null or unknown name, or target types that are absent or differ,
     * all return an empty list.
     */
    public ArrayList<String> getAvailableActivityNames(String cfgName)
                                                                  throws ScriptingException {

        UIScripting.log();

        Model m = getModel(cfgName);
        if (m == null) {
            return new ArrayList<String>();
        }else {
            String modelTargetType = m.getTargetType();
            String taskTargetType = ProfileUtil.getTargetType();

            // Example: a configuration whose target type is "A" while the task reports "B" gives
            // an empty list, as does a null on either side.
            if (modelTargetType == null || taskTargetType == null ||
                !modelTargetType.equals(taskTargetType)) {
                return new ArrayList<String>();
            }else {
                // Names come from the task's activity list in its order; the configuration only
                // gates whether that list is shown at all.
                ArrayList<Pair<IActivity, IActivityProvider>> alist = getActivities();
                ArrayList<String> result = new ArrayList<String>();

                for(int i=0; i<alist.size();++i) {
                    final Pair<IActivity, IActivityProvider> pair = alist.get(i);
                    IActivity activity = pair.getFirst();
                    result.add(activity.getName());
                }

                return result;
            }
        }
    }

    /**
     * Already disabled activities are left as they are without error, so calling this twice in a
     * row behaves like calling it once.
     */
    public void disableActivity(String cfgName, String activityName)
                                                                   throws ScriptingException {
        UIScripting.log();

        // An unknown configuration name is reported with the same message as a null one, since
        // getModel returns null for both.
        Model m = getModel(cfgName);
        if (m == null) {
            try {
                UIScripting.throwException("disableActivity: input configuration Name is null");
            } catch (Throwable e) {
                throw new ScriptingException(9000, e);
            }
        }

        // The activity name is checked before the target types are compared, so a null activity
        // name is reported even when the configuration would not match.
        if (activityName == null) {
            try {
                UIScripting.throwException("disableActivity: input activity name is null");
            } catch (Throwable e) {
                throw new ScriptingException(9000, e);
            }
            return;
        }else {
            // The same target type comparison as in getAvailableActivityNames, but here a mismatch
            // is reported as an error instead of giving an empty result.
            String modelTargetType = m.getTargetType();
            String taskTargetType = ProfileUtil.getTargetType();

            if (modelTargetType == null ||
                taskTargetType == null ||
                !modelTargetType.equals(taskTargetType)) {
                try {
                    UIScripting.throwException(
                            "disableActivity: configuration context "
                                + cfgName
                                + " is not in match with activity name"
                                + activityName
                    );
                } catch (Throwable e) {
                    throw new ScriptingException(9000, e);
                }
            }
        }

        // The first activity whose name equals activityName exactly, case included, is the one
        // changed; later ones with the same name are not reached.
        ArrayList<Pair<IActivity, IActivityProvider>> alist = getActivities();
        for(int i=0;i<alist.size();++i) {
            final Pair<IActivity, IActivityProvider> pair = alist.get(i);
            IActivity activity = pair.getFirst();

            if(activity.getName().equals(activityName)) {
                // enable(false) runs only on an enabled activity; an IActivity.ActivityException
                // it raises is passed to throwException and rewrapped with code 9000.
                if (activity.isEnabled()) {
                    try {
                        activity.enable(false);
                    } catch (IActivity.ActivityException e) {
                        try {
                            UIScripting.throwException(e);
                        } catch (Throwable exception) {
                            throw new ScriptingException(9000, exception);
                        }
                    }
                    return;
                }else {
                    return;
                }
            }
        }

        // Reached only when no activity in the list carries the requested name.
        try {
            UIScripting.throwException("disableActivity: cannot find activityName "+activityName);
        } catch (Throwable e) {
            throw new ScriptingException(9000, e);
        }
    }

    /**
     * Mirrors disableActivity with the enabled check reversed: an activity that is already enabled
     * returns at once.
     */
    public void enableActivity(String cfgName, String activityName)
                                                                   throws ScriptingException {
        UIScripting.log();

        Model m = getModel(cfgName);
        if (m == null) {
            try {
                UIScripting.throwException("enableActivity: input configuration Name is null");
            } catch (Throwable e) {
                throw new ScriptingException(9000, e);
            }
        }

        if (activityName == null) {
            try {
                UIScripting.throwException("enableActivity: input activity name is null");
            } catch (Throwable e) {
                throw new ScriptingException(9000, e);
            }
            return;
        }else {
            String modelTargetType = m.getTargetType();
            String taskTargetType = ProfileUtil.getTargetType();

            if (modelTargetType == null ||
                taskTargetType == null ||
                !modelTargetType.equals(taskTargetType)) {
                try {
                    UIScripting.throwException(
                            "enableActivity: configuration context "
                                + cfgName
                                + " is not in match with activity name"
                                + activityName
                    );
                } catch (Throwable e) {
                    throw new ScriptingException(9000, e);
                }
            }
        }

        ArrayList<Pair<IActivity, IActivityProvider>> alist = getActivities();
        for(int i=0;i<alist.size();++i) {
            final Pair<IActivity, IActivityProvider> pair = alist.get(i);
            IActivity activity = pair.getFirst();

            if(activity.getName().equals(activityName)) {
                // Only a disabled activity gets enable(true), so repeated calls leave the state
                // and the activity untouched.
                if (activity.isEnabled()) {
                    return;
                }else {
                    try {
                        activity.enable(true);
                    } catch (IActivity.ActivityException e) {
                        try {
                            UIScripting.throwException(e);
                        } catch (Throwable exception) {
                            throw new ScriptingException(9000, exception);
                        }
                    }
                    return;
                }
            }
        }

        try {
            UIScripting.throwException("enableActivity: cannot find activityName "+activityName);
        } catch (Throwable e) {
            throw new ScriptingException(9000, e);
        }
    }

    /**
     * Applies the same null, lookup and target type checks as enableActivity and disableActivity,
     * then reports the first name match's state without changing it.
     */
    public boolean isActivityEnabled(String cfgName, String activityName)
                                              throws ScriptingException {
        UIScripting.log();

        Model m = getModel(cfgName);
        if (m == null) {
            try {
                UIScripting.throwException("isActivityEnabled: input configuration Name is null");
            } catch (Throwable e) {
                throw new ScriptingException(9000, e);
            }
        }

        if (activityName == null) {
            try {
                UIScripting.throwException("isActivityEnabled: input activity name is null");
            } catch (Throwable e) {
                throw new ScriptingException(9000, e);
            }
            return false;
        }else {
            String modelTargetType = m.getTargetType();
            String taskTargetType = ProfileUtil.getTargetType();

            if (modelTargetType == null ||
                taskTargetType == null ||
                !modelTargetType.equals(taskTargetType)) {
                try {
                    UIScripting.throwException(
                            "isActivityEnabled: configuration context "
                                + cfgName
                                + " is not in match with activity name"
                                + activityName
                    );
                } catch (Throwable e) {
                    throw new ScriptingException(9000, e);
                }
            }
        }

        ArrayList<Pair<IActivity, IActivityProvider>> alist = getActivities();
        for(int i=0;i<alist.size();++i) {
            final Pair<IActivity, IActivityProvider> pair = alist.get(i);
            IActivity activity = pair.getFirst();

            // The answer is the current state of the first activity with an exactly equal name.
            if(activity.getName().equals(activityName)) {
                return activity.isEnabled();
            }
        }

        try {
            UIScripting.throwException("isActivityEnabled: cannot find activityName "+activityName);
        } catch (Throwable e) {
            throw new ScriptingException(9000, e);
        }

        return false;
    }

    /**
     * This view offers scripts no control object; the call is still logged before returning null.
     */
    public IControl getControl() throws ScriptingException {
        UIScripting.log();

        return null;
    }
    
    /**
     * The activities are fetched anew on each call, so every method sees the task's activity list
     * as it is at that moment.
     */
    private static ArrayList<Pair<IActivity, IActivityProvider>> getActivities() {
        return ProfileUtil.getActivities();
    }
    
    /**
     * Launch history and model system are both looked up through AClass.getDefault() on every call
     * instead of being held in fields.
     */
    private static LaunchHistorySystem getLaunchHistorySystem() {
        return AClass.getDefault().getLaunchHistorySystem();
    }

    private static ModelSystem getModelSystem() {
        return AClass.getDefault().getModelSystem();
    }

    /**
     * Gives null for a null name without touching the model system, so callers treat null and
     * unknown names alike.
     */
    private Model getModel(String cfgName) {
        if(cfgName == null) {
            return null;
        }

        ModelSystem ms = getModelSystem();
        ArrayList<Model> mlist = ms.getElements();
        for(int i=0; i<mlist.size(); ++i) {
            Model m = mlist.get(i);
            // Names are compared exactly and in list order; if two configurations share a name,
            // the first one in the model system's list wins.
            if (m.getName().equals(cfgName)) {
                return m;
            }
        }

        return null;
    }
    
}
