/*
 * Writes the extension XML for one option category and, recursively, its sub-categories through
 * the shared generator writer. run() sets this delegate's id before doRun(), so nested delegates
 * can read it as their owner id. doRun() emits any synthetic options for compiler categories
 * first, then the category's options and mutex groups, then sub-categories, and last the
 * optionCategory element itself. That element is written only when something was generated inside
 * it, so the category element comes after everything it contains in the output.
 */
package com.ti.ccstudio.builddefinitions.generator.internal;

import com.ti.ccstudio.builddefinitions.generator.internal.model.Mutex;
import com.ti.ccstudio.builddefinitions.generator.internal.model.Option;
import com.ti.ccstudio.builddefinitions.generator.internal.model.OptionCategory;
import com.ti.ccstudio.builddefinitions.generator.internal.model.OptionCategoryReference;
import com.ti.ccstudio.builddefinitions.generator.internal.model.OptionReference;

/**
 * Processes category-like model objects (or sub-objects) and produces the related XML stream of
 * extension's data (i.e. a part of the final XML text).
 * <ul>
 * <li>Delegate classes are used by the Generator to isolate the processing of its model objects</li>
 * <li>This API processes 'OptionCategory' objects to produce the matching XML text stream of the
 * buildDefinitions extension XML format</li>
 * </ul>
 */
public class CategoryGeneratorDelegate extends AGeneratorDelegate {
    
    /**
     * Corresponding model's data
     */
    private OptionCategory category;
    /**
     * The parent tool definitions
     */
    public ToolGeneratorDelegate toolGenerator;
    /**
     * Parent categotry definitions
     */
    public CategoryGeneratorDelegate parentCategoryGenerator;
    
    /**
     * Default constructor for CategoryGeneratorDelegate instances
     *
     * @param category The model's data to process
     * @param toolGenerator The parent tool generator
     * @param parentCategoryGenerator The parent category generator
     * @param generator The main generator
     * @param lineIndent Used for line indentation
     */
    public CategoryGeneratorDelegate(
            OptionCategory category,
            ToolGeneratorDelegate toolGenerator,
            CategoryGeneratorDelegate parentCategoryGenerator,
            Generator generator,
            String lineIndent) {
        
        // The base constructor takes the tag, name, version suffix and writer from the model
        // object and the generator, before the fields below are set.
        super(category, generator, lineIndent);
        this.category = category;
        this.toolGenerator = toolGenerator;
        this.parentCategoryGenerator = parentCategoryGenerator;
    }
    
    // Abstract methods
    
    protected String generateId() {
        // Uses only the tool tag and this category's own tag, not the parent's, so nested
        // categories do not get nested ids; with family id "F" and definition version "1.2" this
        // gives com.ti.ccstudio.buildDefinitions.F_1.2.cat.compilerID.PREPROC.
        return TI_BUILD_DEFINITIONS + '.'
                + generator.isaFamily.id
                + definitionVersionSuffix
                + '.'
                + "cat"
                + '.'
                + toolGenerator.tag
                + '.'
                + tag;
    }
    
