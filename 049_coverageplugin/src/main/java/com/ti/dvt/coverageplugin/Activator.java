/*
 * Plug-in activator that keeps the shared instance and adds coverage actions to the Line Coverage
 * and Function Coverage table views. start subscribes to the IDE adapter manager and the current
 * IDE, and per-CPU IDE events create or drop a MergeAction in actionMap keyed by CPU name.
 * mergeActionProvider gives a pane the current CPU's action and tags it with that pane's ID.
 * Running MergeAction resolves the view's Solution, finds the CoverageProfile serving it and flips
 * that profile's per-CPU merge flag, switching the icon and label between Merge and Clear.
 * addMenuItems, once only, registers a shared Show Coverage toolbar action and a merge provider on
 * each view.
 */
package com.ti.dvt.coverageplugin;

import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.solution.Solution;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.profileanalysis.CoverageProfile;
import com.ti.dvt.profileanalysismanager.ProfileAnalysisManager;
import com.ti.dvt.profileanalysisprovider.IProfileAnalysisProvider;
import com.ti.dvt.ui.views.DVTActionManager;
import com.ti.dvt.ui.views.IActionProvider;
import com.ti.dvt.ui.views.IPane;
import com.ti.dvt.ui.views.IViewConstants;
import com.ti.dvt.ui.views.IViewInfo;
import com.ti.util.ui.PartManager;
import com.ti.util.ui.multipane.MultiSessionHelper;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.ti.dvt.coverageplugin";
	
	// Image Names
	static final String SHOW_COVERAGE_IMAGE   = "codecoverage";
	static final String HIDE_COVERAGE_IMAGE   = "toggle_codecoverage";	
	static final String MERGE_COVERAGE_IMAGE  = "codecoverage_merge";
    static final String CLEAR_COVERAGE_IMAGE  = "codecoverage_clear";
    
	// Action IDs
	static final String LINE_COVERAGE_ACTION_ID = "Line Coverage";
	static final String MERGE_COVERAGE_ACTION_ID  = "Merge";
	
	// The shared instance
	private static Activator plugin;
		
	IChannelDescriptor  fmt = null;

	// const to form image path
	private static final String iconDir = "icons/";
	private static final String iconExt = ".gif";

	private CoverageLineColorAction coverageAction = null;
	public 	IWindowListener windowListner = null;
	public 	IPartListener2 partListener   = null;	
	public 	boolean lineMenuSet       	  = false;
	public 	boolean functionMenuSet       = false;
	public 	boolean menuItemsSet          = false;
	
	public String lineCoverageViewId      = "com.ti.dvt.ui.views.restorable.table:Line Coverage";
	public String functionCoverageViewId  = "com.ti.dvt.ui.views.restorable.table:Function Coverage";

	// Map holding the merge action per CPU
	private HashMap <String, MergeAction>  actionMap = new HashMap <String, MergeAction> ();
	/**
	 * Field initializers run in textual order, so the array takes the two view ID strings as they
	 * are at construction; reassigning lineCoverageViewId later does not change what addMenuItems
	 * registers on.
	 */
	public String[] ids = {lineCoverageViewId, functionCoverageViewId};

	private MyIDEAdapterManagerEventListener m_myIDEAdapterManagerEventListener = null;
	private MyIDEEventListener m_myIDEEventListener = null;
	private IDE m_ide = null;

	/**
	 * The constructor
	 */
	public Activator() 
	{
		//force activation of core plugin
		com.ti.dvt.core.Activator.getDefault();
	}

	/**
	 * The manager listener is added before the current IDE is looked up, so a later IDE change
	 * still reaches this plug-in; if no IDE is running yet, only the manager listener is in place.
	 */
	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
		plugin = this;

		m_myIDEAdapterManagerEventListener = new MyIDEAdapterManagerEventListener();
		IDEAdapterManager.addEventListener(m_myIDEAdapterManagerEventListener);

		m_myIDEEventListener = new MyIDEEventListener();
		m_ide = IDEAdapterManager.getCurrentIDE();
		if (m_ide!=null)
			m_ide.addEventListener(m_myIDEEventListener);
	}

	/**
	 * The current IDE is fetched again rather than relying on m_ide, then listeners are removed in
	 * the reverse order of start before the shared instance is cleared.
	 */
	public void stop(BundleContext context) throws Exception 
	{
		m_ide = IDEAdapterManager.getCurrentIDE();
		if (m_ide!=null)
			m_ide.removeEventListener(m_myIDEEventListener);
		IDEAdapterManager.removeEventListener(m_myIDEAdapterManagerEventListener);

		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() 
	{
		return plugin;
	}

	/**
	 * Any suffix from the first "~" on is cut off, so "…table:Line Coverage~2" becomes
	 * "…table:Line Coverage"; solutions are then scanned in manager order and the first whose view
	 * model knows that ID is returned, or null if none does.
	 */
	Solution getSolution(String viewID)
	{
		if(viewID.contains("~")){
			viewID = (String) viewID.subSequence(0, viewID.indexOf("~"));
		}
		PartManager.getViewPart(viewID);
		int numOfSolution = SolutionManager.getDefault().getNumSolution();
		Solution sol;
		IViewInfo viewInfo;
		for(int i=0; i<numOfSolution; i++){
			sol = SolutionManager.getDefault().getSolution(i);
			viewInfo = sol.getViewModel().getViewInfo(viewID);
			if(viewInfo != null){
				return sol;
			}
		}	
		return null;
	}
	
	/**
	 * menuItemsSet is set before registering, so this runs once even if registration throws. The
	 * single coverageAction is created on the first pass and shared by both views, while each view
	 * gets its own mergeActionProvider; an exception is printed and the loop goes on to the next
	 * view.
	 */
	public void addMenuItems()
	{
		if(menuItemsSet){
			return;
		}
		menuItemsSet = true;
		
		for(String viewID : ids){
			if(coverageAction == null){
				coverageAction = createColorAction(LINE_COVERAGE_ACTION_ID);
			}
			try {
				DVTActionManager.getDefault().registerActions(
						viewID,
						DVTActionManager.createActionProvider(
								new Action[]{coverageAction}, 
								LINE_COVERAGE_ACTION_ID, null, null,
								IActionProvider.TOOL_BAR_MENU, 0, null));

				DVTActionManager.getDefault().registerActions(
						viewID,
						(IActionProvider)new mergeActionProvider());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	protected CoverageLineColorAction createColorAction(String id) {
		CoverageLineColorAction coverageLineColorAction = new CoverageLineColorAction();
		ImageDescriptor processImage = getImageDescriptor("icons/"+SHOW_COVERAGE_IMAGE+".gif");		
		coverageLineColorAction.setImageDescriptor(processImage);
		coverageLineColorAction.setText("Show Coverage");
		coverageLineColorAction.setToolTipText("Highlight coverage info in editor");
		coverageLineColorAction.setId(id);

		return coverageLineColorAction;
	}
	
	/**
	 * A new action starts in the Merge state with the merge icon; run switches it to Clear when it
	 * turns merging on.
	 */
	protected MergeAction createMergeAction(String actionId) {
        MergeAction mergeAction = new MergeAction();

		ImageDescriptor processImage = getImageDescriptor("icons/"+MERGE_COVERAGE_IMAGE+".gif");
        
		mergeAction.setImageDescriptor(processImage);
		mergeAction.setText("Merge");
		mergeAction.setToolTipText("Merge coverage info for multiple runs");
		mergeAction.setId(actionId);

		return mergeAction;
	}

	/**
	 * Matches by object identity: the first registered CoverageProfile whose solution list holds
	 * this exact Solution instance is returned, otherwise null.
	 */
	public CoverageProfile getCoverageProfile(Solution solution)
	{
		IProfileAnalysisProvider[] providers = ProfileAnalysisManager.get().getProfileProviders();
		for(int i=0; i<providers.length; i++){
			if(providers[i] instanceof CoverageProfile){
				Solution sols[] = providers[i].getSolutions();
				for(Solution sol : sols){
					if(sol == solution){
						return (CoverageProfile)providers[i];
					}
				}
			}
		}
		return null;
	}

	/**
	 * getActions returns null when there is no current CPU or no action stored for it. The per-CPU
	 * MergeAction is shared by every pane, so the pane that most recently asked sets the viewID
	 * that run will act on.
	 */
	public class mergeActionProvider implements IActionProvider {
		public Action[] getActions(IPane pane) {
			String cpuName = MultiSessionHelper.getDefault().getCurrentCpuName();
			if (cpuName!=null)
			{
				MergeAction action = actionMap.get(cpuName);
				if (action!=null)
				{
					action.setViewID(pane.getID());
					return new Action[] {action};
				}	
			}
			return null;
		}
		public String getProviderID() {
			return MERGE_COVERAGE_ACTION_ID;
		}
		public String getInsertAfter() {
			return null;
		}
		public String getInsertBefore() {
			return null;
		}
		public int getMenuType() {
			return IActionProvider.TOOL_BAR_MENU;
		}
		public int getOperation() {
			return 0;		
		}
		public String getSubMenu() {
			return null;
		}
	}
	
	// Dispatch to perform the merge operation	
	public class MergeAction extends Action {
		/**
		 * Stays null until a provider hands the action to a pane; run does nothing while it is
		 * null.
		 */
		String viewID = null;

		/**
		 * The branch follows the profile's merge flag for the current CPU, not the action's label:
		 * with the flag false, run sets it true and shows the Clear icon and text; with it true,
		 * it clears the flag and shows Merge again.
		 */
		public void run() {
			if (viewID != null) {
				// Get the solution associated with the parts
				Solution sol = Activator.this.getSolution(viewID);
				if (viewID != null) {
					// Get the coverage profile using the solution
					CoverageProfile coverageProfile = Activator.this
							.getCoverageProfile(sol);
					if (coverageProfile != null) {
						if (!isMergeCodeCoverage(coverageProfile)) {
							ImageDescriptor processImage = Activator.getImageDescriptor(
									"icons/"+CLEAR_COVERAGE_IMAGE+".gif");
							setImageDescriptor(processImage);
							setMergeCodeCoverage(coverageProfile, true);
							setText("Clear");
						} else {
							ImageDescriptor processImage = Activator.getImageDescriptor(
									"icons/"+MERGE_COVERAGE_IMAGE+".gif");
							setImageDescriptor(processImage);
							setMergeCodeCoverage(coverageProfile, false);
							setText("Merge");
						}
					}
				}
			}
		}

		/**
		 * Reports false when MultiSessionHelper has no current CPU name.
		 */
		public boolean isMergeCodeCoverage(CoverageProfile coverageProfile) {
			boolean isMergeEnabled = false;
			String cpuName = MultiSessionHelper.getDefault().getCurrentCpuName();
			if (cpuName != null) {
				isMergeEnabled = coverageProfile.isMergeData(cpuName);
			}
			return isMergeEnabled;
		}
		
		/**
		 * Does nothing when there is no current CPU name, so the profile's flag is then left as it
		 * was.
		 */
		public void setMergeCodeCoverage(CoverageProfile coverageProfile,
				boolean mergeCodeCoverage) {
			String cpuName = MultiSessionHelper.getDefault().getCurrentCpuName();
			if (cpuName != null) {
				coverageProfile.setMergeData(cpuName, mergeCodeCoverage);
			}                           
		}
		
		public String getViewID() {
			return viewID;
		}

		public void setViewID(String viewID) {
			this.viewID = viewID;
		}
	}
	
	
	/*
	 *  Returns an image descriptor.
	 */
	public static ImageDescriptor getImageDescriptor(String path) 
	{
		// Paths are resolved relative to this bundle, e.g. "icons/codecoverage_merge.gif";
		// getDefault() must be non-null, so this works only between start and stop.
		return imageDescriptorFromPlugin(getDefault().getBundle().getSymbolicName(), path);
	}

	/*
	 * Registers an image for every *_IMAGE string constant of IViewConstants.
	 */
	protected void initializeImageRegistry(ImageRegistry reg) 
	{
		// Reads the public fields of IViewConstants by reflection; each String field whose name
		// ends in "_IMAGE" contributes its value as the registry key, with the image at
		// icons/<value>.gif. A reflection exception stops the loop silently, so fields after it
		// are not registered.
		try 
		{
			Class<IViewConstants> vc = IViewConstants.class;

			Field[] fields = vc.getFields();

			for (int i = 0; i < fields.length; i++) 
			{
				if (fields[i].getType() == String.class  
						&& fields[i].getName().endsWith("_IMAGE")) 
				{
					String value = fields[i].get(null).toString();
					reg.put(value, getImageDescriptor(iconDir + value + iconExt));
				}
			}
		} 
		catch (IllegalArgumentException e) 
		{
		} 
		catch (IllegalAccessException e) 
		{		
		}
	}

	public class MyIDEAdapterManagerEventListener implements IDEAdapterManager.IIDEAdapterManagerEventListener
	{
		public void onIDEAdapterManagerEvent(int event)
		{
			// Events 1 and 2 both detach from the old IDE and forget it; event 2 then attaches to
			// whatever IDE is current afterwards.
			if (event==1
					||
					event==2
					)
			{
				if (m_ide!=null)
					m_ide.removeEventListener(m_myIDEEventListener);
				m_ide = null;
			}
			if (event==2)
			{
				m_ide = IDEAdapterManager.getCurrentIDE();
				if (m_ide!=null)
					m_ide.addEventListener(new MyIDEEventListener());
			}
		}
	}

	public class MyIDEEventListener implements IDE.IIDEEventListener
	{
		public void onIDEEvent(int event, String cpuName)
		{
			String m_cpuName = cpuName;

			MergeAction mergeAction;
			// Event 6 stores a fresh MergeAction for the CPU, replacing any earlier one, so its
			// label and icon start again at Merge; events 1 and 7 remove the CPU's entry and any
			// other event is ignored.
			switch(event)
			{
			case 1:  
				actionMap.remove(m_cpuName);
				break;
			case 6:    
				mergeAction = createMergeAction(MERGE_COVERAGE_ACTION_ID);
				actionMap.put(m_cpuName, mergeAction);
				break;
			case 7:   
				actionMap.remove(m_cpuName);
				break;

			default : break;
			}
		}
	}
	/**
	 * Null until addMenuItems has run for the first time, unless set through setCoverageAction.
	 */
	public CoverageLineColorAction getCoverageAction() {
		return coverageAction;
	}
	public void setCoverageAction(CoverageLineColorAction coverageAction) {
		this.coverageAction = coverageAction;
	}
}
