/*
 * Maps each numeric address produced by the operator's expression to debug information from a
 * symbol package: symbol or section name, function, source file, line and column, function range,
 * source text, disassembly, section data, library flag, bit size and a function-start marker.
 * configure appends one output column per enabled setting and records its index. processInput
 * obtains the symbol package on first use, evaluates the optional load address, runs the inherited
 * expression step, and then copies the values cached by lookupSymbol into those columns.
 * lookupSymbol reuses the previous function and its address range while the address stays inside
 * it. Per-file path, reader and line caches let source text be read forward only once.
 * selectFields narrows which values are computed, and symbol-package events, reset and detach
 * clear the caches and close open readers.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.core.proxybuffer.IFieldSelecter;
import com.ti.dvt.datamodel.expressionParser.ExpressionParser;
import com.ti.dvt.datamodel.expressionParser.ParseException;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolManager;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolManager;
import com.ti.dvt.tidisassembly.TIDisassembly;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Symbolic address  lookup
 */
public class SymbolicOperator extends ExpressionOperator implements ISymbolPackage.ISymbolPackageEventListener, IFieldSelecter {
	/**
	 * Position in the package's symbol file array of the file whose name is handed to the
	 * disassembler in loadDisassembly.
	 */
	private static final int DISASSEMBLY_SYMBOL_INDEX = 0;
	/**
	 * Column names used both when configure adds output fields and when selectFields matches
	 * requested names, so the two must stay identical.
	 */
	private static final String SYMBOL_FIELD = "Symbol";
	private static final String FILENAME_FIELD = "Filename";
	private static final String FUNCTION_FIELD = "Function";
	private static final String LINE_NUMBER_FIELD = "Line Number";
	private static final String COLUMN_NUMBER_FIELD = "Column Number";
	private static final String START_ADDRESS_FIELD = "Start Address";
	private static final String END_ADDRESS_FIELD = "End Address";
	private static final String SOURCE_FIELD = "Source";
	private static final String DISASSEMBLY_FIELD = "Disassembly";
	private static final String SECTION_FIELD = "Section";
	private static final String SECTION_STRING_DATA_FIELD = "Section String Data";
	private static final String LIBRARY_FIELD = "Library";
	private static final String BITSIZE_FIELD = "Bit Size";
	private static final String FUNCTION_START_FIELD = "Function Start";

	/**
	 * Inputs to SymbolManager.getSymbolPackage; changing any of them through the setters below
	 * makes setSymbolPackage fetch the package again.
	 */
	private String[] m_aFileNames = null;
	private long[] m_aCodeOffsets = null;
	private long[] m_aDataOffsets = null;
	/**
	 * Resolved by name through the current IDE adapter; processInput resolves it again by its
	 * toString() before fetching a package.
	 */
	private IDECPU m_IDECPU = null;
	/**
	 * Package currently listened to; it is null until setSymbolPackage or processInput obtains
	 * one, and reset sets it back to null.
	 */
	private ISymbolPackage m_symbolPackage = null;
	private TIDisassembly m_tiDisassembly;
	/**
	 * Search path list split on File.pathSeparator, used only when the IDE cannot supply an
	 * existing file path.
	 */
	private String	m_sSourcePath  = null;
	/**
	 * Output column indexes assigned in configure; -1 means the column was not added, and
	 * processInput only writes a column whose index is not -1.
	 */
	private int		m_iSymbolField      = -1;  
	private int		m_iFilenameField    = -1;	
	private int		m_iFunctionField    = -1;	
	private int		m_iLineField        = -1;
	private int		m_iColumnField      = -1;
	private int		m_iStartAddressField    = -1;	
	private int		m_iEndAddressField      = -1; 	 	
	private int		m_iSectionField         = -1;
	private int		m_iDisassemblyField     = -1;
	private int		m_iSourceField          = -1;
	private int		m_iSectionStringDataField = -1;
	private int		m_iLibraryField			= -1;
	private int		m_iBitSizeField			= -1;
	private int		m_iFunctionStartField	= -1;

	// Settings
	private boolean	m_bDisplayAllFields			= false;
	/**
	 * When set, a symbol is accepted only at its exact address, and the cached symbol is looked up
	 * again unless both its value and the function start equal the new address.
	 */
	private boolean	m_bExactMatch				= false;
	/**
	 * When set, the containing function is looked up first and becomes the symbol; when clear, the
	 * best symbol for the address is used directly.
	 */
	private boolean	m_bFunctionPriority			= true;
	/**
	 * Passed to getBestSymbolByAddress to favour global symbols.
	 */
	private boolean	m_bGlobalPriority			= false;
	/**
	 * When no symbol or section name is found, write the address itself as the symbol text, in hex
	 * if the next flag is set.
	 */
	private boolean	m_bNoSymbolFoundAddress		= false;
	private boolean	m_bNoSymbolFoundAddressHEX	= true;
	/**
	 * These column flags choose which output fields configure adds; displaying all fields adds
	 * every column whatever they say.
	 */
	private boolean	m_bSymbol					= false;	
	private boolean	m_bFilename					= false;	
	private boolean	m_bFunction					= false;	
	private boolean	m_bLineNumber				= false;
	private boolean	m_bColumnNumber				= false;	
	private boolean	m_bStartAddress				= false;	
	private boolean	m_bEndAddress				= false;
	private boolean	m_bDisassembly				= false;	
	private boolean	m_bSource					= false;
	private boolean	m_bSection					= false;
	private boolean	m_bSectionStringData		= false;	
	private boolean	m_bLibrary					= false;
	private boolean	m_bFullSignature			= false;
	private boolean	m_bBitSize					= false;
	private boolean	m_bFunctionStart			= false;

	// Configuration
	private boolean	m_bLookupSymbol				= true;	
	/**
	 * Each lookup flag is cleared by selectFields when its column is not requested; a value is
	 * computed only when both this flag and the matching column flag are set.
	 */
	private boolean	m_bLookupFilename			= true;	
	private boolean	m_bLookupFunction			= true;	
	private boolean	m_bLookupLineNumber			= true;
	private boolean	m_bLookupColumnNumber		= true;	
	private boolean	m_bLookupStartAddress		= true;	
	private boolean	m_bLookupEndAddress			= true;
	private boolean	m_bLookupDisassembly		= true;	
	private boolean	m_bLookupSource				= true;
	private boolean m_bLookupSection 			= true;
	private boolean m_bLookupSectionStringData	= true;	
	private boolean	m_bLookupLibrary			= true;
	private boolean	m_bLookupBitSize			= true;
	private boolean	m_bLookupFunctionStart		= true;

	/**
	 * Results of the last lookupSymbol call, kept between calls so an address inside the same
	 * function can reuse them without another query.
	 */
	private ISymbol						m_Symbol				= null;
	private ISymbol						m_Function				= null;
	private ISymbol.FunctionLineInfo	m_functionLineInfo		= null;
	/**
	 * One-element arrays so getLexicalScopes can fill the function's start and end as out
	 * parameters; the range is half-open, start inclusive and end exclusive.
	 */
	private long[]						m_nStartAddress			= null;
	private long[]						m_nEndAddress			= null;
	private String                      m_sSourceCode           = null;
	/**
	 * Full path of the file m_fileReader currently reads; a null value forces the next source
	 * lookup to select its reader again.
	 */
	private String						m_sSourceFile			= null;
	/**
	 * Number of the last source line read or served, compared with the requested line to skip work
	 * on repeated requests.
	 */
	private long						m_nSourceLine			= 0;
	private BufferedReader				m_fileReader			= null;
	private String                      m_sDisassemblyCode      = null;
	private String						m_sSectionName			= null;
	private String						m_sSectionStringData	= null;
	private boolean						m_isLibrary				= false;
	private int							m_BitSize				= 0;
	/**
	 * Set to 1 when the looked-up address equals the current function's start address, otherwise
	 * 0.
	 */
	private long						m_nFunctionStart		= 0;

