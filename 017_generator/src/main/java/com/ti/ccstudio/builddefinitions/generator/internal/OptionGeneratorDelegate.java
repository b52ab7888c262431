/*
 * Turns one option from the tool model into option definition lines, emitted through gen, and
 * records the option's command-line spellings in the generator's per-tool command map and its ids
 * in the per-tool option listing. The constructor sets per-tag extras from the parent tool's tag:
 * an applicability calculator, a resource filter, and whether the option is command-line only.
 * doRun then reads those fields, picks a widget kind from the argument type, may attach metadata
 * and a field editor, and hands off to one add method. Each add method writes complete option
 * elements from that shared state. anyOptionsGenerated reports whether doRun got past its early
 * returns.
 */
package com.ti.ccstudio.builddefinitions.generator.internal;

import com.ti.ccstudio.builddefinitions.generator.internal.model.AObject;
import com.ti.ccstudio.builddefinitions.generator.internal.model.Arg;
import com.ti.ccstudio.builddefinitions.generator.internal.model.EnumArg;
import com.ti.ccstudio.builddefinitions.generator.internal.model.MetaData;
import com.ti.ccstudio.builddefinitions.generator.internal.model.Option;
import com.ti.ccstudio.builddefinitions.generator.internal.model.OptionReference;
import com.ti.ccstudio.builddefinitions.generator.internal.model.RangeArg;

import java.util.List;

/** A delegate for generating the build definition of a single option. */
public class OptionGeneratorDelegate extends AGeneratorDelegate {

    /** The option being generated */
    private Option option;

    /** The parent category generator */
    public CategoryGeneratorDelegate categoryGenerator;

    /** The parent tool generator */
    public ToolGeneratorDelegate toolGenerator;

    /** Applicability calculator for options that need special support from the IDE */
    private String applicabilityCalculator;

    /** The filter for which resources to show it the options page for */
    private String resourceFilter;

    /** optional field editor */
    private String fieldEditor;

    /** If the option is only used on the command line and is not generated */
    private boolean isCommandLineOnly;

    /** Whether this delegate generated any option output. */
    private boolean anyOptionsGenerated;

    /**
     * Instantiates and option.
     *
     * @param optionReference the reference to the option model data
     * @param categoryGenerator the object for the parent category
     * @param root the root model generator
     * @param indent the indenting
     */
    public OptionGeneratorDelegate(
            OptionReference optionReference,
            CategoryGeneratorDelegate categoryGenerator,
            Generator root,
            String indent) {
        // tag, read by the checks below, is inherited rather than declared here, so super must run
        // before any of them.
        super(optionReference.option, root, indent);

        // Transfer fields
        this.option = (Option) optionReference.option;
        // The tool generator comes from the category, so every option under one category shares
        // the tool id and tool tag used for ids, the command map and the listing.
        this.categoryGenerator = categoryGenerator;
        this.toolGenerator = categoryGenerator.toolGenerator;

        // Initialize
        isCommandLineOnly = option.isCommandLineOnly();

        // Only compiler and linker tools get per-tag adjustments; options of any other tool keep a
        // null calculator and a null resource filter.
        if ("compilerID".equals(toolGenerator.tag)) {
            // Program-level compile is restricted to project-scope resources and is forced into
            // the output even if the model marks it command-line only.
            if ("PROGRAM_LEVEL_COMPILE".equals(tag)) {
                resourceFilter = "project";
                isCommandLineOnly = false;
            }
            // The preprocessor test uses the tag of the parent category from the reference, not
            // the option's own tag, so every option in that category gets the preprocessor
            // calculator.
            if ("PREPROC".equals(optionReference.parentCategory.tag)
                    || "PP_DIRECTORY".equals(tag)) {
                applicabilityCalculator =
                        "com.ti.ccstudio.project.core.internal.options.PreprocOptionApplicabilityCalculator";
                isCommandLineOnly = false;
            }
            // These checks are separate ifs, so when more than one matches, the last assignment to
            // applicabilityCalculator wins.
            if ("OBJ_DIRECTORY".equals(tag)) {
                applicabilityCalculator =
                        "com.ti.ccstudio.project.core.internal.options.DirectoryOptionApplicabilityCalculator";
            }
            if ("CMD_FILE".equals(tag)) {
                applicabilityCalculator =
                        "com.ti.common.project.core.internal.options.VirtualOptionApplicability";
            }
            if ("EXCEPTIONS".equals(tag)) {
                applicabilityCalculator =
                        "com.ti.common.project.core.internal.options.VirtualOptionApplicability";
            }
            if ("LITTLE_ENDIAN".equals(tag)
                    || "BIG_ENDIAN".equals(tag)
                    || "ENDIAN".equals(tag)
                    || "ABI".equals(tag)) {
                applicabilityCalculator =
                        "com.ti.common.project.core.internal.options.ReadonlyOptionApplicability";
                // This changes the shared Option model itself, so the suffix appears in every name
                // attribute generated from it; building a second delegate for the same option
                // would append the suffix again.
                option.name += " [See 'General' page to edit]";
            }
        } else if ("linkerID".equals(toolGenerator.tag)) {
            if ("ARM_BIG_ENDIAN_MODES".equals(tag)) {
                applicabilityCalculator =
                        "com.ti.common.project.core.internal.options.ReadonlyOptionApplicability";
                option.name += " [See 'General' page to edit]";
            }
        }
    }

