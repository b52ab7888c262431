package com.ti.ccstudio.internal.resource.explorer;

import com.ti.ccstudio.internal.resource.explorer.liveactions.LiveAction;
import com.ti.ccstudio.resource.explorer.IDebugDelegate;
import com.ti.ccstudio.resource.explorer.IProjectDelegate;
import com.ti.ccstudio.resource.explorer.IResourceContentOverrider;
import com.ti.ccstudio.resource.explorer.IResourceContentProvider2;
import com.ti.ccstudio.resource.explorer.IResourceExplorer;
import com.ti.ccstudio.resource.explorer.IWebAppDelegate;
import com.ti.ccstudio.resource.explorer.ResourceExplorerOpener;
import com.ti.common.core.BaseTIPlugin;
import com.ti.common.core.internal.CommonCorePlugin;
import com.ti.common.core.internal.ExternalReferenceParser;
import com.ti.common.core.resource.explorer.CTIResourceContentProvider;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.eclipse.ui.progress.WorkbenchJob;
import org.osgi.framework.Bundle;

/**
 * Utility methods for the resource explorer
 */
@SuppressWarnings("restriction")
public final class ResourceExplorerUtils
{
    /** The only Project Delegate that will be obtained and used. */
    private static IProjectDelegate          gsProjectDelegate = null;
    /** The only debug delegate that will be obtained and used. */
    private static IDebugDelegate            gsDebugDelegate   = null;
    /** The only web app delegate that will be obtained and used. */
    private static IWebAppDelegate           gsWebAppDelegate  = null;
    /** The path to the ccs exe */
	private static IPath                     gsCcsPath         = null;
	/** Provides cache path for content provider */
	private static IPath					 gsHtmlCachePath   = null;

    public static final String LOCAL_PLUGIN = "plugin://";
    public static final String FILE_PREFIX = "file://";
    public static final String CCS_PRODUCT_ID = "com.ti.ccstudio.branding.product";
    public static final String LEGACY_TIREX_PRODUCT_ID = "com.ti.resource.explorer.rcp.product";
    public static final String STANDALONE_PRODUCT_ID = "com.ti.base.rcp.product";
    public static final String ROOT_XMLFILE_PREFIX = "resource_explorer";
    public static final String GENERATED_INSTALLFILE_POSTFIX = "_0_0_0_RE";
    public static final String PRODUCT_STORAGE_FILE = ".product";

    /* StandAlone mode is enabled when TIREx isn't running inside of CCS */
    private static final boolean STANDALONE_MODE;

    static {
    	// Platform.getProduct() is dereferenced here during class initialization, so this class
    	// cannot be loaded before a product is defined. Any product other than CCS, including the
    	// legacy TIREx product, counts as standalone.
    	String runtimeProductId = Platform.getProduct().getId();
        STANDALONE_MODE = !CCS_PRODUCT_ID.equals(runtimeProductId);
    }
    
    /**
     * Combines a given path with a relative path to form the absolute path
     * @param basePath base path
     * @param relPath given path
     * @return absolute path
     */
    protected IPath combinePath(IPath basePath, IPath relPath)
    {
        if(relPath.isAbsolute() == true)
        {
            return relPath;
        }        

        return basePath.append(relPath);
    }
    
