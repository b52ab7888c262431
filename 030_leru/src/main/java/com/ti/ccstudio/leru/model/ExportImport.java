/*
 * Adds export and import of watch expressions in the Expressions View, and export of register
 * groups in the Register View, to the view's context menu. canHandle decides whether a part
 * qualifies, both for the menu test and again at execution. execute picks the action from the
 * command id and the view model type, asks for a file, and hands the work to a background Job.
 * Each Job is added to the shared jobs set before it is scheduled and removes itself when it ends,
 * so dispose can cancel whatever is still running. lastDirectory carries the last chosen folder
 * from one dialog to the next.
 */
package com.ti.ccstudio.leru.model;

import com.ti.ccstudio.lerm.base.IExtRegService;
import com.ti.ccstudio.lerm.base.IRegContextExt;
import com.ti.ccstudio.leru.Activator;
import com.ti.debug.engine.ICancelable;
import com.ti.debug.engine.events.types.IStringEventListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRegisters;
import org.eclipse.cdt.dsf.debug.service.IRegisters.IRegisterGroupDMContext;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.actions.VMHandlerUtils;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.cdt.dsf.ui.viewmodel.update.AbstractCachingVMProvider;
import org.eclipse.cdt.dsf.ui.viewmodel.update.ICachingVMProvider;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IExpressionManager;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for menu items of export and import in Expressions View's context menu.
 */
public class ExportImport extends AbstractHandler {

    /** IDs of exporting and importing commands **/
    private static final String cmdexportid = "com.ti.ccstudio.leru.export"; //$NON-NLS-1$
    /**
     * execute compares these ids with the id of the invoking command; a command with any other id
     * does nothing.
     */
    private static final String cmdimportid = "com.ti.ccstudio.leru.import"; //$NON-NLS-1$

    /** 
     * Tag name of export memento 
     */
    private static final String VarMetaKey = "VarMeta"; //$NON-NLS-1$

    /** The default file filters and default file filter names **/
    private static final String[] fileFilterExt = {"*.txt", "*"}; //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Paired with fileFilterExt by index, so both arrays must keep the same length and order.
     */
    private static final String[] fileFilterName = {"Text Files (*.txt)", //$NON-NLS-1$
            "All Files (*)"}; //$NON-NLS-1$

    /**
     * Active jobs.
     */
    private HashSet<Job> jobs = new HashSet<Job>(8);
    
    /**
     * The last directory selected from a Import/Export file dialog during current session.
     * It will be the initial directory for next file dialog.
     */
    private String lastDirectory;

