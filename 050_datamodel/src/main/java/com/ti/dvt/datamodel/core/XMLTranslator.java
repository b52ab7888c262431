package com.ti.dvt.datamodel.core;

/**
 * XML translator
 * Adds an "XML" field holding every other field of the record as XML text.
 * For example:
 * 
 *   <field name="field1" type="..."><![CDATA[1000 ]]></field>
 *   <field name="field2" type="..."><![CDATA[Label1 ]]></field>
 *
 */
public class XMLTranslator extends Translator {

	IChannelDescriptor fmt;
	
	public void processInput(IDataField[] data) 
	{
		// With no connection downstream, records are dropped instead of being built.
		if (output.getConnection() == null) {
			return; // No connection
		}
		
		StringBuffer sb = new StringBuffer();
		int numFields = fmt.fieldCount();
		IDataField[] record = new IDataField[numFields];
		
		@SuppressWarnings("unused")
		String name = fmt.name();
		// Every field except "XML" is read from data at the same index, so the input must carry
		// those fields in the format's order.
		for (int i = 0 ; i < numFields; i ++)
		{
			name = fmt.fieldName(i);
			if (!name.equals("XML"))
			{
				record[i] = (IDataField)	data[i].clone();
				String type = fmt.fieldType(i).getName();
				sb.append("<field name=\"");
				sb.append(name);
				sb.append("\" type=\"");
				sb.append(type);
				sb.append("\"><![CDATA[");
				// Each value is followed by a space before the CDATA end.
				sb.append(data[i].toString());
				sb.append(" ]]></field>\n");
			}
		}
		try {
			record[fmt.findField("XML")] = new Label(sb.toString());
			output.sendInput(record);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	public void processDiscontinuity(String msg) {};

	public void configure(IChannelDescriptor format) {
		fmt = format;
		// Adds "XML" to the given descriptor itself, not to a copy.
		fmt.addField("XML", Label.class);
		output.setFormat(fmt);
	}

	public void reset() {};	

}
