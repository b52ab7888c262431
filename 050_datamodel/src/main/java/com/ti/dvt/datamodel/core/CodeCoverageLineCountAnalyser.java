/*
 * Builds a per-source-line coverage table from a stream of program-counter count records.
 * processInput merges each record with a nonzero field 2 into sortedstats, which is kept ordered
 * by a combined string key. Each stored row is widened with min, max, first and PC counts and a
 * YES/NO coverage label that count maintains. On a discontinuity, createStats reloads symbols if
 * their source changed and lists one row per source line of every function: the accumulated row if
 * one exists, else a zero-count row marked NO. Those rows are emitted with field 0 dropped and the
 * address shifted by codeOffset; configuration must run first, since it builds allFieldsfmt and
 * resolves the added fields' indices.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.target.ProgramLoadedEvent;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolFile;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolManager;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * This class performs Generalized Line count analysis.
 */

public class CodeCoverageLineCountAnalyser extends PCCountAnalyser {
	/**
	 * Cached symbol package; createStats nulls it when symbolsSourceChanged is set, so
	 * getSymbolPackage loads it again on next use.
	 */
	private ISymbolPackage symbolPackage = null;
	/**
	 * TreeMap <fileNames> 
	 * 		of TreeMap <lineNumber> 	
	 * 			of ISymbol.FunctionLineInfo
	 */
	private TreeMap<String, TreeMap<Long,ISymbol.FunctionLineInfo>> file2LineFunctionInfoMap;
	
	/**
	 * Input fields followed by the five fields this analyser appends, in the order set by
	 * configureOutputFormat; rows in sortedstats and stats use this layout, while fmt leaves out
	 * field 0.
	 */
	protected IChannelDescriptor allFieldsfmt;

	public static final String FIRST_PC_COUNT = "FirstPCCount";
	public static final String LINE_COUNT_MIN = "LineCountMin";
	public static final String LINE_COUNT_MAX = "LineCountMax";
	public static final String PC_COUNT = "PC Count";
	public static final String LINE_COVERAGE = "Coverage";
	public static final String CPU_CYCLE = "cycleCPU";

	/**
	 * Shared label instances stored in the coverage field of every row rather than fresh labels
	 * per row.
	 */
	public static final Label YES = new Label("YES");
	public static final Label NO = new Label("NO");
	/**
	 * Field names looked up in allFieldsfmt when a zero-count row is built for a line with no
	 * accumulated data.
	 */
	public static final String FILENAME_FIELD = "Filename";
	public static final String FUNCTION_FIELD = "Function";
	public static final String LINE_NUMBER_FIELD = "Line Number";
	public static final String ADDRESS_FIELD = "Symbol Address";
	public static final String Library = "Library";
	public static final String TI_Library = "TI Library";

	/**
	 * When set, the text of this field is appended to the colKey text to form the key rows are
	 * matched and ordered by; configure resolves it to secondary_col_Key and marks it as not
	 * counted.
	 */
	protected String secondaryKeyFieldName = null;
	protected String idecpu = null;
	protected int line_count_max_key = -1; // max and min fields are added
											// to the input record by this
											// analyser
	protected int line_count_min_key = -1;
	protected int secondary_col_Key = -1;
	protected int pc_count_Key = -1;
	protected int first_pc_count_Key = -1;
	protected int line_coverage_Key = -1;
	/**
	 * Accumulated rows, kept in ascending String order of the combined key so processInput and
	 * findRecord can binary search it; configure replaces it only when cleaning on reset or when
	 * it is still null.
	 */
	protected ArrayList<Object> sortedstats;
	protected boolean showTILibrary = false;
	/**
	 * Number of slots processInput appends to each copied input record; it must equal the number
	 * of fields added after the input fields in configureOutputFormat.
	 */
	protected int fieldsAddedCount = 0;
	/**
	 * Set by the symbol file and CPU setters and by a program-loaded event; it starts true so the
	 * first createStats loads symbols.
	 */
	private boolean  symbolsSourceChanged = true;
	private String symbolFilenames[] = { "C:\\scm\\svn\\trunk\\dvt_resources\\platform\\AnalysisLibrary\\AnalysisFeatures\\CodeCoverage\\data\\bq27521Opt.out" };
	private String cpuName = null;
	/**
	 * Passed along when the symbol package is loaded from files, and subtracted from each emitted
	 * address in processDiscontinuity.
	 */
	private long codeOffset = 0;
	private long dataOffset = 0;
	

