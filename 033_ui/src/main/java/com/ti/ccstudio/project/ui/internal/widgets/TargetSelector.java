/*
 * Lets the user pick a target device from a read-only combo, optionally narrowed by a filter
 * combo, then choose a connection and verify or identify the hardware through it. Edits to the
 * filter text schedule FilterTargetsJob, which computes the matching set off the UI thread, stores
 * it in filteredTargets under the job's monitor and posts PROP__TARGET_FILTER. handleChange then
 * refills the target list; a changed target posts PROP__TARGET, which refills the connections; a
 * changed connection posts PROP__CONNECTION, which updates the action button. init must run before
 * createControls, because the no-edit flag it sets decides whether the target combos are enabled,
 * and initializeControls comes after both. Verify and identify run in a worker thread that writes
 * a temporary setup file and streams its output into a modal progress dialog.
 */
package com.ti.ccstudio.project.ui.internal.widgets;

import com.ti.ccstudio.core.CCStudioPlugin;
import com.ti.ccstudio.devicemodel.Device;
import com.ti.ccstudio.devicemodel.Target;
import com.ti.ccstudio.project.core.internal.ProjectCoreMessages;
import com.ti.ccstudio.project.core.services.ProjectCreator.CCSProjectCreationCommand;
import com.ti.ccstudio.project.ui.internal.ProjectUIMessages;
import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.IFlatSystemSetupFile;
import com.ti.ccstudio.system.setup.SystemSetupWriter;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;
import com.ti.common.project.ui.internal.properties.BasePropertiesPageViewer;
import com.ti.common.ui.util.CommonUIUtil;
import com.ti.common.ui.util.CommonUIUtil.XCombo;
import com.ti.debug.engine.cce.CCEDebugEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Page section for device and connection choice; the PROP__ constants are the property names it
 * passes to the viewer and receives back in handleChange.
 */
public class TargetSelector extends AbstractCreationSettingsSelector
{
    // -----------------------------------------------------------------------------
    // Constants
    
    private static final String PROP__TARGET_FILTER         = "TARGET_FILTER";
    /**
     * Posted when the selected target changes; refills the connection combo and updates the action
     * button.
     */
    private static final String PROP__TARGET                = "TARGET";
    /**
     * Posted when the selected connection changes; only the action button reacts to it.
     */
    private static final String PROP__CONNECTION            = "CONNECTION";
    
    /**
     * Pseudo-property used by initializeControls so that every update method runs once, even
     * before the section counts as initialized.
     */
    private static final String PROP__INITIALIZE_ME         = "INIT_TargetSelector";
    
    /**
     * Dialog-settings key holding the last selected target's id; read by init only when there is
     * no creation command.
     */
    private static final String STG__TARGET                 = "CCS.TARGET";
    /**
     * Dialog-settings key holding the file name of the last connection the user chose by hand.
     */
    private static final String STG__CONNECTION             = "CCS.CONNECTION";
    
    /**
     * Key looked up in a setup file's connection properties: its presence enables the Verify
     * button, and its value is the command that verifyTarget runs.
     */
    private static final String STG_VERIFY_COMMAND = "Diagnostic Command";
    
    /**
     * Data key on cboTarget holding a Boolean; while it is TRUE, the paint listener pulls focus to
     * the target combo so that its drop-down list can stay open.
     */
    private static final String DATA__SHOW_LIST             = "SHOW_LIST";
    
    // -----------------------------------------------------------------------------
    // Fields
    
    // Taken from the creation command, or from the last used page settings
    private Target                      initialTarget;
    /**
     * Preferred connection; updateConnection selects it over the target's default connection
     * whenever it is non-null.
     */
    private SetupItem                   initialConnection;
    
    /**
     * Root composite of the section; its shell is the parent of both progress dialogs.
     */
    private Composite                   clientArea;
    
    private XCombo                      cboTargetFilter;
    private XCombo                      cboTarget;
    private Label                       lblConnection;
    private Label                       lblConnectionNote;
    private XCombo                      cboConnection;
    /**
     * The button's label switches between the Verify and Identify texts, and the selection handler
     * picks the action by comparing against the Verify label.
     */
    private Button                      btnIdentify;
    
    // -----------------------------------------------------------------------------
    // Task Handling
    
    /**
     * When the debug server is being run or started, a DebugServerDialog will be
     * displayed. The text to be printed is printed using this class
     */
    class DebugServerProgressDialog extends Dialog
    {
        /**
         * Set only after super.close() returns; printLn, setButtonEnabled and the countdown job
         * check it so they stop touching the dialog once it is gone.
         */
        private boolean dialogDisposed = false;
        /**
         * Accumulated output shown in the text box; printLn appends to it, and setText resets it
         * to null first.
         */
        String fTextToDisplay;
        Text fTextBox;
        String title;
        
        /**
         * Stores the title, which createDialogArea applies to the shell.
         */
        public DebugServerProgressDialog(Shell parentShell, String dialogTitle)
        {
            super(parentShell);
            title = dialogTitle;
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
         * .Composite)
         */
        @Override
        protected Control createDialogArea(Composite parent)
        {
            // Builds the area as one read-only text box with list background colours and the JFace
            // text font, so tool output lines up in columns.
            Composite composite = (Composite)super.createDialogArea(parent);
            getShell().setText(title);
            
            fTextBox = new Text(composite, 2834);
            fTextBox.setEditable(false);
            fTextBox.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
            fTextBox.setFont(JFaceResources.getTextFont());
            
            GridData data = new GridData();
            // Sets a fixed size hint of 400 by 100 pixels; longer output scrolls inside the box
            // rather than resizing the dialog.
            data.heightHint = 100;
            data.widthHint = 400;
            fTextBox.setLayoutData(data);
            
            return composite;
        }
        
        @Override
        protected void createButtonsForButtonBar(Composite parent)
        {
            // Only one button, with id 0, is created. It starts disabled, so the dialog can't be
            // dismissed until the worker calls setButtonEnabled(0, true); because id 0 is the
            // JFace OK id, pressing it closes the dialog.
            createButton(parent, 0, ProjectUIMessages.configurationPropertiesPageContribution_connectStatusFinishButton, true);
            getButton(0).setEnabled(false);
        }
        
