package com.ti.dvt.via.plugin.ccs;

import com.ti.dvt.core.Activator;
import com.ti.dvt.datamodel.ui.views.DataModelAdapter;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.ui.multipageview.MultiPageView;
import com.ti.dvt.ui.views.IViewInfo;
import com.ti.dvt.ui.views.IViewModel;
import com.ti.dvt.ui.views.core.ImagePane;
import com.ti.dvt.ui.views.core.ImageProp;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.ui.views.core.ViewManager;
import com.ti.util.ui.PartManager;
import com.ti.util.ui.multipane.MultiSessionHelper;
import com.ti.util.ui.multipane.SessionEventListener;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
@SuppressWarnings("restriction")
public class ActivatorCCS extends AbstractUIPlugin implements IWorkbenchListener, IStartup {

    /**
     * Taken from the running JVM, so persisted property files are joined to the state location
     * with the host's own separator.
     */
    private static final String FS = System.getProperty("file.separator");

    /**
     * Name under which the session listener and every image view are registered with
     * MultiSessionHelper; register and unregister calls must use the same string.
     */
    public static final String ImageAnalyzerFeatureName = "ImageAnalyzer";
    
    // The plug-in ID
    public static final String PLUGIN_ID = "com.ti.dvt.via.plugin.ccs"; //$NON-NLS-1$

    // The shared instance
    private static ActivatorCCS plugin = null;

    // view model used by CCS image analyzer
    private static IViewModel viewModel;

    // to handle multiple instances of image analyzer
    private HashMap<String, ArrayList<IDECPU>> cpusPerView = new HashMap<String, ArrayList<IDECPU>>();

    // Context to its corresponding CPU instance.
    private HashMap<String, IDECPU> contextToCpuMap = new HashMap<String, IDECPU>();