    /**
     * Check whether the part can be contributed to this menu and get the corresponding view
     * model.
     * @param part
     * @param vm array for returning the view model.
     * @return boolean if the part can be handled or not.
     */
    static boolean canHandle(IWorkbenchPart part, ICachingVMProvider[] vm)
    {
        // Returns true only when the part's site id names the Expressions or Register view and
        // that view's provider has the matching model type. vm may be null, as ExportImportTester
        // passes it, or an array whose first slot receives the provider.
        IWorkbenchPartSite site;
        String  sid;
        
        if (part == null) {
            return false;
        }

        // The site is used without a null check, so any part given here must have a site.
        site = part.getSite();

        // Do some basic checking about the site and its id.
        sid = site.getId();
        // The constant is on the left, so a null site id simply fails both tests.
        if ("org.eclipse.debug.ui.ExpressionView".equals(sid)) { //$NON-NLS-1$
            // For Expression View
            IVMProvider p = VMHandlerUtils.getVMProviderForPart(part);
            if (p instanceof ExprViewModel) {
                // A null or empty array gets only the boolean answer.
                if (vm != null && vm.length > 0) {
                    vm[0] = (ExprViewModel)p;
                }
                return true;
            }
        }
        else if ("org.eclipse.debug.ui.RegisterView".equals(sid)) { //$NON-NLS-1$
            // For Register View 
            IVMProvider p = VMHandlerUtils.getVMProviderForPart(part);
            if (p instanceof RegViewModel) {
                if (vm != null && vm.length > 0) {
                    vm[0] = (RegViewModel)p;
                }
                return true;
            }
        }
        // Reached for any other view, and for a matching view whose provider is of another type.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.commands.IHandler#dispose()
     */
    @Override
    public void dispose() {
        // The lock is held for the whole loop so no job can add or remove itself while the set is
        // being iterated.
        synchronized (jobs) {
            for (Job  j : jobs) {
                j.cancel();
            }
            // Jobs still running after cancel may later call jobDone, and removing an absent entry
            // does nothing.
            jobs.clear();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // A null event or command gives a null id, which matches neither command, so nothing is
        // run.
        final Command cmd = (event != null ? event.getCommand() : null);
        final String  cmdid = (cmd != null ? cmd.getId() : null);
        final IWorkbenchPart part;

        part = HandlerUtil.getActivePart(event);
        // One-element array used as an out parameter, filled by canHandle.
        ICachingVMProvider vm[] = new ICachingVMProvider[1];

        // When the context menu is opened, it determines the contributor.
        // It is possible the selected view part doesn't want contribution.
        if (!canHandle(part, vm)) {
            return null;
        }

        // The provider type found by canHandle picks the branch, and the command id then picks
        // export or import within it.
        if (vm[0] instanceof ExprViewModel) {
            // For Expression View
            Shell shell = null;
            // part is not null here because canHandle returned true.
            IWorkbenchPartSite site = part.getSite();
            if (site != null) {
                shell = site.getShell();
            }

            if (cmdexportid.equals(cmdid)) {
                // Export
                FileDialog dlg = new FileDialog(shell, SWT.APPLICATION_MODAL | SWT.SAVE);
                if (lastDirectory != null) {
                    dlg.setFilterPath(lastDirectory);
                }
                dlg.setFilterExtensions(fileFilterExt);
                dlg.setFilterNames(fileFilterName);
                dlg.setText(ExtMsg.ExportImport_ExportSelectFile);
                // Asks the user to confirm before an existing file is chosen, since the export job
                // replaces its content.
                dlg.setOverwrite(true);
                String filename = dlg.open();
                if (filename != null) {
                    // The folder is remembered only when the user picks a file; cancelling keeps
                    // the previous one.
                    lastDirectory = dlg.getFilterPath();
                    Job exportJob = new ExpressionExport(filename);
                    // The job is registered before scheduling so that a job finishing very quickly
                    // finds its own entry in jobDone and does not leave a stale one behind.
                    addJob(exportJob);
                    exportJob.schedule();
                }
            }
            else if (cmdimportid.equals(cmdid)) {
                // Import
                FileDialog dlg = new FileDialog(shell, SWT.APPLICATION_MODAL | SWT.OPEN);
                if (lastDirectory != null)
                    dlg.setFilterPath(lastDirectory);
                dlg.setFilterExtensions(fileFilterExt);
                dlg.setFilterNames(fileFilterName);
                dlg.setText(ExtMsg.ExportImport_ImportSelectFile);
                String filename = dlg.open();
                if (filename != null) {
                    lastDirectory = dlg.getFilterPath();
                    // The view model goes with the job so the table can be refreshed after
                    // expressions are added.
                    Job importJob = new ExpressionImport(filename, vm[0]);
                    addJob(importJob);
                    importJob.schedule();
                }
            }
        }
        else if (vm[0] instanceof RegViewModel) {
            // For Register View
            if (cmdexportid.equals(cmdid)) {
                // Export
                registerExport(part);
            }
        }
        return null;
    }

    private void registerExport(final IWorkbenchPart part) {
        // Get DsfSession
        IAdaptable debugCtx = DebugUITools.getPartDebugContext(part.getSite());
        // Every failed lookup from here to the service check returns silently, with no message
        // shown.
        if (!(debugCtx instanceof IDMVMContext)) {
            return;
        }
        final IDMContext dmctx = ((IDMVMContext)debugCtx).getDMContext();
        final String sid = (dmctx != null ? dmctx.getSessionId() : null);
        if (dmctx == null || sid == null) {
            return;
        }
        final DsfSession session = DsfSession.getSession(sid);
        if (session == null) {
            return;
        }
        // The service must also implement IExtRegService, because that interface supplies
        // exportData used by RegisterExport.
        final IRegisters regsvc = ServiceTrackerUser.getDefault().getService(session, IRegisters.class);
        if (!(regsvc instanceof IExtRegService)) {
            return;
        }
        
        // Use a query to ask for top level register context on DSF executor
        Query<IRegContextExt[]> query = new Query<IRegContextExt[]>() {
            @Override
            protected void execute(final DataRequestMonitor<IRegContextExt[]> rm) {
                regsvc.getRegisterGroups(dmctx, 
                        new DataRequestMonitor<IRegisterGroupDMContext[]>(ImmediateExecutor.getInstance(), rm) {
                            @Override
                            protected void handleSuccess() {
                                IRegisterGroupDMContext[] grpctxs;
                                grpctxs = getData();
                                // Non-matching groups are dropped: for 3 groups of which 2
                                // implement IRegContextExt, the result holds those 2 in their
                                // original order.
                                ArrayList<Object> ans = new ArrayList<Object>(grpctxs.length);
                                for (int i = 0; i < grpctxs.length; i++) {
                                    if (grpctxs[i] instanceof IRegContextExt) {
                                        ans.add(grpctxs[i]);
                                    }
                                }
                                rm.setData(ans.toArray(new IRegContextExt[ans.size()]));
                                // super.handleSuccess completes the parent rm; without it the
                                // query never finishes and get below times out.
                                super.handleSuccess();
                            }
                        });
            }
        };
        // The query is only submitted here; get below blocks the calling thread until it
        // completes.
        session.getExecutor().execute(query);

        try {
            // Get register contexts from the group context
            IRegContextExt[] ctxs;
            // Waits up to 5000 ms. A timeout, an interruption or a failed request lands in one of
            // the empty catch blocks, and no dialog is shown.
            ctxs = query.get(5000, TimeUnit.MILLISECONDS);
            
            // Invoke data selection dialog
            IStructuredContentProvider cp = new IStructuredContentProvider() {
                @Override
                public void dispose() {
                }

                @Override
                public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                }

                @Override
                public Object[] getElements(Object inputElement) {
                    // The input array itself is the element list; any other input yields null.
                    if (inputElement instanceof IRegContextExt[]) {
                        return (IRegContextExt[])inputElement;
                    }
                    return null;
                }
            };
            LabelProvider lp = new LabelProvider() {
                @Override
                public String getText(Object element) {
                    if (element instanceof IRegContextExt) {
                        return ((IRegContextExt)element).getName();
                    }
                    // Non-register elements get an empty label.
                    return ""; //$NON-NLS-1$
                }
            };
            // The dialog starts in lastDirectory and has no message text.
            ExportDialog dlg = new ExportDialog(part.getSite().getShell(), ctxs, cp, lp, null,
                    fileFilterExt, fileFilterName, lastDirectory);
            dlg.setTitle(ExtMsg.ExportImport_ExportDataTitle);
            int rc = dlg.open();
            // Cancelling leaves lastDirectory unchanged and exports nothing.
            if (rc != Window.OK) {
                return;
            }
            Object[] selected = dlg.getResult();
            if (selected == null || selected.length < 1) {
                return;
            }
            // The folder is remembered only after OK with at least one group selected.
            lastDirectory = dlg.getLastDirectory();

            // Pass selected register contexts to extended register service for
            // export
            IDMContext[] selctxs = new IDMContext[selected.length];
            // Copies the Object[] result into the IDMContext[] that exportData takes; arraycopy
            // checks each element's type at run time.
            System.arraycopy(selected, 0, selctxs, 0, selected.length);
            // The file name is the text field's content at the moment OK was pressed.
            Job exportJob = new RegisterExport((IExtRegService)regsvc, dlg.getResultFile(), selctxs, part);
            addJob(exportJob);
            exportJob.schedule();
        } catch (InterruptedException e) {

        } catch (java.util.concurrent.ExecutionException e) {

        } catch (TimeoutException e) {
        }
    }

    /**
     * File and Group selection for Export.
     */
    private static class ExportDialog extends SelectItemsDialog {
        /**
         * Single-line field holding the target file name; its content gates the OK button.
         */
        private Text text;
        /**
         * Set by browseFile and overwritten by okPressed with the field text.
         */
        private String resultFile;
        private String[] filterExt;
        private String[] filterName;
        private String lastDir;
        /**
         * Number of groups offered, used as the checked count when Select All is pressed.
         */
        int maxItemCount;
        /**
         * Checked-item count kept by the listeners in createContents; it starts at zero, so the
         * dialog assumes nothing is checked when it opens.
         */
        int checkCount = 0;

        ExportDialog(
                Shell parentShell,
                IRegContextExt[] input, 
                IStructuredContentProvider cp, 
                ILabelProvider lp, 
                String message,
                String[] filterExt, 
                String[] filterName, 
                String lastDir) {
            super(parentShell, input, cp, lp, message);
            this.filterExt = filterExt;
            this.filterName = filterName;
            this.lastDir = lastDir;
            // input must not be null, since its length is read here.
            maxItemCount = input.length;
            setHelpAvailable(false);
        }

        @Override
        protected Label createMessageArea(Composite composite) {
            // A four-column row: the label, the file field spanning two columns, and the Browse
            // button.
            Composite c1 = new Composite(composite, SWT.NONE);
            {
                GridLayout layout = new GridLayout();
                layout.numColumns = 4;
                layout.marginWidth = 0;
                c1.setLayout(layout);
                c1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            }
            Font font = composite.getFont();

            Label label = new Label(c1, SWT.NONE);
            label.setText(ExtMsg.ExportImport_ExportFileLabel);
            label.setLayoutData(new GridData(SWT.BEGINNING));
            label.setFont(font);

            text = new Text(c1, SWT.BORDER | SWT.SINGLE);
            GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
            gd.horizontalSpan = 2;
            text.setLayoutData(gd);
            text.setFont(font);
            text.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    // OK is re-evaluated on every edit of the file name.
                    updateOKButton();
                }
            });