    /** @return flag indicating if any options were actually generated. */
    public boolean anyOptionsGenerated() {
        return anyOptionsGenerated;
    }

    /** @see com.ti.ccstudio.builddefinitions.generator.internal.AGeneratorDelegate#getTag(com.ti.ccstudio.builddefinitions.generator.internal.model.AObject) */
    @Override
    protected String getTag(AObject other) {
        // Renames two model tags before they are used in ids and maps, e.g. OPTIMIZE_LEVEL becomes
        // OPT_LEVEL; any other tag passes through unchanged.
        String answer = other.tag;
        if ("OPTIMIZE_LEVEL".equals(answer)) {
            answer = "OPT_LEVEL";
        }
        if ("USE_HW_MPY__16".equals(answer)) {
            answer = "USE_HW_MPY";
        }
        return answer;
    }

    /**
     * Generates an ID for the modelObject. This is typed as generateId(String) so the XML may use
     * different suffixes for the optionValue types.
     *
     * @see com.ti.ccstudio.builddefinitions.generator.internal.AGeneratorDelegate#generateId()
     */
    @Override
    protected String generateId() {
        // The id is the tool id plus a dot plus the tag, e.g. tool id "t.compiler" and tag
        // "DEFINE" give "t.compiler.DEFINE".
        return generateId(tag);
    }

    private String generateId(String suffix) {
        // The suffix is taken as given, which lets the deprecated placeholder options get sibling
        // ids under the same tool, such as "<tool id>.linkerCommandFiles".
        return toolGenerator.id + '.' + suffix;
    }