    // The constructor
    public ActivatorCCS() {
        // Only the first instance becomes the shared one; stop() clears it, so getDefault()
        // returns null after the bundle stops.
        if (plugin == null) {
            plugin = this;
        }

        // Touches the core activator so that plug-in is started before this one relies on it.
        Activator.getDefault();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext
     * )
     */
    public void start(final BundleContext context) throws Exception {
        // The superclass must start first because the workbench and state location used below
        // depend on it.
        super.start(context);

        // Lets preShutdown persist image properties before the workbench closes.
        getWorkbench().addWorkbenchListener(this);

        // Act as the session manager for the feature ImageAnalyzer
        final SessionEventListener sessionEventListener = new SessionEventListener() {
            public void onEvent(final SessionEvent event) {

                // Only the first applicable view is used, and any earlier CPU list for that id is
                // replaced with one holding the current CPU.
                if (event.type == SessionEventType.VIEW_OPENED) {
                    // To handle multiple instances of image analyzer.

                    // Used to connect multiple CPU instance in DVT to
                    // its corresponding View ID
                    String viewId = (String)event.applicableViews.get(0);

                    // To disconnect the CPU instance when any of the
                    // view of that instance is closed. It is used
                    // simultaneously more than one CPU instance is
                    // connected with the view it will help to disconnect the
                    // CPU instance with view when it is no longer connected to
                    // a view
                    ArrayList<IDECPU> cpus = new ArrayList<IDECPU>();

                    // May be null when no CPU is current; a null entry is kept and later skipped
                    // when views are deregistered.
                    IDECPU ideCPU = IDEAdapterManager.getCurrentIDECPU();
                    cpus.add(ideCPU);
                    cpusPerView.put(viewId, cpus);

                    // Used to disassociate the contexts from the CPU when
                    // the context is removed
                    contextToCpuMap.put(event.applicableContext, IDEAdapterManager.getCurrentIDECPU());
                } else if (event.type == SessionEventListener.SessionEventType.NEW_CONTEXT) {
                    // Get the new context
                    String newContext = event.applicableContext;
                    // Every listed view gets a page for the new context, but only views that are
                    // PaneViews take part.
                    for (String viewId : event.applicableViews) {
                        // For each image view create a new page for the context
                        IViewPart viewPart = PartManager.getViewPart(viewId);
                        if (viewPart != null && viewPart instanceof PaneView) {
                            PaneView paneView = (PaneView)viewPart;
                            paneView.activatePageContext(newContext); // either
                                                                      // create
                                                                      // up or
                                                                      // bring
                                                                      // forward
                                                                      // page

                            // Do the additions
                            NewViewActionCCS.registerForProbePoints(viewId);

                            // To handle multiple instances of image analyzer.
                            ArrayList<IDECPU> cpus = cpusPerView.get(viewId);
                            // A view that received no VIEW_OPENED event has no list yet, so one is
                            // started here.
                            if (cpus == null) {
                                cpus = new ArrayList<IDECPU>();
                            }

                            IDECPU ideCPU = IDEAdapterManager.getCurrentIDECPU();

                            // A CPU is appended even if it is already listed, so the same CPU can
                            // appear more than once for a view.
                            cpus.add(ideCPU);
                            cpusPerView.put(viewId, cpus);

                            // Used to disassociate the contexts from the CPU
                            // when the context is removed.
                            contextToCpuMap.put(newContext, IDEAdapterManager.getCurrentIDECPU());

                            // Sync the refreshOnHalt button with the currently
                            // visible page
                            ImagePane imagePane = (ImagePane)paneView.getPane();
                            // Assumes the toolbar already holds the refresh-on-halt item added by
                            // addRefreshOnHaltAction; the cast fails otherwise.
                            IViewSite viewSite = viewPart.getViewSite();
                            IContributionItem ci =
                                viewSite.getActionBars().getToolBarManager().find(RefreshOnHaltAction.ACTION_ID);
                            ((ActionContributionItem)ci).getAction().setChecked(imagePane.isRefreshOnHalt());

                            // Restore the properties
                            restoreImageProperties(viewId, newContext);
                        }
                    }

                } else if (event.type == SessionEventListener.SessionEventType.CONTEXT_CHANGE) {
                    // The page to show comes from the current CPU name, not from the event's
                    // context.
                    String context = MultiSessionHelper.getCurrentCpuName();
                    // Activate/Bring forward the page for the context in each
                    // applicable image view
                    for (String viewId : event.applicableViews) {
                        IViewPart viewPart = PartManager.getViewPart(viewId);
                        if (viewPart != null && viewPart instanceof PaneView) {
                            PaneView paneView = (PaneView)viewPart;
                            paneView.activatePageContext(context); // either
                                                                   // create up
                                                                   // or bring
                                                                   // forward
                                                                   // page
                        }
                    }

                } else if (event.type == SessionEventListener.SessionEventType.CONTEXT_REMOVED) {
                    // Written before the mappings are dropped, while the view pages still exist.
                    persistImageProperties();

                    // Disassociate the contexts from the CPU
                    for (String viewId : event.applicableViews) {
                        ArrayList<IDECPU> cpus = cpusPerView.get(viewId);
                        if (cpus != null) {
                            // Removes only one occurrence of that context's CPU; a null map entry
                            // removes a null from the list.
                            cpus.remove(contextToCpuMap.get(event.applicableContext));
                            cpusPerView.put(viewId, cpus);
                        }

                        // Done inside the loop, so only the first view can still look up the CPU;
                        // later views remove null.
                        contextToCpuMap.remove(event.applicableContext);
                    }

                } else if (event.type == SessionEventType.VIEW_CLOSED) {
                    // Only the first applicable view is closed per event.
                    String viewId = event.applicableViews.get(0);

                    // persist image properties
                    persistImageProperties();

                    // Stop listening for events
                    MultiSessionHelper.unregisterView(ImageAnalyzerFeatureName, viewId);

                    // Views the model does not know are left registered in cpusPerView.
                    IViewInfo viewInfo = getViewModel().getViewInfo(viewId);
                    if (viewInfo != null) {
                        ArrayList<IDECPU> cpus = cpusPerView.get(viewId);
                        String viewTitle = viewInfo.getTitle();
                        if (cpus != null) {
                            for (IDECPU cpu : cpus) {
                                if (cpu != null) {
                                    // CPUs are keyed by view title, which must match the title
                                    // given to registerView.
                                    cpu.deRegisterView(viewTitle);
                                }
                            }
                        }
                        cpusPerView.remove(viewId);

                        if (getViewModel() != null) {
                            ViewManager.getDefault().deleteView(getViewModel(), viewId);
                        }
                    }
                }
            }
        };

        ArrayList<String> viewIdExpressions = new ArrayList<String>();
        viewIdExpressions.add("com.ti.dvt.ui.views.image");

        MultiSessionHelper.registerFeature(ImageAnalyzerFeatureName, false, sessionEventListener, viewIdExpressions);
    }

    /**
     * Accessor for the viewModel
     * 
     * @return IViewModel
     */
    public IViewModel getViewModel() {
        // Lazily created once and shared by every instance, because the field is static.
        if (viewModel == null) {
            viewModel = ViewManager.getDefault().createModel();
            viewModel.setUp(new DataModelAdapter(null));
        }
        return viewModel;
    }