            Button button = new Button(c1, SWT.PUSH);
            button.setText(ExtMsg.ExportImport_Browse);
            button.setFont(font);
            setButtonLayoutData(button);
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    browseFile();
                }
            });
            // The base message area is added below the file row.
            return super.createMessageArea(composite);
        }

        /**
         * Allows user to browse for the file name.
         */
        void browseFile() {
            FileDialog dlg = new FileDialog(getShell(), SWT.APPLICATION_MODAL | SWT.SAVE);
            boolean uselastdir = true;
            if (text != null) {
                try {
                    String t = text.getText().trim();
                    // When the field holds a hand-typed path different from the last browse
                    // result, the file dialog opens in that path's parent folder. For
                    // "C:\out\regs.txt" there is no '/', the last '\' is at index 6, and "C:\out"
                    // is used if it is an existing directory.
                    if (t != null && t.length() > 0 && !t.equals(resultFile)) {
                        int slash = t.lastIndexOf('/');
                        if (slash < 0)
                            slash = t.lastIndexOf('\\');
                        if (slash >= 0) {
                            String d = t.substring(0, slash);
                            File file = new File(d);
                            if (file.isDirectory()) {
                                dlg.setFilterPath(d);
                                uselastdir = false;
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
            // lastDir applies when the field is empty, equals the last browse result, has no
            // separator, or its parent is not a directory.
            if (lastDir != null && uselastdir) {
                dlg.setFilterPath(lastDir);
            }
            dlg.setFilterExtensions(filterExt);
            dlg.setFilterNames(filterName);
            dlg.setText(ExtMsg.ExportImport_ExportSelectFile);
            dlg.setOverwrite(true);
            String filename = dlg.open();
            if (filename != null) {
                // Setting the field text triggers the modify listener, which updates OK.
                resultFile = filename;
                lastDir = dlg.getFilterPath();
                text.setText(filename);
            }
        }

        @Override
        protected Control createContents(Composite parent) {
            // Listeners are attached after the base class has built the viewer and buttons, since
            // getViewer and getButton need them.
            Control c = super.createContents(parent);
            getViewer().addCheckStateListener(new ICheckStateListener() {
                @Override
                public void checkStateChanged(CheckStateChangedEvent event) {
                    if (event.getChecked()) {
                        // Each click adjusts the count by one. Example: 4 groups, Select All sets
                        // 4, unchecking one gives 3, and OK stays enabled while a file name is
                        // present.
                        checkCount++;
                    } else {
                        checkCount--;
                    }
                    updateOKButton();
                }
            });
            Button btn = getButton(IDialogConstants.SELECT_ALL_ID);
            if (btn != null) {
                btn.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // Select All and Deselect All change the checks without check events, so
                        // the count is set directly.
                        checkCount = maxItemCount;
                        updateOKButton();
                    }
                });
            }
            btn = getButton(IDialogConstants.DESELECT_ALL_ID);
            if (btn != null) {
                btn.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        checkCount = 0;
                        updateOKButton();
                    }
                });
            }
            // The first evaluation disables OK, since nothing is checked and the field is empty.
            updateOKButton();
            return c;
        }

        /**
         * Updates the enable state of OK button.
         */
        void updateOKButton() {
            Button btn = getButton(IDialogConstants.OK_ID);
            if (btn != null) {
                // OK is enabled only when at least one group is checked and the trimmed file name
                // is not empty.
                btn.setEnabled(checkCount > 0 && text.getText().trim().length() > 0);
            }
        }

        @Override
        protected void okPressed() {
            // The untrimmed field text replaces any browse result as the export target.
            resultFile = text.getText();
            super.okPressed();
        }

        String getResultFile() {
            return resultFile;
        }

        String getLastDirectory() {
            return lastDir;
        }
    }

    /**
     * Running as a background job to export register data from CCS to the specified file.
     * N.B. the extended register service reports the result asynchronously through a listener.
     * To obtain the result information, this job uses a simple state machine.
     */
    private class RegisterExport extends Job {
        /**
         * Service that performs the export and reports back through a listener.
         */
        IExtRegService regsvc;
        String filename;
        IDMContext[] selctxs;
        IWorkbenchPart part;
        /**
         * Written by the job thread in export and by the service's listener thread, and read by
         * run on each pass.
         */
        int state = 0; // 0 - not exported, 1 - exporting, 2 - done
        /**
         * Handle returned by exportData, used only to stop an export when the job is cancelled.
         */
        ICancelable cancelable;
        /**
         * Set by canceling so the next rescheduled run takes the cancel path.
         */
        boolean isCanceled = false;
        
        RegisterExport (IExtRegService svc, String file, IDMContext[] ctxs, IWorkbenchPart wbpart) { 
            // A user job, so the platform shows its progress to the user.
            super("Export Registers"); //$NON-NLS-1$
            setSystem(false);
            setUser(true);
            setPriority(Job.SHORT);
            regsvc = svc;
            filename = file;
            selctxs = ctxs;
            part = wbpart;
        }
        
        void export() {
            // state is set before exportData is called, so a listener that fires during that call
            // sets 2 and is not overwritten.
            state = 1;
            IStringEventListener listener = new IStringEventListener() {
                @Override
                public void onEvent(final String data) {
                    // Any callback marks the export done. Non-empty data is shown through
                    // asyncExec because the listener may run off the UI thread, while an empty
                    // string ends the job silently.
                    state = 2;
                    if (data.length() > 0) {
                        part.getSite().getShell().getDisplay().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialog.openInformation(
                                        part.getSite().getShell(),
                                        "Export Registers", //$NON-NLS-1$
                                        data);  
                            }
                        });
                    }
                }
            };
            // Only a result implementing ICancelable is kept; with any other result the export
            // cannot be stopped from here.
            Object result = regsvc.exportData(filename, selctxs, listener);
            if (result instanceof ICancelable) {
                cancelable = (ICancelable)result;
            }
        }
        
        @Override
        protected void canceling() {
            super.canceling();
            // The job may be waiting between passes, so the flag makes the next run take the
            // cancel path.
            isCanceled = true;
        }
        
        @Override
        protected IStatus run(IProgressMonitor monitor) {
            // On cancel the job leaves the set, asks the service to stop once, and drops the
            // handle.
            if (monitor.isCanceled() || isCanceled) {
                jobDone(this);
                if (cancelable != null) {
                    try {
                        cancelable.cancel();
                    } catch (Exception e) {
                        // doesn't expect any problem
                    } finally {
                        cancelable = null;
                    }
                }
                return Status.CANCEL_STATUS;
            }
            // The first pass starts the export, and later passes poll every 500 ms until the
            // listener sets state 2. Example: a result after 1.2 s is seen on the pass at 1.5 s,
            // which then ends the job.
            if (state == 0) {
                export();
                // Reschedule to check the status of exporting after 500ms
                schedule(500);
            }
            else if (state == 1) {
                // Reschedule to allow exporting in the service to work
                // normally.
                schedule(500);
            }
            else {
                jobDone(this);
            }
            // Each pass returns OK; scheduling from inside run makes the platform run the job
            // again after the given delay.
            return Status.OK_STATUS;
        }
    }
    
    /**
     * Running as a background job to export expressions from Eclipse to the specified file.
     */
    private class ExpressionExport extends Job {
        private String filename;

        ExpressionExport (String fname) { 
            super("Export expressions"); //$NON-NLS-1$
            setSystem(false);
            // A non-user job, so no progress dialog appears.
            setUser(false);
            setPriority(Job.SHORT);
            filename = fname;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            IExpressionManager mgr;
            IExpression[] list;

            mgr = DebugPlugin.getDefault().getExpressionManager();
            // Takes every expression held by the workspace expression manager, whatever is
            // selected in the view.
            list = mgr.getExpressions();
            if (monitor.isCanceled()) {
                jobDone(this);
                return Status.CANCEL_STATUS;
            }

            BufferedWriter writer = null;
            IStatus status = Status.OK_STATUS;
            try {
                // Import reads only the VarMeta children and does not check this root name.
                XMLMemento memento = XMLMemento.createWriteRoot("ExportImportMemento.1"); //$NON-NLS-1$
                for (int i = 0; i < list.length; i ++) {
                    // The expression text is stored as the child's id; duplicate texts are written
                    // as they are.
                    memento.createChild(VarMetaKey, list[i].getExpressionText());
                }
                // This check comes before the file is opened, so a cancel here leaves an existing
                // file untouched.
                if (monitor.isCanceled()) {
                    jobDone(this);
                    return Status.CANCEL_STATUS;
                }
                // Overwrites the file (append false). A write error ends the job with an error
                // status.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filename, false)));
                // Writes the memento as XML using the platform default charset.
                memento.save(writer);
            } catch (Exception e) {
                // The error status carries the exception message, and the platform reports it for
                // the job.
                status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, e.getMessage(), e);
            } finally {
                try {
                    if (writer != null) {
                        writer.close();
                    }
                } catch (Exception e) {
                    // doesn't expect any problem
                }
            }
            // Every path out of run calls jobDone so the set does not keep finished jobs.
            jobDone(this);
            return status;
        }
    }
    
    /**
     * Running as a background job to import expressions to Eclipse from the specified file.
     */
    private class ExpressionImport extends Job {
        private String filename;
        private IVMProvider vmprovider;
        
        ExpressionImport (String fname, IVMProvider vm) {
            super("Import expressions"); //$NON-NLS-1$
            setSystem(false);
            setUser(false);
            setPriority(Job.SHORT);
            filename = fname;
            vmprovider = vm;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            BufferedReader reader = null;
            XMLMemento memento = null;
            try {
                // Reads with the platform default charset, matching the export.
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
                // A missing file or invalid XML leaves memento null, and the job then ends with OK
                // status and no message.
                memento = XMLMemento.createReadRoot(reader);
            } catch (Exception e) {
                // doesn't expect any problem
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                    // doesn't expect any problem
                }
            }
            if (monitor.isCanceled()) {
                jobDone(this);
                return Status.CANCEL_STATUS;
            }
            if (memento == null) {
                jobDone(this);
                return Status.OK_STATUS;
            }
            
            // Trace the existing expressions and 
            // only add those haven't existed yet
            IExpressionManager mgr = DebugPlugin.getDefault().getExpressionManager();
            // Only children tagged VarMetaKey are read; any other elements are ignored.
            IMemento[] list = memento.getChildren(VarMetaKey);
            HashSet<String> existset = new HashSet<String>();
            // The set of existing expressions is built only when the file has entries.
            if (list.length > 0) {
                IExpression[] existlist = mgr.getExpressions();
                for (int i = 0; i < existlist.length; i ++) {
                    existset.add(existlist[i].getExpressionText());
                }
            }
            ArrayList<IWatchExpression> add = new ArrayList<IWatchExpression>(list.length);
            for (int i = 0; i < list.length; i ++) {
                IMemento entryMemento = list[i];
                // The child id holds the expression text written by the export.
                String expr = entryMemento.getID();
                // existset is not updated inside the loop, so the same text appearing twice in the
                // file adds two expressions.
                if (!existset.contains(expr)) {
                    // newWatchExpression only creates the expression; addExpressions below
                    // registers the whole batch in one call.
                    IWatchExpression toadd = mgr.newWatchExpression(expr);
                    add.add(toadd);
                }
            }
            if (monitor.isCanceled()) {
                jobDone(this);
                return Status.CANCEL_STATUS;
            }
            if (add.size() > 0) {
                mgr.addExpressions(add.toArray(new IExpression[add.size()]));

                // Only a caching provider is refreshed, so other providers show the new rows on
                // their own next update.
                if (vmprovider instanceof AbstractCachingVMProvider) {
                    // refresh the table
                    ((AbstractCachingVMProvider)vmprovider).refresh();
                }
            }
            jobDone(this);
            return Status.OK_STATUS;
        }
    }
    
    /**
     * Called before a job is scheduled so that jobDone always finds its entry.
     */
    void addJob(Job j) {
        synchronized (jobs) {
            jobs.add(j);
        }
    }
    
    /**
     * Each job calls this on every exit path of run; removing an absent job does nothing.
     */
    void jobDone(Job j) {
        synchronized (jobs) {
            jobs.remove(j);
        }
    }
}
