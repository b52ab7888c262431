package com.ti.dvt.rta;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.Translator;
import com.ti.dvt.datamodel.ui.Logger;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * The GroupBy class is used to add a group-by field to data. It copies every incoming record and appends a label
 * built from the values of the configured order-by fields.
 * 
 */
public class GroupBy extends Translator
{
	IChannelDescriptor inputFmt;
	private IDataField outputData[];
	private ArrayList<Integer> orderByFields = new ArrayList<>();  // indices of fields to be used for a group-level

	public static final String DEFAULT_GROUPBYFIELDNAME = "OrderBy";
	private String groupByFieldName = DEFAULT_GROUPBYFIELDNAME;
	private String orderBy = "";
	private StringTokenizer orderByTokenizer;
	private int ORDER_BY_INDEX;
	private boolean addFieldName = true;
	private boolean filterUndefinedOrderByFields;

	// groupByFieldName property
	public String getGroupByFieldName()
	{
		return groupByFieldName;
	}

	public void setGroupByFieldName(String groupByFieldName)
	{
		this.groupByFieldName = groupByFieldName;
	}

	public void resetGroupByFieldName()
	{
		setGroupByFieldName(DEFAULT_GROUPBYFIELDNAME);
	}

	// addFieldName property (default = true)
	public boolean getAddFieldName()
	{
		return addFieldName;
	}

	public void setAddFieldName(boolean addFieldName)
	{
		this.addFieldName = addFieldName;
	}

	public void resetAddFieldName()
	{
		setAddFieldName(true);
	}

	// OrderBy property (field names separated by ',' or ':' whose values build the grouping field)
	public String getOrderBy()
	{
		return orderBy;
	}

	public void setOrderBy(String orderBy)
	{
		this.orderBy = orderBy;
		orderByTokenizer = new StringTokenizer(orderBy, ",:");
		// Clearing the cache makes the next record resolve the new names.
		orderByFields.clear();
	}

	// filter undefined order-by fields (records with an empty order-by field are not sent on)
	public boolean getFilterUndefinedOrderByFields()
	{
		return filterUndefinedOrderByFields;
	}

	public void setFilterUndefinedOrderByFields(boolean filterUndefinedOrderByFields)
	{
		this.filterUndefinedOrderByFields = filterUndefinedOrderByFields;
	}

	public void configure(IChannelDescriptor inputFmt) throws DataModel.ConfigurationException
	{
		this.inputFmt = inputFmt;

		// nothing to configure without an input format
		if (inputFmt == null) return;

		// Tokenizes again so the names are resolved against the new output format on the next
		// record.
		orderByTokenizer = new StringTokenizer(orderBy, ",:");
		orderByFields.clear();

		// output format is the input format plus the group-by field
		IChannelDescriptor outputFmt = new ChannelDescriptor(getName());
		int i;
		for (i = 0; i < inputFmt.fieldCount(); i++)
		{
			outputFmt.addField(inputFmt.fieldName(i), inputFmt.fieldType(i), inputFmt.getDisplayFormat(i),
					inputFmt.getMetadata(i));
		}
		outputFmt.addField(getGroupByFieldName(), Label.class);
		// The group-by field comes after all input fields. With 3 input fields, it sits at index
		// 3.
		ORDER_BY_INDEX = i++;  // index of the added group-by field

		output.setFormat(outputFmt);

		try
		{
			outputData = outputFmt.createRecord();
		}
		catch (IllegalAccessException e)
		{
			Logger.error("IllegalAccessException while creating a new record", e, getName());
		}
		catch (InstantiationException e)
		{
			Logger.error("InstantiationException while creating a new record", e, getName());
		}
	}

	public void processDiscontinuity(String disc)
	{
		if (output != null) output.sendDiscontinuity(disc);
	}

	private void resetOutputValues()
	{
		if (output == null || output.getFormat() == null) return;
		IChannelDescriptor outputFmt = output.getFormat();
		IDataField field;

		for (int i = 0; i < outputFmt.fieldCount(); i++)
		{
			field = outputData[i];
			if (field instanceof Numeric)
			{
				((Numeric) field).setUninitialized();
			}
			else if (field instanceof Label)
			{
				((Label) field).setText("");
			}
		}
	}

	public void processInput(IDataField[] inputData)
	{
		// Clears the group-by label, so a record without order-by values never carries the
		// previous record's label.
		resetOutputValues();

		// Copy entire incoming-record into outputData, then add OrderBy
		for (int i = 0; i < inputFmt.fieldCount(); i++)
		{
			// The output record starts with the input fields in the same order, so indices match.
			outputData[i].copy(inputData[i]);
		}

		boolean filterRecord = false;
		if (orderBy.length() > 0 && orderByFields().size() > 0)
		{
			String ob = "";

			for (int i : orderByFields)
			{
				String f = outputData[i].toString().trim();

				// Empty values are left out of the label. With the filter set, the record is
				// dropped, but the label is still built.
				if (f.length() == 0)
				{
					if (filterUndefinedOrderByFields) filterRecord = true;
					continue;
				}

				String name = output.getFormat().fieldName(i);
				// Only the first resolved field is written without a name prefix. For example,
				// orderBy "A,B" with values "x" and "y" gives "x B:y ".
				if (i != orderByFields.get(0) && addFieldName) ob += name + ":";
				ob += f.trim() + " ";
			}
			((Label) outputData[ORDER_BY_INDEX]).setText(ob);
		}

		if (!filterRecord)
		{
			try
			{
				// The model stays locked while the record is passed downstream.
				if (model != null) model.lock();
				if (output != null) output.sendInput(outputData);
			}
			finally
			{
				if (model != null) model.unLock();
			}
		}
	}

	/**
	 * Resolves order-by names to field indices on first use and caches them. Unknown names are
	 * logged and skipped. The tokenizer is consumed once, so if no name resolves, the list stays
	 * empty until setOrderBy or configure is called again.
	 */
	private ArrayList<Integer> orderByFields()
	{
		if (orderByFields.size() > 0) return orderByFields;

		while (orderByTokenizer.hasMoreTokens())
		{
			String fieldName = orderByTokenizer.nextToken();
			try
			{
				orderByFields.add(output.getFormat().findField(fieldName));
			}
			catch (NoSuchFieldException e)
			{
				Logger.error(fieldName + " is not a recognized field name", getName());
			}
		}

		return orderByFields;
	}

	public void reset()
	{
	}
}
