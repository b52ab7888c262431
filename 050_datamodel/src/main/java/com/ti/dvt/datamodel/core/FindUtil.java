package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.core.IBuffer.IProxyBuffer;
import com.ti.dvt.datamodel.expressionParser.ExpressionParser;
import com.ti.dvt.datamodel.expressionParser.ParseException;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindUtil
{
    /**
     * Find the index of the next record where the given expression evaluates to true.
     * @param buffer
     * @param startRecord record to start looking
     * @param expression  the expression to match using field identifiers.
     * @return -1 if not found
     */
    public static int find(IBuffer buffer, int startRecord, String expression)
    {
    	return find(buffer, startRecord, expression, true,false,null);
    }
    
    /**
     * Find the index of the next record where the given expression evaluates to true.
     * @param buffer
     * @param startRecord record to start looking
     * @param expression  the expression to match using field identifiers.
     * @param forward     are we going forward?
     * @param wrap        will the find go over boundaries?
     * @return -1 if not found
     */
    public static int find(IBuffer buffer,  int startRecord, String expression, boolean forward, boolean wrap, IProgress progress)
    {
    	return find(buffer, startRecord, -1, expression, forward, wrap, progress);
    }

    /**
     * Find the index of the next record where the given expression evaluates to true.
     * @param buffer
     * @param startRecord record to start looking
     * @param nField field to check, or -1 if all fields
     * @param expression  the expression to match using field identifiers.
     * @param forward     are we going forward?
     * @param wrap        will the find go over boundaries?
     * @return -1 if not found
     */
    public static int find(IBuffer buffer,  int startRecord, int nField, String expression, boolean forward, boolean wrap, IProgress progress)
    {
    	// With wrap set, an out-of-range start is moved to the nearest end: negative goes to the
    	// last record, past the end goes to record 0.
    	int count = buffer.count();
    	int record = startRecord;
		if(!wrap)
		{
			if(record < 0 || record >= count) return -1;
		}
		else
		{
			if(count == 0) return -1;
			if(record < 0) record = count -1;
			else if(record >= count) record = 0;
			startRecord = record;
		}
		ExpressionParser parser = new ExpressionParser();
		parser.setExpression(expression);
		IDataField[] recArray = null;
		
		int proxyId = -1;
		// Proxy buffers only fill in the registered fields, so when no field is given, every field
		// whose name (with spaces as underscores) appears in the expression is registered.
		if (buffer.isBufferType(IBuffer.IProxyBuffer.class))
		{
	        // get recArray from buffer
	        if(nField<0){ // only fields whose names appear in the expression
	        	IChannelDescriptor format = buffer.getFormat();
	        	ArrayList<String> flds = new ArrayList<String>();
	        	for(int i=0;i<format.fieldCount();i++)
	        	{
	        		String name = format.fieldName(i);
	        		if(expression.contains(name.replace(" ", "_")))
	        			flds.add(name);
	        	}
        		proxyId = ((IProxyBuffer) buffer).registerClient("find", flds.toArray(new String[0]), null);
	        }
	        else
	        	proxyId = ((IProxyBuffer) buffer).registerClient("find", new String[]{buffer.getFormat().fieldName(nField)}, null);
		}
		// The finally block unregisters the proxy client on every exit, including the early
		// returns for a match or a bad expression.
		try
		{
			while(progress == null || progress.canContinue(record, count))
			{
				if (buffer.isBufferType(IBuffer.IProxyBuffer.class))
	            {
	                recArray = (IDataField[])((IProxyBuffer) buffer).getReferenceToRecord(record, proxyId);
	            }
	            else
	            {
	            	// A non-proxy buffer reuses one record, created on first use, and copies each
	            	// record's data into it.
	            	if(recArray == null)
	            	{
	            		try
	            		{
							recArray = buffer.getFormat().createRecord();
						}
	            		catch (InstantiationException e)
	            		{
							return -1;
						}
	            		catch (IllegalAccessException e)
	            		{
	            			return -1;
						}
	            	}
				    if(nField>-1){ // single field approach
						// get field from buffer into record
						IDataField fldValue = buffer.getField(record, nField);
						recArray[nField].copy(fldValue);
					}
	            	else{ // all fields for array approach
	            		// get IDataField[] stored in buffer
	            		Object recReference = buffer.getReferenceToRecord(record);
	            		// get record from buffer, using recArray to hold data
	            		buffer.getRecord(recReference,recArray);
				    }
	            }
				
				// The parser is only parsed against the format when the first evaluation fails, so
				// parsing runs once and the later records are evaluated directly.
				BooleanFlag passFlag = null;
				try
				{
				    // evaluate expression
				    passFlag = (BooleanFlag)parser.evaluate(recArray);
				}
				catch (Exception e)
				{
					// The expression was not valid.
				    passFlag = null;
				}
				if(passFlag == null)
				{
	                // expression was not valid, or not evaluated
		    		try
					{
						IDataField result = parser.parseExpression(buffer.getFormat(), buffer.getDataModel());
						// An expression that is not boolean returns -1 at once, because no record
						// can ever match it.
						if (!(result instanceof BooleanFlag))
						{
							// not a boolean
							return -1;
						}
					}
					catch (ParseException e)
					{
						// invalid expression
						return -1;
					}
				    // re-evaluate expression
				    passFlag = (BooleanFlag)parser.evaluate(recArray);
				}
				if(passFlag.getFlag())
				{
					return record;
				}
				else
				{
					if(forward)
						record++;
					else
						record--;
					if(!wrap)
					{
						// Stepping moves by one, so on leaving the range the index is either -1 or
						// exactly count.
						if(record < 0 || record == count)
						{
							record = -1;
							break;
						}
					}
					else
					{
						if(record < 0) 
							record = count -1;
						else if(record == count) 
							record = 0;
						// Wrapping stops when the search comes back to the start record, so each
						// record is tested once; the start record itself is tested first.
						if(record == startRecord) // went through the entire series w/o finding
						{
							record = -1;
							break;
						}
					}
				}
			}
		}
		finally
		{
			if(buffer.isBufferType(IBuffer.IProxyBuffer.class))
			{
	            ((IProxyBuffer) buffer).unregisterClient(proxyId);
			}
		}
		
		return -1;
    
    }
    
    /**
     * Find the next record of buffer with value field
     * that contains the specified text.
     * @param buffer
     * @param startRecord record to start looking
     * @param nField      the ID of the field to check
     * @param text        the text to match.
     * @return -1 if not found
     */
    public static int find(IBuffer buffer,  int startRecord, int nField, String text)
    {
    	return find(buffer, startRecord, nField, text, true, true, true, true, null);
    }

    /**
     * Find the next record of buffer with value field
     * that contains the specified text.
     * @param buffer
     * @param startRecord record to start looking
     * @param nField      the ID of the field to check
     * @param text        the text to match.
     * @param forward     are we going forward?
     * @param wrap        will the find go over boundaries?
     * @param exactMatch  whether the string must be an exact match, or just contain for a match.
     * @param caseSensitive whether we're case sensitive
     * @return -1 if not found
     */
    public static int find(IBuffer buffer,  int startRecord, int nField, String text, boolean forward, boolean wrap, boolean exactMatch, boolean caseSensitive, IProgress progress)
    {
    	int count = buffer.count();
    	int record = startRecord;
		if(!wrap)
		{
			if(record < 0 || record >= count) return -1;
		}
		else
		{
			if(count == 0) return -1;
			if(record < 0) record = count -1;
			else if(record >= count) record = 0;
			startRecord = record;
		}
	    IDataField fld;
		// get references from buffer
		int proxyId = -1;
		if (buffer.isBufferType(IBuffer.IProxyBuffer.class))
			proxyId = ((IProxyBuffer) buffer).registerClient("find", new String[]{buffer.getFormat().fieldName(nField)}, null);
		
		// if its a hex number, convert it to a long first
		String uctext = text.toUpperCase();
		// For numeric fields, text like "0x1F" becomes "31" so it matches the field's decimal
		// string; if the hex does not parse, the text is matched as it stands.
		if(Numeric.class.isAssignableFrom(buffer.getFormat().fieldType(nField)) && uctext.startsWith("0X")){
			// Hex value entered. need to be converted.
			Long val;
			try
			{
				val = Long.parseLong(text.substring(2),16);
				text = val.toString();
				uctext = text.toUpperCase();
			}
			catch(NumberFormatException e)
			{
				// couldn't parse it, so lets continue as a string.
			}
		}

		try
		{
			while(progress == null || progress.canContinue(record, count))
			{
				if (buffer.isBufferType(IBuffer.IProxyBuffer.class))
		        {
		            IDataField[] recArray = (IDataField[])((IProxyBuffer) buffer).getReferenceToRecord(record, proxyId);
		            fld = recArray[nField];
		        }
		        else // get fld directly from buffer
		        {
		            // get field from buffer into record
				    fld = buffer.getField(record, nField);
		        }
				String strFld = fld.toString();
				if(exactMatch)
				{
					if(caseSensitive)
					{
						if(strFld.equals(text))
							return record;
					}
					else
					{
						if(strFld.equalsIgnoreCase(text))
							return record;
					}
				}
				else
				{
					if(caseSensitive)
					{
						if(strFld.contains(text))
							return record;
					}
					else
					{
						strFld = strFld.toUpperCase();
						if(strFld.contains(uctext))
							return record;
					}
				}
				
				if(forward)
					record++;
				else
					record--;
				if(!wrap)
				{
					if(record < 0 || record == count)
					{
						record = -1;
						break;
					}	
				}
				else
				{
					if(record < 0) 
						record = count -1;
					else if(record == count) 
						record = 0;
					if(record == startRecord) // went through the entire series w/o finding
					{
						record = -1;
						break;
					}
				}
			}
		}
		finally
		{
			if(buffer.isBufferType(IBuffer.IProxyBuffer.class))
			{
				((IProxyBuffer) buffer).unregisterClient(proxyId);
			}
		}

		return -1;
    }
    
    /**
     * Find the next record of buffer with value field
     * that matches the specified regexp
     * @param buffer
     * @param startRecord record to start looking
     * @param nField      the ID of the field to check
     * @param regexp      the regular expression to match.
     * @return -1 if not found
     */
    public static int findRegularExpression(IBuffer buffer,  int startRecord, int nField, String regexp)
    {
    	return findRegularExpression(buffer, startRecord, nField,
    			regexp, true, true);
    }
    
    /**
     * Find the next record of buffer with value field
     * that matches the specified regexp
     * @param buffer
     * @param startRecord record to start looking
     * @param nField      the ID of the field to check
     * @param regexp      the regular expression to match.
     * @param forward     are we going forward?
     * @param wrap        will the find go over boundaries?
     * @return -1 if not found
     */
    public static int findRegularExpression(IBuffer buffer,  int startRecord, int nField, String regexp, boolean forward, boolean wrap)
    {
    	int count = buffer.count();
    	int record = startRecord;
		if(!wrap)
		{
			if(record < 0 || record >= count) return -1;
		}
		else
		{
			if(count == 0) return -1;
			if(record < 0) record = count -1;
			else if(record >= count) record = 0;
			startRecord = record;
		}

		// Unlike the other searches, this one takes no progress object and never registers a proxy
		// client; the whole field must match the pattern, not just part of it.
		Pattern rePattern = Pattern.compile(regexp);

		while(true)
		{
			IDataField fld = buffer.getField(record, nField);
			String strFld = fld.toString();
			Matcher m = rePattern.matcher(strFld);
			if (m.matches())
				break;
			
			if(forward)
				record++;
			else
				record--;
			
			if(!wrap)
			{
				if(record < 0 || record == count)
				{
					record = -1;
					break;
				}	
			}
			else
			{
				if(record < 0) 
					record = count -1;
				else if(record == count) 
					record = 0;
				if(record == startRecord) // went through the entire series w/o finding
				{
					record = -1;
					break;
				}
			}
		}

		return record;
    }
    
    /**
     * Find the next record of buffer with value field that matches value
     * after being ANDed by mask.
     * @param buffer
     * @param startRecord record to start looking
     * @param nField      the ID of the field to check
     * @param value       the value to match.
     * @return -1 if not found
     */
    public static int find(IBuffer buffer,  int startRecord, int nField, long value, long mask)
    {
        return find(buffer, startRecord, nField, value, mask, true, true, null);
    }
    
    /**
     * Find the next record of buffer with value field that matches value
     * after being ANDed by mask.
     * @param buffer
     * @param startRecord record to start looking
     * @param nField      the ID of the field to check
     * @param value       the value to match.
     * @param forward     are we going forward?
     * @param wrap        will the find go over boundaries?
     * @return -1 if not found
     */
    public static int find(IBuffer buffer,  int startRecord, int nField, long value, long mask, boolean forward, boolean wrap, IProgress progress)
    {
    	int count = buffer.count();
    	int record = startRecord;
		if(!wrap)
		{
			if(record < 0 || record >= count) return -1;
		}
		else
		{
			if(count == 0) return -1;
			if(record < 0) record = count -1;
			else if(record >= count) record = 0;
			startRecord = record;
		}
	    IDataField fld;
		// get references from buffer
		int proxyId = -1;
		if (buffer.isBufferType(IBuffer.IProxyBuffer.class))
			proxyId = ((IProxyBuffer) buffer).registerClient("find", new String[]{buffer.getFormat().fieldName(nField)}, null);
		
		try
		{
			while(progress == null || progress.canContinue(record, count))
			{
				if (buffer.isBufferType(IBuffer.IProxyBuffer.class))
		        {
		            IDataField[] recArray = (IDataField[])((IProxyBuffer) buffer).getReferenceToRecord(record, proxyId);
		            fld = recArray[nField];
		        }
		        else // get fld directly from buffer
		        {
		            // get field from buffer into record
				    fld = buffer.getField(record, nField);
		        }
				// A non-numeric field ends the search with -1 at the first record tested, with no
				// further scanning.
				if(fld instanceof Numeric)
				{
					long lval = ((Number)fld).longValue();
					// Only the masked bits are compared, for example 0x1234 & 0xFF00 = 0x1200;
					// value must already be masked or it can never match.
					lval = lval & mask;
					if(lval == value)
						return record;
				}
				else
				{
					return -1;
				}
				
				if(forward)
					record++;
				else
					record--;
				if(!wrap)
				{
					if(record < 0 || record == count)
					{
						record = -1;
						break;
					}	
				}
				else
				{
					if(record < 0) 
						record = count -1;
					else if(record == count) 
						record = 0;
					if(record == startRecord) // went through the entire series w/o finding
					{
						record = -1;
						break;
					}
				}
			}
		}
		finally
		{
			if(buffer.isBufferType(IBuffer.IProxyBuffer.class))
			{
				((IProxyBuffer) buffer).unregisterClient(proxyId);
			}
		}

		return -1;
    }
}