	public long getDataOffset() {
		return dataOffset;
	}

	public void setDataOffset(long dataOffset) {
		this.dataOffset = dataOffset;
	}

	public String[] getSymbolFilenames() {
		return symbolFilenames;
	}
	/**
	 * Joins the names with no separator; setSymbolFilenames compares these joined strings.
	 */
	private String concatanateStrings(String stringList[])
	{
		StringBuffer concatenationBuffer = new StringBuffer();
		for (String string : stringList) {
			concatenationBuffer.append(string);
		}
		return concatenationBuffer.toString();
	}
	/**
	 * Marks symbols for reload only on a change: both lists null, or equal joined strings, leave
	 * everything as is, while any switch between null and non-null counts as a change.
	 */
	public void setSymbolFilenames(String symbolFilenames[]) {
		if (symbolFilenames == null)
		{
			if (this.symbolFilenames == null)
			{
				return;
			}
		}
		else if (this.symbolFilenames != null)
		{
			String concatanatedParameterString = concatanateStrings(symbolFilenames);
			if (concatanatedParameterString.equals(concatanateStrings(this.symbolFilenames)))
			{
				return;
			}
		}
		symbolsSourceChanged = true;
		this.symbolFilenames = symbolFilenames;
	}

	public String getCpuName() {
		return cpuName;
	}

	/**
	 * A new name marks the symbol source changed; while a name is set, getSymbolPackage loads by
	 * CPU and ignores file names and offsets.
	 */
	public void setCpuName(String cpuName) {
		if (cpuName == null)
		{
			if (this.cpuName == null)
			{
				return;
			}
		}
		else if (cpuName.equals(this.cpuName))
		{
			return;
		}
		this.cpuName = cpuName;
		symbolsSourceChanged = true;
	}

	public long getCodeOffset() {
		return codeOffset;
	}

	/**
	 * Does not set symbolsSourceChanged, so a cached package keeps the offsets it was loaded with
	 * until something else forces a reload; processDiscontinuity reads the new value at once.
	 */
	public void setCodeOffset(long codeOffset) {
		this.codeOffset = codeOffset;
	}

	public String getSecondaryKeyFieldName() {
		return secondaryKeyFieldName;
	}

	/**
	 * Listeners on the model, if one is attached, get the old and new names; the new field is only
	 * resolved on the next configure.
	 */
	public void setSecondaryKeyFieldName(String name) {
		if (secondaryKeyFieldName != name) {
			String oldSecondaryKeyFieldName = secondaryKeyFieldName;
			secondaryKeyFieldName = name;
			if (model != null) {
				model.firePropertyChangeEvent(this, "secondaryKeyFieldName",
						oldSecondaryKeyFieldName, secondaryKeyFieldName);
			}
		}

	}

