/*
 * Gathers per-key statistics on a stream of records. The key is the text of a primary key field,
 * optionally followed by the text of a secondary key field. For each key it tracks the lowest and
 * highest instruction execution count, how many records matched, the first count seen and a YES/NO
 * coverage label. configure must run first, because it resolves the column indexes and creates the
 * sorted record list. processInput then binary-searches that list and either updates a record
 * through count or inserts an extended clone. initialize and processDiscontinuity rebuild the
 * output list from symbol line information, so lines never seen still appear with zeroed counts.
 */
package com.ti.dvt.datamodel.core;

import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolFile;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolManager;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * An analyser which keeps statistics on the frequency of data seen for each
 * value of a designated field.
 * 
 */
public class LineCountAnalyser extends PCCountAnalyser {

	/**
	 * Names of the five fields that configureOutputFormat appends after the input fields;
	 * configure looks each one up in fmt.
	 */
	public static final String FIRST_PC_COUNT = "FirstPCCount";
	public static final String LINE_COUNT_MIN = "LineCountMin";
	public static final String LINE_COUNT_MAX = "LineCountMax";
	public static final String PC_COUNT = "PC Count";
	public static final String LINE_COVERAGE = "Coverage";
	/**
	 * Optional field looked up in initialize; when present it is zeroed, and when absent the
	 * lookup failure is ignored.
	 */
	public static final String CPU_CYCLE = "cycleCPU";
	/**
	 * Shared Label instances stored directly into the coverage field rather than copied per
	 * record.
	 */
	public static final Label YES = new Label("YES");
	public static final Label NO = new Label("NO");
	/**
	 * Fields filled by name in initialize; a missing one prints a stack trace and is left as
	 * createRecord made it.
	 */
	public static final String FILENAME_FIELD = "Filename";
	public static final String FUNCTION_FIELD = "Function";
	public static final String LINE_NUMBER_FIELD = "Line Number";
	public static final String ADDRESS_FIELD = "Symbol Address";
	public static final String Library = "Library";
	public static final String TI_Library = "TI Library";
	
	/**
	 * The name of the field in the input format used as the secondary key
	 */
	protected String secondaryKeyFieldName = null;
	/**
	 * CPU name used by initialize to find the symbol package; while null, initialize does nothing.
	 */
	protected String idecpu= null;
	/**
	 * Column indexes into fmt, -1 until configure resolves them. After a successful configure all
	 * but secondary_col_Key are set, since any missing one throws. secondary_col_Key stays -1 when
	 * no secondary key name is given.
	 */
	protected int line_count_max_key = -1;
	protected int line_count_min_key = -1;
	protected int secondary_col_Key = -1;
	protected int pc_count_Key = -1;
	protected int first_pc_count_Key = -1;
	protected int line_coverage_Key = -1;
	/**
	 * Stats records kept in ascending String order of primary key text plus secondary key text. It
	 * is null until configure runs, which is why clear checks it.
	 */
	protected ArrayList<Object> sortedstats;
	
	/**
	 * When false, initialize leaves out any record whose Library flag is true.
	 */
	protected boolean showTILibrary = false;
	
	
	/**
	 * Must equal the number of fields appended in configureOutputFormat, because processInput
	 * sizes each new record as input length plus this.
	 */
	protected int fieldsAddedCount = 0;

	public String getSecondaryKeyFieldName() {
		return secondaryKeyFieldName;
	}

	/**
	 * Strings are compared by reference, so an equal but distinct String still counts as a change
	 * and fires the event. The new name only takes effect at the next configure.
	 */
	public void setSecondaryKeyFieldName(String secondaryKeyFieldName) {
		if (this.secondaryKeyFieldName!=secondaryKeyFieldName) {
			final String oldSecondaryKeyFieldName = this.secondaryKeyFieldName;
			this.secondaryKeyFieldName = secondaryKeyFieldName;
			if (model != null) {
				model.firePropertyChangeEvent(this, "secondaryKeyFieldName",
						oldSecondaryKeyFieldName, this.secondaryKeyFieldName);
			}
		}
	}

