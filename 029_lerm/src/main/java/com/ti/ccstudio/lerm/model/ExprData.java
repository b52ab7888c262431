package com.ti.ccstudio.lerm.model;

import com.ti.debug.engine.IArrayType;
import com.ti.debug.engine.ICompoundType;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IEnumType;
import com.ti.debug.engine.ILValue;
import com.ti.debug.engine.ILocation;
import com.ti.debug.engine.IRawMemoryRange;
import com.ti.debug.engine.IType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.dsf.concurrent.Immutable;
import org.eclipse.cdt.dsf.debug.service.IExpressions;
import org.eclipse.cdt.dsf.debug.service.IExpressions2;
import org.eclipse.cdt.dsf.debug.service.IRegisters;

@Immutable
class ExprData implements IExpressions.IExpressionDMData 
{
	// Data that doesn't change
	private final ExprMeta exprmeta;
	private final String errorMessage;
	private final ILValue lvalue;
	private final IType type;
	private final IType reftype;
	
	/**
	 * Built lazily by getEditorContent and kept for later calls.
	 */
	private ArrayList<Object> editorContent;
	
	// Peek expressions and the string built from their values
	private ArrayList<ExprMeta> peekexpr = null;
	private String peekvalue = null;
	
	// Most expressions don't have subexpressions so just get lazy update
	protected ArrayList<ExprMeta> subexpr = null;
	protected Object subexprlock = new Object();
	
	static final HashMap<String,Integer> emptyEnums = new HashMap<String, Integer>(0);
	private final static ArrayList<ExprMeta> emptymetalist = new ArrayList<ExprMeta>(0);
	protected final static String emptystring = "";
	
	ExprData(ExprMeta meta, ILValue lv, String errmsg)
	{
		exprmeta = meta;
		lvalue = lv;
		if (lv!= null)
		{
			type = lv.getType();
			// For a reference the referent type is used by most methods instead of the reference
			// itself.
			reftype = type.isReference() ? type.getReferenceType().getReferentType() : null;			
		}
		else
		{
			type = null;
			reftype = null;
		}
		errorMessage = errmsg;
		createPeekExpression();
	}
	
	// Called once from the constructor
	private void createPeekExpression()
	{
		IType mytype = getTypeOrRefType();

		// Only pointers whose target type name ends in "char" get a peek of the first ten elements
		// to show them as a string.
		if(mytype != null && mytype.isPointer())
		{
			IType reft = mytype.getPointerType().getReferentType();
			String refname = reft == null ? ExprData.emptystring : reft.getString();

			if(refname.endsWith("char"))
			{
				// Put paren around simple expressions to help build terms
				String prefix = "(" + getMeta().getRequestExpression() + ")";

				// Create peek expression into array
				peekexpr = new ArrayList<ExprMeta>(10);

				for(int e = 0; e < 10; e++)
				{
					String name = "[" + String.valueOf(e) + "]";
					peekexpr.add(new ExprMeta(prefix+name, name));
				}
			}
		}
		
		if(peekexpr == null)
		{
			// Uses the shared empty list so callers never see null; it must not be modified.
			peekexpr =  ExprData.emptymetalist;
		}
	}
	
	ExprMeta getMeta()
	{
		return exprmeta;
	}
	
	// Helper to get referent type if it exists else the type
	protected IType getTypeOrRefType()
	{
		if (reftype!= null)
		{
			return reftype;
		}
		else
		{
			return type;
		}
	}

	public BasicType getBasicType()
	{
		BasicType result = BasicType.unknown;
		if(isValid()==false)
		{
			return BasicType.unknown;
		}

		IType mytype = getTypeOrRefType();
		if(mytype == null)
		{
			return BasicType.unknown;
		}
		else if(mytype.isCompound())
		{
			result = BasicType.composite;
		}
		else if(mytype.isArray())
		{
			result = BasicType.array;
		}
		else if(mytype.isEnum())
		{
			result = BasicType.enumeration;
		}
		else if(mytype.isFunction())
		{
			result = BasicType.function;
		}
		else if(mytype.isPointer())
		{
			result = BasicType.pointer;
		}
		else
		{
			result = BasicType.basic;
		}

		return result;
	}

	public String getEncoding()
	{
		return ExprData.emptystring;
	}

	public Map<String,Integer> getEnumerations()
	{
		Map<String,Integer> result = null;

		// Is this an enumeration
		IType mytype = getTypeOrRefType();
		
		if (mytype != null && mytype.isEnum()) 
		{
			// Iterate table
			IEnumType enumType = mytype.getEnumType();
			int n = enumType.getNumValues();
			
			// Loop and populate enumerations map
			int enumvalue;            
			String enumName;
			HashMap<String, Integer> enumerations = new HashMap<String, Integer>();

			for (int i = 0; i < n; i++) 
			{
				enumName = enumType.getEnumName(i);
				enumvalue = (int)enumType.getEnumValue(i).getDspValue().toLong();

				enumerations.put(enumName, enumvalue);
			}
			result = enumerations;
		} 
		else
		{
			result = ExprData.emptyEnums;
		}

		return result;
	}