    /**
     * Splits on the last separator, so "image:My:View" gives "image:My"; an id without a separator
     * is returned whole.
     */
    private static String extractPrimaryId(String compoundId) {
        final int i = compoundId.lastIndexOf(VIEW_ID_SEP);
        if (i == -1) {
            return compoundId;
        }
        return compoundId.substring(0, i);
    }

    /**
     * Returns the part after the last separator, or null if there is none, which showView passes
     * on as "no secondary id".
     */
    private static String extractSecondaryId(String compoundId) {
        final int i = compoundId.lastIndexOf(VIEW_ID_SEP);
        if (i == -1) {
            return null;
        }
        return compoundId.substring(i + 1);
    }

    /**
     * A null window falls back to the active workbench window; the page call assumes that window
     * has an active page.
     */
    public static void showView(final String id, IWorkbenchWindow window) {
        if (window == null) {
            final IWorkbench wb = plugin.getWorkbench();
            window = wb.getActiveWorkbenchWindow();
        }

        final IWorkbenchPage page = window.getActivePage();

        try {
            page.showView(extractPrimaryId(id), extractSecondaryId(id), IWorkbenchPage.VIEW_ACTIVATE);
        } catch (final PartInitException e) {
            ErrorDialog.openError(window.getShell(), "Problems Showing View", e.getMessage(), e.getStatus());
        }
    }

    /**
     * Does nothing if no view matches the given id.
     */
    public static void hideView(final String id, IWorkbenchWindow window) {
        if (window == null) {
            final IWorkbench wb = plugin.getWorkbench();
            window = wb.getActiveWorkbenchWindow();
        }

        final IWorkbenchPage page = window.getActivePage();
        final IViewReference ref = page.findViewReference(extractPrimaryId(id), extractSecondaryId(id));

        if (ref != null) {
            page.hideView(ref);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext
     * )
     */
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop so static callers see no instance while the bundle shuts down.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static ActivatorCCS getDefault() {
        return plugin;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in
     * relative path
     * 
     * @param path
     *            the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    public void postShutdown(IWorkbench workbench) {
        // Do nothing

    }

    /**
     * Always returns true, so it never vetoes shutdown.
     */
    public boolean preShutdown(IWorkbench workbench, boolean forced) {
        persistImageProperties();
        return true;
    }

    /**
     * Persists per-page image view properties.
     */
    public void persistImageProperties() {

        // The file name is "<title>_<context>.txt" in the state location, with "/" in the context
        // replaced, e.g. title "Image", context "cpu/core0" gives "Image_cpu_core0.txt".
        if (cpusPerView == null) {
            return;
        }

        for (String viewId : cpusPerView.keySet()) {

            String viewTitle = extractSecondaryId(viewId);
            PaneView paneView = (PaneView)PartManager.getViewPart(viewId);
            // Skips a view whose part is gone, so the remaining views are still persisted.
            if (paneView == null) {
                continue;
            }
            // Per-page properties
            for (String context : paneView.getPageContexts()) {
                MultiPageView.PageInfo pageInfo = paneView.getPageInfo(context);
                ImagePane imagePane = (ImagePane)pageInfo.page;
                Object properties = imagePane.getProperties();

                String filename = viewTitle + "_" + context.replace("/", "_") + ".txt";
                writeObject(properties, getWorkspaceLocation() + FS + filename);
                // error is set by writeObject; each page overwrites the status, so only the last
                // page's result stays visible.
                if (error) {
                    paneView.getStatusManager().setMessage(lastErrorMessage);
                } else {
                    paneView.getStatusManager().setMessage(" ");

                }
            }
        }
    }

    /**
     * Restores per-page image view properties.
     */
    public void restoreImageProperties(String viewId, String context) {
        IViewPart viewpart = PartManager.getViewPart(viewId);
        PaneView paneView = (PaneView)viewpart;
        if (paneView == null) {
            return;
        }
        ImagePane imagePane = (ImagePane)paneView.getPane();
        if (imagePane == null) {
            return;
        }

        String viewTitle = extractSecondaryId(viewId);

        String filename = viewTitle + "_" + context.replace("/", "_") + ".txt";
        String fullPathToFile = getWorkspaceLocation() + FS + filename;

        // ..if it already exists
        File file = new File(fullPathToFile);
        // No file means the pane keeps its current properties.
        if (file.exists()) {
            Object propertiesRead = readObject(fullPathToFile);

            // Stops here on a read error so partial or null data is never applied.
            if (error) {
                paneView.getStatusManager().setMessage(lastErrorMessage);
                return;
            } else {
                paneView.getStatusManager().setMessage(" ");
            }

            if (propertiesRead instanceof ImageProp) {
                // load file properties into image pane
                ImageProp imagePropertiesRead = (ImageProp)propertiesRead;
                // Only the delegate property and background colour are copied; other stored values
                // are ignored.
                ImageProp imageProperties = (ImageProp)imagePane.getProperties();
                if (imageProperties != null) {
                    // Copy necessary properties over
                    imageProperties.setDelegateProp(imagePropertiesRead.getDelegateProp());
                    imageProperties.setBackgroundRGB(imagePropertiesRead.getBackgroundRGB());
                }
            }
        }
    }

    private String getWorkspaceLocation() {
        return getStateLocation().toOSString();
    }

    /**
     * Shared status of the last read or write, reset at the start of each; it is not safe for
     * concurrent use.
     */
    boolean error;
    private String lastErrorMessage;
    /**
     * Separator between the primary and secondary part of a compound view id.
     */
    private static final String VIEW_ID_SEP = ":";

    /**
     * Writes the object to a file
     * 
     * @param object
     *            The object to be written
     * @param fileName
     *            the file name to write the object to
     */
    void writeObject(Object object, String fileName) {
        // Reset first so a failure from an earlier call does not carry over.
        error = false;

        XMLEncoder encoder = null;

        try {
            encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(fileName)));
            // XMLEncoder reports encoding problems to this listener instead of throwing, so they
            // must be caught here.
            final ExceptionListener exStatus = new ExceptionListener() {

                public void exceptionThrown(Exception e) {
                    error = true;
                    lastErrorMessage = "Error writing properties: " + e.getMessage();
                }
            };
            encoder.setExceptionListener(exStatus);
            encoder.writeObject(object);
        } catch (IOException ex) {
            error = true;
            lastErrorMessage = "Error writing properties: " + ex.getMessage();
        } finally {
            if (encoder != null) {
                // Closing flushes the buffered XML; without it the file can be left incomplete.
                encoder.close();
            }
        }
    }

