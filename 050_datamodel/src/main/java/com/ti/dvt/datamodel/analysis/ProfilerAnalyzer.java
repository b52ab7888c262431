/*
 * Pairs start, hold, resume and end events in a stream of input records into per-context state
 * machines, and writes one output record per finished context with its inclusive and exclusive
 * duration. configure() must run before processInput(): it splits the comma separated properties
 * per source field, builds four-slot ProfileEventGen arrays, the output channel layouts and the
 * filter evaluators. processInput takes a time from the time field or from an accumulated count,
 * applies the include, exclude and separate category filters, then lets the first matching
 * generator drive a ProfileFSM kept on a stack keyed by source field indexes and leading source
 * values. ProfileFSM.preAction accumulates the counts, and sendOutput writes them at offsets
 * computed ahead of time per generator and category. reset and processDiscontinuity report
 * whatever is still open.
 */
package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.core.BooleanFlag;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.FSM;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.PassthruDataProcessor;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.expressionParser.ExpressionParser;
import com.ti.dvt.datamodel.expressionParser.ParseException;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import org.w3c.dom.Element;

/**
 * ProfilerAnalyzer<br>
 * This class uses a finite state machine to do pairing up of events such as start and stop events.
 * It is primarily used to determine duration of individual states and number of times each event occured.
 */

public class ProfilerAnalyzer extends MultiHomoFSM
{	
	/**
	 * Event ids. They also index the FSM state names and the timestamp list read in sendOutput,
	 * and the slots of every four-entry ProfileEventGen array.
	 */
	final static private int START_PROFILE_EVENT = 0;
	final static private int RESUME_EXCL_EVENT = 1;
	final static private int HOLD_EXCL_EVENT = 2;
	final static private int END_PROFILE_EVENT = 3;
	
	/**
	 * Suffixes of the per-block output field names. Each one is prefixed by a category name and,
	 * for partial hierarchies, by the joined source field names.
	 */
	final static private String PARTIAL_PROFILE_FIELD_NAME = "Partial";
	final static private String SOURCE_FIELD_NAME = "Name";
	final static private String STACK_DEPTH_FIELD_NAME = "Depth";
	final static private String INCLUSIVE_COUNT_FIELD_NAME = "Incl Count";
	final static private String EXCLUSIVE_COUNT_FIELD_NAME = "Excl Count";
	
	/**
	 * Every list property (source fields, event expressions, filters, category names) is split on
	 * this character, so an expression cannot itself contain a comma. Entries are matched to
	 * source fields by position.
	 */
	final static private String FIELD_DELIMETER = ",";
	/**
	 * An event expression equal to this token, ignoring case, puts a generator into stack analysis
	 * mode: it has no evaluator, and events are paired by position on the FSM stack instead of by
	 * an expression.
	 */
	final static private String STACK_ANALYSIS = "<stack>";
	/**
	 * Placeholder inside an expression. At run time it is replaced by the quoted name of the
	 * matching FSM, and the expression is then reparsed and evaluated. Expressions that contain it
	 * are not parsed in mapIndex.
	 */
	final static private String SOURCE_FIELD_VALUE = "<source>";
	

	/**
	 * Categories returned by the static ...Info methods to group the settings.
	 */
	final static private String SOURCES_CATEGORY = "1_Sources";
	final static private String SOURCE_FILTERS_CATEGORY = "2_Source Filters";
	final static private String PROFILE_EVENTS_CATEGORY = "3_Profile Events";
	final static private String PROFILE_OPTIONS_CATEGORY = "4_Profile Options";


	/**
	 * Individual mode builds one generator array per source field. Hierarchal mode builds one per
	 * prefix of two or more fields. Exclusive mode adds the hold and resume slots and the Excl
	 * Count output field.
	 */
	private boolean		m_bIndividualProfile	= true;
	private boolean		m_bExclusiveProfile		= true;
	private boolean		m_bHierarchalProfile	= false;
	
	/**
	 * Raw source field names. configure trims them into m_aSourceFields, and their order defines
	 * the source positions used by every other list property.
	 */
	private String		m_sSourceFields			= "";		
	private ArrayList<String>		m_aSourceFields	= new ArrayList<String>();		

	/**
	 * When the count field resolves to an input field, processInput adds its values into
	 * m_accumulatedCount and uses that running total as the time. setCountField and setTimeField
	 * clear each other, so only one of them drives time.
	 */
	private String		m_countField	= null;
	private int			m_countFieldIndex	= -1;		
	private ULong		m_accumulatedCount = null;		


	/**
	 * Include and exclude filters keep one evaluator per comma position, empty ones included, so
	 * the evaluator at index n applies to the source field at position n.
	 */
	private String		m_sSourceFilterIncludes			= "";		
	private ArrayList<ExpressionParser>	m_aEvaluatorSourceFilterIncludes= new ArrayList<ExpressionParser>();		
	private String		m_sSourceFilterExcludes			= "";		
	private ArrayList<ExpressionParser>	m_aEvaluatorSourceFilterExcludes= new ArrayList<ExpressionParser>();		
	
	/**
	 * The first separate category filter that is true for an input sends its FSMs to that
	 * category's own stack map and output block. The block is named by the entry at the same
	 * index.
	 */
	private String		m_sSeparateCategoryFilters			= "";		
	private ArrayList<ExpressionParser>	m_aEvaluatorSeparateCategoryFilters			= new ArrayList<ExpressionParser>();		
	private String		m_sSeparateCategoryNames			= "";		
	private ArrayList<String>			m_aSeparateCategoryNames							= new ArrayList<String>();		
	
	/**
	 * Raw event expressions, one entry per source field position. Missing trailing entries are
	 * treated as empty.
	 */
	private String		m_sStartProfileEvents			= "";		
	private String		m_sHoldExclEvents				= "";		
	private String		m_sResumeExclEvents				= "";		
	private String		m_sEndProfileEvents				= "";		

	/**
	 * One four-slot array per profiled set of source fields, indexed by event id. The hold and
	 * resume slots stay null when exclusive profiling is off.
	 */
	private ArrayList<ProfileEventGen[]>	m_aProfileEventGenerators = new ArrayList<ProfileEventGen[]>();

	/**
	 * Template created once by readFSM. It is handed to the ProfileFSM copy constructor for every
	 * new FSM and supplies the Start/End output field names.
	 */
	private ProfileFSM	m_fsmTemplate = null;
	
	/**
	 * Selects which stack map getFSMStacks, getFSMStack and createFSM use: -1 for the default map,
	 * otherwise an index into the category maps. processInput sets it before each such call.
	 */
	private int m_nMappedFSMStack = -1;

	/**
	 * Default FSM storage. A generator's list of source field indexes maps to a table keyed by the
	 * values of all but the last source field, and each table entry holds the stack of open FSMs
	 * for that context.
	 */
	private HashMap<ArrayList<Integer>,HashMap<ArrayList<String>,Stack<ProfileFSM>>> m_mappedFSMStack = new HashMap<ArrayList<Integer>,HashMap<ArrayList<String>,Stack<ProfileFSM>>>();
	
	/**
	 * Per-category maps with the same structure. getFSMStacks creates them on demand; they are
	 * dropped on discontinuity and on reset.
	 */
	private ArrayList<HashMap<ArrayList<Integer>,HashMap<ArrayList<String>,Stack<ProfileFSM>>>> m_mappedFSMStackSeparateCategory = new ArrayList<HashMap<ArrayList<Integer>,HashMap<ArrayList<String>,Stack<ProfileFSM>>>>();
	/**
	 * For each output channel, the start offset of each separate category's block.
	 * createOutputChannelDescriptor fills it and createFSM reads it.
	 */
	private ArrayList<ArrayList<Integer>> m_aSeparateCategoryOffsets = new ArrayList<ArrayList<Integer>>();
	

	/**
	 * Input format saved by configure. It is reused by reconfigure, by the output layout and when
	 * <source> expressions are reparsed.
	 */
	IChannelDescriptor m_inputFmt = null;
	private ChannelDescriptor[] m_channelDescriptor = null;

    /**
     * Per output channel, a blank template record and a working record. The template is copied
     * over the working record before each send. m_bSent notes whether any record went out during
     * the current input.
     */
    private IDataField[][] m_outputRecTemplate;
	private IDataField[][] m_outputRec;
	private boolean m_bSent = false;
	
    /**
     * Ended FSMs keyed by joined name, so a context that starts again after it ended can reuse its
     * object.
     */
    private HashMap<String,ProfileFSM> m_cacheFSM;

	/**
	 * m_bExcluded records that an excluded input saw a start event while held FSMs were open. It
	 * decides whether later excluded inputs must match an existing context before they are
	 * processed.
	 */
	private boolean		m_bCaptureData				= false;			
	private boolean		m_bExcluded					= false;			
	/**
	 * When set, a start event that matches the FSM already on top of its stack is passed on again
	 * instead of being ignored.
	 */
	private boolean		m_bLastTime					= false;			

	/**
	 * Optional expression. When it is true for an input, the generator drops the FSM it found for
	 * the current sources and treats the context as new.
	 */
	private ExpressionParser m_evaluatorClearPrevious = new ExpressionParser();		
	/**
	 * When set, some steps also stop the inclusive clock of FSMs for the same sources: the
	 * matched-event step, the hierarchy hold, and the holds of categories the input is not routed
	 * to. The clock restarts when the held FSMs are later resumed.
	 */
	private boolean		m_bContextInclHold				= false;			

	// Constructor
	public ProfilerAnalyzer()
	{	
		super();

		// The outputs must exist before the per-channel arrays are sized from getNumOutputs().
		createOutput();
		m_channelDescriptor = new ChannelDescriptor[getNumOutputs()];
		m_outputRecTemplate = new IDataField[getNumOutputs()][];
		m_outputRec = new IDataField[getNumOutputs()][];

		// One offset list per output channel. createOutputChannelDescriptor clears and fills lists
		// 0 and 1.
		for(int i=0;i<getNumOutputs(); i++)
			m_aSeparateCategoryOffsets.add(new ArrayList<Integer> ());
		
		firstTime = false;
		m_accumulatedCount = new ULong(0L);
		
		m_cacheFSM = new HashMap<String,ProfileFSM>();
	}
	
	@Override
	public void onDetached()
	{	
		// Runs the same cleanup as finalize directly. Errors are only printed, so detaching
		// carries on.
		try
		{
			finalize();
		}
	    catch(Throwable t)
	    {
	    	t.printStackTrace();
	    }
	}
	
	@Override
	protected void finalize() throws Throwable 
    {
   		super.finalize();

		reset(); // cleans up remaining FSMs

		// Walks every stack in the default map and in the category maps and removes the FSM
		// listeners.
		Collection<?> mapFSMStacks = m_mappedFSMStack.values();
		Iterator<?> i2 = mapFSMStacks.iterator();

		while(i2.hasNext())
		{
			@SuppressWarnings("unchecked")
			HashMap<ArrayList<String>,Stack<ProfileFSM>> mapFSMStack = (HashMap<ArrayList<String>,Stack<ProfileFSM>>)i2.next();
			Collection<?> fsmStacks = mapFSMStack.values();
			Iterator<?> i3 = fsmStacks.iterator();

			while(i3.hasNext())
			{
				@SuppressWarnings("unchecked")
				Stack<ProfileFSM> fsmStack = (Stack<ProfileFSM>)i3.next();
				Iterator<?> s2 = fsmStack.iterator();

				while(s2.hasNext())
				{
					TimedFSM f = (TimedFSM)s2.next();
					f.removeAllListeners();
				}
			}
		}

		Iterator<?> separateCategory = m_mappedFSMStackSeparateCategory.iterator();

   		while(separateCategory.hasNext())
		{
			@SuppressWarnings("unchecked")
			HashMap<ArrayList<Integer>,HashMap<ArrayList<String>,Stack<ProfileFSM>>> mappedFSMStack = (HashMap<ArrayList<Integer>,HashMap<ArrayList<String>,Stack<ProfileFSM>>>)separateCategory.next();
			
			mapFSMStacks = mappedFSMStack.values();
			i2 = mapFSMStacks.iterator();

			while(i2.hasNext())
			{
				Object f = i2.next();

				@SuppressWarnings("unchecked")
				HashMap<ArrayList<String>,Stack<ProfileFSM>> mapFSMStack = (HashMap<ArrayList<String>,Stack<ProfileFSM>>)f;
				Collection<?> fsmStacks = mapFSMStack.values();
				Iterator<?> i3 = fsmStacks.iterator();

				while(i3.hasNext())
				{
					@SuppressWarnings("unchecked")
					Stack<ProfileFSM> fsmStack = (Stack<ProfileFSM>)i3.next();
					Iterator<?> s2 = fsmStack.iterator();

					while(s2.hasNext())
					{
						TimedFSM fsm = (TimedFSM)s2.next();
						fsm.removeAllListeners();
					}
				}
			}
		}
    	
    }

	public int getCountFieldIndex()
	{	return	m_countFieldIndex;
	}

	  // ***************** config file info ******************
    public static Object getConfigFileInfo()
    {	PropertyInfo p = new PropertyInfo(7);
     	return p;
    }

	  // ***************** auxdata field info ******************
    public static Object getAuxdataFieldInfo()
    {	PropertyInfo p = new PropertyInfo(7);
     	return p;
    }
    
	public void setSourceKeyFields( String sSourceFields )
	{
		// Reconfigures only when the value changes, because reconfigure rebuilds the generators,
		// output formats and offsets.
		if ( (m_sSourceFields == null && sSourceFields != null) || !m_sSourceFields.equals(sSourceFields) )
		{
			m_sSourceFields = sSourceFields;
			reconfigure();
		} 
	} 
	
	public String getSourceKeyFields()
	{
		return m_sSourceFields;
	}

	public static Object getSourceKeyFieldsInfo()
	{
        PropertyInfo p = new PropertyInfo(0);
        p.setCategory(SOURCES_CATEGORY);
        return p;
	} 