        @Override
        public boolean close()
        {
            // The disposed flag is set after the real close and before the notify, so any thread
            // woken on dsLock sees isDisposed() as true.
            boolean success = super.close();
            dialogDisposed = true;
            // dsLock belongs to the enclosing TargetSelector, so waiters synchronise on the
            // selector, not on the dialog.
            synchronized (dsLock)
            {
                dsLock.notifyAll();
            }
            return success;
        }
        
        /**
         * Is this dialog disposed
         * 
         * @return true if disposed
         */
        public boolean isDisposed()
        {
            return dialogDisposed;
        }
        
        /**
         * With this empty, a shell close request does nothing, so the enabled Finish button is the
         * only way out.
         */
        @Override
        protected void handleShellCloseEvent()
        {
            /* override, so closing on x doesn't happen; want default close() */
        }
        
        /**
         * Can be called from any thread: the append is posted with asyncExec, and the runnables
         * run in the order they were posted, so lines keep their order. A line is dropped when the
         * dialog was already disposed at call time, or when the text box is disposed by the time
         * the runnable runs.
         */
        public void printLn(final String text)
        {
            if (dialogDisposed)
                return;
            Display display = PlatformUI.getWorkbench().getDisplay();
            display.asyncExec(new Runnable() {
                public void run()
                {
                    if (fTextBox.isDisposed())
                        return;
                    if (fTextToDisplay == null)
                    {
                        fTextToDisplay = text;
                        // For the first line, no new line is added
                    }
                    else
                    {
                        // For example, after printLn("A") and printLn("B") the box shows "A\nB",
                        // with no trailing newline.
                        fTextToDisplay = fTextToDisplay + "\n" + text;
                    }
                    fTextBox.setText(fTextToDisplay);
                }
            });
            
        }
        
        /**
         * Clears the buffer on the calling thread and then queues the text, so once it runs the
         * box shows only this text, as the countdown job needs for each tick.
         */
        public void setText(String text)
        {
            fTextToDisplay = null;
            printLn(text);
        }
        
        /**
         * index is a button id as given to createButton. The change is posted to the UI thread,
         * and it is skipped when no button with that id exists.
         */
        public void setButtonEnabled(final int index, final boolean enabled)
        {
            if (dialogDisposed)
            {
                return;
            }
            
            // update the button in the UI thread
            Display display = PlatformUI.getWorkbench().getDisplay();
            display.asyncExec(new Runnable() {
                public void run()
                {
                    Button button = getButton(index);
                    if (button != null)
                    {
                        button.setEnabled(enabled);
                    }
                }
            });
        }
    }
    
    /**
     * Filters the list of available targets based on the value of
     * <code>cboTargetFilter</code>.
     */
    private class FilterTargetsJob extends Job
    {
        /**
         * Latest requested filter text. It starts empty, so the first non-empty filter counts as
         * narrowing down.
         */
        private String      filter          = "";
        /**
         * Decided once per batch of requests: true when the first new filter since the last run
         * extends the previous one.
         */
        private boolean     narrowingDown;
        /**
         * True from the first schedule call until run starts; it makes later calls only update the
         * filter, and it lets the UI runnable skip stale results.
         */
        private boolean     scheduled;
        
        // -----------------------------------------------------------------------------
        
        public FilterTargetsJob()
        {
            // The job has an empty name.
            super("");
        }
        
        // -----------------------------------------------------------------------------
        
        public void schedule(String filter)
        {
            // An unchanged filter text schedules nothing.
            if (filter.equals(this.filter))
            {
                return;
            }
            synchronized (this)
            {
                // Only the first call after a run decides narrowingDown. For example, going from
                // "F28" to "F280" is narrowing, while going from "F28" to "F2" is not.
                if (!scheduled)
                {
                    scheduled = true;
                    narrowingDown = filter.startsWith(this.filter);
                }
                this.filter = filter;
            }
            // Runs after a 300 ms delay; because run reads this.filter under the lock, edits made
            // before it starts are covered by that single run.
            schedule(300);
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see
         * org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor
         * )
         */
        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            // Snapshots the request and the previous result under the job's monitor, so the
            // matching below works on local copies without holding the lock.
            boolean narrowingDown = false;
            String filter = null;
            Set<Target>
            filteredTargets = null;
            
            synchronized (this)
            {
                scheduled = false;
                narrowingDown = this.narrowingDown;
                filter = this.filter;
                
                // The previous result is null until initializeControls seeds it; a copy is taken
                // so it can be filtered without changing the shared set.
                if (TargetSelector.this.filteredTargets != null)
                {
                    filteredTargets = new LinkedHashSet<Target>(TargetSelector.this.filteredTargets);
                }
            }
            
            boolean matchingNeeded = false;
            
            // When narrowing, the index lookup Target.getInstances(filter) is tried first. Only if
            // it returns null is the previous result matched against the pattern, since anything
            // matching the longer filter must already be in it.
            if (narrowingDown)
            {
                // Search for matching devices amongst those that were already matched
                //
                matchingNeeded = true;
                
                Set<Target>
                testFilteredTargets = Target.getInstances(filter);
                
                if (testFilteredTargets != null)
                {
                    filteredTargets = testFilteredTargets;
                    matchingNeeded = false;
                }
            }
            // When not narrowing, the full list is searched: the index lookup is used if it
            // answers, otherwise every target is matched against the pattern.
            if (!narrowingDown)
            {
                // Search for matching devices amongst the complete list
                //
                matchingNeeded = false;
                
                filteredTargets = Target.getInstances(filter);
                
                if (filteredTargets == null)
                {
                    filteredTargets = Target.getInstances();
                    matchingNeeded = true;
                }
            }
            // An empty set rather than null, so the loop below and updateTarget never see null
            // from this job.
            if (filteredTargets == null)
                filteredTargets = Collections.emptySet();
            
