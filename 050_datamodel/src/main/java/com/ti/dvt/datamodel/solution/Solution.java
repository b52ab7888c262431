/*
 * Ties one saved workload together: a DataModel of data processors, an IViewModel of views, a GSB
 * label manager and an optional user action, each stored in a sibling file built from a directory,
 * a name and the ".sol" extension. open loads the data model first, then the views through
 * ModelLoader, then the user action and label files, and finally reconfigures the processors. save
 * stops the sources, reconfigures and writes the parts back. run, halt, stop and reset drive the
 * sources through the shared needReset and needConfig flags, and config-change events from the
 * data model also raise needConfig. When the "scripting" system property is true, no view manager
 * is used and view handling is skipped.
 */
package com.ti.dvt.datamodel.solution;

import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Tap;
import com.ti.dvt.datamodel.core.XMLSerializer;
import com.ti.dvt.datamodel.ui.RtaPlugin;
import com.ti.dvt.datamodel.ui.views.DataModelAdapter;
import com.ti.dvt.datamodel.ui.views.ModelLoader;
import com.ti.dvt.ui.views.IViewModel;
import com.ti.dvt.ui.views.ViewManager;
import com.ti.dvt.ui.views.core.PaneInfo;
import com.ti.dvt.ui.views.core.PaneProp;
import com.ti.dvt.ui.views.core.ViewModel;
import com.ti.dvt.util.logging.logging.DVTLogger;
import com.ti.util.debug.ConsolePrinter;

import java.beans.ExceptionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

// -----------------------------------------------------------------------------------------------------------------------------

/**
 * @file Solution.java 
 * Contains the Solution class which encapsulates all of the data and view models needed for snapshot
 * of work load
 */
// -----------------------------------------------------------------------------------------------------------------------------
public class Solution implements PropertyChangeListener, ExceptionListener
{
    
    /**
     * The old value is always null, so PropertyChangeSupport delivers the event on every call,
     * even when the name has not changed.
     */
    private void fireNameChangedEvent()
    {
        onPropertyChangeEvent.firePropertyChange("name", null, name);
    }

    /**
     * The new value is the absolute name: path, separator and name, without the ".sol" extension.
     */
    private void fireSaveEvent()
    {
        onPropertyChangeEvent.firePropertyChange("save", null, this.getAbsoluteName());
    }

    /**
     * Lets other code announce a label event to every listener registered on this solution, with
     * the label as the new value.
     */
    public void fireLabelEvent(GsbLabel label)
    {
        onPropertyChangeEvent.firePropertyChange("label", null, label);
    }

    /**
     * Same delivery as the label event, but under the "content" property name.
     */
    public void fireContentChangedEvent(GsbLabel label)
    {
        onPropertyChangeEvent.firePropertyChange("content", null, label);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        onPropertyChangeEvent.addPropertyChangeListener(listener);
    }

    /**
     * The listener only hears events whose property name matches: "name", "save", "label" or
     * "content".
     */
    public void addPropertyChangeListener(String property, PropertyChangeListener listener)
    {
        onPropertyChangeEvent.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        onPropertyChangeEvent.removePropertyChangeListener(listener);
    }
    
    /**
     * Receives exceptions from the data model and from the old-solution decoder. Every one is
     * appended to dataModelExceptionList, which loadDataModel clears and open prints. A
     * ClassNotFoundException is also logged, and a ConfigurationException is kept as the last
     * configure exception, which open checks before it reconfigures.
     */
    public void exceptionThrown (Exception e)
    {
        dataModelExceptionList.add(e);
      if (e instanceof ClassNotFoundException)
        dvtLogger.logThrowable(this.getClass().getName(), "loadDatamodel", null, null, e);
      if (e instanceof DataModel.ConfigurationException)
      {
        lastConfigureException = (DataModel.ConfigurationException)e;
      }
    }
    
    /**
     * Holds the most recent ConfigurationException, until a successful configure in loadDataModel
     * or reconfigure sets it back to null.
     */
    public Exception getLastConfigureException()
    {
      return lastConfigureException;
    }
    
    /**
     * Any config change reported by the data model marks the configuration as stale, so the next
     * run reconfigures first. The event's contents are ignored.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
      needConfig = true;
    }

    /**
     * A ViewBufferMap is also a Map, so loadOldSolution must test for this type before its general
     * Map test.
     */
    public static class ViewBufferMap extends HashMap<String, ViewBufferInfo>
    {
      private static final long serialVersionUID = 1L;
    }
    
    /**
     * Plain bean with a no-arg constructor and getter/setter pairs, the shape XMLDecoder needs to
     * rebuild it from a saved file.
     */
    public static class ViewBufferInfo
    {
      private String tapName;
      private int tapOutput;
      private String bufferName;
      public ViewBufferInfo ()
      {
        
      }
      public String getTapName ()
      {
        return tapName;
      }
      public void setTapName (String tapName)
      {
        this.tapName = tapName;
      }
      public int getTapOutput ()
      {
        return tapOutput;
      }
      public void setTapOutput (int tapOutput)
      {
        this.tapOutput = tapOutput;
      }
      public String getBufferName ()
      {
        return bufferName;
      }
      public void setBufferName (String bufferName)
      {
        this.bufferName = bufferName;
      }
    }
    /**
     * Public, static and not final. Changing it changes every derived file name and the suffix
     * that open and extractName strip.
     */
    public static String defaultExtension =  ".sol";