	public String getCountField()
	{
		return m_countField;
	}

	public void setCountField(String countField)
	{
		// Using a count field turns off the time field in the base class, so processInput sums
		// counts to get the time.
		m_countField = countField;
		super.setTimeField( null );
	}

	public void setTimeField(String timeField)
	{
		super.setTimeField( timeField );
		// Choosing a time field drops the count field; configure then resolves the count index to
		// -1.
		m_countField = null;
	}

	public void setSourceFilterInclude( String sSourceFilterIncludes )
	{
		if ( (m_sSourceFilterIncludes == null && sSourceFilterIncludes != null) || !m_sSourceFilterIncludes.equals(sSourceFilterIncludes) )
		{
			m_sSourceFilterIncludes = sSourceFilterIncludes;
			// Passes false to reconfigure because the include and exclude filters only decide
			// which inputs are processed. They change neither the generators nor the output
			// fields, so the model is not asked to configure the processor again.
			reconfigure(false);
		} 
	} 
	
	public String getSourceFilterInclude()
	{
		return m_sSourceFilterIncludes;
	}

	public static Object getSourceFilterIncludeInfo()
	{
        PropertyInfo p = new PropertyInfo(0);
        p.setCategory(SOURCE_FILTERS_CATEGORY);
        return p;
	} 

	public void setSourceFilterExclude( String sSourceFilterExcludes )
	{
		if ( (m_sSourceFilterExcludes == null && sSourceFilterExcludes != null) || !m_sSourceFilterExcludes.equals(sSourceFilterExcludes) )
		{
			m_sSourceFilterExcludes = sSourceFilterExcludes;
			reconfigure(false);
		} 
	} 
	
	public String getSourceFilterExclude()
	{
		return m_sSourceFilterExcludes;
	}

	public static Object getSourceFilterExcludeInfo()
	{
        PropertyInfo p = new PropertyInfo(0);
        p.setCategory(SOURCE_FILTERS_CATEGORY);
        return p;
	} 

	public void set1_StartProfile( String sStartProfileEvents )
	{
		if ( (m_sStartProfileEvents == null && sStartProfileEvents != null) || !m_sStartProfileEvents.equals(sStartProfileEvents) )
		{
			m_sStartProfileEvents = sStartProfileEvents;
			reconfigure();
		} 
	} 
	
	public String get1_StartProfile()
	{
		return m_sStartProfileEvents;
	}

	public static Object get1_StartProfileInfo()
	{
        PropertyInfo p = new PropertyInfo(0);
        p.setCategory(PROFILE_EVENTS_CATEGORY);
        return p;
	} 

	public void set2_HoldExclCount( String sHoldExclEvents )
	{
		if ( (m_sHoldExclEvents == null && sHoldExclEvents != null) || !m_sHoldExclEvents.equals(sHoldExclEvents) )
		{
			m_sHoldExclEvents = sHoldExclEvents;
			reconfigure();
		} 
	} 
	
	public String get2_HoldExclCount()
	{
		return m_sHoldExclEvents;
	}

	public static Object get2_HoldExclCountInfo()
	{
        PropertyInfo p = new PropertyInfo(0);
        p.setCategory(PROFILE_EVENTS_CATEGORY);
        return p;
	} 

	public void set3_ResumeExclCount( String sResumeExclEvents )
	{
		if ( (m_sResumeExclEvents == null && sResumeExclEvents != null) || !m_sResumeExclEvents.equals(sResumeExclEvents) )
		{
			m_sResumeExclEvents = sResumeExclEvents;
			reconfigure();
		} 
	} 
	
	public String get3_ResumeExclCount()
	{
		return m_sResumeExclEvents;
	}

	public static Object get3_ResumeExclCountInfo()
	{
        PropertyInfo p = new PropertyInfo(0);
        p.setCategory(PROFILE_EVENTS_CATEGORY);
        return p;
	} 

	public void set4_EndProfile( String sEndProfileEvents )
	{
		if ( (m_sEndProfileEvents == null && sEndProfileEvents != null) || !m_sEndProfileEvents.equals(sEndProfileEvents) )
		{
			m_sEndProfileEvents = sEndProfileEvents;
			reconfigure();
		} 
	} 
	
	public String get4_EndProfile()
	{
		return m_sEndProfileEvents;
	}

	public static Object get4_EndProfileInfo()
	{
        PropertyInfo p = new PropertyInfo(0);
        p.setCategory(PROFILE_EVENTS_CATEGORY);
        return p;
	} 

	public void setIndividualProfile( boolean bIndividualProfile )
	{
		if ( ( m_bIndividualProfile != bIndividualProfile ) )
		{
			m_bIndividualProfile = bIndividualProfile;
			reconfigure();
		} 
	} 
	
	public boolean getIndividualProfile()
	{
		return m_bIndividualProfile;
	}

	public static Object getIndividualProfileInfo()
	{
        PropertyInfo p = new PropertyInfo(3);
        p.setCategory(PROFILE_OPTIONS_CATEGORY);
        return p;
	} 

	public void setHierarchalProfile( boolean bHierarchalProfile )
	{
		if ( ( m_bHierarchalProfile != bHierarchalProfile ) )
		{
			m_bHierarchalProfile = bHierarchalProfile;
			reconfigure();
		} 
	} 
	
	public boolean getHierarchalProfile()
	{
		return m_bHierarchalProfile;
	}

	public static Object getHierarchalProfileInfo()
	{
        PropertyInfo p = new PropertyInfo(3);
        p.setCategory(PROFILE_OPTIONS_CATEGORY);
        return p;
	} 

	public void setExclusiveProfile( boolean bExclusiveProfile )
	{
		if ( ( m_bExclusiveProfile != bExclusiveProfile ) )
		{
			m_bExclusiveProfile = bExclusiveProfile;
			reconfigure();
		} 
	} 
	
	public boolean getExclusiveProfile()
	{
		return m_bExclusiveProfile;
	}

	public static Object getExclusiveProfileInfo()
	{
        PropertyInfo p = new PropertyInfo(3);
        p.setCategory(PROFILE_OPTIONS_CATEGORY);
        return p;
	} 

	public void setSeparateCategoryFilters( String sSeparateCategoryFilters )
	{
		if ( (m_sSeparateCategoryFilters == null && sSeparateCategoryFilters != null) || !m_sSeparateCategoryFilters.equals(sSeparateCategoryFilters) )
		{
			m_sSeparateCategoryFilters = sSeparateCategoryFilters;
			reconfigure();
		} 
	} 
	
	public String getSeparateCategoryFilters()
	{
		return m_sSeparateCategoryFilters;
	}

	public static Object getSeparateCategoryFiltersInfo()
	{
        PropertyInfo p = new PropertyInfo(0);
        p.setCategory(PROFILE_OPTIONS_CATEGORY);
        return p;
	} 

	public void setSeparateCategoryNames( String sSeparateCategoryNames )
	{
		if ( (m_sSeparateCategoryNames == null && sSeparateCategoryNames != null) || !m_sSeparateCategoryNames.equals(sSeparateCategoryNames) )
		{
			m_sSeparateCategoryNames = sSeparateCategoryNames;
			reconfigure();
		} 
	} 
	
	public String getSeparateCategoryNames()
	{
		return m_sSeparateCategoryNames;
	}

	public static Object getSeparateCategoryNamesInfo()
	{
        PropertyInfo p = new PropertyInfo(0);
        p.setCategory(PROFILE_OPTIONS_CATEGORY);
        return p;
	} 


	public void setCaptureDataForProfileResults( boolean bCaptureData )
	{
		if ( ( m_bCaptureData != bCaptureData ) )
		{
			m_bCaptureData = bCaptureData;
			reconfigure();
		} 
	} 
	
	public boolean getCaptureDataForProfileResults()
	{
		return m_bCaptureData;
	}

	public static Object getCaptureDataForProfileResultsInfo()
	{
        PropertyInfo p = new PropertyInfo(3);
        p.setCategory(PROFILE_OPTIONS_CATEGORY);
        return p;
	} 

	public void setUseLastTimeForSourceStart( boolean bLastTime )
	{
		// Read on each start event in conditionMatched, so no reconfigure is needed.
		m_bLastTime = bLastTime;
	} 
	
	public boolean getUseLastTimeForSourceStart()
	{
		return m_bLastTime;
	}

	public static Object getUseLastTimeForSourceStartInfo()
	{
        PropertyInfo p = new PropertyInfo(3);
        p.setCategory(PROFILE_OPTIONS_CATEGORY);
        return p;
	} 

	public void setClearPreviousExpression(String clearPreviousExpression)
	{
		m_evaluatorClearPrevious.setExpression(clearPreviousExpression);
	}

	public String getClearPreviousExpression()
	{
		return m_evaluatorClearPrevious.getExpression();
	}

	public static Object getClearPreviousExpressionInfo()
	{
		PropertyInfo p = new PropertyInfo(0);
		p.setCategory(PROFILE_OPTIONS_CATEGORY);
		return p;
	}
	
	public void setContextInclusiveHold( boolean bContextInclHold )
	{
		// Read directly in processInput, so no reconfigure is needed.
		m_bContextInclHold = bContextInclHold;
	}
	
	public boolean getContextInclusiveHold()
	{
		return m_bContextInclHold;
	}

	public static Object getContextInclusiveHoldInfo()
	{
        PropertyInfo p = new PropertyInfo(3);
        p.setCategory(PROFILE_OPTIONS_CATEGORY);
        return p;
	} 

