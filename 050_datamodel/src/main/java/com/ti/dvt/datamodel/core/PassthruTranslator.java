/*
 * Single-output form of PassthruDataProcessor for translators. setOutput creates the one
 * PassthruOutput, and configure and processInput forward the input format and record to it, doing
 * nothing until it exists.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.ui.PropertyInfo;

public abstract class PassthruTranslator extends Translator implements IDataProcessor.IInput
{
	private static final String PASSTHROUGH_OPTIONS_CATEGORY = "Passthrough Options";

	private boolean m_bPassthroughAllFields = false;

	/**
	 * Null until setOutput runs.
	 */
	private PassthruDataProcessor.PassthruOutput m_output;

	protected IDataProcessor.IOutput setOutput()
	{
		m_output = new PassthruDataProcessor.PassthruOutput();

		return m_output;
	}

	public void configure(IChannelDescriptor inputFormat) throws DataModel.ConfigurationException
	{
		if (m_output == null) return;
		m_output.setInputFormat(inputFormat);
	}

	public void processInput(IDataField[] data)
	{
		if (m_output == null) return;
		m_output.setInputRec(data);
	}

	public void configureRecordStorageBlock(RecordBlock recordStorageBlock)
	{
		// do nothing
	}

	public boolean getPassthroughAllFields() { return m_bPassthroughAllFields; }
	public void setPassthroughAllFields(boolean bPassthroughAllFields)
	{
		// The setting is stored even before the output exists; once it exists, it is reapplied and
		// the output format is refreshed.
		m_bPassthroughAllFields = bPassthroughAllFields;
		if (m_output == null) return;
		m_output.setPassthroughAllFields(m_bPassthroughAllFields);
		m_output.addInheritedFormat();
	}
	public Object getPassthroughAllFieldsInfo()
	{
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(PASSTHROUGH_OPTIONS_CATEGORY);
		return p;
	}

	// removes fields from passthru
	public void addRemovePassthruAll(String sRemovePassthruAll)
	{
		// Takes effect at the next configure, which rebuilds the output's kept-field list.
		m_output.addRemovePassthruAll(sRemovePassthruAll);
	}

	public void clearRemovePassthruAll()
	{
		m_output.clearRemovePassthruAll();
	}
}