            if (matchingNeeded)
            {
                // Filter the list of available targets
                //
                Set<Target>
                newFilteredTargets =  new LinkedHashSet<Target>();
                
                // Turns the filter into a case-insensitive full-match regex: a '*' not preceded by
                // '.' becomes ".*", each '?' becomes '.', and the whole is wrapped in ".*" so it
                // matches anywhere in the name. For example, "f28*" becomes ".*f28.*.*", which
                // matches "TMS320F28035".
                filter = filter.replaceAll("(?<!\\.)\\*", ".*");
                filter = filter.replaceAll("\\?", ".");
                filter = ".*" + filter + ".*";
                
                Pattern pattern = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
                for (Target target : filteredTargets)
                {
                    Matcher matcher = pattern.matcher(target.getName());
                    if (matcher.matches())
                    {
                        newFilteredTargets.add(target);
                    }
                    
                }
                filteredTargets = newFilteredTargets;
            }
            
            // The result is published under the same monitor that updateTarget uses to copy it.
            synchronized (this)
            {
                TargetSelector.this.filteredTargets = filteredTargets;
            }
            
            final boolean narrowing = narrowingDown;
            // Widget work must happen on the UI thread, so the notification is posted there.
            Display.getDefault().asyncExec(new Runnable() {
                public void run()
                {
                    // A newer request is already pending, so this result is stale; that run will
                    // post its own notification.
                    if (scheduled)
                    {
                        return;
                    }
                    // When the filter was shortened or changed, any list opened automatically is
                    // closed, and the flag that made the paint listener pull focus is cleared.
                    if (!narrowing)
                    {
                        // User has added or deleted a character from filter string.
                        // Turn off any scheduled auto drop down
                        cboTarget.setData(DATA__SHOW_LIST, false);
                        cboTarget.setListVisible(false);
                    }
                    // PROP__TARGET_FILTER is the property that updateTarget reacts to by refilling
                    // cboTarget from filteredTargets.
                    viewer.notifyChange(PROP__TARGET_FILTER);
                }
            });
            
