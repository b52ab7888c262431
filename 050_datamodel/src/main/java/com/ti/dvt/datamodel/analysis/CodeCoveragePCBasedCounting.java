/*
 * Collects sampled program-counter addresses into one bit set per code section and, on each
 * discontinuity, turns them into coverage reports on four outputs: per function, per source line,
 * per file and per disassembled instruction. Symbol data from the symbol package fills the
 * function, file and line maps, and the disassembler supplies instruction counts and sizes.
 * configure must run first: it builds the output formats, opens the disassembler, fills the maps
 * and creates the section bit sets. processInput then marks addresses, and processDiscontinuity
 * aggregates and emits the reports. The next input after a discontinuity clears the counters, and
 * any change of CPU, out files or library filtering sets symbolsSourceChanged so the maps are
 * rebuilt.
 */
package com.ti.dvt.datamodel.analysis;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.DataProcessor;
import com.ti.dvt.datamodel.core.FloatingPoint;
import com.ti.dvt.datamodel.core.IChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.IDataProcessor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.RecordBlock;
import com.ti.dvt.datamodel.core.UInteger;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.metadata.IMetadata;
import com.ti.dvt.datamodel.metadata.target.CpuInfo;
import com.ti.dvt.datamodel.metadata.target.ProgramLoadedEvent;
import com.ti.dvt.datamodel.ui.Logger;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.symbolmanager.ISymbol;
import com.ti.dvt.symbolmanager.ISymbolFile;
import com.ti.dvt.symbolmanager.ISymbolPackage;
import com.ti.dvt.symbolmanager.SymbolManager;
import com.ti.dvt.tidisassembly.TIDisassembly;
import com.ti.dvt.util.logging.logging.DVTLogger;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * getInput(0) returns this object, so upstream records arrive directly in processInput and no
 * separate input object holds state.
 */