    /**
     * Uses the "dirPath" system property as the base when scripting, otherwise the plugin state
     * location, and appends "DVT Solutions". mkdir creates only the last directory level.
     */
    public static String getDefaultPath()
    {
        String dirPath = null;

        // Boolean.valueOf on an unset property gives false, so the plugin branch is the default.
        if (Boolean.valueOf(System.getProperty("scripting")))
        {
            dirPath = System.getProperty("dirPath") + File.separator
            + "DVT Solutions";
        }
        else
        {

            dirPath = RtaPlugin.getDefault().getStateLocation().toOSString() + File.separator
                + "DVT Solutions";
        }
        
        File dir = new File(dirPath);

        if (!dir.isDirectory())
        {
            dir.mkdir();
        }

        return dirPath;
    }


    /**
     * Directory holding all of this solution's files. It is kept across close so the same folder
     * stays current.
     */
    private String path;
    /**
     * Name without the ".sol" extension. Null means nothing is open yet, and getFullFilename and
     * getAbsoluteName then build paths with "null" in them.
     */
    private String name;
    private DataModel dataModel;
    private ViewManager viewManager;
    private IViewModel viewModel;
    private boolean running = false;
    /**
     * Starts true, so the first run configures before it starts the sources.
     */
    private boolean needConfig = true;
    /**
     * Set by stop, so the next run resets the processors first.
     */
    private boolean needReset = false;
    private PropertyChangeSupport onPropertyChangeEvent;
    private boolean locked = false;   // new name prior to save no updates to views

    /**
     * Type codes that getFullFilename maps to file suffixes: 0 the bare .sol file, then .dm, .vm,
     * .act and .gsb in that order.
     */
    static final int typeSolution = 0;
    static final int typeDataModel = 1;
    static final int typeViewModel = 2;
    static final int typeUserAction = 3;
    static final int typeGsbModel = 4;

    private boolean isDebug = false;
    private boolean bscript; 
        
    private SolutionUserAction userAction = null;

    // ------------------------------------------
    private CategoryManager categoryManager;
    private GsbLabelManager gsbLabelManager;
    
    // ------------------------------------------
    
    DataModel.ConfigurationException lastConfigureException;
    private boolean autoSaveEnabled = false;
    
    /**
     * Separate exception lists for the data, view and label parts of a load. open prints each list
     * that is not empty.
     */
    private ArrayList<Exception> dataModelExceptionList = new ArrayList<Exception>();
    private ArrayList<Exception> viewModelExceptionList = new ArrayList<Exception>();
    private ArrayList<Exception> gsbModelExceptionList = new ArrayList<Exception>();
    
    DVTLogger dvtLogger = DVTLogger.getLogger(this.getClass().getName());
    
    // --------------------------------------------------------
    /**
     * Constructor. If running under scripting then the ViewManager is
     * not needed.
     */
    public Solution()
    {
        // Must exist before any setName call fires an event. Under scripting viewManager stays
        // null, and each shown use of it is guarded by !bscript.
        onPropertyChangeEvent = new PropertyChangeSupport(this);
        // get viewmanager models
        bscript = Boolean.valueOf(System.getProperty("scripting"));
        if (!bscript)
            viewManager = ViewManager.getDefault();
    }

    // --------------------------------------------------------
    public void init(String name)
    {
        
        // An absolute name is split into directory and name. A relative one goes under the default
        // path. For example, on Windows "C:\work\demo.sol" gives the path "C:\work" and the name
        // "demo".
        if (isAbsolute(name))
        {
            setPath(extractPath(name));
            setName(extractName(name));
        }
        else
        {
            setPath(getDefaultPath());
            setName(name);
        }

        // Detach from the previous model so its config events stop setting needConfig on this
        // solution.
        if (dataModel != null)
            dataModel.removeConfigChangeListener(this);

        // A fresh, empty data model that reports its exceptions and config changes back to this
        // solution.
        dataModel = new DataModel();
        dataModel.setExceptionListener(this);
        dataModel.addConfigChangeListener(this);
        dataModel.setFilePath(getPath());
        // Outside scripting, a new view model from the view manager is bound to the new data
        // model. setViewModel tears down any earlier view model first.
        if (!bscript)
        {
            setViewModel(viewManager.createModel());
            viewModel.setUp(new DataModelAdapter(dataModel));           
        }
    }
    
    // --------------------------------------------------------