	// Main analyzing method
    public void processInput(IDataField[] data)
    {
        super.processInput(data);
        boolean bExit = false;
        boolean bNested = false;
        // Cleared here so that sendOutput(null) at the end can tell whether this input produced
        // any record.
        m_bSent = false;

        // Nothing to do when neither channel 0 nor channel 1 has a consumer.
        if ( outputs.get(0).getInput() == null && outputs.get(1).getInput() == null )
            return;
        int nTimeFieldIndex = getTimeFieldIndex();
        // Without a count field or a time field no duration can be measured.
        if ( m_countFieldIndex < 0 && nTimeFieldIndex < 0 )
            return;
        
        Numeric nTime = null;
        // In count mode the time is the running total of the count field; counts of 5 then 3 stamp
        // the inputs 5 and 8. nTime refers to m_accumulatedCount itself, so its value moves on
        // with the next input.
        if ( m_countFieldIndex >= 0 )
		{	Numeric nCount = (Numeric)data[m_countFieldIndex];
			if ( !nCount.isValidNumber() )
			{	Logger.warn("Invalid count field.", getName());
				return;
			}
			m_accumulatedCount.setLong( m_accumulatedCount.longValue() + nCount.longValue() );
			nTime = m_accumulatedCount;
		}
        else
        {
        	nTime = (Numeric)data[nTimeFieldIndex];
        	if ( !nTime.isValidNumber() )
        	{	Logger.warn("Invalid time field.", getName());
        		return;
        	}
        }

        // Each generator array is handled on its own. Filters, the context update, event matching
        // and the hierarchy passes all run once per array.
        for ( ProfileEventGen[] aProfileEventGen : m_aProfileEventGenerators )
        {
        	// source filter include/exclude can use this field as well as any secondary sources that are missing for the field below.
            Integer[] anSourceFieldPositions = aProfileEventGen[0].getSourceFieldPositions();
            // Include is true only when some non-empty include filter at one of this array's
            // source positions yields a valid true flag. Positions beyond the filter list have no
            // filter.
            boolean evaluationInclude = false;
            for ( Integer nSourceFieldPosition : anSourceFieldPositions )
            {
            	ExpressionParser evaluatorSourceFilterIncludes = null;
            	if ( nSourceFieldPosition < m_aEvaluatorSourceFilterIncludes.size() )
            		evaluatorSourceFilterIncludes = m_aEvaluatorSourceFilterIncludes.get( nSourceFieldPosition );
                if ( evaluatorSourceFilterIncludes != null && evaluatorSourceFilterIncludes.getExpression().length() > 0)
                {
                	BooleanFlag evaluation;
                        	evaluation = (BooleanFlag) evaluatorSourceFilterIncludes.evaluate(data);
                	evaluationInclude |= (evaluation != null && evaluation.isValid () && evaluation.getFlag () == true);
                }
            }

            // Exclude is built the same way from the exclude filters. Only exclude-without-include
            // changes the flow below.
            boolean evaluationExclude = false;
            for ( Integer nSourceFieldPosition : anSourceFieldPositions )
            {
            	ExpressionParser evaluatorSourceFilterExcludes = null;
            	if ( nSourceFieldPosition < m_aEvaluatorSourceFilterExcludes.size() )
            		evaluatorSourceFilterExcludes = m_aEvaluatorSourceFilterExcludes.get( nSourceFieldPosition );
                if ( evaluatorSourceFilterExcludes != null )
                {
                    if (evaluatorSourceFilterExcludes.getExpression().length() > 0) {
                        BooleanFlag evaluation;
                        evaluation = (BooleanFlag) evaluatorSourceFilterExcludes.evaluate(data);
                        evaluationExclude |= (evaluation != null && evaluation.isValid () && evaluation.getFlag () == true);
                    }
                }
            }

            ArrayList<Integer> anSourceFieldIndex = aProfileEventGen[0].getSourceFieldIndexes();
            // aSource is the generator's own buffer of source values. Until the update loop below,
            // it still holds the previous input's values.
            IDataField[] aSource = aProfileEventGen[0].getLastSources();

        	// while the input is excluded, put all fsms of these sources into the hold state
    		if ( !evaluationInclude && evaluationExclude )
    		{
    			// An excluded input holds every FSM for these sources, in the default map and in
    			// every category map, without stopping their inclusive clocks.
    			m_nMappedFSMStack = -1;
    			boolean bFound = holdFSMs( anSourceFieldIndex, null, nTime, false );
    			
    			for ( int i=0;i<m_aEvaluatorSeparateCategoryFilters.size();i++ )
    			{	m_nMappedFSMStack = i;
    				bFound |= holdFSMs( anSourceFieldIndex, null, nTime, false );
    			}
    			
    			// bFound is true only if some held FSM was not itself created as excluded.
    			if ( bFound )
    			{
        			if ( aProfileEventGen[START_PROFILE_EVENT].evaluate(data) ) // when held fsms are not terminated then those context are included
        			{
        				m_bExcluded = true;
        				continue;
        			}
    			
        			if ( m_bExcluded ) // we only need to terminate fsms if earlier we had some included in the results
        			{	m_nMappedFSMStack = -1; // ensure that the included contexts don't exit
        				// Searches the default map, top down, for an FSM whose names equal the
        				// stored source values. If there is none the input is skipped for this
        				// array; otherwise it goes on as an excluded, nested input.
        				ArrayList<Stack<ProfileFSM>> aFSMStacks = getFSMStacks(anSourceFieldIndex,null);
        				boolean bContinue = true;
        				
        				for ( Stack<ProfileFSM> fsmStack : aFSMStacks )
        				{
        					for ( int index=fsmStack.size()-1;index>=0;index-- )
        					{	ProfileFSM fsm = fsmStack.get( index );
        						int j = 0;
        						boolean bMatchFound = true;
        						for( String name : fsm.getNames() )
        						{
        							if ( !name.equals( aSource[j].toString() ) )
        							{	bMatchFound = false;
        								break;
        							}
        							j++;
        						}

	        					if ( bMatchFound )
	        					{	bContinue = false;
	        						break;
	        					}
        					}
    						if ( !bContinue ) 
    							break;
        				}
        				if ( bContinue )
        					continue;
        			}
    			}
    		}

            // null leading context fields reuse the previous value; a null last context field skips this input for these sources
    		boolean bIsNull = false;
    		// A negative index means a source field name was not found in the input format.
    		// Processing of this input then stops for every remaining array.
    		for ( int j=0;j<anSourceFieldIndex.size(); j++ )
        	{
        		if ( anSourceFieldIndex.get(j) < 0 )
        		{	Logger.warn("Invalid source field.", getName());
        			return;
        		}

        		// Reset for each field, so after the loop it reflects only the last field.
        		bIsNull = false;
        		IDataField dataField = data[anSourceFieldIndex.get(j)];
        		if ( dataField instanceof Label )
        		{
        			Label lSource = (Label)dataField;
        			if ( !lSource.isValid() )
        				bIsNull = true;
        		}
        		else if ( dataField instanceof Numeric )
        		{
        			Numeric nSource = (Numeric)dataField;
                    if (!nSource.isValidNumber ())
        				bIsNull = true;
        		}

        		// The last field is stored by reference. Only the leading fields, which form the
        		// stack key, are cloned.
        		if ( j == anSourceFieldIndex.size()-1 )
        			aSource[j] = dataField;
        		else
        		{
        			if ( !bIsNull || aSource[j] == null ) // make a copy since the data input fields will be resued n the next time period
        				aSource[j] = (IDataField)dataField.clone();
        			else // when we get a null and we have a previous entry then use the previous entry so each field of the context is not missed by the callers
        			{
        				// Writing the previous value back into data lets later filters and
        				// expressions see a complete context. With sources (task, func), an input
        				// with an invalid task and func 'f' is treated as belonging to the last
        				// task seen.
        				if ( bIsNull )
        					data[anSourceFieldIndex.get(j)] = (IDataField)aSource[j].clone();
        			}
        		}
        	}

			if ( bIsNull )
				continue; // the last context field must not be null otherwise this input is skipped for these sources

    		// handle separates categories
			int nChosenMappedFSMStack = -1;
    		// The first category filter that is true wins and later filters are not evaluated. If
    		// none matches, nChosenMappedFSMStack stays -1, which selects the default map.
    		for ( int i=0;i<m_aEvaluatorSeparateCategoryFilters.size(); i++ )
    		{
    			boolean evaluationSourceFilterSeparates = false;
            	ExpressionParser evaluatorSourceFilterSeparates = m_aEvaluatorSeparateCategoryFilters.get( i );
                if ( evaluatorSourceFilterSeparates != null && evaluatorSourceFilterSeparates.getExpression().length() > 0 )
                {
                	BooleanFlag evaluation;
            		evaluation = (BooleanFlag) evaluatorSourceFilterSeparates.evaluate(data);
                    evaluationSourceFilterSeparates = (evaluation.isValid () && evaluation.getFlag () == true);
                }
                
                if ( evaluationSourceFilterSeparates )
                {	nChosenMappedFSMStack = i;
                	break;
                }
    		}


            m_nMappedFSMStack = -1; // start with the non-separated category
            
            // In every map except the chosen one, the FSMs for these sources are held with their
            // inclusive clocks stopped. In the chosen map, held FSMs get their inclusive clocks
            // restarted. Inclusive time therefore counts only while inputs are routed to a
            // context's category.
            if ( m_nMappedFSMStack != nChosenMappedFSMStack )
            	holdFSMs( anSourceFieldIndex, null, nTime, true  );
            else
            	resumeInclusiveFSMs( anSourceFieldIndex, null, nTime );

    		for ( int i=0;i<m_aEvaluatorSeparateCategoryFilters.size(); i++ )
    		{
    			m_nMappedFSMStack = i;
    			if ( m_nMappedFSMStack != nChosenMappedFSMStack )
    				holdFSMs( anSourceFieldIndex, null, nTime, true );
    			else
    				resumeInclusiveFSMs( anSourceFieldIndex, null, nTime );
    		}
    		
    		// From here on, getFSMStack, createFSM and the hierarchy passes use the chosen
    		// category.
    		m_nMappedFSMStack = nChosenMappedFSMStack;

    		// process events - first get the fsm stack or use the active FSM
            ProfileFSM activeFSM = null;
            Stack<ProfileFSM> fsmStack = null;
            
            // The stack is chosen by the leading source values. With sources (task, func) and task
            // 'A', the stack keyed ['A'] is shared by every func of that task.
            fsmStack = getFSMStack(anSourceFieldIndex, aSource);
    		if ( aProfileEventGen[END_PROFILE_EVENT].getStackAnalysis() && aProfileEventGen[END_PROFILE_EVENT].evaluate(data) )
                terminateFSMs( fsmStack, null, nTime, false );
            
            // Slots are tried in order START, RESUME, HOLD, END, and conditionMatched may itself
            // create, hold or end FSMs. The first slot that returns true drives the event below;
            // the END slot also reaches that block when nothing matched.
            for ( int i=0;i<aProfileEventGen.length; i++ )
            {
            	ProfileEventGen egen = aProfileEventGen[i];
                if ( egen != null )
                {
                	bNested = !evaluationInclude && evaluationExclude;
                	bExit = egen.conditionMatched( data, fsmStack, aSource, bNested );
                	
	                if ( bExit || i == aProfileEventGen.length-1 )
	                {	
	                	if ( m_bContextInclHold )
	                	{
		                	// for context (fsms on the same stack) inclusive, expect a start event to resume the execution
		                	resumeInclusiveFSMs( anSourceFieldIndex, null, nTime );
	                	}
	                	
		                if ( egen.getStackAnalysis() ) // in stack analysis use the current fsm since there may not any current one in the egen
		                {	
		                	activeFSM = getCurrentFSM(fsmStack);
		                }
		                else
		                	activeFSM = egen.getActiveFSM();

                        // When no FSM is active, one is created and marked as started late,
                        // pushed, and started at the current time before the slot's event is
                        // applied.
                        if( activeFSM == null )
                        {
                            activeFSM = createFSM(data, fsmStack,  egen, aSource);
                            activeFSM.setStartedLate(true);
                            activeFSM.setExcluded (bNested);
                            addFSM( fsmStack,  activeFSM );

                            activeFSM.event( START_PROFILE_EVENT, nTime );
                            activeFSM.setTimeStamp( nTime.longValue(), 0 );
                        }

	                	// in the case that there is no event value then a general execution profile event was set and 
	                	// only exit condition was processed so only enter execution or enter executing state for each occurrence
	                	// the exit conditions occur for each processEvent() on the fsm
                        activeFSM.event( egen.getEventValue(), nTime );
                        activeFSM.setTimeStamp( nTime.longValue(), 0 );
                        
                        // A completed FSM is written out, and a self-terminating one is removed.
                        // The enclosing context then becomes the top of the stack and resumes at
                        // the same time.
                        if (activeFSM.isCompleted())
                        {
                            sendOutput( activeFSM );

                            if ( activeFSM.isSelfterminate() )
                                terminateFSM( fsmStack,  activeFSM );
                            
                            // for stack or context configuration, go to the new current fsm and resume execution
		                	ProfileFSM fsm = getCurrentFSM(fsmStack);
	                        if ( fsm != null)
	                        {	fsm.event(RESUME_EXCL_EVENT, nTime);
	                        	fsm.setTimeStamp( nTime.longValue(), 0 );
	                        }
                        }
	                    
	                	// Only one slot acts per input and array.
	                	break;
	                }
                }
            }
            
            // Hierarchy hold pass: for a hierarchy array, the HOLD expressions of the shallower
            // levels are checked against every FSM of these sources that is not yet held (state
            // 2), and a true level holds that FSM.
            if (aProfileEventGen[HOLD_EXCL_EVENT] != null && !activeFSM.isCompleted() )
        	{
            	ArrayList<ExpressionParser> aHierarchyEvaluator = aProfileEventGen[HOLD_EXCL_EVENT].getHierarchyEvaluators();
        		
            	if ( aHierarchyEvaluator != null && aHierarchyEvaluator.size() > 0 )
            	{
            		// A copy is walked because holdFSMs calls getFSMStacks, which clears and
            		// refills the shared list being iterated.
            		ArrayList<Stack<ProfileFSM>> aFSMStacks = new ArrayList<Stack<ProfileFSM>>( getFSMStacks( anSourceFieldIndex, null ) );
        			for ( Stack<ProfileFSM> fsmStackToHold : aFSMStacks )
        			{
    		            for ( ProfileFSM fsm : fsmStackToHold )
        				{
    		            	// skip fsms that are already in the hold state
    		            	if ( fsm.getCurrState () != 2 )
    		            	{
	        					// Levels are checked from the deepest down; evaluator i
	        					// substitutes the FSM's name at level i for <source>.
	        					for ( int i=aHierarchyEvaluator.size()-1;i>=0;i-- )
	        					{
	        		                BooleanFlag evaluation;
	        		                boolean bEvaluationCompare = false;
	        		                
	        		                ExpressionParser hierarchyEvaluator = aHierarchyEvaluator.get(i);
	        		                if ( hierarchyEvaluator != null && hierarchyEvaluator.getExpression().length() > 0)
	        		                {
			        					// evaluate once for each source field
	        		                	String oldExpression = null;
	        		                	
	        		                	// The substituted expression is parsed and evaluated, then
	        		                	// the original text is restored so the next FSM gets its
	        		                	// own substitution. Backslashes and dollar signs are
	        		                	// escaped because replaceAll treats them specially in a
	        		                	// replacement.
	        		                	if ( hierarchyEvaluator.getExpression().indexOf( SOURCE_FIELD_VALUE ) >= 0 )
			        					{
	        		                		oldExpression = hierarchyEvaluator.getExpression();
	        		                		
				    	            		if ( fsm != null )
				        		            {	String expression = hierarchyEvaluator.getExpression();
				        						String replace = fsm.getNames()[i];
				        						replace = replace.replace ("\\" , "\\\\");
				                                replace = replace.replace ("$" , "\\$");
				        		            	expression = expression.replaceAll( SOURCE_FIELD_VALUE  , "\"" + replace + "\"" );
				        		            	hierarchyEvaluator.setExpression( expression );
				        		            }
				        		            else
				        		            {
				        		            	hierarchyEvaluator.setExpression( "false" );
				        		            }

				        		            try
				        		            {
				        		                hierarchyEvaluator.parseExpression( m_inputFmt, model);
				        					}
				        					catch (ParseException e)
				        					{
				        						Logger.error("Invalid profile event expression", e);
				        					}
			        					}
	        		                	
	        		                	evaluation = (BooleanFlag) hierarchyEvaluator.evaluate(data);
	                            		bEvaluationCompare = (evaluation != null && evaluation.isValid () && evaluation.getFlag () == true);
	                            		
	                            		if ( oldExpression != null )
		               		            {
		               		            	hierarchyEvaluator.setExpression( oldExpression );
		               		            }
	        		                }
            		                
	        						// A true level holds this FSM. With context inclusive hold,
	        						// all FSMs of these sources first have their inclusive clocks
	        						// stopped.
	        						if ( bEvaluationCompare )
	        						{
	        							if ( m_bContextInclHold )
	        								holdFSMs( anSourceFieldIndex, null, nTime, true );

	                					fsm.event(HOLD_EXCL_EVENT, nTime);
	                					fsm.setTimeStamp( nTime.longValue(), 0 );
	        						}
	        					}
    		            	}
        				}
        			}
            	}
        	}
            
	        // Hierarchy end pass: if a shallower level's END expression is true for an FSM, every
	        // FSM on that FSM's stack is ended and reported.
	        if (aProfileEventGen[END_PROFILE_EVENT] != null)
	    	{
	        	ArrayList<ExpressionParser> aHierarchyEvaluator = aProfileEventGen[END_PROFILE_EVENT].getHierarchyEvaluators();
	    		
	        	if ( aHierarchyEvaluator != null && aHierarchyEvaluator.size() > 0 )
	        	{
	        		ArrayList<Stack<ProfileFSM>> aFSMStacks = getFSMStacks( anSourceFieldIndex, null );
	    			for ( Stack<ProfileFSM> fsmStackToTerminate : aFSMStacks )
	    			{
				        // The stack is copied because terminateFSMs removes FSMs from it during
				        // the walk.
				        for ( ProfileFSM fsm : new ArrayList<ProfileFSM>( fsmStackToTerminate ) )
    					{
				        	for ( int i=aHierarchyEvaluator.size()-1;i>=0;i-- )
        					{
        		                BooleanFlag evaluation;
        		                boolean bEvaluationCompare = false;

        		                ExpressionParser hierarchyEvaluator = aHierarchyEvaluator.get(i);
        		                if ( hierarchyEvaluator != null && hierarchyEvaluator.getExpression().length() > 0)
        		                {
		        					// evaluate once for each source field
        		                	String oldExpression = null;

        		                	if ( hierarchyEvaluator.getExpression().indexOf( SOURCE_FIELD_VALUE ) >= 0 )
		        					{
			    	            		oldExpression = hierarchyEvaluator.getExpression();
        		                		
			    	            		if ( activeFSM != null )
			        		            {	String expression = hierarchyEvaluator.getExpression();
			        						String replace = fsm.getNames()[i];
			        						replace = replace.replace ("\\" , "\\\\");
			                                replace = replace.replace ("$" , "\\$");
			        		            	expression = expression.replaceAll( SOURCE_FIELD_VALUE  , "\"" + replace + "\"" );
			        		            	hierarchyEvaluator.setExpression( expression );
			        		            }
			        		            else
			        		            {
			        		            	hierarchyEvaluator.setExpression( "false" );
			        		            }

			        		            try
			        		            {
			        		                hierarchyEvaluator.parseExpression( m_inputFmt, model);
			        					}
			        					catch (ParseException e)
			        					{
			        						Logger.error("Invalid profile event expression", e);
			        					}
		        					}
        		                	
        		                	evaluation = (BooleanFlag) hierarchyEvaluator.evaluate(data);
                            		bEvaluationCompare = (evaluation != null && evaluation.isValid () && evaluation.getFlag () == true);

                            		if ( oldExpression != null )
		               		            {
		               		            	hierarchyEvaluator.setExpression( oldExpression );
		               		            }
        		                }
						        
        						if ( bEvaluationCompare )
        						{	
        							// terminate all fsms on this stack
        	                        terminateFSMs( fsmStackToTerminate, null, nTime, false ); 
        						}
        					}
				        }
				    }
				}
			}
        }

        // Passes an empty input downstream only if no profile record was sent during this input.
        sendOutput(null);
    }