public class CodeCoveragePCBasedCounting extends DataProcessor implements
		IDataProcessor.IInput {

	// Static Final Values
	private static final int LineCoverageOutputIndex = 0;
	/**
	 * Output channel indexes, as used by the getOutput calls in
	 * processDiscontinuity and the formats set up in configureFormat.
	 */
	private static final int FunctionCoverageOutputIndex = 1;
	private static final int FileCoverageOutputIndex = 2;
	private static final int InstructionCoverageOutputIndex = 3;

	/**
	 * Separates the paths in outFilePaths, which getSymbolPackage splits into the symbol file
	 * array.
	 */
	public static final String SYMBOL_FILE_DELIMETER = ",";

	// Input Record Fields Names
	private static final String LOAD_ADDRESS_NAME = "Load Address";
	/**
	 * Only this field is used to mark executed addresses; the load address index serves only to
	 * decide whether configuration can proceed.
	 */
	private static final String PROGRAM_ADDRESS_NAME = "Program Address";

	// Diassembly index is ZERO
	private static final int DISASSEMBLY_SYMBOL_INDEX = 0;

	/**
	 * Placeholder used for the function, file or disassembly text when the symbol package or
	 * disassembler gives nothing for an address.
	 */
	private static final String UNKNOWN = "UNKNOWN";
	private static final String COVERAGE_YES = "YES";
	private static final String COVERAGE_NO = "NO";
	/**
	 * Any instruction whose disassembly text contains this tag is excluded from instruction counts
	 * and from the instruction report.
	 */
	private static final String FPHEAD_01 = ".fphead";

	/**
	 * The prefixes from here through SYSBIOS_FUNCTION_FILTER_01 are matched by
	 * isFilteredTILibrary; functions starting with any of them are dropped while showLibrary is
	 * false.
	 */
	private static final String XDC_FUNCTION_FILTER_01 = "xdc_runtime_";
	private static final String XDC_FUNCTION_FILTER_02 = "__xdc__init";
	private static final String XDC_FUNCTION_FILTER_03 = "_auto_init_elf";
	private static final String XDC_FUNCTION_FILTER_04 = "_c_int00";
	private static final String UIA_FUNCTION_FILTER_01 = "ti_uia_";
	private static final String SYSBIOS_FUNCTION_FILTER_01 = "ti_sysbios_";

	/**
	 * Functions whose full signature starts with this prefix are tallied separately in
	 * functionInfoMap4Unknowns, but only during the instruction report.
	 */
	private static final String UNKNOWN_FUNCTION_FILTER_01 = "unknown_0x";

	// Supporting Data Structures

	static class FunctionInfo {
		/**
		 * Full signature of the function, also its key in functionInfoMap.
		 */
		String name;
		String fileName;
		/**
		 * Both addresses are inclusive; endAddress is the lexical scope end minus one, so a scope
		 * 0x2000..0x2040 gives the range 0x2000..0x203F.
		 */
		long startAddress = -1;
		long endAddress = -1;
		/**
		 * Increased once for each set bit in the section bit sets that falls inside this function,
		 * so it counts distinct executed addresses, not hits.
		 */
		long executedInstructionsCount = 0;
		/**
		 * Counted by getInstructionCount over startAddress..endAddress when the entry is first
		 * created.
		 */
		long instructionsCount = 0;
		BitSet executedInstructionsBitSet;
		/**
		 * Number of line info entries the symbol reported, which is the denominator for
		 * percentLineCoverage.
		 */
		int lineCount;
		/**
		 * Indexed by source line number, not by entry position, so cardinality gives the number of
		 * distinct source lines hit.
		 */
		BitSet coveredLines;
		double percentInstructionCoverage = 0;
		double percentLineCoverage = 0;
	}

	static class FileInfo {
		String name;
		/**
		 * Both instruction totals are recomputed in outputFileCoverage as sums over functionList.
		 */
		long executedInstructionsCount;
		long instructionsCount;
		/**
		 * Rebuilt by each outputLineCoverage run and indexed by source line number;
		 * outputFileCoverage reports its cardinality.
		 */
		BitSet coveredLines;
		/**
		 * Increased once for each line info entry naming this file, across all functions, during
		 * processSymbolsAndFillMaps.
		 */
		int lineCount;

		double percentInstructionCoverage;
		double percentLineCoverage;
		/**
		 * Full signatures of the functions that have lines in this file, kept free of duplicates
		 * by contains checks.
		 */
		ArrayList<String> functionList = new ArrayList<String>();
	}

	static class ModuleInfo {
		String name;
		long executedInstructionsCount;
		long instructionsCount;
		int percentCoverage;
		ArrayList<String> functionList = new ArrayList<String>();
		ArrayList<String> fileList = new ArrayList<String>();
	}

	static class SectionInfo {
		/**
		 * Index into the symbol package's section table.
		 */
		int sectionIndex;
		long startLoadAddress;
		/**
		 * Run-time address; bit i of executedInstructionsBitSet stands for address startAddress +
		 * i.
		 */
		long startAddress;
		/**
		 * Section size in address units, narrowed from long to int; it bounds the valid bit
		 * indexes.
		 */
		int length;
		BitSet executedInstructionsBitSet;
		/**
		 * Decodable instructions in the section, excluding .fphead tags, as counted by
		 * getInstructionCount.
		 */
		long instructionCount;
	}

	// Private and Protected data members
	private boolean cannotProceed = false;
	/**
	 * Field positions in the input record, or -1 when the input format has no such field.
	 */
	private int loadAddressFieldIndex = -1;
	private int programAddressFieldIndex = -1;
	private IChannelDescriptor inputFormat = null;

	private IChannelDescriptor lineCoverageOutputFormat = null;
	private IChannelDescriptor functionCoverageOutputFormat = null;
	private IChannelDescriptor fileCoverageOutputFormat = null;
	private IChannelDescriptor instructionCoverageOutputFormat = null;

	protected IDataField[] lineCoverageOutputRecord;
	protected IDataField[] functionCoverageOutputRecord;
	protected IDataField[] fileCoverageOutputRecord;
	protected IDataField[] instructionCoverageOutputRecord;

	/**
	 * Cached package; getSymbolPackage fetches it again whenever it is null or
	 * symbolsSourceChanged is set.
	 */
	protected ISymbolPackage symbolPackage = null;
	private TIDisassembly tiDisassembly;
	/**
	 * CPU identifiers passed to disassemblyOpen; the constructor sets defaults and processMetadata
	 * replaces them from CpuInfo.
	 */
	private int family4Dissassembly = 0;
	private int subFamily4Dissassembly = 0;
	private int revision4Dissassembly = 0;

	protected String cpuName = null;
	protected String outFilePaths = null;
	/**
	 * Starts true, so the first processInput rebuilds the symbol maps even though configure has
	 * already filled them.
	 */
	protected boolean symbolsSourceChanged = true;
	/**
	 * Clearing is deferred to the next input so the reports sent on a discontinuity still see the
	 * counts that produced them.
	 */
	private boolean discontinuityReceived = false;
	/**
	 * When true, getInstructionCount and outputInstructionCoverage reopen the disassembler before
	 * use.
	 */
	private boolean tiDisassemblyClosed = true;
	protected boolean showLibrary = false;
	protected boolean optimizedCode = false;
	protected boolean merge = false;

	/**
	 * File name to (line number to first line info seen for that line); the TreeMap keeps lines
	 * sorted, which outputLineCoverage relies on to derive each line's address range.
	 */
	private TreeMap<String, TreeMap<Long, ISymbol.FunctionLineInfo>> file2LineFunctionInfoMap;
	/**
	 * Filled only by outputInstructionCoverage and emitted by outputUnknownFunctionCoverage.
	 */
	private TreeMap<String, FunctionInfo> functionInfoMap4Unknowns;
	private TreeMap<String, FunctionInfo> functionInfoMap;
	private TreeMap<String, FileInfo> fileInfoMap;
	private TreeMap<String, ModuleInfo> moduleInfoMap;
	private ArrayList<SectionInfo> codeSectionInfoList;
	/**
	 * Section that held the previous sample; consecutive samples usually fall in the same section,
	 * which saves the linear scan.
	 */
	private SectionInfo lastUsedSectionInfo;
	/**
	 * createSectionInfos sets this to the sum over all code sections; outputLineCoverage also
	 * assigns it for each line, so after a report it holds the last line's count.
	 */
	private long instructionCount;

	/**
	 * Cleared by the first discontinuity; until then the instruction report is skipped.
	 */
	private boolean noDataProcessed = true;

	private DVTLogger dvtLogger = DVTLogger.getLogger(this);

	/**
	 * Initializes processor with number of outputs = 4
	 */
	public CodeCoveragePCBasedCounting() {
		super();
		super.setNumOutputs(4);
		family4Dissassembly = 0x140;
		revision4Dissassembly = 0x7f;
		subFamily4Dissassembly = 0x66;
		tiDisassembly = new TIDisassembly();
	}

	@Override
	public int getNumInputs() {
		return 1;
	}

	@Override
	public IDataProcessor.IInput getInput(int n) {
		if (n == 0)
			return this;
		else
			return null;
	}

	@Override
	public void reset() {
		dvtLogger.trace(getClass().getName(), "reset()", null,
				"Reset invoked");
		tiDisassembly.disassemblyClose();
		tiDisassemblyClosed = true;
		dvtLogger.trace(getClass().getName(), "reset()", null,
				"Reset Exiting");
	}

	@Override
	public void processInput(IDataField[] fields) {
		dvtLogger.traceFinest(getClass().getName(),
				"processInput()", null, "processInput invoked"); 

		if (cannotProceed) {
			return;
		}
		if (symbolsSourceChanged) {
			// The symbol maps are rebuilt here, but the section bit sets are left alone; only
			// clear or configure recreates them.
			processSymbolsAndFillMaps();
			symbolsSourceChanged = false;
		}

		// Clear out counters on a discontinuity
		if (discontinuityReceived) {
			// clear recreates the section bit sets, unless merging into existing ones, and zeroes
			// every function's counters.
			clear();
			discontinuityReceived = false;
		}

		// Without a program address field no samples are recorded, even when a load address field
		// exists.
		if (programAddressFieldIndex == -1) {
			return;
		}

		// The field is assumed to be Numeric; records with an invalid number are ignored.
		if (!((Numeric) fields[programAddressFieldIndex]).isValidNumber()) {
			return;
		}
		IDataField pAddressField = fields[programAddressFieldIndex];
		long pAddress = -1;

		// If the field is neither UInteger nor ULong, pAddress stays -1 and matches no section
		// whose start address is zero or above.
		if (pAddressField instanceof UInteger) {
			pAddress = ((UInteger) pAddressField).longValue();
		} else if (pAddressField instanceof ULong) {
			pAddress = ((ULong) pAddressField).longValue();
		}

		// Try the last used section first
		if (lastUsedSectionInfo != null
				&& pAddress >= lastUsedSectionInfo.startAddress
				&& pAddress < lastUsedSectionInfo.startAddress
						+ lastUsedSectionInfo.length) {
			// Example: with a section starting at 0x1000, a sample at 0x1004 sets bit 4; repeated
			// samples set the same bit again, so counts stay per address.
			int bitIndex = (int) (pAddress - lastUsedSectionInfo.startAddress);
			lastUsedSectionInfo.executedInstructionsBitSet.set(bitIndex);
		} else {
			// Addresses outside every code section are dropped silently; a match becomes the
			// cached section for the next sample.
			for (SectionInfo sectionInfo : codeSectionInfoList) {
				if (pAddress >= sectionInfo.startAddress
						&& pAddress < sectionInfo.startAddress
								+ sectionInfo.length) {
					int bitIndex = (int) (pAddress - sectionInfo.startAddress);
					sectionInfo.executedInstructionsBitSet.set(bitIndex);
					lastUsedSectionInfo = sectionInfo;
					break;
				}
			}
		}
		dvtLogger.traceFinest(getClass().getName(),
				"processInput()", null, "processInput exiting"); 
	}

	@Override
	public void processDiscontinuity(String reason) {
		dvtLogger.trace(getClass().getName(),
				"processDiscontinuity()", null,
				"processDiscontinuity invoked"); 
		discontinuityReceived = true;
		// Allows outputInstructionCoverage to run from now on.
		noDataProcessed = false;
		// process the non-zero executed instruction bit sets
		if (codeSectionInfoList != null) {
			for (SectionInfo sectionInfo : codeSectionInfoList) {
				dvtLogger.traceFine(getClass().getName(), "processDiscontinuity()", null, 
						"sectionInfo.length=" + sectionInfo.length); 
				dvtLogger.traceFine(getClass().getName(), "processDiscontinuity()", null, 
						"sectionInfo.executedInstructionsBitSet.length()=" + sectionInfo.executedInstructionsBitSet.length()); 
				dvtLogger.traceFine(getClass().getName(), "processDiscontinuity()", null, 
						"sectionInfo.executedInstructionsBitSet.size()=" + sectionInfo.executedInstructionsBitSet.size()); 
				
				dvtLogger.traceFine(getClass().getName(), "processDiscontinuity()", null, 
						"sectionInfo.executedInstructionsBitSet.cardinality()=" + sectionInfo.executedInstructionsBitSet.cardinality()); 
				dvtLogger.traceFine(getClass().getName(), "processDiscontinuity()", null, 
						"-sectionInfo.executedInstructionsBitSet="
								+ sectionInfo.executedInstructionsBitSet.toString()); 
				// Walks every bit of the section; only set bits are looked up in the symbol
				// package.
				for (int bitIndex = 0; bitIndex < sectionInfo.length; bitIndex++) {
					// get location address
					if (sectionInfo.executedInstructionsBitSet.get(bitIndex)) {
						// Example: bit 4 of a section at 0x1000 is address 0x1004, which is
						// resolved to the function that contains it.
						long realAddress = (long) bitIndex
								+ sectionInfo.startAddress;
						// get function symbol
						ISymbol functionSymbol = getSymbolPackage()
								.getFunctionSymbolByAddress(realAddress, -1,
										false);
						// An address that belongs to no function is not counted anywhere.
						if (functionSymbol != null) {
							String fullSignatureName = functionSymbol
									.getFullSignature();
							FunctionInfo functionInfo = functionInfoMap
									.get(fullSignatureName);
							// If functionInfo is null then we cannot process
							// this address
							if (functionInfo != null) {
								functionInfo.executedInstructionsCount++;
								ISymbol.FunctionLineInfo lineSymbol = functionSymbol
										.getFunctionLineInfoNearAddress(realAddress);
								if (lineSymbol != null) {
									// This line is covered
									functionInfo.coveredLines
											.set((int) lineSymbol
													.getLineNumber());
									FileInfo fileInfo4CoveredLine = null;
									String fileName4Line = lineSymbol
											.getFileName();
									fileInfo4CoveredLine = fileInfoMap
											.get(fileName4Line);
									// A file that got no entry from the symbol scan gets one here,
									// with lineCount 0.
									if (fileInfo4CoveredLine == null) {
										fileInfo4CoveredLine = new FileInfo();
										fileInfoMap.put(fileName4Line,
												fileInfo4CoveredLine);
									}
									fileInfo4CoveredLine.name = fileName4Line;

									if (!fileInfo4CoveredLine.functionList
											.contains(fullSignatureName)) {
										fileInfo4CoveredLine.functionList
												.add(fullSignatureName);
									}
								}
							}
						}
					}
				}
			}
		} else {
			// Without sections no reports are sent, although discontinuityReceived is already set
			// and the next input still clears the counters.
			dvtLogger.logThrowable(getClass().getName(), "processDiscontinuity()", null, 
					"Cannot Proceed: sectionInfoList is NULL", 
					new Exception("Cannot Proceed: sectionInfoList is NULL")); 
			return;
		}

		// Send Discontinuity
		try {

			// Send out function coverage report

			((DataProcessor.Output) getOutput(FunctionCoverageOutputIndex)).sendDiscontinuity(reason);
			// The timing fields are shared, so each report sets start and end just before
			// printTaskDuration reads them.
			setStartTime();
			outputFunctionCoverage();
			setEndTime();
			printTaskDuration("outputFunctionCoverage");

			// Send out Line coverage report
			((DataProcessor.Output) getOutput(LineCoverageOutputIndex)).sendDiscontinuity(reason);
			setStartTime();
			outputLineCoverage();
			setEndTime();
			printTaskDuration("outputLineCoverage");

			// Send out File coverage report
			((DataProcessor.Output) getOutput(FileCoverageOutputIndex)).sendDiscontinuity(reason);
			setStartTime();
			outputFileCoverage();
			setEndTime();
			printTaskDuration("outputFileCoverage");

			// Send out instruction coverage report

			((DataProcessor.Output) getOutput(InstructionCoverageOutputIndex)).sendDiscontinuity(reason);
			setStartTime();
			outputInstructionCoverage();
			setEndTime();
			printTaskDuration("outputInstructionCoverage");

			// Send out unknown functions coverage report
			setStartTime();
			// Unknown functions go to the function output after its normal records, with no
			// discontinuity of their own.
			outputUnknownFunctionCoverage();
			setEndTime();
			printTaskDuration("outputFunctionCoverage");
		} catch (Exception e) {
			dvtLogger.logThrowable(getClass().getName(), "processDiscontinuity()", null, null, e);
		}
		dvtLogger.trace(getClass().getName(),
				"processDiscontinuity()", null,
				"processDiscontinuity exiting"); 
	}

	/**
	 * Resets coverage for a new run; per-file data is rebuilt by the next reports, not here.
	 */
	public void clear() {
		dvtLogger.trace(getClass().getName(), "clear()", null, "clear() invoked"); 
		createSectionInfos();
		if ((functionInfoMap != null)) {

			for (FunctionInfo funtionInfo : functionInfoMap.values()) {
				funtionInfo.executedInstructionsCount = 0;
				// 160 is only the initial capacity; BitSet grows to hold any line number set
				// later.
				funtionInfo.coveredLines = new BitSet(160);
			}
		}
		dvtLogger.trace(getClass().getName(), "clear()", null, "clear() exiting"); 
	}

	/**
	 * Computes and sends one record per recorded source line. Each line's address range is derived
	 * from the sorted line map, and executed addresses are counted against the section bit set.
	 */
	private void outputLineCoverage() {

		dvtLogger.trace(getClass().getName(), "outputLineCoverage()", null, 
				"outputLineCoverage() invoked"); 
		// Iterate to all the source files
		ISymbol.FunctionLineInfo functionLineInfo;
		int lineProcessed = 0;
		int totalLines2Process = 0;

		// The progress total counts every recorded line, including lines later skipped, so skipped
		// lines leave the progress short of the total.
		for (String fileNameKey : file2LineFunctionInfoMap.keySet()) {
			totalLines2Process += file2LineFunctionInfoMap.get(fileNameKey)
					.keySet().size();
		}

		for (String fileNameKey : file2LineFunctionInfoMap.keySet()) {
			FileInfo fileInfo = fileInfoMap.get(fileNameKey);
			// Files with line info but no FileInfo entry produce no line records.
			if (fileInfo == null) {
				continue;
			}
			// A new bit set each run, so lines covered in an earlier report do not carry over.
			fileInfo.coveredLines = new BitSet(fileInfo.lineCount);
			Set<Long> lineNumbersSet = file2LineFunctionInfoMap.get(fileNameKey)
					.keySet(); // Sorted
			dvtLogger.traceFine(getClass().getName(), "outputLineCoverage()", null, 
					"fileNameKey=" + fileNameKey 
							+ "  lineNumbers=" + lineNumbersSet.size() + " "
							+ lineNumbersSet.toString());
			// A line ends where the next recorded line starts
			boolean firstRun = true;
			Long nextLine = null;
			Long currentLine;
			Object[] lineNumberObjects = lineNumbersSet.toArray();
			for (int lineNumberIndex = 0; lineNumberIndex < lineNumberObjects.length; lineNumberIndex++) {
				// currentLine after the first pass is the previous nextLine, which is the same
				// array element at this index.
				if (firstRun) {
					currentLine = (Long) lineNumberObjects[lineNumberIndex];
					firstRun = false;
				} else {
					currentLine = nextLine;
				}
				if (lineNumberIndex + 1 < lineNumberObjects.length) {
					nextLine = (Long) lineNumberObjects[lineNumberIndex + 1];
				} else {
					nextLine = null;
				}

				functionLineInfo = file2LineFunctionInfoMap.get(fileNameKey)
						.get(currentLine);
				String fileName = functionLineInfo.getFileName();
				int lineNumber = (int) functionLineInfo.getLineNumber();

				long lineStartAddress = functionLineInfo.getLineAddress();
				// get function symbol for this address
				ISymbol functionSymbol = getSymbolPackage()
						.getFunctionSymbolByAddress(lineStartAddress, -1, false);
				// A line whose start address lies in no function is skipped and sends no record.
				if (functionSymbol == null) {
					continue;
				}

				String functionName = functionSymbol.getFullSignature();

				long lineEndAddress;
				if (nextLine != null) {
					ISymbol.FunctionLineInfo nextLinefunctionLineInfo = file2LineFunctionInfoMap
							.get(fileNameKey).get(new Long(nextLine));
					lineEndAddress = nextLinefunctionLineInfo.getLineAddress() - 1;
				} else {
					// The last line of a file ends at its function's end address, or covers only
					// its own start address when the function is not in functionInfoMap.
					if (functionName == null) {
						continue;
					} else {
						FunctionInfo functionInfo = functionInfoMap
								.get(functionName);
						if (functionInfo != null) {
							lineEndAddress = functionInfo.endAddress;
						} else {
							lineEndAddress = lineStartAddress;
						}
					}
				}
				// The monitoring flag prints this line's address range to standard output when the
				// file matches file2Monitor.
				if(fileMonitoringFalg&&file2Monitor.equals(fileName)){
					System.out.println(file2MonitorShort+" line="+lineNumber +" startAddress="+lineStartAddress+" endAddress"+ lineEndAddress);
				}
				// find the section
				SectionInfo sectionInfo4Line = null;
				// The section must hold the whole range; a line that crosses a section boundary
				// finds none and reports zero executed addresses.
				for (SectionInfo sectionInfo : codeSectionInfoList) {
					if (lineStartAddress >= sectionInfo.startAddress
							&& lineEndAddress < (sectionInfo.startAddress + (long) sectionInfo.length)) {
						sectionInfo4Line = sectionInfo;
						break;
					}
				}
				long executedInstructionCount = 0;
				if (sectionInfo4Line != null
						&& sectionInfo4Line.executedInstructionsBitSet != null) {
					// Every address in the range is tested, not just instruction starts; only bits
					// set by samples can be true, so this counts executed instruction addresses.
					for (long address = lineStartAddress; address <= lineEndAddress; address++) {
						try {

							long mappedAddressIndex = address
									- sectionInfo4Line.startAddress;
							boolean instructionAtAddressIsExecuted = sectionInfo4Line.executedInstructionsBitSet
									.get((int) mappedAddressIndex);
							if (instructionAtAddressIsExecuted) {
								executedInstructionCount++;
								if(fileMonitoringFalg&&file2Monitor.equals(fileName)){
									System.out.println("---executedInstruction address="+address);
								}
							}
						} catch (Exception e) {
							dvtLogger.logThrowable(getClass().getName(), "outputLineCoverage()", null,
									null, e);
						}
					}
				}

				// The total comes from the disassembler and counts instructions, while the
				// executed count counts set addresses, hence the check below.
				instructionCount = getInstructionCount(lineStartAddress,
						lineEndAddress);
				// Sanity check: executed count should not exceed the total
				if (executedInstructionCount > instructionCount) {
					dvtLogger.logSevere(getClass().getName(), "outputLineCoverage()", null,
							"ERROR:  startAddress=" + lineStartAddress
									+ " endAddress=" + lineEndAddress
									+ " executedInstructionCount="
									+ executedInstructionCount
									+ " instructionCount=" + instructionCount); 
				}
				try {
					// Send out Line coverage report
					lineCoverageOutputRecord = lineCoverageOutputFormat
							.createRecord();
					lineCoverageOutputRecord[0] = new Label(fileName);
					lineCoverageOutputRecord[2] = new ULong(lineNumber);
					// Example: 3 executed of 4 instructions gives 300 / 4 = 75.0; a line with zero
					// instructions reports 0.00 and counts as not covered.
					double codeCoveragePercent = (100 * executedInstructionCount);
					if (instructionCount == 0) {
						codeCoveragePercent = 0.00;
					} else {
						codeCoveragePercent = codeCoveragePercent
								/ instructionCount;
					}
					if (codeCoveragePercent > 0) {
						// A line counts as covered in the file report if any of its instructions
						// executed.
						fileInfo.coveredLines.set(lineNumber);
					}
					// Record positions must match the field order that configureFormat gives the
					// line format.
					lineCoverageOutputRecord[1] = new Label(functionName);
					lineCoverageOutputRecord[3] = new ULong(instructionCount);
					lineCoverageOutputRecord[4] = new ULong(
							executedInstructionCount);
					lineCoverageOutputRecord[5] = new FloatingPoint(
							codeCoveragePercent);
					if (codeCoveragePercent > 0) {
						lineCoverageOutputRecord[6] = new Label(COVERAGE_YES);
					} else {
						lineCoverageOutputRecord[6] = new Label(COVERAGE_NO);
					}
					lineCoverageOutputRecord[7] = new ULong(lineStartAddress);
					lineCoverageOutputRecord[8] = new ULong(lineEndAddress);

					((DataProcessor.Output) getOutput(LineCoverageOutputIndex)).getInput()
							.processInput(lineCoverageOutputRecord);
					lineProcessed++;
					updateProgress(lineProcessed, totalLines2Process,
							LineCoverageOutputIndex);
				} catch (Exception e) {
					dvtLogger.logThrowable(getClass().getName(), "outputLineCoverage()", null,
							null, e);
				}
			}
		}
		updateProgressDone(LineCoverageOutputIndex);
		dvtLogger.trace(getClass().getName(), "outputLineCoverage()", null, 
				"outputLineCoverage() Exiting"); 
	}

	/**
	 * Builds one record per file by summing the counters of the functions listed for it, which
	 * processDiscontinuity and the symbol scan have filled.
	 */
	private void outputFileCoverage() {
		dvtLogger.trace(getClass().getName(), "outputFileCoverage()", null,
				"outputFileCoverage() invoked"); 
		// Iterate to all the file names
		int fileProcessed = 0;
		int totalFiles2Process = fileInfoMap.keySet().size();
		for (String fileName : fileInfoMap.keySet()) {
			FileInfo fileInfo = fileInfoMap.get(fileName);
			if (fileInfo == null) {
				continue;
			}
			FunctionInfo functionInfo;

			fileInfo.executedInstructionsCount = 0;
			fileInfo.instructionsCount = 0;
			int totalFileLines = 0;
			int totalCoveredLines = 0;
			double percentFileLineCoverage = 0.0;
			// Example: two functions with 10 and 30 instructions and 5 and 6 executed give 11 of
			// 40, so 27.5 percent.
			for (String fileFunctionName : fileInfo.functionList) {
				functionInfo = functionInfoMap.get(fileFunctionName);
				if (functionInfo != null) {
					fileInfo.executedInstructionsCount += functionInfo.executedInstructionsCount;
					fileInfo.instructionsCount += functionInfo.instructionsCount;
					if (functionInfo.coveredLines != null) {
						totalCoveredLines += functionInfo.coveredLines
								.cardinality();
					}
					totalFileLines += functionInfo.lineCount;
				}

			}
			// Line percentage uses the functions' covered line bits over the sum of their
			// lineCount, not the file's own lineCount or coveredLines.
			if (totalFileLines == 0) {
				percentFileLineCoverage = 0.0;
			} else {
				percentFileLineCoverage = 100 * totalCoveredLines;
				percentFileLineCoverage = (percentFileLineCoverage / totalFileLines);
			}
			// With the monitoring flag set and this file matching file2Monitor, prints each
			// function's address range to standard output.
			if(fileMonitoringFalg&&file2Monitor.equals(fileName)){
				System.out.println("-----------------functionList for " + file2Monitor + " --------------------");
				ArrayList<String> functionList=fileInfoMap.get(fileName).functionList;
				for( String fn : functionList){
					System.out.println(fn+" startAddress="+functionInfoMap.get(fn).startAddress+" endAddress="+functionInfoMap.get(fn).endAddress);
				}
				System.out.println("-----------------functionList--------------------");
			}
			fileInfo.percentInstructionCoverage = (100 * fileInfo.executedInstructionsCount);
			fileInfo.percentInstructionCoverage = (fileInfo.percentInstructionCoverage / fileInfo.instructionsCount);
			fileInfo.percentLineCoverage = percentFileLineCoverage;

			try {
				// Send out file coverage report
				fileCoverageOutputRecord = fileCoverageOutputFormat
						.createRecord();
				// Fields 4 and 5 report the file's own lineCount and the covered lines marked by
				// outputLineCoverage, which can differ from the basis of field 6.
				fileCoverageOutputRecord[0] = new Label(fileInfo.name);
				fileCoverageOutputRecord[1] = new ULong(fileInfo.instructionsCount);
				fileCoverageOutputRecord[2] = new ULong(
						fileInfo.executedInstructionsCount);
				fileCoverageOutputRecord[3] = new FloatingPoint(
						fileInfo.percentInstructionCoverage);
				fileCoverageOutputRecord[4] = new ULong(fileInfo.lineCount);
				fileCoverageOutputRecord[5] = new ULong(
						fileInfo.coveredLines.cardinality());
				fileCoverageOutputRecord[6] = new FloatingPoint(
						fileInfo.percentLineCoverage);
				((DataProcessor.Output) getOutput(FileCoverageOutputIndex)).getInput().processInput(
						fileCoverageOutputRecord);
				fileProcessed++;
				updateProgress(fileProcessed, totalFiles2Process,
						FileCoverageOutputIndex);
			} catch (Exception e) {
				dvtLogger.logThrowable(getClass().getName(), "outputFileCoverage()", null,
						null, e);
			}
		}

		updateProgressDone(FileCoverageOutputIndex);
		dvtLogger.trace(getClass().getName(), "outputFileCoverage()", null,
				"outputFileCoverage() exiting"); 
	}

	/**
	 * Sends one record per known function, storing the computed percentages back on its
	 * FunctionInfo.
	 */
	private void outputFunctionCoverage() {
		dvtLogger.trace(getClass().getName(), "outputFunctionCoverage()", null,
				"outputFunctionCoverage() invoked"); 
		// Iterate to all the function names
		int functionProcessed = 0;
		int totalFunctions2Process = functionInfoMap.keySet().size();
		for (String functionName : functionInfoMap.keySet()) {
			FunctionInfo functionInfo = functionInfoMap.get(functionName);
			// Example: 5 executed of 20 instructions gives 500 / 20 = 25.0.
			double percentInstructionCoverage = (100 * functionInfo.executedInstructionsCount);
			percentInstructionCoverage = (percentInstructionCoverage / functionInfo.instructionsCount);
			if (percentInstructionCoverage > 100.0) {
				dvtLogger.logSevere(getClass().getName(), "outputFunctionCoverage()", null, 
						"ERROR: computed a percentInstructionCoverage value that is > 100% percentInstructionCoverage= "
								+ percentInstructionCoverage);
			}
			functionInfo.percentInstructionCoverage = percentInstructionCoverage;
			double percentLineCoverage;
			// Example: 3 distinct covered lines of 12 line entries gives 25.0; a function with no
			// line entries reports 0.
			if (functionInfo.lineCount == 0) {
				percentLineCoverage = 0.0;
			} else {
				percentLineCoverage = 100 * functionInfo.coveredLines
						.cardinality();
				percentLineCoverage = (percentLineCoverage / functionInfo.lineCount);
			}
			if (percentLineCoverage > 100.0) {
				System.out.println("percentLineCoverage");
			}
			functionInfo.percentLineCoverage = percentLineCoverage;

			try {
				// Send out function coverage report
				functionCoverageOutputRecord = functionCoverageOutputFormat
						.createRecord();
				// Record positions must match the field order that configureFormat gives the
				// function format.
				functionCoverageOutputRecord[0] = new Label(
						functionInfo.fileName);
				functionCoverageOutputRecord[1] = new Label(
						functionInfo.name);
				functionCoverageOutputRecord[2] = new ULong(functionInfo.instructionsCount);
				functionCoverageOutputRecord[3] = new ULong(
						functionInfo.executedInstructionsCount);
				functionCoverageOutputRecord[4] = new FloatingPoint(
						functionInfo.percentInstructionCoverage);

				functionCoverageOutputRecord[5] = new ULong(functionInfo.lineCount);
				functionCoverageOutputRecord[6] = new ULong(
						functionInfo.coveredLines.cardinality());
				functionCoverageOutputRecord[7] = new FloatingPoint(
						functionInfo.percentLineCoverage);
				functionCoverageOutputRecord[8] = new ULong(
						functionInfo.startAddress);
				functionCoverageOutputRecord[9] = new ULong(functionInfo.endAddress);

				((DataProcessor.Output) getOutput(FunctionCoverageOutputIndex)).getInput().processInput(
						functionCoverageOutputRecord);
				functionProcessed++;
				updateProgress(functionProcessed, totalFunctions2Process,
						FunctionCoverageOutputIndex);
			} catch (Exception e) {
				dvtLogger.logThrowable(getClass().getName(), "outputFunctionCoverage()", null,
						null, e);
			}
		}
		updateProgressDone(FunctionCoverageOutputIndex);
		dvtLogger.trace(getClass().getName(), "outputFunctionCoverage()", null, 
				"outputFunctionCoverage() exiting"); 
	}

	/**
	 * Only for the functions that has a name start a "unknown_0x"
	 * 
	 */
	private void outputUnknownFunctionCoverage() {
		dvtLogger.trace(getClass().getName(),
				"outputUnknownFunctionCoverage()", null, 
				"outputUnknownFunctionCoverage() invoked"); 
		// Iterate to all the function names
		int functionProcessed = 0;
		int totalFunctions2Process = functionInfoMap4Unknowns.keySet().size();
		for (String functionName : functionInfoMap4Unknowns.keySet()) {
			FunctionInfo functionInfo = functionInfoMap4Unknowns
					.get(functionName);
			// The counts come from outputInstructionCoverage, one per instruction record for this
			// function.
			double percentInstructionCoverage = (100 * functionInfo.executedInstructionsCount);
			percentInstructionCoverage = (percentInstructionCoverage / functionInfo.instructionsCount);
			if (percentInstructionCoverage > 100.0) {
				dvtLogger.logSevere(getClass().getName(), "outputFunctionCoverage()", null, 
						"ERROR: computed a percentInstructionCoverage value that is > 100% percentInstructionCoverage= "
								+ percentInstructionCoverage);
			}
			functionInfo.percentInstructionCoverage = percentInstructionCoverage;
			functionInfo.percentLineCoverage = 0.0;
			try {
				// Send out function coverage report
				functionCoverageOutputRecord = functionCoverageOutputFormat
						.createRecord();
				functionCoverageOutputRecord[0] = new Label(
						functionInfo.fileName);
				functionCoverageOutputRecord[1] = new Label(
						functionInfo.name);
				functionCoverageOutputRecord[2] = new ULong(functionInfo.instructionsCount);
				functionCoverageOutputRecord[3] = new ULong(
						functionInfo.executedInstructionsCount);
				functionCoverageOutputRecord[4] = new FloatingPoint(
						functionInfo.percentInstructionCoverage);

				// No line information is kept for unknown functions
				functionCoverageOutputRecord[5] = new ULong(0);
				functionCoverageOutputRecord[6] = new ULong(0);
				functionCoverageOutputRecord[7] = new FloatingPoint(
						functionInfo.percentLineCoverage);
				functionCoverageOutputRecord[8] = new ULong(
						functionInfo.startAddress);
				functionCoverageOutputRecord[9] = new ULong(functionInfo.endAddress);

				((DataProcessor.Output) getOutput(FunctionCoverageOutputIndex)).getInput().processInput(
						functionCoverageOutputRecord);
				functionProcessed++;
				updateProgress(functionProcessed, totalFunctions2Process,
						FunctionCoverageOutputIndex);
			} catch (Exception e) {
				dvtLogger.logThrowable(getClass().getName(), "outputFunctionCoverage()",
						null, null, e);
			}
		}
		updateProgressDone(FunctionCoverageOutputIndex);
		dvtLogger.trace(getClass().getName(),
				"outputUnknownFunctionCoverage()", null, 
				"outputUnknownFunctionCoverage() exiting"); 
	}

	/**
	 * Sends one record per instruction in every code section; runs only for optimized code and
	 * only once a discontinuity has come, and may also create unknown function entries.
	 */
	private void outputInstructionCoverage() {
		dvtLogger.trace(getClass().getName(),
				"outputInstructionCoverage()", null,
				"outputInstructionCoverage() invoked"); 
		// Only for optimized code and once data has been processed
		if (!isOptimizedCode() || noDataProcessed) {
			dvtLogger.trace(getClass().getName(),
					"outputInstructionCoverage()", null, 
					"outputInstructionCoverage() exiting"); 
			return;
		}
		// Iterate to all the instruction addresses
		String functionName = "";
		String fileName = "";
		Long lineNumber = 0L;

		String covered;
		int instructionProcessed = 0;
		int totalInstruction2Process = 0;

		if (tiDisassemblyClosed) {
			// The disassembler may have been closed by reset; reopening it is needed before any
			// opcode query.
			loadDisassembly();
			tiDisassemblyClosed = false;
		}
		// Total amount of addresses to process, used for progress
		for (SectionInfo sectionInfo : codeSectionInfoList) {
			// Progress total is in address units, while the loop below adds instruction sizes plus
			// one per record.
			totalInstruction2Process += sectionInfo.length;
		}

		// Instruction size is the number of opcodes times this minimum size; example: a size of 2
		// with 2 opcodes gives a 4-unit instruction.
		int opcodeAddressSizeInBytes = tiDisassembly.getMinOpCodeSize();
		for (SectionInfo sectionInfo : codeSectionInfoList) {
			int opcodeSizeInBytes;
			for (int sectionRelativeAddress = 0; sectionRelativeAddress < sectionInfo.length;) {
				String disassembly;
				long realAddress = (long) sectionRelativeAddress
						+ sectionInfo.startAddress;
				int numOfOpCodes = tiDisassembly.getNumOfOpCodes(realAddress,
						true);
				if(numOfOpCodes > 0) {
					opcodeSizeInBytes = opcodeAddressSizeInBytes * numOfOpCodes;
					// A .fphead tag advances the address but emits no record and adds no progress.
					disassembly = tiDisassembly.disassemblyAddr(realAddress);
					// If it is '.fphead' tag, then just skip it.
					if (disassembly != null && disassembly.contains(FPHEAD_01)) {
						// Increment the address even though this would not be an executed instruction
						sectionRelativeAddress = sectionRelativeAddress + opcodeSizeInBytes;
						continue;
					}
				} else {
					// Unknown opcode: assume size is 1
					opcodeSizeInBytes = 1;
					disassembly = UNKNOWN;
				}
				
				instructionProcessed = instructionProcessed + opcodeSizeInBytes;
				// Coverage is read from the bit at the instruction's first address, the address a
				// sample would carry.
				if (sectionInfo.executedInstructionsBitSet.get(sectionRelativeAddress)) {
					covered = COVERAGE_YES;
				} else {
					covered = COVERAGE_NO;
				}
				ISymbol functionSymbol;
				// Increment the sectionRelativeAddress
				sectionRelativeAddress = sectionRelativeAddress + opcodeSizeInBytes;
				functionSymbol = getSymbolPackage()
						.getFunctionSymbolByAddress(realAddress, -1, false);
				if (functionSymbol == null) {
					functionName = UNKNOWN;
					fileName = UNKNOWN;
					lineNumber = 0L;
				} else {
					// Library instructions and filtered functions are skipped while showLibrary is
					// false, but still count toward progress.
					if (!isShowTILibrary() && functionSymbol.isLibrary()) {
						instructionProcessed++;
						updateProgress(instructionProcessed,
								totalInstruction2Process,
								InstructionCoverageOutputIndex);
						continue;
					} else {
						functionName = functionSymbol.getFullSignature();

						if (!isShowTILibrary() && isFilteredTILibrary(functionName)) {
							instructionProcessed++;
							updateProgress(instructionProcessed,
									totalInstruction2Process,
									InstructionCoverageOutputIndex);
							continue;
						} else {
							// Functions with the unknown prefix get their file from their first
							// line info and a zero line number; with no line info or no file name
							// the instruction is skipped.
							if (functionName != null
									&& functionName
											.startsWith(UNKNOWN_FUNCTION_FILTER_01)) {
								ISymbol.FunctionLineInfo[] lineInfos = functionSymbol
										.getFunctionLineInfo();
								if (lineInfos == null) {
									continue;
								}
								fileName = lineInfos[0].getFileName();
								if (fileName == null || fileName.length() == 0) {
									continue;
								}
								lineNumber = 0L;
								FunctionInfo functionInfo = functionInfoMap4Unknowns
										.get(functionName);
								if (functionInfo == null) {
									functionInfo = new FunctionInfo();
									functionInfo.name = functionName;
									functionInfo.fileName = fileName;
									functionInfoMap4Unknowns.put(functionName,
											functionInfo);
								}
								// Counts accumulate in the entry for this function, one per
								// instruction record, and feed outputUnknownFunctionCoverage.
								functionInfo.instructionsCount++;
								if (COVERAGE_YES.equals(covered)) {
									functionInfo.executedInstructionsCount++;
								}
							} else {
								ISymbol.FunctionLineInfo lineSymbol = functionSymbol
									.getFunctionLineInfoNearAddress(realAddress);
								// For other functions the nearest line info supplies the file and
								// line; if none is found, both fall back to UNKNOWN and 0.
								if (lineSymbol != null) {
									fileName = lineSymbol.getFileName();
									lineNumber = lineSymbol.getLineNumber();
								} else {
									fileName = UNKNOWN;
									lineNumber = 0L;
								}
							}
						}
					}
				}
				try {
					instructionCoverageOutputRecord = instructionCoverageOutputFormat
							.createRecord();
					// Record positions must match the field order that configureFormat gives the
					// instruction format.
					instructionCoverageOutputRecord[0] = new Label(fileName);
					instructionCoverageOutputRecord[1] = new Label(
							functionName);
					instructionCoverageOutputRecord[2] = new ULong(
							lineNumber);
					instructionCoverageOutputRecord[3] = new ULong(
							realAddress);
					instructionCoverageOutputRecord[4] = new Label(
							disassembly);
					instructionCoverageOutputRecord[5] = new Label(
							covered);
					((DataProcessor.Output) getOutput(InstructionCoverageOutputIndex)).getInput()
							.processInput(instructionCoverageOutputRecord);
					instructionProcessed++;
					updateProgress(instructionProcessed,
							totalInstruction2Process,
							InstructionCoverageOutputIndex);
				} catch (Exception e) {
					dvtLogger.logThrowable(getClass().getName(), "outputInstructionCoverage()",
							null, null, e);
				}
			}
		}
		updateProgressDone(InstructionCoverageOutputIndex);
		dvtLogger.trace(getClass().getName(),
				"outputInstructionCoverage()", null,
				"outputInstructionCoverage() exiting"); 
	}

	@Override
	public void processMetadata(IMetadata metadata) {
		dvtLogger.trace(getClass().getName(),
				"processMetadata()", null, "processMetadata() invoked"); 

		if (metadata instanceof ProgramLoadedEvent) {
			dvtLogger.trace(getClass().getName(), "processMetadata",
					null, "Received ProgramLoadedEvent event"); 
			// Only flags the change; the maps are rebuilt on the next processInput.
			symbolsSourceChanged = true;
		} else if (metadata instanceof CpuInfo) {
			dvtLogger.trace(getClass().getName(), "processMetadata",
					null, "Received CpuInfo"); 
			CpuInfo cpuInfo = (CpuInfo) metadata;
			// A CpuInfo carries either a CPU name, which selects the symbol package by CPU, or out
			// file paths, which are used only when no name is set.
			if (cpuInfo.getName() != null) {
				String newCpuName = (cpuInfo.getName());
				setCpuName(newCpuName);
				dvtLogger.traceFine(getClass().getName(), "processMetadata",
						null, "newCpuName = " + newCpuName); 
			} else {
				String newOutFilePaths = (cpuInfo.getOutFilesPaths());
				setOutFilePaths(newOutFilePaths);
				dvtLogger.traceFine(getClass().getName(), "processMetadata",
						null, "newOutFilePaths = " + newOutFilePaths); 
			}
			boolean cpuDetailsChanged = false;
			if (this.family4Dissassembly != cpuInfo.getCpuFamily()) {
				this.family4Dissassembly = cpuInfo.getCpuFamily();
				cpuDetailsChanged = true;
			}
			if (this.revision4Dissassembly != cpuInfo.getCpuRevision()) {
				this.revision4Dissassembly = cpuInfo.getCpuRevision();
				cpuDetailsChanged = true;
			}
			Integer subFamily = (Integer) cpuInfo.getCpuSubFamily();
			// The sub-family's decimal text is read as hexadecimal, so a value of 66 becomes 0x66,
			// which is 102.
			int newSubFamily = Integer.parseInt(subFamily.toString(), 16);
			if (this.subFamily4Dissassembly != newSubFamily) {
				this.subFamily4Dissassembly = newSubFamily;
				cpuDetailsChanged = true;
			}
			// Reopening uses getSymbolPackage, which picks up the CPU or paths set above because
			// the setters raise symbolsSourceChanged.
			if (cpuDetailsChanged) {
				// reload the disassembly for the new cpu details
				loadDisassembly();
			}
		}
		sendMetadata(metadata);
		dvtLogger.trace(getClass().getName(),
				"processMetadata()", null, "processMetadata() exiting"); 
	}

	@Override
	public void configure(IChannelDescriptor format)
			throws DataModel.ConfigurationException {
		dvtLogger.trace(getClass().getName(),  
				"configure()", null, "configure() invoked"); 
		try {
			this.cannotProceed = false;
			this.inputFormat = format;
			configureFormat();
			// Setup disassembly

			setStartTime();
			loadDisassembly();
			processSymbolsAndFillMaps();
			setEndTime();
			printTaskDuration("processSymbolsAndFillMaps)");

			setStartTime();
			createSectionInfos();
			setEndTime();
			printTaskDuration("createSectionInfos");
		} catch (Exception e) {
			dvtLogger.logThrowable(getClass().getName(), "configure()", null, null, e);
		}
		dvtLogger.trace(getClass().getName(),
				"configure()", null, 
				"configure() exiting");
	}

	/**
	 * Finds the address fields in the input format and defines the four output formats; field
	 * order here fixes the record indexes used by the output methods.
	 */
	private void configureFormat() throws DataModel.ConfigurationException {
		String name;

		dvtLogger.trace(getClass().getName(), "configureFormat()", null, 
				"configureFormat() invoked"); 
		this.lineCoverageOutputFormat = new ChannelDescriptor("CodeCoverage4Line");
		this.functionCoverageOutputFormat = new ChannelDescriptor("CodeCoverage4Function");
		this.fileCoverageOutputFormat = new ChannelDescriptor("CodeCoverage4File");
		this.instructionCoverageOutputFormat = new ChannelDescriptor("InstructionCoverage");

		try {
			name = LOAD_ADDRESS_NAME;
			loadAddressFieldIndex = this.inputFormat.findField(name);
		} catch (NoSuchFieldException e) {
			dvtLogger.logThrowable(getClass().getName(), "configureFormat()", null,
					"Load Address Fields not found", e);
			loadAddressFieldIndex = -1;
		}
		try {
			name = PROGRAM_ADDRESS_NAME;
			programAddressFieldIndex = this.inputFormat.findField(name);
		} catch (NoSuchFieldException e) {
			programAddressFieldIndex = -1;
			dvtLogger.logThrowable(getClass().getName(), "configureFormat()", null,
					"Program Address Fields not found", e);
		}
		// One address field is enough to continue configuring, but only the program address is
		// used to mark samples.
		if (programAddressFieldIndex == -1 && loadAddressFieldIndex == -1) {
			this.cannotProceed = true;
			throw (new DataModel.ConfigurationException(
					"Both 'load Address' and 'Program Address' are missing"));
		}

		// the first output is for line as the key
		this.lineCoverageOutputFormat.addField("File Name", Label.class);
		this.lineCoverageOutputFormat.addField("Function", Label.class);
		this.lineCoverageOutputFormat.addField("Line Number", ULong.class);
		this.lineCoverageOutputFormat.addField("Total Instrs", ULong.class);
		this.lineCoverageOutputFormat.addField("Instrs Covered Count", ULong.class);

		this.lineCoverageOutputFormat.addField("Instrs Covered", FloatingPoint.class);
		this.lineCoverageOutputFormat.addField("Covered", Label.class);
		this.lineCoverageOutputFormat.addField("Start Address", ULong.class);
		this.lineCoverageOutputFormat.addField("End Address", ULong.class);
		((DataProcessor.Output) getOutput(LineCoverageOutputIndex)).setFormat(lineCoverageOutputFormat);

		// the second output is for function as the key
		this.functionCoverageOutputFormat.addField("File Name", Label.class);
		this.functionCoverageOutputFormat.addField("Function", Label.class);
		this.functionCoverageOutputFormat.addField("Total Instrs", ULong.class);
		this.functionCoverageOutputFormat.addField("Instrs Covered Count", ULong.class);
		this.functionCoverageOutputFormat.addField("Instrs Covered", FloatingPoint.class);
		this.functionCoverageOutputFormat.addField("Total Lines", ULong.class);
		this.functionCoverageOutputFormat.addField("Lines Covered Count", ULong.class);
		this.functionCoverageOutputFormat.addField("Lines Covered", FloatingPoint.class);
		this.functionCoverageOutputFormat.addField("Start Address", ULong.class);
		this.functionCoverageOutputFormat.addField("End Address", ULong.class);

		((DataProcessor.Output) getOutput(FunctionCoverageOutputIndex)).setFormat(functionCoverageOutputFormat);

		// the third output is for file as the key
		this.fileCoverageOutputFormat.addField("File Name", Label.class);
		this.fileCoverageOutputFormat.addField("Total Instrs", ULong.class);
		this.fileCoverageOutputFormat.addField("Instrs Covered Count", ULong.class);
		this.fileCoverageOutputFormat.addField("Instrs Covered", FloatingPoint.class);
		this.fileCoverageOutputFormat.addField("Total Lines", ULong.class);
		this.fileCoverageOutputFormat.addField("Lines Covered Count", ULong.class);
		this.fileCoverageOutputFormat.addField("Lines Covered", FloatingPoint.class);

		((DataProcessor.Output) getOutput(FileCoverageOutputIndex)).setFormat(fileCoverageOutputFormat);

		// the fourth output
		this.instructionCoverageOutputFormat.addField("File Name", Label.class);
		this.instructionCoverageOutputFormat.addField("Function", Label.class);
		this.instructionCoverageOutputFormat.addField("Line Number", ULong.class);
		this.instructionCoverageOutputFormat.addField("Address", ULong.class);
		this.instructionCoverageOutputFormat.setDisplayFormat(IChannelDescriptor.DisplayFormat.Hex, 0);
		this.instructionCoverageOutputFormat.addField("Disassembly", Label.class);
		this.instructionCoverageOutputFormat.addField("Covered", Label.class);

		((DataProcessor.Output) getOutput(InstructionCoverageOutputIndex))
				.setFormat(instructionCoverageOutputFormat);
		dvtLogger.trace(getClass().getName(), "configureFormat()", null, 
				"configureFormat() exiting.");
	}

	/**
	 * Gives every code section an empty bit set and an instruction count, unless merging into
	 * sections that already exist.
	 */
	private void createSectionInfos() {
		dvtLogger.trace(getClass().getName(), "createSectionInfos()", null,
				"createSectionInfos() invoked"); 
		// The cache must be dropped because it may point at a section object that is about to be
		// replaced.
		this.lastUsedSectionInfo = null;
		instructionCount = 0;
		// create section Information
		if (!(isMerge() == false || codeSectionInfoList == null)) {
			// Merging into existing sections: keep them
		} else if (getSymbolPackage() != null) {

			codeSectionInfoList = new ArrayList<SectionInfo>();
			for (int i = 0; i < getSymbolPackage().getNumSections(); i++) {
				if (getSymbolPackage().isCodeSection(i)) {
					SectionInfo sectionInfo = new SectionInfo();
					sectionInfo.sectionIndex = i;
					sectionInfo.startLoadAddress = getSymbolPackage()
							.getSectionLoadAddress(i);
					sectionInfo.startAddress = getSymbolPackage()
							.getSectionAddress(i);
					sectionInfo.length = (int) getSymbolPackage()
							.getSectionLength(i);
					// Bit vector corresponding to this section
					sectionInfo.executedInstructionsBitSet = new BitSet(
							sectionInfo.length);

					codeSectionInfoList.add(sectionInfo);
					// Count the instructions of this section
					sectionInfo.instructionCount = getInstructionCount(
							sectionInfo.startAddress, sectionInfo.startAddress
									+ sectionInfo.length - 1);
					instructionCount += sectionInfo.instructionCount;
				}
			}
		}
		dvtLogger.trace(getClass().getName(), "createSectionInfos()", null, 
				"instructionCount = " + instructionCount);
		dvtLogger.trace(getClass().getName(), "createSectionInfos()", null,
				"createSectionInfos() exiting"); 
	}

	@Override
	public IDataProcessor getDataProcessor() {
		return this;
	}

	@Override
	public void configureRecordStorageBlock(RecordBlock recordBlock) {
	}

	/**
	 * Rebuilds every symbol map from scratch: it keeps functions that pass the library filters and
	 * have line info, records their ranges and instruction counts, and indexes their line info by
	 * file and line number.
	 */
	private synchronized void processSymbolsAndFillMaps() {
		
		dvtLogger.trace(getClass().getName(),
				"processSymbolsAndFillMaps()", null,
				"configureRecordStorageBlock() invoked"); 
		// Without a symbol package the processor stops taking input, and the existing maps are
		// left as they were.
		if (getSymbolPackage() == null) {
			this.cannotProceed = true;
			dvtLogger.trace(getClass().getName(),
					"processSymbolsAndFillMaps()", null,
					"getSymbolPackage() returns null -> processSymbolsAndFillMaps() exiting"); 
			return;
		}
		
		ISymbolFile[] symbolFiles = getSymbolPackage().getSymbolFiles();
		file2LineFunctionInfoMap = new TreeMap<String, TreeMap<Long, ISymbol.FunctionLineInfo>>();
		functionInfoMap = new TreeMap<String, FunctionInfo>();
		fileInfoMap = new TreeMap<String, FileInfo>();
		moduleInfoMap = new TreeMap<String, ModuleInfo>();
		functionInfoMap4Unknowns = new TreeMap<String, FunctionInfo>();

		// Populate data structures
		int symbolFilecount = symbolFiles.length;

		// buffer is actually an array of one
		long[] startAddressBuffer = new long[1];
		long[] endAddressBuffer = new long[1];
		ISymbol.FunctionLineInfo[] functionLineInfoList = null;

		boolean addSymbol = true;
		for (int fileIndex = 0; fileIndex < symbolFilecount; fileIndex++) {
			int symbolcount = symbolFiles[fileIndex].getNumberSymbols();
			dvtLogger.trace(getClass().getName(), "processSymbolsAndFillMaps()", null, 
					"symbolcount=" + symbolcount);
			for (int i = 0; i < symbolcount; i++) {

				ISymbol symbol = symbolFiles[fileIndex].getSymbolByIndex(i);

				// Each branch sets addSymbol, so a value from the previous symbol never carries
				// over.
				if (symbol == null) {
					addSymbol = false;
				} else if (!symbol.isFunction()) {
					addSymbol = false;
				} else if (!isShowTILibrary()) {
					if (symbol.isLibrary()) {
						
						addSymbol = false;
					} else {
						String fullSignatureName = symbol.getFullSignature();
						if (isFilteredTILibrary(fullSignatureName)) {
							addSymbol = false;
						} else {
							addSymbol = true;                   
							// Check if the symbol has line information.
							functionLineInfoList = symbol.getFunctionLineInfo();
							if (functionLineInfoList == null) {
								addSymbol = false;
								dvtLogger.traceFine(getClass().getName(),
										"processSymbolsAndFillMaps()", null,  
										"LineInfos ==NULL for function="
												+ symbol.getFullSignature()); 
							}
						}
					}
				} else {
					// Check if the symbol has line information.
					functionLineInfoList = symbol.getFunctionLineInfo();
					if (functionLineInfoList == null) {
						addSymbol = false;
						dvtLogger.traceFine(getClass().getName(),
								"processSymbolsAndFillMaps()", null, 
								"LineInfos ==NULL for function="
										+ symbol.getFullSignature()); 
					} else {
						addSymbol = true;
					}
				}
				if (addSymbol) {
					String fullSignatureName = symbol.getFullSignature();
					// A name starting with "$" is replaced by the function found at its start
					// address, and that function's signature is used instead.
					if (fullSignatureName != null
							&& fullSignatureName.startsWith("$")) {
						symbol.getLexicalScopes(startAddressBuffer,
								endAddressBuffer);
						symbol = getSymbolPackage()
								.getFunctionSymbolByAddress(
										startAddressBuffer[0], -1, false);
						fullSignatureName = symbol.getFullSignature();
					}

					FunctionInfo functionInfo = functionInfoMap
							.get(fullSignatureName);

					// Symbols with the same signature share one entry; its address range and
					// instruction count come from the first symbol only.
					if (functionInfo == null) {
						functionInfo = new FunctionInfo();
						functionInfoMap.put(fullSignatureName, functionInfo);
						functionInfo.name = fullSignatureName;
						if (symbol.getFunctionLineInfo() != null
								&& symbol.getFunctionLineInfo().length > 0) {
							functionInfo.fileName = symbol
									.getFunctionLineInfo()[0].getFileName();
						}
						// Get function start and end addresses
						symbol.getLexicalScopes(startAddressBuffer,
								endAddressBuffer);
						functionInfo.startAddress = startAddressBuffer[0];
						functionInfo.endAddress = endAddressBuffer[0] - 1;
						functionInfo.instructionsCount = getInstructionCount(
								functionInfo.startAddress,
								functionInfo.endAddress);
					}
					
					// lineCount and coveredLines are overwritten by each symbol sharing the
					// signature, so the last one wins.
					if (functionLineInfoList == null) {
						functionInfo.coveredLines = new BitSet(160);
					} else {
						functionInfo.lineCount = functionLineInfoList.length;
						functionInfo.coveredLines = new BitSet(functionInfo.lineCount);
					}
					if (functionLineInfoList != null) {
						// Iterate the line information to populate the maps
						for (int j = 0; j < functionLineInfoList.length; j++) {
							String fileName = functionLineInfoList[j].getFileName();
							long lineNumber = functionLineInfoList[j].getLineNumber();
							if (fileName != null) {
								// 1. Create each file entry in the FileLine2FunctionInfos
								if (file2LineFunctionInfoMap.containsKey(fileName)) {
									TreeMap<Long, ISymbol.FunctionLineInfo> lineNumber2FunctioLineInfosMap = file2LineFunctionInfoMap .get(fileName);
									// Only the first line info seen for a given file and line
									// number is kept.
									if (!lineNumber2FunctioLineInfosMap.containsKey(lineNumber)) {
										lineNumber2FunctioLineInfosMap.put(new Long(lineNumber), functionLineInfoList[j]);
									}

								} else {
									// there is no map for this file yet
									TreeMap<Long, ISymbol.FunctionLineInfo> lineNumber2FunctioLineInfosMap = new TreeMap<Long, ISymbol.FunctionLineInfo>();
									lineNumber2FunctioLineInfosMap.put(new Long(lineNumber), functionLineInfoList[j]);
									file2LineFunctionInfoMap.put(fileName, lineNumber2FunctioLineInfosMap);
								}
								// 2. Populate the file info map
								FileInfo fileInfo = null;
								if (fileInfoMap.containsKey(fileName)) {
									String symboleName = symbol.getFullSignature();
									fileInfo = fileInfoMap.get(fileName);

									if (!fileInfo.functionList.contains(symboleName)) {
										fileInfo.functionList.add(symboleName);
									}
								} else {
									fileInfo = new FileInfo();
									fileInfo.name = fileName;
									fileInfo.functionList.add(symbol.getFullSignature());
									fileInfoMap.put(fileName, fileInfo);
								}
								// Counted for every entry, so a line number reported twice counts
								// twice here.
								fileInfo.lineCount++;
							}
						}
					}
				}
			}
		}
		dvtLogger.trace(getClass().getName(), "processSymbolsAndFillMaps()", null,
				"file2LineFunctionInfoMap size=" + file2LineFunctionInfoMap.size());
		dvtLogger.trace(getClass().getName(), "processSymbolsAndFillMaps()", null,
				"functionInfoMap size=" + functionInfoMap.size());
		dvtLogger.trace(getClass().getName(), "processSymbolsAndFillMaps()", null, 
				"processSymbolsAndFillMaps() exiting");
	}

	/**
	 * Returns the cached package, or fetches a new one when none is cached or the symbol source
	 * has changed. A CPU name takes precedence over out file paths, and with neither set the old
	 * package, possibly null, is kept. The flag is not cleared here, so every call re-fetches
	 * until processInput clears it.
	 */
	private ISymbolPackage getSymbolPackage() {
		dvtLogger.trace(getClass().getName(), "getSymbolPackage()", null,
				"getSymbolPackage() invoked"); 
		if (symbolPackage == null || symbolsSourceChanged) {
			if (cpuName == null) {
				if (outFilePaths != null && outFilePaths.length() != 0) {
					symbolPackage = SymbolManager.get().getSymbolPackage(
							outFilePaths.split(SYMBOL_FILE_DELIMETER), null);
				}
			} else {
				IDECPU cpu = IDEAdapterManager.getCurrentIDE().getCPUByName(
						cpuName);
				symbolPackage = SymbolManager.get().getSymbolPackage(null, cpu);
			}
		}
		dvtLogger.trace(getClass().getName(),
				"getSymbolPackage()", null, "getSymbolPackage() exiting"); 

		return symbolPackage;
	}

	/**
	 * Always closes, then reopens on the first symbol file with the current CPU identifiers. A
	 * non-null result from disassemblyOpen is logged as an error message, and the disassembler is
	 * marked open in every case.
	 */
	public void loadDisassembly() {
		if (tiDisassembly == null) {
			tiDisassembly = new TIDisassembly();
		}

		// always close/open
		tiDisassembly.disassemblyClose();
		// Open the first symbol file
		String disOSP = null;
		if (getSymbolPackage() != null
				&& getSymbolPackage().getSymbolFiles() != null
				&& getSymbolPackage().getSymbolFiles().length > 0
				&& getSymbolPackage().getSymbolFiles()[0] != null
				&& getSymbolPackage().getSymbolFiles()[0].getSymbolFileName() != null
				&& getSymbolPackage().getSymbolFiles()[0].getSymbolFileName()
						.length() != 0) {
			disOSP = tiDisassembly.disassemblyOpen(
					getSymbolPackage().getSymbolFiles()[0].getSymbolFileName(),
					getSymbolPackage().getSymbolFiles()[0], family4Dissassembly,
					subFamily4Dissassembly, revision4Dissassembly);
			if (disOSP != null) {
				Logger.error(disOSP, this.getName());
			}
		}
		tiDisassemblyClosed = false;
	}

	/**
	 * getInstructionCount. Counts the instructions between the two addresses
	 * (inclusive), skipping '.fphead' tags, the same way the instruction
	 * coverage output walks the code.
	 */
	
	protected long getInstructionCount(long startAddress, long endAddress) {
		if (tiDisassemblyClosed) {
			loadDisassembly();
			tiDisassemblyClosed = false;
		}
		// opcodeSizeInBytes is measure in bytes
		int numberOfInstructions = 0;

		int opcodeSizeInBytes = 0;
		int minimumOpCodeSizeInBytes = tiDisassembly.getMinOpCodeSize();
		for (long address = startAddress; address <= endAddress;) {
			int numberOfOpcode = tiDisassembly.getNumOfOpCodes(address);
			if(numberOfOpcode > 0) {
				opcodeSizeInBytes = numberOfOpcode * minimumOpCodeSizeInBytes;
				boolean goodInstruction = isGoodInstruction(address);
				if (goodInstruction) {
					numberOfInstructions++;	
				} 	
				// Increment address
				address += opcodeSizeInBytes;
			} else {
				address++;
			}
		}
		return numberOfInstructions;
	}
	
	/**
	 * Returns false both when the address has no disassembly text and when that text is a .fphead
	 * tag.
	 */
	private boolean isGoodInstruction(long address) {
		boolean goodInstruction = false;
		String disassembly = tiDisassembly.disassemblyAddr(address);
		if ((disassembly == null)) {
			goodInstruction = false;
		} else if (disassembly.contains(FPHEAD_01)) {
			goodInstruction = false;
		} else {
			goodInstruction = true;
		}
		return goodInstruction;
	}

	/**
	 * A null signature is never filtered.
	 */
	private boolean isFilteredTILibrary(String fullSignatureName) {
		if (fullSignatureName == null) {
			return false;
		}
		boolean result = false;
		if (fullSignatureName.startsWith(XDC_FUNCTION_FILTER_01)
				|| fullSignatureName.startsWith(XDC_FUNCTION_FILTER_02)
				|| fullSignatureName.startsWith(XDC_FUNCTION_FILTER_03)
				|| fullSignatureName.startsWith(XDC_FUNCTION_FILTER_04)
				|| fullSignatureName.startsWith(UIA_FUNCTION_FILTER_01)
				|| fullSignatureName.startsWith(SYSBIOS_FUNCTION_FILTER_01)) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns the shared instructionCount, which may hold the last line's count after a line
	 * report.
	 */
	public long getInsructionCount() {
		return instructionCount;
	}

	public String getCpuName() {
		return cpuName;
	}

	/**
	 * Only a real change raises symbolsSourceChanged; null to null and equal names are ignored.
	 */
	public void setCpuName(String cpuName) {
		if (cpuName == null) {
			if (this.cpuName == null) {
				return;
			}
		} else if (cpuName.equals(this.cpuName)) {
			return;
		}
		this.cpuName = cpuName;
		symbolsSourceChanged = true;
	}

	public String getOutFilePaths() {
		return outFilePaths;
	}

	/**
	 * Same change rule as setCpuName; new paths matter only while no CPU name is set.
	 */
	public void setOutFilePaths(String outFilePaths) {
		if (outFilePaths == null) {
			if (this.outFilePaths == null) {
				return;
			}
		} else if (outFilePaths.equals(this.outFilePaths)) {
			return;
		}
		this.outFilePaths = outFilePaths;
		symbolsSourceChanged = true;
	}

	public boolean isShowTILibrary() {
		return showLibrary;
	}

	/**
	 * Library filtering happens while the maps are filled, so a change forces a rebuild on the
	 * next input.
	 */
	public void setShowTILibrary(boolean showTILibrary) {
		if (this.showLibrary != showTILibrary) {
			this.showLibrary = showTILibrary;
			symbolsSourceChanged = true;
		}
	}

	public boolean isMerge() {
		return merge;
	}

	/**
	 * Takes effect the next time createSectionInfos runs.
	 */
	public void setMerge(boolean merge) {
		this.merge = merge;
	}

	public boolean isOptimizedCode() {
		return optimizedCode;
	}

	/**
	 * Controls whether outputInstructionCoverage sends any records.
	 */
	public void setOptimizedCode(boolean optimizedCode) {
		this.optimizedCode = optimizedCode;
	}

	@Override
	public void onDetached() {
		// Releases the disassembler and drops the maps and sections.
		super.onDetached();
		tiDisassembly.disassemblyClose();
		// Set all data structure pointing to null to be GC'd
		file2LineFunctionInfoMap = null;
		functionInfoMap = null;
		fileInfoMap = null;
		moduleInfoMap = null;
		functionInfoMap4Unknowns = null;
		codeSectionInfoList = null;
	}

	/**
	 * Reports the gap between the last setStartTime and setEndTime calls.
	 */
	private void printTaskDuration(String taskName) {
		dvtLogger.logInfo(getClass().getName(), "printTaskDuration()", null, 
				taskName + " took (ms)=" + (endTime - startTime));
	}

	// For timing and data collection
	long startTime;
	long endTime;

	private void printTimeMessage(String msg) {
		System.out.println("-----" + new Date().toString() + "  " + msg);
	}

	private void setEndTime() {
		endTime = System.currentTimeMillis();
	}

	private void setStartTime() {
		startTime = System.currentTimeMillis();
	}
	
	/**
	 * For testing only!!!
	 */
	private static final String file2Monitor = "/db/vtree/library/trees/uia/uia-f08/src/ti/uia/runtime/LoggerCircBuf.c"; 
	/**
	 * Short name printed in place of the full path in the per-line monitoring output.
	 */
	private static final String file2MonitorShort = "LoggerCircBuf.c"; 
	/**
	 * Starts true, so the prints to standard output for file2Monitor are active whenever a
	 * processed file name equals it.
	 */
	private boolean fileMonitoringFalg =true;

}
