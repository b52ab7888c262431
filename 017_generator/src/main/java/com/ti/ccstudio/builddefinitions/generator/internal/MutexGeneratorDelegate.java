/*
 * Turns one Mutex model object, a group of alternative options, into build definition XML. doRun
 * chooses between two outputs. If any member option has an arg, each member is written as a
 * standalone option through OptionGeneratorDelegate with a warning. Otherwise addMutex writes one
 * enumerated option whose values are the members, led by an empty "_none" value when the mutex is
 * optional. Each value id is built from the tool generator's id and is also registered in the
 * generator's option listing and command map.
 */
package com.ti.ccstudio.builddefinitions.generator.internal;

import com.ti.ccstudio.builddefinitions.generator.internal.model.AObject;
import com.ti.ccstudio.builddefinitions.generator.internal.model.Mutex;
import com.ti.ccstudio.builddefinitions.generator.internal.model.Option;
import com.ti.ccstudio.builddefinitions.generator.internal.model.OptionCategory;
import com.ti.ccstudio.builddefinitions.generator.internal.model.OptionReference;

import java.util.LinkedList;
import java.util.List;

public class MutexGeneratorDelegate extends AGeneratorDelegate {
	private Mutex mutex;
	
	public CategoryGeneratorDelegate categoryGenerator;
	
	public ToolGeneratorDelegate toolGenerator;
	
	private String applicabilityCalculator;
	
	private String resourceFilter;
	
	public MutexGeneratorDelegate(OptionReference optionReference, CategoryGeneratorDelegate categoryGenerator, Generator generator, String lineIndent) {
		super(optionReference.option, generator, lineIndent);
		this.mutex = (Mutex) optionReference.option;
		this.categoryGenerator = categoryGenerator;
		this.toolGenerator = categoryGenerator.toolGenerator;
		
		// Options under the PREPROC category get the preprocessor applicability calculator. The
		// big-endian modes group becomes read-only, and its name on the shared model object is
		// extended to send users to the General page.
		if ("PREPROC".equals(optionReference.parentCategory.tag)) {
			applicabilityCalculator = "com.ti.ccstudio.project.core.internal.options.PreprocOptionApplicabilityCalculator";
		} else if ("ARM_BIG_ENDIAN_MODES".equals(tag)) {
			applicabilityCalculator = "com.ti.common.project.core.internal.options.ReadonlyOptionApplicability";
			mutex.name = mutex.name + " [See 'General' page to edit]";
		}
	}
	
	/**
	 * Strips a leading "MUTEX_" and rewrites one dialect tag: "MUTEX_C_C___DIALECT" becomes
	 * "C_C___DIALECT" and then "C_C_PLUS_PLUS_DIALECT".
	 */
	@Override
	protected String getTag(AObject modelObject) {
		String tag = modelObject.tag;
		
		if (tag.startsWith("MUTEX_")) {
			tag = tag.substring("MUTEX_".length());
		}
		
		if ("C_C___DIALECT".equals(tag)) {
			tag = "C_C_PLUS_PLUS_DIALECT";
		}
		
		return tag;
	}
	
	@Override
	protected String generateId() {
		return generateId(tag);
	}
	
	private String generateId(String tag) {
		// For tool id "t" and group "OPT" this gives "t.OPT", and member values extend it to
		// "t.OPT.MEMBER".
		return toolGenerator.id + '.' + tag;
	}
	
	@Override
	protected void doRun() {
		boolean ignoreMutexNature = false;
		// A single member with an argument is enough to split the whole group into separate
		// options.
		for (Option o : mutex.getOptions()) {
			if (o.arg != null) {
				ignoreMutexNature = true;
				break;
			}
		}
		
		if (ignoreMutexNature) {
			for (Option o : mutex.getOptions()) {
				new OptionGeneratorDelegate(
						new OptionReference(o, (OptionCategory) categoryGenerator.modelObject),
						categoryGenerator,
						generator, 
						lineIndent).run();
				
				AGenerator.printWarning("Option '" + o.tag + "' extracted out of mutex '" + tag + "'!");
			}
		} else {
			addMutex(mutex);
		}
	}
	
	private void addMutex(Mutex mutex) {
		List<Option> mutexOptions = new LinkedList<Option>();
		StringBuilder description = new StringBuilder();
		
		for (Option mutexOption : this.mutex.getOptions()) {
			mutexOptions.add(mutexOption);
			
			// Entries are joined by two spaces. The separator is added before any later member
			// once text exists, even a member without a description, so two described members give
			// "(cmd1) - desc1  (cmd2) - desc2".
			if (description.length() != 0) {
				description.append("  ");
			}
			
			String optionDescription = mutexOption.description;
			
			if (optionDescription != null) {
				description.append('(').append(mutexOption.generateDefaultCommand()).append(')').append(" - ").append(optionDescription);
			}
		}
		
		gen("<option");
		gen("\tid=\"" + generateId(tag) + "\"");
		gen("\tname=\"" + mutex.name + "\"");
		
		if (description.length() != 0) {
			gen("\ttip=\"" + description + "\"");
		}
		
		gen("\tcategory=\"" + categoryGenerator.id + "\"");
		
		if (applicabilityCalculator != null) {
			gen("\tapplicabilityCalculator=\"" + applicabilityCalculator + "\"");
		}
		
		if (resourceFilter != null) {
			gen("\tresourceFilter=\"" + resourceFilter + "\"");
		}
		
		gen("\tcommand=\"@mutex\"");
		gen("\tvalueType=\"enumerated\">");
		
		// The "_none" value comes first and has an empty command, so an optional mutex can be left
		// unset.
		if (mutex.isOptional()) {
			addMOption_none(tag);
		}
		
		for (Option mutexOption : mutexOptions) {
			addMOption(tag, mutexOption, mutex.isOptional());
		}
		
		gen("</option>");
	}
	
	private void addMOption_none(String groupTag) {
		generator.getOptionListing(toolGenerator.tag).add(groupTag + "." + "_none");
		
		gen("\t<enumeratedOptionValue");
		gen("\t\tid=\"" + generateId(groupTag) + "." + "_none" + "\"");
		gen("\t\tname=\"\"");
		gen("\t\tcommand=\"\"/>");
	}
	
	private void addMOption(String groupTag, Option mutexOption, boolean isMutexOptional) {
		String displayName = mutexOption.name;
		String tag = mutexOption.tag;
		
		generator.getOptionListing(toolGenerator.tag).add(groupTag + "." + tag);
		
		// Both the command and the alias, if there is one, map to "GROUP.TAG", so either spelling
		// resolves to this value.
		generator.getOptionCommandMap(toolGenerator.id).put(mutexOption.command, groupTag + "." + tag);
		
		if (mutexOption.alias != null) {
			generator.getOptionCommandMap(toolGenerator.id).put(mutexOption.alias, groupTag + "." + tag);
		}
		
		gen("\t<enumeratedOptionValue");
		gen("\t\tid=\"" + generateId(groupTag) + "." + tag + "\"");
		gen("\t\tname=\"" + displayName + " (" + mutexOption.generateAliasList() + ")\"");
		
		// Only a member tagged ROM_MODEL is marked as the default value.
		if (tag.equals("ROM_MODEL")) {
			gen("\t\tisDefault=\"true\"");
		}
		
		gen("\t\tcommand=\"" + mutexOption.generateFullCommand() + "\"/>");
	}
}