	private void sendOutput(ProfileFSM fsm)
	{
		// With an FSM, its block is written into each connected channel's record and sent. With
		// null, an empty input is forwarded unless a record already went out for this input.
		if (fsm != null)
		{
			// copy the output record template into all output channels
			m_bSent = true;
			// Copying the template resets every field, so the blocks of other generators in the
			// same record carry template values and not stale results.
			for (int j=0;j<m_outputRecTemplate.length; j++ )
			{	if ( outputs.get(j).getInput() != null )
				{
			        for (int i = 0; i < m_outputRecTemplate[j].length; i++)
			        	m_outputRec[j][i].copy(m_outputRecTemplate[j][i]);
				}
			}

			((Label)m_outputRec[1][0]).setText(fsm.getProfileSource());
			
			for (int j=0;j<m_outputRecTemplate.length;j++)
			{	if ( outputs.get(j).getInput() != null )
				{
					// The FSM's own offset for this channel places its fields in its generator's
					// and category's block. They are written in the order the descriptor declares
					// them. Partial is given 1 when ended early, -1 when started late, else 0;
					// Depth is the last ID.
					int i = fsm.getOutputOffset(j);
					
					((UInteger)m_outputRec[j][i++]).setInteger(fsm.isEndedEarly() ? 1 : (fsm.isStartedLate() ? -1: 0));
					((Label)m_outputRec[j][i++]).setText(fsm.getName());
					((ULong)m_outputRec[j][i++]).setLong(fsm.getIDs()[fsm.getIDs().length-1]);
			        ((ULong) m_outputRec[j][i++]).setLong( fsm.getInclusiveCount() );
					// Present only when exclusive profiling is on, matching the descriptor.
					if (m_bExclusiveProfile)
						((ULong) m_outputRec[j][i++]).setLong( fsm.getExclusiveCount() );
					
					// Start and End times are the getLoTime values of the timestamps stored at the
					// START and END indexes.
					ArrayList<MultiHomoFSM.TimeStamp> aTS = fsm.getTimeStamps();
					((ULong) m_outputRec[j][i++]).setLong(aTS.get(START_PROFILE_EVENT).getLoTime());
					((ULong) m_outputRec[j][i++]).setLong(aTS.get(END_PROFILE_EVENT).getLoTime());
					
					// Captured data starts at the output field named like the input's first field,
					// because the layout appends all input fields after the profile blocks.
					if (m_bCaptureData)
					{
						IDataField[] data = fsm.getData();
	        			try
	        			{	i = outputs.get(j).getFormat().findField(m_inputFmt.fieldName(0));
	        				
	        				for( int k=0; k < data.length; k++ )
	        		        {	m_outputRec[j][i++].copy(data[k]);
	        		        }

	        			}
	        			catch (NoSuchFieldException e)
	        			{
	        				e.printStackTrace();
	        			}
					}
					((PassthruDataProcessor.PassthruOutput)outputs.get(j)).sendInput(m_outputRec[j]);
				}
			}
		}
		else
		{	if ( m_bSent )
				return;
			
			for (int j=0;j<m_outputRecTemplate.length;j++)
			{	if ( outputs.get(j).getInput() != null )
					((PassthruDataProcessor.PassthruOutput)outputs.get(j)).sendInput(null);
			}
		}
	}

	/**
	 * Ends every open context early at the time of its stack's top FSM. Partial results are
	 * reported with the ended-early flag, and the FSMs stay on their stacks.
	 */
	private void processDiscontinuty( HashMap<ArrayList<Integer>,HashMap<ArrayList<String>,Stack<ProfileFSM>>> mappedFSMStack )
	{
		Collection<?> mapFSMStacks = mappedFSMStack.values();
		Iterator<?> i = mapFSMStacks.iterator();

		while(i.hasNext())
		{
			Object f = i.next();

			@SuppressWarnings("unchecked")
			HashMap<ArrayList<String>,Stack<ProfileFSM>> mapFSMStack = (HashMap<ArrayList<String>,Stack<ProfileFSM>>)f;
			Collection<?> fsmStacks = mapFSMStack.values();
			Iterator<?> i2 = fsmStacks.iterator();

			while(i2.hasNext())
			{
				@SuppressWarnings("unchecked")
				Stack<ProfileFSM> fsmStack = (Stack<ProfileFSM>)i2.next();
				
				ProfileFSM currentFSM = getCurrentFSM(fsmStack);
				
				if ( currentFSM != null )
				{
					Numeric nTime = new ULong( currentFSM.getLoTimeStamp() );
					terminateFSMs( fsmStack, null, nTime, true );
				}
			}
		}
	}
	
	@Override
	public void processDiscontinuity(String msg)
	{
		// Flushes the default map and every category map, then drops the category maps and their
		// FSMs before the base class handles the discontinuity.
		processDiscontinuty( m_mappedFSMStack );
		
		Iterator<?> separateCategory = m_mappedFSMStackSeparateCategory.iterator();

   		while(separateCategory.hasNext())
		{
			@SuppressWarnings("unchecked")
			HashMap<ArrayList<Integer>,HashMap<ArrayList<String>,Stack<ProfileFSM>>> mappedFSMStack = (HashMap<ArrayList<Integer>,HashMap<ArrayList<String>,Stack<ProfileFSM>>>)separateCategory.next();
			
			processDiscontinuty( mappedFSMStack );
		}
		
		m_mappedFSMStackSeparateCategory.clear ();
		
		super.processDiscontinuity( msg );
	}

    @Override
    public void configure(DataModel dm) throws DataModel.ConfigurationException
    {
    }