    /** @see com.ti.ccstudio.builddefinitions.generator.internal.AGeneratorDelegate#doRun() */
    @Override
    protected void doRun() {
        // Each early return leaves anyOptionsGenerated false, so the caller sees that this
        // delegate wrote nothing.
        if (isCommandLineOnly) {
            return;
        }
        if ("LINKER_HELP".equals(tag)) {
            // Ignore linker help
            return;
        }
        if ("POSTLINK_OPT".equals(tag)
                || "POSTLINK_EXCLUDE".equals(tag)
                || "NO_POSTLINK_ACROSS_CALLS".equals(tag)) {
            // Ignore postlink options
            return;
        }

        // Set before dispatch, so the flag is true even when the chosen add method writes no
        // element, such as an unmatched type or a ONEOFLIST with no literals.
        anyOptionsGenerated = true;
        Arg arg = option.arg;

        // An option with no argument is a plain flag and becomes a boolean checkbox.
        if (arg == null) {
            addBoolean(option);
            return;
        } else {
            String type = arg.type;

            // First, patch these tags to be string lists:
            String tool = option.metaData != null ? option.metaData.type : null;
            // These tags become string lists whatever type the model gives, so they get the list
            // widget and the list-specific valueType chosen in addStringList.
            if ("SEARCH_PATH".equals(tag)
                    || "INCLUDE_PATH".equals(tag)
                    || "LIBRARY".equals(tag)
                    || "DIAG_WARNING".equals(tag)
                    || "DEFINE".equals(tag)
                    || "UNDEFINE".equals(tag)) {
                type = "STRINGLIST";
            }
            // Add string selection lists where appropriate
            if ("CHECK_MISRA".equals(tag) || "rulelist".equals(tool)) {
                // String type with rulelist is a special case for MISRA
                type = "STRING";
                // The MISRA check tag, or any option whose metadata type is rulelist, becomes a
                // single string edited with the rule-list editor; its existing metadata is passed
                // to that editor unchanged.
                fieldEditor = "com.ti.ccstudio.project.ui.RuleListOptionEditor";
            } else if ("ADVICE__PERFORMANCE".equals(tag)) {
                // Performance advice is shown as an editable choice list; the STRING type sends it
                // to addString.
                type = "STRING";
                fieldEditor = "com.ti.ccstudio.project.ui.ChoiceListOptionEditor";
                // Existing model metadata always wins; choice-list metadata is built only when
                // none is present.
                if (option.metaData == null) {
                    // Fallback choices used when the argument is not an enum.
                    String values = "stdout,stderr";
                    if (arg instanceof EnumArg) {
                        EnumArg enumArg = (EnumArg) arg;
                        StringBuilder newValues = new StringBuilder();
                        // Joins the literals with commas and no spaces, e.g. literals "a" and "b"
                        // give "a,b"; an empty literal list gives an empty string.
                        for (String next : enumArg.getLiterals()) {
                            if (newValues.length() != 0) {
                                newValues.append(',');
                            }
                            newValues.append(next);
                        }
                        values = newValues.toString();
                    }
                    // With the fallback values this yields text of the form "command=<default
                    // command>; isEditable=true; supportsFlagMode=true; values={stdout,stderr};".
                    option.metaData =
                            new MetaData(
                                    "choicelist",
                                    "command="
                                            + option.generateDefaultCommand()
                                            + "; isEditable=true; supportsFlagMode=true; "
                                            + "values={"
                                            + values
                                            + "};");
                }
            }

            // A type matching none of these branches writes nothing, although anyOptionsGenerated
            // is already true.
            if (type.equals("STRINGLIST")) {
                addStringList(option, option.arg);
            } else if (type.equals("STRING")
                    || type.equals("NUMBER")
                    || type.equals("HEXNUMBER")) {
                addString(option, option.arg);
            } else if (type.equals("RANGE")) {
                // The cast relies on the model giving a RangeArg to every RANGE argument; any
                // other Arg subclass throws ClassCastException here.
                RangeArg rangeArg = (RangeArg) option.arg;
                // The slider editor is chosen only when there is no model metadata, the range type
                // is slider, and at least one end has a description.
                if (option.metaData == null
                        && "slider".equals(rangeArg.rangeType)
                        && (rangeArg.min_description != null || rangeArg.max_description != null)) {
                    fieldEditor = "com.ti.ccstudio.project.ui.ScaleOptionEditor";
                    // The markup is written entity-escaped because it ends up inside an XML
                    // attribute value, e.g. min 0 with description "fast" adds
                    // &lt;lowDescription&gt;0 fast&lt;/lowDescription&gt;.
                    StringBuilder result = new StringBuilder("&lt;body&gt;");
                    if (rangeArg.min_description != null) {
                        result.append(
                                "&lt;lowDescription&gt;"
                                        + rangeArg.min
                                        + " "
                                        + rangeArg.min_description
                                        + "&lt;/lowDescription&gt;");
                    }
                    if (rangeArg.max_description != null) {
                        result.append(
                                "&lt;highDescription&gt;"
                                        + rangeArg.max
                                        + " "
                                        + rangeArg.max_description
                                        + "&lt;/highDescription&gt;");
                    }
                    result.append("&lt;/body&gt;");
                    option.metaData = new MetaData("slider", result.toString());
                }

                // Runs whether or not slider metadata was added; addRange still picks the enum or
                // string layout from the width of the range.
                addRange(option, rangeArg);
            } else if (type.equals("ONEOF")) {
                EnumArg enumArg = (EnumArg) option.arg;
                if (option.metaData == null) {
                    // The combo editor and its description metadata are added only when the
                    // literals carry definitions.
                    List<String> dList = enumArg.getLiteralDefinitions();
                    if (!dList.isEmpty()) {
                        fieldEditor = "com.ti.ccstudio.project.ui.CustomComboFieldEditor";
                        StringBuilder result = new StringBuilder("&lt;body&gt;&lt;description&gt;");
                        List<String> lList = enumArg.getLiterals();
                        // Pairs literal i with definition i, e.g. literals "a","b" with
                        // definitions "x","y" give "a=x;b=y;"; a definition list shorter than the
                        // literal list throws IndexOutOfBoundsException.
                        for (int i = 0; i < lList.size(); i++) {
                            result.append(lList.get(i) + "=" + dList.get(i) + ";");
                        }
                        result.append("&lt;/description&gt;&lt;/body&gt;");
                        option.metaData = new MetaData("oneof", result.toString());
                    }
                }
                addOneof(option, (EnumArg) arg);
            } else if (type.equals("ONEOFLIST")) {
                // Each literal of a ONEOFLIST becomes its own boolean option, not one selector.
                addOneofList(option, (EnumArg) arg);
            }
        }
    }

