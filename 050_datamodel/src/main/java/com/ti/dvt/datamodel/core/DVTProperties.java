/*
 * Wraps any object and reads or writes its bean properties by name or by display label, turning
 * values into text and back. While no property is cached, init asks the Introspector for the
 * bean's descriptors. Each init then runs refreshProperties, which keeps only properties that have
 * both accessors and pass the info check, and updates the getter, setter, type and label maps.
 * Per-property metadata comes from getPropertyInfo. getPropertyValue turns combo values into
 * indexes and arrays into comma lists. setPropertyValue and processParam reverse those conversions
 * before the setter is invoked.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class DVTProperties 
{

	// Java Bean and its properties
	protected Object	 	    javaBean;
	/**
	 * Every descriptor the Introspector reports for the bean's class, read-only ones included. It
	 * is fetched again on each init for as long as properties is still null.
	 */
	protected PropertyDescriptor[]  allProperties;
	/**
	 * Subset of allProperties that passed isProperty at the last refresh. It stays null until a
	 * refresh first finds one, and while it is null init introspects again.
	 */
	protected PropertyDescriptor[]	properties;
	/**
	 * Public methods of the bean's class, inherited ones included, as returned by getMethods. They
	 * are searched by name for execute, reset and info methods.
	 */
	protected Method[]		    methods;
	
	// Caches for performance matters
	protected HashMap<String,Method> 	  getters;
	protected HashMap<String,Method> 	  setters;
    protected HashMap<String,Class<?>>    propertyTypes;
    /**
     * Maps a display label back to a property name, so labels should be unique: a later property
     * with the same label replaces the earlier entry.
     */
    protected HashMap<String,String>      displayID;


    /**
     * Constructors
     */
    
    public DVTProperties() {}

    /**
     * Captures the bean's method list once; a null bean throws NullPointerException here. The
     * no-argument constructor leaves javaBean and methods null, yet init, execute and the lookups
     * all dereference them.
     */
    public DVTProperties( Object javaBean )
    {
        this.javaBean = javaBean;
        this.methods  = javaBean.getClass().getMethods();
    }

    
    /**
     * Initialize solid reflection data and should be invoked prior
     * to any method processing
     */
    
    protected void init()
    {
        // While nothing is cached the bean is examined afresh, so a bean that exposed no
        // qualifying property yet is retried on the next call. An IntrospectionException is only
        // logged, and allProperties keeps its earlier value.
        if ( properties == null )
        {
            try
            {
                allProperties = Introspector.getBeanInfo( javaBean.getClass() ).getPropertyDescriptors();
            }
            catch ( IntrospectionException e )
            {
                Logger.error( "Introspection Exception", e );
            }
        }
        
        // Non-null propertyTypes means the caches already exist. They are kept and only brought up
        // to date, so every getter, setter or type lookup pays for a full refresh.
        if ( propertyTypes != null )
        {
            refreshProperties();
            return;
        }
        
        // First call: all four caches must exist before refreshProperties writes into them.
        propertyTypes = new HashMap<String,Class<?>>();
        getters       = new HashMap<String,Method>();
        setters       = new HashMap<String,Method>();
        displayID     = new HashMap<String,String>();
        refreshProperties();
    }

    
    /**
     * We need to refresh data in cases when some of properties
     * was not visible at the 'init' time. 
     */
    
    protected void refreshProperties()
    {
        // Arrays.asList gives a fixed-size view over the cached array. It is copied into an
        // ArrayList before the first add or remove; otherwise those calls would throw
        // UnsupportedOperationException.
        List<PropertyDescriptor> currentProperties = 
            properties == null ? new ArrayList<PropertyDescriptor>() : Arrays.asList( properties );

        boolean bChanged = false;
        
        for ( PropertyDescriptor property : allProperties )
        {
            String name = property.getName();
            // Info is fetched for every descriptor on every refresh, so a bean can hide or reveal
            // a property at run time by changing what its info method returns.
            Object info = getPropertyInfo( name, methods, javaBean );

            // check whether property that is already cashed is now hidden from view
            
            if ( currentProperties.contains( property ) && null != properties ) 
            {
                // A cached property that now fails isProperty is dropped from all four maps.
                // displayID is cleared through the label that was stored when the property was
                // added.
                if ( ! isProperty( property, info ) ) 
                {
                    String labelName = property.getDisplayName();
                    
                    propertyTypes.remove( name );
                    getters.remove( name );
                    setters.remove( name );
                    displayID.remove( labelName );
                    
                    if ( ! bChanged )
                        currentProperties = new ArrayList<PropertyDescriptor>( currentProperties ); // unlink from cached data
                    
                    currentProperties.remove( property );
                    bChanged = true;
                }
            }
            else if ( isProperty( property, info ) ) // add property to the map
            {
                // Default label from the Introspector, which equals the raw property name unless
                // it was changed on an earlier refresh.
                String labelName = property.getDisplayName();

                if ( info instanceof PropertyInfo )
                {
                    PropertyInfo pinfo = ( PropertyInfo ) info;
                    String infoLabel = pinfo.getLabel();
    
                    // && binds tighter than ||, so the label is replaced when it is still the raw
                    // name, or when info supplies a different non-null label. Example: name
                    // "sampleRate" with a null info label becomes beautify("sampleRate") = "Sample
                    // Rate".
                    if ( labelName.equals( name ) || infoLabel != null && ! labelName.equals( infoLabel ) ) 
                    {
                        labelName = infoLabel;
                        
                        if ( labelName == null ) 
                        {
                            labelName = beautify( name );
                        }
    
                        property.setDisplayName( labelName );
                    }
                    
                    // The description is copied from info on every add, even when the label is
                    // kept.
                    property.setShortDescription( pinfo.getDescription() );
                }
                
                // Both accessors are known to be non-null here because isProperty checked them.
                propertyTypes.put( name, property.getPropertyType() );
                getters.put( name, property.getReadMethod() );
                setters.put( name, property.getWriteMethod() );
                // Keyed by label, not by name, so the ByDisplay methods can turn a UI label back
                // into the property name.
                displayID.put( labelName, name );
                
                if ( ! bChanged )
                    currentProperties = new ArrayList<PropertyDescriptor>( currentProperties ); // unlink from cached data

                currentProperties.add( property );
                bChanged = true;
            }
        }

        // add new properties to the list
        
        if ( bChanged )
            properties = currentProperties.toArray( new PropertyDescriptor[0] );
    }
    

    /**
     * Invokes the first public bean method named name, converting parameters[i] to the i-th
     * parameter type with processParam. parameters needs at least as many entries as the method
     * has parameters, and extra entries are ignored. With overloads, which method matches depends
     * on the order getMethods returned. An unknown name does nothing, and invocation failures are
     * logged rather than thrown.
     */
    public void execute( String name, Object[] parameters )
    {
        Method method = findMethod( name, methods );

        if ( method != null )
        {
            Class[] argsTypes = method.getParameterTypes();
            Object[] params = new Object[argsTypes.length];
            int i = 0;

            for (Class<?> argType : argsTypes)
            {
                params[i] = processParam( argType, parameters[i] );
                i++;
            }
            
            try
            {
                method.invoke( javaBean, params );
            }
            catch ( IllegalArgumentException e )
            {
                Logger.error( "Illegal Argument Exeption", e );
            }
            catch ( IllegalAccessException e )
            {
                Logger.error( "Illegal Access Exception", e );
            }
            catch ( InvocationTargetException e )
            {
                Logger.error( "Invocation Target Exception", e );
            }
        }
    }


    // a property needs both accessors and must not be excluded by mode 7 of its info
    private boolean isProperty( PropertyDescriptor property, Object info )
    {
        // The mode test applies only when info is a PropertyInfo; null or any other info object
        // passes it, which leaves only the two accessor checks.
        return ( info == null || !( info instanceof PropertyInfo ) || 
                 ( ( PropertyInfo ) info ).getMode() != 7 ) &&
                 property.getReadMethod()  != null &&
                 property.getWriteMethod() != null;
    }


    /**
     * Returns pascal version of the string given
     */

    protected static String toPascal( String s )
    {
        // An empty string has no first character and is returned unchanged. Example: "sampleRate"
        // becomes "SampleRate", which getResetter and getPropertyInfo prefix with "reset" or
        // "get".
        if ( s.length() == 0 )
            return s;

        char[] chars = s.toCharArray();
        chars[0] = Character.toUpperCase( chars[0] );

        return new String( chars );
    }


    /**
     * <p>This method converts property name into a user friendly name.
     * For instance: beautify( "setCurrentValue" ) == "Set Current
     * Value"</p>
     * 
     * <p>Optional prefixes like <I>get</I>, <I>set</I>, <I>is</I>,
     * <I>_</I> and <I>m_</I> should be omitted from string given
     * since they will be treated as a part of the property name.</p>
     */
    
    public static String beautify( String s )
    {
        if ( s.length() == 0 )
            return s;

        char[] chars = s.toCharArray();
        chars[0] = Character.toUpperCase( chars[0] );
        StringBuffer sb = new StringBuffer();
        int i = 0;
        sb.append( chars[i++] );
        
        while ( i < chars.length )
        {
            // currentUpper is true for characters above 0x60, which include the lowercase ASCII
            // letters. A space is written after such a character when the next one is not above
            // 0x60. Example: "currentValue" gives "Current Value": a space follows 't' because 'V'
            // is not above 0x60.
            boolean currentUpper = chars[i  ] > 0x60; // assume ANSI here
            boolean nextUpper    = false;
            
            if ( i+1 < chars.length )
                nextUpper = chars[i+1] > 0x60;

            if ( currentUpper && ! nextUpper ) 
            {
                sb.append( chars[i++] ).append( ' ' );
            } 
            else
            {
                sb.append( chars[i++] );
            }
        }

        // The last character gets a space when it is above 0x60, since it has no next character;
        // trim removes that space.
        return sb.toString().trim();
    }

    
    /**
     * Searches for pascal-formatted method name within the specified array of methods
     */
    
    private static Method findMethod( String name, Method methods[] )
    {
        // Linear scan that returns the first method whose name matches exactly, or null; parameter
        // types are not compared.
        for ( int i = 0; i < methods.length; i++ )
        {
            if ( name.equals( methods[i].getName() ) )
                return methods[i];
        }
        
        return null;
    }
    
    
    /**
     * Returns Wrapper class object for primitive types or param itself otherwise
     */
    
    protected static Class<?> getWrapper( Class<?> klass )
    {
        // Only the numeric primitives are mapped to wrappers. boolean, char and void come back as
        // the primitive class itself, and processParam handles boolean before calling this.
        if ( ! klass.isPrimitive() ) 
            return klass;
        
        if ( klass.equals( Integer.TYPE ) )
            return Integer.class;
        
        if ( klass.equals( Double.TYPE ) )
            return Double.class;
        
        if ( klass.equals( Float.TYPE ) )
            return Float.class;
        
        if ( klass.equals( Long.TYPE ) )
            return Long.class;
        
        if ( klass.equals( Short.TYPE ) )
            return Short.class;
        
        if ( klass.equals( Byte.TYPE ) )
            return Byte.class;
        
        return klass;
    }
    

    /**
     * Process param to make it suitable for method argument
     */
    
    protected static Object processParam( Class<?> argType, Object value )
    {
        Object param = null;

        // value is returned as it is, without any conversion or type check.
        if ( argType.equals( String.class ) )
        {
            param = value;
            return param;
        }
        
        if ( argType.equals( Boolean.class ) || argType.equals( Boolean.TYPE ) ) 
        {
            // Only the text "true", in any letter case, yields true; anything else, "1" included,
            // yields false. A null value throws NullPointerException from toString.
            param = new Boolean( value.toString() );
            return param;
        }
        
        Constructor<?> constructor = null;
        Class<?> klass = getWrapper( argType );

        // An array arrives as one comma-separated string: "1,2,3" for int[] becomes {1, 2, 3}, and
        // an empty string gives an empty array. Tokens are not trimmed, so numeric items must have
        // no spaces. A malformed number throws NumberFormatException out of this method, and other
        // component types return null.
        if ( klass.isArray() ) 
        {
            StringTokenizer st = new StringTokenizer( value.toString(), "," );
            
            if ( klass.getComponentType().equals( Short.TYPE ) )
            {
                short[] values = new short[st.countTokens()];

                for ( int i = 0; i < values.length; i++ )
                {
                    values[i] = Short.valueOf( st.nextToken() ).shortValue();
                }

                param = values;
                return param;
            }
            if ( klass.getComponentType().equals( Integer.TYPE ) )
            {
                int[] values = new int[st.countTokens()];

                for ( int i = 0; i < values.length; i++ )
                {
                    values[i] = Integer.valueOf( st.nextToken() ).intValue();
                }

                param = values;
                return param;
            }
            if ( klass.getComponentType().equals( Float.TYPE ) )
            {
                float[] values = new float[st.countTokens()];

                for ( int i = 0; i < values.length; i++ )
                {
                    values[i] = Float.valueOf( st.nextToken() ).floatValue();
                }

                param = values;
                return param;
            }
            if ( klass.getComponentType().equals( Double.TYPE ) )
            {
                double[] values = new double[st.countTokens()];

                for ( int i = 0; i < values.length; i++ )
                {
                    values[i] = Double.valueOf( st.nextToken() ).doubleValue();
                }

                param = values;
                return param;
            }
            if ( klass.getComponentType().equals( Long.TYPE ) )
            {
                long[] values = new long[st.countTokens()];

                for ( int i = 0; i < values.length; i++ )
                {
                    values[i] = Long.valueOf( st.nextToken() ).longValue();
                }

                param = values;
                return param;
            }
            if ( klass.getComponentType().equals( Boolean.TYPE ) )
            {
                boolean[] values = new boolean[st.countTokens()];

                for ( int i = 0; i < values.length; i++ )
                {
                    values[i] = Boolean.valueOf( st.nextToken() ).booleanValue();
                }

                param = values;
                return param;
            }
            if ( klass.getComponentType().equals( String.class ) )
            {
                String[] values = new String[st.countTokens()];

                for ( int i = 0; i < values.length; i++ )
                {
                    values[i] = st.nextToken();
                }

                param = values;
                return param;
            }

            // unsupported array component type
            return param;
        }

        // not an array, try a constructor taking a String

        try
        {
            // Non-array types are built through a public constructor that takes one String: int
            // maps to Integer, so "42" becomes 42. Any failure, including a NumberFormatException
            // wrapped in InvocationTargetException, is logged and null is returned.
            constructor = klass.getConstructor( new Class[] { String.class } );
            param = constructor.newInstance(
                new Object[] { value.toString() } );

        }
        catch ( SecurityException e0 )
        {
            Logger.error( "Security Exception", e0 );
        }
        catch ( NoSuchMethodException e1 )
        {
            Logger.error( "Cannot find " + argType.getName() + " constructor with a String parameter.", e1 );
        }
        catch ( InstantiationException e4 )
        {
            Logger.error( "Instantiation Exception", e4 );
        }
        catch ( IllegalArgumentException e5 )
        {
            Logger.error( "Illegal Argument Exeption", e5 );
        }
        catch ( IllegalAccessException e6 )
        {
            Logger.error( "Illegal Access Exception", e6 );
        }
        catch ( InvocationTargetException e7 )
        {
            Logger.error( "Invocation Target Exception", e7 );
        }

        return param;
    }


    /**
     * to be placed elsewhere for listeners management
     */

    protected void firePropertyChangeEvent( Object id, Object newValue )
    {
    }
    
    
    /*
     * 
     * ---> Reflection specific stuff goes here <---
     * 
     */

    
    /**
     * Retuns property type for a specified property name
     */
    
    private Class<?> getType( String name )
    {
        // Like getGetter and getSetter, this runs init first, so the caches are refreshed before
        // they are read.
        init();
        return propertyTypes.get( name );
    }


    /**
     * Returns the cached getter for a specified property name
     */

    protected Method getGetter( String name )
    {
        init();
        return getters.get( name );
    }
    
    
    /**
     * Returns the cached setter for a specified property name
     */
    
    protected Method getSetter( String name )
    {
        init();
        return setters.get( name );
    }
    
    
    /**
     * Returns reset method
     */
    
    protected Method getResetter( String name )
    {
        // Not cached and needs no init: the method list is searched directly for reset<Name>, e.g.
        // "resetSampleRate" for "sampleRate". Returns null when the bean has none.
        return findMethod( "reset" + toPascal( name ), this.methods );
    }
    

    /**
     * All access to bean property goes thru these reflection methods
     * 
     * @param id
     *            - unique property identificator Object
     * 
     * @return property value Object as it has type of the property 'as is'
     */

    protected Object getValue( Object id ) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        String name = id.toString();
        Method getter = getGetter( name );

        if ( getter == null )
            return null;
        
        try
        {
            // A null argument array invokes the getter with no arguments. Any exception is
            // swallowed and "" returned, while a missing getter returns null, so callers can tell
            // the two cases apart.
            return getter.invoke( javaBean, null );
        }
        catch (Exception e)
        {
            System.out.println("Exception in getting property name=" + name);
        }

        return "";
    }


    /**
     * All access to bean property goes thru these reflection methods
     * 
     * @param id
     *            - unique property identificator Object
     * @param value
     *            - property value Object
     */

    protected void setValue( Object id, Object value ) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        String name = id.toString();
        Method setter = getSetter( name );

        if ( setter != null )
        {
            // value must already match the setter's parameter type; setPropertyValue converts it
            // with processParam first. The event fires only when the setter returns normally.
            setter.invoke( javaBean, new Object[] { value } );
            firePropertyChangeEvent( id, value );
        }
    }


    /**
     * All access to bean property goes thru these reflection methods
     * 
     * @param id
     *            - unique property identificator Object
     */

    protected void resetValue( Object id ) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        String name = id.toString();
        Method resetter = getResetter( name );

        if ( resetter != null )
        {
            // An exception from the reset method reaches resetPropertyValue wrapped in
            // InvocationTargetException, and is logged there.
            resetter.invoke( javaBean, null );
        }
    }


    /**
     * Check whether property has a combo
     */

    protected String[] getCombo( String name )
    {
        // Info that is null or not a PropertyInfo means the property has no combo.
        Object info = getPropertyInfo( name, this.methods, this.javaBean );
        
        if ( info == null )
            return null;

        if ( info instanceof PropertyInfo ) 
        {
            return ( ( PropertyInfo ) info ).getCombo();
        }
        
        return null;
    }


    /*
     * 
     * ---> Public methods resides here <---
     * 
     */

    
    /**
     * returns property info object for a specified property name
     */
    protected static Object getPropertyInfo(String name, Method[] methods, Object javaBean)
    {
        Object j = javaBean;
        // Preferred source is a public get<Name>Info method on the bean, e.g. getSampleRateInfo
        // for "sampleRate", invoked on the bean itself.
        Method method = findMethod("get" + toPascal(name) + "Info", methods);
        if (method == null) {
            try {
                // Fallback: the bean's toString is split on commas, and the position i of name
                // picks methods[i*3+2]. Example: toString "a,b,c" with name "b" gives i = 1 and
                // methods[5]. An index past the array throws, which is caught and leaves method
                // null.
                StringTokenizer st = new StringTokenizer(javaBean.toString(), ",");
                int i = 0;
                while (st.hasMoreTokens()) {
                    String s = st.nextToken();

                    if (name.equals(s)) {
                        method = methods[i * 3 + 2];
                        j = null;
                        break;
                    }
                    i++;
                }
            } catch (RuntimeException e2) {
                e2.printStackTrace();
                method = null;
            }
        }
        
        if ( method != null )
        {
            try
            {
                // With a null target only a static method can run; an instance method throws
                // NullPointerException, which is logged below. Whatever the method returns, null
                // included, is passed back as it is.
                return method.invoke( j, null );
            }
            catch ( IllegalArgumentException e )
            {
                Logger.error( "Illegal Argument Exeption", e );
            }
            catch ( NullPointerException e )
            {
                Logger.error( "Null Pointer Exception", e );
            }
            catch ( IllegalAccessException e )
            {
                Logger.error( "Illegal Access Exception", e );
            }
            catch ( InvocationTargetException e )
            {
                Logger.error( "Invocation Target Exception", e );
            }
        }

        // Reached when no info method was found or its call failed, so callers get a default
        // PropertyInfo instead of null.
        return new PropertyInfo(); // don't use 'null' property info
    }


    /**
     * Get property value object identified by display name
     */

    public Object getPropertyValueByDisplay( Object displayName )
    {
        init();
        // Label lookup needs the caches, so init runs first. An unknown label gives a null id, for
        // which getPropertyValue returns "".
        return getPropertyValue( displayID.get( displayName ) );
    }


    /**
     * Get property value object identified by id
     */

    public Object getPropertyValue( Object id )
    {
        if ( id == null )
            return "";
        
        String name = id.toString();
        // type is null for names that are not cached properties, which skips the Boolean and array
        // formatting below.
        Class<?> type  = getType( name );

        try
        {
            Object result = getValue( id );
            String[] combo = getCombo( name );

            // The combo test comes first, so a combo property is returned as an index whatever its
            // declared type.
            if ( null != result && null != combo )
            {
                int i;

                // The search runs from the end, so the highest matching index wins. If no entry
                // equals the value's text, the loop ends at i = -1 and -1 is returned. Example:
                // combo {"Low","High"} with value "High" gives 1.
                for ( i = combo.length-1; i >= 0; i-- )
                {
                    if ( combo[i].equals( result.toString() ) )
                        break;
                }

                return new Integer( i );
            }

            if ( type != null && ( type.equals( Boolean.class ) || type.equals( Boolean.TYPE ) ) ) 
            {
                // A null result reads as false, because new Boolean("") is false.
                return  result == null ? new Boolean( "" ) : new Boolean( result.toString() );
            }

            // isInstance also rejects a null result. Arrays are joined with a trailing comma, so
            // int[] {1, 2} gives "1,2,". processParam's tokenizer skips the empty last token, so
            // this text converts back to the same array.
            if ( type != null && type.isArray() && type.isInstance( result ) )
            {
                StringBuffer sb = new StringBuffer();
                short[] elements;
                
                if ( type.getComponentType().equals( Short.TYPE ) )
                {
                    elements = ( short[] ) result;
                    
                    for (int i = 0; i < elements.length; i++) 
                    {
                        sb.append( elements[i] ).append( ',' );
                    }
                }
                else if ( type.getComponentType().equals( Integer.TYPE ) )
                {
                    int[] ielements = ( int[] ) result;
                    
                    for (int i = 0; i < ielements.length; i++) 
                    {
                        sb.append( ielements[i] ).append( ',' );
                    }
                }
                else if ( type.getComponentType().equals( Long.TYPE ) )
                {
                    long[] lelements = ( long[] ) result;
                    
                    for (int i = 0; i < lelements.length; i++) 
                    {
                        sb.append( lelements[i] ).append( ',' );
                    }
                }
                else if ( type.getComponentType().equals( Float.TYPE ) )
                {
                    float[] felements = ( float[] ) result;
                    
                    for (int i = 0; i < felements.length; i++) 
                    {
                        sb.append( felements[i] ).append( ',' );
                    }
                }
                else if ( type.getComponentType().equals( Double.TYPE ) )
                {
                    double[] delements = ( double[] ) result;
                    
                    for (int i = 0; i < delements.length; i++) 
                    {
                        sb.append( delements[i] ).append( ',' );
                    }
                }
                else if ( type.getComponentType().equals( Boolean.TYPE ) )
                {
                    boolean[] belements = ( boolean[] ) result;
                    
                    for (int i = 0; i < belements.length; i++) 
                    {
                        sb.append( belements[i] ).append( ',' );
                    }
                }
                else if ( type.getComponentType().equals( String.class ) )
                {
                    String[] selements = ( String[] ) result;
                    
                    for (int i = 0; i < selements.length; i++) 
                    {
                        sb.append( selements[i] ).append( ',' );
                    }
                }
                else
                {
                    // Element types not listed above produce this marker text instead of the
                    // values.
                    sb.append( "NOT SUPPORTED" );
                }
                
                return sb.toString();
            }

            // Without a combo, any non-null result is returned through toString, so numbers and
            // other objects reach the caller as text.
            if ( null == combo )
                return  result == null ? "" : result.toString();
            
            return  result == null ? "" : ( String ) result;
        }
        catch ( IllegalArgumentException e )
        {
            Logger.error( "Illegal Argument Exeption", e );
        }
        catch ( IllegalAccessException e )
        {
            Logger.error( "Illegal Access Exception", e );
        }
        catch ( InvocationTargetException e )
        {
            Logger.error( "Invocation Target Exception", e );
        }

        return "";
    }


    /**
     * Set property value Object identified by display name
     */

    public void setPropertyValueByDisplay( Object displayName, Object value )
    {
        init();
        // An unknown label maps to a null id, and setPropertyValue then does nothing.
        setPropertyValue( displayID.get( displayName ), value );
    }


    /**
     * Set property value Object identified by id
     */

    public void setPropertyValue( Object id, Object value )
    {
        // A null id returns before the change event fires.
        if ( id == null  )
            return;
        
        String name = id.toString();
        Method setter = getSetter( name );
        Class[] argsTypes;
        String[] combo = getCombo( name );

        // notify bean model about updating property value
        firePropertyChangeEvent( id, value );

        // The change event has already fired by now, even when no setter exists, and setValue
        // fires it a second time after a successful invoke.
        if ( setter != null )
        {
            argsTypes = setter.getParameterTypes();

            // For a combo property, a non-String value is an Integer index into the combo: 1 with
            // {"Low","High"} becomes "High". Any other type throws ClassCastException, and an
            // index out of range throws ArrayIndexOutOfBoundsException. A String is taken as the
            // combo text itself.
            if ( null != combo && ! ( value instanceof String ) )
            {
                value = combo[( ( Integer ) value ).intValue()];
            }
            
            // Converts the text to the setter's first parameter type. A failed conversion yields
            // null, which is still passed to the setter.
            value = processParam( argsTypes[0], value );
            
            try
            {
                setValue( id, value );
            }
            catch ( IllegalArgumentException e )
            {
                Logger.error( "Illegal Argument Exception", e );
            }
            catch ( IllegalAccessException e )
            {
                Logger.error( "Illegal Access Exception", e );
            }
            catch ( InvocationTargetException e )
            {
                // Failures inside the setter are reported through Logger.log with the value and
                // the target type, not through Logger.error.
                Logger.log( "Cannot assign a '" + value + "' value to " + argsTypes[0].getName() + " type.", e );
            }
        }
    }


    /**
     * Reset property value identified by id
     */

    public void resetPropertyValue( Object id )
    {
        // Does nothing when the bean has no reset<Name> method; failures are logged, not thrown.
        try
        {
            resetValue( id );
        }
        catch ( IllegalArgumentException e )
        {
            Logger.error( "Illegal Argument Exeption", e );
        }
        catch ( IllegalAccessException e )
        {
            Logger.error( "Illegal Access Exception", e );
        }
        catch ( InvocationTargetException e )
        {
            Logger.error( "Invocation Target Exception", e );
        }
    }
}
