package com.ti.ccstudio.internal.resource.explorer.editors;

import com.ti.browser.ITIBrowser;
import com.ti.browser.ITIBrowserFunction;
import com.ti.browser.TIBrowserFactory;
import com.ti.browser.internal.TIBrowser;
import com.ti.browser.internal.TIBrowserDialog;
import com.ti.ccstudio.internal.resource.explorer.HtmlGenerator;
import com.ti.ccstudio.internal.resource.explorer.Messages;
import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerPlugin;
import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerUtils;
import com.ti.ccstudio.internal.resource.explorer.ResourcePackageMerger;
import com.ti.ccstudio.internal.resource.explorer.elements.BaseItem;
import com.ti.ccstudio.internal.resource.explorer.elements.Filter;
import com.ti.ccstudio.internal.resource.explorer.elements.ResourcePackage;
import com.ti.ccstudio.internal.resource.explorer.liveactions.ConfigureUserPackageAction;
import com.ti.ccstudio.resource.explorer.IResourceExplorer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.compare.Splitter;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.progress.UIJob;

/**
 * A form page that combines a package, device and topic header, a filterable resource tree and an
 * embedded browser, and implements IResourceExplorer on top of them.
 */
public class ResourceExplorerPage extends FormPage implements IResourceExplorer 
{
    /**
     * "All" is both a displayed combo entry and a sentinel. fireFilterChanged turns the device and
     * topic "All" into null, meaning no filtering.
     */
    private static String INTERNAL_RESOURCE_PACKAGE = "All";
    private static String INTERNAL_DEVICE = "All";	
	private static String INTERNAL_TOPIC = "All";	

	private static int PROGRESS_UPDATE_DELAY = 500;	
	
	private boolean fPackagesInitialized;	
	private String fInitalPackageSelection;	
	private String fPackageSelection;	
	private String fInitialSelectedNodePath = null;
	private BaseItem fSelectedNode;	
	/**
	 * Separator for the persisted node path. A label that contains it is split into several tokens
	 * when the path is restored.
	 */
	private static String STORAGE_PATH_SEPARATOR = "@";
	
	private static boolean gShowProgress = true;
	private StackLayout fBrowserLayout;
	private Composite fBrowserPane;
	private Composite fProgressPane; 

	private IManagedForm fManagedForm;
	private int[] fMainAreaSize;
	private Splitter fMainArea;
    private Combo fPackageCombo;
    private Button fConfigPackage;
    private Combo fDeviceCombo;
    private Combo fTopicCombo;
    private Combo fAddressCombo;    
    private ITIBrowser fBrowser;
    private ProgressBar fProgressBar;
    private Label fProgressText;
    private ToolItem fStopToolItem;
    private String fCurrentURL;
    private ImageHyperlink fBackLink;
    private ImageHyperlink fForwardLink;
    private ImageHyperlink fHomeLink;
    
    private ImageUpdater fImageUpdater = new ImageUpdater();
    private TreeViewer fContentViewer;
    private ResourceFilteredTree fFilteredTree;
    private boolean fSashWidthInitialized = false;
    
	class ImageUpdater
	{
		/**
		 * Both flags start true, so the first call with an empty history switches to the dimmed
		 * image. A first call that finds navigation enabled changes nothing, since the header
		 * already set the enabled image.
		 */
		boolean backEnabled = true;
		boolean forwardEnabled = true;
		
