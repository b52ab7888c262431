package com.ti.dvt.datamodel.expressionParser;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;

import java.util.LinkedList;

/**
 * Describes an identifier in the expression used by an arithmetic column.
 *
 */
class Identifier extends Value {
    /**
     * The name of the column where this identifier obtains its values.
     */
    private String name;
    
    /**
     * The offset, from the beginning of an accessible IDataFields[] object
     * where this identifier's value can be obtained at evaluation time.
     */
    private int inputNum = -1;
    
    /**
     * The number of samples to delay, given after a '$' in the identifier.
     */
    private int m_nCacheDelay = 0;
    
    /**
     * The queue where the delayed values are kept.
     */
    private LinkedList<IDataField> m_qCache = null;
    
    /**
     * Indicates whether or not the cache contains only the last valid sample.  
     * This only applies when the identifier ends in <code>$valid</code>.
     * Otherwise, this flag has no meaning.
     */
    private boolean m_bCacheLastValid = false;
    
    /**
     * @param tok Tokenizer results to use as the starting values for this
     *            identifier, i.e., <code>name = tok.toString()</code>.
     */
    public Identifier(Token tok) 
    {
        // store the token
        token = tok;
        
        // the name is just the token
        name = tok.toString();
        
        // '_' represents a space
        name = name.replace('_', ' ');
        
        // look for a '$' followed by the delay
        int nCacheIndex = name.lastIndexOf('$');

        // if it is present, remove it from the name and store it for future use
        if (nCacheIndex >= 0)
        {
            // see if the last parameter is the word 'valid' or a number
            if (name.substring(nCacheIndex + 1).equalsIgnoreCase("valid"))
            {
                // keep only the last valid (non-zero) sample
                m_nCacheDelay = 1;
                // The valid style keeps a queue of at most one item, so a delay of 1 makes
                // evaluate() return that stored sample instead of polling it.
                m_bCacheLastValid = true;
            }
            else
            {
                // use the regular parameter as the number of samples to delay
                try
                {
                    // A suffix such as "$3" delays by three samples; a non-numeric suffix like
                    // "$x" falls back to no delay, but the suffix is still cut from the name.
                    m_nCacheDelay = Integer.parseInt(name.substring(
                            nCacheIndex + 1));
                }
                catch (NumberFormatException nfe)
                {
                    // the delay cannot be read, so no delay is used
                    m_nCacheDelay = 0;
                }
            }
            
            // cut off all of the remaining cache information
            name = name.substring(0, nCacheIndex);
            
            // assign the cache queue (0 -> current value only)
            if (m_nCacheDelay > 0)
            {
                // The queue exists only when the delay is positive, so evaluate() must test
                // m_nCacheDelay before touching m_qCache.
                m_qCache = new LinkedList<IDataField>();
            }
        }        
    }
    
    /**
     * Returns null until getReturnType() has mapped the name to a field offset. With a delay of N,
     * the first N calls return a fresh zero instance of the field type, and afterwards the value
     * from N samples back.
     */
    @Override
    public IDataField evaluate(IDataField [] input) 
    {
        // return the requested element
        if (inputNum != -1) 
        {
            // see if caching is not in use
            if (m_nCacheDelay == 0)
            {
                // get the points from this sample
                return input[inputNum];
            }
            else
            {
                // compute the new parts of the queue
                try 
                {
                    // see if the plain delay style is in use
                    if (!m_bCacheLastValid) 
                    {
                        // add the current value every time
                        m_qCache.offer((IDataField)input[inputNum].clone());
                    }
                    else if (m_bCacheLastValid &&
                             input[inputNum].compareTo(input[inputNum].getClass().
                             newInstance()) != 0) 
                    {
                        // keep only the last non-zero value in a queue with
                        // exactly one item.
                        if (m_qCache.size() > 0)
                        {
                            // The queue already holds one item, so it is replaced rather than
                            // grown, keeping the size at exactly one.
                            m_qCache.set(0, (IDataField)input[inputNum].clone());
                        }
                        else
                        {
                            // Clones are stored because the input array's fields may be reused for
                            // the next sample.
                            m_qCache.add((IDataField)input[inputNum].clone());
                        }
                    }
                }    
                catch (InstantiationException ie) 
                {
                    // If a zero instance of the field type cannot be built, the current value is
                    // returned undelayed and nothing is queued.
                    return input[inputNum];
                } 
                catch (IllegalAccessException iae)
                {
                    // Same fallback as above: the current value is returned with no delay.
                    return input[inputNum];
                }
                
                // see if the queue holds more than N values and if it does,
                // pop and return item 0.
                if (m_qCache.size() > m_nCacheDelay)
                {
                    // use item 0 and remove it
                    return m_qCache.poll();
                }
                else
                {
                    // in valid style, return the last valid sample once
                    // there is one
                    if (m_bCacheLastValid && m_qCache.size() > 0)
                    {
                        // return the last in the queue (for _valid, size == 1)
                        return m_qCache.get(0);
                    }
                    else
                    {
                        // return 0
                        try
                        {
                            // Before enough samples arrive, a default-constructed field stands for
                            // zero.
                            return (IDataField)input[inputNum].
                                    getClass().newInstance();
                        }
                        catch (InstantiationException ie) 
                        {
                            return input[inputNum];
                        } 
                        catch (IllegalAccessException iae)
                        {
                            return input[inputNum];
                        }
                    }
                }
            }
        } else 
        {
            // this is _not_ a valid result
            return null;
        }
    }

    /**
     * Also records inputNum as a side effect; evaluate() depends on this being called first.
     */
    @Override
    public IDataField getReturnType(IChannelDescriptor fmt, DataModel model) throws ParseException 
    {
        try 
        {
            // search the list of channel descriptors to map this variable
            inputNum = fmt.findField(name);
            // The returned instance only describes the type; it is not the column's value.
            return fmt.fieldType(inputNum).newInstance();
        } 
        catch (NoSuchFieldException nsfe) 
        {
            // problems
            throw new ParseException("Identifier \"" + name + 
                "\" is not found.\n" + "Identifiers must match column headings.  " +
                                     "Use underscores '_' to represent spaces.",
                token.getStartPos(), token.getEndPos());
        } 
        catch (IllegalAccessException iae) 
        {
            // problems
            throw new ParseException("Identifier " + name +
                " caused IllegalAccessException.\n" + 
                "Please try another identifier, sorry.",
                token.getStartPos(), token.getEndPos());
        } 
        catch (InstantiationException ie) 
        {
            // problems
            throw new ParseException("Identifier " + name +
                " caused InstantiationException.\n" + 
                "Please try another identifier, sorry.",
                token.getStartPos(), token.getEndPos());
        }
    }    
    
    @Override
    public String toString() 
    {
        return name;
    }
}
