/*
 * A trace configuration page for the MSP430 that lets the user pick one of four trigger modes and
 * one of two storage actions, and lists the breakpoints that pass StateStorageTriggerFilter. init
 * must run before createControl, because createControl calls refresh, which reads the current mode
 * and action from the trace manager and reports errors through the dialog. saveProperties sends
 * both choices to the trace manager and also records them in an XML memento kept as states.xml in
 * the plug-in state location. That memento is keyed by the task's full path name, and
 * putMementoToMgr reads it back to apply a task's stored choices to a manager.
 */
package com.ti.ccstudio.debug.trace.msp430;

import com.ti.ccstudio.debug.trace.core.ITraceManager;
import com.ti.ccstudio.debug.trace.ui.ITraceConfigurationDialog;
import com.ti.ccstudio.debug.trace.ui.ITracePropertyPage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;

/**
 * MSP430 property page implementation.
 */
public class MSP430PropertyPage extends DialogPage implements ITracePropertyPage {

    /* Property key for the trigger action storage condition.  */
    private static final String PROP_ACTION = "Action"; //$NON-NLS-1$
    /**
     * Property values for PROP_ACTION; the same strings go to the trace manager and into the
     * memento.
     */
    private static final String ACTION_ALL_CYCLES = "All Cycles"; //$NON-NLS-1$
    private static final String ACTION_INSTR_FETCH = "Instruction Fetch"; //$NON-NLS-1$
    
    /**
     * Property values for PROP_MODE, compared with equals in refresh and written in
     * saveProperties.
     */
    private static final String PROP_MODE = "Mode"; //$NON-NLS-1$
    private static final String MODE_COLLECT_DATA = "Collect Data"; //$NON-NLS-1$
    private static final String MODE_SINGLE_SHOT = "Single Shot"; //$NON-NLS-1$
    private static final String MODE_FUTURE = "Future"; //$NON-NLS-1$
    private static final String MODE_HISTORY = "History"; //$NON-NLS-1$

/**
 * Root memento built lazily by getMemento and written to states.xml by saveProperties after a
 * successful save.
 */
XMLMemento localRootMemento;
/**
 * The "traceproperties" child of the root; it holds one "taskname" child per task, whose ID is the
 * task's full path name.
 */
IMemento tracePropMemento;
private final static String TracePropNode = "traceproperties"; //$NON-NLS-1$
private final static String taskNameNode = "taskname"; //$NON-NLS-1$
    
    /* UI Elements */
    private Button historyModeButton;
    private Button futureModeButton;
    private Button singleShotModeButton;
    private Button collectDataModeButton;
    private Group storageActionGroup;
    private Button instrFetchActionButton;
    private Button allCyclesActionButton;
    private TableViewer breakpointsViewer;

    private ITraceManager traceMgr;
    private ITraceConfigurationDialog configDlg;
    /**
     * Returned by isPageComplete; nothing in this class sets it to false.
     */
    private boolean pageComplete = true;
    /**
     * Holds the enable states captured when the storage group is disabled, so restore can undo
     * that later.
     */
    private ControlEnableState actionEnabler;

    /**
     * Constructor
     */
    public MSP430PropertyPage() {
        super();
        setTitle(TraceMessage.PropertyPage_Title);
        setDescription(TraceMessage.PropertyPage_Desc);
    }