		/**
		 * Updates the appropriate Back or Forward button image if required.
		 * @param link The navigation button
		 * @param isBackLink True if it is the back link. False for Forward link
		 */
		void updateImage(ImageHyperlink link, boolean isBackLink)
		{
			if(isBackLink)
			{
				boolean enabled = fBrowser.isBackEnabled();
				if(enabled && backEnabled == false)
				{
					//Update image to a bold and enabled state
					if(ResourceExplorerPlugin.DEBUG_BROWSER)
						System.out.println("Updating Back Button Image - enabled");
					link.setImage(ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_BACK));
					link.setHoverImage(ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_BACK_HOV));
					link.redraw();
				}
				else if (enabled == false && backEnabled == true)
				{
					//Update image to a dimmed and disabled state
					if(ResourceExplorerPlugin.DEBUG_BROWSER)
						System.out.println("Updating Back Button Image - disabled");
					link.setImage(ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_BACK_DISABLED));
					link.setHoverImage(null);
					link.redraw();
				}
				backEnabled = enabled;
			}
			else
			{
				boolean enabled = fBrowser.isForwardEnabled();
				if(enabled && forwardEnabled == false)
				{
					//Update image to a bold and enabled state
					if(ResourceExplorerPlugin.DEBUG_BROWSER)
						System.out.println("Updating Forward Button Image - enabled");
					link.setImage(ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_FORWARD));
					link.setHoverImage(ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_FORWARD_HOV));
					link.redraw();
				}
				else if (enabled == false && forwardEnabled == true)
				{
					//Update image to a dimmed and disabled state
					if(ResourceExplorerPlugin.DEBUG_BROWSER)
						System.out.println("Updating Forward Button Image - disabled");
					link.setImage(ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_FORWARD_DISABLED));
					link.setHoverImage(null);
					link.redraw();
				}
				forwardEnabled = enabled;
			}
		}
	}	
	
	public ResourceExplorerPage(FormEditor editor) 
	{
		super(editor, "browserPage", "");
				
		IPreferenceStore store = ResourceExplorerPlugin.getDefault().getPreferenceStore();

		fInitalPackageSelection = store.getString("selectedPackage");
		
		fInitialSelectedNodePath = store.getString("selectedNodePath");
		
		// The tree width is a weight out of 1000, so a stored 300 becomes {300, 700}. A missing
		// key reads as 0 and, like any value of 1000 or more, falls back to {250, 750}.
		int width = store.getInt("treeWidth");
		if( width > 0  && width < 1000)
			fMainAreaSize = new int[]{width, 1000 - width};
		else
			fMainAreaSize = new int[]{250, 750};
	}	
			
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#dispose()
	 */
	@Override
	public void dispose()
	{
		// The path is built leaf first by prepending each label, so node GEL under BIOS under SYS
		// is stored as "SYS@BIOS@GEL@". Under "All" every label is kept, including package nodes;
		// in any other package the package elements are dropped, so the path starts below the
		// package.
		IPreferenceStore store = ResourceExplorerPlugin.getDefault().getPreferenceStore();
		
		if(fPackageSelection != null)
			store.putValue("selectedPackage", fPackageSelection);

		BaseItem selectedNode = fSelectedNode;
		String selectedNodePath = new String();
		
		if(selectedNode != null)
		{
			while(selectedNode != null)
			{
				//For the internal "All" package store every element, otherwise skip the package element
				if(INTERNAL_RESOURCE_PACKAGE.equals(fPackageSelection) || !(selectedNode instanceof ResourcePackage))
				{
					selectedNodePath = selectedNode.getLabel() + STORAGE_PATH_SEPARATOR + selectedNodePath;
				}
				selectedNode = selectedNode.getParent();
			}
		}			
		// An empty string is stored when nothing is selected, which tells selecteResourcePackage
		// to load the package home page.
		store.putValue("selectedNodePath", selectedNodePath);

		// Only the tree weight is saved; the constructor rebuilds the browser weight as 1000 minus
		// it.
		store.putValue("treeWidth", Integer.toString(fMainAreaSize[0]));
		
		// A null browser is the disposed marker read by isDisposed and by the navigation polling
		// job.
		fBrowser.dispose();
		fBrowser = null;
		
		super.dispose();
	}	
	
	/**
	 * To be called by the top level page to ensure we are disposed.
	 * @return 
	 */
	public boolean isDisposed()
	{
		// This also reports true before createFormContent, because the browser does not exist yet.
		if (fBrowser == null)
		{
			return true;
		}
		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.FormPage#createFormContent(org.eclipse.ui.forms.IManagedForm)
	 */
	protected void createFormContent(IManagedForm managedForm) 
	{		
		// The header must exist before the main area, because reinitialize fills its combos. The
		// contents area is added before the browser so the tree sits in the splitter's first pane.
		fManagedForm = managedForm;
		
		FormToolkit toolkit = managedForm.getToolkit();
		ScrolledForm form = managedForm.getForm();
		
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		
		
		form.getBody().setLayout(layout);
		
		form.getForm().setData("__ignore_body__", 0);	//Turn off the form scroller.
		
		Composite headerComposite = createHeader(toolkit, form);
		addHeaderContents(headerComposite, toolkit, form);
		
		fMainArea = createMainArea(toolkit, form);
		addContentsArea(fMainArea, toolkit);
		addBrowserArea(fMainArea, toolkit, form);
		
		// The tree stays hidden until a package with children is selected.
		fMainArea.setWeights(new int[]{0, 1000}); //Default Selection Tree is hidden 
		
		// Set only after every widget exists, since reinitialize returns early while this is
		// false.
		fPackagesInitialized = true;
		
		//Initialize the page 
		reinitialize(false);
	}
	
	public void setFocus()
	{
		fBrowser.setFocus();
	}
	
	/**
	 * Makes a resource package active by displaying it's contents in the view.
	 * @param p resource package displayName.
	 * @return True if the selection was successful.False otherwise usually because it was external to 
	 * this editor and the package name cannot be found.
	 */
	private boolean selecteResourcePackage(String p)
	{
		boolean success = true;
		
		// Re-selecting the current package returns false without rebuilding or broadcasting, so
		// callers that need a reload (Home, reinitialize) first set fPackageSelection to null.
		if(p.equals(fPackageSelection))
		{
			success = false;
		}
		else
		{			
			success = false;
			try
			{
				String[] items = fPackageCombo.getItems();
				for(int i=0; i<items.length; i++)
				{
					if(items[i].equals(p))
					{						
						fManagedForm.getForm().setRedraw(false);
						try
						{
							fPackageSelection = p;						
							fPackageCombo.select(i);
							
							// The lookup relies on addResourcePackages storing each package under
							// its label. When two packages share a label, the later one overwrites
							// the earlier and both entries resolve to it.
							ResourcePackage item = (ResourcePackage)fPackageCombo.getData(p);
							
							String href = item.getHref();
							
							fContentViewer.setInput(item);
							
							// The field is copied because selectNode below clears it, so a saved
							// path is used only by the first package selection after startup. A
							// non-empty saved path keeps the package home page from loading here.
							String initialSelectedNodePath = fInitialSelectedNodePath;
							
							//Select the last node selected
							if(fInitialSelectedNodePath != null)
							{
								selectNode(fInitialSelectedNodePath, STORAGE_PATH_SEPARATOR);
								fInitialSelectedNodePath = null;
							}							
							
							if(initialSelectedNodePath == null || initialSelectedNodePath.isEmpty())
								setBrowserURL(href);
														
							//Select the INTERNAL ALL by default
							fTopicCombo.select(0);
							fDeviceCombo.select(0);	
							
							Filter[] filters = getAllFilters(item);							
							addDevicesAndTopics(filters);
							
							// A sash width of 2 shows the tree and 0 hides it, for packages
							// without children.
							if(item.getChildren().length != 0)
							{
								// The saved weights are applied the first time the tree is shown
								// and again whenever it was hidden with a zero sash.
								if(fMainArea.getSashWidth() == 0 || !fSashWidthInitialized)
								{
									fMainArea.setSashWidth(2); //Show the tree								
									fMainArea.setWeights(fMainAreaSize);
									fSashWidthInitialized = true;
								}
							}
							else
							{
								//Remember the previous mainArea size
								int[] weights = fMainArea.getWeights();
								// Weights are recorded only while the tree is visible, so the
								// hidden {0, 1000} layout never replaces the remembered size.
								if(weights[0] != 0 && weights[1] != 1000)							
									fMainAreaSize = weights;
								
								fMainArea.setSashWidth(0); //Hide the tree
								fMainArea.setWeights(new int[]{0, 1000});
							}							
						
						}
						finally
						{
							fManagedForm.getForm().setRedraw(true);
						}
						success = true;
						break;
					}
				}
			}
			finally
			{
				//Always broadcast the filter to catch initial external initialization
				fireFilterChanged();
			}
		}
		
		return success;
	}
	
	/**
	 * The synthetic "All" package is always index 0 and holds the merged children of every
	 * package. The provider's packages follow in their given order.
	 */
	private void addResourcePackages()
	{
		fPackageCombo.removeAll();
		
		List<ResourcePackage> packages = new ArrayList<ResourcePackage>();
				
		//Ask for all resource packages
		ResourcePackage[] items = getEditorInput().getInputProvider().getResourcePackages(false);
		
		//Add the internal "ALL" resource package
		String defaultURLStr = ResourceExplorerUtils.toPortablePath(HtmlGenerator.getDefaultPage());
		// When the local default page cannot be resolved, a public address is used instead.
		if(defaultURLStr == null)
		{
			defaultURLStr = "http://www.vendor.example"; //If the local website is not available use the public site
		}
		else
		{
			defaultURLStr =  ResourceExplorerUtils.processURL(defaultURLStr);
		}
		
		ResourcePackage allPackages = new ResourcePackage(INTERNAL_RESOURCE_PACKAGE, INTERNAL_RESOURCE_PACKAGE, 
				defaultURLStr); 
														 
		ResourcePackageMerger merger = new ResourcePackageMerger(items);
		allPackages.setChildren(merger.getMergedItems());
		
		packages.add(allPackages);
		
		packages.addAll(Arrays.asList(items));
		
		for(ResourcePackage otherPackage : packages)
		{
			String label = otherPackage.getLabel();
			fPackageCombo.add(label);
			fPackageCombo.setData(label, otherPackage);
		}		
	}	
	
	/**
	 * Returns all the Filters for the provided the resource element. This includes the Filters associated to each of 
	 * it's child elements.
	 * @param item
	 * @return All the Filters associated to the Resource Element.
	 */
	private Filter[] getAllFilters(BaseItem item)
	{
		// Collects the item's own filters plus those of every descendant, depth first. Duplicates
		// are kept here and removed by the sets in addDevicesAndTopics.
		Filter[] filters = item.getFilters();
		
		//Recurse through the tree.
		BaseItem[] children = item.getChildren();
		for(BaseItem child : children)
		{
			Filter[] childFilters = getAllFilters(child);
			try
			{
				if(childFilters.length > 0)
				{
					List<Filter> list = new ArrayList<Filter>(Arrays.asList(filters));
					list.addAll(Arrays.asList(childFilters));
					filters = list.toArray(new Filter[0]);
				}
			}
			catch(Exception e)
			{
				ResourceExplorerPlugin.log(e);
			}
		}
		return filters;
	}
		
	/**
	 * Removes all the devices and topics in the combo boxes and adds all those available for the given filters
	 * @param filters All the devices filters to add 
	 */
	private void addDevicesAndTopics(Filter[] filters)
	{
		// Index 0 is always "All", followed by the unique device and topic names in sorted order.
		// For example, filters with devices {B, A} and {A} give All, A, B.
		fDeviceCombo.removeAll();
		fTopicCombo.removeAll();
		
		//Always add the INTERNAL_ALL
		fDeviceCombo.add(INTERNAL_DEVICE); 
		fTopicCombo.add(INTERNAL_TOPIC); 
		
		if(filters != null && filters.length > 0)
		{				
			Set<String> deviceTemp = new HashSet<String>();
			Set<String> topicTemp = new HashSet<String>();
			
			//Collect the devices and topics of every filter
			for(Filter filter : filters)
			{							
				for(String device : filter.getDevices())
				{
					deviceTemp.add(device);
				}
				for(String topic : filter.getTopics())
				{
					topicTemp.add(topic);
				}									
			}
			
			String[] devices = deviceTemp.toArray(new String[0]);
			Arrays.sort(devices);
			for(String device : devices)
			{
				fDeviceCombo.add(device);
			}
			
			String[] topics = topicTemp.toArray(new String[0]);
			Arrays.sort(topics);
			for(String topic : topics)
			{
				fTopicCombo.add(topic);
			}				
		}	
		
		//Select the INTERNAL_ALL
		fDeviceCombo.select(0);
		fTopicCombo.select(0);
		
		updateControls(true);
	}
	
	/**
	 * Broadcasts the filter information to the Viewer.
	 */
	private void fireFilterChanged()
	{
		String deviceText = fDeviceCombo.getText();
		String topicText = fTopicCombo.getText();
		
		// The "All" entry becomes null so the tree applies no device filter. A real device named
		// "All" cannot be told apart from it.
		if(deviceText != null && deviceText.equals(INTERNAL_DEVICE))
		{
			deviceText = null;
		}
		if(topicText != null && topicText.equals(INTERNAL_TOPIC))
		{
			topicText = null;
		}
		
		fFilteredTree.filterChanged(deviceText, topicText);
	}
	/**
	 * Adds the form page's toolbar actions and fields.
	 * @param parent
	 * @param toolkit
	 * @param form
	 */
	private void addHeaderContents(Composite parent, FormToolkit toolkit,
			ScrolledForm form) 
	{
		Label label = null;
		
		//Packages combo box
		Composite packageComposite = toolkit.createComposite(parent);
		packageComposite.setBackground(null);
		packageComposite.setLayout(new GridLayout(3, false));
		
		label = toolkit.createLabel(packageComposite, Messages.PackagesCombo_Label);
		label.setBackground(null);
		label.setForeground(form.getForm().getForeground());
		
		//Packages combo box
		fPackageCombo = new Combo(packageComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		fPackageCombo.setToolTipText(Messages.PackagesCombo_Description);
		// GTK gets wider combos than other window systems.
		fPackageCombo.setLayoutData(new GridData(Platform.getWS().equals(Platform.WS_GTK) ? 150 : 80, SWT.DEFAULT));
		fPackageCombo.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e)
			{
				selecteResourcePackage(fPackageCombo.getText());
			}
		});
		
		//Button to add/remove packages
		fConfigPackage = toolkit.createButton(packageComposite, "", SWT.NONE);
		fConfigPackage.setImage(ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_PACKAGE_ADD));
		fConfigPackage.setToolTipText(Messages.PackageAddButton_Description);
		fConfigPackage.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				ConfigureUserPackageAction action = new ConfigureUserPackageAction();
				action.run();
			}
		});
		
		// Stays disabled until updateControls runs after the packages are loaded.
		fConfigPackage.setEnabled(false);
		
		// When the package is fixed by system property, the package selector gets a 0x0 size so
		// the user cannot change it.
		if(isViewPackageDefined())
		{
			packageComposite.setLayoutData(new GridData(0, 0));
		}
		
		//Devices combo box
		Composite deviceComposite = toolkit.createComposite(parent);
		deviceComposite.setBackground(null);
		deviceComposite.setLayout(new GridLayout(2, false));
		
		label = toolkit.createLabel(deviceComposite, Messages.DevicesCombo_Label);
		label.setBackground(null);
		label.setForeground(form.getForm().getForeground());
		
		//Devices combo box
		fDeviceCombo = new Combo(deviceComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		fDeviceCombo.setToolTipText(Messages.DevicesCombo_Description);
		fDeviceCombo.setLayoutData(new GridData(Platform.getWS().equals(Platform.WS_GTK) ? 120 : 70, SWT.DEFAULT));
		fDeviceCombo.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e)
			{
				fireFilterChanged();
			}
		});
		
		//Topics combo box
		Composite topicComposite = toolkit.createComposite(parent);
		topicComposite.setBackground(null);
		topicComposite.setLayout(new GridLayout(2, false));
		
		label = toolkit.createLabel(topicComposite, Messages.TopicsCombo_Label);
		label.setBackground(null);
		label.setForeground(form.getForm().getForeground());
		
		//Topics combo box
		fTopicCombo = new Combo(topicComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		fTopicCombo.setToolTipText(Messages.TopicsCombo_Description);
		fTopicCombo.setLayoutData(new GridData(Platform.getWS().equals(Platform.WS_GTK) ? 180 : 100, SWT.DEFAULT));
		fTopicCombo.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e)
			{
				fireFilterChanged();
			}
		});
		
		Composite naviComposite = toolkit.createComposite(parent);
		naviComposite.setBackground(null);
		GridLayout gl = new GridLayout(3, false);
		naviComposite.setLayout(gl);		
		naviComposite.setLayoutData(new GridData(640));
		
		fHomeLink = toolkit.createImageHyperlink(naviComposite, SWT.NO_FOCUS);
		fBackLink = toolkit.createImageHyperlink(naviComposite, SWT.NO_FOCUS);
		fForwardLink = toolkit.createImageHyperlink(naviComposite, SWT.NO_FOCUS);
		
		//Home Button
		fHomeLink.setBackground(null);
		fHomeLink.setImage(ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_HOME));
		fHomeLink.setHoverImage(ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_HOME_HOV));
		fHomeLink.setToolTipText("Home");
		fHomeLink.addHyperlinkListener(new HyperlinkAdapter() 
		{
			public void linkActivated(HyperlinkEvent e) 
			{
					if(ResourceExplorerPlugin.DEBUG_BROWSER) System.out.println("Go HOME");
					// Clearing the selection forces a reload of the same package, and the filter
					// text is reset. A package set by system property takes precedence over "All".
					fPackageSelection = null;
					fFilteredTree.setFilterText("");
					String thePackage = getViewPackageValue();
					if(thePackage != null)
						selecteResourcePackage(thePackage);
					else
					{
						fInitalPackageSelection = INTERNAL_RESOURCE_PACKAGE;
						selecteResourcePackage(INTERNAL_RESOURCE_PACKAGE);
					}				
			}
		});
						
		//Back Button
		fBackLink.setBackground(null);
		fBackLink.setImage(ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_BACK));
		fBackLink.setToolTipText("Back");
		fBackLink.addHyperlinkListener(new HyperlinkAdapter() 
		{
			public void linkActivated(HyperlinkEvent e) 
			{
				if (fBrowser.isBackEnabled())
				{
					if(ResourceExplorerPlugin.DEBUG_BROWSER) System.out.println("Go BACK");
					fBrowser.back();
				}
			}
		});
		
		//Forward button
		fForwardLink.setBackground(null);
		fForwardLink.setImage(ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_FORWARD));
		fForwardLink.setToolTipText("Forward");
		fForwardLink.addHyperlinkListener(new HyperlinkAdapter() 
		{
			public void linkActivated(HyperlinkEvent e) 
			{
				if (fBrowser.isForwardEnabled())
				{
					if(ResourceExplorerPlugin.DEBUG_BROWSER) System.out.println("Go FORWARD");
					fBrowser.forward();
				}
			}
		});
		
		toolkit.paintBordersFor(parent);
		
		form.setHeadClient(parent);
	}
	
	private Composite createHeader(FormToolkit toolkit, ScrolledForm form)
	{
		Composite headerClient = toolkit.createComposite(form.getForm().getHead(), SWT.WRAP);
		headerClient.setBackground(null);
						
		GridLayout glayout = new GridLayout();		
		glayout.marginWidth = 0;
		glayout.marginHeight = 0;
		// Four columns, one each for the package, device, topic and navigation composites.
		glayout.numColumns = 4;
		headerClient.setLayout(glayout);
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		headerClient.setLayoutData(gd);

		FormColors colors = toolkit.getColors();
		Color top = colors.getColor(IFormColors.H_GRADIENT_END);
		Color bot = colors.getColor(IFormColors.H_GRADIENT_START);
		form.getForm().setTextBackground(new Color[] {top, bot}, new int[] {100}, true);
		
		form.getForm().setHeadColor(IFormColors.H_BOTTOM_KEYLINE1, colors.getColor(IFormColors.H_BOTTOM_KEYLINE1));
		form.getForm().setHeadColor(IFormColors.H_BOTTOM_KEYLINE2, colors.getColor(IFormColors.H_BOTTOM_KEYLINE2));

		form.getForm().setSeparatorVisible(true);
		form.reflow(true);
		form.redraw();
		
		return headerClient;		
	}
	
	private static String cleanURL(String url)
	{
		if(url.startsWith("http://"))
			url = url.replaceFirst("http://", "");
		if(url.endsWith("/"))
			url = url.substring(0, url.length() -1);
		return url;
	}
	
	/**
	 * Keeps the list most-recent-first: blank input is ignored, and an existing equal entry (after
	 * cleaning) is moved to index 0 instead of being duplicated.
	 */
	private synchronized void updateAddressCombo(String url)
	{
		if(url == null || url.trim().length() == 0)
			return;
		
		url = cleanURL(url);			
		
		String[] items = fAddressCombo.getItems();
		for(int i=0; i<items.length; i++)
		{
			if(items[i].equals(url))
			{
				fAddressCombo.remove(i);
				break;
			}
		}
		
		fAddressCombo.add(url, 0);
		fAddressCombo.select(0);
	}
	
	private void addBrowserArea(Composite parent, FormToolkit toolkit, ScrolledForm form) 
	{			
		Composite browserComposite = toolkit.createComposite(parent, SWT.NONE);
		fBrowserLayout = new StackLayout();
		fBrowserLayout.marginWidth = 0;
		fBrowserLayout.marginHeight = 0;
		browserComposite.setLayout(fBrowserLayout);
		
		fBrowserPane = new Composite(browserComposite, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		fBrowserPane.setLayout(gl);
		fBrowserPane.setLayoutData(new GridData(GridData.FILL_BOTH));
		fBrowserPane.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		
		//Address Pane
		Composite addressComposite = new Composite(fBrowserPane, SWT.NONE);
		gl = new GridLayout(2, false);
		gl.marginHeight = 3;
		gl.marginWidth = 0;
		addressComposite.setLayout(gl);
		addressComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addressComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		
		Label label = new Label(addressComposite, SWT.NONE);
		label.setText(" Address:");
		fAddressCombo = new Combo(addressComposite, SWT.DROP_DOWN);
		fAddressCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fAddressCombo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				String url = fAddressCombo.getText();
				if(url == null || url.trim().length() == 0)
					return;
				else
				{
					//This is a history (URL) (vs. a Node name).
					Boolean history = (Boolean)fAddressCombo.getData(url);
					if (history != null)
					{
						updateAddressCombo(url);
					}
					
					if(ResourceExplorerPlugin.DEBUG_BROWSER) System.out.println("Navigating to - " + url);
					setBrowserURL(url);
					fBrowser.setFocus();	
				}				
			}
			
			public void widgetDefaultSelected(SelectionEvent e)
			{
				// Pressing Enter records the typed text as history before navigating.
				String url = fAddressCombo.getText();
				updateAddressCombo(url);
				fAddressCombo.setData(url, true);
				
				if(ResourceExplorerPlugin.DEBUG_BROWSER) System.out.println("Navigating to - " + url);
				setBrowserURL(url);
				fBrowser.setFocus();					
			}
		});
		
		//Don't show the busy indicator more than once per editor session.
		if (gShowProgress)
		{
			gShowProgress = false;
			fProgressPane = new BusyIndicator(browserComposite, "Starting Resource Explorer...", 40, 5);
			fBrowserLayout.topControl = fProgressPane;
		}
		
		createSpacer(fBrowserPane, toolkit);
		
        //Create the browser - defaulting to the SWT type.  Override to instead use the TIBrowser default
        //by invoking with the system property -DuseTIBrowserForTIREX
        String useTIBrowserForTIREX = System.getProperty("useTIBrowserForTIREX");
        boolean useSWTBrowser = (useTIBrowserForTIREX == null);
        fBrowser = TIBrowserFactory.createBrowser(fBrowserPane, (useSWTBrowser == true ? ITIBrowser.BrowserType.swt : null));
                
        addBrowserFunctions(fBrowser);
		
		fBrowser.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//Setting the initial state of the images
		fImageUpdater.updateImage(fBackLink, true);
		fImageUpdater.updateImage(fForwardLink, false);
		
		// Polls the browser every 500 ms, because the back and forward state is read here and not
		// pushed by the browser. It reschedules itself only while fBrowser is non-null, so dispose
		// ends the loop. The catch covers widgets disposed between the check and the update.
		UIJob job = new UIJob("Resource Explorer - Navigation Update Job")
		{
			{
				setSystem(true);
				setPriority(Job.INTERACTIVE);
			}
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				try
				{
					if(!isDisposed())
					{
						fImageUpdater.updateImage(fBackLink, true);
						fImageUpdater.updateImage(fForwardLink, false);						
						schedule(500);
					}
				}
				catch(Throwable t)
				{
					//The browser is already disposed.
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule(500);
				
		// Only requested popups are handled. A throwaway shell and browser catch the target
		// location; on the first location change that shell is disposed and the URL opens in a
		// TIBrowserDialog.
		fBrowser.addOpenWindowListener(new OpenWindowListener() 
		{
			public void open(WindowEvent event) 
			{
		        if (!event.required) return;
		        try 
		        {
		          final Shell shell = new Shell( Display.getCurrent() );
		          
		          //use plat-dependent constant
		          event.browser = new Browser( shell,  TIBrowser.isChrome ? SWT.NONE : SWT.MOZILLA );
		          event.browser.addLocationListener(new LocationListener() 
		          {
					public void changing(LocationEvent event) 
					{
						shell.dispose();
						try
						{
							TIBrowserDialog dlg = new TIBrowserDialog(fBrowser.getControl().getShell(), event.location);
							dlg.open();
						}
			          	catch (Exception e)
			          	{
			          		ResourceExplorerPlugin.log(e);
			          	}
					}
					public void changed(LocationEvent event) {}
		          });
		    	}
		    	catch (Exception e) 
		    	{
		    		ResourceExplorerPlugin.log(e);
		    	}
			}		
		});
		
		fBrowser.addLocationListener(new LocationAdapter() 
		{
			// Live-action URLs are run here and the navigation is cancelled.
			// "javascript:window.close()" is also cancelled so the embedded browser is not closed.
			public void changing(LocationEvent event) 
			{
				String location = event.location;
				
				if(ResourceExplorerPlugin.DEBUG_BROWSER) System.out.println("Browser changing - " + location);
				
				if(ResourceExplorerUtils.executeLiveAction(location, fBrowser.getUrl()))
				{
					event.doit = false;
					
					if(ResourceExplorerPlugin.DEBUG_BROWSER) System.out.println("\t Live action executed");
					
					return;
				}
				else if(location.equalsIgnoreCase("javascript:window.close()"))
				{
					event.doit = false;
					return;
				}
				else
				{					
					if(!location.startsWith("javascript"))
					{
						if(fProgressText != null)
							fProgressText.setText("Waiting for "+ location.replaceAll("&", "&&"));
						if(fStopToolItem != null)
							fStopToolItem.setEnabled(true);
					}
					event.doit = true; //Lets load the page
				}				
			}
			public void changed(LocationEvent event) 
			{						
				if(ResourceExplorerPlugin.DEBUG_BROWSER) System.out.println("Browser changed");
				
				event.doit = true;	
				fProgressBar.setSelection(0);
			}
        });
		
		fBrowser.addProgressListener(new ProgressAdapter() 
		{
	            public void completed(ProgressEvent event) 
	            {	           
	            	// Syncs fCurrentURL with the page actually shown after link clicks or
	            	// redirects, so the same-URL check in setBrowserURL compares against the real
	            	// location.
	            	fCurrentURL = fBrowser.getUrl();	  
	            	//We are keeping address bar hidden for live pages.
	            	if(ResourceExplorerUtils.isRemoteProtocol(fCurrentURL))
	            	{
	            		fAddressCombo.setText(cleanURL(fCurrentURL));
	            	}
	            	else
	            	{
	            		fAddressCombo.setText("");
	            	}
	            }
	            
	            public void changed(ProgressEvent event)
	            {
	            	if(fProgressBar != null)
	            	{
	            		// The maximum is reset on every event because the total can change during
	            		// a load.
	            		fProgressBar.setMaximum(event.total);	           	
	            		fProgressBar.setSelection(event.current);
	            	}
	            	// The reset is delayed by PROGRESS_UPDATE_DELAY ms. The disposed checks are
	            	// needed because the job can run after the page is gone.
	            	if(event.total == event.current)
	            	{
	            		//Done loading reset progress bar and link hover label.
	            		UIJob job = new UIJob("Progress Completed")
	            		{
	            			{
	            				setSystem(true);
	            			}
	            			public IStatus runInUIThread(IProgressMonitor monitor)
	            			{
	            				if(fProgressBar != null && !fProgressBar.isDisposed())
	            					fProgressBar.setSelection(0);
	                			if(fProgressText != null && !fProgressText.isDisposed())
	                				fProgressText.setText("");
	                			if(fStopToolItem != null && !fStopToolItem.isDisposed())
	                				fStopToolItem.setEnabled(false);
	            				return Status.OK_STATUS;
	            			}
	            		};
	            		job.schedule(PROGRESS_UPDATE_DELAY);
	            	}
	            }
		});
		
		createSpacer(fBrowserPane, toolkit);
		
		//Progress Bar
		Composite progressComposite = new Composite(fBrowserPane, SWT.NONE);		
		gl = new GridLayout(3, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 0;
		progressComposite.setLayout(gl);
		progressComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		progressComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		
		fProgressText = new Label(progressComposite, SWT.NONE);
		fProgressText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		fProgressBar = new ProgressBar(progressComposite, SWT.SMOOTH);
		fProgressBar.setLayoutData(new GridData(30, 12));	
		
		ToolBar toolbar = new ToolBar(progressComposite, SWT.FLAT);
		fStopToolItem = new ToolItem(toolbar, SWT.PUSH);
    	fStopToolItem.setToolTipText("Stop");
    	fStopToolItem.setImage(ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_STOP));
    	fStopToolItem.setDisabledImage(ResourceExplorerPlugin.getImage(ResourceExplorerPlugin.ICON_STOP_DISABLED));
    	fStopToolItem.setEnabled(false);
    	fStopToolItem.addSelectionListener(new SelectionAdapter() 
    	{
            public void widgetSelected(SelectionEvent event) 
            {
            	fBrowser.stop();
            	fProgressText.setText("");
            }
    	});
	}
	
	private void addContentsArea(Composite parent, FormToolkit toolkit)
	{	
		Composite selectionComposite = toolkit.createComposite(parent, SWT.NONE);
		selectionComposite.setLayout(new GridLayout());	
		selectionComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		selectionComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		fFilteredTree = new ResourceFilteredTree(selectionComposite);	
		fFilteredTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		fFilteredTree.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		fContentViewer = fFilteredTree.getViewer();	
		fContentViewer.setContentProvider(new ResourceContentProvider());
		fContentViewer.setLabelProvider(new ResourceLabelProvider());
		fContentViewer.getTree().addSelectionListener(new SelectionAdapter()
		{
			// Only the first selected item is loaded. The node is remembered so dispose can
			// persist its path.
			public void widgetSelected(SelectionEvent e)
			{
				Object source = e.getSource();
				if(source instanceof Tree)
				{
					TreeItem[] items = ((Tree)source).getSelection();
						if(items.length > 0)
						{
							BaseItem baseItem = (BaseItem)(items[0].getData());
							setBrowserURL(baseItem.getHref());
							fSelectedNode = baseItem;
						}
						
				}
			}
		});		
	}
	
	private Splitter createMainArea(FormToolkit toolkit, ScrolledForm form)
	{
		Splitter splitter = new Splitter(form.getBody(), 65538);
		splitter.setLayout(new GridLayout(1, false));
		splitter.setLayoutData(new GridData(GridData.FILL_BOTH));
		splitter.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		
		splitter.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				if(!fMainArea.isDisposed())
				{
					//Remember the previous mainArea size
					int[] weights = fMainArea.getWeights();
					// Captures the last visible split before disposal so that dispose can persist
					// it.
					if(weights[0] != 0 && weights[1] != 1000)							
						fMainAreaSize = weights;
				}
			}
			
		});
		
		return splitter;
	}
	
	/**
	 * An empty compact composite used as a separator between the address bar, the browser and the
	 * progress row.
	 */
	private void createSpacer(Composite parent, FormToolkit toolkit)
	{
		Composite spacer = toolkit.createComposite(parent);
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		spacer.setLayout(gl);
	}
	
			
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#getEditorInput()
	 */
	@Override
	public ResourceExplorerEditorInput getEditorInput() 
	{
		return (ResourceExplorerEditorInput)super.getEditorInput();
	}
	
	/**
	 * Enable/Disable the drop downs.
	 * @param enabled
	 */
	private void updateControls(boolean enabled)
	{ 	
		// The config button follows initialization and not the argument. A combo is enabled only
		// when it holds more than the "All" entry.
		fConfigPackage.setEnabled(fPackagesInitialized);
		fPackageCombo.setEnabled(enabled && fPackageCombo.getItemCount() > 1);
		fDeviceCombo.setEnabled(enabled && fDeviceCombo.getItemCount() > 1);
		fTopicCombo.setEnabled(enabled && fTopicCombo.getItemCount() > 1);
	}
	
	/**
	 * Sets the URL on the embedded browser. The URL is not set if it is the same as the one already set.
	 * @param url
	 */
	private void setBrowserURL(String url)
	{		
		// The url must not be null. Loading the URL already shown is skipped, and the first real
		// navigation brings the browser pane to the top of the stack.
		if(!url.equals(fCurrentURL))
		{
			if(ResourceExplorerPlugin.DEBUG_BROWSER) System.out.println("Browser navigating to - " + url);
			
			fCurrentURL = url;
			
			fBrowser.setUrl(url);
			fBrowserLayout.topControl = fBrowserPane;
			if(fProgressPane != null)
			{
				fProgressPane.dispose();
				fProgressPane = null;
			}
		}
	}
	
	/**
	 * Makes a resource package active by displaying it's contents in the view.
	 * @param name resource package display name.
	 */
	@Override
	public void selectPackage(String name) throws IllegalArgumentException
	{
		// The name is also recorded as the initial selection, so a later reinitialize keeps it
		// when the package still exists.
		fInitalPackageSelection = name;
		selecteResourcePackage(name);
	}
	
	/**
	 * Returns the display names for all the available packages the explorer can display.
	 * @return The display names for all available packages
	 */
	public String[] getAvailablePackages()
	{
		return fPackageCombo.getItems();
	}
	
	/**
	 * Sets the resource explorer node filtering text.
	 * @param text Can contain regular expressions.
	 */
	@Override
	public void setFilterText(String text)
	{
		fFilteredTree.setFilterText(text);
	}
	
	/**
	 * Sets the topic filtering criteria.
	 * @param topic The topic to show. A null value indicates no topic filtering.
	 */
	@Override
	public void selectTopic(String topic)
	{
		String[] items = fTopicCombo.getItems();
		for(int i=0; i<items.length; i++)
		{			
			// Matching is exact and case-sensitive. The filter is broadcast only when an item
			// matches.
			if(fTopicCombo.getItem(i).equals(topic))
			{
				fTopicCombo.select(i);
				fireFilterChanged();
				break;
			}
		}
	}
	
	/**
	 * Sets the device filtering criteria
	 * @param device The device to filter on. A null value indicates no Filtering
	 */
	@Override
	public void selectDevice(String device)
	{
		String[] items = fDeviceCombo.getItems();
		for(int i=0; i<items.length; i++)
		{			
			// Matching is exact and case-sensitive. The filter is broadcast only when an item
			// matches.
			if(fDeviceCombo.getItem(i).equals(device))
			{
				fDeviceCombo.select(i);
				fireFilterChanged();
				break;
			}
		}
	}
	
	/**
	 * Walks the tokens down from the viewer input, so it must run after a package has been set as
	 * input. A token that matches no child is skipped and the walk goes on from the same item, and
	 * the first sibling with an equal label wins. For "/SYS/BIOS/GEL" the tokens are SYS, BIOS and
	 * GEL, since StringTokenizer drops the empty leading token.
	 */
	private void selectNode(String nodePath, String pathDelimiter) throws IllegalArgumentException
	{
		if(nodePath == null) return;
		
		BaseItem item = (BaseItem)fContentViewer.getInput();
		List<BaseItem> elementItems = new ArrayList<BaseItem>();
		StringTokenizer st = new StringTokenizer(nodePath, pathDelimiter);

		while(st.hasMoreTokens())
		{
			String pathElement = st.nextToken();
			
			BaseItem[] children = item.getChildren();
			for(int i=0; i<children.length; i++)
			{
				if(children[i].getLabel().equals(pathElement))
				{
					elementItems.add(children[i]);
					item = children[i];
					break;
				}
			}
		}

		// The tree and the browser change only if at least one token matched. The browser then
		// loads the deepest matched node.
		if(elementItems.size() != 0)
		{
			TreeSelection selection = new TreeSelection(
					new TreePath(elementItems.toArray(new BaseItem[0])));
			
			fContentViewer.setSelection(selection, true);
			
			BaseItem selectedItem = elementItems.get(elementItems.size()-1);
			setBrowserURL(selectedItem.getHref());
		}
	}

	/**
	 * Selects and loads the specified node. The form is "/component/subcomponent/node" for example "/SYS/BIOS/GEL"
	 * @param nodePath Must be a valid package name and valid item under that package
	 */
	@Override
	public void selectNode(String nodePath) throws IllegalArgumentException
	{
		selectNode(nodePath, "/");
	}

	/**
	 * Maximizes the editor in the active workbench window.
	 * @param maximized If true window maximizing this editor's window occurs, false unmaximizes to the default size.
	 */
	@Override
	public void maximize(boolean maximized)
	{
		IWorkbenchPage page = getSite().getWorkbenchWindow().getActivePage();
		IWorkbenchPartReference partRef = page.getReference(getEditorSite().getPart());
		page.setPartState(partRef, maximized? IWorkbenchPage.STATE_MAXIMIZED : IWorkbenchPage.STATE_RESTORED);		
	}

	/**
	 * Reinitializes the explorer packages. This method is generally used internally by the explorer
	 * @param update True to do a more complete query which includes all leaf information
	 */
	@Override
	public void reinitialize(boolean update)
	{
		// This is a no-op until createFormContent has built every widget. The provider query runs
		// in a background job and all widget work runs through asyncExec on the UI thread.
		if(fPackagesInitialized == false)
			return;

		updateControls(false);
		
		if(fInitalPackageSelection == null || fInitalPackageSelection.isEmpty())
			fInitalPackageSelection = INTERNAL_RESOURCE_PACKAGE;
		
		Job job = new Job("Initialize Contents")
		{
			{
				setSystem(true);
			}
			
			protected IStatus run(IProgressMonitor monitor) 
			{
				// The result is discarded and only the query's side effect is used here;
				// addResourcePackages then asks the provider again with false.
				getEditorInput().getInputProvider().getResourcePackages(update);

				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						try
						{
							addResourcePackages();
							
							boolean initalPackageSelectionExist = false;
							String[] items = fPackageCombo.getItems();
							
							for(String item : items)
							{
								if(item.equals(fInitalPackageSelection))
								{
									initalPackageSelectionExist = true;								
									break;
								}
							}
							
							// The system-property package overrides the saved choice, and a saved
							// choice no longer in the combo falls back to "All".
							String thePackage = getViewPackageValue();
							if(thePackage != null)
							{
								fInitalPackageSelection = thePackage;
							}
							else if(!initalPackageSelectionExist)
							{
								fInitalPackageSelection = INTERNAL_RESOURCE_PACKAGE;
							}
							
							// Clearing the selection forces selecteResourcePackage to rebuild even
							// when the package name is unchanged.
							fPackageSelection = null;
							selecteResourcePackage(fInitalPackageSelection);
							
							updateControls(true);
						}
						catch(SWTException e)
						{							
						}
					}
				});
							

				return Status.OK_STATUS;
			}	
		};
		
		job.schedule();
	}
	
	private boolean isViewPackageDefined()
	{
		// Any value of the property counts, including an empty one.
		if(System.getProperty(ResourceExplorerPlugin.TIREX_VIEWPACKAGE_PROP) != null)
			return true;
		else
			return false;
	}
	
	/**
	 * The property is matched case-insensitively and the combo's own spelling is returned. The
	 * result is null until the combo is filled, or when no package matches.
	 */
	private String getViewPackageValue()
	{
		String thePackage = System.getProperty(ResourceExplorerPlugin.TIREX_VIEWPACKAGE_PROP);

		if(thePackage != null)
		{
			String[] packages = getAvailablePackages();
			for( String p : packages )
			{
				if(p.equalsIgnoreCase(thePackage))
					return p;
			}
		} 

		return null;
	}
	
	/**
	 * A single-thread executor is created per browser and used only by the project-status
	 * function.
	 */
	private static void addBrowserFunctions( ITIBrowser browser)
	{
		ExecutorService service = Executors.newFixedThreadPool(1);

		/**
		 * Utility functions for projects.
		 */
		browser.addFunction("queryProjectStatus", new QueryProjectStatusFunction(service, browser));
		
		/**
		 * Gets the local folder containing CCS Workspace.
		 */
		browser.addFunction("getWSLocation", new ITIBrowserFunction() {
			@SuppressWarnings("restriction")
			public Object execute(Object[] arguments) {
				// An empty string is returned when the workspace location cannot be resolved.
				String result = "";
				try 
				{
					URL url = Platform.getInstanceLocation().getURL();
					url = FileLocator.toFileURL(url);
					result = new Path( url.getPath() ).toOSString();  //So invalid paths are removed if any.
				} 
				catch( Throwable t)		
				{
					ResourceExplorerPlugin.log(t);
				}
				 
				return result;
			}
		});
		
		/**
		 * Gets the local folder containing the current Java installation used by CCS.
		 */
		browser.addFunction("getJavaLocation", new ITIBrowserFunction()
		{
			public Object execute(Object[] arguments)
			{
				return System.getProperty("java.home");
			}
		} );		
		
	}
	
	/**
	 * Returns the TreeViewer.
	 * @return
	 */
	public TreeViewer getViewer()
	{	
		return fContentViewer;
	}
	
	public ImageHyperlink getHomeLink()
	{ 
		return fHomeLink;
	}

	public ImageHyperlink getBackLink()
	{
		return fBackLink;
	}
	
	public ImageHyperlink getForwardLink()
	{
		return fForwardLink;
	}
	
	public ToolItem getStopToolItem()
	{
		return fStopToolItem;
	}
	
	/**
	 * Returns true if the resource explorer allows the package to be changed.
	 * @return
	 */
	public boolean canSelectPackage()
	{
		return fPackageCombo.isEnabled();
	}
	
	/**
	 * Returns the currently selected package.
	 * @return The name of the package.
	 */
	public String getSelectedPackage()
	{
		return fPackageCombo.getText();
	}
	
	/**
	 * Returns true if the resource explorer allows a device to be selected
	 * @return
	 */
	public boolean canSelectDevice()
	{
		return fDeviceCombo.isEnabled();
	}
	
	/**
	 * Returns the currently selected device. The returned value can be null.
	 * @return The name of the selected device or null if not appropriate.
	 */
	public String getSelectedDevice()
	{
		// While unfiltered this returns the "All" label; only fireFilterChanged turns it into
		// null.
		return fDeviceCombo.getText();
	}
	
	/**
	 * Returns all the devices that appear in the device comboBox.
	 * @return An array of device names.
	 */
	public String [] getDevices()
	{
		return fDeviceCombo.getItems();
	}
	
	/**
	 * Returns true if the resource explorer allows a topic to be selected.
	 * @return
	 */
	public boolean canSelectTopic()
	{
		return fTopicCombo.isEnabled();
	}
	
	/**
	 * Returns the currently selected topic. The returned value can be null.
	 * @return The name of the selected topic or null if not appropriate.
	 */
	public String getSelectedTopic() 
	{
		return fTopicCombo.getText();
	}
	
	/**
	 * Returns all the topics that appear in the topic comboBox.
	 * @return An array of topic names.
	 */
	public String [] getTopics()
	{
		return fTopicCombo.getItems();
	}

	/**
	 * Return the filter text in the ResourceExplorer TreeView
	 * @return Name of currently filtered text.
	 */
	public String getFilterText()
	{
		return fFilteredTree.getFilterControl().getText();
	}
	
	/**
	 * Explicit way to navgiate the embedded browsing widget to the given URL. Note this method does not affect the 
	 * explorer filtering mechanism and requesting to go to a page that does not pass the filter will not change it.
	 * Changing the current package resets the selected Node and hence will reset the page too.
	 * @param url
	 */
	public void setURL(String url)
	{
		setBrowserURL(url);
       	// The raw URL is appended at the end of the address list, with no de-duplication and no
       	// history marker.
       	fAddressCombo.add(url);
	}
	
	/**
	 * Returns the url currently in the embedded browser the explorer is displaying
	 * @return
	 */
	public String getURL()
	{
		return fBrowser.getUrl();
	}

	/**
	 * Returns the urls that currently appear in the address comboBox list.
	 * @return An array of URLs.
	 */
	public String [] getURLHistory()
	{
		return fAddressCombo.getItems();
	}
	
	/**
	 * Selects an address from the current displayed history.
	 * @param index The index of the url history to navigate to
	 */
	public void selectURLHistory(int index)
	{
		// This navigates the browser directly, so fCurrentURL catches up only when loading
		// completes. The index must be within the list.
		fAddressCombo.select(index);
		fBrowser.setUrl(fAddressCombo.getItem(index));		
	}
	

	/**
	 * Returns the current embedded browser. The return object can be cast to the appropriate needed type.
	 * @return The embedded browser in the explorer 
	 */
	
	public ITIBrowser getBrowser()
	{
		return fBrowser;
	}

}