	public String getName()
	{
		String s = exprmeta.getRelativeName();
		return s != null ? s : exprmeta.getExpression();
	}

	public IRegisters.IRegisterDMContext getRegister()
	{
		return null;
	}

	public String getTypeId()
	{

		String result = "TYPEID_UNKNOWN";

		if(!isValid())
		{
			return "TYPEID_UNKNOWN";
		}

		// Values are mapped by their DSP type; anything not char or floating point counts as
		// integer.
		if(lvalue != null && lvalue.hasValue())
		{
			// Map the DSP value types to type ids

			switch(lvalue.getValue().getDspValue().getEnumType()) 
			{

			case CHAR:
			case UCHAR:
			{
				result = "TYPEID_CHAR";
			}
			break;

			case FLOAT:	
			case IEEE_FLOAT:		
			{
				result = "TYPEID_FLOAT";
			}
			break;

			case DOUBLE:
			case IEEE_DOUBLE:
			case LDOUBLE:	
			{
				result = "TYPEID_DOUBLE";
			}
			break;	

			default:
			{
				result = "TYPEID_INTEGER";
			}
			break;
			}
		}
		else if(lvalue != null && lvalue.hasLocation())
		{
			// A location without a value, such as an aggregate in memory, is reported as opaque.
			result = "TYPEID_OPAQUE";
		}


		return result;
	}

	public String getTypeName()
	{
		// Get referent type if both type and ref type exist
		IType mytype = getTypeOrRefType();
		
		if (mytype == null)
		{
			return ExtMsg.ExprData_Unknown;
		}
		else
		{
			return mytype.getString();
		}
	}

	IExpressions.IExpressionDMAddress getAddress()
	{
		IExpressions.IExpressionDMAddress result = null;

		if(lvalue != null && lvalue.hasLocation()) 
		{
			ILocation loc = lvalue.getLocation();
			if (loc == null)
				return null;

			// An address with a page is built only when a raw memory range exists; otherwise a
			// string-only address is used.
			if (loc.hasRawMemoryRange())
			{
				
				IRawMemoryRange mem = loc.getRawMemoryRange();
				
				// Create address if valid
				if(mem != null)
				{
					result = new ExprAddress(loc.getAddress().getDspValue(), 
							mem.getPage(), loc.getAddressString());
				}
				
			}

			// Fall back to an address without memory range information
			if(result == null)
			{
				// A failing address string gives a null address rather than an error.
				try
				{
					result = new ExprAddress(null, null, loc.getAddressString());
				}
				catch(Exception e)
				{
					result =  null;
				}
			}
		}

		return result;
	}

	// Return array (value, details) since we don't format the java objects
	String[] formatValue(String formatId)
	{
		String[] result = new String[2];

		if(isValid()==false)
		{
			result[0] = getErrorMessage();
			result[1] = ExprData.emptystring;
		}
		else 
		{
			// Get referent type if both type and ref type exist
			IType mytype = getTypeOrRefType();
						
			// Reached only when valid, so lvalue and mytype are not null here.
			if (mytype.isCompound())
			{				
				result[0] = "{...}";
				result[1] = ExprData.emptystring;
			}
			else if(mytype.isArray())
			{
				if(lvalue != null && lvalue.hasLocation()) 
				{
					try 
					{		
						String s1 = lvalue.getLocation().getAddressString();    
						result[0] = s1;
						result[1] = result[0];
					}
					catch(Exception e)
					{
						result[0] = ExprData.emptystring;
						result[1] = ExprData.emptystring;
					}
				}
				else
				{
					result[0] = ExprData.emptystring;
					result[1] = ExprData.emptystring;
				}
			}
			else if(mytype.isFunction())
			{
				// Show function prototype, it should be the details and the top value
				String s1 = mytype.getFunctionType().getString();
				result[0] = s1;
				result[1] = result[0];
			}
			else if(lvalue != null && lvalue.hasValue())
			{
				// Show enumerator names rather than values,
				// but only if the value is really in the enumeration
				if(mytype.isEnum())
				{
					IDspValue dv =lvalue.getValue().getDspValue();
					IEnumType enumType = mytype.getEnumType();
					int n = enumType.getNumValues();        			
													
					// Loop through and try to look up enumeration
					for (int i = 0; i < n; i++) 
					{
						if(dv.equal(enumType.getEnumValue(i).getDspValue()))
						{
							String s1 = enumType.getEnumName(i);
							result[0] = s1;
							result[1] = result[0];
							return result;
						}
					}
				}

				// Format the value
				String s = ValueFormatter.format(lvalue.getValue().getDspValue(), formatId);

				// If pointer and peek data, append string value (see peekvalue def)
				if(mytype.isPointer() && peekvalue != null && peekvalue.length()>0)
				{
					result[0] = s + peekvalue;
					result[1] = s;
				}
				else
				{
					result[0] = s;
					result[1] = result[0];
				}
			}
			else
			{
				// Value is not available
				result[0] = "???";
				result[1] = ExprData.emptystring;
			}
		}
		
		return result;
	}

