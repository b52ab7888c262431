/*
 * Converts one data field value from an input type to an output type, both named by the eight type
 * strings such as "float" or "ulong". setInputField records the input's type name, group and
 * numeric rank from a field or class, and setType records the same for the output name. convert
 * reads both, so setInputField must run before convert, and setType before it or through
 * convert(x, type). Output settings stay in the object between calls, so one configured instance
 * can convert a stream of values.
 */
package com.ti.dvt.datamodel.core;

public class DataTypeConversion {
    
    /**
     * Output description, filled by setType and read by convert and findClass().
     */
    private String op_type;
    private String op_group;
    boolean op_is_double;
    /**
     * Rank of a numeric type: ubyte 0, ushort 1, uinteger 2, integer 3, ulong 4, float 5.
     */
    private int op_numtype_strength;
    
    /**
     * Input description, filled by setInputField; the rank is -1 for string and boolean inputs.
     */
    private String ip_type;
    private String ip_group;
    boolean ip_is_double;
    private int ip_numtype_strength;
    
    private String dpname;
    
	private static String TYPE_boolean = "boolean";
	private static String TYPE_string = "string";
	private static String TYPE_ubyte = "ubyte";
	private static String TYPE_ushort = "ushort";
	private static String TYPE_uinteger = "uinteger";
	private static String TYPE_integer = "integer";
	private static String TYPE_ulong = "ulong";
	private static String TYPE_float = "float";
	
	private static String GROUP_boolean = "boolean";
	private static String GROUP_string = "string";
	private static String GROUP_number = "number";

	
	/**
	 * Comparison is exact and case-sensitive, so "Float" is rejected, and a null type throws
	 * NullPointerException from equals.
	 */
	boolean legalType(String type)
	{
		boolean ok = (type.equals(TYPE_boolean) || type.equals(TYPE_string) ||
				type.equals(TYPE_ubyte) || type.equals(TYPE_ushort) ||
				type.equals(TYPE_uinteger) || type.equals(TYPE_integer) ||
				type.equals(TYPE_ulong) || type.equals(TYPE_float));
		return ok;
	}

	
	/**
	 * Uses op_type, so setType must have run; convert calls this when parsing fails, to build an
	 * empty field of the output type.
	 */
	Class findClass()
	{
		return findClass(op_type);
	}
	
	/**
	 * The name "integer" maps to LongInt; an unknown name gives null.
	 */
	Class findClass(String type)
	{
        if (type.equals(TYPE_string))
        	return Label.class;
        else if (type.equals(TYPE_boolean))
        	return BooleanFlag.class;
        else if (type.equals(TYPE_float))
        	return FloatingPoint.class;
        else if (type.equals(TYPE_ubyte))
        	return UByte.class;
        else if (type.equals(TYPE_ushort))
        	return UShort.class;
        else if (type.equals(TYPE_uinteger))
        	return UInteger.class;
        else if (type.equals(TYPE_integer))
        	return LongInt.class;
        else if (type.equals(TYPE_ulong))
        	return ULong.class;
        else
        	return null;

	}
    
