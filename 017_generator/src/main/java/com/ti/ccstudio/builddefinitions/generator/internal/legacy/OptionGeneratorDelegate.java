/*
 * Turns one OPTION or MUTEX node of a legacy tool description into option definition markup,
 * written line by line through gen(), and records the option's tags in the generator's per-tool
 * option listing and command map. The constructor reads the display name, description and
 * command-line-only flag from child nodes, then applies adjustments keyed on the tool and option
 * tags. doRun then dispatches on the node name. For OPTION nodes the ARG child selects the
 * boolean, string list, string, range or one-of form, while a MUTEX node becomes one enumerated
 * option whose values come from its OPTION children. Option ids join the tool generator's id and a
 * tag, and anyOptionsGenerated reports afterwards whether anything was emitted.
 */
package com.ti.ccstudio.builddefinitions.generator.internal.legacy;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds per-option state built once in the constructor and read by every add* method, so all forms
 * of one option share the same display name, tooltip, applicability calculator and resource
 * filter.
 */
public class OptionGeneratorDelegate extends AGeneratorDelegate {
    /**
     * Category that owns this option; its id fills every category attribute, and its tag steers
     * browse paths in addString and the PREPROC rule in the constructor.
     */
    public CategoryGeneratorDelegate categoryGenerator;
    /**
     * Copied from the category; its id prefixes every option id and keys the command map, while
     * its tag keys the option listing and the tool-specific rules.
     */
    public ToolGeneratorDelegate toolGenerator;

    /**
     * Text of the TOOLTIP child, or null when that child is absent; used as the visible option
     * name.
     */
    private String displayName;
    /**
     * Text of the ODESC child, or null; the tooltip falls back to displayName when this is null.
     */
    private String description;

    /**
     * Set only in the constructor for particular tool and option tags; each emitted option carries
     * it only when it is non-null.
     */
    private String applicabilityCalculator;
    /**
     * Set to "project" only for the compiler's PROGRAM_LEVEL_COMPILE option; emitted only when
     * non-null.
     */
    private String resourceFilter;
    /**
     * True when a CMDLINE_OPTION child exists; addOption then emits nothing. Some constructor
     * rules reset it, so those options are generated anyway.
     */
    private boolean isCommandLineOnly;

    /**
     * Set by addOption once its skip checks pass, and always set by addMutex.
     */
    private boolean anyOptionsGenerated;

    /**
     * categoryGenerator must be non-null, since its toolGenerator is read right away.
     */
    public OptionGeneratorDelegate(Node optionNode,
            CategoryGeneratorDelegate categoryGenerator, LegacyGenerator generator,
            String lineIndent) {
        super(optionNode, generator, lineIndent);

        this.categoryGenerator = categoryGenerator;
        this.toolGenerator = categoryGenerator.toolGenerator;
        this.displayName = extractDisplayName(optionNode);
        this.description = extractDescription(optionNode);
        // A CMDLINE_OPTION child marks the option as command-line only, regardless of that child's
        // contents.
        this.isCommandLineOnly = findChildNode(optionNode, "CMDLINE_OPTION") != null;

        // Tool-specific adjustments of applicability and filtering
        if ("compilerID".equals(toolGenerator.tag)) {
            // Program-level compile is limited to the project resource and is forced into
            // generation even if marked command-line only.
            if ("PROGRAM_LEVEL_COMPILE".equals(tag)) {
                resourceFilter = "project";
                isCommandLineOnly = false;
            }
            // This rule applies to every option in the compiler's PREPROC category, not to a
            // single tag, and also forces generation.
            if ("PREPROC".equals(categoryGenerator.tag)) {
                applicabilityCalculator =
                 "com.ti.ccstudio.project.core.internal.options.PreprocOptionApplicabilityCalculator";
                isCommandLineOnly = false;
            }
            if ("OBJ_DIRECTORY".equals(tag)) {
                applicabilityCalculator =
                 "com.ti.ccstudio.project.core.internal.options.DirectoryOptionApplicabilityCalculator";
            }
            if ("CMD_FILE".equals(tag)) {
                applicabilityCalculator = "com.ti.common.project.core.internal.options.VirtualOptionApplicability";
            }
            if ("EXCEPTIONS".equals(tag)) {
                applicabilityCalculator = "com.ti.common.project.core.internal.options.VirtualOptionApplicability";
            }
            // Endian and ABI options become read-only here, and their name gets a suffix pointing
            // the user to the General page.
            if ("LITTLE_ENDIAN".equals(tag) || "BIG_ENDIAN".equals(tag)
                    || "ENDIAN".equals(tag) || "ABI".equals(tag)) {
                applicabilityCalculator =
                    "com.ti.common.project.core.internal.options.ReadonlyOptionApplicability";
                name += " [See 'General' page to edit]";
            }
        } else if ("linkerID".equals(toolGenerator.tag) && "ARM_BIG_ENDIAN_MODES".equals(tag)) {
            applicabilityCalculator =
                "com.ti.common.project.core.internal.options.ReadonlyOptionApplicability";
            name += " [See 'General' page to edit]";
        }
    }