	/**
	 * Chip identification passed to the disassembler when it opens a symbol file.
	 */
	private int							m_nFamily				= 0;
	private int							m_nSubFamily			= 0;
	private int							m_nRevision				= 0;
	private boolean						m_bGenerateFunction		= false;
	/**
	 * Path of an XML file of user functions; its root element is kept in m_userFunctionsNode and
	 * passed to the symbol package.
	 */
	private String						m_sUserFunctions		= null;
	private Element						m_userFunctionsNode		= null;
	private IDataProcessor				m_dp;
	/**
	 * Address given to the last lookupSymbol call; processInput reads it for the section fallback
	 * and the address-as-text fallback.
	 */
	private IDataField					m_nAddress				= null;	
	/**
	 * Maps a file name from debug info to the resolved full path, or to itself when nothing was
	 * found, so resolution runs once per name.
	 */
	private HashMap<String,String>		m_fullPathFileDB		= null;
	/**
	 * One open reader per full path; each reader only moves forward, so its position matches the
	 * size of that file's line cache.
	 */
	private HashMap<String,BufferedReader>	m_fileReaderDB		= null;
	/**
	 * Per full path, a map from line number to text for every line read so far; a null value marks
	 * a file that could not be opened.
	 */
	private HashMap<String,HashMap<Long,String>>  m_fileSourceDB = null;

	/**
	 * Optional expression giving a separate load address per row; an empty expression is neither
	 * parsed nor used.
	 */
	private ExpressionParser m_loadAddressEvaluator;
	private IDataField m_nLoadAddress;

