/*
 * Adds symbol information to records passing through a data-model chain by handing each record to
 * one SymbolicOperator, which reads an address field and writes its results into an output record
 * that is then forwarded downstream. configure must run before any record arrives: it stores the
 * input format, builds the output format (starting from the input's fields when passthrough-all is
 * on), configures the operator against both formats, then creates the output record and caches the
 * downstream input. Numbered property setters and getters, grouped by PropertyInfo category, push
 * options into the operator. Most boolean output options also call reconfigure so the output
 * format is rebuilt, and most getters read their value back from the operator rather than from the
 * local fields.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.datamodel.ui.PropertyInfo;

public class SymbolicTranslator extends PassthruTranslator 
{
	/**
	 * Name given to the symbolic operator in the constructor; the operator's expression is the
	 * input field name held in m_sAddressField.
	 */
	private static final String ADDRESS_FIELD = "Symbol Address";
	/**
	 * The three no-symbol choices offered by getNoSymbolFoundInfo; setNoSymbolFound and
	 * getNoSymbolFound translate them to and from two operator flags.
	 */
	private static final String NO_SYMBOL_FOUND_NULL = "NULL";
	private static final String NO_SYMBOL_FOUND_ADDRESS_HEX = "Symbol Address HEX";
	private static final String NO_SYMBOL_FOUND_ADDRESS_DECIMAL = "Symbol Address Decimal";
	private static final String SYMBOL_SOURCE_CATEGORY = "Source For Symbols";
	private static final String SYMBOL_OPTIONS_CATEGORY = "Symbol/Disassembly Options";
	/**
	 * Search-mode choices; setSymbolSearching compares against the first, second and fourth, and
	 * Closest Symbol is what remains when none of those flags is set.
	 */
	private static final String SYMBOL_SEARCHING_FUNCTION = "Function";
	private static final String SYMBOL_SEARCHING_EXACT_MATCH = "Exact Match";
	private static final String SYMBOL_SEARCHING_CLOSEST_SYMBOL = "Closest Symbol";
	private static final String SYMBOL_SEARCHING_CLOSEST_GLOBAL = "Closest Global Symbol";
	/**
	 * Separator used to split the symbol file list; pieces are not trimmed, so spaces around
	 * commas stay part of each file name.
	 */
	private static final String SYMBOL_FILE_DELIMETER = ",";
	
	/**
	 * The single output record built in configure; processInput refills and forwards this same
	 * array for every record.
	 */
	private IDataField[] m_outputData;
	
	/**
	 * Set by configure and null before it; reconfigure does nothing while it is null, and
	 * getAddressFieldIndex and processInput need it.
	 */
	IChannelDescriptor m_inputFmt = null;
	IChannelDescriptor m_outputFmt = null;

	/**
	 * Downstream input cached from output.getInput() in configure, so configure must run before
	 * either processing method is called.
	 */
	IDataProcessor.IInput connectedTo;
	 
	private String m_sSymbolFile = null;
	private String m_sIDEDevice = null;
	private String m_sSourcePath = null;
	private String m_sCodeOffsets = null;
	private String m_sDataOffsets = null;
	/**
	 * Local copies of the operator's options; the option getters overwrite them with the
	 * operator's current value before returning, so the operator holds the authoritative settings.
	 */
	private boolean m_bSymbol = true;
	private boolean m_bFilename = false;
	private boolean m_bFunction = true;
	private boolean m_bLineNumber = false;
	private boolean m_bColumnNumber = false;
	private boolean m_bStartAddress = false;
	private boolean m_bEndAddress = false;
	private boolean m_bSource = false;
	private boolean m_bDisassembly = false;
	private boolean m_bSection = false;
	private boolean m_bSectionStringData = false;
	private boolean m_bLibrary = false;
	private boolean m_bFullSignature = false;
	private boolean m_bBitSize = false;
	private boolean m_bFunctionStart = false;
	private int m_nFamily = 0;
	private int m_nSubFamily = 0;
	private int m_nRevision = 0;
	private boolean m_bGenerateFunction = false;
	private String m_sUserFunctions = null;
	private SymbolicOperator m_symbolicOperator = null;
    /**
     * Default input field holding the address; the constructor passes it to the operator as its
     * expression.
     */
    private String m_sAddressField = "Address";
    private String m_sLoadAddressField = ""; 
	private boolean m_bDisplayAllFields = false;
	private boolean m_bExactMatch = false;
	private boolean m_bFunctionPriority = true;
	private boolean m_bGlobalPriority = false;
	private String m_sNoSymbolFound = NO_SYMBOL_FOUND_NULL;
	/**
	 * codeOffset is added to the address field of each record in processInput and is narrowed to
	 * int there; it is separate from the offset list set through set04_CodeOffsets, which goes to
	 * the operator.
	 */
	protected long codeOffset=0;
	protected long dataOffset=0;
	public long getDataOffset()
	{
		return dataOffset;
	}

	public void setDataOffset(long dataOffset)
	{
		this.dataOffset=dataOffset;
	}

	public long getCodeOffset()
	{
		return codeOffset;
	}	

	public void setCodeOffset(long codeOffset)
	{
		this.codeOffset=codeOffset;
	}	

	/**
	 * The operator is created once here and kept for the translator's lifetime; it is linked back
	 * to this processor and starts with symbol output on, matching m_bSymbol's default of true.
	 */
	public SymbolicTranslator( )
	{
		m_symbolicOperator = new SymbolicOperator( );
		m_symbolicOperator.setName(ADDRESS_FIELD); // which should exist after configure
		m_symbolicOperator.setExpression(m_sAddressField); // which should exist after configure
		m_symbolicOperator.setDp(this);
		m_symbolicOperator.setSymbol(m_bSymbol);
	}
	
	@Override
	public void onDetached() {
		m_symbolicOperator.onDetached();	
	}
	
	@Override
	public void processInputBlock(RecordBlock recordBlock) {
		IDataField[][] blockData = recordBlock.getBlockData();
		int blockLength = recordBlock.getLength();

		for (int i = 0; i < blockLength; i++) {
			// each record serves as both input and output
			m_symbolicOperator.processInput(blockData[i], blockData[i]);
		}

		connectedTo.processInputBlock(recordBlock);
	}
	/**
	 * A value of -1 means the address field has not been found yet. The lookup is retried on every
	 * call until it succeeds, and after that the index is cached until the address field or the
	 * input format changes.
	 */
	int addressFieldIndex=-1;
	/**
	 * Needs m_inputFmt from configure; the result is an index into the input record.
	 */
	public int getAddressFieldIndex() {
		if (addressFieldIndex==-1)
		{
			try {
				// A missing field only leaves the index at -1, which makes processInput skip the
				// offset step rather than fail.
				addressFieldIndex = m_inputFmt.findField(m_sAddressField);
			} catch (NoSuchFieldException e) {
			}
		}
		return addressFieldIndex;
	}
	// Passed on the metadata it received
	public void processMetadata(IMetadata metadata)  {
		sendMetadata(metadata);
	}

	/**
	 * Steps run in a fixed order: shift the address by codeOffset, copy input fields if
	 * passthrough is on, let the operator fill the output record, then forward it.
	 */
	public void processInput(IDataField[] data) {
		if (this.getAddressFieldIndex()!=-1)
		{
			IDataField addressFieldDataField=data[getAddressFieldIndex()];
			// The field object in the input record is changed in place, so the copy made below and
			// the operator's lookup both see the shifted address; e.g. value 0x1000 with
			// codeOffset 0x20 becomes 0x1020.
			UInteger addressField=(UInteger)addressFieldDataField;
			addressField.setInteger(addressField.value+(int)codeOffset);
		}
				
		// System.arraycopy copies object references, so the output record shares the input's field
		// objects; the input fields fill the first slots because configure built the output format
		// from the input format in this mode.
		if (this.getPassthroughAllFields()) {
			// copy the input fields into the output record
			System.arraycopy(data, 0, m_outputData, 0, m_inputFmt.fieldCount());
		}
		// The operator writes its results into m_outputData, and the same array is forwarded
		// below.
		m_symbolicOperator.processInput(data, m_outputData);
		connectedTo.processInput(m_outputData);				
	}

	public void processDiscontinuity(String msg) {
		// Discontinuities go straight to the output rather than through the operator.
		output.sendDiscontinuity(msg);
	}
	
	// Called at the beginning and whenever the input format changes.
	public void configure(IChannelDescriptor inputFmt) throws DataModel.ConfigurationException {
		m_inputFmt=inputFmt;
		addressFieldIndex=-1;
		if(getPassthroughAllFields()){
			// With passthrough on, the output format starts as a copy of the input format named
			// after this processor; otherwise it starts empty under that name.
			m_outputFmt = new ChannelDescriptor(getName(), inputFmt);
		}
		else{
			m_outputFmt = new ChannelDescriptor(getName());
		}

		// call configure for all symbolic operators
		m_symbolicOperator.configure(inputFmt, model, m_outputFmt );

		// The output format is published only after the operator has been configured with it, and
		// the record is created last so it matches the format as it then stands.
		output.setFormat(m_outputFmt);
		connectedTo=output.getInput();
		try {
			// If createRecord throws, the error is only logged and m_outputData keeps whatever it
			// held before, which is null on the first configure.
			m_outputData = m_outputFmt.createRecord();
		} catch (IllegalAccessException e) {
			Logger.error("Configuration error.", e, this.getName());
		} catch (InstantiationException e) {
			Logger.error("Configuration error.", e, this.getName());
		}
	}

	// Appends storage for the fields this translator adds after the input fields.
	public void configureRecordStorageBlock(RecordBlock recordStorageBlock) {
		// Passes the first index after the input fields and the last output index; e.g. 3 input
		// fields and 7 output fields gives 3 and 6.
		recordStorageBlock.appendFieldStorage(m_outputFmt, m_inputFmt.fieldCount(), m_outputFmt.fieldCount() - 1);
	}
 
	public void reset() {
		// Reset is forwarded to the operator.
		m_symbolicOperator.reset();
	}
	
	// Call to change the name of the processor. If already attached to a DataModel it will also notify DataModel to reconfigure.
	public void setName(String newName)	{
		super.setName(newName);
		if (model!=null) {
			IChannelDescriptor fmt = this.output.getFormat();
			// The output format is replaced by a renamed copy only when the name actually differs,
			// so setting the same name does not trigger model.configureOutput.
			if (fmt!=null  &&  fmt.name().compareTo(newName)!=0){
				this.output.setFormat(new ChannelDescriptor(newName,fmt));
				model.configureOutput(output);
			}
		}
	}
	/**
	 * Rebuilds the output format after an option change by rerunning configure on the stored input
	 * format, then asks the model to configure this processor. It is skipped before the first
	 * configure and while m_bDisplayAllFields is true. Configuration errors are logged, not
	 * thrown.
	 */
	public void reconfigure( )
	{
		if( m_inputFmt != null && !m_bDisplayAllFields )
		{
			try 
			{
				configure( m_inputFmt );
				if( model != null )
					model.configureProcessor( this );
			} 
			catch (DataModel.ConfigurationException e) 
			{
				Logger.error("Configuration Exception in symbol translator", e, this.getName());
			}
		}
	}
	
	/**
	 * Clearing the cached index makes the next record look up the new field; no reconfigure is
	 * done.
	 */
	public void setAddressField(String sAddressField) 
	{
		m_sAddressField = sAddressField;
		addressFieldIndex=-1;
		m_symbolicOperator.setExpression(m_sAddressField);	
	}
	public String getAddressField( ) 
	{
		// Read back from the operator's expression, so a change made directly on the operator
		// appears here.
		m_sAddressField = m_symbolicOperator.getExpression();
		return m_sAddressField;
	}
	public Object getAddressFieldInfo( ) 
	{
		return new PropertyInfo(0);
	}
	
	public void setLoadAddressField( String sLoadAddressField ) 
	{
		m_sLoadAddressField = sLoadAddressField;
		m_symbolicOperator.setLoadAddress(m_sLoadAddressField);	
	}
	public String getLoadAddressField( ) 
	{
		m_sLoadAddressField = m_symbolicOperator.getLoadAddress();
		return m_sLoadAddressField;
	}
	public Object getLoadAddressFieldInfo( ) 
	{
		return new PropertyInfo(0);
	}	

	// The symbol files are passed down unmodified to the symbolic operator
	public void set01_SymbolFiles( String sSymbolFile ) 
	{
		m_sSymbolFile = sSymbolFile;  
		m_sIDEDevice =  null;
		String [] asSymbolFiles = null != m_sSymbolFile ? m_sSymbolFile.split( SYMBOL_FILE_DELIMETER ) : null;		
		m_symbolicOperator.setSymbolPackage( asSymbolFiles, null );
	}

	public String get01_SymbolFiles( ) 
	{
		return m_sSymbolFile;
	}

	public Object get01_SymbolFilesInfo( ) 
	{
		PropertyInfo descriptor = new PropertyInfo( 0 ); 
		descriptor.setCategory( SYMBOL_SOURCE_CATEGORY);
		return descriptor;
	}

	public void set02_IDEDevice( String sIDEDevice ) 
	{		
		// Returns early only when both the stored and new device are null; clearing a set device
		// with null still clears the symbol files and updates the operator.
		if( ( null == m_sIDEDevice ) && ( null == sIDEDevice ) )
			return; // nothing to do; no information specified
		
	    m_sSymbolFile = null;
		m_sIDEDevice = sIDEDevice;  
		m_symbolicOperator.setSymbolPackage( null, m_sIDEDevice );
	}

	public String get02_IDEDevice( ) 
	{
		return m_sIDEDevice;
	}

	public Object get02_IDEDeviceInfo( ) 
	{
		PropertyInfo descriptor = new PropertyInfo( 0 ); 
		descriptor.setCategory( SYMBOL_SOURCE_CATEGORY);
		return descriptor;
	}

	public void set03_SourcePath( String sSourcePath ) 
	{
		// Stored and forwarded unchanged.
		m_sSourcePath = sSourcePath;  
		m_symbolicOperator.setSourcePath( m_sSourcePath );
	}

	public String get03_SourcePath( ) 
	{
		return m_sSourcePath;
	}

	public Object get03_SourcePathInfo( ) 
	{
		PropertyInfo descriptor = new PropertyInfo( 0 ); 
		descriptor.setCategory( SYMBOL_SOURCE_CATEGORY);
		return descriptor;
	}

	/**
	 * Each comma-separated entry is parsed as hex when it starts with 0x in any case, otherwise as
	 * decimal; e.g. "0X1f,64" gives 31 and 64. The text is stored first, so if an entry fails to
	 * parse, Long.parseLong throws, the getter returns the new text and the operator keeps its
	 * previous offsets.
	 */
	public void set04_CodeOffsets( String sCodeOffsets ) 
	{
		m_sCodeOffsets = sCodeOffsets;  
		String [] asText = null != m_sCodeOffsets ? m_sCodeOffsets.split( "," ) : null;
		long [] aCodeOffsets = null != m_sCodeOffsets ?  new long[ asText.length ] : null;
		
		if( null != aCodeOffsets )
		{
			for( int i = 0; i < aCodeOffsets.length; ++i )
			{
				if( asText[i].toLowerCase().startsWith( "0x" ) ) 
					aCodeOffsets[i] = Long.parseLong( asText[i].substring( 2 ), 16 );  // hex
				else
					aCodeOffsets[i] = Long.parseLong( asText[i] );  // decimal
			}
		}
		m_symbolicOperator.setCodeOffsets( aCodeOffsets );
	}

	public String get04_CodeOffsets( ) 
	{
		return m_sCodeOffsets;
	}

	public Object get04_CodeOffsetsInfo( ) 
	{
		PropertyInfo descriptor = new PropertyInfo( 0 ); 
		descriptor.setCategory( SYMBOL_SOURCE_CATEGORY);
		return descriptor;
	}

	/**
	 * Same parsing as set04_CodeOffsets, sent as data offsets; unrelated to the dataOffset field.
	 */
	public void set05_DataOffsets( String sDataOffsets ) 
	{
		m_sDataOffsets = sDataOffsets;  
		String [] asText = null != m_sDataOffsets ? m_sDataOffsets.split( ",") : null;
		long [] aDataOffsets =  null != m_sDataOffsets ? new long[ asText.length ] : null;
		if( null != aDataOffsets )
		{
			for( int i = 0; i < aDataOffsets.length; ++i )
			{
				if( asText[i].toLowerCase().startsWith( "0x" ) )
					aDataOffsets[i] = Long.parseLong( asText[i].substring( 2 ), 16 );  // hex
				else
					aDataOffsets[i] = Long.parseLong( asText[i] );  // decimal
			}
		}
		m_symbolicOperator.setDataOffsets( aDataOffsets );
	}

	public String get05_DataOffsets( ) 
	{
		return m_sDataOffsets;
	}

	public Object get05_DataOffsetsInfo( ) 
	{
		PropertyInfo descriptor = new PropertyInfo( 0 ); 
		descriptor.setCategory( SYMBOL_SOURCE_CATEGORY);
		return descriptor;
	}

	/**
	 * Because reconfigure is gated on m_bDisplayAllFields, the flag is cleared first so the
	 * rebuild runs whether the mode is turned on or off; once the flag is true, reconfigure calls
	 * from later option setters are skipped.
	 */
	public void setDisplayAllFields( boolean bDisplayAllFields ) 
	{
		// pass symbolic operator into display mode
		m_symbolicOperator.setDisplayAllFields( bDisplayAllFields );
		
		// make m_bDisplayAllFields false so that reconfigure runs
		m_bDisplayAllFields = false;
		
		// force reconfiguration with the new arguments
		reconfigure( );
		
		// set flag to correct value
		m_bDisplayAllFields = bDisplayAllFields;
	}

	public boolean getDisplayAllFields( ) 
	{
		// Refreshed from the operator, which also changes whether reconfigure will run.
		m_bDisplayAllFields = m_symbolicOperator.isDisplayAllFields();
		return m_bDisplayAllFields;
	}
	
	/**
	 * Each flag is true only for its exact string, so Closest Symbol or any unrecognised text
	 * clears all three; a null argument throws NullPointerException. The output format is not
	 * rebuilt.
	 */
	public void setSymbolSearching( String sSymbolSearching ) 
	{
		m_bFunctionPriority = sSymbolSearching.equals( SYMBOL_SEARCHING_FUNCTION );
		m_bExactMatch = sSymbolSearching.equals( SYMBOL_SEARCHING_EXACT_MATCH );
		m_bGlobalPriority = sSymbolSearching.equals( SYMBOL_SEARCHING_CLOSEST_GLOBAL );
		m_symbolicOperator.setExactMatch( m_bExactMatch );
		m_symbolicOperator.setFunctionPriority( m_bFunctionPriority );
		m_symbolicOperator.setGlobalPriority( m_bGlobalPriority );
	}

	public String getSymbolSearching( ) 
	{
		// When the operator has several flags set, the checks below give Function first priority,
		// then Exact Match, then Closest Global; with none set the result is Closest Symbol.
		m_bFunctionPriority = m_symbolicOperator.isFunctionPriority();
		m_bExactMatch = m_symbolicOperator.isExactMatch();
		m_bGlobalPriority = m_symbolicOperator.isGlobalPriority();

		if( m_bFunctionPriority )
			return SYMBOL_SEARCHING_FUNCTION;
		else if( m_bExactMatch )
			return SYMBOL_SEARCHING_EXACT_MATCH;
		else if( m_bGlobalPriority )
			return SYMBOL_SEARCHING_CLOSEST_GLOBAL;

		return SYMBOL_SEARCHING_CLOSEST_SYMBOL;
	}
	
	public Object getSymbolSearchingInfo( ) 
	{
		// Choices offered in the property list, in the order shown.
		String [] asSymbolSearching = new String [] 
		 {
			SYMBOL_SEARCHING_FUNCTION,
			SYMBOL_SEARCHING_EXACT_MATCH,
			SYMBOL_SEARCHING_CLOSEST_SYMBOL,
			SYMBOL_SEARCHING_CLOSEST_GLOBAL,
		 };	
		
		return new PropertyInfo( asSymbolSearching );
	}

	/**
	 * NULL turns address output off and leaves the operator's hex flag unchanged; the hex choice
	 * sets address output on with hex, and any other string sets it on with hex off, e.g. Symbol
	 * Address Decimal.
	 */
	public void setNoSymbolFound( String sNoSymbolFound ) 
	{
		m_sNoSymbolFound = sNoSymbolFound;
		boolean bNoSymbolFoundNULL = m_sNoSymbolFound.equals( NO_SYMBOL_FOUND_NULL );
		
		m_symbolicOperator.setNoSymbolFoundAddress( !bNoSymbolFoundNULL );
		if( !bNoSymbolFoundNULL )
			m_symbolicOperator.setNoSymbolFoundAddressHEX( m_sNoSymbolFound.equals( NO_SYMBOL_FOUND_ADDRESS_HEX ) );
	}

	public String getNoSymbolFound( ) 
	{
		// Maps the operator's two flags back to one of three strings: address off gives NULL,
		// address on with hex gives HEX, address on without hex gives Decimal.
		m_sNoSymbolFound  = m_symbolicOperator.isNoSymbolFoundAddress() ? NO_SYMBOL_FOUND_ADDRESS_HEX : NO_SYMBOL_FOUND_NULL;
		if( m_symbolicOperator.isNoSymbolFoundAddress() && !m_symbolicOperator.isNoSymbolFoundAddressHEX() )
			m_sNoSymbolFound  = NO_SYMBOL_FOUND_ADDRESS_DECIMAL;
		return m_sNoSymbolFound;
	}

	public Object getNoSymbolFoundInfo( ) 
	{
		String [] asNoSymbolFound = new String [] 
		 {
			NO_SYMBOL_FOUND_NULL,
			NO_SYMBOL_FOUND_ADDRESS_HEX,
			NO_SYMBOL_FOUND_ADDRESS_DECIMAL,
		 };	
		
		return new PropertyInfo( asNoSymbolFound );
	}

	/**
	 * The boolean setters numbered 01 to 15 below follow this pattern: store locally, pass to the
	 * operator, then reconfigure so the output format is rebuilt for the new option set.
	 */
	public void set01_Symbol( boolean bSymbol ) 
	{
		m_bSymbol = bSymbol;
		m_symbolicOperator.setSymbol( m_bSymbol );
		reconfigure( );
    }
	public boolean get01_Symbol( ) 
	{
		m_bSymbol = m_symbolicOperator.isSymbol();
		return m_bSymbol;
	}
    public Object get01_SymbolInfo( ) 
    {
		PropertyInfo descriptor = new PropertyInfo( 3 );
		descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
		return descriptor;
    }

	public void set02_Filename( boolean bFilename ) 
	{
		m_bFilename = bFilename;
		m_symbolicOperator.setFilename( m_bFilename );
		reconfigure( );
    }
	public boolean get02_Filename( ) 
	{
		m_bFilename = m_symbolicOperator.isFilename();
		return m_bFilename;
	}
    public Object get02_FilenameInfo( ) 
    {
		PropertyInfo descriptor = new PropertyInfo( 3 );
		descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
		return descriptor;
    }

	public void set03_Function( boolean bFunction ) 
	{
		m_bFunction = bFunction;
		m_symbolicOperator.setFunction( m_bFunction );
		reconfigure( );
    }
	public boolean get03_Function( ) 
	{
		m_bFunction = m_symbolicOperator.isFunction();
		return m_bFunction;
	}
    public Object get03_FunctionInfo( ) 
    {
		PropertyInfo descriptor = new PropertyInfo( 3 );
		descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
		return descriptor;
    }

	public void set04_LineNumber( boolean bLineNumber ) 
	{
		m_bLineNumber = bLineNumber;
		m_symbolicOperator.setLineNumber( m_bLineNumber );
		reconfigure( );
    }
	public boolean get04_LineNumber( ) 
	{
		m_bLineNumber = m_symbolicOperator.isLineNumber();
		return m_bLineNumber;
	}
    public Object get04_LineNumberInfo( ) 
    {
		PropertyInfo descriptor = new PropertyInfo( 3 );
		descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
		return descriptor;
    }

	public void set05_ColumnNumber( boolean bColumnNumber ) 
	{
		m_bColumnNumber = bColumnNumber;
		m_symbolicOperator.setColumnNumber( m_bColumnNumber );
		reconfigure( );
    }
	public boolean get05_ColumnNumber( ) 
	{
		m_bColumnNumber = m_symbolicOperator.isColumnNumber();
		return m_bColumnNumber;
	}
    public Object get05_ColumnNumberInfo( ) 
    {
		PropertyInfo descriptor = new PropertyInfo( 3 );
		descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
		return descriptor;
    }

	public void set06_StartAddress( boolean bStartAddress ) 
	{
		m_bStartAddress = bStartAddress;
		m_symbolicOperator.setStartAddress( m_bStartAddress );
		reconfigure( );
    }
	public boolean get06_StartAddress( ) 
	{
		m_bStartAddress = m_symbolicOperator.isStartAddress();
		return m_bStartAddress;
	}
    public Object get06_StartAddressInfo( ) 
    {
		PropertyInfo descriptor = new PropertyInfo( 3 );
		descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
		return descriptor;
    }

	public void set07_EndAddress( boolean bEndAddress ) 
	{
		m_bEndAddress = bEndAddress;
		m_symbolicOperator.setEndAddress( m_bEndAddress );
		reconfigure( );
    }
	public boolean get07_EndAddress( ) 
	{
		m_bEndAddress = m_symbolicOperator.isEndAddress();
		return m_bEndAddress;
	}
    public Object get07_EndAddressInfo( ) 
    {
		PropertyInfo descriptor = new PropertyInfo( 3 );
		descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
		return descriptor;
    }

	public void set08_Source( boolean bSource ) 
	{
		m_bSource = bSource;
		m_symbolicOperator.setSource( m_bSource );
		reconfigure( );
    }
	public boolean get08_Source( ) 
	{
		m_bSource = m_symbolicOperator.isSource();
		return m_bSource;
	}
    public Object get08_SourceInfo( ) 
    {
		PropertyInfo descriptor = new PropertyInfo( 3 );
		descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
		return descriptor;
    }

	public void set09_Disassembly( boolean bDisassembly ) 
	{
		m_bDisassembly = bDisassembly;
		m_symbolicOperator.setDisassembly( m_bDisassembly );
		reconfigure( );
    }
	public boolean get09_Disassembly( ) 
	{
		m_bDisassembly = m_symbolicOperator.isDisassembly();
		return m_bDisassembly;
	}
    public Object get09_DisassemblyInfo( ) 
    {
		PropertyInfo descriptor = new PropertyInfo( 3 );
		descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
		return descriptor;
    }

	public void set10_Section( boolean bSection ) 
	{
		m_bSection = bSection;
		m_symbolicOperator.setSection( m_bSection );
		reconfigure( );
    }
	public boolean get10_Section( ) 
	{
		m_bSection = m_symbolicOperator.isSection();
		return m_bSection;
	}
    public Object get10_SectionInfo( ) 
    {
		PropertyInfo descriptor = new PropertyInfo( 3 );
		descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
		return descriptor;
    }

	public void set11_SectionStringData( boolean bSectionStringData ) 
	{
		m_bSectionStringData = bSectionStringData;
		m_symbolicOperator.setSectionStringData( m_bSectionStringData );
		reconfigure( );
    }
	public boolean get11_SectionStringData( ) 
	{
		m_bSectionStringData = m_symbolicOperator.isSectionStringData();
		return m_bSectionStringData;
	}
    public Object get11_SectionStringDataInfo( ) 
    {
		PropertyInfo descriptor = new PropertyInfo( 3 );
		descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
		return descriptor;
    }

	public void set12_Library( boolean bLibrary ) 
	{
		m_bLibrary = bLibrary;
		m_symbolicOperator.setLibrary( m_bLibrary );
		reconfigure( );
    }
	public boolean get12_Library( ) 
	{
		m_bLibrary = m_symbolicOperator.isLibrary();
		return m_bLibrary;
	}
    public Object get12_LibraryInfo( ) 
    {
		PropertyInfo descriptor = new PropertyInfo( 3 );
		descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
		return descriptor;
    }

	public void set13_FullSignature( boolean bFullSignature ) 
	{
		m_bFullSignature = bFullSignature;
		m_symbolicOperator.setFullSignature( m_bFullSignature );
		reconfigure( );
    }
	public boolean get13_FullSignature( ) 
	{
		m_bFullSignature = m_symbolicOperator.isFullSignature();
		return m_bFullSignature;
	}
    public Object get13_FullSignatureInfo( ) 
    {
		PropertyInfo descriptor = new PropertyInfo( 3 );
		descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
		return descriptor;
    }

	public void set14_BitSize( boolean bBitSize ) 
	{
		m_bBitSize = bBitSize;
		m_symbolicOperator.setBitSize( m_bBitSize );
		reconfigure( );
    }
	public boolean get14_bBitSize( ) 
	{
		m_bBitSize = m_symbolicOperator.isBitSize();
		return m_bBitSize;
	}
    public Object get14_bBitSizeInfo( ) 
    {
		PropertyInfo descriptor = new PropertyInfo( 3 );
		descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
		return descriptor;
    }

	public void set15_FunctionStart( boolean bFunctionStart ) 
	{
		m_bFunctionStart = bFunctionStart;
		m_symbolicOperator.setFunctionStart( m_bFunctionStart );
		reconfigure( );
    }
	public boolean get15_FunctionStart( ) 
	{
		m_bFunctionStart = m_symbolicOperator.isFunctionStart();
		return m_bFunctionStart;
	}
    public Object get15_FunctionStartInfo( ) 
    {
		PropertyInfo descriptor = new PropertyInfo( 3 );
		descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
		return descriptor;
    }

    /**
     * The family, sub-family, revision, generate-function and user-function setters only forward
     * to the operator and do not call reconfigure, so the output format is not rebuilt for them.
     */
    public void set16_Family( int nFamily ) 
    {
        m_nFamily = nFamily; 
        m_symbolicOperator.setFamily( nFamily );
    }
    public int get16_Family( ) 
    {
        m_nFamily = m_symbolicOperator.getFamily();
        return m_nFamily;
    }
    public Object get16_FamilyInfo( ) 
    {
        PropertyInfo descriptor = new PropertyInfo(0);
        descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
        return descriptor;
    }

    public void set17_SubFamily( int nSubFamily ) 
    {
        m_nSubFamily = nSubFamily; 
        m_symbolicOperator.setSubFamily( nSubFamily );
    }
    public int get17_SubFamily( ) 
    {
        m_nSubFamily = m_symbolicOperator.getSubFamily();
        return m_nSubFamily;
    }
    public Object get17_SubFamilyInfo( ) 
    {
        PropertyInfo descriptor = new PropertyInfo(0);
        descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
        return descriptor;
    }

    public void set18_Revision( int nRevision ) 
    {
        m_nRevision = nRevision; 
        m_symbolicOperator.setRevision( nRevision );
    }
    public int get18_Revision( ) 
    {
        m_nRevision = m_symbolicOperator.getRevision();
        return m_nRevision;
    }
    public Object get18_RevisionInfo( ) 
    {
        PropertyInfo descriptor = new PropertyInfo(0);
        descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
        return descriptor;
    }
 
    public void set19_GenerateFunction( boolean bGenerateFunction ) 
    {
        m_bGenerateFunction = bGenerateFunction; 
        m_symbolicOperator.setGenerateFunction( m_bGenerateFunction );
    }
    public boolean get19_GenerateFunction( ) 
    {
        m_bGenerateFunction = m_symbolicOperator.isGenerateFunction();
        return m_bGenerateFunction;
    }
    public Object get19_GenerateFunctionInfo( ) 
    {
        PropertyInfo descriptor = new PropertyInfo( 3 );
        descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
        return descriptor;
    }

    /**
     * The text is passed to the operator as given, with no splitting or parsing here.
     */
    public void set20_UserFunctions( String sUserFunctions ) 
    {
        m_sUserFunctions = sUserFunctions; 
        m_symbolicOperator.setUserFunctions( m_sUserFunctions );
    }
    public String get20_UserFunctions( ) 
    {
        m_sUserFunctions = m_symbolicOperator.getUserFunctions();
        return m_sUserFunctions;
    }
    public Object get20_UserFunctionsInfo( ) 
    {
        PropertyInfo descriptor = new PropertyInfo( 0 );
        descriptor.setCategory(SYMBOL_OPTIONS_CATEGORY);
        return descriptor;
    }

    /**
     * Exposes the operator itself; changes made through it show up in the getters that read back
     * from the operator, but not in the symbol file, device, path or offset getters, which return
     * local fields.
     */
    public SymbolicOperator getSymbolicOperator( )
    {
    	return m_symbolicOperator;
    }
}