	/**
	 * With a null format only reset runs. Otherwise the secondary key is resolved and registered
	 * in doNotCountFieldsMap before super.configure runs.
	 */
	public void configure(IChannelDescriptor inputFmt)
			throws DataModel.ConfigurationException {
		reset();
	
		if (inputFmt != null) {
			this.inputFormat = inputFmt;
		
			// Cleared first so a failed lookup leaves -1 instead of an index from an earlier
			// format.
			secondary_col_Key = -1;
			line_count_max_key=-1;
			line_count_min_key=-1;
			first_pc_count_Key=-1;
			pc_count_Key=-1;
			line_coverage_Key=-1;
			
				try {
					if (secondaryKeyFieldName != null) {
						secondary_col_Key = inputFmt
								.findField(secondaryKeyFieldName);
						doNotCountFieldsMap
								.put(secondaryKeyFieldName, true);

					}
				} catch (NoSuchFieldException ex) {
					DataModel.ConfigurationException c = new DataModel.ConfigurationException(
							"Can't find the input field " + secondaryKeyFieldName);
					c.setDataProcessor(this);
					throw c;

				}

			
		
			// The lookups below search fmt, not inputFmt, because the five statistics fields exist
			// only in the output format. A new sortedstats discards every record gathered under
			// the previous configuration.
			super.configure(inputFmt);
			sortedstats = new ArrayList<Object>();
			
			
			
		
			// Each lookup stops configuration at the first missing field with an exception tagged
			// with this processor.
			try { 
				line_count_max_key = fmt.findField(LINE_COUNT_MAX); 
			} catch (NoSuchFieldException ex) { 
				// can't find the field 
				DataModel.ConfigurationException c = new DataModel.ConfigurationException( 
						"Can't find the input field " 
						+ LINE_COUNT_MAX); 
				c.setDataProcessor(this); 
				throw c; 
				} 
			
		

			
			try { 
				line_count_min_key = fmt.findField(LINE_COUNT_MIN); 
			} catch (NoSuchFieldException ex) { 
				// can't find the field 
				DataModel.ConfigurationException c = new DataModel.ConfigurationException( 
						"Can't find the input field " 
						+ LINE_COUNT_MIN); 
				c.setDataProcessor(this); 
				throw c; 
				} 
			
		

			try { 
				first_pc_count_Key = fmt.findField(FIRST_PC_COUNT); 
			} catch (NoSuchFieldException ex) { 
				// can't find the field 
				DataModel.ConfigurationException c = new DataModel.ConfigurationException( 
						"Can't find the input field " 
						+ FIRST_PC_COUNT); 
				c.setDataProcessor(this); 
				throw c; 
				} 
			
		

			try { 
				pc_count_Key = fmt.findField(PC_COUNT); 
			} catch (NoSuchFieldException ex) { 
				// can't find the field 
				DataModel.ConfigurationException c = new DataModel.ConfigurationException( 
						"Can't find the input field " 
						+ PC_COUNT); 
				c.setDataProcessor(this); 
				throw c; 
				} 
			
		

			try { 
				line_coverage_Key = fmt.findField(LINE_COVERAGE); 
			} catch (NoSuchFieldException ex) { 
				// can't find the field 
				DataModel.ConfigurationException c = new DataModel.ConfigurationException( 
						"Can't find the input field " 
						+ LINE_COVERAGE); 
				c.setDataProcessor(this); 
				throw c; 
				} 
			
		
		
		}
	}
	