    /**
     * Generates a single boolean widget.
     *
     * @param option the valid option
     */
    private void addBoolean(Option option) {
        // Both the alias and the command map to the same tag, so either spelling found on a
        // command line resolves to this option.
        if (option.alias != null) {
            generator.getOptionCommandMap(toolGenerator.id).put(option.alias, tag);
        }
        generator.getOptionCommandMap(toolGenerator.id).put(option.command, tag);
        // The listing is keyed by the tool tag, while the command map is keyed by the tool id.
        generator.getOptionListing(toolGenerator.tag).add(tag);

        // Most booleans default to unchecked; only these three tags start checked.
        String defaultAnswer = "false";
        if (tag.equals("WARN_SECTIONS")
                || tag.equals("REREAD_LIBS")
                || tag.equals("ROM_MODEL")) {
            defaultAnswer = "true";
        }

        gen("<option");
        gen("\tid=\"" + id + "\"");
        // The displayed name is the model name followed by the alias list in parentheses.
        gen("\tname=\"" + option.name + " (" + option.generateAliasList() + ")" + "\"");
        gen("\ttip=\"" + option.generateTooltipText() + "\"");
        gen("\tcategory=\"" + categoryGenerator.id + "\"");
        if (applicabilityCalculator != null) {
            gen("\tapplicabilityCalculator=\"" + applicabilityCalculator + "\"");
        }
        if (resourceFilter != null) {
            gen("\tresourceFilter=\"" + resourceFilter + "\"");
        }
        // Metadata is written only together with a field editor here; the enum and range methods
        // write it even without one.
        if (fieldEditor != null) {
            gen("\tfieldEditor=\"" + fieldEditor + "\"");
            if (option.metaData != null) {
                gen("\tfieldEditorExtraArgument=\"" + option.metaData + "\"");
            }
        }
        gen("\tdefaultValue=\"" + defaultAnswer + "\"");
        gen("\tcommand=\"" + option.generateFullCommand() + "\"");
        // The boolean element is self-closing because it has no child values.
        gen("\tvalueType=\"boolean\"/>");
    }