	// true if could not parse input expression
	private boolean skipProcessing;
	/**
	 * Field names accepted by the last selectFields call, or null when all are selected.
	 */
	private String[] selectedFields;

	
	/**
	 * Start and end both begin at 0, so the first lookup always finds the cached range unusable.
	 */
	public SymbolicOperator() {
		m_nStartAddress = new long[1];
		m_nEndAddress = new long[1];
		m_nStartAddress[0] = 0;
		m_nEndAddress[0] = 0;
		m_fullPathFileDB = new HashMap<>();
		m_fileReaderDB = new HashMap<>();
		m_fileSourceDB = new HashMap<>();
		m_tiDisassembly = new TIDisassembly();
		m_loadAddressEvaluator = new ExpressionParser();
	}

	
	/**
	 * Goes through finalize so that detaching releases readers, the package listener and the
	 * disassembler exactly as garbage collection would.
	 */
	public void onDetached() {
		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases every resource through reset before the inherited finalisation.
	 */
	@Override
	protected void finalize() throws Throwable {
		reset();
		super.finalize();
	}

	// Event handler for symbol engine
	@Override
	public void onSymbolPackageEvent(int nEvent, ISymbolPackage symbolpkg) {
		// Clean up
		m_fullPathFileDB.clear();
		// Whatever the event, all per-file caches are dropped and readers closed, since paths and
		// line data may no longer match the new symbols; clearing m_sSourceFile makes the next
		// source lookup pick its reader again.
		m_sSourceFile = null;
		Collection<BufferedReader> fileReaders = m_fileReaderDB.values();
		Iterator<BufferedReader> fileReadersIterator = fileReaders.iterator();
		BufferedReader fileReader = null;
		while (fileReadersIterator.hasNext()) {
			fileReader = fileReadersIterator.next();
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					// Ignore
				}
				fileReader = null;
			}
		}
		m_fileReaderDB.clear();
		Collection<HashMap<Long,String>> fileCaches = m_fileSourceDB.values();
		Iterator<HashMap<Long,String>> fileCachesIterator = fileCaches.iterator();
		HashMap<Long,String> fileCache = null;
		while (fileCachesIterator.hasNext()) {
			fileCache = fileCachesIterator.next();
			if (fileCache != null) {
				fileCache.clear();
			}
		}
		m_fileSourceDB.clear();
		// Reopens the disassembler against the package's current symbol files.
		loadDisassembly();
	}

	/**
	 * Does nothing unless the disassembly column is enabled, and closes any open disassembly
	 * before opening a new one.
	 */
	public void loadDisassembly() {
		if (isDisassembly()) {
			m_tiDisassembly.disassemblyClose();
			// With no package, no files, or no usable file name at the first position, the
			// disassembler is opened from the IDE CPU instead; if that CPU is also null, nothing
			// is opened.
			if (m_symbolPackage == null || m_symbolPackage.getSymbolFiles() == null || 
				m_symbolPackage.getSymbolFiles().length <= 0 || m_symbolPackage.getSymbolFiles()[DISASSEMBLY_SYMBOL_INDEX] == null || 
				m_symbolPackage.getSymbolFiles()[DISASSEMBLY_SYMBOL_INDEX].getSymbolFileName() == null || 
				m_symbolPackage.getSymbolFiles()[DISASSEMBLY_SYMBOL_INDEX].getSymbolFileName().length() == 0 ) {
				if (m_IDECPU != null) {
					String sError = m_tiDisassembly.disassemblyOpen(m_IDECPU);
					if (sError != null) {
						Logger.error(sError, getName());
					}
				}
			} else {
				// The sub-family is repacked with its tens digit in the upper four bits and its
				// units digit in the lower four; for example 27 gives (2<<4)+7 = 39, which is
				// 0x27.
				String sError = m_tiDisassembly.disassemblyOpen(m_symbolPackage.getSymbolFiles()[DISASSEMBLY_SYMBOL_INDEX].getSymbolFileName(), m_symbolPackage.getSymbolFiles()[DISASSEMBLY_SYMBOL_INDEX], m_nFamily,((m_nSubFamily/10)<<4)+m_nSubFamily%10,m_nRevision);
				if (sError != null) {
					Logger.error(sError, getName());
				}
			}
		}
	}
	
	/**
	 * Addresses must be numeric, so any expression type that is not a Number subclass fails
	 * configuration, with the data processor attached to the exception.
	 */
	@Override
	public Class getFieldType(Class expressionReturnType)
	throws DataModel.ConfigurationException {
		Class retType;

		if( Number.class.isAssignableFrom(expressionReturnType) == true ){
			retType = expressionReturnType;
		}
		else{
			DataModel.ConfigurationException c = new DataModel.ConfigurationException("Type for symbolic is not numeric.");
			c.setDataProcessor(m_dp);
			throw c;			
		}

		return retType;
	}

	/**
	 * The order of the column blocks below fixes the output layout; each enabled column takes the
	 * next index after the fields already in outputFmt.
	 */
	@Override
	public void configure(IChannelDescriptor inputFmt, DataModel dm, IChannelDescriptor outputFmt) throws DataModel.ConfigurationException {
		int		iFieldOfs;

		// Cleared first so a successful reconfiguration re-enables processing after an earlier
		// parse failure.
		skipProcessing = false;

		try {
			evaluator.parseExpression(inputFmt, dm);
		} catch (ParseException e) {
			// Returning here adds no output columns, and processInput then returns at once for
			// every row.
			skipProcessing = true;
			return;
		}
		
		super.configure(inputFmt, dm, outputFmt);

		// Reloads the user-functions XML now that the data model is known, because relative file
		// names are resolved against it.
		setUserFunctions(m_sUserFunctions);

		// Create output fields
		iFieldOfs = outputFmt.fieldCount();
		
		// Unlike the main expression, a bad load address expression stops configuration with an
		// exception.
		if (m_loadAddressEvaluator.getExpression() != null &&
			m_loadAddressEvaluator.getExpression().length() > 0) {
			try {
				m_loadAddressEvaluator.parseExpression(inputFmt, dm);
			}
			catch (ParseException e) {
				DataModel.ConfigurationException c = new DataModel.ConfigurationException(e.getMessage());
				c.setDataProcessor(getDp());
				throw c;
			}
		}

		// For example, if outputFmt already has 3 fields and only symbol and line number are
		// enabled, the symbol column gets index 3 and the line column index 4.
		if (!isSymbol() && !isDisplayAllFields()) {
			m_iSymbolField = -1;
		} else {
			m_iSymbolField = iFieldOfs++;
			outputFmt.addField(SYMBOL_FIELD, Label.class);
		}

		if (!isFilename() && !isDisplayAllFields()) {
			m_iFilenameField = -1;
		} else {
			m_iFilenameField = iFieldOfs++;
			outputFmt.addField(FILENAME_FIELD, Label.class);
		}

		if (!isFunction() && !isDisplayAllFields()) {
			m_iFunctionField = -1;
		} else {
			m_iFunctionField = iFieldOfs++;
			outputFmt.addField(FUNCTION_FIELD, Label.class);
		}

		if (!isLineNumber() && !isDisplayAllFields()) {
			m_iLineField = -1;
		} else {
			m_iLineField = iFieldOfs++;
			// Line, column, start, end and bit size are unsigned integer columns; text values use
			// Label.
			outputFmt.addField(LINE_NUMBER_FIELD, UInteger.class);
		}

		if (!isColumnNumber() && !isDisplayAllFields()) {
			m_iColumnField = -1;
		} else {
			m_iColumnField = iFieldOfs++;
			outputFmt.addField(COLUMN_NUMBER_FIELD, UInteger.class);
		}

		if (!isStartAddress() && !isDisplayAllFields()) {
			m_iStartAddressField = -1;
		} else {
			m_iStartAddressField = iFieldOfs++;
			outputFmt.addField(START_ADDRESS_FIELD, UInteger.class);
		}

		if (!isEndAddress() && !isDisplayAllFields()) {
			m_iEndAddressField = -1;
		} else {
			m_iEndAddressField = iFieldOfs++;
			outputFmt.addField(END_ADDRESS_FIELD, UInteger.class);
		}

		if (!isSource() && !isDisplayAllFields()) {
			m_iSourceField = -1;
		} else {
			m_iSourceField = iFieldOfs++;
			outputFmt.addField(SOURCE_FIELD, Label.class);
		}

		if (!isDisassembly() && !isDisplayAllFields()) {
			m_iDisassemblyField = -1;
		} else {
			m_iDisassemblyField = iFieldOfs++;
			outputFmt.addField(DISASSEMBLY_FIELD, Label.class);
		}

		if (!isSection() && !isDisplayAllFields()) {
			m_iSectionField = -1;
		} else {
			m_iSectionField = iFieldOfs++;
			outputFmt.addField(SECTION_FIELD, Label.class);
		}

		if (!isSectionStringData() && !isDisplayAllFields()) {
			m_iSectionStringDataField = -1;
		} else {
			m_iSectionStringDataField = iFieldOfs++;
			outputFmt.addField(SECTION_STRING_DATA_FIELD, Label.class);
		}

		if (!isLibrary() && !isDisplayAllFields()) {
			m_iLibraryField = -1;
		} else {
			m_iLibraryField = iFieldOfs++;
			// The library column holds a flag, not text.
			outputFmt.addField(LIBRARY_FIELD, BooleanFlag.class);
		}

		if (!isBitSize() && !isDisplayAllFields()) {
			m_iBitSizeField = -1;
		} else {
			m_iBitSizeField = iFieldOfs++;
			outputFmt.addField(BITSIZE_FIELD, UInteger.class);
		}

		if (!isFunctionStart() && !isDisplayAllFields()) {
			m_iFunctionStartField  = -1;
		} else {
			m_iFunctionStartField = iFieldOfs++;
			// The function-start marker is written as an unsigned long holding 1 or 0.
			outputFmt.addField(FUNCTION_START_FIELD , ULong.class);
		}
	}
	
	/**
	 * Each row is written from the values lookupSymbol leaves in the fields; a column is cleared
	 * whenever its lookup is disabled or nothing was found.
	 */
	@Override
	public boolean processInput(IDataField inputData[], IDataField outputData[]) {
		// If we could not parse input expression, skip processing
		if (skipProcessing) {
			// Nothing is computed or written when the input expression failed to parse in
			// configure.
			return true;
		}

		// If there are no fields to process, we can just return
		if (getSelectedFields() != null && getSelectedFields().length == 0) {
			return true;
		}

		// The package is fetched on the first row if none was set up earlier, with the same
		// initialisation as setSymbolPackage.
		if (m_symbolPackage == null) {
			ISymbolManager manager = SymbolManager.get();
            if (m_IDECPU != null) {
            	// The CPU is looked up again by name, so the object used belongs to the IDE
            	// adapter that is current now.
            	m_IDECPU = IDEAdapterManager.getCurrentIDE().getCPUByName(m_IDECPU.toString());
            }
			m_symbolPackage = manager.getSymbolPackage(m_aFileNames, m_aCodeOffsets, m_aDataOffsets, m_IDECPU);
			if (m_symbolPackage != null) {
				onSymbolPackageEvent(0, m_symbolPackage);
				m_symbolPackage.addEventListener(this);
				m_symbolPackage.setGenFunction(isGenerateFunction());	
				m_symbolPackage.setFunctionsNode(m_userFunctionsNode);  
			}
		}

		// lookupSymbol reads m_nLoadAddress, so it is evaluated before the inherited step that
		// computes the expression.
		m_nLoadAddress = m_loadAddressEvaluator.evaluate(inputData);
		// Calculate input expression for this symbolic operator
		super.processInput(inputData, outputData);
		
		if (isLookupSymbol()) {
			String sSectionNameAtAddress = null;
			// The section name is looked up only when the symbol is missing, has an empty name, or
			// has a name starting with "$".
			if ((m_Symbol == null || (m_Symbol != null && m_Symbol.getSymbolName() != null && m_Symbol.getSymbolName().length() == 0) || 
				(m_Symbol != null && m_Symbol.getSymbolName() != null && m_Symbol.getSymbolName().startsWith("$"))) && m_symbolPackage != null) {
				// Check if the address falls into a section
				sSectionNameAtAddress = m_symbolPackage.getSectionNameByAddress(((Numeric) m_nAddress).longValue(),true);
			}
			// A real symbol name wins; a "$" name gives way to a section name when one was found.
			// For example, a symbol named "$L1" inside a named section shows the section's name.
			// Otherwise the address itself is shown if enabled, or the column is cleared.
			if (m_Symbol != null && (m_Symbol == null || m_Symbol.getSymbolName() == null || m_Symbol.getSymbolName().length() != 0) &&
				(m_Symbol == null || m_Symbol.getSymbolName() == null || !m_Symbol.getSymbolName().startsWith("$") || sSectionNameAtAddress == null || sSectionNameAtAddress.length() <= 0)) {
				((Label) outputData[m_iSymbolField]) .setText(m_Symbol.getSymbolName());
			} else if (sSectionNameAtAddress != null && sSectionNameAtAddress.length() > 0) {
				((Label) outputData[m_iSymbolField]).setText(sSectionNameAtAddress);
			} else if (m_bNoSymbolFoundAddress && ((Numeric) m_nAddress).isValidNumber()) {
				// For example, address 4096 is written as "0x1000"; otherwise the address field's
				// own text is used.
				if (m_bNoSymbolFoundAddressHEX) {
					((Label) outputData[m_iSymbolField]).setText("0x" + Integer.toHexString(((Numeric) m_nAddress).intValue()));
				} else {
					((Label) outputData[m_iSymbolField]) .setText(m_nAddress.toString());
				}
			} else {
				((Label) outputData[m_iSymbolField]) .setText(null);
			}
		} else if (m_iSymbolField >= 0) {
			((Label) outputData[m_iSymbolField]).setText(null);
		}

		// The file name is shown only when line info has a non-empty name, replaced by its
		// resolved full path once lookupSymbol has cached one.
		if (isLookupFilename()) {
			if (m_functionLineInfo != null && m_functionLineInfo.getFileName() != null && m_functionLineInfo.getFileName().length() != 0) {
				String sFile = m_functionLineInfo.getFileName();
				if (m_fullPathFileDB.containsKey(sFile)) {
					sFile = m_fullPathFileDB.get(sFile);
				}
				((Label) outputData[m_iFilenameField]).setText(sFile);
			} else {
				((Label) outputData[m_iFilenameField]).setText(null);
			}
		} else if (m_iFilenameField >= 0) {
			((Label) outputData[m_iFilenameField]).setText(null);
		}

		if (isLookupFunction()) {
			// Shows either the plain function name or its full signature; an empty result clears
			// the column.
			if (!m_bFullSignature) {
				if (m_Function != null && (m_Function == null || m_Function.getSymbolName() == null || m_Function.getSymbolName().length() != 0)) {
						((Label) outputData[m_iFunctionField]).setText(m_Function.getSymbolName());
				} else {
					((Label) outputData[m_iFunctionField]).setText(null);
				}
			} else {
				if (m_Function != null && (m_Function == null || m_Function.getFullSignature() == null || m_Function.getFullSignature().length() != 0)) {
					((Label) outputData[m_iFunctionField]).setText(m_Function.getFullSignature());
				} else {
					((Label) outputData[m_iFunctionField]).setText(null);
				}
			}
		} else if (m_iFunctionField >= 0) {
			((Label) outputData[m_iFunctionField]).setText(null);
		}

		// Line and column numbers count as valid only when the line info carries a non-empty file
		// name.
		if (isLookupLineNumber()) {
			if (m_functionLineInfo != null && m_functionLineInfo.getFileName() != null && m_functionLineInfo.getFileName().length() != 0) {
				((UInteger) outputData[m_iLineField]).setInteger((int)m_functionLineInfo.getLineNumber());
			} else {
				((UInteger) outputData[m_iLineField]).setUninitialized();
			}
		} else if (m_iLineField >= 0) {
			((UInteger) outputData[m_iLineField]).setUninitialized();
		}

		if (isLookupColumnNumber()) {
			if (m_functionLineInfo != null && m_functionLineInfo.getFileName() != null && m_functionLineInfo.getFileName().length() != 0) {
				((UInteger) outputData[m_iColumnField]).setInteger((int)m_functionLineInfo.getColummNumber());
			} else {
				((UInteger) outputData[m_iColumnField]).setUninitialized();
			}
		} else if (m_iColumnField >= 0) {
			((UInteger) outputData[m_iColumnField]).setUninitialized();
		}

		// Start and end come from the one-element range arrays and are written only while a
		// function is known.
		if (isLookupStartAddress()) {
			if (m_Function != null) {
				((UInteger) outputData[m_iStartAddressField]).setInteger((int)m_nStartAddress[0]);
			} else {
				((UInteger) outputData[m_iStartAddressField]).setUninitialized();
			}
		} else if (m_iStartAddressField >= 0) {
			((UInteger) outputData[m_iStartAddressField]).setUninitialized();
		}

		if (isLookupEndAddress()) {
			if (m_Function != null) {
				((UInteger) outputData[m_iEndAddressField]).setInteger((int)m_nEndAddress[0]);
			} else {
				((UInteger) outputData[m_iEndAddressField]).setUninitialized();
			}
		} else if (m_iEndAddressField >= 0) {
			((UInteger) outputData[m_iEndAddressField]).setUninitialized();
		}

		if (isLookupSource()) {
			// Empty text is stored back as null so the column shows nothing; the same rule holds
			// for disassembly, section and section data below.
			if (m_sSourceCode != null && m_sSourceCode.length() == 0) {
				m_sSourceCode = null;
			}
			((Label) outputData[m_iSourceField]).setText(m_sSourceCode);
		} else if (m_iSourceField >= 0) {
			((Label) outputData[m_iSourceField]).setText(null);
		}

		if (isLookupDisassembly()) {
			if (m_sDisassemblyCode != null && m_sDisassemblyCode.length() == 0) {
				m_sDisassemblyCode = null;
			}
			((Label) outputData[m_iDisassemblyField]).setText(m_sDisassemblyCode);
		} else if (m_iDisassemblyField >= 0) {
			((Label) outputData[m_iDisassemblyField]).setText(null);
		}

		if (isLookupSection()) {
			if (m_sSectionName != null && m_sSectionName.length() == 0) {
				m_sSectionName = null;
			}
			((Label) outputData[m_iSectionField]).setText(m_sSectionName);
		} else if (m_iSectionField >= 0) {
			((Label) outputData[m_iSectionField]).setText(null);
		}

		if (isLookupSectionStringData()) {
			if (m_sSectionStringData != null && m_sSectionStringData.length() == 0) {
				m_sSectionStringData = null;
			}
			((Label) outputData[m_iSectionStringDataField]).setText(m_sSectionStringData);
		} else if (m_iSectionStringDataField >= 0) {
			((Label) outputData[m_iSectionStringDataField]).setText(null);
		}

		// Library, bit size and function start are written even when lookupSymbol did not change
		// them for this row.
		if (isLookupLibrary()) {
			((BooleanFlag)outputData[m_iLibraryField]).setFlag(m_isLibrary);
		} else if (m_iLibraryField >= 0) {
			((BooleanFlag)outputData[m_iLibraryField]).setUninitialized();
		}

		if (isLookupBitSize()) {
			((UInteger)outputData[m_iBitSizeField]).setInteger(m_BitSize);
		} else if (m_iBitSizeField >= 0) {
			((UInteger)outputData[m_iBitSizeField]).setUninitialized();
		}

		if (isLookupFunctionStart()) {
			((ULong)outputData[m_iFunctionStartField]).setLong(m_nFunctionStart);
		} else if (m_iFunctionStartField >= 0) {
			((ULong)outputData[m_iFunctionStartField]).setUninitialized();
		}

		// Always reports success, including when columns were cleared.
		return true;
	}


	/**
	 * Runs the address lookup on the expression result and passes the same field through unchanged
	 * as this operator's value.
	 */
	@Override
	public IDataField getFieldData(IDataField expressionResult, IDataField inputData[]) {
		return lookupSymbol(expressionResult);
	}

	/**
	 * Only the symbol, file, line, column, start, end, section and disassembly flags and the
	 * display-all flag are cleared here; the other flags keep their values. Then each recognised
	 * child tag turns one back on.
	 */
	@Override
	public void readFromXML(Element root) {
		super.readFromXML(root);

		if (root == null) {			
			return;
		}

		setSymbol(false);
		setFilename(false);
		setLineNumber(false);
		setColumnNumber(false);
		setStartAddress(false);
		setEndAddress(false);
		setSection(false);
		setDisassembly(false);
		
		setDisplayAllFields(false);
		// Binds to the CPU named by the root's cpuID attribute with no symbol file names.
		setSymbolPackage(null, root.getAttribute("cpuID"));		
		
		Node child = root.getFirstChild();
		
		while (child != null) {
			if (child instanceof Element) {
				String name = ((Element)child).getTagName();
				
				if (name.equals("function")) 
					setSymbol(true);
				else if (name.equals("file")) 
					setFilename(true);
				else if (name.equals("line")) 
					setLineNumber(true);
				else if (name.equals("column")) 
					setColumnNumber(true);
				else if (name.equals("start")) 
					setStartAddress(true);
				else if (name.equals("end")) 
					setEndAddress(true);
				else if (name.equals("section")) 
					setSection(true);
				else if (name.equals("disassembly")) 
					setDisassembly(true);
				else if (name.equals("displayallfields")) 
					setDisplayAllFields(true);
				else if (name.equals("symbol"))
					setName(root.getAttribute("name"));
			}
			
			child = child.getNextSibling();
		}
	}

	/**
	 * Fills the cached result fields for one address and returns the address unchanged; null input
	 * returns null and leaves every cache as it was.
	 */
	private IDataField lookupSymbol(IDataField location) {
		// Check for null
		if (location == null) {
			return null;
		}
		m_nAddress = location;

		Numeric numLocation = (Numeric)location;		
		long nLocation = numLocation.longValue();
		// -1 means no separate load address; for example, input 0x2000 with load address 0x8000
		// searches with both, while a load address equal to the input is ignored.
		long nLoadLocation = -1;
		if (m_nLoadAddress != null && 
			((Numeric)m_nLoadAddress).isValidNumber()) {
			nLoadLocation = ((Numeric)m_nLoadAddress).longValue();
			if (nLoadLocation == nLocation) {
				// If we have a valid load address and it's the same as the input,
				// we just assume it's not supplied.
				nLoadLocation = -1;
			}
		}

		// Lookups run only for a valid number and a package with at least one symbol file;
		// otherwise every cached result is cleared in the else branch.
		if (numLocation.isValidNumber() == true &&	m_symbolPackage != null && m_symbolPackage.getSymbolFiles() != null && m_symbolPackage.getSymbolFiles().length != 0) {
			// Function and global specific lookup
			if (isLookupSymbol() &&
				(	m_Symbol == null || 
					(m_bFunctionPriority &&	(nLocation < m_nStartAddress[0] || nLocation >= m_nEndAddress[0])) ||
					(m_bExactMatch || !m_bFunctionPriority) && m_Symbol.getAbsoluteValue() != nLocation || // Must match exactly either in function mode or global mode
					(m_bExactMatch || !m_bFunctionPriority) && m_nStartAddress[0] != nLocation
				)
			) {

				// Reached when symbol lookup is on and the cached symbol cannot be reused. For
				// example, with function priority, no exact match and a cached range [0x1000,
				// 0x1080), address 0x1010 keeps the old symbol, while 0x1080 triggers a new
				// lookup.
				m_Symbol = null;
				if (m_bFunctionPriority) {
					// Function lookup
					m_Symbol = m_symbolPackage.getFunctionSymbolByAddress(nLocation, nLoadLocation, m_bExactMatch);
		    		// With function priority the found function is also the current function, so
		    		// the range fetched here serves the function, start and end columns too.
		    		m_Function = m_Symbol;
		    		if (m_Function != null && m_Function.getNumLocationRanges() > 0) {
		    			m_Function.getLexicalScopes(m_nStartAddress,m_nEndAddress);
		    		} else {
		    			// A missing function, or one without location ranges, gets the range 0..0,
		    			// which no address falls inside, so the next call looks it up again.
		    			m_nStartAddress[0] = 0;
		    			m_nEndAddress[0] = 0;
		    		}
				}

				if (m_Symbol == null) {
					// Global lookup
					// Check for global
					if (m_bGlobalPriority && m_Symbol != null && !m_Symbol.isGlobal()) {
						m_Symbol = null;
					} 

					// Falls back to the best symbol for the address when function priority is off
					// or no function contains the address.
					if (m_Symbol == null) {
						m_Symbol = m_symbolPackage.getBestSymbolByAddress(nLocation,m_bExactMatch,m_bGlobalPriority);
					}
				}
			}

			// The containing function is needed for any of these columns, even when the symbol
			// column is off or the symbol is not a function.
			if (isLookupFunction() || isLookupFilename() || isLookupLineNumber() || isLookupColumnNumber() || isLookupSource()) {
				// Lookup function if we need the source file name or line number
				if (m_Function == null || nLocation < m_nStartAddress[0] || nLocation >= m_nEndAddress[0]) {
					// Always a non-exact search, since any address inside the function must find
					// it.
					m_Function = m_symbolPackage.getFunctionSymbolByAddress(nLocation, nLoadLocation, false);
		  			if (m_Function != null && m_Function.getNumLocationRanges() > 0) {
		  				m_Function.getLexicalScopes(m_nStartAddress,m_nEndAddress);
		  			} else {
		  				m_nStartAddress[0] = 0;
		  				m_nEndAddress[0] = 0;
		  			}
				}

				// Line info is refreshed only when a column needs it; if the function is still
				// known but only its name is wanted, the old line info is kept.
				if (m_Function != null && (isLookupFilename() || isLookupLineNumber() || isLookupColumnNumber() || isLookupSource())) {
					m_functionLineInfo = m_Function.getFunctionLineInfoNearAddress(nLocation);
				} else if (m_Function == null) {
					m_functionLineInfo = null;
				}
				if (isLookupFunctionStart()) {
					// With a load address present, the marker compares the load address, not the
					// input, with the function start.
					if (nLoadLocation == -1) {
						if (nLocation == m_nStartAddress[0]) {
							m_nFunctionStart = 1;
						} else {
							m_nFunctionStart = 0;
						}
					} else {
						if (nLoadLocation == m_nStartAddress[0]) {
							m_nFunctionStart = 1;
						}  else {
							m_nFunctionStart = 0;
						}
					}
				} else {
					m_nFunctionStart = 0;
				}
			} else if (!isLookupSymbol() || !m_bFunctionPriority || m_Function != m_Symbol){
				m_nStartAddress[0] = 0;
				m_nEndAddress[0] = 0;
			}

			// Source text needs the file and line of the nearest line info; m_sSourceCode is
			// cleared first and the last text is kept to restore when the line has not changed.
			if (isLookupSource() && m_functionLineInfo != null) {
				String sFile = m_functionLineInfo.getFileName();
				long   nLineNumber = m_functionLineInfo.getLineNumber();
				boolean bSameSourceFile = false;
				HashMap<Long,String> fileCache = null;
				String sLastSourceCode = m_sSourceCode;
				m_sSourceCode = null;
				if (sFile != null) {
					// A file name is resolved once: the IDE path is tried first if it exists, then
					// the search paths, and the first match is stored; an unresolved name maps to
					// itself.
					if (m_fullPathFileDB.containsKey(sFile)) {
						sFile = m_fullPathFileDB.get(sFile);
					} else {

				    	// Construct list of paths from source search paths
				    	ArrayList<String> fullPaths = new ArrayList<>();
				    	if (m_IDECPU !=  null) {
							// Append file and path names from the IDE
					    	StringBuffer sSourcePathName = new StringBuffer();			    	
							m_IDECPU.getSourcePathName(sFile,sSourcePathName);
							String idePath = sSourcePathName.toString();
							if (new File(idePath).exists()) {
								fullPaths.add(idePath);
							}
						}
		    			if (fullPaths.size() == 0) {
		    				String[] searchPaths = (String[]) null;
		    				if (m_sSourcePath != null) {
		    					searchPaths = m_sSourcePath.split(File.pathSeparator);
		    				}
				    		SymbolManager.resolvePathName(sFile, fullPaths, searchPaths);
		    			}
						if (fullPaths.size() > 0) {
				    		m_fullPathFileDB.put(sFile,fullPaths.get(0));
				    		sFile = fullPaths.get(0);
				    	} else {
				    		m_fullPathFileDB.put(sFile,sFile);
				    	}
					}
					// A null cache entry marks a file that failed to open earlier, so it is
					// reported as not found without another attempt.
					if (m_fileSourceDB.containsKey(sFile)) {
						fileCache = m_fileSourceDB.get(sFile);
						if (fileCache == null) {
							sFile = null;
						}
					}
					// The current reader is switched only when the file differs from the last one;
					// a reader already in m_fileReaderDB keeps its position.
					if (sFile != null && sFile.equals(m_sSourceFile) == false) {
						m_sSourceFile = sFile;
						if (m_fileReaderDB.containsKey(sFile)) {
							m_fileReader = m_fileReaderDB.get(sFile);
						} else {
				    		File file = new File(sFile);
				    		// An unreadable or missing file is recorded with a null cache so later
				    		// rows skip it.
				    		if (file.exists() && file.canRead()) {
				    			// Initialize source reader
				    			try {
				    				// Read file
					    			m_fileReader = new BufferedReader(new FileReader(sFile));
					    			m_nSourceLine = 0;
					    			m_fileReaderDB.put(sFile, m_fileReader);
				    			} catch (FileNotFoundException e) {
				    				// Remember that the file could not be read
				    				m_fileSourceDB.put(sFile,null);
				    				sFile = null;
				    			}
				    		} else {
				    			// Remember that the file could not be read
			    				m_fileSourceDB.put(sFile,null);
				    			sFile = null;
				    		}
						}
					} else {
						// Same file as the last call; the line check below decides whether any
						// reading is needed.
						bSameSourceFile = true;
					}
					// The not-found text is paired with the requested line so that a repeat of the
					// same line keeps it.
					if (sFile == null) {
						m_sSourceCode = "<Source file not found>";
						m_nSourceLine = nLineNumber;
					}
				}
				
				// Skips all work when the same file and the same line are requested again in a
				// row.
				if (sFile != null && (!bSameSourceFile || (bSameSourceFile && m_nSourceLine != nLineNumber))) {
					if (fileCache != null) {
						// Lines already read are served from the cache, so a request for an
						// earlier line needs no re-read.
						m_sSourceCode = fileCache.get(nLineNumber);
					}
					if (m_sSourceCode == null) {
						// Find line 
						if (fileCache == null) {
							fileCache = new HashMap<>();
							m_fileSourceDB.put(sFile,fileCache);
						}
						m_nSourceLine = fileCache.size();
						try {
							// A cache already past a positive requested line means the reader and
							// cache disagree; this RuntimeException is not an IOException, so it
							// is not caught below and leaves the method.
							if (m_nSourceLine > nLineNumber && nLineNumber > 0) {
								throw new RuntimeException("Source code lookup error");
							}
							String sSourceCode = null;
							while ((++m_nSourceLine) <= nLineNumber) {
								sSourceCode = m_fileReader.readLine();
								if(sSourceCode == null) {
									// Hitting the end of the file before the requested line gives
									// a placeholder naming that line.
									m_sSourceCode =  "<Source file out of sync, line "  + nLineNumber + " not found>";
									m_nSourceLine = nLineNumber;
									break;
								}
								fileCache.put(m_nSourceLine, sSourceCode);
							}
							if (m_sSourceCode == null) {
								m_sSourceCode = sSourceCode;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Records the served line so a repeat request for it returns the kept text
					// without reading.
					m_nSourceLine = nLineNumber;
				} else if (sFile != null) {
					// Same file and line as last time: restore the text that was cleared above.
					m_sSourceCode = sLastSourceCode;
				}
			}
			// Section name and section data are queried on every valid address, without caching.
			if (isLookupSection()) {
				// Lookup section
				m_sSectionName = m_symbolPackage.getSectionNameByAddress(nLocation,false);
			}
			if (isLookupSectionStringData()) {
				// Lookup section string data
				m_sSectionStringData = m_symbolPackage.getSectionStringDataByAddress(nLocation);
			}
			// The library flag comes from the symbol if one was found, otherwise from the
			// function, otherwise false.
			if (isLookupLibrary()) {
				if (m_Symbol != null) {
					m_isLibrary = m_Symbol.isLibrary();
				} else if (m_Function != null) {
					m_isLibrary = m_Function.isLibrary();
				} else {
					m_isLibrary = false;
				}
			}
			// Bit size keeps its previous value when no symbol was found.
			if (isLookupBitSize() && m_Symbol != null) {
					m_BitSize = m_Symbol.getBitSize();
			}
		} else {
			// An invalid address or a missing package clears the cached results; the range and bit
			// size are left as they were.
			m_Symbol = null;
			m_Function = null;
			m_functionLineInfo = null;
			m_sSourceCode = null;
			m_sSectionName = null;
			m_sSectionStringData = null;
			m_isLibrary =  false;
			m_nFunctionStart  = 0;
		}

		// Disassembly does not need symbol files, only a valid address and the disassembly column
		// turned on.
		if (numLocation.isValidNumber() && isLookupDisassembly()) {
			m_sDisassemblyCode = m_tiDisassembly.disassemblyAddr(nLocation,nLoadLocation);
		} else {
			m_sDisassemblyCode = null;
		}

		return location;
	}

	/**
	 * Keeps its own copy so configuration exceptions can name the data processor.
	 */
	public void setDp(IDataProcessor dp) {
		super.setDp(dp);
		m_dp = dp;
	}

	public IDataProcessor getDp() {
		return m_dp;
	}

	/**
	 * Resolves the CPU by name, fetches the package for the current files, offsets and CPU, and
	 * moves the listener, generation flag and user-function node to it only when a different
	 * package comes back.
	 */
	public void setSymbolPackage(String[] aFileNames, String sIDECPU) {
		m_aFileNames = aFileNames;
		m_IDECPU = null;
		if (sIDECPU != null) {
			m_IDECPU = IDEAdapterManager.getCurrentIDE().getCPUByName(sIDECPU);
		}
		ISymbolManager manager = SymbolManager.get();
		if (manager != null) {
			ISymbolPackage symbolPackage = m_symbolPackage;
			m_symbolPackage = manager.getSymbolPackage(m_aFileNames, m_aCodeOffsets, m_aDataOffsets, m_IDECPU);
			// When the manager returns the same package again, nothing is reinitialised and the
			// caches are kept.
			if (m_symbolPackage != null && m_symbolPackage != symbolPackage) {
				// Initialize symbol engine
				this.onSymbolPackageEvent(0, m_symbolPackage); 
				m_symbolPackage.addEventListener(this);
				m_symbolPackage.setGenFunction(isGenerateFunction());
				m_symbolPackage.setFunctionsNode(m_userFunctionsNode);
				// The old package loses this listener only after the new one is set up, so no
				// events are missed during the switch.
				if (symbolPackage != null) {
					symbolPackage.removeEventListener(this);
				}
			}
		}	
	}

	/**
	 * The expression is stored here and parsed only in configure, where a parse error is reported.
	 */
	public void setLoadAddress(String sLoadAddress) {
		m_loadAddressEvaluator.setExpression(sLoadAddress);
	}

	public String getLoadAddress() {
		return m_loadAddressEvaluator.getExpression();
	}
	
	public void setSourcePath(String sSourcePath) {
		m_sSourcePath = sSourcePath;
	}

	/**
	 * Offsets are part of the package key, so the package is fetched again immediately.
	 */
	public void setCodeOffsets(long[] aCodeOffsets) {
		m_aCodeOffsets = aCodeOffsets;
		// Force initialization
		setSymbolPackage(m_aFileNames,m_IDECPU != null ? m_IDECPU.toString() : null);
	}	

	public void setDataOffsets(long[] aDataOffsets) {
		m_aDataOffsets = aDataOffsets;
		// Force initialization
		setSymbolPackage(m_aFileNames,m_IDECPU != null ? m_IDECPU.toString() : null);
	}

	public void setDisplayAllFields(boolean bDisplayAllFields) {
		m_bDisplayAllFields = bDisplayAllFields;
	}

	public boolean isDisplayAllFields() {
		return m_bDisplayAllFields;
	}

	/**
	 * Takes effect on the next lookup that cannot reuse the cached symbol.
	 */
	public void setFunctionPriority(boolean bFunctionPriority) {
		m_bFunctionPriority = bFunctionPriority;
	}

	public boolean isFunctionPriority() {
		return m_bFunctionPriority;
	}

	public void setExactMatch(boolean bExactMatch) {
		m_bExactMatch = bExactMatch;
	}

	public boolean isExactMatch() {
		return m_bExactMatch;
	}

	public void setGlobalPriority(boolean bGlobalPriority) {
		m_bGlobalPriority = bGlobalPriority;
	}

	public boolean isGlobalPriority() {
		return m_bGlobalPriority;
	}

	public void setNoSymbolFoundAddress(boolean bNoSymbolFoundAddress) {
		m_bNoSymbolFoundAddress = bNoSymbolFoundAddress;
	}

	public boolean isNoSymbolFoundAddress() {
		return m_bNoSymbolFoundAddress;
	}

	public void setNoSymbolFoundAddressHEX(boolean bNoSymbolFoundAddressHEX) {
		m_bNoSymbolFoundAddressHEX = bNoSymbolFoundAddressHEX;
	}

	public boolean isNoSymbolFoundAddressHEX() {
		return m_bNoSymbolFoundAddressHEX;
	}

	public void setSymbol(boolean bSymbol) {
		m_bSymbol = bSymbol;
	}

	public boolean isSymbol() {
		return m_bSymbol;
	}
	
	public void setFilename(boolean bFilename) {
		m_bFilename = bFilename;
	}

	public boolean isFilename() {
		return m_bFilename;
	}

	public void setFunction(boolean bFunction) {
		m_bFunction = bFunction;
	}

	public boolean isFunction() {
		return m_bFunction;
	}

	public void setLineNumber(boolean bLineNumber) {
		m_bLineNumber = bLineNumber;
	}

	public boolean isLineNumber() {
		return m_bLineNumber;
	}

	public void setColumnNumber(boolean bColumnNumber) {
		m_bColumnNumber = bColumnNumber;
	}

	public boolean isColumnNumber() {
		return m_bColumnNumber;
	}

	public void setStartAddress(boolean bStartAddress) {
		m_bStartAddress = bStartAddress;
	}

	public boolean isStartAddress() {
		return m_bStartAddress;
	}

	public void setEndAddress(boolean bEndAddress) {
		m_bEndAddress = bEndAddress;
	}

	public boolean isEndAddress() {
		return m_bEndAddress;
	}

	public void setSource(boolean bSource) {
		m_bSource = bSource;
	}

	public boolean isSource() {
		return m_bSource;
	}

	/**
	 * The disassembler is opened only on a change from off to on; turning it off leaves it open
	 * until reset or the next package event.
	 */
	public void setDisassembly(boolean bDisassembly) {
		if (!m_bDisassembly && bDisassembly) {
			m_bDisassembly = bDisassembly;
			// Trigger disassembly file initialization
			loadDisassembly();
		} else {
			m_bDisassembly = bDisassembly;
		}
	}

	public boolean isDisassembly() {
		return m_bDisassembly;
	}

	public void setSection(boolean bSection) {
		m_bSection = bSection;
	}

	public boolean isSection() {
		return m_bSection;
	}

	public void setSectionStringData(boolean bSectionStringData) {
		m_bSectionStringData = bSectionStringData;
	}

	public boolean isSectionStringData() {
		return m_bSectionStringData;
	}

	public void setLibrary(boolean bLibrary) {
		m_bLibrary = bLibrary;
	}

	public boolean isLibrary() {
		return m_bLibrary;
	}

	public void setFullSignature(boolean bFullSignature) {
		m_bFullSignature = bFullSignature;
	}

	public boolean isFullSignature() {
		return m_bFullSignature;
	}

	public void setBitSize(boolean bBitSize) {
		m_bBitSize = bBitSize;
	}

	public boolean isBitSize() {
		return m_bBitSize;
	}

	public void setFunctionStart(boolean bFunctionStart) {
		m_bFunctionStart = bFunctionStart;
	}

	public boolean isFunctionStart() {
		return m_bFunctionStart;
	}


	/**
	 * Family, sub-family and revision are read only when loadDisassembly opens a symbol file, so
	 * changes apply at the next load.
	 */
	public void setFamily(int nFamily) {
		m_nFamily = nFamily;	    
	}

	public int getFamily() {
		return m_nFamily;	    
	}

	public void setSubFamily(int nSubFamily) {
		m_nSubFamily = nSubFamily;	    
	}

	public int getSubFamily() {
		return m_nSubFamily;	    
	}

	public void setRevision(int nRevision) {
		m_nRevision = nRevision;	    
	}

	public int getRevision() {
		return m_nRevision;	 	    
	}

	/**
	 * The generation flag is handed to the package, so the package is fetched again.
	 */
	public void setGenerateFunction(boolean bGenerateFunction) {
		m_bGenerateFunction = bGenerateFunction;
		setSymbolPackage(m_aFileNames,m_IDECPU != null ? m_IDECPU.toString() : null);
	}

	public boolean isGenerateFunction() {
		return m_bGenerateFunction;
	}
	
	/**
	 * The root element is cleared first so a failed load leaves no stale functions; the XML can
	 * only be read once the data model is known, which configure supplies by calling this again.
	 */
	public void setUserFunctions(String sUserFunctions) {
		m_userFunctionsNode = null;
		String oldUserFunctions = m_sUserFunctions;
		m_sUserFunctions = sUserFunctions;
		if (m_dm == null || m_sUserFunctions == null || m_sUserFunctions.length() == 0) {
			// The strings are compared by reference, so only a changed reference refreshes the
			// package when there is nothing to load.
			if (m_sUserFunctions != oldUserFunctions) {
				// We need to reset symbols
				setSymbolPackage(m_aFileNames,m_IDECPU != null ? m_IDECPU.toString() : null);
			}
			return;
		}
		// The name is resolved to an absolute path through the data model.
		String absUserFunctions = DataModel.findAbsoluteFileName(sUserFunctions, m_dm, getName());
		if (absUserFunctions != null && absUserFunctions.length() != 0) {
			Document document = XMLParser.getDocument(absUserFunctions);
			// An invalid XML file is logged and the package is not refreshed, so it keeps its
			// previous function node.
			if (document == null) {
				Logger.error("XML Config file " + m_sUserFunctions + " is invalid", getName());
				return;
			}
			m_userFunctionsNode = document.getDocumentElement();
		}
		// We need to reset symbols
		setSymbolPackage(m_aFileNames,m_IDECPU != null ? m_IDECPU.toString() : null);
	}

	public String getUserFunctions() {
		return m_sUserFunctions;
	}


	/**
	 * The lookup checks below each require the column setting and the selection flag to be set
	 * together; either one alone computes nothing.
	 */
	private boolean isLookupSymbol() {
		if (m_bSymbol && m_bLookupSymbol) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isLookupFilename() {
		if (m_bFilename && m_bLookupFilename) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isLookupFunction() {
		if (m_bFunction && m_bLookupFunction) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isLookupLineNumber() {
		if (m_bLineNumber && m_bLookupLineNumber) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isLookupColumnNumber() {
		if (m_bColumnNumber && m_bLookupColumnNumber) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isLookupStartAddress() {
		if (m_bStartAddress && m_bLookupStartAddress) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isLookupEndAddress() {
		if (m_bEndAddress && m_bLookupEndAddress) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isLookupDisassembly() {
		if (m_bDisassembly && m_bLookupDisassembly) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isLookupSource() {
		if (m_bSource && m_bLookupSource) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isLookupSection() {
		if (m_bSection && m_bLookupSection) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isLookupSectionStringData() {
		if (m_bSectionStringData && m_bLookupSectionStringData) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isLookupLibrary() {
		if (m_bLibrary && m_bLookupLibrary) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isLookupBitSize() {
		if (m_bBitSize && m_bLookupBitSize) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isLookupFunctionStart() {
		if (m_bFunctionStart && m_bLookupFunctionStart) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Drops every cached result and file resource, stops listening to the package and closes the
	 * disassembler; processInput fetches a package again on the next row.
	 */
	@Override
	public void reset() {
		m_Symbol = null;
		m_Function = null;
		m_functionLineInfo = null;
		m_sSectionName = null;
		m_sSourceCode = null; 
		m_sSourceFile = null;
		
		m_sDisassemblyCode = null; 
		
		// Clean up
		m_fullPathFileDB.clear();
		
		Collection<BufferedReader> fileReaders = m_fileReaderDB.values();
		Iterator<BufferedReader> fileReadersIterator = fileReaders.iterator();
		BufferedReader fileReader = null;
		while (fileReadersIterator.hasNext()) {
			fileReader = fileReadersIterator.next();
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					// Ignore
				}
				fileReader = null;
			}
		}
		m_fileReaderDB.clear();
		
		Collection<HashMap<Long,String>> fileCaches = m_fileSourceDB.values();
		Iterator<HashMap<Long,String>> fileCachesIterator = fileCaches.iterator();
		HashMap<Long,String> fileCache = null;
		while (fileCachesIterator.hasNext()) {
			fileCache = fileCachesIterator.next();
			if (fileCache != null) {
				fileCache.clear();
			}
		}
		m_fileSourceDB.clear();
		// The listener is removed before the reference is cleared so the old package stops calling
		// back.
		if (m_symbolPackage != null) {
			// Remove listener
			m_symbolPackage.removeEventListener(this);
			m_symbolPackage = null;
		}
		m_tiDisassembly.disassemblyClose();
	}


	/**
	 * A null array selects every field; otherwise only recognised names are enabled, and unknown
	 * or duplicate names are ignored apart from duplicates entering the list twice.
	 */
	@Override
	public boolean selectFields(String[] fields) {
		if (fields != null) {
			// Disable everything
			m_bLookupSymbol = false;	
			m_bLookupFilename = false;	
			m_bLookupFunction = false;	
			m_bLookupLineNumber = false;
			m_bLookupColumnNumber = false;	
			m_bLookupStartAddress = false;	
			m_bLookupEndAddress = false;
			m_bLookupDisassembly = false;	
			m_bLookupSource = false;
			m_bLookupSection = false;
			m_bLookupSectionStringData = false;	
			m_bLookupLibrary = false;
			m_bLookupBitSize = false;
			m_bLookupFunctionStart = false;
			// Collects the recognised names in request order; getSelectedFields returns them.
			ArrayList<String> selectedFieldsList = new ArrayList<>(0);
			for (String field : fields) {
				if (field.equals(SYMBOL_FIELD)) {
					m_bLookupSymbol = true;	
					selectedFieldsList.add(SYMBOL_FIELD);
				} else if (field.equals(FILENAME_FIELD)) {
					m_bLookupFilename = true;	
					selectedFieldsList.add(FILENAME_FIELD);
				} else if (field.equals(FUNCTION_FIELD)) {
					m_bLookupFunction = true;	
					selectedFieldsList.add(FUNCTION_FIELD);
				} else if (field.equals(LINE_NUMBER_FIELD)) {
					m_bLookupLineNumber = true;
					selectedFieldsList.add(LINE_NUMBER_FIELD);
				} else if (field.equals(COLUMN_NUMBER_FIELD)) {
					m_bLookupColumnNumber = true;	
					selectedFieldsList.add(COLUMN_NUMBER_FIELD);
				} else if (field.equals(START_ADDRESS_FIELD)) {
					m_bLookupStartAddress = true;	
					selectedFieldsList.add(START_ADDRESS_FIELD);
				} else if (field.equals(END_ADDRESS_FIELD)) {
					m_bLookupEndAddress = true;
					selectedFieldsList.add(END_ADDRESS_FIELD);
				} else if (field.equals(SOURCE_FIELD)) {
					m_bLookupSource = true;
					selectedFieldsList.add(SOURCE_FIELD);
				} else if (field.equals(DISASSEMBLY_FIELD)) {
					m_bLookupDisassembly = true;	
					selectedFieldsList.add(DISASSEMBLY_FIELD);
				} else if (field.equals(SECTION_FIELD)) {
					m_bLookupSection = true;
					selectedFieldsList.add(SECTION_FIELD);
				} else if (field.equals(SECTION_STRING_DATA_FIELD)) {
					m_bLookupSectionStringData = true;	
					selectedFieldsList.add(SECTION_STRING_DATA_FIELD);
				} else if (field.equals(LIBRARY_FIELD)) {
					m_bLookupLibrary = true;
					selectedFieldsList.add(LIBRARY_FIELD);
				} else if (field.equals(BITSIZE_FIELD)) {
					m_bLookupBitSize = true;
					selectedFieldsList.add(BITSIZE_FIELD);
				} else if (field.equals(FUNCTION_START_FIELD)) {
					m_bLookupFunctionStart = true;
					selectedFieldsList.add(FUNCTION_START_FIELD);
				}
			}
			selectedFields = selectedFieldsList.toArray(new String[0]);
		} else {
			// Enable everything
			m_bLookupSymbol = true;	
			m_bLookupFilename = true;	
			m_bLookupFunction = true;	
			m_bLookupLineNumber = true;
			m_bLookupColumnNumber = true;	
			m_bLookupStartAddress = true;	
			m_bLookupEndAddress = true;
			m_bLookupDisassembly = true;	
			m_bLookupSource = true;
			m_bLookupSection = true;
			m_bLookupSectionStringData = true;	
			m_bLookupLibrary = true;
			m_bLookupBitSize = true;
			m_bLookupFunctionStart = true;
			// Null means no restriction, which processInput treats differently from an empty
			// array.
			selectedFields = null;
		}

		// Returns false when a non-null request matched no known field, leaving every lookup
		// disabled.
		if (selectedFields != null && selectedFields.length <= 0) {
			return false;
		}
		return true;
	}


	/**
	 * Returns null after a null selection, otherwise the recognised names, possibly none.
	 */
	@Override
	public String[] getSelectedFields() {
		return selectedFields;
	}	
}