	/**
	 * Input fields are copied in their original order, so index i means the same field in input
	 * and output. That is what lets processInput clone a record slot for slot and use colKey on
	 * both.
	 */
	protected void configureOutputFormat(){
		// Derive the output format from the input format and the addition of
		// the output fields
		fmt = new ChannelDescriptor(inputFormat.name());

		// Copy the fields from the input format.

		int numinputfields = inputFormat.fieldCount();
		for (int i = 0; i < numinputfields; ++i) {
			fmt.addField(inputFormat.fieldName(i), inputFormat.fieldType(i));
		}

		// Add output fields
		fmt.addField(LINE_COUNT_MIN,UInteger.class);
		fmt.addField(LINE_COUNT_MAX, UInteger.class);
		fmt.addField(PC_COUNT,UInteger.class);
		fmt.addField(LINE_COVERAGE,Label.class);
		fmt.addField(FIRST_PC_COUNT,UInteger.class);
		fieldsAddedCount = 5;

	}
	/*
	 * Initialiser for creating all found lines data 
	 */
	public void initialize(){
		// Returns without output if there is no CPU name, no matching CPU, no symbol package, or
		// no fmt.
		if((getIdecpu() != null )){
			IDECPU idecpu = IDEAdapterManager.getCurrentIDE().getCPUByName(getIdecpu());
			ISymbolPackage sp = null;
			if (idecpu != null) {
				sp = SymbolManager.get().getSymbolPackage(
						null, idecpu);
			}
			if (sp != null) {

				ISymbolFile[] sf = sp.getSymbolFiles();
				int filecount = sf.length;
				// Maps file name to a map from line number to line info. TreeMap keeps both levels
				// sorted. For a repeated file and line, the first info stored is kept.
				TreeMap<String, TreeMap<Long, ISymbol.FunctionLineInfo>> outputarray = new TreeMap<String, TreeMap<Long, ISymbol.FunctionLineInfo>>();
				if(fmt == null){return;}
				for (int j = 0; j < filecount; j++) {
					TreeMap<Long, ISymbol.FunctionLineInfo> linenumberlist = null;
					int symbolcount = sf[j].getNumberSymbols();

					for (int i = 0; i < symbolcount; i++) {

						ISymbol symb = sf[j].getSymbolByIndex(i);
						ISymbol.FunctionLineInfo[] fli = symb != null ? symb
								.getFunctionLineInfo() : null;

						if (fli != null) {

							for (int k = 0; k < fli.length; k++) {
								if (fli[k].getFileName() != null) {
									if (outputarray.containsKey(fli[k]
											.getFileName())) {

										linenumberlist = outputarray.get(fli[k]
												.getFileName());
										if (!linenumberlist.containsKey(fli[k]
												.getLineNumber())) {

											linenumberlist.put(new Long(fli[k]
													.getLineNumber()), fli[k]);

										}
									} else {
										linenumberlist = new TreeMap<Long,ISymbol.FunctionLineInfo>();

										linenumberlist.put(new Long(fli[k]
												.getLineNumber()), fli[k]);
										outputarray.put(fli[k].getFileName(),
												linenumberlist);

									}

								}

							}

						}

					}
					
					
					
					// outputarray accumulates across symbol files and is only cleared after the
					// outer loop, so this pass runs once, after the last file has been gathered.
					Object[] sortedarray = outputarray.values().toArray();
					// l is the insertion position in stats.
					int l = 0;
					// Only the pass for the last symbol file builds records, once outputarray
					// holds every file.
					if (j == filecount - 1)
					for(int i = 0; i < sortedarray.length; i++){
							
							TreeMap<Long, ISymbol.FunctionLineInfo> element = (TreeMap<Long,ISymbol.FunctionLineInfo>)sortedarray[i];
							ISymbol.FunctionLineInfo[] linenumberlistArray = element.values().toArray(new ISymbol.FunctionLineInfo[0]);
							
							for(int k = 0; k<linenumberlistArray.length; k++){
								
								ISymbol.FunctionLineInfo info = linenumberlistArray[k];
								boolean addData = true;
								String key = new StringBuilder().append(info.getLineNumber()).append(info.getFileName()).toString();
								// A match reuses the stored array itself, so counts already
								// gathered by processInput show up in the rebuilt list.
								IDataField[] data = findRecord(key);
								
								if(data == null){
									//initialize data
									ISymbol symbol;
									
									try {
										// Lines whose address has no containing function symbol
										// get no record at all.
										symbol = sp.getFunctionSymbolByAddress(info.getLineAddress(), -1, false);
										if(symbol != null){
											// Failures from createRecord are caught below and the
											// line is dropped.
											data = fmt.createRecord();
											try {
												int linenumber = fmt
														.findField(LINE_NUMBER_FIELD);
												data[linenumber] = new UInteger(
														new Long(info.getLineNumber()).intValue());

											} catch (NoSuchFieldException e) {
												e.printStackTrace();
											}
											try {
												int filename = fmt
														.findField(FILENAME_FIELD);
													data[filename] = new Label(info
															.getFileName());

											} catch (NoSuchFieldException e) {
												e.printStackTrace();
											}
											try {
												int function = fmt
														.findField(FUNCTION_FIELD);
												data[function] = new Label(symbol
														.getFullSignature());

											} catch (NoSuchFieldException e) {
												e.printStackTrace();
											}
											try {
												int add = fmt.findField(ADDRESS_FIELD);
												data[add] = new ULong(new Long(info
														.getLineAddress()).longValue());

											} catch (NoSuchFieldException e) {
												e.printStackTrace();
											}
											try {
												int lib = fmt.findField(Library);
												data[lib] = new BooleanFlag(symbol
														.isLibrary());
												// The Library flag is still recorded; the record is
												// only kept out of stats.
												if(!isShowTILibrary() && symbol.isLibrary()){
													addData = false;
												}

											} catch (NoSuchFieldException e) {
												e.printStackTrace();
											}
											
											try {
												int cycle = fmt.findField(CPU_CYCLE);
												data[cycle]  = new ULong(
														new Long(0L)
																.longValue());
											} catch (NoSuchFieldException e) {
											}
											
											// Every counter starts at zero and coverage at NO, so
											// a line never executed still appears as uncovered.
											if (instructionExeCountKey!=-1) {
												data[instructionExeCountKey] = new UInteger(0);
											}
											if (instructionDecodeCountFieldKey!=-1) {
												data[instructionDecodeCountFieldKey] = new ULong(0L);
											}
											
											if(line_count_max_key!=-1){
												data[line_count_max_key] = new UInteger(0);
											}
											
											if(line_count_min_key!=-1){
												data[line_count_min_key] = new UInteger(0);
											}
											
											if (parallelInstructionCountFieldKey!=-1) {
												data[parallelInstructionCountFieldKey] = new ULong(0L);
											}
											if (predicateFalseCountFieldKey!=-1) {
												data[predicateFalseCountFieldKey] = new ULong(0L);
											}
											
											if(pc_count_Key!=-1){
												data[pc_count_Key] = new UInteger(0);
											}
											
											if(line_coverage_Key!=-1){
												data[line_coverage_Key] = NO;
											}
											
											
											if(first_pc_count_Key!=-1){
												data[first_pc_count_Key] = new UInteger(0);
											}

											if(addData){
										
												stats.add(l, data);
												l++;
											}
										}
									
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									} catch (InstantiationException e) {
										e.printStackTrace();
									}
								
								}else{
									
									try {
										int lib = fmt.findField(Library);
										// If the Library field is missing, addData stays true and
										// the record is kept.
										if(!isShowTILibrary() && ((BooleanFlag)data[lib]).getFlag()){
											addData = false;
										}
									} catch (NoSuchFieldException e) {}
									
									if(addData){
										stats.add(l, data);
										l++;
									}
									
								}
								
								
								
								
							}
							
						}
						
				}
				// Cleared only after the last file has been processed.
				outputarray.clear();
			}
			
		}
	}
	
	
	/**
	 * Binary search using the same composite key as processInput. It returns the stored array
	 * itself, or null when there is no match. An empty list gives end = -1, which skips the loop.
	 */
	private IDataField[] findRecord(String key){
		
		int start = 0;
		int end = sortedstats.size() - 1;
		while (end >= start) {
			int i = (start + end) / 2;
			// The comparison is String.compareTo on concatenated text. For example primary "12"
			// with secondary "a.c" gives "12a.c", and "100" sorts before "20".
			int result = key.compareTo(new StringBuilder().append(((Object[])sortedstats.get(i))[colKey].toString()).append(secondary_col_Key != -1 ? ((Object[])sortedstats.get(i))[secondary_col_Key].toString() : "").toString());
			if (result < 0) {
				end = i - 1;
			} else if (result > 0) {
				start = i + 1;
			} else {
				return (IDataField[])sortedstats.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Before configure there is nothing to clear, and super.clear is skipped as well.
	 */
	public void clear(){
		if(sortedstats == null){return;}
		sortedstats.clear();
		super.clear();
	}

	public void processInput(IDataField[] data) {

	      boolean found = false;
	      IDataField key = data[colKey];
	      IDataField secondaryKey = null;
	     
	      
		  
	      // Without a secondary key, the combined key is just the primary key, and the sort
	      // comparison below uses the primary key alone as well.
	      String combinedKey = key.toString();
		  if (secondary_col_Key != -1) {
		      secondaryKey = data[secondary_col_Key];
		      combinedKey = new StringBuilder().append(combinedKey).append(secondaryKey.toString()).toString();
		  }
	     
	      
	      
	
	      // sortedstats contains a series of IDataField[] (records); each IDataField[] is
	      // a stats record, corresponding to a set of fields and values for a
	      // particular sequence of data items on the key field; this array of
	      // records is maintained in sequence, sorted by the actual data seen in
	      // the key field and secondary key field - the sort key is a concatenation of
	      // both fields.
	      {
	      // do a binary chop
	      // - this gives us logarithmic behaviour.

		      int start = 0;
		      int end = sortedstats.size() - 1;
		      while (end >= start) {
					int i = (start + end) / 2;
					// When the loop ends without a match, start is the insertion point that keeps
					// sortedstats ordered.
					int result = combinedKey.compareTo(new StringBuilder().append(((Object[])sortedstats.get(i))[colKey].toString()).append(secondary_col_Key != -1 ? ((Object[])sortedstats.get(i))[secondary_col_Key].toString() : "").toString());
					if (result < 0) {
						end = i - 1;
					} else if (result > 0) {
						start = i + 1;
					} else {
						found = true;
						IDataField[] datacopy = (IDataField[])sortedstats.get(i);
						// An existing key is updated in place by count.
						count(data, datacopy);
						break;
					}
				}
				//If it's not yet found, add a new placeholder record

				if (!found) {
					// Input fields are cloned into the first data.length slots; the appended slots
					// are filled next. A first record with execution count 3 starts with min, max
					// and first all at 3 and a PC count of 0.
					IDataField[] datacopy = new IDataField[data.length + fieldsAddedCount];

					for (int j = 0; j < data.length; ++j) {
						datacopy[j] = (IDataField) data[j].clone();
					}
					int linecount = ((Number)data[instructionExeCountKey]).intValue();
					datacopy[line_count_max_key] = new UInteger(linecount);
					datacopy[line_count_min_key] = new UInteger(linecount);
					datacopy[first_pc_count_Key] = new UInteger(linecount);
					datacopy[pc_count_Key] = new UInteger(0);
				    datacopy[line_coverage_Key] = NO;

					// Treats the new record as one event: coverage is re-evaluated (3 is non-zero,
					// so YES) and the PC count becomes 1.
					count(null, datacopy);

					sortedstats.add(start, datacopy);
					return;
				}
	
		}

	}
	

	/**
	 * Given a record of data items, update the list of statistics gathered so
	 * far. This method assumes that all input is valid (ie. the input format
	 * contains the right fields).
	 * 
	 * @param inputValue
	 *            Record processed
	 * @param storedValue
	 *            stats record to be updated by this data
	 */
	public void count(IDataField[] inputValue, IDataField[] storedValue) {
		
		// The superclass updates its fields first; only the appended fields are handled here.
		super.count(inputValue, storedValue);
		
		// A real input record updates min and max from its execution count. A null input only
		// recomputes coverage and bumps the PC count.
		if (inputValue != null) {

			// additional count

			if (instructionExeCountKey != -1 && line_count_max_key!=-1 && line_count_min_key!=-1
					&& Number.class.isAssignableFrom(inputFormat
							.fieldType(instructionExeCountKey))
							&& Number.class.isAssignableFrom(fmt
									.fieldType(line_count_max_key)) 
									&& Number.class.isAssignableFrom(fmt
											.fieldType(line_count_min_key))) {
				int maxstored = ((Number) storedValue[line_count_max_key]).intValue();
				int minstored = ((Number) storedValue[line_count_min_key]).intValue();
				int linecount = ((Number) inputValue[instructionExeCountKey]).intValue();
				
				// With stored min 2 and max 5, an input of 7 raises max to 7, while an input of 0
				// lowers min to 0.
				if(linecount > maxstored){
					maxstored = linecount;
					storedValue[line_count_max_key] = new UInteger(linecount);
				}
				if(linecount < minstored){
					minstored = linecount;
					storedValue[line_count_min_key] = new UInteger(linecount);
				}

				// Coverage is NO only when both min and max are zero; any non-zero bound gives
				// YES.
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
			
			// Adds one per matched record, whatever that record's values are.
			if(pc_count_Key!=-1  && Number.class.isAssignableFrom(fmt.fieldType(pc_count_Key))){
				storedValue[pc_count_Key] = new UInteger(((Number)storedValue[pc_count_Key]).intValue() + 1);
			}


		} else {
			// Increment stats for an "event"
			if (instructionExeCountKey != -1 && line_count_max_key!=-1 && line_count_min_key!=-1
					&& Number.class.isAssignableFrom(fmt
							.fieldType(instructionExeCountKey))
							&& Number.class.isAssignableFrom(fmt
									.fieldType(line_count_max_key)) 
									&& Number.class.isAssignableFrom(fmt
											.fieldType(line_count_min_key))) {
				
				// Here the execution-count field type is checked in fmt rather than inputFormat.
				// The index is the same because the output format copies the input fields in
				// order.
				int maxstored = ((Number) storedValue[line_count_max_key]).intValue();
				int minstored = ((Number) storedValue[line_count_min_key]).intValue();   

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
			
			if(pc_count_Key!=-1  && Number.class.isAssignableFrom(fmt.fieldType(pc_count_Key))){
				storedValue[pc_count_Key] = new UInteger(((Number)storedValue[pc_count_Key]).intValue() + 1);
			}

		}
	}
	
	/**
	 * Replaces stats with the list rebuilt by initialize, sends each record downstream with an
	 * update event, then forwards the discontinuity. When stats is null, only the discontinuity is
	 * forwarded.
	 */
	public void processDiscontinuity(String msg) {

		if (stats != null) {
			stats.clear();
			initialize();
			// The size is read after initialize, since initialize is what fills stats.
			int count = stats.size();
			for (int i = 0; i < count; i++) {
				output.sendInput((IDataField[]) stats.get(i));
				fireUpdateEvent((IDataField[]) stats.get(i), i, 2);
			}
		}

		output.sendDiscontinuity(msg);
		fireDiscontinuityEvent(msg);
	}

	public boolean isShowTILibrary() {
		return showTILibrary;
	}

	public void setShowTILibrary(boolean showTILibrary) {
		this.showTILibrary = showTILibrary;
	}

	public String getIdecpu() {
		return idecpu;
	}

	public void setIdecpu(String idecpu) {
		this.idecpu = idecpu;
	}
	
	
	
}