	// Implementation of the configure method for IChannelDescriptor
    @Override
	public void configure(IChannelDescriptor fmt) throws DataModel.ConfigurationException
	{
    	// Kept for reconfigure, for the output layout and for reparsing <source> expressions at
    	// run time.
    	m_inputFmt = fmt;

        readFSM( null );
		
        m_aSourceFields.clear();
		// String.split drops trailing empty entries, so 'a,b,' gives two source fields. An empty
		// property still gives one empty entry.
		String[] parts = m_sSourceFields.split( FIELD_DELIMETER );
		for ( String s : parts )
		{
			String token = s.trim();
			m_aSourceFields.add( token );
		}
		
		if ( fmt != null )
	    {
			// A missing or null count field leaves the index at -1, so time then comes from the
			// time field.
			try
			{
	    		m_countFieldIndex = fmt.findField ( m_countField );
	    	}
	    	catch ( NoSuchFieldException e )
	    	{
	    		m_countFieldIndex = -1;
	    	}
	    }
		else
			m_countFieldIndex = -1;
	
		m_aProfileEventGenerators.clear();
		
		String[] stStartProfile = m_sStartProfileEvents.split( FIELD_DELIMETER );
		String[] stHoldExcl = m_sHoldExclEvents.split( FIELD_DELIMETER );
		String[] stResumeExcl = m_sResumeExclEvents.split( FIELD_DELIMETER );
		String[] stEndProfile = m_sEndProfileEvents.split( FIELD_DELIMETER );
		ArrayList<String> asSourceHierarchyField = new ArrayList<String>();
		ArrayList<Integer> anSourceHierarchyFieldPosition= new ArrayList<Integer>();
		ArrayList<String> asHierarchyHoldExcl = new ArrayList<String>();
		ArrayList<String> asHierarchyEndProfile = new ArrayList<String>();
		
        // Empty filter entries are skipped, so category indexes count only non-empty filters. Each
        // filter is parsed against the input format here.
        m_aEvaluatorSeparateCategoryFilters.clear();
		parts = m_sSeparateCategoryFilters.split( FIELD_DELIMETER );
		for ( String s : parts )
		{
			String token = s.trim();
            if ( token.length() == 0 )
            {
            	continue;
            }
            ExpressionParser evaluator = new ExpressionParser();
            evaluator.setExpression( token );
            m_aEvaluatorSeparateCategoryFilters.add( evaluator );

            try
            {
                evaluator.parseExpression( fmt, model );
			}
			catch (ParseException e)
			{
				Logger.error("Invalid source filter separate categories expression", e, getName());
			}
		}

        // Category names keep empty entries. createOutputChannelDescriptor reads them by the
        // filter's index.
        m_aSeparateCategoryNames.clear();
		parts = m_sSeparateCategoryNames.split( FIELD_DELIMETER );
		for ( String s : parts )
		{
			String token = s.trim();
			m_aSeparateCategoryNames.add( token );
		}
		
		// For source position i, the four event expressions come from the same comma position. A
		// missing entry becomes empty, which means no expression for that event.
		for (int i=0;i<m_aSourceFields.size(); i++)
		{
			String tokenStartProfile = i<stStartProfile.length ? stStartProfile[i].trim() : "";
			String tokenHoldExcl = i<stHoldExcl.length ? stHoldExcl[i].trim() : "";
			String tokenResumeExcl = i<stResumeExcl.length ? stResumeExcl[i].trim() : "";
			String tokenEndProfile = i<stEndProfile.length ? stEndProfile[i].trim() : "";

			// Hierarchal mode accumulates the fields seen so far. Level 0 only records its HOLD
			// (when exclusive) and END expressions; each later level i gets an array over fields
			// 0..i.
			if ( m_bHierarchalProfile ) 
			{
				asSourceHierarchyField.add( m_aSourceFields.get(i) );
				anSourceHierarchyFieldPosition.add( i );
				
				if ( i>0 )
				{
					ProfileEventGen[] profileEventGenerators = new ProfileEventGen[4];
					profileEventGenerators[START_PROFILE_EVENT] = new ProfileEventGen( START_PROFILE_EVENT, tokenStartProfile, i, asSourceHierarchyField.toArray( new String[]{} ), anSourceHierarchyFieldPosition.toArray( new Integer[]{} ) );

					if ( m_bExclusiveProfile )
					{
						profileEventGenerators[HOLD_EXCL_EVENT] = new ProfileEventGen( HOLD_EXCL_EVENT, tokenHoldExcl, i, asSourceHierarchyField.toArray( new String[]{} ), anSourceHierarchyFieldPosition.toArray( new Integer[]{} ) );
						// The hierarchy evaluators are set before this level's own expression is
						// appended, so level i sees levels 0..i-1. With fields (task, func, line),
						// the func array gets task's HOLD and END expressions, and the line array
						// gets task's and func's.
						profileEventGenerators[HOLD_EXCL_EVENT].setHierarchyEvaluators( asHierarchyHoldExcl );
						asHierarchyHoldExcl.add( tokenHoldExcl );
						
						profileEventGenerators[RESUME_EXCL_EVENT] = new ProfileEventGen( RESUME_EXCL_EVENT, tokenResumeExcl, i, asSourceHierarchyField.toArray( new String[]{} ), anSourceHierarchyFieldPosition.toArray( new Integer[]{} ) );
					}
					profileEventGenerators[END_PROFILE_EVENT] = new ProfileEventGen( END_PROFILE_EVENT, tokenEndProfile, i, asSourceHierarchyField.toArray( new String[]{} ), anSourceHierarchyFieldPosition.toArray( new Integer[]{} ) );
					profileEventGenerators[END_PROFILE_EVENT].setHierarchyEvaluators( asHierarchyEndProfile );
					asHierarchyEndProfile.add( tokenEndProfile );
					
					// START follows END into stack analysis, so a '<stack>' end expression also
					// makes starts pair by stack position.
					profileEventGenerators[START_PROFILE_EVENT].setStackAnalysis(  profileEventGenerators[END_PROFILE_EVENT].getStackAnalysis() );
					m_aProfileEventGenerators.add( profileEventGenerators );
				}
				else
				{
					if ( m_bExclusiveProfile )
						asHierarchyHoldExcl.add( tokenHoldExcl );
					asHierarchyEndProfile.add( tokenEndProfile );
				}
			}

			// Individual mode adds a one-field array per source position, in addition to any
			// hierarchy array for that position.
			if ( m_bIndividualProfile )
			{
				String[] asSourceField= new String[1];
				Integer[] anSourceFieldPosition= new Integer[1];
				asSourceField[0] = m_aSourceFields.get(i);
				anSourceFieldPosition[0] = i;

				ProfileEventGen[] profileEventGenerators = new ProfileEventGen[4];
				profileEventGenerators[START_PROFILE_EVENT] = new ProfileEventGen( START_PROFILE_EVENT, tokenStartProfile, i, asSourceField, anSourceFieldPosition);
				if ( m_bExclusiveProfile )
				{
					profileEventGenerators[HOLD_EXCL_EVENT] = new ProfileEventGen( HOLD_EXCL_EVENT, tokenHoldExcl, i, asSourceField, anSourceFieldPosition);
					profileEventGenerators[RESUME_EXCL_EVENT] = new ProfileEventGen( RESUME_EXCL_EVENT, tokenResumeExcl, i, asSourceField, anSourceFieldPosition);
				}
				profileEventGenerators[END_PROFILE_EVENT] = new ProfileEventGen( END_PROFILE_EVENT, tokenEndProfile, i, asSourceField, anSourceFieldPosition);
				
				profileEventGenerators[START_PROFILE_EVENT].setStackAnalysis(  profileEventGenerators[END_PROFILE_EVENT].getStackAnalysis() );
				m_aProfileEventGenerators.add( profileEventGenerators );
			}
		}

		// The output layout needs the generator arrays and category filters built above, and it
		// sets each generator's output offset.
		super.configure(fmt);
		createOutputChannelDescriptor();

		// Resolves each slot's source field indexes and parses its expressions against the new
		// format.
		for (MultiHomoFSM.EventGen[] egen : m_aProfileEventGenerators )
		{
            for (int i = 0; i <= END_PROFILE_EVENT; i++)
            {
                if (egen[i] != null)
                    egen[i].mapIndex(fmt);
            }
		}

	    // FSMs still open across a reconfigure stay on their stacks; only their timestamps are
	    // reset.
	    Collection<?> mapFSMStacks = m_mappedFSMStack.values();
	    Iterator<?> i2 = mapFSMStacks.iterator();

	    while(i2.hasNext())
		{
        	@SuppressWarnings("unchecked")
			HashMap<ArrayList<String>,Stack<ProfileFSM>> mapFSMStack = (HashMap<ArrayList<String>,Stack<ProfileFSM>>)i2.next();
	        Collection<?> fsmStacks = mapFSMStack.values();
	        Iterator<?> i3 = fsmStacks.iterator();

	        while(i3.hasNext())
	        {
				@SuppressWarnings("unchecked")
				Stack<ProfileFSM> fsmStack = (Stack<ProfileFSM>)i3.next();
		        Iterator<?> s2 = fsmStack.iterator();

		        while(s2.hasNext())
		        {
	            	TimedFSM fsm = (TimedFSM)s2.next();
	            	
	                fsm.resetTimeStamps();
	            }
	        }
		}

	    Iterator<?> separateCategory = m_mappedFSMStackSeparateCategory.iterator();

   		while(separateCategory.hasNext())
		{
			@SuppressWarnings("unchecked")
			HashMap<ArrayList<Integer>,HashMap<ArrayList<String>,Stack<ProfileFSM>>> mappedFSMStack = (HashMap<ArrayList<Integer>,HashMap<ArrayList<String>,Stack<ProfileFSM>>>)separateCategory.next();
	        
	   		mapFSMStacks = mappedFSMStack.values();
			i2 = mapFSMStacks.iterator();

			while(i2.hasNext())
			{
				@SuppressWarnings("unchecked")
				HashMap<ArrayList<String>,Stack<ProfileFSM>> mapFSMStack = (HashMap<ArrayList<String>,Stack<ProfileFSM>>)i2.next();
				Collection<?> fsmStacks = mapFSMStack.values();
				Iterator<?> i3 = fsmStacks.iterator();
	
				while(i3.hasNext())
				{
					@SuppressWarnings("unchecked")
					Stack<ProfileFSM> fsmStack = (Stack<ProfileFSM>)i3.next();
					Iterator<?> s2 = fsmStack.iterator();
	
					while(s2.hasNext())
					{
		            	TimedFSM fsm = (TimedFSM)s2.next();
		            	
		                fsm.resetTimeStamps();
		            }
				}
			}
		}
	    
		// An evaluator is built for every comma entry, empty ones included, so index n lines up
		// with source position n. Empty entries are not parsed.
		m_aEvaluatorSourceFilterIncludes.clear();
		
		parts = m_sSourceFilterIncludes.split( FIELD_DELIMETER );
		for ( String s : parts )
		{
			String token = s.trim();
			ExpressionParser evaluator = new ExpressionParser();
            evaluator.setExpression( token );
            m_aEvaluatorSourceFilterIncludes.add( evaluator );

			try
			{
				if ( token.length() > 0 )
					evaluator.parseExpression( fmt, model );
			}
			catch (ParseException e)
			{
				Logger.error("Invalid source filter include expression", e, getName());
			}
		}

		m_aEvaluatorSourceFilterExcludes.clear();
		
		parts = m_sSourceFilterExcludes.split( FIELD_DELIMETER );
		for ( String s : parts )
		{
			String token = s.trim();
			ExpressionParser evaluator = new ExpressionParser();
            evaluator.setExpression( token );
            m_aEvaluatorSourceFilterExcludes.add( evaluator );

			try
			{
				if ( token.length() > 0 )
					evaluator.parseExpression( fmt, model );
			}
            catch (ParseException e)
			{
				Logger.error("Invalid source filter exclude expression", e, getName());
			}
		}

        // The clear previous expression is parsed only when it is set.
        if (m_evaluatorClearPrevious.getExpression() != null && m_evaluatorClearPrevious.getExpression().length() > 0)
        {
            try
            {
                m_evaluatorClearPrevious.parseExpression(fmt, model);
            }
            catch (ParseException e)
            {
                Logger.error("Invalid clear previous expression", e, getName());
            }
        }
	}
	

    protected void reconfigure()
    {
        reconfigure(true);
    }

    protected void reconfigure(boolean bRecursive)
    {
        // Before the first configure there is no format, so changes are only stored until
        // configure runs. With bRecursive, the model is then asked to configure this processor
        // again.
        if (m_inputFmt != null)
        {
            try
            {
                configure(m_inputFmt);
                if (bRecursive && model != null)
                    model.configureProcessor(this);
            }
            catch (DataModel.ConfigurationException e)
            {
                Logger.error("Configuration Exception in profile analyzer", e, getName());
            }
        }
    }

    /**
     * Creates the FSM template once; the node is not used.
     * @param node
     */
	protected void readFSM(Element node)
	{
        if ( m_fsmTemplate != null)
        	return;
		
        m_fsmTemplate = new ProfileFSM();
   	}
   	
    /**
     * Event generators are built in configure, so nothing is read here.
     * @param node
     */
	protected void readEventGen(Element node)
	{
	}
   	
    public IDataProcessor getDataProcessor()
    {
        return super.getDataProcessor();
    }

    public int getNumInputs()
    {
        return super.getNumInputs();
    }

    public IDataProcessor.IInput getInput(int nInput)
    {
        return super.getInput(nInput);
    }

    private void reset( HashMap<ArrayList<Integer>,HashMap<ArrayList<String>,Stack<ProfileFSM>>> mappedFSMStack )
    {
        // Clears the excluded flag, ends each open context at its top FSM's last time so its
        // results are sent, logs any FSM that remains, and empties all stacks and tables.
        m_bExcluded = false;
        Collection<?> mapFSMStacks = mappedFSMStack.values();
        Iterator<?> i = mapFSMStacks.iterator();
        
        while(i.hasNext())
        {
			Object f = i.next();

			@SuppressWarnings("unchecked")
			HashMap<ArrayList<String>,Stack<ProfileFSM>> mapFSMStack = (HashMap<ArrayList<String>,Stack<ProfileFSM>>)f;
        	Collection<?> fsmStacks = mapFSMStack.values();
        	Iterator<?> i2 = fsmStacks.iterator();

        	while(i2.hasNext())
	        {
        		@SuppressWarnings("unchecked")
				Stack<ProfileFSM> fsmStack = (Stack<ProfileFSM>)i2.next();

        		if ( fsmStack.size() == 0 )
        			continue;

        		ProfileFSM currentFSM = getCurrentFSM(fsmStack);
        		if ( currentFSM != null )
        		{
        			Numeric nTime = new ULong( currentFSM.getLoTimeStamp() );
        			// Normal termination sends END from the top of the stack down. FSMs still on
        			// the stack afterwards are the ones logged below.
        			terminateFSMs( fsmStack, null, nTime, false );
        		}
        		
        		Iterator<?> s = fsmStack.iterator();
                while(s.hasNext())
                {
                    TimedFSM fsm = (TimedFSM)s.next();

                    Logger.log("FSM: " + fsm.getName () + " doesn't complete the event sequence.", getName());
                }
                fsmStack.clear();
            }

        	mapFSMStack.clear();
        }

        mappedFSMStack.clear();
    }
    
    public void reset()
    {
        // Restarts the count-based clock at zero.
        m_accumulatedCount.setLong( 0L );
    	
        reset( m_mappedFSMStack );

        Iterator<?> separateCategory = m_mappedFSMStackSeparateCategory.iterator();

   		while(separateCategory.hasNext())
		{
			@SuppressWarnings("unchecked")
			HashMap<ArrayList<Integer>,HashMap<ArrayList<String>,Stack<ProfileFSM>>> mappedFSMStack = (HashMap<ArrayList<Integer>,HashMap<ArrayList<String>,Stack<ProfileFSM>>>)separateCategory.next();
	        reset( mappedFSMStack );
		}

        // Category maps are dropped entirely; getFSMStacks recreates them on demand.
        m_mappedFSMStackSeparateCategory.clear();

        // Cached ended FSMs are discarded, so new contexts get fresh objects.
        m_cacheFSM.clear();
        
        super.reset();
    }

    private int createOutputChannelDescriptorForProfileEventGen( int nOutputChannel, ProfileEventGen[] aProfileEventGen, int nOffset, String sName)
    {
		// Appends one block of profile fields to a channel and returns the offset after it; every
		// non-null slot gets nOffset as its block start. With exclusive profiling a block has
		// seven fields, so blocks for two generators start at 0 and 7, returning 7 and then 14.
		boolean bShowNames = false;
		if (aProfileEventGen != null)
		{
			for (ProfileEventGen profileEventGen : aProfileEventGen)
			{
				if (profileEventGen != null)
				{
					profileEventGen.setOutputOffset(nOffset);
				}
			}
		}


    	String[] asSourceFieldNames = null;
    	if( aProfileEventGen!=null )
     	{	asSourceFieldNames = aProfileEventGen[0].getSourceFieldNames();
    		// Field names go into the prefix only for arrays that cover more than one but fewer
    		// than all source fields, joined without separators. With fields (task, func, line),
    		// the (task, func) array gets the prefix 'taskfunc' and the full array gets none.
    		if( asSourceFieldNames.length < m_aSourceFields.size() )
    			bShowNames=true;
    	}
    	
    	String sProfileSourceName=sName;
    	if ( sProfileSourceName.length() > 0 )
    		sProfileSourceName += " ";
		
		if( asSourceFieldNames!=null && asSourceFieldNames.length > 1 && bShowNames )
		{	for (String sSourceFieldName : asSourceFieldNames)
			{
				sProfileSourceName += sSourceFieldName.toString();
			}
		}
		// A non-empty prefix is trimmed and ends in one space, giving names such as 'Cat Partial'.
		if ( sProfileSourceName.length() > 0 )
		{	sProfileSourceName = sProfileSourceName.trim();
			sProfileSourceName += " ";
		}
    	
        m_channelDescriptor[nOutputChannel].addField( sProfileSourceName + PARTIAL_PROFILE_FIELD_NAME, UInteger.class );
        nOffset++;
        m_channelDescriptor[nOutputChannel].addField( sProfileSourceName + SOURCE_FIELD_NAME, Label.class );
        nOffset++;
        m_channelDescriptor[nOutputChannel].addField( sProfileSourceName + STACK_DEPTH_FIELD_NAME, ULong.class );
        nOffset++;
        m_channelDescriptor[nOutputChannel].addField( sProfileSourceName + INCLUSIVE_COUNT_FIELD_NAME, ULong.class );
        nOffset++;
        if (m_bExclusiveProfile)
        {
            m_channelDescriptor[nOutputChannel].addField( sProfileSourceName + EXCLUSIVE_COUNT_FIELD_NAME, ULong.class );
            nOffset++;
        }
        m_channelDescriptor[nOutputChannel].addField(sProfileSourceName + m_fsmTemplate.getStateName(START_PROFILE_EVENT) + " Time", ULong.class);
        nOffset++;
		m_channelDescriptor[nOutputChannel].addField(sProfileSourceName + m_fsmTemplate.getStateName(END_PROFILE_EVENT) + " Time", ULong.class);
		nOffset++;
		
		return( nOffset );
    }
    