    private boolean loadDataModel() throws FileNotFoundException
    {
        // Returns true whenever DataModel.load yields a model, whether or not it configures. It
        // returns false if load yields null. A FileNotFoundException from load propagates to open.
        boolean isOK = false;

        // Remove both links from the outgoing model first, so it can no longer change needConfig
        // or add exceptions to this solution.
        if (dataModel != null)
        {
          dataModel.removeConfigChangeListener(this);
          dataModel.setExceptionListener(null);
        }
        dataModel = null;
        // Cleared here, so the list holds only the exceptions from this load.
        dataModelExceptionList.clear();
        
        // This solution is passed as the listener, so decoding problems arrive in exceptionThrown.
        dataModel = DataModel.load(getFullFilename(typeDataModel), this);
        if (dataModel != null)
        {
          dataModel.setFilePath(getPath());
          dataModel.setExceptionListener(this);
          // configureProcessor(null) configures the whole model. On failure the method returns
          // early, and any ConfigurationException recorded through exceptionThrown stays as the
          // last configure exception.
          if (dataModel == null || !dataModel.configureProcessor(null))
          {
              // loaded but not configured; still counts as loaded
              isOK = true;
              dataModel.addConfigChangeListener(this);
              return isOK;
          }
          isOK = true;
          dataModel.addConfigChangeListener(this);
          // A successful configure clears the last error, so open will reconfigure.
          lastConfigureException = null;
        }
        return isOK;
    }
    
    // --------------------------------------------------------

    private boolean loadUserAction()
    {
        // The .act file is optional. A missing file leaves userAction null, and the method still
        // returns true.
        userAction = null;
        
        try
        {   
            userAction = SolutionUserAction.load(getFullFilename(typeUserAction));
        }
        catch (FileNotFoundException e){}
        
        return true;
    }

    // --------------------------------------------------------