    protected void doRun() {
        OptionGeneratorDelegate ogd;
        CategoryGeneratorDelegate cgd;
        MutexGeneratorDelegate mgd;
        // Tracks whether this category produced anything; it decides at the end whether the
        // optionCategory element is written.
        boolean anyOptionsGenerated = false;
        boolean anySubCategoriesGenerated = false;
        
        // Set only for a compiler DIRECTORY category that has no PP_DIRECTORY option reference;
        // the option is then added after the category's own options.
        boolean injectPPDirectoryOption = false;
        // The synthetic Mode and PP_DIRECTORY options are added only for the compiler tool,
        // matched on its tag.
        if (TOOL_COMPILER.equals(toolGenerator.tag)) {
            
            if ("PREPROC".equals(category.tag)) {
                String optionId = TI_BUILD_DEFINITIONS + '.'
                        + generator.isaFamily.id
                        + definitionVersionSuffix
                        + '.'
                        + toolGenerator.tag
                        + ".PREPROC_MODE";
                // Writes an enumerated Mode option with the values automatic (the default) and
                // manual, both with an empty command, under this category's id.
                gen("<option");
                gen("\tid=\"" + optionId + "\"");
                gen("\tname=\"Mode\"");
                //FIXME the following should be externalized...
                gen("\ttip=\"In 'automatic' mode, CCS will implicitly use the parser-preprocessing options to generate source dependency-graph. In 'manual' mode, no dependency-graph is generated, and the user has full manual control over the preprocessing options.\"");
                gen("\tcategory=\"" + id + "\"");
                gen("\tvalueType=\"enumerated\">");
                gen("\t<enumeratedOptionValue");
                gen("\t\tid=\"" + optionId + ".automatic\"");
                gen("\t\tname=\"automatic (default)\"");
                gen("\t\tisDefault=\"true\"");
                gen("\t\tcommand=\"\"/>");
                gen("\t<enumeratedOptionValue");
                gen("\t\tid=\"" + optionId + ".manual\"");
                gen("\t\tname=\"manual\"");
                gen("\t\tcommand=\"\"/>");
                gen("</option>");
                
                // The synthetic option alone is enough for the category element to be written.
                anyOptionsGenerated = true;
            }
            else if ("DIRECTORY".equals(category.tag)) {
                String optionId = TI_BUILD_DEFINITIONS + '.'
                        + generator.isaFamily.id
                        + definitionVersionSuffix
                        + '.'
                        + toolGenerator.tag
                        + ".DIRECTORY_MODE";
                gen("<option");
                gen("\tid=\"" + optionId + "\"");
                gen("\tname=\"Mode\"");
                //FIXME the following should be externalized...
                gen("\ttip=\"In 'automatic' mode, CCS will implicitly control intermediate-file directories to reflect the source-file directory structure. In 'manual' mode, the user has full manual control over the intermediate-file directories.\"");
                gen("\tcategory=\"" + id + "\"");
                gen("\tvalueType=\"enumerated\">");
                gen("\t<enumeratedOptionValue");
                gen("\t\tid=\"" + optionId + ".automatic\"");
                gen("\t\tname=\"automatic (default)\"");
                gen("\t\tisDefault=\"true\"");
                gen("\t\tcommand=\"\"/>");
                gen("\t<enumeratedOptionValue");
                gen("\t\tid=\"" + optionId + ".manual\"");
                gen("\t\tname=\"manual\"");
                gen("\t\tcommand=\"\"/>");
                gen("</option>");
                
                anyOptionsGenerated = true;
                
                // check existence of PP_DIRECTORY option
                boolean optionExists = false;
                // Scans the option references for an existing PP_DIRECTORY so it is not declared
                // twice.
                for (OptionReference optionReference : category.getOptionReferences()) {
                    if ("PP_DIRECTORY".equals(optionReference.option.tag)) {
                        optionExists = true;
                        break;
                    }
                }
                injectPPDirectoryOption = !optionExists;
            }
        }
        
        // References that are neither an Option nor a Mutex produce no output and do not count
        // toward the category's content.
        for (OptionReference optionReference : category.getOptionReferences()) {
            if (optionReference.option instanceof Option) {
                ogd = new OptionGeneratorDelegate(optionReference, this, generator, lineIndent);
                ogd.run();
                
                // An option delegate may write nothing, so its own report is used, not just the
                // fact that the reference exists.
                anyOptionsGenerated = anyOptionsGenerated || ogd.anyOptionsGenerated();
            }
            else if (optionReference.option instanceof Mutex) {
                mgd = new MutexGeneratorDelegate(optionReference, this, generator, lineIndent);
                mgd.run();
                
                // A mutex reference always counts as generated content.
                anyOptionsGenerated = true;
            }
        }
        
        // The injected directory option does not update anyOptionsGenerated, which is already true
        // on the only path that sets this flag.
        if (injectPPDirectoryOption) {
            String optionId = TI_BUILD_DEFINITIONS + '.'
                    + generator.isaFamily.id
                    + definitionVersionSuffix
                    + '.'
                    + toolGenerator.tag
                    + ".PP_DIRECTORY";
            gen("<option");
            gen("\tid=\"" + optionId + "\"");
            gen("\tname=\"Preprocessor file directory (default is .)\"");
            //FIXME the following should be externalized...
            gen("\ttip=\"Place preprocessor output files in specified directory.\"");
            gen("\tcategory=\"" + id + "\"");
            //FIXME the following should be externalized...
            gen("\tapplicabilityCalculator=\"com.ti.ccstudio.project.core.internal.options.PreprocOptionApplicabilityCalculator\"");
            gen("\tbrowseType=\"directory\"");
            gen("\tbrowseFilterPath=\"${PROJECT_BUILD_DIR}\"");
            gen("\tvalueType=\"string\"/>");
        }
        
        // Each sub-category is handled by a new delegate with this one as parent and the same
        // indent; it writes its own XML, including its category element, before this category's
        // element.
        for (OptionCategoryReference subCategoryReference : category.getSubCategoryReferences()) {
            cgd = new CategoryGeneratorDelegate(
                    subCategoryReference.category,
                    toolGenerator,
                    this,
                    generator, 
                    lineIndent);
            cgd.run();
            
            // Any sub-category reference counts as content, even when that sub-category writes no
            // element itself.
            anySubCategoriesGenerated = true;
        }
        
        // auto-cat generation rule: generate only when at least one option or sub-category was
        // generated
        if (
                anyOptionsGenerated
                || anySubCategoriesGenerated) {
            
            // A top-level category is owned by the tool; a nested one is owned by its parent
            // category, whose id was set in run() before doRun() reached here.
            String ownerId = toolGenerator.id;
            if (parentCategoryGenerator != null) {
                ownerId = parentCategoryGenerator.id;
            }
            
            gen("<optionCategory");
            gen("\tid=\"" + id + "\"");
            gen("\tname=\"" + name + "\"");
            gen("\towner=\"" + ownerId + "\"/>");
        }
    }
}