    /**
     * Returns the object stored in the file specified
     * 
     * @param fileName
     *            file name of the object to be read
     * @return The object stored in the file specified
     */
    Object readObject(String fileName) {
        // Reset first so a failure from an earlier call does not carry over.
        error = false;
        XMLDecoder decoder = null;
        Object object = null;

        try {
            decoder = new XMLDecoder(new BufferedInputStream(
                new FileInputStream(fileName)), null, null, null);

            decoder.setExceptionListener( new ExceptionListener(){
                public void exceptionThrown(Exception e) {
                    error = true;
                    lastErrorMessage = "Error reading properties: " + e.getMessage();
                }
            });

            // Returns null if opening the file failed.
            object = decoder.readObject();

        } catch (IOException ex) {
            error = true;
            lastErrorMessage = "Error reading properties: " + ex.getMessage();
        } finally {
            if (decoder != null) {
                decoder.close();
            }
        }

        return object;
    }

    /**
     * Ensures that any persisted image views are re-created.
     */
    public void earlyStartup() {
        // Re-creation runs later on the UI thread because views can only be touched there once the
        // workbench window exists.
        final IWorkbench workbench = PlatformUI.getWorkbench();

        workbench.getDisplay().asyncExec(new Runnable() {
            public void run() {
                final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                if (window != null) {
                    /* When workbench is re-started, re-start image views */
                    // Pull views from the active page
                    IViewReference[] views = window.getActivePage().getViewReferences();
                    for (IViewReference viewReference : views) {
                        String viewId = ViewManager.extractPrimaryId(viewReference.getId());
                        // Only image views are re-created; their secondary id is reused as the
                        // title.
                        if (viewId.equals("com.ti.dvt.ui.views.image")) {
                            String id =
                                ViewManager.getDefault().createView(getViewModel(), "com.ti.dvt.ui.views.image",
                                    viewReference.getSecondaryId(), window);
                            if (id != null) {
                                // Update menu text
                                IViewPart viewPart = viewReference.getView(false);
                                if (viewPart != null) {
                                    PaneView pv = (PaneView)viewPart;
                                    pv.setViewTitle(viewReference.getSecondaryId());
                                }

                                // Done in the same order as in createView: context pages first,
                                // then probe points, then the toolbar action.
                                NewViewActionCCS.registerForContextSwitching(id);
                                NewViewActionCCS.registerForProbePoints(id);
                                NewViewActionCCS.addRefreshOnHaltAction(id);
                            }

                        }
                    }
                }
            }
        });

    }
}
