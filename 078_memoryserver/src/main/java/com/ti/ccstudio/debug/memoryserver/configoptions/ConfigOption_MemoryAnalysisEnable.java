package com.ti.ccstudio.debug.memoryserver.configoptions;

import com.ti.ccstudio.debug.memoryserver.analyzers.IMemoryAnalyzer;

/**
 * The option that enables memory analysis. Its nested list holds one boolean option per
 * analyzer, tagged with the analyzer.
 */
public class ConfigOption_MemoryAnalysisEnable extends ConfigOption_Boolean {

	private final ConfigOptionList analyzers = new ConfigOptionList("Memory Analyzers"); //$NON-NLS-1$

	public ConfigOption_MemoryAnalysisEnable(boolean value) {
		super("Memory Analysis", EnumConfigOptionType.MEMORY_ANALYSIS_ENABLE, value); //$NON-NLS-1$
		// The nested list is fixed at construction; addAnalyzer grows it in place.
		setNestedConfigOptionList(analyzers);
	}

	public void addAnalyzer(IMemoryAnalyzer analyzer) {
		// Each analyzer starts switched on and is tagged so the server can find it from the option
		// a client toggles.
		ConfigOption_Boolean option = new ConfigOption_Boolean(analyzer.getName(), true);
		option.setMemoryServerOwnedTagObject(analyzer);
		analyzers.add(option);
	}
}