	Object[] getEditorContent()
	{
		if(editorContent == null)
		{
			IType mytype = getTypeOrRefType();
			if (mytype != null && mytype.isEnum())
			{
				IEnumType enumType = mytype.getEnumType();
				int n = enumType.getNumValues();
				editorContent = new ArrayList<Object>(n);
				for (int i = 0; i < n; i++) 
				{
					editorContent.add(enumType.getEnumName(i));
				}
			} 
			else
			{
				editorContent = new ArrayList<Object>(0);
			}
		}

		return editorContent.toArray();
	}

	ArrayList<ExprMeta> getPeekExpression()
	{
		return this.peekexpr;
	}

	// For efficiency in formatValue we maintain this value as a quoted string
	// suited for appending to the eval value
	// The values passed are assumed to be a null terminated string. Missing chars,
	// ASCII problems, missing null terminator are acceptable problems.
	void setPeekValue(ArrayList<ILValue> values)
	{
		if(values == null)
		{
			this.peekvalue = ExprData.emptystring;
			return;
		}
		
		byte charcode;
		StringBuilder sb = new StringBuilder();

		for(int i=0; i<values.size(); i++)
		{
			ILValue value = values.get(i);

			if(value != null && value.hasValue()==true)
			{
				IDspValue dspvalue = value.getValue().getDspValue();

				if(dspvalue != null)
				{
					// If null inside string then done
					charcode = (byte)dspvalue.toUnsignedInt();
					if(charcode==0)
					{
						break;
					}            		
					if(charcode >=32 && charcode<127)
					{
						sb.append((char)charcode);
					}
					else
					{
						// Non-printable bytes are shown as a three-digit octal escape, as in C
						// strings.
						sb.append(String.format("\\%03o", charcode));
					}

				}
			}
		}

		// Nothing is set when no character was read, so an earlier peekvalue stays; an empty
		// result never yields a bare pair of quotes.
		if(sb.length()>0)
		{
			sb.append("\"");
			// A leading space and opening quote let formatValue append this straight after the
			// pointer value.
			this.peekvalue = " \"" + sb.toString();
		}
		
	}

	ArrayList<ExprMeta> getSubExpression()
	{
		// The lock makes concurrent first calls build the list only once.
		synchronized(this.subexprlock)
		{
			if(this.subexpr == null)
			{
				IType mytype = getTypeOrRefType();

				if(mytype == null)
				{
					// Shared empty list; callers must not add to it.
					this.subexpr = ExprData.emptymetalist;            	
				}
				else if(mytype.isCompound())
				{
					ICompoundType compoundType = mytype.getCompoundType();
					this.subexpr = new ArrayList<ExprMeta>();
					getCompoundItems(compoundType, this.subexpr);            	
				}
				else if(mytype.isArray())
				{
					IArrayType arrayType = mytype.getArrayType();
					int count = arrayType.getNumElements();            		
					this.subexpr = getArrayItems(this.getMeta().getRequestExpression(), 0, count);
				}            	
				else if(mytype.isPointer())
				{
					// Handle pointers using casting info for arrays
					IExpressions2.CastInfo ci =  getMeta().getCastInfo();
					// Without cast info or with a zero count the pointer gets one dereference
					// child instead of array children.
					int count = ci!=null ? ci.getArrayCount() : 0;

					if(count>0)
					{
						// Get start index using castinfo, but use 0 in all other case
						int start = ci!=null ? ci.getArrayStartIndex() : 0;
						// Indices run from start to start+count, exclusive at the end.
						this.subexpr = getArrayItems(this.getMeta().getRequestExpression(), start, start+count);
					}
					else
					{
						this.subexpr = new ArrayList<ExprMeta>(1);
						// The request expression and the display name are each wrapped in
						// parentheses before dereferencing.
						ExprMeta se = new ExprMeta("*("+this.getMeta().getRequestExpression()+")", "*("+this.getName()+")");
						this.subexpr.add(se);
					}
				}
				else
				{
					this.subexpr = ExprData.emptymetalist;            	
				}
			}
		}
				
		return subexpr;
	}