	@Override
	public void configure(IChannelDescriptor inputFmt)
			throws DataModel.ConfigurationException {
		reset();
		// craete the do-not-count fields mapping
		doNotCountFieldsMap.put(ADDRESS_FIELD, true);
		doNotCountFieldsMap.put("PC", true);
		if (inputFmt != null) {
			inputFormat = inputFmt;
			// All indices go back to -1 so no index from an earlier input format survives a failed
			// lookup.
			secondary_col_Key = -1;
			line_count_max_key = -1; // max and min fields are added to
										// the input record by this analyser
			line_count_min_key = -1;
			first_pc_count_Key = -1;
			pc_count_Key = -1;
			line_coverage_Key = -1;
			try {
				if (secondaryKeyFieldName != null) {
					secondary_col_Key = inputFmt
							.findField(secondaryKeyFieldName);
					doNotCountFieldsMap.put(secondaryKeyFieldName, true);
				}
			} catch (NoSuchFieldException e) {
				// A missing secondary key field aborts configuration, with this analyser attached
				// to the exception.
				DataModel.ConfigurationException c = new DataModel.ConfigurationException(
						"Can't find the input field " + secondaryKeyFieldName);
				c.setDataProcessor(this);
				throw c;
			}
			super.configure(inputFmt);

			// Accumulated rows survive reconfiguration unless cleaning on reset is enabled.
			if (isCleanOnReset() || sortedstats == null) {
				sortedstats = new ArrayList<Object>();
			}
			// look up the added fields after configureOutputFormat()
			// has built allFieldsfmt
			try {
				// Each of the five added fields is looked up by name, and any miss aborts
				// configuration the same way as a missing secondary key.
				line_count_max_key = allFieldsfmt.findField(LINE_COUNT_MAX);
			} catch (NoSuchFieldException e) {
				DataModel.ConfigurationException c = new DataModel.ConfigurationException(
						"Can't find the input field " + LINE_COUNT_MAX);
				c.setDataProcessor(this);
				throw c;
			}
			try {
				line_count_min_key = allFieldsfmt.findField(LINE_COUNT_MIN);
			} catch (NoSuchFieldException e) {
				DataModel.ConfigurationException c = new DataModel.ConfigurationException(
						"Can't find the input field " + LINE_COUNT_MIN);
				c.setDataProcessor(this);
				throw c;
			}
			try {
				first_pc_count_Key = allFieldsfmt.findField(FIRST_PC_COUNT);
			} catch (NoSuchFieldException e) {
				DataModel.ConfigurationException c = new DataModel.ConfigurationException(
						"Can't find the input field " + FIRST_PC_COUNT);
				c.setDataProcessor(this);
				throw c;
			}
			try {
				pc_count_Key = allFieldsfmt.findField(PC_COUNT);
			} catch (NoSuchFieldException e) {
				DataModel.ConfigurationException c = new DataModel.ConfigurationException(
						"Can't find the input field " + PC_COUNT);
				c.setDataProcessor(this);
				throw c;
			}
			try {
				line_coverage_Key = allFieldsfmt.findField(LINE_COVERAGE);
			} catch (NoSuchFieldException e) {
				DataModel.ConfigurationException c = new DataModel.ConfigurationException(
						"Can't find the input field " + LINE_COVERAGE);
				c.setDataProcessor(this);
				throw c;
			}
		}
	}