    /**
     * Branches first on the input type (float, boolean, anything else) and then on the output
     * type, building a new field each time. When the types match, x itself is returned, not a new
     * field.
     */
    public IDataField convert(IDataField x)
    {
    	// The input and output types are compared with equals; the early return fires when both
    	// fields name the same type, whichever string object holds the name.
    	if (ip_type.equals(op_type))
    		return x;
    	
    	IDataField f = null;
    	// Inputs that are neither float nor boolean are converted through their text: uinteger
    	// parses a long and keeps its low 32 bits, so "4294967297" gives 1; ushort parses an int
    	// and ubyte a short before narrowing, so "300" as ubyte gives 44.
    	try {
    	// Each cast needs x to really be a FloatingPoint; integer targets take the value methods
    	// of FloatingPoint rather than parsing text.
    	if (ip_type.equals(TYPE_float))
    	{
    		if (op_type.equals(TYPE_string))
    			f = new Label(x.toString());
    			else if (op_type.equals(TYPE_ulong))
    				f = new ULong(((FloatingPoint)x).longValue());
    				else if (op_type.equals(TYPE_uinteger))
    					f = new UInteger(((FloatingPoint)x).intValue());

    					else if (op_type.equals(TYPE_integer))
        					f = new LongInt(((FloatingPoint)x).longValue());
    					else if (op_type.equals(TYPE_ushort))
        					f = new UShort(((FloatingPoint)x).shortValue());
    					else if (op_type.equals(TYPE_ubyte))
        					f = new UByte(((FloatingPoint)x).byteValue());
    					else if (op_type.equals(TYPE_boolean))
    					{
    						f = new BooleanFlag();
    						// An invalid number yields an uninitialized flag rather than false;
    						// otherwise 0.0 gives false and 2.5 gives true.
    						if (((FloatingPoint)x).isValidNumber() )
    						{
    							 ((BooleanFlag)f).setFlag( ((FloatingPoint)x).doubleValue() != 0);
    						}
    						else
    						{
    							((BooleanFlag)f).setUninitialized();
    						}
    					}
    	}
    	else if (ip_type.equals(TYPE_boolean))
    	{
    		if (op_type.equals(TYPE_string))
    			f = new Label(x.toString());
    			else if (op_type.equals(TYPE_ulong))
    			{
    				f = new ULong();
    				// Boolean input is judged by its text: "true" gives 1, "false" gives 0, and
    				// any other text leaves the number uninitialized. The branches for the other
    				// output types below follow the same pattern.
    				if (x.toString().equals("true"))
    				{
    					 ((ULong)f).setLong(1L);
    				}
    				else if (x.toString().equals("false"))
    				{
    					((ULong)f).setLong(0L);
    				}
    				else
    				{
    					((ULong)f).setUninitialized();    					
    				}
    			}
    			else if (op_type.equals(TYPE_uinteger))
    			{
    				f = new UInteger();
    				if (x.toString().equals("true"))
    				{
    					 ((UInteger)f).setInteger(1);
    				}
    				else if (x.toString().equals("false"))
    				{
    					((UInteger)f).setInteger(0);
    				}
    				else
    				{
    					((UInteger)f).setUninitialized();    					
    				}
    			}

    			else if (op_type.equals(TYPE_integer))
    			{
    				f = new LongInt();
    				if (x.toString().equals("true"))
    				{
    					 ((LongInt)f).setLong(1L);
    				}
    				else if (x.toString().equals("false"))
    				{
    					((LongInt)f).setLong(0L);
    				}
    				else
    				{
    					((LongInt)f).setUninitialized();    					
    				}

    			}
    			else if (op_type.equals(TYPE_float))
    			{
    				f = new FloatingPoint();
    				if (x.toString().equals("true"))
    				{
    					 ((FloatingPoint)f).assign(1.0);
    				}
    				else if (x.toString().equals("false"))
    				{
    					((FloatingPoint)f).assign(0.0);
    				}
    				else
    				{
    					((FloatingPoint)f).setUninitialized();    					
    				}

    			}
    			else if (op_type.equals(TYPE_ushort))
    			{
    				f = new UShort();
    				if (x.toString().equals("true"))
    				{
    					 ((UShort)f).setShort((short)1);
    				}
    				else if (x.toString().equals("false"))
    				{
    					((UShort)f).setShort((short)0);
    				}
    				else
    				{
    					((UShort)f).setUninitialized();    					
    				}

    			}
    			else if (op_type.equals(TYPE_ubyte))
    			{
    				f = new UByte();
    				if (x.toString().equals("true"))
    				{
    					 ((UByte)f).setByte((byte)1);
    				}
    				else if (x.toString().equals("false"))
    				{
    					((UByte)f).setByte((byte)0);
    				}
    				else
    				{
    					((UByte)f).setUninitialized();    					
    				}

    			}
    	}
    	else if (op_type.equals(TYPE_string))
    		f = new Label(x.toString());
        else if (op_type.equals(TYPE_ulong))
        	f = new ULong(Long.valueOf(x.toString()));
        else if (op_type.equals(TYPE_uinteger))
        	f  = new UInteger(Long.valueOf(x.toString()).intValue());
        else if (op_type.equals(TYPE_integer))
        	f = new LongInt(Long.valueOf(x.toString()));
        else if (op_type.equals(TYPE_float))
        {
        	// Commas become dots only here, so "3,14" parses to 3.14 as float but throws
        	// NumberFormatException for integer outputs.
        	f = new FloatingPoint(Double.valueOf(x.toString().replaceAll(",",".")));
        }
        else if (op_type.equals(TYPE_ushort))
        	f  = new UShort(Integer.valueOf(x.toString()).shortValue());
        else if (op_type.equals(TYPE_ubyte))
        	f = new UByte(Short.valueOf(x.toString()).byteValue());
        else if (op_type.equals(TYPE_boolean))
        {
        	// Numeric inputs compare their long value with zero, so 5 gives true and 0 false;
        	// string input is matched as text instead. An input in neither case leaves the result
        	// null.
        	if (ip_group.equals(GROUP_number))
        	{
        		if (((Numeric)x).isValidNumber() )
        			f = new BooleanFlag( ((Numeric)x).longValue() != 0);
        		else
        		{
        			f = new BooleanFlag();
        			((BooleanFlag)f).setUninitialized();        			
        		}
        	}
        	else if (ip_type.equals(TYPE_string))
        	{
        		f = new BooleanFlag();
        		// Only the exact lowercase words match; "TRUE" or "1" gives an uninitialized flag.
        		if (x.toString().equals("true"))
        		{
        			 ((BooleanFlag)f).setFlag(true);
        		}
        		else if (x.toString().equals("false"))
        		{
        			((BooleanFlag)f).setFlag(false);
        		}
        		else
        		{
        			((BooleanFlag)f).setUninitialized();    					
        		}

        		
        		
        	}
        }
    	} catch (NumberFormatException e) {
    		// Text that is no number, such as "" or "abc", gives an uninitialized value of the
    		// output type, as unknown text does in the boolean branches.
    		try {
    			// The class comes from op_type through findClass() and is built with its
    			// no-argument constructor; if reflection fails, the result is null.
    			f = (IDataField) findClass().newInstance();
    		} catch (ReflectiveOperationException r) {
    			f = null;
    		}
    	}

        // Null also comes back when no branch matched the pair of types.
        return f;
    }

    
    /**
     * The new output type stays in effect for later calls to convert(x).
     */
    public IDataField convert(IDataField x, String type)
    {
      setType(type);
        return convert(x);
    }
    
    
    /**
     * Checks run in a fixed order, and isAssignableFrom also accepts subclasses, so the first
     * matching base class decides. A class that matches none resets the rank to -1 and
     * ip_is_double to false but keeps ip_type and ip_group from the previous call.
     */
    void setInputField(Class<IDataField> ipfield) {
        ip_is_double=false;
        ip_numtype_strength = -1;
        if (Label.class.isAssignableFrom(ipfield))
        {
            ip_group=GROUP_string;
            ip_type = TYPE_string;
        }
        else if (ULong.class.isAssignableFrom(ipfield))
        {
            ip_group=GROUP_number;
            ip_type = TYPE_ulong;
            ip_numtype_strength = 4;
        }
        else if (UInteger.class.isAssignableFrom(ipfield))
        {
            ip_group=GROUP_number;
            ip_type = TYPE_uinteger;
            ip_numtype_strength = 2;
        }
        else if (LongInt.class.isAssignableFrom(ipfield))
        {
            ip_group=GROUP_number;
            ip_type = TYPE_integer;
            ip_numtype_strength = 3;
        }

        else if (FloatingPoint.class.isAssignableFrom(ipfield))
        {
            ip_group=GROUP_number;
            ip_type = TYPE_float;
            ip_numtype_strength = 5;
            ip_is_double = true;
        }
        else if (UShort.class.isAssignableFrom(ipfield))
        {
            ip_group=GROUP_number;
            ip_type = TYPE_ushort;
            ip_numtype_strength = 1;
        }

        else if (UByte.class.isAssignableFrom(ipfield))
        {
            ip_group=GROUP_number;
            ip_type = TYPE_ubyte;
            ip_numtype_strength = 0;
        }
        else if (BooleanFlag.class.isAssignableFrom(ipfield))
        {
            ip_group=GROUP_boolean;
            ip_type = TYPE_boolean;
        }

    }

    
    /**
     * Same classification as the Class overload, taken from the runtime class of a field, which
     * must not be null.
     */
    void setInputField(IDataField ipfield) {
        ip_is_double=false;
        ip_numtype_strength = -1;
        if (Label.class.isAssignableFrom(ipfield.getClass()))
        {
            ip_group=GROUP_string;
            ip_type = TYPE_string;
        }
        else if (ULong.class.isAssignableFrom(ipfield.getClass()))
        {
            ip_group=GROUP_number;
            ip_type = TYPE_ulong;
            ip_numtype_strength = 4;
        }
        else if (UInteger.class.isAssignableFrom(ipfield.getClass()))
        {
            ip_group=GROUP_number;
            ip_type = TYPE_uinteger;
            ip_numtype_strength = 2;
        }
        else if (LongInt.class.isAssignableFrom(ipfield.getClass()))
        {
            ip_group=GROUP_number;
            ip_type = TYPE_integer;
            ip_numtype_strength = 3;
        }

        else if (FloatingPoint.class.isAssignableFrom(ipfield.getClass()))
        {
            ip_group="number";
            ip_type = TYPE_float;
            ip_numtype_strength = 5;
            ip_is_double = true;
        }
        else if (UShort.class.isAssignableFrom(ipfield.getClass()))
        {
            ip_group=GROUP_number;
            ip_type = "ushort";
            ip_numtype_strength = 1;
        }

        else if (UByte.class.isAssignableFrom(ipfield.getClass()))
        {
            ip_group=GROUP_number;
            ip_type = TYPE_ubyte;
            ip_numtype_strength = 0;
        }
        else if (BooleanFlag.class.isAssignableFrom(ipfield.getClass()))
        {
            ip_group=GROUP_boolean;
            ip_type = TYPE_boolean;
        }

    }

    /**
     * op_type is stored even for an unknown name, while op_group and the rank then keep their
     * earlier values; string and boolean set no rank, so the rank from an earlier numeric type
     * remains.
     */
    void setType(String type) {
        op_type = type;
        op_is_double = false;
         if (type.equals(TYPE_string))
        	 op_group=GROUP_string;
         else if (type.equals(TYPE_ulong))
        {
            op_group=GROUP_number;
            op_numtype_strength = 4;
            
        }
        else if (type.equals(TYPE_uinteger))
        {
            op_group=GROUP_number;
            op_numtype_strength = 2;
        }
        else if (type.equals(TYPE_integer))
        {
            op_group=GROUP_number;
            op_numtype_strength = 3;
        }

        else if (type.equals(TYPE_float))
        {
            op_group=GROUP_number;
            op_is_double = true;
            op_numtype_strength = 5;
        }
        else if (type.equals(TYPE_ubyte))
        {
            op_group=GROUP_number;
            op_numtype_strength = 0;
        }

        
        else if (type.equals(TYPE_ushort))
       {
            op_group=GROUP_number;
            op_numtype_strength = 1;
        }
        else if (type.equals(TYPE_boolean))
        {
            op_group=GROUP_boolean;
        }
   }
}