	public boolean hasChildren()
	{
		// Get referent type if both type and ref type exist
		IType mytype = getTypeOrRefType();

		if(mytype == null)
		{
			return false;
		}
		else if (mytype.isCompound())
		{
			return true;
		}
		else if(mytype.isArray())
		{
			IArrayType arrayType = mytype.getArrayType();
			int count = arrayType.getNumElements();
			// An array of zero elements reports no children.
			if(count>0)
			{
				return true;
			}
			else
			{
				return false;
			}

		}            
		else if(mytype.isPointer())
		{
			// Every pointer has children, matching the dereference child in getSubExpression.
			return true;
		}
		else
		{
			return  false;
		}
	}
	
	private void getCompoundItems(ICompoundType compound, ArrayList<ExprMeta> ans)
	{
		// Get base types
		int bases = compound.getNumBases();
		
		// Base class members come first, in base order, followed by direct members; only compound
		// bases are expanded.
		for (int i=0; i<bases; i++)
		{
			IType basetype = compound.getBaseType(i);
			if(basetype.isCompound())
			{
				getCompoundItems(basetype.getCompoundType(), ans);
			}
		}

		// Get direct members.
		int members = compound.getNumMembers();

		// Put parens around every thing to make it simpler to build expressions
		String prefix = "(" + this.getMeta().getRequestExpression() +").";

		for(int i=0; i<members; i++)
		{
			String name = compound.getMemberName(i);
			ans.add(new ExprMeta(prefix+name, name));
		}        
	}

	// Number of bins needed so that no bin holds more than maxbinsz entries;
	// binsize[0] is multiplied by maxbinsz for each level of recursion
	static int computeBinCount(int childcount, int binsize[], int maxbinsz)
	{
		// Round up so a partial bin still counts: 250 children with maxbinsz 100 give 2 full bins
		// plus 1, so 3 bins, and binsize[0] becomes 100.
		int numBins = (childcount/maxbinsz) + ((childcount%maxbinsz == 0) ? 0 : 1);
		binsize[0] *= maxbinsz;

		// Too many bins for one level, so bin the bins; 25000 children give 250 bins, then 3 bins
		// with binsize[0] at 10000.
		if(numBins > maxbinsz)
		{
			// recurse
			return computeBinCount(numBins, binsize, maxbinsz);
		}
		else
		{
			// return result
			return numBins;
		}
	}

	static ArrayList<ExprMeta> getArrayItems(String topexpr, int start, int end)
	{
		int bins;
		int binsize[] = new int[1];
		binsize[0] = 1;
		
		// Distribute the elements amongst bins of at most 100 entries each
		bins = ExprData.computeBinCount(end-start, binsize, 100);

		// Put parens around every thing just to to make it simpler build simple expressions
		String prefix = "(" + topexpr +")";
		ArrayList<ExprMeta> toAdd;
		
		// do a simple one child for each bin
		if (bins <= 1) 
		{
			toAdd = new ArrayList<ExprMeta>(end-start);
			
			// bins of 1 don't have an intermediate level and available directly
			for(int j=start; j<end; j++)
			{
				String name = "[" + j + "]";
				toAdd.add(new ExprMeta(prefix+name, name));
			}
		} 
		else // add intermediate levels to tree
		{
			toAdd = new ArrayList<ExprMeta>(bins);
			
			// allocate the intermediates
			for(int j=0; j<bins; j++)
			{
				// Bins start binsize[0] apart from start; with start 5 and binsize 100 the second
				// bin covers 105 to 204.
				int binstart = start + j * binsize[0];
				int binend = binstart + binsize[0];

				// The last bin is cut at end, so it may hold fewer entries; 250 elements end with
				// bin [200 ... 249].
				if (binend > end)
				{
					binend = end;
				}

				StringBuilder sb = new StringBuilder();
				// The displayed range is inclusive, hence binend-1, while ExprBinMeta gets the
				// exclusive end.
				sb.append("[").append(binstart).append(" ... ").append(binend-1).append("]");
				String name = sb.toString();

				toAdd.add(new ExprBinMeta(prefix+name, name, binstart, binend));
			}
		}
		
		return toAdd;
	}
	
	boolean isQvalueCapable()
	{
		// If no value
		if(this.lvalue==null)
		{
			return false;
		}
		// Assumes an lvalue passed here has a value, since getValue is called without checking
		// hasValue.
		return ValueFormatter.isQvalueCapable(lvalue.getValue().getDspValue());
	}
	
	ILValue getLValue()
	{
		return lvalue;
	}
	
	// True if the expression is valid, meaning that it compiled and evaluated
	boolean isValid()
	{
		if (lvalue != null)
		{
			return true;
		}

		return false;
	}
	
	// This information is really only valid if its not a valid expression
	String getErrorMessage()
	{
		return errorMessage;
	}
}