	/*
	 * 
	 * @see PCCountAnalyser#configureOutputFormat()
	 */
	@Override
	protected void configureOutputFormat() {
		// the stats table include "LineCountMax" and "LineCountMin"

		allFieldsfmt = new ChannelDescriptor(inputFormat.name());
		// fmt describes the rows sent downstream, which carry every field of allFieldsfmt except
		// the first.
		fmt = new ChannelDescriptor(inputFormat.name());
		int numinputfields = inputFormat.fieldCount();
		int i = 0;
		for (i = 0; i < numinputfields; i++) {
			allFieldsfmt.addField(inputFormat.fieldName(i), inputFormat
					.fieldType(i));
		}
		// Example: with four input fields the added fields sit at indices 4 to 8, so allFieldsfmt
		// has nine fields and fmt eight.
		allFieldsfmt.addField(LINE_COUNT_MIN, UInteger.class);
		allFieldsfmt.addField(LINE_COUNT_MAX, UInteger.class);
		allFieldsfmt.addField(PC_COUNT, UInteger.class);
		allFieldsfmt.addField(LINE_COVERAGE, Label.class);
		allFieldsfmt.addField(FIRST_PC_COUNT, UInteger.class);

		// output fields do not include the first field
		for (i = 1; i < allFieldsfmt.fieldCount(); i++) {
			fmt.addField(allFieldsfmt.fieldName(i), allFieldsfmt.fieldType(i));
		}
		// Matches the five addField calls above.
		fieldsAddedCount = 5;

	}
	/**
	 * Rebuilds stats: it does nothing before configuration, reloads symbols only after a change,
	 * and otherwise reuses the existing line map.
	 */
	public void createStats()
	{
		if (allFieldsfmt == null)
		{
			return;
		}
		if (symbolsSourceChanged)
		{
			// Dropping the cache makes getSymbolPackage load again with the current files, CPU and
			// offsets; if that yields null, the previous line map is left in place.
			symbolPackage = null;
			if (getSymbolPackage() != null)
			{
				fillFile2LineFunctionInfoMap();
			}			
			// Cleared even when loading failed, so no retry happens until the next change or
			// program load.
			symbolsSourceChanged = false;
		}
		createStats4Files();
	}
	/**
	 * Builds file name to line number to line info from every function symbol in symbol files
	 * whose code offset is zero; other files are skipped, and entries with a null file name are
	 * dropped. The TreeMaps order files by name and lines ascending, which sets the row order of
	 * createStats4Files.
	 */
	private void fillFile2LineFunctionInfoMap() {

		// TreeMap <fileNames> 
		//      of TreeMap <lineNumber>
		//          of ISymbol.FunctionLineInfo
		ISymbolFile[] symbolFiles = getSymbolPackage().getSymbolFiles();
		int symbolcount;
		ISymbol.FunctionLineInfo functionLineInfo[];
		ISymbol symbol;
		TreeMap<Long, ISymbol.FunctionLineInfo> linenumberlist = null;
		file2LineFunctionInfoMap = new TreeMap<String, TreeMap<Long,ISymbol.FunctionLineInfo>>();

		for (int j = 0, filecount = symbolFiles.length; j < filecount; j++) {

			if (symbolFiles[j].getCodeOffset() == 0) {
				symbolcount = symbolFiles[j]
						.getNumberSymbols();
				for (int i = 0; i < symbolcount; i++) {

					symbol = symbolFiles[j]
							.getSymbolByIndex(i);
					functionLineInfo = null;

					if ((symbol != null) && symbol.isFunction()) {
						functionLineInfo = symbol
								.getFunctionLineInfo();
					}

					if (functionLineInfo != null) {

						for (int k = 0; k < functionLineInfo.length; k++) {

							if (functionLineInfo[k].getFileName() != null) {
								if (file2LineFunctionInfoMap
										.containsKey(functionLineInfo[k]
												.getFileName())) {
									linenumberlist = file2LineFunctionInfoMap
											.get(functionLineInfo[k]
													.getFileName());
									// When several line infos share a file and line, the first one
									// seen is kept.
									if (!linenumberlist.containsKey(functionLineInfo[k].getLineNumber())
											) {
										linenumberlist.put(new Long(
												functionLineInfo[k]
														.getLineNumber())
												,
												functionLineInfo[k]);
									}
								} else {
									linenumberlist = new TreeMap<Long, ISymbol.FunctionLineInfo>();
									linenumberlist.put(new Long(
											functionLineInfo[k]
													.getLineNumber()),
											functionLineInfo[k]);
									file2LineFunctionInfoMap.put(
											functionLineInfo[k].getFileName(),
											linenumberlist);
								}
							}
						}
					}
				}
			}
		}
	}
	/**
	 * CPU name takes precedence; without it the symbol file names are used, with offset arrays
	 * passed only when either offset is nonzero.
	 */
	private ISymbolPackage getSymbolPackage() {
		if (symbolPackage == null)
		{
			if (cpuName == null)
			{
				if ((codeOffset == 0) && (dataOffset == 0))
				{
					symbolPackage = SymbolManager.get().getSymbolPackage(symbolFilenames,
							null);
				}
				else
				{
					symbolPackage = SymbolManager.get().getSymbolPackage(symbolFilenames,new long[] { codeOffset }, 
																		 new long[] { dataOffset }, null);
				}
			}
			else
			{
				IDECPU cpu = IDEAdapterManager.getCurrentIDE().getCPUByName(cpuName);
				symbolPackage = SymbolManager.get().getSymbolPackage(null,cpu);
			}
		}
		return symbolPackage;
	}