            return Status.OK_STATUS;
        }
    }
    
    /**
     * Update debug server progress dialog
     */
    class UpdateDSProgressDialog extends Job
    {
        private DebugServerProgressDialog dialog;
        /**
         * Countdown in seconds; each tick shows the current value and then decrements it.
         */
        private int timeLeft = 30;      // 30 seconds
        
        public UpdateDSProgressDialog(DebugServerProgressDialog dialog)
        {
            super("Update DS Progress Dialog");
            this.dialog = dialog;
        }
        
        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            // syncExec runs the tick on the UI thread and makes this job wait for it, so the
            // disposed check below sees the tick's outcome.
            PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                public void run()
                {
                    if (dialog.isDisposed())
                    {
                        return;
                    }
                    // The ticks show 30 down to 0; after that timeLeft is -1, and the next tick
                    // closes the dialog.
                    if (timeLeft < 0)
                    {
                        dialog.close();
                    }
                    String text = MessageFormat.format(
                            ProjectUIMessages.configurationPropertiesPageContribution_connectStatusMessage2,
                            new Object[] { Integer.valueOf(timeLeft--) });
                    dialog.setText(text);
                }
            });
            // The job reschedules itself every second until the dialog is disposed.
            if (!dialog.isDisposed())
            {
                schedule(1000);
            }
            return Status.OK_STATUS;
        }
    }
    
    /**
     * Prints the contents of stdout and stderr from the process to the debug
     * server progress dialog
     */
    private static class StreamReader extends Thread
    {
        /**
         * Stream of the child process that is read until end of stream.
         */
        private InputStream input;
        private DebugServerProgressDialog output;
        
        /**
         * Constructor
         * 
         * @param dialog Where the text is printed
         * @param input The input stream to be monitored
         */
        public StreamReader(DebugServerProgressDialog dialog, InputStream input)
        {
            this.input = input;
            output = dialog;
        }
        
        @Override
        public void run()
        {
            // Decodes with the platform default charset and forwards each line, without its line
            // terminator, to printLn. A read error is printed into the dialog and sets this reader
            // thread's interrupt flag. The reader is always closed, and a failure to close is
            // ignored.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    input));
            try
            {
                String line = reader.readLine();
                while (line != null)
                {
                    output.printLn(line);
                    line = reader.readLine();
                }
            }
            catch (IOException ioe)
            {
                output.printLn(ioe.getMessage());
                Thread.currentThread().interrupt();
            }
            finally
            {
                try
                {
                    reader.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }
    }
    
    // -----------------------------------------------------------------------------
    // Fields
    
    /**
     * Manages the work of filtering the Target list, when needed.
     */
    private final FilterTargetsJob filterTargetsJob = new FilterTargetsJob();
    
    /**
     * The Target list that matches <code>cboTargetFilter</code>. When the user
     * edits <code>cboTargetFilter</code>, this list gets updated in a background
     * job, and then displayed.
     * 
     * <p>
     * Access to list must be synchronized on <code>filterTargetsJob</code>.
     */
    private Set<Target> filteredTargets;
    
    // Non-null if the user just switched to the targetFilter widget.
    private Target transientTarget;
    /**
     * Set while the filter combo has focus; updateTarget opens the target list only while it is
     * true.
     */
    private boolean isFiltering; /* true if filter text box has focus */
    /**
     * While true, both focus handlers of the filter combo return at once and leave isFiltering and
     * transientTarget unchanged.
     */
    private boolean isIgnoreFocusEvents;
    /**
     * Set only from the creation command's flags in init; createControls then disables both target
     * combos, which in turn makes updateTargetFilter hide the filter combo.
     */
    private boolean flag_disallowDeviceEdit;
    
    /**
     * Monitor that DebugServerProgressDialog.close notifies, so a thread waiting on it resumes
     * when the dialog goes away.
     */
    final Object dsLock = new Object();
    
    // -----------------------------------------------------------------------------
    // Methods
    
    public TargetSelector(BasePropertiesPageViewer viewer)
    {
        // The viewer is kept by the superclass; it is the target of every notifyChange call here.
        super(viewer);
    }
    
    // -----------------------------------------------------------------------------
    
    public Target init(CCSProjectCreationCommand cmd, IDialogSettings pageSettings)
    {
        // The superclass is set up first, before the initial values are chosen.
        super.init(cmd, pageSettings);
        
        // Read initial value from caller or from last time user was on this page
        if (cmd != null)
        {
            // A creation command takes precedence over stored settings: its device is mapped to
            // its Target, and its connection is used as is.
            initialTarget = Target.getInstance(cmd.device);
            initialConnection = cmd.connection;
            
            // wizard flag 8: the device may not be edited
            flag_disallowDeviceEdit = 
                    (cmd.wizardFlags & 8) != 0;
        }
        else
        {
            // Without a command, the target id and connection file name saved by
            // persistPageSettings are resolved back to objects; unknown or missing entries give
            // null.
            SystemSetupWriter systemSetup = CCStudioPlugin.getDefault()
                                                .getSystemSetupWriter();
            
            initialTarget = Target.findInstance(pageSettings.get(STG__TARGET));
            initialConnection = systemSetup.findConnection(pageSettings.get(STG__CONNECTION));
            
            if (initialTarget == null)
            {
                // Pick the first target whose device isn't a custom one
                for (Target t : Target.getInstances())
                {
                    // Only the first device of each target is checked. If every target's first
                    // device is custom, initialTarget stays null.
                    if (t.getDevices().iterator().next().getType() != Device.Type.CUSTOM)
                    {
                        initialTarget = t;
                        
                        break;
                    }
                }
            }
        }
        // May return null; the caller gets the same value that getSelectedTarget returns until the
        // controls are initialized.
        return initialTarget;
    }
    
    // -----------------------------------------------------------------------------
    
    /*
     * @see
     * com.ti.ccstudio.project.ui.internal.widgets.AbstractCreationSettingsSelector#forgetInitialValues_deviceSpecific
     * ()
     */
    public void forgetInitialValues_deviceSpecific()
    {
        // Once cleared, updateTarget falls back to the previous combo text or the first item, and
        // updateConnection falls back to the target's default connection.
        initialTarget = null;
        initialConnection = null;
    }
    
    /*
     * @see
     * com.ti.ccstudio.project.ui.internal.widgets.AbstractCreationSettingsSelector#createControls
     * (org.eclipse.swt.widgets.Composite)
     */
    public void createControls(Composite parent)
    {
        // Two-column grid: a label column and a content column holding a nested composite for each
        // row.
        clientArea = new Composite(parent, SWT.NONE);
        clientArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        clientArea.setLayout(new GridLayout(2, false));
        
        Label lbl = new Label(clientArea, SWT.NONE);
        lbl.setText(ProjectUIMessages.targetSelector_target);
        Composite cmp2 = new Composite(clientArea, SWT.NONE);
        // Two equal columns for the filter combo and the target combo; updateTargetFilter sets the
        // target combo to span both columns when the filter combo is hidden.
        GridLayout glCmp = new GridLayout(2, true);
        glCmp.marginHeight = 0;
        glCmp.marginWidth = 0;
        cmp2.setLayout(glCmp);
        cmp2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cboTargetFilter = CommonUIUtil.createCombo(cmp2, SWT.BORDER);
        cboTargetFilter.getControl().setLayoutData(CommonUIUtil.createGridData(
                cboTargetFilter.getControl(), true, false));
        cboTargetFilter.getControl().addFocusListener(new FocusListener()
                    {
                        @Override
                        public void focusGained(FocusEvent e)
                        {
                            // Focus changes are ignored while the owner has switched them off
                            // through setIgnoreFocusEvents.
                            if (isIgnoreFocusEvents)
                            {
                                return;
                            }
                            isFiltering = true;
                            // Remembers the current target, so getSelectedTarget keeps returning
                            // it while the target list is refilled during filtering.
                            transientTarget = getSelectedTarget();
                            // The placeholder text is cleared on focus, so typing starts from an
                            // empty filter.
                            if (ProjectCoreMessages.device_filter_none.equals(cboTargetFilter
                                    .getText()))
                            {
                                cboTargetFilter.setText("");
                            }
                        }
                        
                        @Override
                        public void focusLost(FocusEvent e)
                        {
                            if (isIgnoreFocusEvents)
                            {
                                return;
                            }
                            // On leaving the filter, the remembered target is dropped, the
                            // automatic drop-down is stopped and the placeholder is restored if
                            // the field is blank. PROP__TARGET is then posted so the connections
                            // follow the target that is now really selected.
                            transientTarget = null;
                            isFiltering = false;
                            cboTarget.setData(DATA__SHOW_LIST, false);
                            cboTarget.setListVisible(false);
                            if (cboTargetFilter.getText().trim().length() == 0)
                            {
                                cboTargetFilter.setText(ProjectCoreMessages.device_filter_none);
                            }
                            viewer.notifyChange(PROP__TARGET);
                        }
                    });
        cboTargetFilter.addModifyListener(new ModifyListener() {
            // Last filter text handed to the job; it starts empty to match the job's initial
            // filter.
            private String  text    = "";
            
            @Override
            public void modifyText(ModifyEvent e)
            {
                if (isIgnoreEvents(cboTargetFilter))
                    return;
                String newText = cboTargetFilter.getText();
                // The placeholder counts as an empty filter, so restoring it on focus loss doesn't
                // start a search for the placeholder text.
                if (newText.equals(ProjectCoreMessages.device_filter_none))
                {
                    newText = "";
                }
                if (!newText.equals(text))
                {
                    this.text = newText;
                    
                    filterTargetsJob.schedule(
                            this.text);
                }
            }
        });
        // Read-only combo whose items are target names; updateTarget maps each name to its Target
        // with setData, which getSelectedTarget uses to turn the text back into a target.
        cboTarget = CommonUIUtil.createCombo(cmp2, SWT.BORDER | SWT.READ_ONLY);
        cboTarget.getControl().setLayoutData(CommonUIUtil.createGridData(cboTarget.getControl(),
                true, false));
        cboTarget.addModifyListener(new ModifyListener() {
            private Target  target;
            
            public void modifyText(ModifyEvent e)
            {
                if (isIgnoreEvents(cboTarget))
                    return;
                Target newTarget = getSelectedTarget();
                // Compared by identity with the last target seen, so refills that leave the same
                // target selected post nothing.
                if (newTarget != target)
                {
                    target = newTarget;
                    viewer.notifyChange(PROP__TARGET);
                }
            }
        });
        
        // Give the target combo focus when its list is meant to be shown
        cboTarget.getControl().addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e)
            {
                // The identity test against Boolean.TRUE works because setData(DATA__SHOW_LIST,
                // true) autoboxes to the cached Boolean.TRUE.
                if (cboTarget.getData(DATA__SHOW_LIST) == Boolean.TRUE && !cboTarget.getListVisible() &&
                        cboTarget.getItemCount() != 0)
                {
                    cboTarget.getControl().setFocus();
                }
            }
        });
        
        // Connection row: label, then a composite holding the connection combo and the action
        // button side by side.
        lblConnection = new Label(clientArea, SWT.NONE);
        lblConnection.setText(ProjectUIMessages.configurationPropertiesPageContribution_connection); 
        Composite cmp = new Composite(clientArea, SWT.NONE);
        cmp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        GridLayout gl = new GridLayout(2, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        cmp.setLayout(gl);
        cboConnection = CommonUIUtil.createCombo(cmp, SWT.BORDER | SWT.READ_ONLY, true);
        cboConnection.getControl().setLayoutData(CommonUIUtil.createGridData(
                cboConnection.getControl(), true, false));
        cboConnection.addModifyListener(new ModifyListener() {
            private SetupItem   connection;
            
            public void modifyText(ModifyEvent e)
            {
                if (isIgnoreEvents(cboConnection))
                    return;
                SetupItem newConnection = getSelectedConnection();
                // Posts PROP__CONNECTION only when the resolved SetupItem changes; the blank item
                // resolves to null.
                if (newConnection != connection)
                {
                    connection = newConnection;
                    viewer.notifyChange(PROP__CONNECTION);
                }
            }
            
        });
        
        // Disabled until updateIdentifyButton sets its label and state for the selected target.
        btnIdentify = new Button(cmp, SWT.PUSH);
        btnIdentify.setText(ProjectUIMessages.configurationPropertiesPageContribution_verifyButton);
        GridData gdIdentify = new GridData();
        // The width hint comes from the label set just before.
        gdIdentify.widthHint = CommonUIUtil.computeWidthHint(btnIdentify);
        btnIdentify.setLayoutData(gdIdentify);
        btnIdentify.setEnabled(false);
        btnIdentify.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent arg0)
            {
                handleSelection();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent arg0)
            {
                handleSelection();
            }
            
            // Both actions block the UI handler until they finish, because each opens a modal
            // dialog and then joins its worker thread.
            private void handleSelection()
            {
                if (btnIdentify.getText().equals(ProjectUIMessages.configurationPropertiesPageContribution_verifyButton))
                {
                    verifyTarget();
                }
                else
                {
                    identifyTarget();
                }
            }
        });
        
        // Relies on init having run first. Disabling the filter combo here also makes
        // updateTargetFilter hide it later.
        if (flag_disallowDeviceEdit)        
        {
            cboTargetFilter.getControl().setEnabled(false);
            cboTarget.getControl().setEnabled(false);
        }
    }
    
    // -----------------------------------------------------------------------------
    
    public void persistPageSettings(IDialogSettings pageSettings)
    {
        // The target id is always stored, or null when nothing is selected.
        super.persistPageSettings(pageSettings);
        
        String targetId = null;
        Target target = getSelectedTarget();
        if (target != null)
            targetId = target.getId();
        pageSettings.put(STG__TARGET, targetId);
        
        String connectionFileName = null;
        SetupItem connection = getSelectedConnection();
        // A connection is stored only if the user changed the combo, so an automatically chosen
        // default isn't saved and the default is chosen again next time.
        if (isUserModified(cboConnection))
        {
            if (connection != null)
            {
                connectionFileName = connection.fileName;
            }
        }
        pageSettings.put(STG__CONNECTION, connectionFileName);
    }
    
    // -----------------------------------------------------------------------------
    
    public void initializeControls()
    {
        // The filter combo is filled first. filteredTargets is then seeded with the full list
        // before the update pass, because updateTarget copies it, and copying a null set would
        // throw.
        updateTargetFilter();
        
        filteredTargets = Target.getInstances();
        
        // Runs all three update methods once, even though the section isn't initialized yet.
        handleChange(PROP__INITIALIZE_ME);
        super.initializeControls();
    }
    
    /**
     * @see com.ti.common.project.ui.internal.properties.ProjectPropertiesPageSection#handleChange(java.lang.String)
     */
    public void handleChange(String property)
    {
        // Until initialization, only the PROP__INITIALIZE_ME pass gets through.
        boolean isRelevant = isInitialized || property.equals(PROP__INITIALIZE_ME);
        if (!isRelevant)
        {
            return;
        }
        
        // Order matters: the connection list depends on the selected target, and the button
        // depends on both the target and the connection.
        updateTarget(property);
        updateConnection(property);
        updateIdentifyButton(property);
        super.handleChange(property);
    }
    
    /**
     * Fills the target filter combo with the available device filters, or hides it
     * when there are no filters or it is disabled.
     */
    private void updateTargetFilter()
    {
        // The refill is bracketed by startUpdate and endUpdate, and endUpdate runs even if the
        // refill fails.
        startUpdate(cboTargetFilter);
        try
        {
            cboTargetFilter.removeAll();
            cboTargetFilter.setText("");
            
            Set<String> deviceFilters = Target.getIndexFilters();
            // The filter combo is shown only when an index of filters exists and the combo is
            // enabled; otherwise it is excluded from the layout and the target combo takes both
            // columns.
            if (deviceFilters != null && cboTargetFilter.getControl().getEnabled())
            {
                ((GridData)cboTargetFilter.getControl().getLayoutData()).exclude = false;
                ((GridData)cboTarget.getControl().getLayoutData()).horizontalSpan = 1;
                
                for (String filter : deviceFilters)
                {
                    cboTargetFilter.add(filter);
                }
            }
            else
            {
                // Hide the target filter combo
                //
                ((GridData)cboTargetFilter.getControl().getLayoutData()).exclude = true;
                ((GridData)cboTarget.getControl().getLayoutData()).horizontalSpan = 2;
            }
            
            // Relayout the parent so that changes to exclude and horizontalSpan take effect.
            cboTargetFilter.getControl().getParent().layout();
            
            // Selects the first filter entry, if any; the visible list height follows the item
            // count.
            cboTargetFilter.select(0);
            cboTargetFilter.setVisibleItemCount(CommonUIUtil.computeListHeight(cboTargetFilter
                    .getItemCount()));
        }
        finally
        {
            endUpdate(cboTargetFilter);
            // Visibility is set after endUpdate: the combo is hidden whenever it got no items,
            // which includes the disabled case.
            cboTargetFilter.getControl().setVisible(cboTargetFilter.getItemCount() != 0);
        }
    }
    
    // This is updating the GUI from the property change.
    private void updateTarget(String property)
    {
        // Only the initial pass and new filter results rebuild the target list.
        if (!(property.equals(PROP__INITIALIZE_ME) || property.equals(PROP__TARGET_FILTER)))
        {
            return;
        }
        
        startUpdate(cboTarget);
        try
        {
            // Save any value the user may have typed in, so we can re-apply it later.
            //
            String lastValue = (cboTarget.getItemCount() > 0) ? cboTarget.getText() : "";
            
            cboTarget.removeAll();
            cboTarget.setText("");
            
            Set<Target> filteredTargets = null;
            
            // The job writes this set under its own monitor, so the copy is taken under the same
            // lock.
            synchronized (filterTargetsJob)
            {
                filteredTargets = new LinkedHashSet<Target>(this.filteredTargets);
            }
            
            // Each name gets a data entry pointing to its Target; if two targets share a name, the
            // later one's entry wins.
            for (Target target : filteredTargets)
            {
                cboTarget.add(target.getName());
                cboTarget.setData(target.getName(), target);
            }
            
            // The initial target's name is tried first; a null name becomes an empty string.
            if (initialTarget != null)
            {
                String deviceNameToSelect = initialTarget.getName();
                if (deviceNameToSelect == null)
                {
                    deviceNameToSelect = "";
                }
                cboTarget.setText(deviceNameToSelect);
            }
            
            // Fallback order: initial target, then the previous text, then the first item in the
            // list.
            if (getText(cboTarget).isEmpty() && !lastValue.isEmpty())
            {
                cboTarget.setText(lastValue);    
            }
            
            if (getText(cboTarget).isEmpty() && !filteredTargets.isEmpty() )
            {
                cboTarget.select(0);            
            }
            
            cboTarget.setVisibleItemCount(CommonUIUtil.computeListHeight(cboTarget.getItemCount()));
            
            // While the user types in the filter field, the matching list is dropped open, and
            // DATA__SHOW_LIST is set so the paint listener keeps focus on the target combo.
            if (isFiltering && !cboTarget.getListVisible() && cboTarget.getItemCount() > 0)
            {
                cboTarget.setListVisible(true);
                cboTarget.setData(DATA__SHOW_LIST, true);
            }
        }
        finally
        {
            endUpdate(cboTarget);
        }
    }
    
    private void updateConnection(String property)
    {
        // Rebuilt only on the initial pass and when the target changes.
        if (!(property.equals(PROP__INITIALIZE_ME) || property.equals(PROP__TARGET)))
        {
            return;
        }
        
        Target target = getSelectedTarget();
        
        // Connection controls are usable only for a non-null target that reports isReal().
        boolean isTargetConfigurationManageable = target != null && target.isReal();
        if (!isTargetConfigurationManageable)
        {
            disableConnectionControls();
        }
        else
        {
            enableConnectionControls();
        }
        
        startUpdate(cboConnection);
        try
        {
            cboConnection.removeAll();
            cboConnection.setText("");
            
            // For a missing or non-real target the combo is left empty, which
            // getSelectedConnection reports as null.
            if (target == null || !target.isReal())
            {
                // Same as no connection selected
            }
            else
            {
                Set<SetupItem> connections = target.getSupportedConnections();
                SetupItem defaultValue = target.pickDefaultConnection(connections);
                
                // The target's default connection is also stored under the "DEFAULT_VALUE" data
                // key of the combo.
                cboConnection.setData("DEFAULT_VALUE", defaultValue);
                
                String defaultValue_displayString = null;
                if (defaultValue != null)
                {
                    defaultValue_displayString = NLS.bind(
                            ProjectUIMessages.configurationPropertiesPageContribution_connection_default_label, defaultValue.name);
                }
                
                // A leading blank item that has no data entry, so choosing it means no connection.
                cboConnection.add("");
                
                for (SetupItem connection : connections)
                {
                    String displayString = connection.name;
                    // The default is matched by file name, not by identity, and is listed under
                    // the default label in place of its plain name.
                    if (defaultValue != null && defaultValue.fileName.equals(connection.fileName))
                    {
                        // The default connection is shown with the default label
                        //
                        displayString = defaultValue_displayString;
                    }
                    
                    cboConnection.add(displayString);
                    cboConnection.setData(displayString, connection);
                }
                
                // We could improve the logic here by picking the most intelligent
                // initialConnection value, based on the given timestamp, isa, type,
                // etc.
                boolean selectionMade = false;
                
                // The initial connection wins over the default; it is shown with the default label
                // when its file name matches the default's.
                if (initialConnection != null)
                {
                    String initialConnection_displayString = initialConnection.name;
                    if (defaultValue != null &&
                            defaultValue.fileName.equals(initialConnection.fileName))
                    {
                        // The default connection is shown with the default label
                        //
                        initialConnection_displayString = defaultValue_displayString;
                    }
                    
                    cboConnection.setText(initialConnection_displayString);
                    selectionMade = true;
                }
                
                // The default is selected only if no initial connection was applied and the combo
                // is enabled.
                if (!selectionMade && defaultValue != null && cboConnection.getControl().isEnabled())
                {
                    cboConnection.setText(defaultValue_displayString);
                    selectionMade = true;
                }
                
                // For example, a target with no supported connections leaves only the blank item,
                // so the item count is 1 and the combo is disabled.
                if (cboConnection.getControl().isEnabled())
                {
                    // If only the empty entry is present, disable the combobox
                    cboConnection.getControl().setEnabled(cboConnection.getItemCount() != 1);
                }
            }
        }
        finally
        {
            endUpdate(cboConnection);
        }
    }
    
    private void updateIdentifyButton(String property)
    {
        // Recomputed on the initial pass and on every target or connection change.
        if (!(property.equals(PROP__INITIALIZE_ME) 
                || property.equals(PROP__TARGET)
                || property.equals(PROP__CONNECTION)))
        {
            return;
        }
        
        Target target = getSelectedTarget();
        SetupItem connection = getSelectedConnection();
        if (target == null || !target.isReal())
        {
            btnIdentify.setEnabled(false);
        }
        else
        {
            // Only the first device's ISA decides. For a real target with no devices, the button
            // keeps its previous label and state.
            Device[] devices = target.getDevices().toArray(new Device[0]);
            if (devices.length > 0)
            {
                // enable the button for MSP430 without checking for connections
                //
                if (devices[0].getISA().getId().equals("MSP430"))
                {
                    btnIdentify.setText(ProjectUIMessages.configurationPropertiesPageContribution_identifyButton);
                    btnIdentify.setEnabled(true);
                }
                else
                {
                    btnIdentify.setText(ProjectUIMessages.configurationPropertiesPageContribution_verifyButton);
                    btnIdentify.setEnabled(isVerifyTargetAllowed(connection));
                }
            }
        }
    }
    
    private boolean isVerifyTargetAllowed(SetupItem connection)
    {
        // A null connection, or a setup file that can't be opened, gives false and leaves Verify
        // disabled.
        if (connection != null)
        {
            SystemSetupWriter systemSetup = CCStudioPlugin.getDefault().getSystemSetupWriter();
            try
            {
                IFlatSystemSetupFile flatSystemSetupFile = systemSetup.openFlatSystemSetupFile(connection.fileName);
                Map<String,String> properties = flatSystemSetupFile.getConnectionProperties();
                // Only the presence of the key is checked here; verifyTarget reads its value later
                // from the temporary file.
                return properties.containsKey(STG_VERIFY_COMMAND);
            }
            catch (HardwareDbException e)
            {
                // ignore the exception here
            }
        }
        return false;
    }
    
    // -----------------------------------------------------------------------------
    // Public access to settings
    
    public String getErrorMessage()
    {
        // An empty target list is reported before an unrecognized selection, and only then are the
        // superclass checks consulted.
        if (cboTarget.getItemCount() == 0)
        {
            return ProjectUIMessages.configurationPropertiesPageContribution_error_noDevices;
        }
        
        Target target = getSelectedTarget();
        if (target == null)
        {
            // Reached when the combo text has no Target mapped to it; the text is quoted in the
            // message.
            return NLS.bind(ProjectUIMessages.configurationPropertiesPageContribution_msg_deviceNotRecognized,
            		cboTarget.getText());
        }
        
        return super.getErrorMessage();
    }
    
    public boolean isComplete()
    {
        // No valid target means the section is incomplete, whatever the superclass reports.
        if (getSelectedTarget() == null)
        {
            return false;
        }
        return super.isComplete();
    }
    
    // -----------------------------------------------------------------------------
    
    public boolean isFiltering()
    {
        return isFiltering;
    }
    
    public void setIgnoreFocusEvents(boolean ignore)
    {
       isIgnoreFocusEvents = ignore;
    }
    
    public void captureUserInput(Device device, CCSProjectCreationCommand cmd)
    {
        // The device comes from the caller; the connection is whatever is selected, and null when
        // the blank item is chosen.
        cmd.device = device;
        cmd.connection = getSelectedConnection();
    }
    
    public Target getSelectedTarget()
    {
        // Before initialization, there are no combo items to read, so the initial target is
        // returned.
        if (!isInitialized)
        {
            return initialTarget;
        }
        
        // The combo text is resolved through the name-to-Target data entries. Text with no entry
        // gives null, even while a transient target is set.
        Target selectedTarget = (Target)cboTarget.getData(getText(cboTarget));
        if (selectedTarget == null)
        {
            return null;
        }
        // While the filter field has focus, the target remembered at focus gain wins. For example,
        // if A was selected and filtering selects B, this still returns A until focus leaves.
        if (transientTarget != null)
        {
            return transientTarget;
        }
        return selectedTarget;
    }
    
    /**
     * @return a connectionEntry, or null if none is selected
     */
    public SetupItem getSelectedConnection()
    {
        // The blank item and any unmapped text give null.
        return (SetupItem) cboConnection.getData(getText(cboConnection));
    }
    
    
    
    // -----------------------------------------------------------------------------
    // Private access to settings
    
    private void disableConnectionControls()
    {
        // Also disables the connection label and its note label.
        disable(cboConnection, lblConnection, lblConnectionNote);
    }
    
    private void enableConnectionControls()
    {
        enable(cboConnection, lblConnection, lblConnectionNote);
    }
    
    // -----------------------------------------------------------------------------
    
    /**
     * Verify the currently selected target by executing the diagnostic command
     * of a temporary CCXML file for the specified connection.
     */
    private void verifyTarget()
    {
        // Target and connection are read on the UI thread before the worker starts, because the
        // worker must not touch widgets.
        final Target target = getSelectedTarget();
        final SetupItem connection = getSelectedConnection();
        final DebugServerProgressDialog dialog = new DebugServerProgressDialog(this.clientArea.getShell(), 
        		ProjectUIMessages.configurationPropertiesPageContribution_verifyConnectStatusTitle);
        
        Thread thread = new Thread() {
            public void run() {
                // The temporary setup file combines the selected connection and the target's setup
                // item; if it can't be created, the failure is printed and the button enabled so
                // the dialog can be closed.
                String ccxmlFile = createTemporaryCcxmlFile("testIdentify.ccxml", connection, target);
                if (ccxmlFile == null)
                {
                    dialog.printLn(ProjectUIMessages.configurationPropertiesPageContribution_createCcxmlFailed);
                    dialog.setButtonEnabled(0, true);
                    return;
                }
                else
                {
                    try
                    {
                        SystemSetupWriter systemSetup = CCStudioPlugin.getDefault().getSystemSetupWriter();
                        IFlatSystemSetupFile flatSystemSetupFile = systemSetup.openFlatSystemSetupFile(ccxmlFile);
                        String commandString = null;
                        Map<String,String> properties = flatSystemSetupFile.getConnectionProperties();
                        // The command comes from the connection properties of the file just
                        // written. Without it, nothing is run and the dialog only gets its button
                        // enabled.
                        if (properties.containsKey(STG_VERIFY_COMMAND))
                        {
                            commandString = properties.get(STG_VERIFY_COMMAND);
                        }
                        
                        if (commandString != null)
                        {
                            // Hands the temporary file and the command to the debug engine, which
                            // returns the process whose output is shown.
                            Process process = CCEDebugEngine.instance().testConnection(ccxmlFile, 0, commandString);
                            
                            dialog.printLn(ProjectUIMessages.configurationPropertiesPageContribution_verifyConnectionStart);
                            dialog.printLn(MessageFormat.format(
                                    ProjectUIMessages.configurationPropertiesPageContribution_verifyConnectionExecuteCommand, 
                                    new String[]{commandString}));
                            dialog.printLn(ProjectUIMessages.configurationPropertiesPageContribution_verifyConnectionResult);
                            
                            // start a thread to print the process's input and error streams to the
                            // connect status dialog.
                            StreamReader inputReader = new StreamReader(dialog, process.getInputStream());
                            StreamReader errorReader = new StreamReader(dialog, process.getErrorStream());
                            inputReader.start();
                            errorReader.start();
                            
                            try
                            {
                                // wait for the process and it's streams to finish (including clearing
                                // up the input and error streams)
                                process.waitFor();
                                inputReader.join();
                                errorReader.join();
                            }
                            catch (InterruptedException ie)
                            {
                                // interrupted, which just means give up and cancel debug server dialog
                            }
                            finally
                            {
                                // The end message and a blank line are printed even when the wait
                                // is interrupted.
                                dialog.printLn(ProjectUIMessages.configurationPropertiesPageContribution_verifyConnectionEnd);
                                dialog.printLn("");
                            }
                        }
                    }
                    catch (IOException ioe)
                    {
                        dialog.printLn(ioe.getMessage());
                    }
                    catch (HardwareDbException e)
                    {
                        dialog.printLn(e.getMessage());
                    }
                    finally
                    {
                        // remove the temporary ccxml file
                        dialog.setButtonEnabled(0, true);
                        if (ccxmlFile != null)
                        {
                        	File file = new File(ccxmlFile);
                        	if (file != null)
                        	{
                        		file.delete();
                        	}
                        }
                    }
                }
            };
        };
        
        // The worker must start before open(), because a JFace Dialog blocks in open() running the
        // event loop, which is also what runs the queued printLn updates. The join only happens
        // once the user has closed the dialog.
        thread.start();
        dialog.open();

        // wait for the worker thread to finish
        try
        {
            thread.join();
        }
        catch (InterruptedException ie)
        {
            // interrupted, which just means give up and quit
        }
    }
    
    /**
     * Identify the currently selected target in a worker thread while the
     * progress dialog is shown.
     */
    private void identifyTarget()
    {
        // As in verifyTarget, the selection is captured on the UI thread before the worker is
        // created.
        final Target target = getSelectedTarget();
        final SetupItem connection = getSelectedConnection();
        final DebugServerProgressDialog dialog = new DebugServerProgressDialog(this.clientArea.getShell(), 
        		ProjectUIMessages.configurationPropertiesPageContribution_identifyConnectStatusTitle);
        
        // The identify work runs in IdentifyTargetRunnable with the target, connection and dialog
        // captured here. It is then started and joined in the same way as verifyTarget.
        Thread thread = new Thread(new IdentifyTargetRunnable(this, target, connection, dialog));
        
        // Same order as verifyTarget: start the worker, block in the modal dialog, then join.
        thread.start();
        dialog.open();

        // wait for the worker thread to finish
        try
        {
            thread.join();
        }
        catch (InterruptedException ie)
        {
            // interrupted, which just means give up and quit
        }
    }
    
    /**
     * Create a temporary CCXML file in <workspace>/.tempFiles folder based on 
     * the provided connection and target. This is required because we need a
     * CCXML file to pass to low level tools.
     */
    final String createTemporaryCcxmlFile(String filename, SetupItem connection, Target target)
    {   
        // The folder sits in the workspace location on disk, outside any project.
        IWorkspaceRoot wsr = ResourcesPlugin.getWorkspace().getRoot();
        SystemSetupWriter systemSetup = CCStudioPlugin.getDefault().getSystemSetupWriter();
        
        IPath tempFolder = wsr.getLocation().append(".tempFiles");
        // Only the last path segment is created, since the workspace location already exists.
        if (!tempFolder.toFile().exists())
        {
            // create the folder in the file system (not in an IProject such that we're
            // not modifying the project on disk)
            new File(tempFolder.toString()).mkdir();
        }
        // Checked again because mkdir may fail; in that case null is returned, and verifyTarget
        // reports it.
        if (tempFolder.toFile().exists())
        {
            IPath ccxmlFile = tempFolder.append(filename);
            // Written under the given fixed name, so each call replaces the file left by an
            // earlier one. The returned path is the string that callers open and delete.
            systemSetup.createNewConfiguration(ccxmlFile.toString(),
                    connection, target.getSetupItem());
            return ccxmlFile.toString();
        }
        return null;
    }
    
}
