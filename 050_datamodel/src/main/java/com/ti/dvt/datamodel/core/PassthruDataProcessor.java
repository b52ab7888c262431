/*
 * Data processor base whose outputs append copies of input fields after the fields a subclass
 * produces. configure hands the input format to each PassthruOutput, which lists the input fields
 * not on its removal list. setFormat on an output then records where the subclass's fields end and
 * adds the passthrough fields after them. processInput only stores the incoming record in each
 * output. When sendInput is called on an output, it copies the stored input fields into the
 * outgoing record from that index on. The input format must reach an output before setFormat, or
 * no passthrough fields are added.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.ArrayList;

public abstract class PassthruDataProcessor extends DataProcessor implements IDataProcessor.IInput
{
	private static final String PASSTHROUGH_OPTIONS_CATEGORY = "Passthrough Options";

	/**
	 * Default for outputs created by setNumOutputs, and pushed to every output when changed.
	 */
	private boolean m_bPassthroughAllFields = false;

	/**
	 * Typed view of the inherited outputs list, rebuilt by setNumOutputs.
	 */
	private PassthruDataProcessor.PassthruOutput m_output[];

	public static class PassthruOutput extends DataProcessor.Output
	{
		private boolean m_bPassthroughAllFields = false;

		private IChannelDescriptor m_inputFormat = null;
		private IChannelDescriptor m_outputFormat = null;
		
		/**
		 * Names of input fields kept after the removal list; m_anFields holds their input indices
		 * at the same positions.
		 */
		private ArrayList<String> m_asFields = null;
		private ArrayList<Integer> m_anFields = null;
		
		private int m_nPassthroughs = 0;
		/**
		 * Index of the first passthrough field in the output format, equal to the subclass's field
		 * count; -1 until setFormat runs while an input format is known.
		 */
		private int m_nPassthroughIndex = -1;
		/**
		 * Passthrough field names in output order; only the first m_nPassthroughs entries are
		 * used.
		 */
		private String m_asPassthrough[] = null;
		
		private IDataField[] m_inputRec = null;
		private IDataField[] m_outputRec = null;
		private IDataField[] m_outputTemplate = null;

		/**
		 * Input field names to leave out; read when setInputFormat rebuilds the kept-field lists.
		 */
		private ArrayList<String> m_asRemovePassthruAll = new ArrayList<String>();

		public void setInputFormat(IChannelDescriptor inputFormat)
		{
			m_inputFormat = inputFormat;
			if (m_inputFormat == null) return;

			// Clearing the names makes setPassthroughAllFields rebuild them from the new field
			// list instead of keeping names of the old format.
			m_asPassthrough = null;

			m_asFields = new ArrayList<String>();
			m_anFields = new ArrayList<Integer>();
			
			for (int i = 0; i < m_inputFormat.fieldCount(); i++)
			{
				if (!m_asRemovePassthruAll.contains(m_inputFormat.fieldName(i)))
				{
					m_asFields.add(m_inputFormat.fieldName(i));
					m_anFields.add(i);
				}
			}
			
			if (m_asPassthrough == null && m_bPassthroughAllFields)
			{
				setPassthroughAllFields(m_bPassthroughAllFields);
			}

			// Refreshes the output format if setFormat already ran; otherwise returns at once
			// because m_outputFormat is still null.
			addInheritedFormat();
		}

		protected void addInheritedFormat()
		{
			if( m_outputFormat == null || m_asFields == null || m_asFields.size() == 0) return;

			//
			// Add in all the passthrough fields.
			//
			for (int i=0; i<m_nPassthroughs; i++)
		    {
				// Finds the kept input field that this passthrough name refers to; names not among
				// the kept fields are skipped.
				int nMatch = -1;

				for (int j=0; j<m_asFields.size(); j++)
				{
					if (m_asPassthrough[i].equals(m_asFields.get(j)))
					{
						nMatch = j;
						break;
					}
				}

				if (nMatch >= 0)
				{
					// True when slot m_nPassthroughIndex + i does not exist yet. With 2 subclass
					// fields and 2 fields in the format, i = 0 gives 2-2-0-1 = -1, so the field is
					// appended; once the format holds 4 fields it gives 1, and slot 2 is
					// overwritten in place.
					if (m_outputFormat.fieldCount() - m_nPassthroughIndex - i - 1 < 0)
					{
						m_outputFormat.addField(m_inputFormat.fieldName(m_anFields.get(nMatch)),
								m_inputFormat.fieldType(m_anFields.get(nMatch)),
								m_inputFormat.getDisplayFormat(m_anFields.get(nMatch)),
								m_inputFormat.getMetadata(m_anFields.get(nMatch)));
					}
					else
					{
						m_outputFormat.setFieldName(m_nPassthroughIndex + i, m_inputFormat.fieldName(m_anFields.get(nMatch)));
						m_outputFormat.setFieldType(m_nPassthroughIndex + i, m_inputFormat.fieldType(m_anFields.get(nMatch)));
						m_outputFormat.setDisplayFormat(m_inputFormat.getDisplayFormat(m_anFields.get(nMatch)), m_nPassthroughIndex + i);
						m_outputFormat.setFieldMetaData(m_nPassthroughIndex + i, m_inputFormat.getMetadata(m_anFields.get(nMatch)));
					}
				}
			}
			// The above code only moves fields around, and then clears the extra fields on the end.
			// If we have removed some of the input fields, this would be "incorrect", so we remove
			// all of the extras.
			while (m_nPassthroughIndex+m_nPassthroughs < m_outputFormat.fieldCount())
			{
				// Trims to exactly m_nPassthroughIndex + m_nPassthroughs fields, so a passthrough
				// count of 0 leaves only the subclass's fields.
				m_outputFormat.removeField(m_nPassthroughIndex + m_nPassthroughs);
			}

			super.setFormat(m_outputFormat);
			// every field until the passthrough index will be created by the derived class
			// therefore, we just need to add the passthroughs to the base class and
			// we will be fine
			try
			{
				// Template record cloned by sendInput when the subclass sends no record of its
				// own.
				m_outputTemplate = m_outputFormat.createRecord();
			}
			catch (Exception e)
			{
				Logger.error(e.getMessage());
				// With the format dropped, addInheritedFormat returns early until setFormat
				// supplies a new one.
				m_outputFormat = null;
			}
		}


		@Override
		public void setFormat(IChannelDescriptor format)
		{
			if (m_inputFormat == null || format == null)
			{
				super.setFormat(format);
			}
			else
			{				
				// The subclass format's field count marks where passthrough fields start; the same
				// descriptor is then extended in place.
				m_nPassthroughIndex = format.fieldCount();
				m_outputFormat = format; // we will explicitely call super.setFormat later
				addInheritedFormat();
			}
		}

		public void setInputRec(IDataField[] data)
		{
			// Only stored; the next sendInput call reads the record without copying it.
			m_inputRec = data;
		}
		
		public void sendInput(IDataField[] data)
		{
			// Nothing to send when the subclass produced no record and there are no passthrough
			// fields.
			if (data == null && m_nPassthroughs == 0)
				return;			
			
			// without data from the derived class, start from a copy of the template record
			m_outputRec = data == null ? m_outputTemplate.clone() : data;
			// Passthrough fields are copied only when an input record has arrived and the output
			// record has room past the subclass's fields.
			if (m_inputRec != null && m_outputRec != null && m_nPassthroughIndex < m_outputRec.length)
			{
				// With removals, passthrough slot k takes input field m_anFields.get(k). For
				// example, kept indices [0, 2] put input field 2 in the second passthrough slot
				// and skip input field 1.
				if (m_asRemovePassthruAll.size() != 0)
				{
					for (int i = m_nPassthroughIndex; i < m_outputFormat.fieldCount(); i++)
					{
						m_outputRec[i] = m_inputRec[m_anFields.get(i - m_nPassthroughIndex)];
					}
				}
				else
				{
					// Without removals, input fields map one-to-one from position 0. Only
					// references are copied, so the output and input records share field objects.
					System.arraycopy(m_inputRec, 0, m_outputRec, m_nPassthroughIndex, m_outputFormat.fieldCount() - m_nPassthroughIndex);
				}
			}
			
			// DO NOT CHANGE m_inputRec so that we can keep a copy
			// of the input and empty record to avoid reallocation
			
			super.sendInput(m_outputRec);
		}

		public void setPassthroughAllFields(boolean bPassthroughAllFields)
		{
			m_bPassthroughAllFields = bPassthroughAllFields;
			if (m_bPassthroughAllFields && m_asFields != null && m_asFields.size() > 0)
			{
				// The passthrough count is every kept input field when enabled, and zero
				// otherwise.
				m_nPassthroughs = m_asFields.size();
			}
			else
			{
				m_nPassthroughs = 0;
			}
			// The name array only grows. Names already set are kept, and new slots take the kept
			// field name at the same position.
			if (m_nPassthroughs > 0 && m_asPassthrough == null ||
				m_asPassthrough != null && m_nPassthroughs > m_asPassthrough.length)
		    {
		      String[] asPassthrough = m_asPassthrough;
		      m_asPassthrough = new String[m_nPassthroughs];
		      for (int i=0; i<m_asPassthrough.length; i++)
		      {
		        if (asPassthrough != null && i < asPassthrough.length && asPassthrough[i] != null)
		        {		      
		          m_asPassthrough[i] = asPassthrough[i];
		        }
		        else if (m_asFields != null && m_asFields.get(i) != null)
		        {
		          m_asPassthrough[i] = m_asFields.get(i);
		        }
		      }
		    }
		}
		
		public void addRemovePassthruAll(String sRemovePassthruAll)
		{
			m_asRemovePassthruAll.add(sRemovePassthruAll);			
		}
		
		public void clearRemovePassthruAll()
		{
			m_asRemovePassthruAll.clear();
		}
	}

	/**
	 * Each output rebuilds its kept-field list from the new input format.
	 */
	public void configure(IChannelDescriptor inputFormat) throws DataModel.ConfigurationException
	{
		if (m_output == null) return;
		for (PassthruDataProcessor.PassthruOutput output : m_output)
		{
			output.setInputFormat(inputFormat);
		}
	}

	public void processInput(IDataField[] data)
	{
		// Nothing is sent here; records go out only when sendInput is called on an output.
		if (m_output == null) return;
		for (PassthruDataProcessor.PassthruOutput output : m_output)
		{
			output.setInputRec(data);
		}
	}

	public void processMetadata(IMetadata metadata)
	{
		sendMetadata(metadata);
	}
	
	public void configureRecordStorageBlock(RecordBlock recordStorageBlock)
	{
		// do nothing
	}
	
	/**
	 * Grows or shrinks the inherited outputs list, fires a numOutputs change and rebuilds
	 * m_output. Going from 3 to 1, the first loop leaves curNumOutputs at 4, and the second
	 * removes indices 2 and 1.
	 */
	protected void setNumOutputs(int nOutputs)
	{
		int curNumOutputs = outputs.size();
		Integer oldCount = new Integer(curNumOutputs);
		while (curNumOutputs++ < nOutputs)
		{
			PassthruOutput output = new PassthruOutput();
			// New outputs take the processor's current passthrough-all setting.
			output.setPassthroughAllFields(m_bPassthroughAllFields);
			outputs.add(output);
		}
		while (--curNumOutputs > nOutputs)
		{
			outputs.remove(curNumOutputs-1);
		}

        if (model != null)
        {
            Integer newCount = new Integer(outputs.size());
            model.firePropertyChangeEvent(this, "numOutputs", oldCount, newCount);
        }

        // m_output is rebuilt only when at least one output remains.
        if (outputs.size() > 0)
        {
	       	m_output = new PassthruOutput[outputs.size()];
	        for( int i = 0; i < outputs.size(); i++ )
	        	m_output[i] = (PassthruOutput)outputs.get(i);
        }
	}

	public boolean getPassthroughAllFields() { return m_bPassthroughAllFields; }
	public void setPassthroughAllFields(boolean bPassthroughAllFields)
	{
		// Each output reapplies the setting and refreshes its format, then the model configures
		// this processor again.
		m_bPassthroughAllFields = bPassthroughAllFields;
		if (m_output == null) return;
		for (PassthruDataProcessor.PassthruOutput output : m_output)
		{
			output.setPassthroughAllFields(m_bPassthroughAllFields);
			output.addInheritedFormat();
		}
		if (model != null)
		{
			model.configureProcessor(this);
		}
	}
	public Object getPassthroughAllFieldsInfo()
	{
		PropertyInfo p = new PropertyInfo(3);
		p.setCategory(PASSTHROUGH_OPTIONS_CATEGORY);
		return p;
	}
	
	// removes fields from passthru
	public void addRemovePassthruAll (String sRemovePassthruAll)
	{
		// The name enters each output's kept-field list at its next setInputFormat call, such as
		// from configure.
		for (PassthruDataProcessor.PassthruOutput output : m_output)
		{
			output.addRemovePassthruAll(sRemovePassthruAll);
		}
	}
		
	public void clearRemovePassthruAll()
	{
		for (PassthruDataProcessor.PassthruOutput output : m_output)
		{
			output.clearRemovePassthruAll();
		}
	}
}
