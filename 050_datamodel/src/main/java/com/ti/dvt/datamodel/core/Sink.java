/*
 * Base for processors that only consume records: it serves as its own single input and has no
 * outputs. configure stores the model, onDetached drops it, and setName uses it, when present, to
 * fire a property-change event. Subclasses supply the record handling; block input is rejected and
 * metadata is ignored.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.ui.PropertyInfo;

public abstract class Sink implements IDataProcessor, IDataProcessor.IInput,
DataModel.IDetachEvent {
	private String name;
	protected DataModel model;


	public int getNumInputs() {
		return 1;
	}

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IDataProcessor#getInput(int)
     */
    public IInput getInput(int index) {
		// Index 0 is the sink itself; any other index has no input.
		return (index == 0) ? this : null;
	}

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IDataProcessor#getNumOutputs()
     */
    public int getNumOutputs() {
		return 0;
	}

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IDataProcessor#getOutput(int)
     */
    public IOutput getOutput(int index) {
		return null;
    }

    public IDataProcessor getDataProcessor() {
        return this;
    }

    /* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.IDataProcessor#configure(com.ti.dvt.datamodel.core.DataModel)
	 */
	public void configure(DataModel dm) throws DataModel.ConfigurationException {
		model = dm;
	}

	/* (non-Javadoc)
	 * @see com.ti.dvt.datamodel.core.DataModel.IDetachEvent#onDetached()
	 */
	public void onDetached() {
		model = null;

	}

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IDataProcessor#getName()
     */
    public String getName() {
        return name;
    }

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IDataProcessor#setName(java.lang.String)
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        if (model != null) {
            // Without a model, as before configure or after detaching, the name changes without an
            // event.
            model.firePropertyChangeEvent(this, "name", oldName, newName);
        }
    }

    public static Object getNameInfo() {
        return new PropertyInfo(6);
    }

    public void processMetadata(IMetadata metadata) {
        ; // NO-OP
    }

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IDataProcessor.IInput#processInputBlock(com.ti.dvt.datamodel.core.RecordBlock)
     */
    public void processInputBlock(RecordBlock recordBlock) {
        // Block delivery is rejected; subclasses receive records one at a time.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see com.ti.dvt.datamodel.core.IDataProcessor.IInput#configureRecordStorageBlock(com.ti.dvt.datamodel.core.RecordBlock)
     */
    public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
        // this does nothing in most cases
    }
}