    @Override
    protected String generateId() {
        // The option id is the tool id, a dot, then this option's tag; e.g. tool id "t.compiler"
        // with tag "OPT_LEVEL" gives "t.compiler.OPT_LEVEL".
        return generateId(tag);
    }

    /**
     * Also used with tags other than the field, such as mutex group tags and the names of the
     * deprecated companion options.
     */
    private String generateId(String tag) {
        return toolGenerator.id + '.' + tag;
    }

    @Override
    protected void doRun() {
        // Node names other than OPTION and MUTEX produce no output and leave anyOptionsGenerated
        // false.
        if (node.getNodeName().equals("OPTION")) {
            addOption();
        } else if (node.getNodeName().equals("MUTEX")) {
            addMutex();
        }
    }

    /**
     * @return Returns the anyOptionsGenerated.
     */
    public boolean anyOptionsGenerated() {
        return anyOptionsGenerated;
    }

    @Override
    protected String getName() {
        // The ONAME value attribute is the command string; addOption uses this name as the
        // option's command.
        return getChildNodeAttribute(node, "ONAME", "value");
    }

    @Override
    protected String getTag() {
        return getTag(node);
    }

    /**
     * Prefers an explicit OTAG and otherwise derives the tag from the command. E.g. ONAME
     * "--use_hw_mpy:16" becomes "--USE_HW_MPY:16", then "USE_HW_MPY:16", then "USE_HW_MPY__16",
     * and the rename below turns that into "USE_HW_MPY". Returns null when both OTAG and ONAME are
     * missing.
     */
    private String getTag(Node node) {
        // use the OTAG if available
        String tag = getChildNodeAttribute(node, "OTAG", "tag");
        if (tag == null) { // otherwise synthesize one from the command string
            tag = getChildNodeAttribute(node, "ONAME", "value");
            if (tag != null) {
                // A fixed locale keeps upper-casing the same on every machine; in some default
                // locales, upper-casing "i" does not give "I".
                tag = tag.toUpperCase(Locale.ENGLISH);

                // Some options start -- (two dashes)
                if (tag.startsWith("--")) {
                    tag = tag.substring(2);
                }

                // The colon is a literal in this regular expression, so every colon becomes a
                // double underscore.
                tag = tag.replaceAll(":", "__"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        // Rename some tags
        if ("OPTIMIZE_LEVEL".equals(tag)) { //$NON-NLS-1$
            tag = "OPT_LEVEL"; //$NON-NLS-1$
        }
        if ("USE_HW_MPY__16".equals(tag)) {
            tag = "USE_HW_MPY";
        }

        return tag;
    }

    private String getAlias() {
        return getAlias(node);
    }

    private String getAlias(Node node) {
        // Null when the option has no ALIAS child; callers then register and display the command
        // alone.
        return getChildNodeAttribute(node, "ALIAS", "value");
    }

    private Node getArgNode() {
        return findChildNode(node, "ARG");
    }

    /**
     * Only a status attribute equal to "required" counts; a missing attribute or any other value
     * gives false.
     */
    private boolean isArgRequired(Node node) {
        NamedNodeMap attrs = node.getAttributes();
        Node value = attrs.getNamedItem("status");
        if (value != null) {
            return "required".equals(value.getNodeValue());
        }
        return false;
    }

    private String getArgDefaultValue(Node node) {
        NamedNodeMap attrs = node.getAttributes();
        Node value = attrs.getNamedItem("default");
        if (value != null) {
            return value.getNodeValue();
        }
        return null;
    }

    /**
     * The ARG node must carry a type attribute. getNamedItem returns null otherwise, and the call
     * below then throws NullPointerException.
     */
    private String getArgType(Node node) {
        NamedNodeMap attrs = node.getAttributes();
        Node value = attrs.getNamedItem("type");
        return value.getNodeValue();
    }

    /**
     * Prefers the name attribute; otherwise it cleans the text content, so "=<filename>" becomes
     * "filename". The result decides file or directory browsing and, for one-of forms, the
     * comma-separated choice names.
     */
    private String getArgName(Node node) {
        NamedNodeMap attrs = node.getAttributes();
        Node attrName = attrs.getNamedItem("name");
        if (attrName != null) {
            return attrName.getNodeValue();
        }

        // Use text content
        String name = node.getTextContent();
        if (name.startsWith("=")) {
            name = name.substring(1);
        }
        name = name.replace("<", "");
        name = name.replace(">", "");
        return name;
    }

    private void addOption() {
        // Skip checks run in order: command-line-only options, linker help, then post-link
        // options; none of them set anyOptionsGenerated.
        if (isCommandLineOnly) {
            return;
        }
        if ("LINKER_HELP".equals(tag)) {
            return;
        }
        // Post-link options are not generated
        if ("POSTLINK_OPT".equals(tag) || "POSTLINK_EXCLUDE".equals(tag)
                || "NO_POSTLINK_ACROSS_CALLS".equals(tag)) {
            return;
        }

        // Set before the type dispatch, so an ARG type matched by no branch below still counts as
        // generated while emitting nothing.
        anyOptionsGenerated = true;

        /*
         * The option type depends on its ARG node: no ARG means boolean, otherwise the ARG "type"
         * attribute selects string list, string, range, one-of or one-of-list generation.
         */

        String command = name;
        // The first ARG child is used; any later ARG children are ignored.
        Node arg = getArgNode();
        if (arg == null) {
            // boolean
            addBoolean(command);
        } else {
            String argType = getArgType(arg);
            String argName = getArgName(arg);

            // These tags become string lists whatever type their ARG declares.
            if ("SEARCH_PATH".equals(tag) || "INCLUDE_PATH".equals(tag)
                    || "LIBRARY".equals(tag) || "DIAG_WARNING".equals(tag)
                    || "DEFINE".equals(tag) || "UNDEFINE".equals(tag)) {
                // Ensure this is really a string list
                argType = "STRINGLIST";
            }
            if ("CHECK_MISRA".equals(tag)) {
                // Treat as a string option
                argType = "STRING";
            }

            // The comparison is case-sensitive; any type not listed here produces no markup.
            if (argType.equals("STRINGLIST")) {
                addStringList(command, argName);
            } else if (argType.equals("STRING") || argType.equals("NUMBER")
                    || argType.equals("HEXNUMBER")) {
                // this is really just a string but the name gives the type of
                // string (filename, directory...) or number (foo) or
                // (hexadecimal)
                // always just do as strings
                String defaultVal = getArgDefaultValue(arg);
                addString(command, defaultVal, argName);
            } else if (argType.equals("RANGE")) {
                boolean isRequired = isArgRequired(arg);
                String defaultVal = getArgDefaultValue(arg);
                int min = getMin(arg);
                int max = getMax(arg);
                addRange(command, defaultVal, min, max, isRequired);
            } else if (argType.equals("ONEOFLIST")) {
                String optionCommands = null;
                // The choice commands come from the ARG's first child only when it is text or
                // CDATA; otherwise optionCommands stays null.
                Node childNode = arg.getFirstChild();
                short nodeType = childNode.getNodeType();
                if (nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE) {
                    optionCommands = childNode.getNodeValue();
                }
                addOneofList(command, argName, optionCommands);
            } else if (argType.equals("ONEOF")) {
                boolean isRequired = isArgRequired(arg);
                String defaultVal = getArgDefaultValue(arg);
                String optionCommands = null;
                Node childNode = arg.getFirstChild();
                short nodeType = childNode.getNodeType();
                if (nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE) {
                    optionCommands = childNode.getNodeValue();
                }
                addOneof(command, isRequired, defaultVal, argName, optionCommands);
            }
        }
    }

    /**
     * The low attribute must be present and be a decimal integer; otherwise this throws
     * NullPointerException or NumberFormatException.
     */
    private int getMin(Node arg) {
        NamedNodeMap attrs = arg.getAttributes();
        Node value = attrs.getNamedItem("low");
        Integer i = new Integer(value.getNodeValue());
        return i.intValue();
    }

    /**
     * Same contract as getMin, for the high attribute.
     */
    private int getMax(Node arg) {
        NamedNodeMap attrs = arg.getAttributes();
        Node value = attrs.getNamedItem("high");
        Integer i = new Integer(value.getNodeValue());
        return i.intValue();
    }

    /**
     * Reads the command of a mutex choice from the ONAME text, not from its value attribute. It
     * looks only at the child after the first one and returns null unless that child is named
     * ONAME. The first "Option:" and the one character after it are removed, so "Option: -mv6"
     * gives "-mv6".
     */
    private String getValue(Node theNode) {
        Node child = theNode.getFirstChild();
        // The node must have at least one child, since getNextSibling is called on the first child
        // without a null check.
        child = child.getNextSibling();
        // The child may be missing when the data is incomplete
        if (child != null && child.getNodeName().equals("ONAME")) {
            String txt = getText(child);
            StringBuffer buf = new StringBuffer(txt);
            int ret = 0;
            if ((ret = buf.indexOf("Option:")) != -1) {
                // delete Option:<SPACE>
                buf = buf.delete(ret, ret + 8);
                txt = buf.toString();
            }
            return txt;
        }

        return null;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Boolean Generation
    // ////////////////////////////////////////////////////////////////////////////

    private void addBoolean(String command) {
        // Both the alias and the command map to the same tag, so either spelling found on a
        // command line resolves to this option. The command map is keyed by the tool id, and the
        // listing by the tool tag.
        String alias = getAlias();
        if (alias != null) {
            generator.getOptionCommandMap(toolGenerator.id).put(alias, tag);
        }
        generator.getOptionCommandMap(toolGenerator.id).put(command, tag);
        generator.getOptionListing(toolGenerator.tag).add(tag);

        String defaultValue = "false";
        // Only these three tags default to true; every other boolean defaults to false.
        if (tag.equals("WARN_SECTIONS") || tag.equals("REREAD_LIBS") || tag.equals("ROM_MODEL")) {
            defaultValue = "true";
        }

        gen("<option"); //$NON-NLS-1$
        gen("\tid=\"" + id + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        // The visible name lists the command and alias in parentheses, e.g. "Display name (--cmd,
        // -c)".
        gen("\tname=\"" + displayName + " (" + generateAliasList(command, getAlias()) + ")" + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("\ttip=\"" + generateTooltipText(command, getAlias(), displayName, description) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("\tcategory=\"" + categoryGenerator.id + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        if (applicabilityCalculator != null) {
            gen("\tapplicabilityCalculator=\"" + applicabilityCalculator + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (resourceFilter != null) {
            gen("	resourceFilter=\"" + resourceFilter + "\"");
        }
        gen("\tdefaultValue=\"" + defaultValue + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("\tcommand=\"" + command + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        // Boolean options are self-closing, with no child elements.
        gen("\tvalueType=\"boolean\"/>"); //$NON-NLS-1$
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Strings Generation
    // ////////////////////////////////////////////////////////////////////////////

    private void addStringList(String command, String argName) {
        // CMD_FILE also gets a deprecated companion option, id tool id plus
        // ".generatedCommandOptionFiles", emitted before the main option. addString emits the same
        // companion when CMD_FILE arrives with a string type.
        if (tag.equals("CMD_FILE")) {
            // create a 'deprecated' generated cmd_opt_file option
            gen("<option"); //$NON-NLS-1$
            gen("	id=\"" + generateId("generatedCommandOptionFiles") + "\"");
            gen("	name=\"[Deprecated] Generated Command Option Files\"");
            gen("	category=\"" + categoryGenerator.id + "\"");
            gen(
                "	applicabilityCalculator=\"com.ti.common.project.core.internal.options.DeprecatedOptionApplicability\"");
            gen("	valueType=\"string\"/>");
        }

        // LIBRARY gets two deprecated companions, for linker command files and generated linker
        // command files, each with its own id under the tool id.
        if (tag.equals("LIBRARY")) {
            // create deprecated linker cmd files
            gen("<option"); //$NON-NLS-1$
            gen("	id=\"" + generateId("linkerCommandFiles") + "\"");
            gen("	name=\"[Deprecated] Linker Command files\"");
            gen("	category=\"" + categoryGenerator.id + "\"");
            gen(
                "	applicabilityCalculator=\"com.ti.common.project.core.internal.options.DeprecatedOptionApplicability\"");
            gen("	valueType=\"stringList\"/>");

            // create deprecated generated linker cmd file
            gen("<option"); //$NON-NLS-1$
            gen("	id=\"" + generateId("generatedLinkerCommandFiles") + "\"");
            gen("	name=\"[Deprecated] Generated Linker Command files\"");
            gen("	category=\"" + categoryGenerator.id + "\"");
            gen(
                "	applicabilityCalculator=\"com.ti.common.project.core.internal.options.DeprecatedOptionApplicability\"");
            gen("	valueType=\"stringList\"/>");
        }

        String alias = getAlias();
        if (alias != null) {
            generator.getOptionCommandMap(toolGenerator.id).put(alias, tag);
        }
        generator.getOptionCommandMap(toolGenerator.id).put(command, tag);
        generator.getOptionListing(toolGenerator.tag).add(tag);

        gen("<option"); //$NON-NLS-1$
        gen("	id=\"" + id + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("	name=\"" + displayName + " (" + generateAliasList(command, getAlias()) + ")\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("	tip=\"" + generateTooltipText(command, getAlias(), displayName, description) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("	category=\"" + categoryGenerator.id + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        if (applicabilityCalculator != null) {
            gen("	applicabilityCalculator=\"" + applicabilityCalculator + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (resourceFilter != null) {
            gen("	resourceFilter=\"" + resourceFilter + "\"");
        }
        // The trailing "=" in the command lets each list entry be appended as the option's value.
        gen("	command=\"" + command + "=\""); //$NON-NLS-1$ //$NON-NLS-2$

        // File-typed and directory-typed arguments get a quoting command generator and a browse
        // dialog. The matching is case-insensitive, so "FILE" and "Dir" count too.
        if (argName.equalsIgnoreCase("filename") || argName.equalsIgnoreCase("file")) {
            gen("	commandGenerator=\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
            gen("	browseType=\"file\"");

            if (tag.equals("LIBRARY")) {
                // Library browsing starts in the tools' lib directory, and the filter lists
                // archive and command file extensions.
                gen("	browseFilterPath=\"${CG_TOOL_ROOT}/lib\"");
                gen("	browseFilterExtensions=\"*.lib;*.a;*.cmd,*.*\"");
            } else {
                gen("	browseFilterPath=\"${PROJECT_ROOT}\"");
            }
        } else if (argName.equalsIgnoreCase("directory") || argName.equalsIgnoreCase("dir")) {
            gen("	commandGenerator=\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
            gen("	browseType=\"directory\"");

            if (tag.equals("INCLUDE_PATH")) {
                gen("	browseFilterPath=\"${CG_TOOL_ROOT}/include\"");
            } else if (tag.equals("SEARCH_PATH")) {
                gen("	browseFilterPath=\"${CG_TOOL_ROOT}/lib\"");
            } else {
                gen("	browseFilterPath=\"${PROJECT_ROOT}\"");
            }
        }

        // A few well-known tags get specialized list value types; every other list is a plain
        // stringList. This element ends with ">" because a closing tag follows.
        if (tag.equals("DEFINE")) {
            gen("	valueType=\"definedSymbols\">"); //$NON-NLS-1$
        } else if (tag.equals("INCLUDE_PATH")) {
            gen("	valueType=\"includePath\">"); //$NON-NLS-1$
        } else if (tag.equals("SEARCH_PATH")) {
            gen("	valueType=\"libPaths\">"); //$NON-NLS-1$
        } else if (tag.equals("LIBRARY")) {
            gen("	valueType=\"libs\">"); //$NON-NLS-1$
        } else {
            gen("	valueType=\"stringList\">"); //$NON-NLS-1$
        }
        gen("</option>"); //$NON-NLS-1$
    }

    private void addString(String command, String defaultVal, String argName) {

        // Identical to the companion emitted in addStringList, for CMD_FILE options declared as
        // string, number or hex number.
        if (tag.equals("CMD_FILE")) {
            // create a 'deprecated' generated cmd_opt_file option
            gen("<option"); //$NON-NLS-1$
            gen("	id=\"" + generateId("generatedCommandOptionFiles") + "\"");
            gen("	name=\"[Deprecated] Generated Command Option Files\"");
            gen("	category=\"" + categoryGenerator.id + "\"");
            gen(
                "	applicabilityCalculator=\"com.ti.common.project.core.internal.options.DeprecatedOptionApplicability\"");
            gen("	valueType=\"string\"/>");
        }

        String alias = getAlias();
        if (alias != null) {
            generator.getOptionCommandMap(toolGenerator.id).put(alias, tag);
        }
        generator.getOptionCommandMap(toolGenerator.id).put(command, tag);
        generator.getOptionListing(toolGenerator.tag).add(tag);

        gen("<option"); //$NON-NLS-1$
        gen("	id=\"" + id + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("	name=\"" + displayName + " (" + generateAliasList(command, getAlias()) + ")\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("	tip=\"" + generateTooltipText(command, getAlias(), displayName, description) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("	category=\"" + categoryGenerator.id + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        if (applicabilityCalculator != null) {
            gen("	applicabilityCalculator=\"" + applicabilityCalculator + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (resourceFilter != null) {
            gen("	resourceFilter=\"" + resourceFilter + "\"");
        }

        // OUTPUT_FILE gets a dedicated value handler and the virtual applicability calculator,
        // both written here in addition to the field-based attributes above.
        if (tag.equals("OUTPUT_FILE")) {
            gen(
                "	valueHandler=\"com.ti.ccstudio.project.core.internal.options.OutputFileOptionValueHandler\"");
            gen(
                "	applicabilityCalculator=\"com.ti.common.project.core.internal.options.VirtualOptionApplicability\"");
        }
        // A named argument gets a trailing "=" so its value is appended directly to the command.
        if (argName != null) {
            gen("	command=\"" + command + "=\""); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            gen("	command=\"" + command + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if (argName.equalsIgnoreCase("filename") || argName.equalsIgnoreCase("file")) {
            gen("	commandGenerator=\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
            gen("	browseType=\"file\"");

            if (tag.equals("PREINCLUDE")) {
                gen("	browseFilterPath=\"${CG_TOOL_ROOT}/include\"");
            } else if (tag.equals("MAP_FILE")) {
                gen("	browseFilterPath=\"${PROJECT_BUILD_DIR}\"");
                gen("	browseFilterExtensions=\"*.map,*.*\"");
            } else if (categoryGenerator.tag.equals("DIRECTORY")) {
                gen("	browseFilterPath=\"${PROJECT_BUILD_DIR}\"");
            } else {
                gen("	browseFilterPath=\"${PROJECT_ROOT}\"");
            }
        } else if (argName.equalsIgnoreCase("directory") || argName.equalsIgnoreCase("dir")) {
            gen("	commandGenerator=\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
            gen("	browseType=\"directory\"");

            if (categoryGenerator.tag.equals("DIRECTORY")) {
                gen("	browseFilterPath=\"${PROJECT_BUILD_DIR}\"");
            } else {
                gen("	browseFilterPath=\"${PROJECT_ROOT}\"");
            }
        }

        // CMD_FILE is declared as a stringList even though its ARG was string-typed; every other
        // option here stays a single string.
        if (tag.equals("CMD_FILE")) {
            gen("	valueType=\"stringList\"/>"); //$NON-NLS-1$
        } else {
            gen("	valueType=\"string\"/>"); //$NON-NLS-1$
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Enumerated Generation
    // ////////////////////////////////////////////////////////////////////////////

    private void addMutex() {
        // Set without any skip check, unlike addOption, so a mutex is generated even when it
        // contains command-line-only children.
        anyOptionsGenerated = true;

        String name = null;
        // MNAME text supplies the group name, which addMutexOptions turns into the group's display
        // name and tag.
        Node n = findChildNode(node, "MNAME");
        if (n != null) {
            name = getText(n);
        }
        // A NONE child only has to be present; it then adds an empty first choice.
        boolean none = findChildNode(node, "NONE") != null;
        addMutexOptions(name, none);
    }

    /**
     * Generate an enumerated option from the OPTION children of the mutex node.
     * 
     * @param name the mutex name; any prefix up to ": " is removed.
     * @param allowNone whether an empty choice is added.
     */
    private void addMutexOptions(String name, boolean allowNone) {
        // Traced example: "Mutex: C++ mode" loses its prefix up to ": " to give the name "C++
        // mode". The tag then becomes "C++_mode", then "C_PLUS_PLUS_mode", then
        // "C_PLUS_PLUS_MODE".
        StringBuffer buffer = new StringBuffer(name);
        int mut = buffer.indexOf(": "); //$NON-NLS-1$
        if (mut >= 0) {
            buffer = buffer.delete(0, mut + 2);
            name = buffer.toString();
        }
        // This local tag shadows the field, so the group id comes from the mutex name and not from
        // getTag.
        String tag = new String(name);
        tag = tag.replaceAll(" ", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        tag = tag.replaceAll("/", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        tag = tag.replaceAll("\\.", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        tag = tag.replaceAll("\\+", "_PLUS");
        tag = tag.toUpperCase(Locale.ENGLISH);

        /*
         * Compute the mutex options and their descriptions
         */
        List<Node> mutexOptions = new LinkedList<>();
        StringBuilder description = new StringBuilder();
        // Scanning starts at the second child, matching getValue's assumption about child layout;
        // only children named OPTION become choices.
        for (Node child = node.getFirstChild().getNextSibling(); child != null; child =
            child.getNextSibling()) {
            if (child.getNodeName().equals("OPTION")) {
                mutexOptions.add(child);
                // The two-space separator is added whenever earlier text exists, even if this
                // choice has no description, so spaces can pile up.
                if (description.length() != 0) {
                    description.append("  ");
                }
                String optionDescription = extractDescription(child);
                if (optionDescription != null) {
                    // Each described choice appears as "(command) - description" in the group's
                    // tooltip.
                    description.append("(" + getValue(child) + ") - " + optionDescription);
                }
            }
        }

        gen("<option"); //$NON-NLS-1$
        gen("	id=\"" + generateId(tag) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("	name=\"" + name + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        if (description.length() != 0) {
            gen("	tip=\"" + description + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        gen("	category=\"" + categoryGenerator.id + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        if (applicabilityCalculator != null) {
            gen("	applicabilityCalculator=\"" + applicabilityCalculator + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (resourceFilter != null) {
            gen("	resourceFilter=\"" + resourceFilter + "\"");
        }
        // The group's command is a fixed marker; the real command-line text sits on each
        // enumerated value.
        gen("	command=\"@mutex\""); //$NON-NLS-1$
        gen("	valueType=\"enumerated\">"); //$NON-NLS-1$ //$NON-NLS-2$
        if (allowNone) {
            // The empty choice is written first, so it precedes the real values.
            addMOption_none(tag);
        }

        for (Node mutexOption : mutexOptions) {
            addMOption(tag, mutexOption, allowNone);
        }

        // end MUTEX option
        gen("</option>"); //$NON-NLS-1$
    }

    /**
     * The empty mutex choice has id group id plus "._none" and empty name and command. Unlike the
     * one-of and range forms, it is added to neither the listing nor the command map.
     */
    private void addMOption_none(String groupTag) {
        gen("	<enumeratedOptionValue"); //$NON-NLS-1$
        gen("		id=\"" + generateId(groupTag) + "." + "_none" + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("		name=\"\""); //$NON-NLS-1$
        gen("		command=\"\"/>"); //$NON-NLS-1$
    }

    private void addMOption(String groupTag, Node node, boolean isMutexOptional) {
        String displayName = extractDisplayName(node);
        // The command comes from the child's ONAME text via getValue, while the value's tag comes
        // from getTag on the child node.
        String command = getValue(node);
        String tag = getTag(node);

        // Mutex values are registered as group tag, dot, choice tag, e.g.
        // "MEMORY_MODEL.ROM_MODEL", in both the listing and the command map.
        generator.getOptionListing(toolGenerator.tag).add(groupTag + "." + tag); //$NON-NLS-1$
        generator.getOptionCommandMap(toolGenerator.id).put(command, groupTag + "." + tag); //$NON-NLS-1$
        String alias = getAlias(node);
        if (alias != null) {
            generator.getOptionCommandMap(toolGenerator.id)
                .put(alias, groupTag + "." + tag); //$NON-NLS-1$
        }

        gen("	<enumeratedOptionValue"); //$NON-NLS-1$
        gen("		id=\"" + generateId(groupTag) + "." + tag + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("		name=\"" + displayName + " (" + generateAliasList(command, getAlias(node))
            + ")\""); //$NON-NLS-1$ //$NON-NLS-2$
        // ROM_MODEL is the default choice
        if (tag.equals("ROM_MODEL")) {
            gen("		isDefault=\"true\"");
        }
        gen("		command=\"" + command + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Choice names and commands come from two comma-separated strings paired by index, so
     * optionCommands must be non-null with at least as many entries as argName. Extra commands are
     * ignored. E.g. command "--model", names "off,small" and commands "0,1" give values
     * "--model=0" and "--model=1".
     */
    private void addOneof(String command, boolean isRequired, String defaultVal, String argName,
            String optionCommands) {
        gen("<option"); //$NON-NLS-1$
        gen("	id=\"" + id + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("	name=\"" + displayName + " (" + generateAliasList(command, getAlias()) + ")\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("	tip=\"" + generateTooltipText(command, getAlias(), displayName, description) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("	category=\"" + categoryGenerator.id + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        if (applicabilityCalculator != null) {
            gen("	applicabilityCalculator=\"" + applicabilityCalculator + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (resourceFilter != null) {
            gen("	resourceFilter=\"" + resourceFilter + "\"");
        }
        gen("	command=\"" + command + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("	valueType=\"enumerated\">"); //$NON-NLS-1$

        String[] names = argName.split(",");
        String[] commands = optionCommands.split(",");

        // The empty choice is listed under tag "._none" but has no command map entry, because it
        // has no command text.
        generator.getOptionListing(toolGenerator.tag).add(tag + "." + "_none");

        gen("	<enumeratedOptionValue"); //$NON-NLS-1$
        gen("		id=\"" + id + "." + "_none" + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("		name=\"\""); //$NON-NLS-1$
        gen("		command=\"\"/>"); //$NON-NLS-1$

        for (int k = 0; k < names.length; k++) {
            String alias = getAlias();
            if (alias != null) {
                // The alias is joined to the choice with no "=", e.g. alias "-m" with command "1"
                // maps "-m1" to "TAG.small".
                generator.getOptionCommandMap(toolGenerator.id)
                    .put(alias + commands[k], tag + "." + names[k]); //$NON-NLS-1$
            }

            generator.getOptionCommandMap(toolGenerator.id)
                .put(command + "=" + commands[k], tag + "." + names[k]);
            generator.getOptionListing(toolGenerator.tag).add(tag + "." + names[k]);

            gen("	<enumeratedOptionValue"); //$NON-NLS-1$
            gen("		id=\"" + id + "." + names[k] + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            gen("		name=\"" + names[k] + "\""); //$NON-NLS-1$
            if (defaultVal != null && defaultVal.equals(commands[k])) {
            }
            gen("		command=\"" + command + "=" + commands[k] + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // end enumeratedOption option
        gen("</option>"); //$NON-NLS-1$
    }

    /**
     * Unlike addOneof, this writes no enclosing enumerated option. Each choice becomes its own
     * boolean option, with id suffix, name suffix "[name]" and command "command=value", so several
     * choices can be on at once.
     */
    private void addOneofList(String command, String argName, String optionCommands) {
        String[] names = argName.split(",");
        String[] commands = optionCommands.split(",");

        for (int k = 0; k < names.length; k++) {
            String alias = getAlias();
            if (alias != null) {
                generator.getOptionCommandMap(toolGenerator.id)
                    .put(alias + commands[k], tag + "." + names[k]); //$NON-NLS-1$
            }
            generator.getOptionCommandMap(toolGenerator.id)
                .put(command + "=" + commands[k], tag + "." + names[k]);
            generator.getOptionListing(toolGenerator.tag).add(tag + "." + names[k]);

            gen("<option"); //$NON-NLS-1$
            gen("	id=\"" + id + "." + names[k] + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            gen("	name=\"" + displayName + " (" + generateAliasList(command, getAlias())
                + ") [" + names[k] + "]\""); //$NON-NLS-1$ //$NON-NLS-2$
            gen(
                "	tip=\"" + generateTooltipText(command, getAlias(), displayName, description)
                    + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            gen("	category=\"" + categoryGenerator.id + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            if (applicabilityCalculator != null) {
                gen("	applicabilityCalculator=\"" + applicabilityCalculator + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (resourceFilter != null) {
                gen("	resourceFilter=\"" + resourceFilter + "\"");
            }
            gen("	command=\"" + command + "=" + commands[k] + "\""); //$NON-NLS-1$
            gen("	valueType=\"boolean\"/>"); //$NON-NLS-1$
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Ranges Generation
    // ////////////////////////////////////////////////////////////////////////////

    private void addRange(String command, String defaultVal, int min, int max,
            boolean isRequired) {
        // Spans of ten or less become enumerated values, so low 0 and high 3 give four choices
        // plus an empty one, while low 0 and high 255 become a free string. Because of abs(),
        // reversed bounds such as low 5 and high 2 also take the enum path, and its loop then
        // emits no values.
        if (Math.abs(max - min) <= 10) {
            addRangeEnum(command, min, max, defaultVal, isRequired);
        } else {
            addRangeString(command, defaultVal, min, max);
        }
    }

    private void addRangeEnum(String command, int min, int max, String defaultVal,
            boolean isRequired) {
        gen("<option"); //$NON-NLS-1$
        gen("	id=\"" + id + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("	name=\"" + displayName + " (" + generateAliasList(command, getAlias()) + ")\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("	tip=\"" + generateTooltipText(command, getAlias(), displayName, description) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("	category=\"" + categoryGenerator.id + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        if (applicabilityCalculator != null) {
            gen("	applicabilityCalculator=\"" + applicabilityCalculator + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (resourceFilter != null) {
            gen("	resourceFilter=\"" + resourceFilter + "\"");
        }
        gen("	command=\"" + command + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("	valueType=\"enumerated\">"); //$NON-NLS-1$

        // As in addOneof, the empty choice is listed but not mapped.
        generator.getOptionListing(toolGenerator.tag).add(tag + "." + "_none");

        gen("	<enumeratedOptionValue"); //$NON-NLS-1$
        gen("		id=\"" + id + "." + "_none" + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        gen("		name=\"\""); //$NON-NLS-1$
        gen("		command=\"\"/>"); //$NON-NLS-1$

        // The loop is inclusive at both ends, giving max - min + 1 values, each with id suffix,
        // name and "=" value equal to the number.
        for (int k = min; k <= max; k++) {
            String alias = getAlias();
            if (alias != null) {
                // The alias is joined directly to the number, so alias "-O" with k = 2 maps "-O2"
                // to "TAG.2".
                generator.getOptionCommandMap(toolGenerator.id)
                    .put(alias + k, tag + "." + k); //$NON-NLS-1$
            }
            generator.getOptionCommandMap(toolGenerator.id)
                .put(command + "=" + k, tag + "." + k);
            generator.getOptionListing(toolGenerator.tag).add(tag + "." + k);

            gen("	<enumeratedOptionValue"); //$NON-NLS-1$
            gen("		id=\"" + id + "." + k + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            gen("		name=\"" + k + "\""); //$NON-NLS-1$
            if (defaultVal != null && defaultVal.equals(Integer.toString(k))) {
            }
            gen("		command=\"" + command + "=" + k + "\"/>");
        }

        // end enumerated option
        gen("</option>");
    }

    /**
     * Wide ranges become one string option registered under the plain tag. The bounds appear only
     * in the visible name, e.g. "[0-255]", and nothing in the markup enforces them.
     */
    private void addRangeString(String command, String defaultVal, int min, int max) {
        String alias = getAlias();
        if (alias != null) {
            generator.getOptionCommandMap(toolGenerator.id).put(alias, tag);
        }
        generator.getOptionCommandMap(toolGenerator.id).put(command, tag);
        generator.getOptionListing(toolGenerator.tag).add(tag);

        gen("<option");
        gen("	id=\"" + id + "\"");
        gen("	name=\"" + displayName + " (" + generateAliasList(command, getAlias()) + ")"
            + " [" + min + "-" + max + "]\"");
        gen("	tip=\"" + generateTooltipText(command, getAlias(), displayName, description) + "\"");
        gen("	category=\"" + categoryGenerator.id + "\"");
        if (applicabilityCalculator != null) {
            gen("	applicabilityCalculator=\"" + applicabilityCalculator + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (resourceFilter != null) {
            gen("	resourceFilter=\"" + resourceFilter + "\"");
        }
        gen("	command=\"" + command + "=\"");
        gen("	valueType=\"string\"/>"); //$NON-NLS-1$
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Utility methods
    // ////////////////////////////////////////////////////////////////////////////

    private static String extractDisplayName(Node node) {
        // Static, so addMOption can read a choice's own TOOLTIP; returns null when there is no
        // TOOLTIP child.
        Node n = findChildNode(node, "TOOLTIP"); //$NON-NLS-1$
        if (n == null) {
            return null;
        }
        return getText(n);
    }

    private static String extractDescription(Node node) {
        // Returns null when there is no ODESC child, which sends generateTooltipText to its name
        // fallback.
        Node n = findChildNode(node, "ODESC"); //$NON-NLS-1$
        if (n == null) {
            return null;
        }
        return getText(n);
    }

    /**
     * Produces "command" or "command, alias"; a null alias adds nothing.
     */
    private static String generateAliasList(String command, String alias) {
        StringBuilder sb = new StringBuilder(command);
        if (alias != null) {
            sb.append(", " + alias);
        }
        return sb.toString();
    }

    private static String generateTooltipText(String command, String alias, String name,
            String description) {
        // Alias list, an escaped <BODY> marker, then the description (or the name)
        StringBuilder sb =
            new StringBuilder("Aliases: " + generateAliasList(command, alias) + "&lt;BODY&gt;");
        // The name is used only when there is no description; if both are null, the text "null" is
        // appended.
        if (description != null) {
            sb.append(description);
        } else {
            sb.append(name);
        }
        return sb.toString();
    }
}