    private boolean loadSolution() throws FileNotFoundException
    {
        // The result is loadUserAction's, which is true. Label file problems are printed and do
        // not fail the open.
        boolean isOK = false;

        isOK = loadUserAction();
        
        try
        {
            loadGsbModel();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        
        return isOK;
    }

    // --------------------------------------------------------
    
    private IViewModel loadOldSolution() throws WorkbenchException, FileNotFoundException
    {
        // Reads the legacy .sol file. This solution is the listener for the check, and the
        // nested-class name prefix is passed with it. A null result from the check ends the method
        // with null.
        InputStream sin = new BufferedInputStream(new FileInputStream(getFullFilename(typeSolution)));
        byte[] xml = XMLSerializer.check(sin, this, Solution.class.getName() + "$");
        if (xml == null)
            return null;
        XMLDecoder d = new XMLDecoder(new ByteArrayInputStream(xml));
        d.setExceptionListener(this);
        boolean done = false;
        ViewBufferMap viewBufferLinks = null;
        @SuppressWarnings ("unchecked")
        Map vimap = null;
        boolean doneGroupMgr = false;
        // Reads objects until a ViewBufferMap, another Map and some other object have all been
        // seen, or until a null object is read.
        while (!done)
        {
          Object robj = d.readObject();
          if (robj == null)
            break;
          
          if (robj instanceof ViewBufferMap)
          {
            viewBufferLinks = (ViewBufferMap)robj;
          }
          else 
          if (robj instanceof Map)
           {
            @SuppressWarnings ("unchecked")
            Map map = (Map)robj;
            vimap = map;
           }
          else 
          {
            doneGroupMgr = true;
          }
          
          if (viewBufferLinks != null
                && vimap != null && doneGroupMgr)
          {
            done = true;
            break;
          }
            
        }
        d.close();

        // Parsing the .vm file here means a missing or malformed view file raises
        // FileNotFoundException or WorkbenchException to the caller.
        loadViewState();
        IViewModel tempViewModel = null;
        tempViewModel = null;
  
        
        return tempViewModel;

    }

    // --------------------------------------------------------
    
    // load old solution view model
    private XMLMemento loadViewState() throws WorkbenchException, FileNotFoundException
    {
      // The reader is closed once the memento is built. A failing close is ignored, because the
      // parsed content is already in memory.
      FileReader vmfr = new FileReader(getFullFilename(typeViewModel));
      XMLMemento vmmemento = XMLMemento.createReadRoot(vmfr);
      try
      {
        vmfr.close();
      }
      catch (IOException e)
      {
      }
      return vmmemento;
    }


    // --------------------------------------------------------

    public boolean open(String fileName) throws FileNotFoundException
    {
        // An absolute name sets the path first. A relative name opens under the current path.
        // Views are always loaded by this overload.
        if (isAbsolute(fileName))
        {
            setPath(extractPath(fileName));
            return open(extractName(fileName), false);
        }
        return open(fileName, false);
    }

    // --------------------------------------------------------

    public boolean open(String fileName, boolean skipViews) throws FileNotFoundException
    {
        // Delegates with skipVml set to false.
        return open(fileName, skipViews, false);
    }

    // --------------------------------------------------------

    public boolean open(String fileName, boolean skipViews, boolean skipVml) throws FileNotFoundException
    {
        // For example, "/home/u/demo.sol" sets the path to "/home/u" and the short name to "demo".
        // A relative "demo.sol" also becomes "demo".
        String shortName = fileName;
        if (isAbsolute(fileName))
        {
            setPath(extractPath(fileName));
            shortName = extractName(fileName);
        }

        if (shortName.endsWith(defaultExtension))
            shortName = shortName.substring(0, shortName.lastIndexOf(defaultExtension));

        boolean isOK = false;
        if (shortName == null)
            throw new FileNotFoundException();

        // locked stays true until the end, so neither setViewModel nor a direct name change fires
        // a name event mid-load. The FileNotFoundException path also unlocks before it rethrows.
        locked = true; // name is set directly while loading, no name events until done
        this.name = shortName;

        // Exceptions other than FileNotFoundException are swallowed here, and isOK keeps the value
        // it had when the exception was thrown.
        try
        {
            isOK = loadDataModel();
            if (isOK && !bscript)
            {
                // ModelLoader reads the views for path/name.sol and collects its problems in
                // viewModelExceptionList.
                setViewModel(new ModelLoader().load(getPath(), getName()
                      + defaultExtension, null, skipViews, skipVml, viewModelExceptionList));
                // if fail try now
                if (viewModel == null)
                {
                    setViewModel(loadOldSolution());
                    isOK = viewModel != null;
                    if (!viewModel.isReloaded())
                    {
                        // save this with sviews everywhere
                        viewManager.save(viewModel, getPath(), getName()+defaultExtension, false);
                    }
                }
            }
            // The user action and labels are loaded only after the data model, and outside
            // scripting the views, succeeded.
            if (isOK)
            {
                isOK = false;
                // Reset first, so a thrown exception inside loadSolution leaves isOK false.
                isOK = loadSolution();
            }
        }
        catch (FileNotFoundException efnf)
        {
            isOK = false;
            locked = false;
            throw efnf;
        }
        catch (Exception e)
        {
        }

        Exception lastEx = getLastConfigureException();
        if (isOK)
        {

            // After success the loaded view model is bound to the newly loaded data model.
            if (viewModel != null)
            {
                viewModel.setUp(new DataModelAdapter(dataModel));
            }
            // Reconfigure runs only when no configure exception was recorded, so a failing
            // configuration is not retried here. On success reconfigure also clears needConfig.
            if (lastEx == null)
                reconfigure(); // so old datamodel won't run
            if (isDebug)
                debugPrintOut();
        }
        else
        {
            // On failure the solution falls back to init, which gives an empty data model and,
            // outside scripting, a fresh view model.
            init(getPath() + File.separator + fileName);
        }

        // This local has the same value as the field. The loop covers both freshly loaded and
        // init-created view models.
        IViewModel viewModel = getViewModel();
        if (viewModel != null)
        {
            // Every pane that has no page context is given the fixed default context string.
            String[] viewIds = viewModel.getViewIDs();
            for (String viewID : viewIds)
            {
                PaneInfo paneInfo = 
                    (PaneInfo)viewModel.getViewInfo(viewID).getPaneInfo(viewID);
                if (paneInfo.getPageContext() == null)
                    paneInfo.setPageContext("DEFAULT.CONTEXT.961702508712605754");
            }
        }
        
        // Each non-empty exception list is printed with its count, the absolute name, and each
        // exception's class and message.
        if (dataModelExceptionList.size() != 0 )
        {
          ConsolePrinter.print("----------------Datamodel Exceptions = "  + dataModelExceptionList.size() +
              "   for " + this.getAbsoluteName() );
          for (Exception ex: dataModelExceptionList)
          {
            ConsolePrinter.print("   " + ex.getClass().getName() + "    "  + ex.getMessage() );
          }
        }
        
        if (viewModelExceptionList.size() != 0 )
        {
          ConsolePrinter.print("----------------ViewModel Exceptions = "  + viewModelExceptionList.size() +
              "   for " + this.getAbsoluteName() );
          for (Exception ex: viewModelExceptionList)
          {
            ConsolePrinter.print("   " + ex.getClass().getName() + "    "  + ex.getMessage() );
          }
        }

        if (gsbModelExceptionList.size() != 0 )
        {
          ConsolePrinter.print("----------------gsbModel Exceptions = "  + gsbModelExceptionList.size() +
              "   for " + this.getAbsoluteName());
          for (Exception ex: gsbModelExceptionList)
          {
            ConsolePrinter.print("   " + ex.getClass().getName() + "    "  + ex.getMessage() );
          }
        }
        
        // Unlock, then fire a single name event so listeners refresh once the whole load is done.
        locked = false;
        fireNameChangedEvent(); // after loading tree node show re-update
        return isOK;
    }

    // --------------------------------------------------------

    public boolean save() throws FileNotFoundException
    {
        // Stopping first also sets needReset, so the next run resets the processors. A null name
        // throws before anything is written.
        stop();

        boolean isOK = false;
        if (name == null)
            throw new FileNotFoundException();

        // The model is reconfigured before it is stored.
        reconfigure();

        try
        {
            if (!bscript)
            {
                // The label file is written only outside scripting. Its IOException is printed and
                // does not change the result.
                saveGsbModel();
            }
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }

        // save DataModel
        isOK = true;
        // Under scripting isOK stays true. Otherwise it becomes the view manager's save result.
        dataModel.store(this.getFullFilename(typeDataModel), this);

        if (!bscript)
        {

            // viewModel, if not running batch
            // fix solutionNames
            if (viewModel != null && viewModel instanceof ViewModel)
            {
                // Overwrites the solution name on each view's first pane, so a saveAs under a new
                // name reaches the views.
                ViewModel aViewModel = (ViewModel) viewModel;

                String[] viewIDs = aViewModel.getViewIDs();
                for (String viewID : viewIDs)
                {
                    PaneProp paneProp = (PaneProp) aViewModel.getViewInfo(viewID).getPaneInfo(0)
                            .getProperties();
                    paneProp.setSolutionName(getName());
                }
            }

            // save loose properties
            isOK = viewManager.save(viewModel, this.getPath(),this.getName()+defaultExtension, false);
        }

        // save old solution invoking encoder with empty object
        OutputStream sout = new BufferedOutputStream(new FileOutputStream(getFullFilename(typeSolution)));
        // No object is written, so closing the encoder leaves only the XML header and an empty
        // root element in the .sol file.
        XMLEncoder e = new XMLEncoder(sout);
        e.setExceptionListener(this);
        e.close();

        // if not ok, clean up old files
        if (!isOK)
        {
            // When saving the views fails, the .dm, .sol and .vm files are deleted. The .gsb and
            // .act files are left in place.
            File file = new File(this.getFullFilename(typeDataModel));
            if (file.exists())
                file.delete();
            file = new File(this.getFullFilename(typeSolution));
            if (file.exists())
                file.delete();
            file = new File(this.getFullFilename(typeViewModel));
            if (file.exists())
                file.delete();
        }

        // The save event fires whether the save succeeded or not.
        fireSaveEvent();

        return isOK;
    }

    // --------------------------------------------------------

    public boolean saveAs(String name) throws FileNotFoundException
    {
        // setName fires a name event unless locked. The path is unchanged, so the new files go to
        // the same directory under the new name.
        setName(name);
        return save();
    }

    // --------------------------------------------------------

    private void saveGsbModel() throws IOException
    {

        // Serializes the whole label manager to the .gsb file. Encoding problems and a
        // FileNotFoundException are printed, not collected.
        XMLEncoder encoder = null;

        try
        {
            String fileName = getFullFilename(typeGsbModel);
            encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(fileName)));
            encoder.setExceptionListener(new ExceptionListener()
            {
                public void exceptionThrown(Exception e)
                {
                    e.printStackTrace();
                }
            });

            // Write the object.
            encoder.writeObject(gsbLabelManager);

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing in finally flushes and releases the file even after an exception is raised.
            if (encoder != null)
            {
                encoder.close();
            }
        }
    }

    // --------------------------------------------------------

    private void loadGsbModel() throws IOException, ClassNotFoundException
    {

        // Problems go through a listener that both adds them to gsbModelExceptionList and logs
        // them.
        XMLDecoder decoder = null;
        Reader reader = null;
        try
        {
            String fileName = getFullFilename(typeGsbModel);
            ExceptionListener listener = new ExceptionListener()
            {
                public void exceptionThrown(Exception e)
                {
                  gsbModelExceptionList.add(e);
                  // Inside the anonymous listener, this.getClass() gives the anonymous class's
                  // name, not Solution's.
                  dvtLogger.logThrowable(this.getClass().getName(), "loadGsbModel", null, null, e);
                }
            };
            // GsbLabelManager and GsbLabel class names are passed to the check. A null result
            // skips decoding, and the finally block still runs.
            byte[] xml = XMLSerializer.check(new BufferedInputStream(new FileInputStream(fileName)), listener,
                    GsbLabelManager.class.getName(), GsbLabel.class.getName());
            if (xml == null)
                return;
            decoder = new XMLDecoder(new ByteArrayInputStream(xml));
            decoder.setExceptionListener(listener);

            // Read the object.
            Object o = decoder.readObject();
            // Only a GsbLabelManager replaces the current one, and it gets this solution as its
            // parent. Any other object leaves the existing manager unchanged.
            if (o instanceof GsbLabelManager)
            {
                gsbLabelManager = (GsbLabelManager) o;
                gsbLabelManager.setParent(this);
                setGsbLabelManager(gsbLabelManager);
            }

        }
        catch (IOException e)
        {
            // no model saved
        }
        finally
        {
            // The decoder is closed in finally on every path that created it.
            if (decoder != null)
            {
                decoder.close();
            }
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
            }
            catch (IOException e)
            {
            }
        }

    }

    // --------------------------------------------------------

    public void close()
    {
        // Views are torn down by default.
        close(true); // by default clean up views
    }

    // --------------------------------------------------------

    public void close(boolean closeViews)
    {
        // save if the autosave flag is set
        if(this.isAutoSaveEnabled())
        {
            // Autosave runs first, while the name is still set, because save throws
            // FileNotFoundException on a null name. That exception is logged.
            try
            {
                save();
            }
            catch (FileNotFoundException e)
            {
                dvtLogger.logThrowable(this.getClass().getName(), "Solution.close(boolean closeViews)", null, null, e);
            }
        }
        
        // Teardown order: the views, then the labels, then the data processors, and finally the
        // name is set to null, which fires a name event unless locked.
        if (viewModel != null)
        {
            viewModel.tearDown(closeViews);
        }
        if (gsbLabelManager != null)
            gsbLabelManager.removeAllLabels();
        clearDataModel();
        setName(null); // name null means it hasn't been opened yet
        // keep path in case user just looking
        // at the solutions
    }

    // autosave flag - saves the solution when it is closed
    public boolean isAutoSaveEnabled()
    {
        // Read by close to decide whether to save first.
        return autoSaveEnabled;
    }

    public void setAutoSaveEnabled(boolean b)
    {
        autoSaveEnabled = b;
    }

    // --------------------------------------------------------

    public void clearDataModel()
    {
        if (dataModel != null)
        {
            // Connections are detached first. The root list is fetched once, and then each root is
            // removed with the flag set to true.
            dataModel.detachAll(); // so stuff removed clean

            ArrayList<IDataProcessor> roots = dataModel.getDataProcessors(null, IDataProcessor.class, false);

            for (int j = 0; j < roots.size(); j++)
            {
               dataModel.removeProcessor(roots.get(j), true);
            }
        }
    }

    // --------------------------------------------------------

    public void run()
    {
        // A prior stop forces a reset, and reset sets needConfig. So stop() followed by run() goes
        // reset, then reconfigure, then start.
        if (needReset)
        {
            reset();
            needReset = false;
        }

        if (needConfig)
        {
            reconfigure();
        }

        // running becomes true whether or not reconfigure succeeded.
        dataModel.startAllSources();
        running = true;
    }

    // --------------------------------------------------------

    public void halt()
    {
        // Unlike stop, this leaves needReset unchanged, so the next run resumes without a reset.
        dataModel.stopAllSources();
        running = false;
    }

    // --------------------------------------------------------

    public void stop()
    {
        dataModel.stopAllSources();
        running = false;
        needReset = true;
    }

    // --------------------------------------------------------

    public boolean isRunning()
    {
        return running;
    }

    // --------------------------------------------------------

    public void reset()
    {
        // Marks the configuration stale, so the next run reconfigures after the reset.
        dataModel.resetAllProcessors();
        needConfig = true;
    }

    // --------------------------------------------------------

    public void reconfigure()
    {
        // needConfig stays true when configuring fails, so the next run tries again. The
        // buffer-view refresh runs either way.
        if (dataModel.configureProcessor(null))
        {
            lastConfigureException = null;
            needConfig = false;
        }
        refreshBufferViewLinks();
    }

    // --------------------------------------------------------

    public ArrayList<IDataProcessor> getDataProcessors(IDataProcessor startNode)
    {
        // A null start node yields the roots. This is the same query debugPrintNode uses for each
        // level of its tree.
        return dataModel.getDataProcessors(startNode, IDataProcessor.class, false);
    }

    // --------------------------------------------------------

    public ArrayList<Tap> getTaps(IDataProcessor node)
    {
        // The double cast lets the generic list pass as ArrayList<Tap>. Its contents come from the
        // Tap.class type filter.
        return (ArrayList<Tap>) (ArrayList<?>) dataModel.getDataProcessors(node, Tap.class, false);
    }

    // --------------------------------------------------------

    public ArrayList<IDataProcessor> findDataProcessor(String name, Class<?> type)
    {
        // A null type means every data processor. The match is exact but ignores case, so
        // "buffer1" finds "Buffer1". If nothing matches, the result is an empty list.
        ArrayList<IDataProcessor> foundObjs = new ArrayList<IDataProcessor>();
        if (type == null)
        {
            type = IDataProcessor.class;
        }
        ArrayList<IDataProcessor> list = dataModel.getDataProcessors(null, type, true);

        for (int i = 0; i < list.size(); i++)
        {
            IDataProcessor dp = list.get(i);
            String dpName = dp.getName();
            if (dpName.compareToIgnoreCase(name) == 0)
                foundObjs.add(dp);
        }

        return foundObjs;
    }

    // --------------------------------------------------------

    public void removeDataPath(IDataProcessor node)
    {
        // The flag is true, as in clearDataModel's removals. validateViewLink runs afterwards.
        dataModel.removeProcessor(node, true);
        validateViewLink();
    }

    // --------------------------------------------------------

    private ArrayList createTaps(IDataProcessor dp)
    {
        // for each output of dp
        ArrayList<Tap> taps = new ArrayList<Tap>();
        // One new Tap per output, named by its own toString. Each Tap gets a single input wired to
        // output i, so a processor with 2 outputs gets 2 taps.
        for (int i = 0; i < dp.getNumOutputs(); i++)
        {
            // add a Tap
            Tap newtap = new Tap();
            newtap.setName(newtap.toString());
            newtap.addInput();
            dataModel.connectOutput(dp.getOutput(i), newtap.getInput(0));
            taps.add(newtap);
        }

        return taps;

    }

    // --------------------------------------------------------

    // dynamic creation of data processor and taps (if wanted)
    // returning list of generated taps if addTaps == true
    public ArrayList<IDataProcessor> createDP(Class<?> type, IDataProcessor parent, int output, String name,
            boolean addTaps)
    {

        // The type must have an accessible no-arg constructor. A class that is not an
        // IDataProcessor gives null without touching the model.
        IDataProcessor dp = null;

        // create DP
        try
        {
            Object newobj = type.newInstance();
            if (!(newobj instanceof IDataProcessor))
                return null;

            dp = (IDataProcessor) newobj;
            // A Tap needs an input before the connect steps below can reach getInput(0).
            if (dp instanceof Tap)
            {
                ((Tap) dp).addInput();
            }
            // With no name given, the processor is named by its own toString.
            if (name == null)
                name = dp.toString();
            dp.setName(name);

            // add DP connecting it to specified outptut
            if (parent == null)
            {
                // add to top
                dataModel.addSource(dp);
            }
            else if (parent instanceof Tap)
            {
                // Taps just add to end
                ((Tap) parent).addOutput();
                // For example, a parent Tap with 2 outputs has 3 after addOutput, and output index
                // 2 is connected. The output argument is ignored for Tap parents.
                int numOutputs = parent.getNumOutputs();
                if (numOutputs != 0)
                {
                    dataModel.connectOutput(parent.getOutput(numOutputs - 1), dp.getInput(0));
                }
            }
            else
            {
                IDataProcessor.IOutput op = parent.getOutput(output);
                IDataProcessor.IInput ip = dp.getInput(0);
                // If the parent has no such output or the new processor has no input, the
                // processor is left unconnected.
                if (op != null && ip != null)
                {
                    dataModel.connectOutput(op, ip);
                }
            }

            // if generate taps
            if(!addTaps) return null;
                
            // add taps after new dp
            createTaps(dp);

            // return list of taps
            return dataModel.getDataProcessors(dp, Tap.class, false);

        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
            return null;
        }

    }

    // --------------------------------------------------------

    public void validateViewLink()
    {
    }
    public void refreshBufferViewLinks()
    {
    }

    // --------------------------------------------------------

    public DataModel getDataModel()
    {
        return dataModel;
    }
    
    /**
     * Replaces the model directly, without the listener wiring that init and loadDataModel
     * perform.
     */
    public void setDataModel(DataModel dm)
    {
      dataModel = dm;
    }

    // --------------------------------------------------------

    public String getName()
    {
        return name;
    }
    
    // --------------------------------------------------------

    public void setName(String name) // no name event while locked
    {
        // While locked, only the field changes. Otherwise every call fires a name event, including
        // the call that sets null during close.
        this.name = name;
        if (!locked)
            fireNameChangedEvent();
    }

    // --------------------------------------------------------

    public String getPath()
    {
        return path;
    }

    // --------------------------------------------------------

    public void setPath(String path)
    {
        this.path = path;
    }

    // --------------------------------------------------------

    private void setViewModel(IViewModel vm)
    {
        // The previous view model is torn down before it is replaced.
        if (viewModel != null)
            viewModel.tearDown();

        viewModel = vm;

        // set the SolutionName (for certain views)
        if (viewModel != null && viewModel instanceof ViewModel)
        {
            ViewModel aViewModel = (ViewModel) viewModel;

            // Fills in a missing solution name on each view's first pane and leaves existing names
            // alone, unlike save, which overwrites them.
            String[] viewIDs = aViewModel.getViewIDs();
            for (String viewID : viewIDs)
            {
                PaneProp paneProp = (PaneProp) aViewModel.getViewInfo(viewID).getPaneInfo(0)
                        .getProperties();
                String solutionName = paneProp.getSolutionName();
                if (solutionName == null)
                    paneProp.setSolutionName(getName()); // transfer existing
            }
        }
    }

    // --------------------------------------------------------

    public IViewModel getViewModel()
    {
        return viewModel;
    }

    // --------------------------------------------------------

    private void debugPrintNode(Object node, int spaces)
    {

        // Data processors print their name and other objects their class name, indented by spaces.
        // Each child level adds 2 spaces, so roots at 2 have children at 4.
        String cname = node.getClass().getName();
        if (node instanceof IDataProcessor)
            cname = ((IDataProcessor) node).getName();

        for (int s = 0; s < spaces; s++)
            System.out.print(" ");
        System.out.println(cname);

        ArrayList<IDataProcessor> childNodes = dataModel.getDataProcessors((IDataProcessor) node,
                IDataProcessor.class, false);

        if (childNodes.size() == 0)
            return;

        for (int i = 0; i < childNodes.size(); i++)
            debugPrintNode(childNodes.get(i), spaces + 2);
    }

    // --------------------------------------------------------

    public void debugPrintOut()
    {

        // Lists the sources, then every tap and buffer (the true flag), then the indented tree
        // starting from each root.
        System.out.println("Sources:");
        ArrayList<IDataProcessor> result = dataModel.getDataProcessors(null, IDataProcessor.class, false);

        for (int i = 0; i < result.size(); i++)
        {
            IDataProcessor dp = result.get(i);
            System.out.println(dp.getName());
        }

        System.out.println("Taps:");
        result = dataModel.getDataProcessors(null, Tap.class, true);
        for (int i = 0; i < result.size(); i++)
        {
            System.out.println(result.get(i).getName());
        }

        System.out.println("Buffers:");
        result = dataModel.getDataProcessors(null, Buffer.class, true);

        Buffer buffer = null;
        for (int i = 0; i < result.size(); i++)
        {
            buffer = (Buffer) result.get(i);
            System.out.println(buffer.getName());
        }

        System.out.println("Data Model Tree:");
        result = dataModel.getDataProcessors(null, IDataProcessor.class, false);
        for (int i = 0; i < result.size(); i++)
        {
            debugPrintNode(result.get(i), 2);
        }


    }
    
    // --------------------------------------------------------

    private boolean isAbsolute(String fileName)
    {
        // Any colon, a leading double backslash or a leading slash counts as absolute. "C:\x" and
        // "/x" are absolute, and "demo" is not.
        if (fileName.indexOf(":") == -1 && !fileName.startsWith("\\\\") && !fileName.startsWith("/"))
            return false;

        return true;
    }

    // --------------------------------------------------------

    private String extractName(String fileName)
    {
        // Tries the platform separator, then '/', and strips ".sol". "/home/u/demo.sol" gives
        // "demo". An absolute name with no separator, such as "C:demo", throws RuntimeException. A
        // relative name comes back unchanged, extension included.
        String result = fileName;
        if (isAbsolute(fileName))
        {
            int sepIdx = fileName.lastIndexOf(File.separatorChar);
            if (sepIdx >= 0)
            {
                result = fileName.substring(sepIdx + 1, fileName.length());
                if (result.endsWith(defaultExtension))
                    result = result.substring(0, result.lastIndexOf(defaultExtension));
            }
            else if ((sepIdx = fileName.lastIndexOf('/')) >= 0)
            {
                result = fileName.substring(sepIdx + 1, fileName.length());
                if (result.endsWith(defaultExtension))
                    result = result.substring(0, result.lastIndexOf(defaultExtension));
            }
            else
                throw new RuntimeException();
        }
        return result;
    }

    // --------------------------------------------------------

    private String extractPath(String fileName)
    {
        // "/home/u/demo.sol" gives "/home/u". "/demo" gives an empty path, and "C:demo" throws
        // RuntimeException.
        String result = fileName;
        if (isAbsolute(fileName))
        {
            int sepIdx = fileName.lastIndexOf(File.separatorChar);
            if (sepIdx >= 0)
            {
                result = fileName.substring(0, sepIdx);
            }
            else if ((sepIdx = fileName.lastIndexOf('/')) >= 0)
            {
                result = fileName.substring(0, sepIdx);
            }
            else
                throw new RuntimeException();
        }
        return result;
    }

    // --------------------------------------------------------

    private String getFullFilename(int type)
    {
        // For example, path "/p" and name "demo" give "/p/demo.sol" for 0 and "/p/demo.sol.dm" for
        // typeDataModel. An unknown code returns null.
        switch (type)
        {
        case 0:
            return getPath() + File.separator + name + defaultExtension;
        case typeDataModel:
            return getPath() + File.separator + name + defaultExtension + ".dm";
        case typeViewModel:
            return getPath() + File.separator + name + defaultExtension + ".vm";
        case typeUserAction:
            return getPath() + File.separator + name + defaultExtension + ".act";
        case typeGsbModel:
            return getPath() + File.separator + name + defaultExtension + ".gsb";
        }
        return null;
    }

    // --------------------------------------------------------

    public SolutionUserAction getUserAction()
    {
        return userAction;
    }

    // --------------------------------------------------------

    public String getAbsoluteName()
    {
        // No extension is added, matching the value that the save event carries.
        return getPath() + File.separator + name;
    }

    // --------------------------------------------------------

    // category manager for menu bar defs
    public void setCategoryManager(CategoryManager man)
    {
        // The manager is only held here for other code to fetch.
        categoryManager = man;
    }

    // --------------------------------------------------------

    public CategoryManager getCategoryManager()
    {
        return categoryManager;
    }

    // --------------------------------------------------------

    public void setGsbLabelManager(GsbLabelManager man)
    {
        gsbLabelManager = man;
    }
    
    // --------------------------------------------------------

    public GsbLabelManager getGsbLabelManager()
    {
        return gsbLabelManager;
    }

    // --------------------------------------------------------

    public ArrayList<Exception> getDataModelExceptionList()
    {
      // Returns the live list. Changes made by callers show up in open's printout, and
      // loadDataModel clears the list.
      return dataModelExceptionList;
    }

    // --------------------------------------------------------

    public ArrayList<Exception> getViewModelExceptionList()
    {
      return viewModelExceptionList;
    }

    // --------------------------------------------------------

    public ArrayList<Exception> getGsbModelExceptionList()
    {
      return gsbModelExceptionList;
    }

    // --------------------------------------------------------

}