    /**
     * Determines if the URL string contains a remote protocol
     * 
     * @param url The URL string
     * @return  If the string contains http: https: or www, 
     *          then true is returned.  Otherwise, false is returned 
     */
    public static boolean isRemoteProtocol( String url )
    {
        if ( url.startsWith( "http:/" ) == true || 
             url.startsWith( "https:/" ) == true || 
             url.startsWith("www.") == true)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Returns a proper URL string if it is has been determined 
     * to be a local file path.  According to the XML schema, the
     * resource href's prefix will be file:// unless a prefix of 
     * plugin:// is specified.  However, because the plugin will 
     * internally use file:// by default, its internal xml
     * has extracted the leading "//".  Therefore, a leading "//"
     * needs to be added back into the URL.
     * 
     * @param url the URL string
     * @return the URL, prefixed with file:// if it is a local path
     */
    public static String processURL( String url ) 
    {
        if ( isRemoteProtocol( url ) == true )
        {
            return url;
        }

        // Local file path determined.  file:// will need to be
        // added so the browser can use it.
        return FILE_PREFIX + url;       
    }
    
    /**
     * Converts the IPath object to a portable string.  If the path is a remote
     * http path whose "//" was collapsed to a single slash, the "//" is restored.
     * 
     * @param path The full path container.
     * @return The portable string path
     */
    public static String toPortablePath( IPath path )
    {
        if ( path == null )
        {
            return null;
        }
        String pathStr = path.toString();
        
        if ( isRemoteProtocol( pathStr ) )
        {
            if ( pathStr.startsWith("http:/") && pathStr.indexOf("//") != 5 )
            {
                return pathStr.replaceFirst( "http:/", "http://" );
            }
            return pathStr;
        }
        
        return path.toPortableString();
    }
    
    /**
     * Applies replaceAll(from, to) only inside each pair of single quotes, so from is a regular
     * expression. For example "a,'b,c',d" with "," to "%comma%" becomes "a,'b%comma%c',d". With no
     * quote, or a quote that is never closed, the text after the last complete pair is copied
     * through unchanged.
     */
    private static String replaceQuotedString( String source, String from, String to )
    {
    
        if ( source == null )
        {
            return null;
        }
        
        String tmp = "";
        int beginQuote = source.indexOf( "'" ), endQuote = source.indexOf( "'", beginQuote + 1 );    
        
        // indexOf returns -1 when no quote is found, so endQuote is never greater than beginQuote
        // and the loop stops.
        while ( endQuote > beginQuote )
        {
            String subString = source.substring( beginQuote + 1, endQuote );
            subString = "'" + subString.replaceAll( from, to ) + "'";
            tmp = tmp + source.substring( 0, beginQuote ) + subString;
            
            source = source.substring( endQuote + 1 );
            
            beginQuote = source.indexOf( "'" );
            endQuote = source.indexOf( "'", beginQuote + 1 );    
        }
        
        tmp += source;
        return tmp;
    }
    
    /**
     * Executes a live action (written in Java) if a resource url corresponds to a live
     * action.
     * @param resourceUrl       - the resource HREF URL from the XML
     * @param currentPageUrl    - the current HTML page URL
     */
    public static boolean executeLiveAction(String resourceUrl, String currentPageUrl, LiveAction.Callback callback)
    {
        // The expected form is "liveaction:[pluginId=<bundle>&class=]<Class>(<args>)". For example
        // "liveaction:Foo('a,b', c)" resolves to the class Foo in LiveAction's package with the
        // arguments "a,b" and "c".
        if(resourceUrl.startsWith("liveaction:") == true)
        {
            Bundle targetBundle = null;
            String className  = null;
            List<String> args = new ArrayList<String>();

            // First, remove the prefix
            resourceUrl = resourceUrl.replaceFirst("liveaction:", "");

            // Determine the name of the plug-in to load the class from
            final String PLUGIN_IDENTIFIER = "pluginId=";
            if(resourceUrl.startsWith(PLUGIN_IDENTIFIER) == true)
            {
                resourceUrl = resourceUrl.replace(PLUGIN_IDENTIFIER, "");
                final String CLASS_IDENTIFIER = "&class=";
                int delim = resourceUrl.indexOf(CLASS_IDENTIFIER);
                // When "&class=" is missing, delim is -1 and the substring(-1) call below throws.
                // When delim is 0 no bundle is set, and the plug-in's own bundle is used later on.
                if (delim > 0)
                {
                    targetBundle = Platform.getBundle( resourceUrl.substring(0, delim));
                }
                resourceUrl = resourceUrl.substring(delim);
                resourceUrl = resourceUrl.replace(CLASS_IDENTIFIER, "");
            }

            // Now determine the name of the class and the arguments it takes
            final char ARGS_LIST_START_DELIM = '(', ARGS_LIST_END_DELIM = ')';

            int argsListStartIndex = 0;
            int argsListEndIndex = 0;

            argsListStartIndex = resourceUrl.indexOf(ARGS_LIST_START_DELIM);
            argsListEndIndex   = resourceUrl.lastIndexOf(ARGS_LIST_END_DELIM);

            // When no "(...)" pair is present, className stays null, nothing is executed and the
            // method returns false.
            if(argsListEndIndex > argsListStartIndex)
            {
                className = resourceUrl.substring(0, argsListStartIndex);

                String argsListString      = resourceUrl.substring(argsListStartIndex + 1, argsListEndIndex);
                String argsDelim2          = "%comma%";

                // First, replace commas that occur inside of quotes with argsDelim2
                argsListString = replaceQuotedString( argsListString, ",", argsDelim2 );

                StringTokenizer toker  = new StringTokenizer( argsListString, "," );
                while ( toker.hasMoreTokens() == true )
                {
                    // Replace all instances of argsDelim2 inside quoted strings (i.e. the
                    // ones that we deliberately inserted above) back with commas.
                    String arg = toker.nextToken();
                    arg = replaceQuotedString( arg, argsDelim2, "," );

                    // Now normalize the path and remove surrounding whitespace & quotation chars
                    arg = normalizePath(arg).trim();
                    arg = arg.replaceAll("'", "");

                    args.add(arg);
                }

                if(targetBundle == null)
                {
                    targetBundle = ResourceExplorerPlugin.getDefault().getBundle();
                }

                // An unqualified class name is looked up in LiveAction's package.
                if(className.contains(".") == false)
                {
                    className = LiveAction.class.getPackage().getName() + "." + className;
                }
            }

            if(targetBundle != null && className != null)
            {
                doExecuteLiveAction(targetBundle, className, args, currentPageUrl, callback);
                // This returns true as soon as the action has been handed off. Load failures
                // happen later and are not reflected in the result.
                return true;
            }
        }

        return false;
    }

    /**
     * Executes a live action (written in Java) if a resource url corresponds to a live
     * action.
     * @param resourceUrl   - the resource HREF URL from the XML
     * @param currentPageUrl    - the current HTML page URL
     */
    public static boolean executeLiveAction(String resourceUrl, String currentPageUrl)
    {
        // This variant passes a callback that does nothing.
        return executeLiveAction(resourceUrl, currentPageUrl, new LiveAction.Callback() {
            @Override
            public void run() {
            }
        });
    }

    private static void doExecuteLiveAction(Bundle targetBundle, String className,
            List<String> args, String currentPageUrl, LiveAction.Callback callback)
    {
        try
        {
            Class<?> executorClass = targetBundle.loadClass(className);
            // The class must implement LiveAction. Otherwise it is silently not instantiated.
            if (!LiveAction.class.isAssignableFrom(executorClass))
            {
                return;
            }
            Object newObj;
            newObj = executorClass.newInstance();

            if(newObj != null && newObj instanceof LiveAction)
            {
                LiveAction executor = (LiveAction)newObj;
                
                // setInitializationData is skipped when there are no arguments, so the action must
                // cope with never receiving it.
                if( args.size() > 0 )
                {
                    executor.setInitializationData(args.toArray(new String[0]), currentPageUrl);
                }
                
                executor.setCallback(callback);

                // Execute the action in its own thread
            	Thread t = new Thread(executor);
        		// As a daemon thread, the action does not keep the JVM alive at shutdown.
        		t.setDaemon(true);
            	t.start();
            }
        }
        catch (Exception e) {
    		// Failures to load or start the action are ignored
		}
    }

    /**
     * Get the Web App Delegate
     *
     * @return  The Web App Delegate
     */
    synchronized public static IWebAppDelegate getWebAppDelegate()
    {
        // The delegate is looked up lazily and cached. While no extension yields a delegate, the
        // registry is queried again on every call and null is returned. Only the first extension's
        // elements are tried, and a failed element is logged before the next one is tried.
        if( gsWebAppDelegate == null )
        {
            IExtensionPoint extensionPoint =
                    Platform.getExtensionRegistry().getExtensionPoint( "com.ti.ccstudio.resource.explorer.webAppDelegate" );

            if( extensionPoint != null )
            {
                IExtension[] extensions = extensionPoint.getExtensions();

                if( extensions.length > 0 )
                {
                    IExtension extension = extensions[0];
                    IConfigurationElement[] delegateElements =
                            extension.getConfigurationElements();

                    for( IConfigurationElement delegateElement : delegateElements )
                    {

                        try
                        {
                            gsWebAppDelegate =
                                    (IWebAppDelegate)delegateElement.createExecutableExtension(
                                            "class" );

                            // Take the first available delegate.  Only one
                            // should be installed.
                            break;

                        }
                        catch( CoreException e )
                        {
                            ResourceExplorerPlugin.log( e );
                        }
                    }
                }
            }
        }

        return gsWebAppDelegate;
    }

    /**
     * Get the Debug Delegate
     *
     * @return  The Debug Delegate
     */
    synchronized public static IDebugDelegate getDebugDelegate()
    {
        // Same lazy, first-successful-element lookup as getWebAppDelegate, with null returned when
        // no delegate is found.
        if( gsDebugDelegate == null )
        {
            IExtensionPoint extensionPoint =
                Platform.getExtensionRegistry().getExtensionPoint( "com.ti.ccstudio.resource.explorer.debugDelegate" );

            if( extensionPoint != null )
            {
                IExtension[] extensions = extensionPoint.getExtensions();

                if( extensions.length > 0 )
                {
                    IExtension extension = extensions[0];
                    IConfigurationElement[] delegateElements =
                        extension.getConfigurationElements();

                    for( IConfigurationElement delegateElement : delegateElements )
                    {

                        try
                        {
                            gsDebugDelegate =
                                (IDebugDelegate)delegateElement.createExecutableExtension(
                                    "class" );

                            // Take the first available delegate.  Only one
                            // should be installed.
                            break;

                        }
                        catch( CoreException e )
                        {
                            ResourceExplorerPlugin.log( e );
                        }
                    }
                }
            }
        }

        return gsDebugDelegate;
    }

    /**
     * Get the Project Delegate
     *
     * @return  The Project Delegate
     */
    synchronized public static IProjectDelegate getProjectDelegate()
    {
        // Same lazy, first-successful-element lookup as getWebAppDelegate, with null returned when
        // no delegate is found.
        if( gsProjectDelegate == null )
        {
            IExtensionPoint extensionPoint =
                Platform.getExtensionRegistry().getExtensionPoint( "com.ti.ccstudio.resource.explorer.projectDelegate" );

            if( extensionPoint != null )
            {
                IExtension[] extensions = extensionPoint.getExtensions();

                if( extensions.length > 0 )
                {
                    IExtension extension = extensions[0];
                    IConfigurationElement[] delegateElements =
                        extension.getConfigurationElements();

                    for( IConfigurationElement delegateElement : delegateElements )
                    {

                        try
                        {
                            gsProjectDelegate =
                                (IProjectDelegate)delegateElement.createExecutableExtension(
                                    "class" );

                            // Take the first available delegate.  Only one
                            // should be installed.
                            break;

                        }
                        catch( CoreException e )
                        {
                            ResourceExplorerPlugin.log( e );
                        }
                    }
                }
            }
        }

        return gsProjectDelegate;
    }

    /**
     * Only "%20" is decoded; other percent escapes are left as they are.
     */
    public static String normalizePath( String path )
    {
        return path.replaceAll( "%20", " ");
    }
    
    /**
     * 
     * @return The configuration location of this plug-in, used as the cache directory.
     */
    public static IPath getCachePath()
    {
    	// This cache is not synchronized, unlike the delegate getters, so concurrent first calls
    	// may each compute the value.
    	if( gsHtmlCachePath == null )
    	{
    		gsHtmlCachePath = BaseTIPlugin.getConfigurationLocation( ResourceExplorerPlugin.getDefault().getBundle() );
    	}
    	return gsHtmlCachePath;
    }
    
    /**
     * Collects and returns the list of content provider contribution XMLs.
     * @return The file paths as {@link IPath} objects.
     */
    public static IPath[] getContributionInputPaths()
    {
        // Create the collection to which we will add the XML paths.
        // Note: LinkedHashSet makes sure that the order of content is deterministic (based on insertion order)
        // and there are no duplicates.
        Set<IPath> contributionXmlPaths = new LinkedHashSet<IPath>();
        
        // First add the XMLs of the registered content providers
        Set<CTIResourceContentProvider> providers = CommonCorePlugin.getDefault().getResourceExplorerProviders("com.ti.ccstudio.resource.explorer");
        // We are using both "com.ti.ccstudio.resource.explorer" and "com.ti.common.core" as our extension point ID,
        // although "com.ti.ccstudio.resource.explorer" is the preferred one.
        providers.addAll(CommonCorePlugin.getDefault().getResourceExplorerProviders("com.ti.common.core"));
        
        // Collect and add the XML paths from the provider
        for( CTIResourceContentProvider provider : providers  )
        {
            List<IPath> paths = null;
            
            // A failing provider is logged and skipped so that the other providers still
            // contribute. Throwable is caught so that errors such as linkage failures from the
            // provider's plug-in are covered too.
            try {
                if( provider instanceof IResourceContentProvider2 ){
                    paths = ( (IResourceContentProvider2)provider ).getResourceXMLPaths();
                }
                else {
                    paths = Arrays.asList( new IPath[] { provider.getResourceXMLPath() } );
                }
            }
            catch ( Throwable t ){
                ResourceExplorerPlugin.log( t );
            }
            
            if( paths != null )
            {
                List<IPath> providerPaths = new LinkedList<IPath>();
                // Null entries from a provider are dropped.
                for( IPath path : paths )
                {
                    if( path != null ){
                        providerPaths.add( path );
                    }
                }
                contributionXmlPaths.addAll( providerPaths );
            }
        }
        
        /* Now check for external bundle files and grab the files from them. Skip this step if there is an overriding Java VM property. */
		if (System.getProperty(ResourceExplorerPlugin.TIREX_XML_PATHS_PROP) == null) {
			File files[] = ExternalReferenceParser.getReferenceFiles();
			for (File file : files) {
				String productValue = ExternalReferenceParser
						.getReferenceFilePropertyValue(file, "product");
				if (ROOT_XMLFILE_PREFIX.equals(productValue)) {
					String pathValue = ExternalReferenceParser
							.getReferenceFilePropertyValue(file, "path");
					// This assumes getReferenceFilePropertyValue returns a non-null string. An
					// empty path skips the reference.
					if (pathValue.length() > 0) {
						Path path = new Path(pathValue);
						boolean ignoreContribution = false;
						for(CTIResourceContentProvider provider : providers ){
	                        if( provider instanceof IResourceContentOverrider ){
	                            try {
	                                // The provider's plug-in may not implement this API
	                                boolean override = ( (IResourceContentOverrider) provider ).overridesExternalContribution(path);
	                                if( override == true ){
	                                    ignoreContribution = true;
	                                    break;
	                                }
	                            }
	                            catch ( AbstractMethodError e ){
	                                e.printStackTrace();
	                                ignoreContribution = true;
	                                break;
	                            }
	                        }
	                    }
						
						if( ignoreContribution == true ){
						    continue;
						}
						
						File rootDir = path.toFile();
						// listFiles returns null when the directory is missing or unreadable, and
						// that case is handled below.
						File[] xmlFiles = rootDir.listFiles(new FileFilter() {
							@Override
							public boolean accept(File pathname) {
								if (ResourceExplorerUtils.isResourceExporerXmlFile(pathname)){
									return true;
								} else
									return false;
							}
						});
						if(xmlFiles != null){
							for (File xml : xmlFiles) {
								contributionXmlPaths.add(new Path(xml.getAbsolutePath()));
							}
						}
					}
				}
			}
        }
        
        return contributionXmlPaths.toArray(new IPath[0]);
    }
    
    /**
     * Only the "com.ti.ccstudio.resource.explorer" providers are checked, not the
     * "com.ti.common.core" ones that getContributionInputPaths also reads. Providers whose XML
     * path is null are ignored.
     */
    public static boolean contentChanged()
    {
        Set<CTIResourceContentProvider> providers = CommonCorePlugin.getDefault().getResourceExplorerProviders("com.ti.ccstudio.resource.explorer");
        for( CTIResourceContentProvider provider : providers  )
        {
            if (provider.getResourceXMLPath() != null)
                if (provider.contentChanged()) return true;
        }            
        return false;
    }
    
    public static void refreshResourceEditors() 
    {
        // Inputs are reinitialized before the editors are refreshed, so the editors see the new
        // content. syncExec blocks the caller until every window has been updated.
        ResourceInputProvider.INSTANCE.init();
        
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                
                IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
                for (IWorkbenchWindow window : windows)
                {
                    // This opens the editor in each window as well as refreshing it.
                    IResourceExplorer editor = ResourceExplorerOpener.openEditor(window);
                    editor.reinitialize(false);
                }
            }
        });
    }
    
    /**
     * Get the list of auto-generated configuration files in the user's external reference directory
     * @return the files, sorted
     */

    public static File[] getAutoGeneratedConfigFiles()
    {   
        File folder = ExternalReferenceParser.getUserExtRefDir().toFile();
        if (folder.exists())
        {
            File[] configCandidates = folder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String name = pathname.getName();
                    // Matches hidden files whose names contain "_0_0_0_RE". The array is sorted by
                    // path so the order is stable.
                    if (name.startsWith(".") && name.contains(GENERATED_INSTALLFILE_POSTFIX) )
                        return true;
                    else
                        return false;
                }
            });
            Arrays.sort(configCandidates);
            return configCandidates;
        }
        else
            return new File[0];
    }

    public static IPath getCCSPath() {
		// Every matching reference is examined, so the last one that has an existing executable
		// wins. If none is found, null is returned and the scan is repeated on the next call.
		if (gsCcsPath == null) {
			File[] files = ExternalReferenceParser.getReferenceFiles();
			for (File f : files) {
				String productValue = ExternalReferenceParser
						.getReferenceFilePropertyValue(f, "product");
				if (productValue.contains("ccs")){
					String pathValue = ExternalReferenceParser.getReferenceFilePropertyValue(f, "path");
					if (pathValue.length() > 0) {
						Path path = new Path(pathValue);
						File rootDir = path.append("eclipse/ccstudio.exe").toFile();
						if (rootDir.exists())
							gsCcsPath = new Path(rootDir.getAbsolutePath());
					}
			    }
			}
		}
		return gsCcsPath;
	}

	public static boolean isStandAloneMode() {
	    return STANDALONE_MODE;
	}
	
	public static boolean isResourceExporerXmlFile(File file) {
		// The name must start with "resource_explorer" and end with ".xml". The match is
		// case-sensitive.
		return (file.getName().matches(ROOT_XMLFILE_PREFIX + ".*\\.xml"));
	}
	
	/**
	 * Brings up the given view in the given window, optionally selects the specified project in that view, and gives 
	 * it focus. Doesn't throw exceptions, just logs them.
	 */
	public static void selectAndReveal(final IProject project, final IWorkbenchWindow window, final String viewId) {
		/* Do this in the UI thread. */
		WorkbenchJob job = new WorkbenchJob("") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					// getActivePage() may return null for a window without a page. A
					// PartInitException from showView is swallowed, and the job still reports OK.
					IViewPart viewPart = window.getActivePage().showView(viewId);
					viewPart.setFocus();
					if (project != null) {
						ISetSelectionTarget selectionTarget = null;
						if (viewPart instanceof ISetSelectionTarget) {
							selectionTarget = (ISetSelectionTarget) viewPart;
						} else if (viewPart instanceof IAdaptable) {
							selectionTarget = ((IAdaptable) viewPart).getAdapter(ISetSelectionTarget.class);
						}
						/* The CDT MakeView provides no ISetSelectionTarget, so its viewer is reached by reflection. */
						if (selectionTarget == null && viewId.equals("org.eclipse.cdt.make.ui.views.MakeView")) {
							try {
								Object viewObject = viewPart;
								Field fields[] = viewObject.getClass().getDeclaredFields();
								Field viewerField = null;
								for (Field f : fields) {
									// The loop does not break, so if several declared fields share
									// this name the last one is used. Only fields declared
									// directly on the view class are searched, not inherited ones.
									if (f.getName().equals("fViewer")) {
										viewerField = f;
									}
								}
								if (viewerField != null) {
									viewerField.setAccessible(true);
									Object fviewer = viewerField.get(viewObject);
									if (fviewer instanceof TreeViewer) {
										TreeViewer treviewer = (TreeViewer) fviewer;
										treviewer.setSelection(new StructuredSelection(project), true);
										treviewer.expandToLevel(2);
									}
								}
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}

						}
						if (selectionTarget != null) {
							selectionTarget.selectReveal(new StructuredSelection(project));
						}
					}
				} catch (PartInitException e) {
				}
				return Status.OK_STATUS;
			}
		};
		// Scheduling the job after a delay rather than running it immediately keeps the caller off
		// the UI thread.
		job.schedule(100); // Delay 100mSec
	}
	
	
	
	/**
     * Like selectAndReveal, and in the CDT MakeView additionally selects the make target labelled
     * with the given action and builds it.
	 */
	public static void selectAndRevealAndMake(final IProject project, final IWorkbenchWindow window, final String viewId, final String action) {
		/* Do this in the UI thread. */
		WorkbenchJob job = new WorkbenchJob("") {
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					IViewPart viewPart = window.getActivePage().showView(viewId);
					viewPart.setFocus();
					if (project != null) {
						ISetSelectionTarget selectionTarget = null;
						if (viewPart instanceof ISetSelectionTarget) {
							selectionTarget = (ISetSelectionTarget) viewPart;
						} else if (viewPart instanceof IAdaptable) {
							selectionTarget = ((IAdaptable) viewPart).getAdapter(ISetSelectionTarget.class);
						}
						/* The CDT MakeView provides no ISetSelectionTarget, so its viewer is reached by reflection. */
						if (selectionTarget == null && viewId.equals("org.eclipse.cdt.make.ui.views.MakeView")) {
							try {
								Object viewObject = viewPart;
								Field fields[] = viewObject.getClass().getDeclaredFields();
								Field viewerField = null;
								for (Field f : fields) {
									if (f.getName().equals("fViewer")) {
										viewerField = f;
									}
								}
								if (viewerField != null) {
									viewerField.setAccessible(true);
									Object fviewer = viewerField.get(viewObject);
									if (fviewer instanceof TreeViewer) {
										TreeViewer treviewer = (TreeViewer) fviewer;
										treviewer.setSelection(new StructuredSelection(project), true);
										treviewer.expandToLevel(2);
										
										// The make target is found by exact match on its displayed
										// label anywhere in the tree. Only items the tree has
										// already created are searched, which is why the tree is
										// first expanded to level 2.
										TreeItem test = findItem(treviewer.getTree().getItems(), action);
										if (test != null)
										{
											treviewer.getTree().setSelection(test);
											Object testActual = test.getData();
											
											try {
											    // MakeTarget class is in the CDT bundle.  If the bundle is not available,
											    // this code will not run successfully.
											    Bundle bundle = Platform.getBundle("org.eclipse.cdt.make.core");
											    
											    if (bundle != null)
											    {
	
											        // Reflection is used so that there is no
											        // compile-time dependency on internal CDT code. The
											        // build runs synchronously in the UI thread with no
											        // progress reporting.
											        Class<?> clazz = bundle.loadClass("org.eclipse.cdt.make.internal.core.MakeTarget");
	
											        if (testActual.getClass().equals(clazz))
											        {
											            Method call = clazz.getDeclaredMethod("build", IProgressMonitor.class);
	
											            if (call != null)
											            {
											                call.setAccessible(true);
											                call.invoke(testActual, new NullProgressMonitor());
											            }
											        }
											    }
											}
											catch (Throwable t)
											{
											    ResourceExplorerPlugin.log(t);
											}
										}
									}
								}
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}


						}
						if (selectionTarget != null) {
							selectionTarget.selectReveal(new StructuredSelection(project));
						}
					}
				} catch (PartInitException e) {
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule(100); // Delay 100mSec
	}
    
	/**
	 * Depth-first search that returns the first item whose text equals labelFilter exactly, or
	 * null.
	 */
	public static TreeItem findItem(TreeItem[] treItems, String labelFilter) {
		for (TreeItem it: treItems) {
			if (it.getText().equals(labelFilter)) return it;
			TreeItem item = findItem(it.getItems(), labelFilter);
			if (item != null) return item;
		}
		return null;
	}

}
