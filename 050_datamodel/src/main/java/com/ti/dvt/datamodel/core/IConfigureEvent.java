package com.ti.dvt.datamodel.core;

/**
 * event from the data model to indicate that the data model is configured -
 * where configured means all dataprocessors are configured.
 */
public interface IConfigureEvent
{
	/**
	 * called when the data model has been fully configured
	 * 
	 * @param dm
	 *            [in] datamodel
	 * @throws DataModel.ConfigurationException
	 *             if the configuration cannot be completed
	 */
	void onConfigureComplete(DataModel dm) throws DataModel.ConfigurationException;
}