	protected void createOutputChannelDescriptor()
	{
		// Without a template no layout can be built, so all descriptors are cleared.
		if ( m_fsmTemplate == null )
		{
			for (int i = 0;i<getNumOutputs();i++ )
				m_channelDescriptor[i] = null;
			return;
		}

		int nOffsetChannel0 = 0;
		int nOffsetChannel1 = 0;

        for (int i = 0; i < getNumOutputs(); i++ )
        {
            m_channelDescriptor[i] = new ChannelDescriptor( getName() );
        }

		// create field for channel 1
		m_channelDescriptor[1].addField("Type", Label.class );
		// Channel 1 starts with a Type label, which sendOutput fills with the FSM's profile
		// source. After it comes a single block that every generator writes into.
		nOffsetChannel1++;

		// create channel 0 value and offset to these for channel 1
		for ( ProfileEventGen[] aProfileEventGen : m_aProfileEventGenerators )
		{
	        nOffsetChannel0 = createOutputChannelDescriptorForProfileEventGen( 0, aProfileEventGen, nOffsetChannel0, "");
		}
		// initial channel 1 offset
		nOffsetChannel1 = createOutputChannelDescriptorForProfileEventGen( 1, null, nOffsetChannel1, "");

		// Category blocks follow the default blocks. With two seven-field generator blocks,
		// channel 0 uses fields 0..13 and channel 1 uses 0..7. Category 0 then starts at 14 on
		// channel 0 and 8 on channel 1, and category 1 at 28 and 15.
		int nSeparatesOffset0 = nOffsetChannel0;
		int nSeparatesOffset1 = nOffsetChannel1;
		nOffsetChannel0 = 0;
		nOffsetChannel1 = 0;
		
		m_aSeparateCategoryOffsets.get(0).clear();
		m_aSeparateCategoryOffsets.get(1).clear();
		
		// now for remaining separate categories
		for ( int j=0;j<m_aEvaluatorSeparateCategoryFilters.size();j++ )
		{
			// set separate category offset
			m_aSeparateCategoryOffsets.get(0).add( j, nSeparatesOffset0+nOffsetChannel0 );
			m_aSeparateCategoryOffsets.get(1).add( j, nSeparatesOffset1+nOffsetChannel1 );
			
			for ( ProfileEventGen[] aProfileEventGen : m_aProfileEventGenerators )
			{
		        nOffsetChannel0 = createOutputChannelDescriptorForProfileEventGen( 0,  aProfileEventGen, nOffsetChannel0, m_aSeparateCategoryNames.get(j));
			}
			// initial channel 1 offset
			nOffsetChannel1 = createOutputChannelDescriptorForProfileEventGen( 1, null, nOffsetChannel1, m_aSeparateCategoryNames.get(j));
		}
		
		// Captured input fields are appended after all profile blocks on each channel, in input
		// order.
		if ( m_bCaptureData )
		{
	        for ( int i=0;i<getNumOutputs();i++ )
	        {
	        	for ( int j=0;j<m_inputFmt.fieldCount();j++ )
	        	{
	                m_channelDescriptor[i].addField( m_inputFmt.fieldName(j), m_inputFmt.fieldType(j) );
	        	}
	        }
		}

		// A channel whose record cannot be built is logged and left without a descriptor.
		for ( int i=0;i<getNumOutputs(); i++ )
		{
            try
            {
    	        m_outputRecTemplate[i] = m_channelDescriptor[i].createRecord();
    	        m_outputRec[i] = m_channelDescriptor[i].createRecord();

    	        ((PassthruDataProcessor.PassthruOutput)getOutput(i)).setFormat(m_channelDescriptor[i]);
            }
            catch (Exception e)
            {
            	Logger.error(e.getMessage (), e, getName());
            	m_channelDescriptor[i] = null;
            }
		}
	}

    protected ProfileFSM createFSM(IDataField[] data, Stack<ProfileFSM> fsmStack, ProfileEventGen egen, IDataField[] aSource)
    {
    	// Names are the current source values as text. IDs are the numeric value when the
    	// generator marks a source as numeric, otherwise the stack size at creation, which
    	// sendOutput reports as Depth; pushing onto a stack that holds two FSMs gives ID 2.
    	String[] names = new String[aSource.length];
		int[] aIDs = new int[aSource.length];
		
		for (int i=0;i<aSource.length;i++)
		{
			names[i] = aSource[i].toString();
			if (egen.isSourcesNumeric()[ i ])
				aIDs[i] = ((Numeric)aSource[i]).intValue ();
			else
				aIDs[i] = fsmStack.size(); // use the stack depth as ID if source is not a number
		}
		
		String name = determineName(names);
		
		// A cached FSM with the same joined name is reused only when it is in state 3; otherwise a
		// new one is built from the template and replaces the cache entry. A reused FSM keeps its
		// names, offsets, profile source and captured data, and is only reset.
		ProfileFSM newFSM = m_cacheFSM.get(name);
		
		if ( newFSM == null || newFSM.getCurrState() != 3 )
		{
			newFSM = new ProfileFSM( m_fsmTemplate );
			newFSM.setNames(names);
			
	        if (m_bCaptureData)
	            newFSM.setData(data);

			// Channel 0 gets the generator's block plus the category start. Channel 1 gets 1
			// (after Type) for the default map, or the category start. In the layout above, the
			// second generator in category 0 gets 7 + 14 = 21 on channel 0 and 8 on channel 1.
			int nSeparatesOffset = 0;
			// pre-compute offsets for the output
			for (int i=0; i<getNumOutputs();i++)
			{
				if ( i==1 )
					nSeparatesOffset = 1;

				if( m_nMappedFSMStack >= 0 )
					nSeparatesOffset = m_aSeparateCategoryOffsets.get(i).get(m_nMappedFSMStack);

				newFSM.setOutputOffset(i, (i==0 ? egen.getOutputOffset() : 0) + nSeparatesOffset);
			}
			
	    	String[] asSourceFieldNames = null;
	    	if( egen!=null )
	    	{	asSourceFieldNames = egen.getSourceFieldNames();
	    	}
	    	
	    	// The profile source is the generator's field names joined without separators;
	    	// sendOutput writes it into channel 1's Type field.
	    	String sProfileSourceName="";
	
			for (String sSourceFieldName : asSourceFieldNames)
			{
				sProfileSourceName += sSourceFieldName.toString();
			}
			
			newFSM.setProfileSource( sProfileSourceName );
	
			m_cacheFSM.put(name, newFSM);
		}
		else
		{
			newFSM.reset();
			newFSM.resetTimeStamps();
		}
		
        // IDs are replaced on reuse as well.
        newFSM.setIDs ( aIDs );

        return newFSM;
   	}

   	protected void addFSM( Stack<ProfileFSM> fsmStack, ProfileFSM fsm )
   	{
   		fsmStack.push( fsm );
   	}

    private HashMap<ArrayList<String>,Stack<ProfileFSM>> getFSMStacks( ArrayList<Integer> aSourceFieldIndexes )
    {
   		// Picks the default map or the category map selected by m_nMappedFSMStack, creating the
   		// category map the first time its index is used. It then returns the table for this index
   		// list, creating an empty one when the key is absent.
   		HashMap<ArrayList<Integer>,HashMap<ArrayList<String>,Stack<ProfileFSM>>> mappedFSMStack = null;
    	
    	if ( m_nMappedFSMStack < 0 )
    		mappedFSMStack = m_mappedFSMStack;
    	else
    	{
    		if ( m_nMappedFSMStack<m_mappedFSMStackSeparateCategory.size() )
    			mappedFSMStack = m_mappedFSMStackSeparateCategory.get( m_nMappedFSMStack );
    		
    		if ( mappedFSMStack == null )
    		{
    			mappedFSMStack = new HashMap<ArrayList<Integer>,HashMap<ArrayList<String>,Stack<ProfileFSM>>>();
    			m_mappedFSMStackSeparateCategory.add( m_nMappedFSMStack, mappedFSMStack );
    		}
    	}
    	
    	if ( mappedFSMStack == null )
    		return null;
    	
        HashMap<ArrayList<String>,Stack<ProfileFSM>> mapFSMStacks = mappedFSMStack.get( aSourceFieldIndexes );

        if (mapFSMStacks == null && ( mapFSMStacks != null || !mappedFSMStack.containsKey( aSourceFieldIndexes ) ) )
        {
			mapFSMStacks = new HashMap<ArrayList<String>,Stack<ProfileFSM>>();
        	
	        mappedFSMStack.put( aSourceFieldIndexes, mapFSMStacks );

	        return( mapFSMStacks );
        }
        
        return( mapFSMStacks );
    }

    /**
     * Shared result list of the public getFSMStacks. Every call clears it, so a caller must copy
     * it before calling anything that lists stacks again.
     */
    private ArrayList<Stack<ProfileFSM>> m_aFSMStacks = new ArrayList<Stack<ProfileFSM>> (); 

    protected ArrayList<Stack<ProfileFSM>> getFSMStacks( ArrayList<Integer> aSourceFieldIndexes, ArrayList<IDataField> aSource )
    {
        HashMap<ArrayList<String>,Stack<ProfileFSM>> mapFSMStacks = getFSMStacks( aSourceFieldIndexes );

        m_aFSMStacks.clear();
        
        if ( mapFSMStacks != null )
        {
        	// With a source list, only stacks whose key starts with those values (ignoring case)
        	// are returned. With null, every stack of these sources is returned.
        	if ( aSource != null )
        	{
        		Set<ArrayList<String>> aKeySource = mapFSMStacks.keySet();
        		for ( ArrayList<String> keySource : aKeySource )
        		{
        			boolean bMatch = true;
        			
        			for (int i=0;i<aSource.size();i++)
        			{
        				if ( !aSource.get(i).toString().equalsIgnoreCase(keySource.get( i )) )
        				{	bMatch = false;
        					break;
        				}
        			}
        			
        			if( bMatch )
        				m_aFSMStacks.add ( mapFSMStacks.get( keySource ) );
        		}
        	}
        	else
        		m_aFSMStacks.addAll ( mapFSMStacks.values() );
        }
        
        return( m_aFSMStacks );
    }

    protected Stack<ProfileFSM> getFSMStack( ArrayList<Integer> aSourceFieldIndexes, IDataField[] aSource )
    {
        HashMap<ArrayList<String>,Stack<ProfileFSM>> mapFSMStacks = getFSMStacks( aSourceFieldIndexes );

        ArrayList<String>sLookup=null;
        
        // A single source field gives a null key, so all its FSMs share one stack; HashMap accepts
        // the null key.
        if ( aSource.length > 1 )
        {
	        sLookup = new ArrayList<String>();
        	
        	// determine lookup string from all but last parts as these determine
        	// the stack.  The last parts are matched to other context fields
	        for ( int i=0;i<aSource.length-1;i++ )
	        {
	        	sLookup.add( aSource[i].toString() );
	        }
        }
        
        // only way to get a null here is if there is only one field
        Stack<ProfileFSM> fsmStack = mapFSMStacks.get( sLookup );

        // An absent key gets a new empty stack, so a stack is always returned for the table given
        // by getFSMStacks.
        if (fsmStack == null && ( fsmStack != null || !mapFSMStacks.containsKey(sLookup)) )
        {	fsmStack = new Stack<ProfileFSM>();
        	
	        mapFSMStacks.put( sLookup, fsmStack );

	        return( fsmStack );
        }
        
        return( fsmStack );
    }

   	protected ProfileFSM getCurrentFSM( Stack<ProfileFSM> fsmStack)
   	{
        ProfileFSM fsm;
        
        // Returns the top without removing it, or null for a null or empty stack.
        if ( fsmStack != null && fsmStack.size() > 0 )
        {
            fsm = fsmStack.peek();
            return( fsm );
        }
        else
        {
            return null;
        }
   	}
   	

	protected ProfileFSM findFsm( Stack<ProfileFSM> fsmStack, ArrayList<Integer> aSourceFieldIndexes, IDataField[] aSource, boolean[] abIsSourceNumeric )
	{
		if ( fsmStack == null)
			return null;
		ProfileFSM fsm = null;
		
		boolean bFound;
		// Scans from the top down and returns the first FSM that matches on every source: by ID
		// for numeric sources, by name ignoring case otherwise. Returns null if none matches.
		for ( int i=fsmStack.size()-1;i>=0;i-- )
		{
			bFound = true;
			
			fsm = fsmStack.get(i);
			
			String[] asFSMNames = fsm.getNames();
			int[] anFSMIDs = fsm.m_anIDs;

			for (int j=0;j<aSourceFieldIndexes.size();j++)
			{
				if( abIsSourceNumeric[j] )
				{
					if ( anFSMIDs[j] != ((Numeric)aSource[j]).intValue() )
					{
						bFound = false;
						break;
					}
				}
				else
				{
					if ( !asFSMNames[j].equalsIgnoreCase(aSource[j].toString()) )
					{
						bFound = false;
						break;
					}
				}
			}
			
			if ( bFound )
				return( fsm );
		}
		
		return( null );
	}
   	
	private boolean holdFSMs(ArrayList<Integer> anSourceFieldIndex, ArrayList<IDataField> aSource, Numeric nTime, boolean bHoldIncl)
	{
		// Holds every FSM of the selected map for these sources and returns true if any of them
		// was not created as excluded. With bHoldIncl the inclusive clock is also stopped, so held
		// time no longer adds to Incl Count.
		boolean bFound = false;

        // hold all matching contexts
        ArrayList<Stack<ProfileFSM>> aFSMStacks = getFSMStacks(anSourceFieldIndex, aSource);

        for (Stack<ProfileFSM> fsmStack : aFSMStacks)
        {
            for (ProfileFSM fsm : fsmStack)
            {
				if ( !fsm.isExcluded () )
					bFound = true;

                fsm.event(HOLD_EXCL_EVENT, nTime);
                fsm.setTimeStamp(nTime.longValue(), 0);
                
                if ( bHoldIncl )
                	fsm.setInclusiveHold( nTime );
            }
        }
		
		return bFound;
	}
	