    /**
     * Adds a list widget for entering multiple strings.
     *
     * @param option the option to be added
     * @param arg the option's argument
     */
    private void addStringList(Option option, Arg arg) {

        // For CMD_FILE a deprecated placeholder option is written first, with its own id suffix,
        // no tip and no command, marked by the deprecated-option calculator.
        if (tag.equals("CMD_FILE")) {
            gen("<option");
            gen("\tid=\"" + generateId("generatedCommandOptionFiles") + "\"");
            gen("\tname=\"" + "[Deprecated] Generated Command Option Files" + "\"");
            gen("\tcategory=\"" + categoryGenerator.id + "\"");
            gen(
                    "\tapplicabilityCalculator="
                            + "\"com.ti.common.project.core.internal.options.DeprecatedOptionApplicability\"");
            gen("\tvalueType=\"string\"/>");
        }

        // LIBRARY gets two deprecated placeholder lists ahead of the real option, each with its
        // own id suffix under the tool id.
        if (tag.equals("LIBRARY")) {
            gen("<option");
            gen("\tid=\"" + generateId("linkerCommandFiles") + "\"");
            gen("\tname=\"" + "[Deprecated] Linker Command files" + "\"");
            gen("\tcategory=\"" + categoryGenerator.id + "\"");
            gen(
                    "\tapplicabilityCalculator="
                            + "\"com.ti.common.project.core.internal.options.DeprecatedOptionApplicability\"");
            gen("\tvalueType=\"stringList\"/>");

            gen("<option");
            gen("\tid=\"" + generateId("generatedLinkerCommandFiles") + "\"");
            gen("\tname=\"" + "[Deprecated] Generated Linker Command files" + "\"");
            gen("\tcategory=\"" + categoryGenerator.id + "\"");
            gen(
                    "\tapplicabilityCalculator="
                            + "\"com.ti.common.project.core.internal.options.DeprecatedOptionApplicability\"");
            gen("\tvalueType=\"stringList\"/>");
        }

        // The command map records only the tag, not individual list entries, since values come
        // from the list itself.
        if (option.alias != null) {
            generator.getOptionCommandMap(toolGenerator.id).put(option.alias, tag);
        }
        generator.getOptionCommandMap(toolGenerator.id).put(option.command, tag);
        generator.getOptionListing(toolGenerator.tag).add(tag);

        gen("<option");
        gen("\tid=\"" + id + "\"");
        gen("\tname=\"" + option.name + " (" + option.generateAliasList() + ")" + "\"");
        gen("\ttip=\"" + option.generateTooltipText() + "\"");
        gen("\tcategory=\"" + categoryGenerator.id + "\"");
        if (applicabilityCalculator != null) {
            gen("\tapplicabilityCalculator=\"" + applicabilityCalculator + "\"");
        }
        if (resourceFilter != null) {
            gen("\tresourceFilter=\"" + resourceFilter + "\"");
        }
        if (fieldEditor != null) {
            gen("\tfieldEditor=\"" + fieldEditor + "\"");
            if (option.metaData != null) {
                gen("\tfieldEditorExtraArgument=\"" + option.metaData + "\"");
            }
        }
        // Written before commandGenerator so that the quoted generator, when present, builds the
        // command with each value filled in.
        gen("\tcommand=\"" + option.generateFullCommand() + "\"");

        // The commandGenerator needs to fill in the value as part of the command:
        if (arg.isFile()) {
            // File values are quoted by the command generator and the dialog browses for files,
            // starting in the project root unless the tag is LIBRARY.
            gen("\tcommandGenerator=" + "\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
            gen("\tbrowseType=\"file\"");

            if (tag.equals("LIBRARY")) {
                // Libraries browse from the tool's lib folder, filtered to library and command
                // files with a catch-all last.
                gen("\tbrowseFilterPath=\"${CG_TOOL_ROOT}/lib\"");
                gen("\tbrowseFilterExtensions=\"*.lib;*.a;*.cmd,*.*\"");
            } else {
                gen("\tbrowseFilterPath=\"${PROJECT_ROOT}\"");
            }
        } else if (arg.isDirectory()) {
            // Directory values are also quoted; the browse start folder depends on the tag, with
            // the project root as fallback.
            gen("\tcommandGenerator=" + "\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
            gen("\tbrowseType=\"directory\"");

            if (tag.equals("INCLUDE_PATH")) {
                gen("\tbrowseFilterPath=\"${CG_TOOL_ROOT}/include\"");
            } else if (tag.equals("SEARCH_PATH")) {
                gen("\tbrowseFilterPath=\"${CG_TOOL_ROOT}/lib\"");
            } else {
                gen("\tbrowseFilterPath=\"${PROJECT_ROOT}\"");
            }
        }

        // The value type depends on the tag; the four well-known list tags get dedicated types and
        // anything else is a plain stringList.
        if (tag.equals("DEFINE")) {
            // This opening tag ends with ">" rather than "/>", so the element stays open until the
            // closing tag below, with no children written.
            gen("\tvalueType=\"definedSymbols\">");
        } else if (tag.equals("INCLUDE_PATH")) {
            gen("\tvalueType=\"includePath\">");
        } else if (tag.equals("SEARCH_PATH")) {
            gen("\tvalueType=\"libPaths\">");
        } else if (tag.equals("LIBRARY")) {
            gen("\tvalueType=\"libs\">");
        } else {
            gen("\tvalueType=\"stringList\">");
        }

        gen("</option>");
    }

    /**
     * Adds a single-line string.
     *
     * @param option the option to be added
     * @param arg the option's argument
     */
    private void addString(Option option, Arg arg) {
        // Same CMD_FILE placeholder as in addStringList, used when this tag arrives here as a
        // single string.
        if (tag.equals("CMD_FILE")) {
            gen("<option");
            gen("\tid=\"" + generateId("generatedCommandOptionFiles") + "\"");
            gen("\tname=\"" + "[Deprecated] Generated Command Option Files" + "\"");
            gen("\tcategory=\"" + categoryGenerator.id + "\"");
            gen(
                    "\tapplicabilityCalculator="
                            + "\"com.ti.common.project.core.internal.options.DeprecatedOptionApplicability\"");
            gen("\tvalueType=\"string\"/>");
        }

        // The alias and the bare command map to the tag itself, since a free-form string has no
        // per-value ids.
        if (option.alias != null) {
            generator.getOptionCommandMap(toolGenerator.id).put(option.alias, tag);
        }
        generator.getOptionCommandMap(toolGenerator.id).put(option.command, tag);
        generator.getOptionListing(toolGenerator.tag).add(tag);

        gen("<option");
        gen("\tid=\"" + id + "\"");
        gen("\tname=\"" + option.name + " (" + option.generateAliasList() + ")" + "\"");
        gen("\ttip=\"" + option.generateTooltipText() + "\"");
        gen("\tcategory=\"" + categoryGenerator.id + "\"");
        if (applicabilityCalculator != null) {
            gen("\tapplicabilityCalculator=\"" + applicabilityCalculator + "\"");
        }
        if (resourceFilter != null) {
            gen("\tresourceFilter=\"" + resourceFilter + "\"");
        }
        if (fieldEditor != null) {
            gen("\tfieldEditor=\"" + fieldEditor + "\"");
            if (option.metaData != null) {
                gen("\tfieldEditorExtraArgument=\"" + option.metaData + "\"");
            }
        }
        // Output file of the linker or archiver needs a special value handler
        if ((tag.equals("OUTPUT_FILE"))
                && (categoryGenerator.toolGenerator.tag.equals("linkerID")
                        || categoryGenerator.toolGenerator.tag.equals("archiverID"))) {
            // Only the linker's or archiver's OUTPUT_FILE gets the output-file value handler and
            // the virtual applicability calculator; the compiler's output file does not.
            gen(
                    "\tvalueHandler=\"com.ti.ccstudio.project.core.internal.options.OutputFileOptionValueHandler\"");
            gen(
                    "\tapplicabilityCalculator=\"com.ti.common.project.core.internal.options.VirtualOptionApplicability\"");
        }

        // The full command is written before the browse settings and the value type.
        gen("\tcommand=\"" + option.generateFullCommand() + "\"");

        // The commandGenerator needs to fill in the value as part of the command:
        if (arg.isFile()) {
            gen("\tcommandGenerator=" + "\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
            gen("\tbrowseType=\"file\"");
            // File browsing starts in the tool's include folder for pre-includes, in the build
            // folder with a map filter for the map file, in the build folder for options in a
            // DIRECTORY category, and otherwise in the project root.
            if (tag.equals("PREINCLUDE")) {
                gen("\tbrowseFilterPath=\"${CG_TOOL_ROOT}/include\"");
            } else if (tag.equals("MAP_FILE")) {
                gen("\tbrowseFilterPath=\"${PROJECT_BUILD_DIR}\"");
                gen("\tbrowseFilterExtensions=\"*.map,*.*\"");
            } else if (categoryGenerator.tag.equals("DIRECTORY")) {
                gen("\tbrowseFilterPath=\"${PROJECT_BUILD_DIR}\"");
            } else {
                gen("\tbrowseFilterPath=\"${PROJECT_ROOT}\"");
            }
        } else if (arg.isDirectory()) {
            gen("\tcommandGenerator=" + "\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
            gen("\tbrowseType=\"directory\"");
            // Directory browsing starts in the build folder for options in a DIRECTORY category
            // and in the project root otherwise.
            if (categoryGenerator.tag.equals("DIRECTORY")) {
                gen("\tbrowseFilterPath=\"${PROJECT_BUILD_DIR}\"");
            } else {
                gen("\tbrowseFilterPath=\"${PROJECT_ROOT}\"");
            }
        }

        // Patch deprecated catch all fields:
        if (tag.equals("CMD_FILE")) {
            // CMD_FILE is declared as a stringList even when it was routed here as a single
            // string.
            gen("\tvalueType=\"stringList\"/>");
        } else {
            gen("\tvalueType=\"string\"/>");
        }
    }

    /**
     * Generates an enumerated option with one value per literal.
     *
     * @param option the option to use
     * @param arg the enumerated argument
     */
    private void addOneof(Option option, EnumArg arg) {
        // Unlike the other add methods, the bare command is not mapped to the plain tag here; only
        // per-literal entries, and the default for optional arguments, are recorded.
        gen("<option");
        gen("\tid=\"" + id + "\"");
        gen("\tname=\"" + option.name + " (" + option.generateAliasList() + ")" + "\"");
        gen("\ttip=\"" + option.generateTooltipText() + "\"");
        gen("\tcategory=\"" + categoryGenerator.id + "\"");
        if (applicabilityCalculator != null) {
            gen("\tapplicabilityCalculator=\"" + applicabilityCalculator + "\"");
        }
        if (resourceFilter != null) {
            gen("\tresourceFilter=\"" + resourceFilter + "\"");
        }
        if (fieldEditor != null) {
            gen("\tfieldEditor=\"" + fieldEditor + "\"");
        }
        // Metadata is written whenever present, even without a field editor, unlike in addBoolean.
        if (option.metaData != null) {
            gen("\tfieldEditorExtraArgument=\"" + option.metaData + "\"");
        }
        // The option carries the default command, while each value below carries the full command
        // with its literal appended.
        gen("\tcommand=\"" + option.generateDefaultCommand() + "\"");
        gen("\tvalueType=\"enumerated\">");

        // Add a none option. Required for 'mandatory' enums:
        String defaultValue = arg.defaultValue; // mandatory values still have default
        if (arg.isOptional()) {
            defaultValue = null;
        }

        // The _none entry has an empty name and command, so choosing it adds nothing to the
        // command line; its listing id is "<tag>._none".
        generator.getOptionListing(toolGenerator.tag).add(tag + "." + "_none");

        gen("\t<enumeratedOptionValue");
        gen("\t\tid=\"" + id + "." + "_none" + "\"");
        gen("\t\tname=\"" + "" + "\"");
        gen("\t\tcommand=\"" + "" + "\"/>");

        // For optional options, map the bare command and alias to the default value
        if (arg.isOptional() && (arg.defaultValue != null)) {
            // For an optional argument with a default, the bare command and alias select the
            // default literal, e.g. command "--opt" with default "2" maps to "<tag>.2".
            if (option.alias != null) {
                generator.getOptionCommandMap(toolGenerator.id)
                        .put(option.alias, tag + "." + arg.defaultValue);
            }
            generator.getOptionCommandMap(toolGenerator.id).put(option.command, tag + "." + arg.defaultValue);
        }

        // Each literal is recorded three ways: alias plus literal with no separator, command "="
        // literal, and the listing id, e.g. alias "-x", command "--x", literal "on" give "-xon"
        // and "--x=on", both mapping to "<tag>.on".
        for (String next : arg.getLiterals()) {
            if (option.alias != null) {
                generator.getOptionCommandMap(toolGenerator.id).put(option.alias + next, tag + "." + next);
            }
            generator.getOptionCommandMap(toolGenerator.id).put(option.command + "=" + next, tag + "." + next);
            generator.getOptionListing(toolGenerator.tag).add(tag + "." + next);
            gen("\t<enumeratedOptionValue");
            gen("\t\tid=\"" + id + "." + next + "\"");
            gen("\t\tname=\"" + next + "\"");
            if ((defaultValue != null) && defaultValue.equals(next)) {
                defaultValue = next;
            }
            // The value's command is the full command followed directly by the literal, with no
            // separator added here.
            gen("\t\tcommand=\"" + option.generateFullCommand() + next + "\"/>");
        }

        gen("</option>");
    }

    /**
     * Generates a separate boolean option for each literal.
     *
     * @param option the option
     * @param arg the enumerated argument
     */
    private void addOneofList(Option option, EnumArg arg) {
        // One boolean option per literal, with id "<id>.<literal>" and the literal in brackets
        // after the name; no option with the plain id and no _none entry are written.
        for (String next : arg.getLiterals()) {
            if (option.alias != null) {
                generator.getOptionCommandMap(toolGenerator.id).put(option.alias + next, tag + "." + next);
            }
            generator.getOptionCommandMap(toolGenerator.id).put(option.command + "=" + next, tag + "." + next);
            generator.getOptionListing(toolGenerator.tag).add(tag + "." + next);
            gen("<option");
            gen("\tid=\"" + id + "." + next + "\"");
            gen("\tname=\"" + option.name + " (" + option.generateAliasList() + ") [" + next + "]\"");
            gen("\ttip=\"" + option.generateTooltipText() + "\"");
            gen("\tcategory=\"" + categoryGenerator.id + "\"");
            if (applicabilityCalculator != null) {
                gen("\tapplicabilityCalculator=\"" + applicabilityCalculator + "\"");
            }
            if (resourceFilter != null) {
                gen("\tresourceFilter=\"" + resourceFilter + "\"");
            }
            if (fieldEditor != null) {
                gen("\tfieldEditor=\"" + fieldEditor + "\"");
                if (option.metaData != null) {
                    gen("\tfieldEditorExtraArgument=\"" + option.metaData + "\"");
                }
            }
            // Each checkbox's command is the full command with its literal appended, e.g. full
            // command "--x=" and literal "a" give "--x=a".
            gen("\tcommand=\"" + option.generateFullCommand() + next + "\"");
            gen("\tvalueType=\"boolean\"/>");
        }
    }

    /**
     * Generates listing for a range option.
     *
     * @param option the option
     * @param arg the range argument
     */
    private void addRange(Option option, RangeArg arg) {
        // If the delta is small (10 or less), then use a choice list
        // Otherwise, always use a single string
        if (Math.abs(arg.max.intValue() - arg.min.intValue()) <= 10) {
            // A span of at most 10 becomes a selector, e.g. min 0 and max 3 give values 0 through
            // 3, and min 0 and max 10 give eleven values; min and max are unboxed here, so a null
            // bound throws NullPointerException.
            addRangeEnum(option, arg);
        } else {
            // A wider span, e.g. 0 to 255, becomes a free text field instead.
            addRangeString(option, arg);
        }
    }

    /**
     * Generates a listing for a small range.
     *
     * @param option the option
     * @param arg the range argument
     */
    private void addRangeEnum(Option option, RangeArg arg) {
        gen("<option");
        gen("\tid=\"" + id + "\"");
        gen("\tname=\"" + option.name + " (" + option.generateAliasList() + ")" + "\"");
        gen("\ttip=\"" + option.generateTooltipText() + "\"");
        gen("\tcategory=\"" + categoryGenerator.id + "\"");
        if (applicabilityCalculator != null) {
            gen("\tapplicabilityCalculator=\"" + applicabilityCalculator + "\"");
        }
        if (resourceFilter != null) {
            gen("\tresourceFilter=\"" + resourceFilter + "\"");
        }
        if (fieldEditor != null) {
            gen("\tfieldEditor=\"" + fieldEditor + "\"");
        }
        if (option.metaData != null) {
            gen("\tfieldEditorExtraArgument=\"" + option.metaData + "\"");
        }
        gen("\tcommand=\"" + option.generateDefaultCommand() + "\"");
        gen("\tvalueType=\"enumerated\">");

        // Add a none option. Required for 'mandatory' enums:
        String defaultValue = arg.defaultValue; // mandatory values still have default
        if (arg.isOptional()) {
            defaultValue = null;
        }

        generator.getOptionListing(toolGenerator.tag).add(tag + "." + "_none");

        String noneName = "";
        // The _none entry of an OPT_LEVEL range is labelled "Disable"; any other range shows it
        // with an empty name. The check reads the model's own tag.
        if ("OPT_LEVEL".equals(option.tag)) {
            noneName = "Disable";
        }

        // As with enums, _none has an empty command so that choosing it adds nothing to the
        // command line.
        gen("\t<enumeratedOptionValue");
        gen("\t\tid=\"" + id + "." + "_none" + "\"");
        gen("\t\tname=\"" + noneName + "\"");
        gen("\t\tcommand=\"" + "" + "\"/>");

        // For optional options, map the bare command and alias to the default value
        if (arg.isOptional() && (arg.defaultValue != null)) {
            // The bare command and alias of an optional range with a default select that default
            // value, e.g. default "2" maps them to "<tag>.2".
            if (option.alias != null) {
                generator.getOptionCommandMap(toolGenerator.id)
                        .put(option.alias, tag + "." + arg.defaultValue);
            }
            generator.getOptionCommandMap(toolGenerator.id).put(option.command, tag + "." + arg.defaultValue);
        }
        // Both bounds are included; if min exceeds max, e.g. min 5 and max 2 (span 3), no numeric
        // values are written and only _none remains.
        for (int i = arg.min; i <= arg.max.intValue(); i++) {
            if (option.alias != null) {
                // Alias plus number with no separator, e.g. alias "-O" and value 2 give "-O2",
                // maps to "<tag>.2"; the long form is command "=" number.
                generator.getOptionCommandMap(toolGenerator.id).put(option.alias + i, tag + "." + i);
            }
            generator.getOptionCommandMap(toolGenerator.id).put(option.command + "=" + i, tag + "." + i);
            generator.getOptionListing(toolGenerator.tag).add(tag + "." + i);
            gen("\t<enumeratedOptionValue");
            gen("\t\tid=\"" + id + "." + i + "\"");
            gen("\t\tname=\"" + i + "\"");
            if ((defaultValue != null) && defaultValue.equals(Integer.toString(i))) {
                defaultValue = Integer.toString(i);
            }
            // The value's command is the full command with the number appended directly.
            gen("\t\tcommand=\"" + option.generateFullCommand() + i + "\"/>");
        }

        gen("</option>");
    }

    /**
     * Generates simple text box option for a large range.
     *
     * @param option the option
     * @param arg the range argument
     */
    private void addRangeString(Option option, RangeArg arg) {
        // A wide range is a free string, so the bare command and alias map only to the tag, with
        // no per-number entries.
        if (option.alias != null) {
            generator.getOptionCommandMap(toolGenerator.id).put(option.alias, tag);
        }
        generator.getOptionCommandMap(toolGenerator.id).put(option.command, tag);
        generator.getOptionListing(toolGenerator.tag).add(tag);

        gen("<option");
        gen("\tid=\"" + id + "\"");
        // The allowed span is shown in the name, e.g. min 0 and max 255 add "[0-255]" after the
        // alias list.
        gen(
                "\tname=\""
                        + option.name
                        + " ("
                        + option.generateAliasList()
                        + ") ["
                        + arg.min
                        + "-"
                        + arg.max
                        + "]\"");
        gen("\ttip=\"" + option.generateTooltipText() + "\"");
        gen("\tcategory=\"" + categoryGenerator.id + "\"");
        if (applicabilityCalculator != null) {
            gen("\tapplicabilityCalculator=\"" + applicabilityCalculator + "\"");
        }
        if (resourceFilter != null) {
            gen("\tresourceFilter=\"" + resourceFilter + "\"");
        }
        if (fieldEditor != null) {
            gen("\tfieldEditor=\"" + fieldEditor + "\"");
        }
        if (option.metaData != null) {
            gen("\tfieldEditorExtraArgument=\"" + option.metaData + "\"");
        }
        // The option's command is the full command, written after the optional calculator, filter,
        // editor and metadata attributes.
        gen("\tcommand=\"" + option.generateFullCommand() + "\"");
        gen("\tvalueType=\"string\"/>");
    }
}