    /*
     * (non-Javadoc)
     * @see com.ti.ccstudio.debug.trace.ui.ITracePropertyPage#init(com.ti.ccstudio.debug.trace.core.ITraceManager,
     * com.ti.ccstudio.debug.trace.ui.ITraceConfigurationDialog)
     */
    @Override
    public void init(ITraceManager mgr, ITraceConfigurationDialog dlg) {
        // Both references are used by refresh during createControl, so this must be called first.
        traceMgr = mgr;
        configDlg = dlg;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.DialogPage#isPageComplete()
     */
    @Override
    public boolean isPageComplete() {
        return pageComplete;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.DialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(
            parent, Activator.getDefault().getBundle().getSymbolicName() + ".MSP430PropertyPage"); //$NON-NLS-1$

        /* Parent the main panel. */
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Two equal-width columns place the mode group and the storage group side by side; the
        // later widgets span both columns.
        composite.setLayout(new GridLayout(2, true));

        /* Trigger action panel. */
        {
            Group triggerActionGroup = new Group(composite, SWT.NONE);
            triggerActionGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            triggerActionGroup.setLayout(new GridLayout());
            triggerActionGroup.setText(TraceMessage.PropertyPage_Mode);

            futureModeButton = new Button(triggerActionGroup, SWT.RADIO);
            futureModeButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            futureModeButton.setText(TraceMessage.PropertyPage_ModeFuture);

            historyModeButton = new Button(triggerActionGroup, SWT.RADIO);
            historyModeButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            historyModeButton.setText(TraceMessage.PropertyPage_ModeHistory);

            singleShotModeButton = new Button(triggerActionGroup, SWT.RADIO);
            singleShotModeButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            singleShotModeButton.setText(TraceMessage.PropertyPage_ModeSingleShot);

            collectDataModeButton = new Button(triggerActionGroup, SWT.RADIO);
            collectDataModeButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            collectDataModeButton.setText(TraceMessage.PropertyPage_ModeCollectData);

        }
        /* Storage action panel. */
        {
            storageActionGroup = new Group(composite, SWT.NONE);
            storageActionGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            storageActionGroup.setLayout(new GridLayout());
            storageActionGroup.setText(TraceMessage.PropertyPage_FilterOn);

            instrFetchActionButton = new Button(storageActionGroup, SWT.RADIO);
            instrFetchActionButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            instrFetchActionButton.setText(TraceMessage.PropertyPage_FilterOnInstructionFetch);

            allCyclesActionButton = new Button(storageActionGroup, SWT.RADIO);
            allCyclesActionButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            allCyclesActionButton.setText(TraceMessage.PropertyPage_FilterOnAllCycles);

            // SWT sends selection events to a radio button both when it becomes selected and when
            // it is deselected, so this listener runs when Collect Data is chosen and also when
            // another mode replaces it.
            collectDataModeButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    updateStorageActionGroupEnablement();
                }
            });
        }

        /* Separator. */
        {
            Label label = new Label(composite, SWT.NONE);
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
            label.setLayoutData(gd);
        }

        /* Breakpoints list label. */
        {
            Label label = new Label(composite, SWT.LEFT);
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
            label.setLayoutData(gd);
            label.setText(TraceMessage.PropertyPage_Triggers);
        }

        /* Breakpoints list region. */
        {
            breakpointsViewer = new TableViewer(composite);
            breakpointsViewer.setUseHashlookup(true);
            final Table table = breakpointsViewer.getTable();
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
            /*
             * Reserve room for at least four rows, even when there are fewer items
             */
            gd.minimumHeight = table.getItemHeight() * 4 + table.getBorderWidth() * 2;
            table.setLayoutData(gd);
            breakpointsViewer.setContentProvider(new ArrayContentProvider());
            breakpointsViewer.setLabelProvider(DebugUITools.newDebugModelPresentation());
            breakpointsViewer.addFilter(new StateStorageTriggerFilter());
        }
        // Sets the radio selections before the page becomes visible; refresh always selects one
        // button in each group.
        refresh();
        setControl(composite);
    }

    /*
     * (non-Javadoc)
     * @see com.ti.ccstudio.debug.trace.ui.ITracePropertyPage#saveProperties()
     */
    @Override
    public boolean saveProperties() {
        boolean result = true;
        // One slot per saved property: index 0 holds the mode and index 1 holds the storage
        // action.
        String[ ] ids = new String[2];
        String[ ] vals = new String[ids.length];
        int idx = 0;
        
        /*trigger mode*/
        ids[idx] = PROP_MODE;
        if (historyModeButton.getSelection()) {
            vals[idx] = MODE_HISTORY;
        } else if (futureModeButton.getSelection()) {
            vals[idx] = MODE_FUTURE;
        } else if (singleShotModeButton.getSelection()) {
            vals[idx] = MODE_SINGLE_SHOT;
        } else if (collectDataModeButton.getSelection()) {
            vals[idx] = MODE_COLLECT_DATA;
        }
        idx++;

        /*storage action*/
        ids[idx] = PROP_ACTION;
        if (instrFetchActionButton.getSelection()) {
            vals[idx] = ACTION_INSTR_FETCH;
        } else if (allCyclesActionButton.getSelection()) {
            vals[idx] = ACTION_ALL_CYCLES;
        }
        
        try {
        	// The per-task memento is updated before the manager; if the manager then throws, the
        	// in-memory memento keeps the new values but states.xml is not rewritten until a later
        	// successful save.
        	IMemento memento = getMemento();
            for (int i = 0; i < ids.length; i++) {
            	memento.putString(ids[i], vals[i]);
            }
            
            traceMgr.setPropertyValue(ids, vals);
        } catch (CoreException e) {
            Activator.getDefault().getLog().log(e.getStatus());
            setErrorMessage(e.getStatus().getMessage());
            configDlg.updateMessage();
            result = false;
        }
        // states.xml is written only when the manager accepted the values.
        if (result) {
        	writeRootMemento(localRootMemento);
        }
        return result;
    }

    /**
     * Refresh the dialog.
     */
    protected void refresh() {
        /* Determine current trigger action. */
        String triggerAction = null;
        try {
            // If this throws, triggerAction stays null and the checks below fall through to
            // Collect Data.
            triggerAction = (String)traceMgr.getPropertyValue(PROP_MODE);
        } catch (CoreException e) {
            Activator.getDefault().getLog().log(e.getStatus());
            setErrorMessage(e.getStatus().getMessage());
            configDlg.updateMessage();
        }

        if (MODE_HISTORY.equals(triggerAction)) {
            historyModeButton.setSelection(true);
        }
        else if (MODE_FUTURE.equals(triggerAction)) {
            futureModeButton.setSelection(true);
        }
        else if (MODE_SINGLE_SHOT.equals(triggerAction)) {
            singleShotModeButton.setSelection(true);
        } else { // Collect Data
            collectDataModeButton.setSelection(true);
        }
        
        /* Determine current storage action. */
        String storageAction = null;
        try {
            storageAction = (String)traceMgr.getPropertyValue(PROP_ACTION);
        } catch (CoreException e) {
            Activator.getDefault().getLog().log(e.getStatus());
            setErrorMessage(e.getStatus().getMessage());
            configDlg.updateMessage();
        }
        // Only an exact "All Cycles" selects all cycles; anything else, including null, selects
        // instruction fetch.
        if (ACTION_ALL_CYCLES.equals(storageAction)) {
            allCyclesActionButton.setSelection(true);
        } else {
            instrFetchActionButton.setSelection(true);
        }
        
        /* Reset the enablement. */
        updateStorageActionGroupEnablement();
        
        // The input is the breakpoints registered for the com.ti.ccstudio.debug.debugModel model;
        // the filter added in createControl narrows what is shown.
        breakpointsViewer.setInput(DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(
            "com.ti.ccstudio.debug.debugModel")); //$NON-NLS-1$
    }

    /**
     * Update enablement of the storage condition group.
     * When collecting data all cycles must be selected.
     */
    void updateStorageActionGroupEnablement() {
        // Collect Data requires all cycles, so the storage choice is forced to All Cycles and the
        // whole group is disabled; any other mode restores the state saved at the last disable.
        if (collectDataModeButton.getSelection()) {
            instrFetchActionButton.setSelection(false);
            allCyclesActionButton.setSelection(true);
            actionEnabler = ControlEnableState.disable(storageActionGroup);
        } else if (actionEnabler != null) {
            actionEnabler.restore();
        }
    }
    
    /**
     * On first use, reads states.xml and copies its traceproperties node into a fresh write root,
     * so entries for other tasks survive the next write; with no file, or no such node, an empty
     * node is created. Then it returns the child for the current task's full path, creating one
     * when none matches; a null or empty path uses the placeholder ID "unknowntaskfullname". Later
     * calls reuse the same root, so the same task node is found again.
     */
    IMemento getMemento()
    {
    	if (localRootMemento == null)
    	{
    		IMemento read = readRootMemento();
    		localRootMemento = XMLMemento.createWriteRoot(Activator.getDefault().getBundle().getSymbolicName());
    		IMemento tp = read != null ? read.getChild(TracePropNode) : null;
    		if (tp != null)
    		{
    			tracePropMemento = localRootMemento.copyChild(tp);
    		}
    		else
    		{
    			tracePropMemento = localRootMemento.createChild(TracePropNode);
    		}
    	}
    	
    	String tfn = traceMgr.getThreadDMContext().getTask().getFullPathName();
    	if (tfn == null || tfn.length() < 1)
    	{
    		tfn = "unknowntaskfullname";
    	}
    	
        IMemento found = find(tracePropMemento.getChildren(taskNameNode),tfn);
        if (found != null)
        {
    		return found;
        }
        else
        {
        	return tracePropMemento.createChild(taskNameNode, tfn);
        }
    }
    
    /**
     * Linear search that returns the first child whose ID equals findId, or null when the array is
     * null or nothing matches.
     */
    private static IMemento find(IMemento[] children, String findId)
    {
        if (children != null)
        {
           for(int i = 0; i < children.length; i++)
           {
        	   if(children[i].getID().equals(findId))
        		   return children[i];
           }
           return null;
        }
        return null;
    }
    
    // read stored properties for the manager's task and apply them to the manager
    public void putMementoToMgr(ITraceManager mgr)
    {
		IMemento read = readRootMemento();
		if (read == null)
			return;
		
		IMemento tp = read.getChild(TracePropNode);
		if (tp == null)
			return;
		
    	String tfn = mgr.getThreadDMContext().getTask().getFullPathName();
    	if (tfn == null || tfn.length() < 1)
    	{
    		tfn = "unknowntaskfullname";
    	}
    	
        IMemento found = find(tp.getChildren(taskNameNode),tfn);
        if (found == null)
        {
    		return;
        }
         
        String[ ] ids = new String[] { PROP_MODE, PROP_ACTION };
        String[ ] vals = new String[ids.length];
        // A property with no stored string gets a null ID next to its null value, so only stored
        // entries carry real IDs.
        for (int i = 0; i < ids.length; ++i) {
        	vals[i] = found.getString(ids[i]);
        	if (vals[i] == null)
        		ids[i] = null;
        }
        
        // A failure to apply the stored values is ignored, and the manager keeps whatever it had.
        try {
            mgr.setPropertyValue(ids, vals);
		} catch (CoreException e) {
		}

    }
    
    /**
     * Returns null when states.xml does not exist or cannot be opened or parsed as UTF-8 XML;
     * callers then treat it as having no stored properties.
     */
    private static IMemento readRootMemento()
    {
        IPath path = Activator.getDefault().getStateLocation();
        path = path.append("states.xml");
        File localfile = path.toFile();
        IMemento localmemento = null;
        if (localfile != null && localfile.exists())
        {
            try 
            {
    			FileInputStream input = new FileInputStream(localfile);
    			InputStreamReader inputstreamreader = null;
    			inputstreamreader = new InputStreamReader(input, "utf-8");  //$NON-NLS-1$
    			BufferedReader reader = new BufferedReader(inputstreamreader);
    			localmemento = XMLMemento.createReadRoot(reader);
    			reader.close();
    		} catch (Exception e) {
    			return null;
    		}
        }
        
        return localmemento;
    }
    
    /**
     * Overwrites states.xml with the whole root in UTF-8; on an IOException the file is deleted
     * rather than left partly written, so the next read finds no file and starts from an empty
     * tree.
     */
    private static void writeRootMemento(XMLMemento rootMemento)
    {
    	if (rootMemento == null)
		{
			return;
		}

		IPath path = Activator.getDefault().getStateLocation();
        path = path.append("states.xml");
		File localfile = path.toFile();
		if (localfile != null)
		{
			try 
			{
				FileOutputStream stream = new FileOutputStream(localfile);
				OutputStreamWriter writer = null;
				writer = new OutputStreamWriter(stream, "utf-8"); //$NON-NLS-1$
				
				rootMemento.save(writer);
				writer.close();
			}
			catch (IOException e) 
			{
				localfile.delete();
			}
		}
    }
    
}