	private void resumeInclusiveFSMs(ArrayList<Integer> anSourceFieldIndex, ArrayList<IDataField> aSource, Numeric nTime)
	{	
        // Only FSMs that are held and whose inclusive clock was stopped by setInclusiveHold are
        // affected.
        ArrayList<Stack<ProfileFSM>> aFSMStacks = getFSMStacks(anSourceFieldIndex, aSource);

        for (Stack<ProfileFSM> fsmStack : aFSMStacks)
        {
            for (ProfileFSM fsm : fsmStack)
            {
            	// restart the inclusive clock of held fsms whose clock is stopped
            	if ( fsm.getCurrState() == 2 && fsm.m_tEnter < 0 )
            	{
                    fsm.setTimeStamp(nTime.longValue(), 0);
                    fsm.setInclusiveResume( nTime );
            	}
            }
        }
	}
	
	private void removeFsm( Stack<ProfileFSM> fsmStack, ProfileFSM fsm)
	{
		// Pops when the FSM is on top; otherwise removes it from inside the stack.
		if ( fsmStack.size() > 0 && fsmStack.peek() == fsm )
			fsmStack.pop();
		else
			fsmStack.remove( fsm );
	}
	
   	protected void terminateFSMs( Stack<ProfileFSM> activeFSMStack, ProfileFSM activeFSM, Numeric nTime, boolean bEarlyExit )
   	{
        // Normal mode sends END to the top FSM and repeats until activeFSM (or, for null, nothing)
        // is on top, relying on completed self-terminating FSMs being removed. Early mode walks
        // every FSM from the top down without removing any.
        ProfileFSM currentFSM = null;
        
        int index = activeFSMStack.size();
        while( (!bEarlyExit && (currentFSM = getCurrentFSM( activeFSMStack )) != activeFSM) ||
        		(bEarlyExit && index > 0) )
        {
	            if (bEarlyExit)
	            {
	        		index--;
                    currentFSM = activeFSMStack.get(index);
	            }
	        	// on early exit, make the fsm pass through hold and resume so its counts are taken
	        	if (!bEarlyExit)
	        	{	currentFSM.event(END_PROFILE_EVENT, nTime);
	        	}
	        	else
	        	{	if ( currentFSM.getCurrState() != 2 )
	        		{	currentFSM.event(HOLD_EXCL_EVENT, nTime);
	        			// A running FSM gets HOLD then RESUME, and a held one gets RESUME then
	        			// HOLD. Either way its counts up to nTime are folded in, and it is left
	        			// held or not held as it was before.
	        			currentFSM.event(RESUME_EXCL_EVENT, nTime);
	        		}
	        		else
	        		{	currentFSM.event(RESUME_EXCL_EVENT, nTime);
	        			currentFSM.event(HOLD_EXCL_EVENT, nTime);
	        		}
	        	}
	        	
                currentFSM.setTimeStamp(nTime.longValue(), 0);
	            // An early exit makes Partial 1 in the output; a normal end clears the flag.
	            currentFSM.setEndedEarly(bEarlyExit);
	            if (currentFSM.isCompleted() || bEarlyExit)
                {
            		// Excluded FSMs are not reported here. A reported FSM has its counts zeroed,
            		// so a later record covers only time after this one.
            		if ( !currentFSM.isExcluded () )
            		{
		                sendOutput( currentFSM );
		                currentFSM.sentData(); // zero out time and counts so after discontintuity the data after don't keep the previous data.
            		}

	                // FSMs ended early stay on the stack and carry on after the discontinuity.
	                if ( currentFSM.isSelfterminate() & !bEarlyExit )
	                {	terminateFSM( activeFSMStack,  currentFSM );
	                }
	            }
	        }
        }

   	protected void terminateFSM( Stack<ProfileFSM> fsmStack,  ProfileFSM fSM )
   	{	removeFsm( fsmStack, fSM );
   	}
   	
   	public static String determineName(String[] asNames)
   	{
   		// Joins with ', ', so {"A","f"} gives "A, f"; a null or empty array gives an empty string.
   		// The result names the FSM and keys m_cacheFSM.
   		String name = "";
   		if ( asNames != null && asNames.length > 0 )
		{
   			name = asNames[0];
			for(int i=1; i < asNames.length; i++ )
			{	name += ", " + asNames[i];
			}
			return( name );
		}
   		
 		return( name );
   	}

    public class ProfileFSM extends TimedFSM
    {
        /**
         * Source values of the context, one per source field, set when the FSM is built.
         */
        private String[] m_asNames;
        /**
         * Per source, the numeric value or the stack depth at creation; the last entry is reported
         * as Depth.
         */
        public int m_anIDs[];
        private IDataField[] m_data;
        private String m_sProfileSource;

        /**
         * Counts accumulated since the last sentData.
         */
        private long m_exclusiveCount = 0;
        private long m_inclusiveCount = 0;

        /**
         * m_tEnter is the start of the running inclusive segment and m_tReturn the start of the
         * running exclusive segment; -1 means the segment is not running.
         */
        private long m_tEnter = -1;
        private long m_tReturn = -1;
        private boolean m_bStartedLate = false;
        private boolean m_bEndedEarly = false;
        
        /**
         * Start of this FSM's block in each output channel.
         */
        private int[] m_nOutputOffset = null;

        /**
         * Excluded FSMs are updated like the others but are skipped when terminateFSMs reports.
         */
        private boolean		m_bExcluded				= false;			

        public ProfileFSM()
        {
            super("ProfileFSM", 4, 4, TYP_DEFAULT);
            setupProfileFSM();
        }

        public ProfileFSM(String[] asNames)
        {
            super("ProfileFSM", 4, 4, TYP_DEFAULT);
            setNames(asNames);
            setupProfileFSM();
        }

        public ProfileFSM(TimedFSM src)
        {
            super(src);

            // Built from the template and given its own offset array.
            m_nOutputOffset = new int[ProfilerAnalyzer.this.getNumOutputs()];
        }

        private void setupProfileFSM()
        {
            // The transitions give four states: 0 after Start, 1 executing, 2 held, 3 ended.
            // Self-termination lets callers remove an FSM once it completes.
            setSelfterminate(true);
            
            // Definition of the FSM transitions: event, source state, then the transition with its destination state
            setTransition(START_PROFILE_EVENT, 0, new Transition(this, "Start", 0, null, null)); // Start

            // For execute event trigger
            setTransition(RESUME_EXCL_EVENT, 0, new Transition(this, "Execute", 1, null, null)); // Execute
            setTransition(RESUME_EXCL_EVENT, 1, new Transition(this, "Executing", 1, null, null)); // Executing
            setTransition(RESUME_EXCL_EVENT, 2, new Transition(this, "Resume", 1, null, null)); // Resume  

            // For interruption trigger
            setTransition(HOLD_EXCL_EVENT, 0, new Transition(this, "HoldFromStart", 2, null, null)); // Hold
            setTransition(HOLD_EXCL_EVENT, 1, new Transition(this, "Hold", 2, null, null)); // Hold

            // For end of the task
            setTransition(END_PROFILE_EVENT, 1, new Transition(this, "End", 3, null, null)); // End
            setTransition(END_PROFILE_EVENT, 2, new Transition(this, "EarlyEnd", 3, null, null)); // End early
            // END is accepted from states 0, 1 and 2, so a context can end without ever being
            // resumed.
            setTransition(END_PROFILE_EVENT, 0, new Transition(this, "BrExit", 3, null, null)); // End
            
            setStateName(START_PROFILE_EVENT, "Start"); // for output names
            setStateName(RESUME_EXCL_EVENT, "Resume");
            setStateName(HOLD_EXCL_EVENT, "Hold");
            setStateName(END_PROFILE_EVENT, "End");

            m_nOutputOffset = new int[ProfilerAnalyzer.this.getNumOutputs()];
        }

        public void reset()
        {
            super.reset();

            // Counts, clocks and the late and early flags are cleared; names, IDs, offsets and the
            // excluded flag are kept.
            m_exclusiveCount = 0;
            m_inclusiveCount = 0;

            m_tEnter = -1;
            m_tReturn = -1;
            
            m_bStartedLate = false;
            m_bEndedEarly = false;
        }

        public void setNames(String[] asNames)
        {
		    String name = determineName(asNames);
		    
		    if ( name != null )
		        super.setName(name);
            
            m_asNames=asNames;
        }

        public String[] getNames()
        {
            return m_asNames;
        }
        
        public void setIDs ( int[] anIDs )
        {
            this.m_anIDs = anIDs;
        }

        public int[] getIDs ( )
        {
            return this.m_anIDs;
        }
        
        public void setData(IDataField[] data)
        {
            // Clones the array and every field, because the input record's fields are reused for
            // later inputs.
            this.m_data = data.clone();

            int i=0;
            for(IDataField field : data)
            {
                this.m_data[i] = (IDataField)field.clone();
                i++;
            }
        }

        public IDataField[] getData()
        {
            return m_data;
        }

        public void setProfileSource(String sProfileSource)
        {
        	m_sProfileSource = sProfileSource;
        }

        public String getProfileSource()
        {
        	return( m_sProfileSource );
        }

        public void setOutputOffset(int nChannel, int nOutputOffset)
        {	this.m_nOutputOffset[nChannel] = nOutputOffset;
        }

        public int getOutputOffset(int nChannel)
        {	return( this.m_nOutputOffset[nChannel] );
        }

        public long getExclusiveCount()
        {	return m_exclusiveCount;
        }

        public long getInclusiveCount()
        {	return m_inclusiveCount;
        }

        public void setStartedLate(boolean bStartedLate)
        {   this.m_bStartedLate = bStartedLate;
        }

        public boolean isStartedLate()
        {	return m_bStartedLate;
        }

        public void setEndedEarly(boolean bEndedEarly)
        {   this.m_bEndedEarly = bEndedEarly;
        }

        public boolean isEndedEarly()
        {   return m_bEndedEarly;
        }

        public void setInclusiveHold(Numeric nTime)
        {
        	// take a snapshot in time
        	if ( m_tEnter >= 0 )
        	{	m_inclusiveCount += ( nTime.longValue() - m_tEnter );
        		m_tEnter = -1;
        	}
        }

        public void setInclusiveResume(Numeric nTime)
        {
        	// start the clock
        	if ( m_tEnter < 0 )
        		m_tEnter = nTime.longValue ();
        }

        public void setExcluded ( boolean bExclude)
        {
        	m_bExcluded = bExclude;
        }

        public boolean isExcluded ()
        {
        	return m_bExcluded;
        }

        /**
         * Called after each report, so the next record holds only time accumulated afterwards.
         */
        public void sentData ()
        {
        	m_exclusiveCount = 0;
        	m_inclusiveCount = 0;
        }