	/**
	 * Fills stats with one row per known source line, in file-name then line order, reusing the
	 * accumulated row when findRecord finds one and otherwise building a zero-count row.
	 */
	public void createStats4Files() {
		stats.clear();
		long lineAddressLong;
		int l = 0;
		// Leaves stats empty if no symbol package was ever loaded, since the map is then
		// never built.
		if (file2LineFunctionInfoMap == null) {
			return;
		}
		Object[] lineFunctionInfoMap = file2LineFunctionInfoMap.values()
				.toArray();
		for (int i = 0; i < lineFunctionInfoMap.length; i++) {
			TreeMap<Long, ISymbol.FunctionLineInfo> element = (TreeMap<Long, ISymbol.FunctionLineInfo>) lineFunctionInfoMap[i];
			ISymbol.FunctionLineInfo linenumberlistArray[] = element.values().toArray(new ISymbol.FunctionLineInfo[0]);
			for (int k = 0; k < linenumberlistArray.length; k++) {

				ISymbol.FunctionLineInfo info = linenumberlistArray[k];
				boolean addData = true;
				String key = String.valueOf(info.getLineNumber()) + info.getFileName();
				IDataField[] data = findRecord(key);
				if (data != null) {
					// add to stats
					try {
						int lib = allFieldsfmt.findField(Library);
						// Library rows are hidden unless showTILibrary is set; if there is no
						// Library field, no row is filtered.
						if (!isShowTILibrary() && ((BooleanFlag) data[lib]).getFlag())
							addData = false;
					} catch (NoSuchFieldException e) {
						// the library field is optional
					}
					if (addData) {
						stats.add(l, data);
						l++;
					}

				}
				else
				{

					try {
						// Lines whose address maps to no function symbol get no row, and any
						// exception is printed and that line skipped.
						ISymbol symbol = getSymbolPackage()
								.getFunctionSymbolByAddress(
										info.getLineAddress(), -1, false);

						if (symbol != null) {
							data = allFieldsfmt.createRecord();

							try {

								int linenumber = allFieldsfmt
										.findField(LINE_NUMBER_FIELD);
								data[linenumber] = new UInteger(new Long(info
										.getLineNumber()).intValue());
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							}
							try {
								int filename = allFieldsfmt
										.findField(FILENAME_FIELD);
								data[filename] = new Label(info.getFileName());
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							}
							try {
								int function = allFieldsfmt
										.findField(FUNCTION_FIELD);
								data[function] = new Label(symbol
										.getFullSignature());
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							}
							try {
								int add = allFieldsfmt.findField(ADDRESS_FIELD);
								lineAddressLong = info.getLineAddress();
								// Addresses above Integer.MAX_VALUE are reduced by it to fit an
								// int, so 2147483664 becomes 17.
								if (lineAddressLong > Integer.MAX_VALUE) {
									lineAddressLong -= Integer.MAX_VALUE;
								}
								int lineAddressInt = (int) lineAddressLong;
								data[add] = new UInteger(new Integer(
										lineAddressInt).intValue());
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							}
							try {
								int lib = allFieldsfmt.findField(Library);
								data[lib] = new BooleanFlag(symbol.isLibrary());
								if (!isShowTILibrary() && symbol.isLibrary())
									addData = false;
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							}
							try {
								int cycle = allFieldsfmt.findField(CPU_CYCLE);
								data[cycle] = new UInteger(new Integer(0)
										.intValue());
							} catch (NoSuchFieldException e) {
								// the CPU cycle field is optional
							}
							// Counters are zeroed so the row reads as never executed; the
							// execution count field is set in place because it may hold any of
							// three types.
							if (instructionExeCountKey != -1) {
								if (data[instructionExeCountKey] instanceof UInteger) {
									UInteger tmp = (UInteger) data[instructionExeCountKey];
									tmp.setInteger(0);
								} else if (data[instructionExeCountKey] instanceof ULong) {
									ULong tmp = (ULong) data[instructionExeCountKey];
									tmp.setLong(0);
								} else if (data[instructionExeCountKey] instanceof LongInt) {
									LongInt tmp = (LongInt) data[instructionExeCountKey];
									tmp.setLong(0);
								}
							}
							if (instructionDecodeCountFieldKey != -1) {

								data[instructionDecodeCountFieldKey] = new UInteger(
										0);
							}
							if (line_count_max_key != -1) {

								data[line_count_max_key] = new UInteger(
										0);
							}
							if (line_count_min_key != -1) {

								data[line_count_min_key] = new UInteger(
										0);
							}
							if (parallelInstructionCountFieldKey != -1) {

								data[parallelInstructionCountFieldKey] = new UInteger(
										0);
							}
							if (predicateFalseCountFieldKey != -1) {

								data[predicateFalseCountFieldKey] = new UInteger(
										0);
							}
							if (pc_count_Key != -1) {

								data[pc_count_Key] = new UInteger(0);
							}
							// A line with no accumulated row is always reported as not covered.
							if (line_coverage_Key != -1) {
								data[line_coverage_Key] = NO;
							}
							if (first_pc_count_Key != -1) {

								data[first_pc_count_Key] = new UInteger(
										0);
							}
							// l is the next free position, so rows keep the iteration order.
							if (addData) {
								stats.add(l, data);
								l++;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

	}

	/**
	 * Binary search over sortedstats using the same key construction as processInput; it returns
	 * the stored array itself, or null when absent, and relies on sortedstats being in ascending
	 * String order.
	 */
	private IDataField[] findRecord(String key) {
		int start = 0;
		int end = sortedstats.size() - 1;

		while (end >= start) {
			int i = (start + end) / 2;
			int result = key.compareTo(((IDataField[]) sortedstats.get(i))[colKey]
					.toString()
					+ (secondary_col_Key != -1 ? ((IDataField[]) sortedstats.get(i))[secondary_col_Key]
							.toString() : ""));
			if (result < 0) {
				end = i - 1;
			} else if (result > 0) {
				start = i + 1;
			} else {
				return (IDataField[]) sortedstats.get(i);
			}
		}
		return null;

	}

	@Override
	public void clear() {
		if (sortedstats == null) {
			// if not initialized, just return
			return;
		}
		// sortedstats holds the actual statistics for a count analysis, so we
		// only clear it if we're allowed to clean up upon clear
		if (isCleanOnReset()) {
			sortedstats.clear();
		}
		super.clear();
	}

	/**
	 * Accept input and process it into the statistics table.
	 */
	@Override
	public void processInput(IDataField[] data) {
		// Records whose field 2 is zero are ignored and never create or update a row; field 2 must
		// hold a UInteger.
		int instructionExecuted  = ((UInteger) data[2]).intValue();
		if (instructionExecuted == 0)
			return;
		boolean found = false;
		IDataField key = data[colKey];
		IDataField secondaryKey = null;
		// Example: colKey "42" with secondary key "main.c" gives "42main.c". Ordering is by String
		// comparison, so "100..." sorts before "42...".
		String combinedKey = key.toString();
		if (secondary_col_Key != -1) {
			secondaryKey = data[secondary_col_Key];
			combinedKey = combinedKey + secondaryKey.toString();
		}

		int start = 0;
		int end = -1; // if sortedstats is null, this makes us skip searching
		// in it
		if (sortedstats != null) {
			end = sortedstats.size() - 1;
		}

		// On a miss the loop ends with start at the insertion point that keeps sortedstats
		// ordered.
		while (end >= start) {
			int i = (start + end) / 2;
			int result = combinedKey.compareTo(((IDataField[]) sortedstats.get(i))[colKey]
					.toString()
					+ (secondary_col_Key != -1 ? ((IDataField[]) sortedstats.get(i))[secondary_col_Key]
							.toString() : ""));
			if (result < 0) {
				end = i - 1;
			} else if (result > 0) {
				start = i + 1;
			} else {
				found = true;
				IDataField[] datacopy = (IDataField[]) sortedstats.get(i);
				// The stored row is updated in place.
				count(data, datacopy);
				break;
			}
		}
		// Add in a new record if a match was not found in the table and
		// instruction counting is enabled
		if ((!found) && (instructionExeCountKey >= 0)) {
			// Input fields keep their indices in the copy because allFieldsfmt appends the added
			// fields after them; no row is created when there is no execution count field.
			IDataField[] datacopy = new IDataField[data.length
					+ fieldsAddedCount];
			for (int j = 0; j < data.length; j++) {
				// create value copies, so the table has the right data
				// to compare against
				datacopy[j] = (IDataField) data[j].clone();
			}
			// max, min and first count start at this line's execution count
			int linecount = ((Number) data[instructionExeCountKey]).intValue();
			datacopy[line_count_max_key] = new UInteger(linecount);
			datacopy[line_count_min_key] = new UInteger(linecount);
			datacopy[first_pc_count_Key] = new UInteger(linecount);
			datacopy[pc_count_Key] = new UInteger(0);
			datacopy[line_coverage_Key] = NO;
			// With null input, count only derives coverage from the seeded min and max and raises
			// PC Count from 0 to 1; for example, a count of 3 gives min and max 3, coverage YES
			// and PC Count 1.
			count(null, datacopy);
			if (datacopy[2] instanceof ULong) {
				System.err.println("datacopy problem");
			}
			// Inserting at the search's end point keeps the list ordered for later searches.
			sortedstats.add(start, datacopy);

		}

	}

	/**
	 * Add in custom logic to allow us to keep track of our Line Count rows
	 * properly. The line count max field value is the maximum of itself and the
	 * PC count for this line count (assuming they're both Number fields, of
	 * course.) The min is the minimum of itself and the pc count.
	 */
	@Override
	public void count(IDataField[] inputValue, IDataField[] storedValue) {
		// Base counting runs before min, max, coverage and PC Count are updated.
		super.count(inputValue, storedValue);
		int maxstored;
		int minstored;
		if (inputValue != null) {
			if (instructionExeCountKey != -1 && line_count_max_key != -1
					&& line_count_min_key != -1
					&& Number.class.isAssignableFrom(inputFormat
							.fieldType(instructionExeCountKey))
					&& Number.class.isAssignableFrom(allFieldsfmt
							.fieldType(line_count_max_key))
					&& Number.class.isAssignableFrom(allFieldsfmt
							.fieldType(line_count_min_key))) {
				maxstored = ((Number) storedValue[line_count_max_key])
						.intValue();
				minstored = ((Number) storedValue[line_count_min_key])
						.intValue();
				int linecount = ((Number) inputValue[instructionExeCountKey])
						.intValue();
				// Example: a stored min and max of 5 and an input count of 2 give a min of 2 and a
				// max of 5.
				if (linecount > maxstored) {
					maxstored = linecount;
					storedValue[line_count_max_key] = new UInteger(linecount);
				}
				if (linecount < minstored) {
					minstored = linecount;
					storedValue[line_count_min_key] = new UInteger(linecount);
				}
				// Coverage is YES when either min or max is nonzero, so NO only when both are
				// zero.
				if (line_coverage_Key != -1) {
					storedValue[line_coverage_Key] = NO;
					if (minstored != 0) {
						storedValue[line_coverage_Key] = YES;
					} else {
						if (maxstored != 0) {
							storedValue[line_coverage_Key] = YES;
						}
					}
				}
			}
			if (pc_count_Key != -1
					&& Number.class.isAssignableFrom(allFieldsfmt
							.fieldType(pc_count_Key))) {
				// PC Count counts merges into this row: once at creation and once for each later
				// match.
				storedValue[pc_count_Key] = new UInteger(
						((Number) storedValue[pc_count_Key]).intValue() + 1);
			}
		}
		else
		{
			// Null input comes from row creation: min and max are left as seeded and only coverage
			// and PC Count are updated.
			if (instructionExeCountKey != -1 && line_count_max_key != -1
					&& line_count_min_key != -1)
			{
				if (Number.class.isAssignableFrom(allFieldsfmt
						.fieldType(instructionExeCountKey))
						&& Number.class.isAssignableFrom(allFieldsfmt
								.fieldType(line_count_max_key))
						&& Number.class.isAssignableFrom(allFieldsfmt
								.fieldType(line_count_min_key))) {
					maxstored = ((Number) storedValue[line_count_max_key]).intValue();
					minstored = ((Number) storedValue[line_count_min_key]).intValue();
					if (line_coverage_Key != -1) {
						storedValue[line_coverage_Key] = NO;
						if (minstored != 0) {
							storedValue[line_coverage_Key] = YES;
						} else {
							if (maxstored != 0) {
								storedValue[line_coverage_Key] = YES;
							}
						}
					}
				}
			}
			if (pc_count_Key != -1
					&& Number.class.isAssignableFrom(allFieldsfmt
							.fieldType(pc_count_Key))) {
				storedValue[pc_count_Key] = new UInteger(
						((Number) storedValue[pc_count_Key]).intValue() + 1);
			}


		}
	}

	/**
	 * Each discontinuity rebuilds the full per-line table and emits it before forwarding the
	 * discontinuity itself.
	 */
	@Override
	public void processDiscontinuity(String msg) {
		if (stats != null) {
			stats.clear();
			createStats();
			int count = stats.size();
			IDataField[] dataFields;
			IDataField[] outputDataFields;
			int symbolAddressFieldIndex = -1;
			try {
				symbolAddressFieldIndex = allFieldsfmt.findField(ADDRESS_FIELD);
			} catch (NoSuchFieldException e1) {
				e1.printStackTrace();
			}
			for (int i = 0; i < count; i++) {
				dataFields = (IDataField[]) stats.get(i);
				// Field 0 is dropped to match fmt, so output index j holds stored field j+1, and
				// the address stored at index symbolAddressFieldIndex lands at
				// symbolAddressFieldIndex-1.
				outputDataFields = new IDataField[dataFields.length - 1];
				for (int j = 0; j < outputDataFields.length; j++) {
					if (((UInteger) dataFields[symbolAddressFieldIndex]).intValue()< codeOffset )
							{
										System.err.println();
							}
					if (j == symbolAddressFieldIndex-1)
					{
						// The output carries the address shifted by codeOffset; the stored field
						// keeps the unshifted address.
						int offsetedSymbolAddress = ((UInteger) dataFields[symbolAddressFieldIndex]).intValue() - (int)codeOffset;
						int currentSymbolAddress = ((UInteger) dataFields[symbolAddressFieldIndex]).intValue();
						// Example: a stored address of 4608 with a codeOffset of 4096 is emitted
						// as 512.
						outputDataFields[j] = new UInteger(offsetedSymbolAddress);
						int realSymbolAddress = ((UInteger) dataFields[symbolAddressFieldIndex]).intValue();
						continue;
					}
					// Other output fields refer to the same field objects as the stored row.
					outputDataFields[j] = dataFields[j + 1];
				}
				output.sendInput(outputDataFields);
			}
		}

		// The discontinuity is passed downstream even when stats is null.
		output.sendDiscontinuity(msg);
		fireDiscontinuityEvent(msg);// notify listeners

	}

	public boolean isShowTILibrary() {
		return showTILibrary;
	}

	/**
	 * Takes effect on the next createStats4Files, which decides which library rows appear.
	 */
	public void setShowTILibrary(boolean showTILibrary) {
		this.showTILibrary = showTILibrary;
	}

	public String getIdecpu() {
		return idecpu;
	}

	public void setIdecpu(String idecpu) {
		this.idecpu = idecpu;
	}
	/**
	 * A program load marks symbols for reload at the next createStats, and every metadata item is
	 * forwarded unchanged.
	 */
	@Override
	public void processMetadata(IMetadata metadata) 
	{
		if (metadata instanceof ProgramLoadedEvent)
		{
			symbolsSourceChanged = true;
		}
		sendMetadata(metadata);
	}
}
