package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.analysis.correlation.MegaDataProcessor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.IProgress;
import com.ti.dvt.datamodel.solution.SolutionManager;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.io.FileNotFoundException;

/**
 * MegaDP that loads a predefined workflow. It is useful when a workflow becomes unwieldy and
 * needs to be broken up. Save the workflow in a datamodel, then load it here.
 */
public class FileMegaDP extends MegaDataProcessor {
	private boolean			initialized = false;
	private String			configFile = null;
	private DataModel		model = null;
    private IProgress.ISource progressMonitor;
	
	public FileMegaDP() {
	}

	/**
	 * The workflow defined in the configuration file.
	 * @see com.ti.dvt.datamodel.core.DataProcessor#configure(com.ti.dvt.datamodel.core.DataModel)
	 */
	@Override
    public void configure (DataModel dm) throws DataModel.ConfigurationException {
    	model = dm;
		// Port counts are captured before loading so a change made by the loaded workflow can be
		// reported afterward.
		int oldIn = super.getNumInputs();
		int oldOut = super.getNumOutputs();
		
		if (!initialized) {
			try {
				initialize();
			} catch(DataModel.ConfigurationException e) {
				// A load failure is passed on to the caller, and initialized stays false.
				initialized = false;
				throw e;
			}
		}
		
        super.configure(dm);

        int newIn = super.getNumInputs();
		int newOut = super.getNumOutputs();
		if (oldIn!=newIn) {
			this.fireFieldChange("numInputs", oldIn, super.getNumInputs());
		}
		if (oldOut!=newOut) {
			this.fireFieldChange("numOutputs", oldOut, super.getNumOutputs());
		}
	}

	private void initialize() throws DataModel.ConfigurationException {
	    DataModel.ConfigurationException c;
	    String fname;
		
		initialized = false;
		
		if (configFile==null) {
            c = new DataModel.ConfigurationException("File not specified.");
            c.setDataProcessor(this);
            throw c;
		}

	    // The configured name is resolved to an absolute path before loading.
	    fname = SolutionManager.getDefault().findAbsoluteFileName(configFile);
		
		try {
			load(fname);
		} catch(FileNotFoundException e) {
            c = new DataModel.ConfigurationException("File not found.");
            c.setDataProcessor(this);
            throw c;
        }
		
		// A file that loads but yields no data processors is treated as a configuration error.
		if (getChildDataModel().getDataProcessors(null, IDataProcessor.class, false).size()==0) {
            c = new DataModel.ConfigurationException("Content error.");
            c.setDataProcessor(this);
            throw c;
		}
		
		initialized = true;

		return;
	}

	private void fireFieldChange(String field, int oldCount, int newCount) {
		if (model!=null) model.firePropertyChangeEvent(this, field, oldCount, newCount);

	}

	/**
	 * @return the configFile
	 */
	public String getConfigFile() {
		return configFile;
	}

	/**
	 * @param configFile the configFile to set
	 */
	public void setConfigFile(String configFile) {
		if (configFile!=null && this.configFile!=null && this.configFile.compareTo(configFile) == 0) return;
		
		this.configFile = configFile;
		// A null or empty name is stored, but initialized keeps its old value, so an already
		// loaded workflow is not reloaded.
		if ( (configFile==null) || (configFile.length()==0) ) return;
		
		// Clearing the flag makes the next configure load the new file.
		initialized = false;
	}

	/**
	 * Returns initialized flag. True if properly configured and ready.
	 * @return
	 */
	public boolean isInitialized() {
		return initialized;
	}


    @Override
    public synchronized void setProgress(IProgress.ISource progressMonitor) {
        this.progressMonitor = progressMonitor;
    }


    @Override
    public IProgress.ISource getProgress() {
        return progressMonitor;
    }

    
    public static Object getProgressInfo() { return new PropertyInfo(7); }
}