        @Override
        public void preAction(FSM.Event event)
        {
        	// The state checks treat getCurrState() as the state the event leaves, so 2 means the
        	// FSM is currently held. Example: START at 100, HOLD at 130 adds 30 to both counts,
        	// RESUME at 150 restarts exclusive time, and END at 170 adds 20 exclusive and 40
        	// inclusive, giving Excl 50 and Incl 70.
        	super.preAction( event );
        	
            switch( event.id )
            {
            	case START_PROFILE_EVENT:
            		m_tEnter = m_tReturn = ((Numeric)event.data).longValue();
                    break;
                case RESUME_EXCL_EVENT:
                    if (getCurrState() == 2)
                    {
                    	// only set start if a halt occured then there was a resume
                    	m_tReturn = ((Numeric)event.data).longValue();
                    	if ( m_tEnter == -1 )
                    		m_tEnter = ((Numeric)event.data).longValue();
                    }
                    break;
                case HOLD_EXCL_EVENT:
                    // A second hold while already held adds nothing.
                    if (getCurrState() == 2)
                        break;
                    if ( m_tEnter != -1 && m_tReturn != -1 )
                    {
                        m_exclusiveCount += ((Numeric) event.data).longValue() - m_tReturn;
                        m_inclusiveCount += ((Numeric) event.data).longValue() - m_tEnter;
                    }
                    // The inclusive segment restarts at the hold time, so inclusive time keeps
                    // counting while held unless setInclusiveHold stops it.
                    m_tEnter = ((Numeric)event.data).longValue();
                    break;
                case END_PROFILE_EVENT:
                	if ( m_tEnter == -1 ) // happens when stack analysis is used to exit all hold state fsms
                	{
                		m_tEnter = ((Numeric)event.data).longValue();
                		m_tReturn = ((Numeric) event.data).longValue();
                	}
                	if ( getCurrState() == 2 ) // only if in an excuted state can a hold or halt return occur.
                        m_tReturn = ((Numeric) event.data).longValue();
                    m_exclusiveCount += ((Numeric) event.data).longValue() - m_tReturn;
                    m_inclusiveCount += ((Numeric) event.data).longValue() - m_tEnter;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void postAction(FSM.Event event)
        {
    		super.postAction( event );
        }
    }

    public class ProfileEventGen extends EventGen
    {
		/**
		 * Names and positions of the source fields this generator covers, in order.
		 */
		private String[] 	m_asSourceFieldNames;
		private Integer[] 	m_anSourceFieldPositions;
		/**
		 * Filled by mapIndex: a numeric flag per source, the input field index (-1 when missing),
		 * and a buffer of the last seen source values.
		 */
		private boolean[]					m_abIsSourceNumeric;
        private ArrayList<Integer>			m_anSFIndex;
        private IDataField[]				m_aLastSources;
        
		private ExpressionParser m_evaluator = null;
		/**
		 * Source position whose FSM name replaces <source> in this generator's expression.
		 */
		private int m_evaluatorIndex = -1;
		
		private boolean	m_bStackAnalysis = false;
		
		/**
		 * FSM recorded by conditionMatched. Outside stack analysis, processInput uses it as the
		 * event target.
		 */
		private ProfileFSM m_activeFSM = null;
		
		/**
		 * Start of this generator's block in output channel 0.
		 */
		private int m_nOutputOffset = 0;
        /**
         * Parsers for the shallower levels' expressions on a hierarchy HOLD or END slot; null
         * otherwise.
         */
        ArrayList<ExpressionParser>	m_aHierarchyEvaluator= null;

        /**
         * Constructor
         */
        public ProfileEventGen(int eventValue, String sEventFieldExpression, int nEventFieldExpressionIndex, String[] asSourceField, Integer[] anSourceField)
        {
            super();
            m_eventValue = eventValue;
            // A null or empty expression means no event condition. evaluate then always returns
            // false, while an empty RESUME still matches in conditionMatched.
            if ( sEventFieldExpression != null && sEventFieldExpression.equalsIgnoreCase( STACK_ANALYSIS ) )
            {	m_bStackAnalysis = true;
            	m_isNoEventFieldValue = true;
            }
            else
            {	m_evaluator = new ExpressionParser();
            	m_evaluator.setExpression( sEventFieldExpression );
            	
            	if (sEventFieldExpression == null || sEventFieldExpression.length() == 0)
            		m_isNoEventFieldValue = true;
            }
            m_evaluatorIndex = nEventFieldExpressionIndex;
            m_asSourceFieldNames = asSourceField;
            m_anSourceFieldPositions = anSourceField;
        }

        public String[] getSourceFieldNames()
        {
            return m_asSourceFieldNames;
        }

        public Integer[] getSourceFieldPositions()
        {
            return m_anSourceFieldPositions;
        }

        public ArrayList<Integer> getSourceFieldIndexes()
        {
            return( m_anSFIndex );
        }

        public IDataField[] getLastSources()
        {
            return( m_aLastSources );
        }

        public boolean[] isSourcesNumeric()
        {
            return( m_abIsSourceNumeric );
        }

		public void setStackAnalysis(boolean bStackAnalysis)
	    {
	    	m_bStackAnalysis = bStackAnalysis;
	    }
	    
	    public boolean getStackAnalysis()
	    {
	    	return( m_bStackAnalysis );
	    }
	    
		protected ProfileFSM getActiveFSM()
		{
			return( m_activeFSM );
		}
		
		public void setOutputOffset(int nOutputOffset)
	    {	this.m_nOutputOffset = nOutputOffset;
	    }

	    public int getOutputOffset()
	    {	return( m_nOutputOffset );
	    }

        /**
         * Builds new parsers from the strings present at call time, so entries added to the list
         * later do not reach this generator.
         */
        public void setHierarchyEvaluators(ArrayList<String> asHierarchyExpression)
        {
        	this.m_aHierarchyEvaluator = new ArrayList<ExpressionParser>();
        	
        	for(String sHierarchyExpression : asHierarchyExpression)
        	{
	        	ExpressionParser hierarchyEvaluator = new ExpressionParser();
	        	hierarchyEvaluator.setExpression( sHierarchyExpression );
	        	this.m_aHierarchyEvaluator.add( hierarchyEvaluator );
        	}
        }
        
        public ArrayList<ExpressionParser> getHierarchyEvaluators()
        {
        	return( this.m_aHierarchyEvaluator );
        }

        public void mapIndex(IChannelDescriptor fmt)
		{
        	// Expressions containing <source> are left unparsed and are parsed on each use after
        	// substitution. The no-event check also keeps a stack analysis generator, which has no
        	// evaluator, from being parsed.
        	try
			{
        		if (!m_isNoEventFieldValue && m_evaluator.getExpression().indexOf( SOURCE_FIELD_VALUE ) < 0 ) // unless the expression contains a runtime value
        			m_evaluator.parseExpression( fmt, model );
        		
	            if ( m_aHierarchyEvaluator != null )
	            {
		        	for (ExpressionParser hierarchyEvaluator : m_aHierarchyEvaluator)
		        	{
		    			if ( hierarchyEvaluator.getExpression().length() > 0 && hierarchyEvaluator.getExpression().indexOf( SOURCE_FIELD_VALUE ) < 0 )
		        			hierarchyEvaluator.parseExpression( fmt, model );
		            }
	            }
			}
			catch (ParseException e)
			{
				Logger.error("Invalid profile event expression", e);
			}
			
	    	// Rebuilt on each mapIndex with one entry per source field. A name missing from the
	    	// format gets index -1, which makes processInput warn and stop.
	    	m_abIsSourceNumeric = new boolean[ m_asSourceFieldNames.length ];
            m_anSFIndex = new ArrayList<Integer>( m_asSourceFieldNames.length );
            m_aLastSources = new IDataField[ m_asSourceFieldNames.length ];
            for (int i = 0; i < m_asSourceFieldNames.length; i++)
            {
            	try
            	{
            		m_anSFIndex.add( fmt.findField( m_asSourceFieldNames[i] ) );
            		try
            		{
                        if (!(fmt.fieldType( m_anSFIndex.get(i) ).newInstance() instanceof Numeric ))
                        	m_abIsSourceNumeric[i] = false;
            		}
    				catch (Exception e)
    				{
    					throw new RuntimeException();
    				}
            	}
            	catch (NoSuchFieldException e)
            	{
            		m_anSFIndex.add( -1 );
            	}
            }
		}
        
		public boolean evaluate(IDataField[] input)
		{
			// determine if the event generator's expression is true for this input
            boolean bEvaluationCompare = false;
            
            // Always false for a generator without an expression, including a stack analysis one.
            if ( !m_isNoEventFieldValue )
            {
		        BooleanFlag evaluation;
	            evaluation = (BooleanFlag) m_evaluator.evaluate(input);
	    		bEvaluationCompare = (evaluation != null && evaluation.isValid () && evaluation.getFlag () == true);
            }

            return bEvaluationCompare;
		}
		
		public boolean conditionMatched( IDataField[] input, Stack<ProfileFSM>fsmStack, IDataField[] aSource, boolean evaluationExclude )
		{	
	    	boolean bResult = false;
	    	int flen = input.length;

            // Returns false for a generator with neither an expression nor stack analysis, or with
            // no source fields.
            if (!m_bStackAnalysis && m_evaluator == null || m_anSFIndex.size() == 0)
                return false;

            for (int nSFIndex : m_anSFIndex)
            {                	
				if ( nSFIndex < 0 || nSFIndex >= flen )
					return false; // this might occur for cases of partial traces where one trace contains a field name that isn't contained in the other
            }
            
            Numeric numericTime = null;
            ULong nTime = null;
            
            // The time is built the same way as in processInput, as a new ULong that the stack
            // branch for START may overwrite.
            if ( m_countFieldIndex >= 0 )
    		{	nTime = new ULong( m_accumulatedCount.longValue() );
    		}
            else
            {
            	numericTime = (Numeric)input[ getTimeFieldIndex() ];
        		nTime = new ULong( numericTime.longValue() );
            }
            	 
            if ( !nTime.isValidNumber() )
    			return( false );

            ProfileFSM activeFSM = null;
			// Looks for an existing FSM for the current sources on this stack, top down.
			activeFSM = findFsm( fsmStack, m_anSFIndex, aSource, m_abIsSourceNumeric );
			
			// When the clear previous expression is true, the found FSM is dropped from the stack
			// without being reported, and the rest of this call treats the context as new.
			if ( activeFSM != null && m_evaluatorClearPrevious.getExpression() != null && m_evaluatorClearPrevious.getExpression().length() > 0 )
			{
		        BooleanFlag evaluation;
                evaluation = (BooleanFlag) m_evaluatorClearPrevious.evaluate(input);
        		boolean bClearPrevious = (evaluation != null && evaluation.isValid () && evaluation.getFlag () == true);
		        
        		if ( bClearPrevious )
        		{	fsmStack.remove( activeFSM );
        			activeFSM = null;
        		}
			}
			
            boolean bEvaluationCompare = false;
            
            if ( !m_isNoEventFieldValue )
            {
                BooleanFlag evaluation;
                
                String oldExpression = null;
                // For <source> expressions, the found FSM's name at m_evaluatorIndex is
                // substituted. With no FSM the expression becomes 'false', so it cannot match
                // before its context exists. The original text is restored after evaluation.
                if ( m_evaluator.getExpression().indexOf( SOURCE_FIELD_VALUE ) >= 0 )
                {
                    oldExpression = m_evaluator.getExpression();
                    
	            	if ( activeFSM != null )
		            {	String expression = m_evaluator.getExpression();
						String replace = activeFSM.getNames()[m_evaluatorIndex];
						replace = replace.replace ("\\" , "\\\\");
                        replace = replace.replace ("$" , "\\$");
		            	expression = expression.replaceAll( SOURCE_FIELD_VALUE  , "\"" + replace + "\"" );
		            	m_evaluator.setExpression( expression );
		            }
		            else
		            {
		            	m_evaluator.setExpression( "false" );
		            }
	
		            try
		            {
		                m_evaluator.parseExpression( m_inputFmt, model);
					}
					catch (ParseException e)
					{
						Logger.error("Invalid profile event expression", e);
					}
                }

                evaluation = (BooleanFlag) m_evaluator.evaluate(input);
        		bEvaluationCompare = (evaluation != null && evaluation.isValid () && evaluation.getFlag () == true);

                if ( oldExpression != null )
                    m_evaluator.setExpression( oldExpression );
            }
			
			switch ( getEventValue() )
			{
	            case START_PROFILE_EVENT:
	            	// A start that did not match means any context created below begins late.
	            	boolean bLateEntry = !bEvaluationCompare;
	                // In stack analysis with an unmatched or missing start and no FSM for these
	                // sources, everything on the stack is ended and reported. A late FSM is then
	                // pushed, timed from the old top's start and held at once, and the call
	                // returns false so no event is applied.
	                if ( m_bStackAnalysis && (!bEvaluationCompare || m_isNoEventFieldValue) && activeFSM == null ) // context where we came in late, we come into the middle of the context
	                {
	                	ProfileFSM currentFSM = getCurrentFSM(fsmStack);
	                	terminateFSMs( fsmStack, activeFSM, nTime, false );  // terminate all contexts in between
	        			if ( currentFSM != null )
	        			{	nTime.setLong( currentFSM.getTimeStamps().get( START_PROFILE_EVENT ).getLoTime () );
	                        activeFSM = createFSM( input, fsmStack, this, aSource );
	                        activeFSM.setStartedLate( true );
	        				activeFSM.setExcluded (evaluationExclude);
	                        addFSM( fsmStack, activeFSM );

	                        activeFSM.event(START_PROFILE_EVENT, nTime);  // zero time
	                        activeFSM.setTimeStamp( nTime.longValue(), 0 );
	                        activeFSM.event(HOLD_EXCL_EVENT, nTime);  // hold
	                        activeFSM.setTimeStamp( nTime.longValue(), 0 );

	                        bResult = false;
	                        break;
	        			}
	        			// no enclosing context, so a new one is started below
	                }
	                else if ( !bEvaluationCompare || ( fsmStack.size() != 0 && activeFSM == getCurrentFSM ( fsmStack ) ) )
	                {	if ( bEvaluationCompare && m_bLastTime )
	                	{
	                		m_activeFSM = activeFSM;
							if (activeFSM != null && m_bStackAnalysis)
								terminateFSMs(fsmStack, activeFSM, nTime, false);
	                		bResult = true;
	                	}
	                	else
	                		bResult = false;
	                	break;
	                }

	                // this context hasn't started yet, so start it
	                activeFSM = createFSM( input, fsmStack, this, aSource );
	                activeFSM.setStartedLate( bLateEntry );
					activeFSM.setExcluded (evaluationExclude);

					// Outside stack analysis every FSM on the stack is held; in stack analysis
					// only the current top is held.
					if ( !m_bStackAnalysis )
					{
	                	// if we're starting a new context then make sure all of the enclosing contexts are in the hold state
	                	for (ProfileFSM fsm : fsmStack)
	                	{
	                		if ( fsm != null )
	                		{	fsm.event(HOLD_EXCL_EVENT, nTime);  // hold
	                			fsm.setTimeStamp( nTime.longValue(), 0 );
	                		}
	                	}
					}
					else
					{
	                	ProfileFSM currentFSM = getCurrentFSM(fsmStack);
	                	if ( currentFSM != null )
	                	{
	                		currentFSM.event(HOLD_EXCL_EVENT, nTime);  // hold
	                		currentFSM.setTimeStamp( nTime.longValue(), 0 );
	                	}
					}

	                addFSM( fsmStack, activeFSM );
	                
	            	m_activeFSM = activeFSM;
	            	bResult = true;
	                
	                break;
	            case HOLD_EXCL_EVENT:
	            case RESUME_EXCL_EVENT:
	            case END_PROFILE_EVENT:
	            	
	            	// HOLD, RESUME or END for a context without an FSM creates and starts a late
	            	// one, when the event matched or when this is a RESUME slot with no
	            	// expression.
	            	if ( activeFSM == null && (bEvaluationCompare || (m_isNoEventFieldValue && getEventValue() == RESUME_EXCL_EVENT)) )
	                {
	                    activeFSM = createFSM( input, fsmStack, this, aSource );
	                    activeFSM.setStartedLate( true );
						activeFSM.setExcluded (evaluationExclude);
	                    addFSM( fsmStack, activeFSM );
	                    activeFSM.event( START_PROFILE_EVENT, nTime );
                        activeFSM.setTimeStamp( nTime.longValue(), 0 );
	                }

	            	m_activeFSM = activeFSM;
	            	
	            	if ( activeFSM != null )
	                {
		            	// In stack analysis, FSMs above the found one are ended first, so the
		            	// event applies to the top of the stack.
		            	if ( m_bStackAnalysis )
			            	terminateFSMs( fsmStack, activeFSM, nTime, false );
	            		
	                	// A RESUME slot with no expression matches whenever an FSM exists, so
	                	// every input for the context counts as execution.
	                	if ( m_isNoEventFieldValue && getEventValue() == RESUME_EXCL_EVENT )
	                	{
	                		bResult = true;
	                		break;
	                	}
	            		
			            // Otherwise the slot matches only if its expression was true.
			            if ( bEvaluationCompare )
			            {   bResult = true;
			            }
	                }
	            	break;
	            	
			}
	            
	            return( bResult );
       }
    }
    
}
