package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Base class for data sources.  Data sources follow the producer/consumer pattern.  
 * This abstract class has to be sub-classed to feed the data through the model.  
 */
public abstract class AbstractDataSource extends DataProcessor 
    implements IFlowControl.ISource2, DataModel.IDetachEvent, ITrigger.IActionProvider
{
    
    public static final String DISCONTINUITY_ENDOFDATA = "End of Data";  //message that notifies that this source is done
    public static final String DISCONTINUITY_REQUEST_COMPLETE = "Request Complete";  //message that is sent from DataManager when request complete                
    
    /**
     * Locks the data model that the source is connected to
     */
    public void lock()
    {
        if (model != null) model.lock();
    }
    
    /**
     * Unlock the model that the source is connected to
     */
    public void unlock()
    {
        if (model != null) model.unLock();
    }
    
    public void firePropertyChangeEvent(String propertyName, 
            Object oldValue, Object newValue)
    {
        if(model != null)
        {
            model.firePropertyChangeEvent(this,
                    propertyName,
                    oldValue,
                    newValue);
        }
    }
    
    /**
     * Gets the number of inputs.  
     * Notice that this is always zero.  A source has outputs only.  
     * @return Always zero
     */
    public int getNumInputs() {
        return 0;
    }
    /**
     * Gets the i-th input.
     * @param i  Unused.
     * @return Always null
     */
    public IDataProcessor.IInput getInput(int i) { //a source has no inputs, so return
        return null;              //null.
    }
    
    /**
     * This is the operating model information, the modes in which a data-source can 
     * operate.
     *
     */
    public static class ModeInfo
    {
        private String name;                      //name of the mode.  For examples look at subclasses "capture", "file", "stream"
        private DataSourceThread thread;          //the runner for this thread 
        private boolean threadStarted = false;    //has this thread started?
        private boolean threadStopped = false;    //has this thread been force stopped?
        
        /**
         * Creates a new ModeInfo
         * @param name  The name of the mode.
         * @param thread The thread runner
         */
        public ModeInfo(String name, DataSourceThread thread)
        {
            super();
            this.name = name;
            threadStarted = false;
            threadStopped = false;
            this.thread = thread;
        }
        
        public DataSourceThread getThread()
        {
            return thread;
        }

        public String getName()
        {
            return name;
        }
    }
    
    protected ArrayList<ModeInfo> modes = new ArrayList<ModeInfo>();  //a list of the modes available for this data source. 
    private static final  String MODE_CATEGORY = "modes";
    
    //Here go the names of standard modes
    public static final  String CAPTURE_MODE = "capture"; 
    public static final  String FILE_MODE = "file";
    public static final  String STREAM_MODE = "stream";    
    
    //The currently selected mode 
    protected String mode = CAPTURE_MODE;
    
    /**
     * 
     * @return The currently selected mode
     */
    public String getMode()
    {
        return mode;
    }
    
    
    /**
     * 
     * @param mode The currently selected mode.
     */
    public void setMode(String mode)
    {
        String oldValue = this.mode;
        String newValue = mode;
        this.mode = mode;
        firePropertyChangeEvent("mode",oldValue,newValue);
    }

    /**
     * Returns the mode info that is useful to handle the property in the Properties UI.
     * @return The property info listing the mode names
     */
    public Object getModeInfo()
    {
        String[] modeNames = new String[modes.size()];
        for(int i = 0; i < modeNames.length; i++)
        {
            modeNames[i] = modes.get(i).name;
        }
        
        PropertyInfo p = new PropertyInfo(modeNames);
        p.setCategory(MODE_CATEGORY);
        return p;
    }
    
    protected void addMode(ModeInfo modeInfo)
    {
        modes.add(modeInfo);
    }

    protected ModeInfo getCurrentModeInfo()
    {
        return this.getModeByName(this.getMode());
    }

    protected ModeInfo getModeByName(String modeName)
    {
        for(ModeInfo modeInfo : modes)
        {
            if(modeInfo.name.equals(modeName))
            {
                return modeInfo;
            }
        }
        return null;
    }

    
    
    
    private boolean flow;                          //is the flow activated ?
    public abstract DataSourceThread createThread(ModeInfo modeInfo);  //here subclasses must create new threads

    
    /**
     * Gets the flow
     * @return  The flow status. True if running.
     */
    public synchronized boolean getFlow()
    {
        return flow;
    }

    /**
     * Turns on/off the flow
     * @param flow  is the flow on or off ?
     */
    public synchronized void setFlow(boolean flow) {
        // Turning the flow on sets the flag only when validate passes, so a failed validation
        // leaves the flow off and starts nothing.
        if (flow) 
        {
            if (validate())
            {  this.flow = flow; start(); }
        }
        else
        {
          this.flow = flow;
          stop(); 
        }
    }
    
    public static PropertyInfo getFlowInfo() {
        return new PropertyInfo(7);
    }

    /**
     * Validate the data source before activating the flow.
     * @return True if the data model can run, false otherwise
     */
    protected boolean validate() {
        return true;
    }
    
    /**
     * Activates the flow in this source.
     */
    protected void start()
    {
        for(ModeInfo modeInfo : modes)
        {
            // Only the thread of the mode whose name matches the current mode is started; an
            // unknown mode name starts nothing.
            if (getMode().equals(modeInfo.name)) startThread(modeInfo); 
        }
    }
        
    /**
     * Stops the flow in this source
     */
    protected void stop()
    {    stopThreads();
    }
        
    /**
     * Stops all the threads. This is called when source gets detached anyway.
     */
    protected void stopThreads()
    {
        // Every mode is marked stopped, so the next start of any mode creates a new thread rather
        // than calling start on a finished one.
        for (ModeInfo mode : modes)
        {
          stop(mode.thread);
          mode.threadStopped = true;
        }
    }

    private int numSamples;    //this is a pending request engine in which we should run for a finite number of times 
    private int currentSample; //the current counter
    private IProgress.ISource progressMonitor;
    
    /**
     * Starts a thread
     * @param modeInfo  The mode whose thread runner is to be started
     */
    private void startThread(ModeInfo modeInfo)
    {
      // A pending sample count that has run down to zero is rearmed here; an already started
      // thread is woken from newSample's wait instead of being started again. A stopped thread
      // has ended, so a new one is started with a full count.
      if (numSamples!=0 && currentSample==0 && !modeInfo.threadStopped)
      {
        currentSample = numSamples;
        if (modeInfo.threadStarted)
            modeInfo.thread.goOn();
      }
      else if(modeInfo.threadStopped)
      {
          currentSample = numSamples;
          modeInfo.thread = createThread(modeInfo);
          modeInfo.thread.start();
          modeInfo.threadStarted = true;
          modeInfo.threadStopped = false;
      }
      else if (!modeInfo.threadStarted)
      {
          modeInfo.thread.start();
          modeInfo.threadStarted = true;
      }
      else 
          modeInfo.thread.goOn();
    }

    @Override
    public boolean isStoppedOrHalted()
    {
        for(ModeInfo modeInfo :modes)
        {
            // Returns true only when every mode is stopped or halted; with no modes it returns
            // true.
            if(!isStoppedOrHalted(modeInfo)) return false;
        }
        return true;
    }

    /**
     * Returns a status for the thread of a mode to see if it is running or not.
     * @return True if the thread has been halted, or false otherwise
     */
    private boolean isStoppedOrHalted(ModeInfo modeInfo)
    {
      // A mode counts as running only when its thread exists, is alive, was started and was not
      // marked stopped.
      if (modeInfo.thread == null) return true;
      if (!modeInfo.thread.isAlive()) return true;
      if (modeInfo.threadStopped) return true;
      if (!modeInfo.threadStarted) return true;
      return false;
    }

    /**
     * Stops a running thread
     * @param thread  The reference to the running thread
     */
    private void stop(DataSourceThread thread)
    {
      if (thread != null) thread.stopThread();
    }
        
    @Override
    public void reset()
    {
        for(ModeInfo modeInfo : modes)
        {
          // Only raises the reset flag on started threads; the thread's own loop has to act on it.
          if (modeInfo.threadStarted) modeInfo.thread.resetThread(); 
        }
    }
    
    /**
     * Set the flow for a number of samples
     * @param samples  The number of samples to run.
     */
    public synchronized void runAndStopAfter(int samples)
    {
      // Sets both the target and the remaining count, then starts the current mode's thread at
      // once.
      numSamples = samples;
      currentSample = samples;
      start();
    }
    
    public int getNumSamples()
    {
        return numSamples;
    }
    
    public void setNumSamples(int samples)
    {
        try
        {
            this.lock();
            this.numSamples = samples;
            this.currentSample = samples;      
        }
        finally
        {
            this.unlock();
        }

    }
    
    public static Object getNumSamplesInfo()
    {
        return new PropertyInfo(7);
    }

    @Override
    public synchronized void setProgress(IProgress.ISource progressMonitor)
    {
        this.progressMonitor = progressMonitor;
    }

    @Override
    public IProgress.ISource getProgress()
    {
        return progressMonitor;
    }

    public static Object getProgressInfo()
    {
        return new PropertyInfo(7);
    }
    
    /**
     * Thread per data source, override for this
     *
     */
    public abstract class DataSourceThread extends Thread
    {       
        public boolean stopped=false;
        public boolean reset=false;
        public boolean pause=false;
        
        private FileOutputStream fileOutputStream = null;
        
        public DataSourceThread()
        {
            super();
        }
        
        public DataSourceThread(String name)
        {
            super(name);
        }

        /**
         * Sends end of data event at the end 
         */
        public void sendEndOfData()
        {
            if (outputs != null)
            {   
                for(int i=0; i<outputs.size();i++)
                {
                    IDataProcessor.IInput connectedTo = outputs.get(i).getInput();
                    if(connectedTo != null)
                    {
                        try
                        {
                            // Each downstream input gets the end of data message under the model
                            // lock; a failure in one is logged and the rest are still notified.
                            lock();
                            connectedTo.processDiscontinuity(DISCONTINUITY_ENDOFDATA);
                        }
                        catch(Throwable t)
                        {
                            Logger.error("", t);
                        }
                        finally
                        {
                            unlock();
                        }   
                    }   
                } 
            }   
            
            // Listeners are told after all outputs, whether or not any output was connected.
            AbstractDataSource.this.fireDiscontinuityEvent(DISCONTINUITY_ENDOFDATA);
        }
      
       
        public synchronized void goOn()
        {
          notifyAll();
        }
        
        public synchronized void pause()
        {
          try
          {
            // Blocks until goOn notifies this thread; pause is cleared only after waking, even
            // when the wait was interrupted.
            wait();
          }
          catch(InterruptedException e)
          {
              Logger.error(e.getMessage(), e);
          }
          pause = false;
        }
        
        public synchronized void newSample()
        {
          // Counts down the samples left in a finite run; at zero the thread blocks until goOn is
          // called, normally through startThread after the counter is rearmed.
          if (--currentSample==0)
          {
            try
            {
              wait();
            }
            catch(InterruptedException e)
            {
                Logger.error(e.getMessage(), e);
            }
          }
        }
        @Override
        public void run()
        {
            stopped = false;
        }
      
        public synchronized void stopThread()
        {
          // A stop request ends the run, also during a finite sample run, and wakes the thread if
          // it is waiting for more samples.
          stopped = true;
          notifyAll();
         
        }
        
        public void done()
        {   
            updateProgressDone();
            
            if (fileOutputStream != null)
            {
                try
                {
                    fileOutputStream.close();
                    fileOutputStream = null;
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        public synchronized void resetThread()
        {
          this.reset = true;
        }
        
        public synchronized void pauseThread()
        {
          this.pause = true;
        }
        
        public void reset()
        {
          reset = false;
          currentSample = numSamples;
        }

        /**
         * Some communication data sources can save their data into a file.  This method provides a convenience
         * handler for creating an output file stream.
         * @param outputFileName  Provide the output filename, or leave blank not to output.
         * @return The output file stream if the call succeeded.
         * @throws IOException  In case it fails to access or create the file
         */
        public FileOutputStream getFileOutputStream(String outputFileName) 
                throws IOException 
        {
            if (outputFileName == null || outputFileName.length() == 0)
                return null;    
            // The stream is opened once and reused; later calls ignore the name passed in.
            if (fileOutputStream != null)
                return fileOutputStream;
            
            //Creates the file output stream on demand
            fileOutputStream = new FileOutputStream(
                    SolutionManager.getDefault()
                        .findAbsoluteFileName(outputFileName));
            return fileOutputStream;
        }
        
        /**
         * Moves the old file content into a backup file before we reset it.
         * @param outputFileName  A file name for the output file
         */
        public void backupOldFile(String outputFileName)
        {
            // A backup is made only while a stream is open; the stream is closed before renaming
            // so the file is not held open.
            if (fileOutputStream == null)
                return; //nothing to backup ...
            closeOutputFileStream();
            
            String absFileName = SolutionManager.getDefault()
                    .findAbsoluteFileName(outputFileName);
            
            File f = new File(absFileName);
            File backup = new File(absFileName+".bak");
            // Any older backup is removed first so the rename to the .bak name can take its place.
            if (backup.exists())
                backup.delete();
            f.renameTo(backup);
        }
        
        /**
         * Closes the output file stream if still open
         */
        public void closeOutputFileStream()
        {
            if (fileOutputStream == null)
                return;
            
            try 
            {
                fileOutputStream.close();
                fileOutputStream = null;
            } catch (IOException e) {
                Logger.error("Error creating a backup file for TCPIP capture", e);
            }
        }
    }
    
    private ArrayList<IBuffer.IDiscontinuityEvent> discontinuityEventHandlers = new  ArrayList<IBuffer.IDiscontinuityEvent>();
    
    /**
     * 
     * @param handler The handler feeding the discontinuity event
     * @return true if the event was added, false otherwise
     */
    public boolean addDiscontinuityEventListener(IBuffer.IDiscontinuityEvent handler)
    {
        return this.discontinuityEventHandlers.add(handler);
    }
    
    /**
     * 
     * @param handler The handler of the discontinuity event handler that you are using to feed the 
     * discontinuity event
     * @return true if the event was removed, false otherwise
     */
    public boolean removeDiscontinuityEventListener(IBuffer.IDiscontinuityEvent handler)
    {
        return this.discontinuityEventHandlers.remove(handler);
    }

    public void fireDiscontinuityEvent(String msg)
    {
        for (int i =0; i < this.discontinuityEventHandlers.size(); i++)
        {
            discontinuityEventHandlers.get(i).onDiscontinuity(msg);
        }
    }
    
    /**
     * Stops the threads of this data source by treating it as detached.
     */
    public void finalize()
    {
        // Garbage collection of the source also stops its threads, the same as a detach.
        this.onDetached();
    }

    @Override
    public void onDetached()
    {
        stopThreads();
    }

    /**
     * Stores the list of actions of this data source
     */
    private ArrayList<ITrigger.IAction> actions = null;
    
    
    @Override
    public ArrayList<ITrigger.IAction> getActions()
    {
        // Built once on first call; later calls return the same list.
        if (actions != null) return actions;
        actions = new ArrayList<ITrigger.IAction>();
        actions.add(new TriggerAction.Start(this));
        actions.add(new TriggerAction.Stop(this));
        return actions;
    }
}
