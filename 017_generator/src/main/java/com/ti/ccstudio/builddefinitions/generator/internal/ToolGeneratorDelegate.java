/*
 * Writes the tool element for one Tool model object. In legacy mode it writes only an abstract,
 * self-closed tool with its id and no options. Otherwise, compilerID and linkerID tools get a base
 * superclass, a name built from the ISA family name and the CG_TOOL_CL command. Then every option
 * category is written inside the tool by CategoryGeneratorDelegate, one tab deeper, before the
 * tool is closed.
 */
package com.ti.ccstudio.builddefinitions.generator.internal;

import com.ti.ccstudio.builddefinitions.generator.internal.model.AObject;
import com.ti.ccstudio.builddefinitions.generator.internal.model.OptionCategory;
import com.ti.ccstudio.builddefinitions.generator.internal.model.Tool;

import java.util.Locale;

public class ToolGeneratorDelegate extends AGeneratorDelegate {
	private Tool tool;
	
	public ToolGeneratorDelegate(Tool tool, Generator generator, String lineIndent) {
		super(tool, generator, lineIndent);
		this.tool = tool;
	}
	
	@Override
	protected String generateId() {
		// Legacy ids leave out definitionVersionSuffix, so family id "abc" with tag "compilerID"
		// gives com.ti.ccstudio.buildDefinitions.abc.compilerID.
		if (generator.inLegacySupportMode) {
			return "com.ti.ccstudio.buildDefinitions." + generator.isaFamily.id + '.' + tag;
		} else {
			return "com.ti.ccstudio.buildDefinitions." + generator.isaFamily.id + definitionVersionSuffix + '.' + tag;
		}
	}
	
	@Override
	protected void doRun() {		
		gen("<tool");
        gen("\tid=\"" + id + "\"");
        
        if (generator.inLegacySupportMode) {
        	gen("\tisAbstract=\"true\"/>");
        } else {
	        // Only "compilerID" and "linkerID" get a superclass and name. Any other tag just closes
	        // the opening element with ">".
	        if (tag.equals("compilerID")) {
				gen("\tsuperClass=\"com.ti.ccstudio.buildDefinitions.baseCompilerTool\"");
				gen("\tisAbstract=\"true\"");
				gen("\tname=\"" + generator.isaFamily.name + " Compiler\"");
				gen("\tcommand=\"&quot;${CG_TOOL_CL}&quot;\">");
	        } else if (tag.equals("linkerID")) {
				gen("\tsuperClass=\"com.ti.ccstudio.buildDefinitions.baseLinkerTool\"");
				gen("\tisAbstract=\"true\"");
				gen("\tname=\"" + generator.isaFamily.name + " Linker\"");
				gen("\tcommand=\"&quot;${CG_TOOL_CL}&quot;\"");
				gen("\toutputFlag=\"-o\">");			
				// The linker also gets a hidden boolean option with id suffix ".Z" that passes -z
				// with value true.
				gen("\t<option");
				gen("\t\tid=\"" + id + ".Z\"");
				gen("\t\tname=\"Linker flag\"");
				gen("\t\tapplicabilityCalculator=\"com.ti.common.project.core.internal.options.HiddenOptionApplicability\"");
				gen("\t\tcommand=\"-z\"");
				gen("\t\tvalue=\"true\"");
				gen("\t\tvalueType=\"boolean\"/>");
	        } else {
	        	gen(">");
	        }
	        
	        for (OptionCategory category : tool.getOptionCategories()) {
	        	new CategoryGeneratorDelegate(category, this, null, generator, lineIndent + "\t").run();
	        }
	        
	        gen("</tool>");
        }
	}
	
	@Override
	protected String getTag(AObject modelObject) {
		String tag = modelObject.tag;
		// Locale.ENGLISH keeps the lowercasing independent of the default locale. A tag "COMPILER"
		// becomes "compilerID", which is the form the branches in doRun compare against.
		StringBuilder sb = new StringBuilder(tag.toLowerCase(Locale.ENGLISH));
		
		sb.append("ID");
		
		return sb.toString();
	}
}
