/*
 * Generates a tool-definition XML file for one ISA family and definition version by filling a
 * template. Subclasses write the body, and this class appends a hex utility tool built from a
 * plain-text option listing when one exists beside the input. Callers set it up with initialize,
 * then run picks the template and output path and hands the generator to the template processor.
 * Body output goes through the shared PrintWriter, which setWriter must supply first. While
 * writing options it fills two tables: per tool id, command-line spellings to option tags (emitted
 * by generateCommandMap), and per tool tag, the option tags (emitted sorted by
 * generateOptionListing).
 */
package com.ti.ccstudio.builddefinitions.generator.internal;

import com.ti.ccstudio.builddefinitions.generator.BuildDefinitionsGenerator;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * abstract generator base class for TI tool definitions files
 */
public abstract class AGenerator {
    /**
     * printError method
     * 
     * @param msg
     */
    public static void printError(String msg) {
        // Prints only when the system property ccs.inDevelopmentMode parses as true and
        // ccs.inTestMode does not. Both properties are read on every call and are separate from
        // the instance field inDevelopmentMode, so setting that field has no effect here.
        if (inDevelopmentMode() && !inTestMode()) {
            System.err.println(msg);
        }
    }

    /**
     * @param msg
     */
    public static void printWarning(String msg) {
        // Uses the same gating as printError, and both write to standard error, so warnings and
        // errors look alike in the output.
        if (inDevelopmentMode() && !inTestMode()) {
            System.err.println(msg);
        }
    }

    private static boolean inDevelopmentMode() {
        // Boolean.parseBoolean is true only for "true" in any letter case, so an unset property or
        // any other value counts as false.
        return Boolean.parseBoolean(System.getProperty("ccs.inDevelopmentMode")); //$NON-NLS-1$
    }

    private static boolean inTestMode() {
        return Boolean.parseBoolean(System.getProperty("ccs.inTestMode")); //$NON-NLS-1$
    }

    /**
     * Besides feeding the template, its parent directory is where generateBody looks for the hex
     * listing, in a "hex" subfolder.
     */
    protected File inputFile;
    protected Document inputDocument;

    //
    // common utility data
    //
    public BuildDefinitionsGenerator.ISAFamilyDescriptor isaFamily;
    /**
     * Joined with the family id as "<id>_<version>" to name the output XML, the listing file and
     * every id of the generated hex tool.
     */
    public String definitionVersion;
    public File generatorProjectRoot;
    public File outputDirectory;
    public boolean inDevelopmentMode;
    public boolean inLegacySupportMode;
    public boolean forceOverwrite;

    /**
     * initialize method
     * 
     * @param inputFile
     * @param inputDocument
     * @param isaFamily
     * @param definitionVersion
     * @param generatorProjectRoot
     * @param outputDirectory
     * @param inDevelopmentMode
     * @param inLegacySupportMode 
     * @param forceOverwrite 
     * @throws Exception
     */
    public void initialize(File inputFile, Document inputDocument, BuildDefinitionsGenerator.ISAFamilyDescriptor isaFamily, String definitionVersion, File generatorProjectRoot, File outputDirectory, boolean inDevelopmentMode, boolean inLegacySupportMode, boolean forceOverwrite) throws Exception {
        this.inputFile = inputFile;
        this.inputDocument = inputDocument;
        this.isaFamily = isaFamily;
        this.definitionVersion = definitionVersion;
        this.generatorProjectRoot = generatorProjectRoot;
        this.outputDirectory = outputDirectory;
        this.inDevelopmentMode = inDevelopmentMode;
        // Legacy mode is honored only in development mode; for example, inDevelopmentMode false
        // with inLegacySupportMode true leaves legacy mode off.
        this.inLegacySupportMode = (inDevelopmentMode && inLegacySupportMode);
        // Development mode always forces overwrite, so run regenerates the XML even when it
        // already exists.
        this.forceOverwrite = (forceOverwrite || inDevelopmentMode);
    }

    /**
     * run method
     * 
     * @return Generated file
     * @throws Exception
     */
    public File run() throws Exception {
        File outFile = null;
        String templateName = null;

        if (inLegacySupportMode){
            templateName = "template_legacySupport.xml"; //$NON-NLS-1$

            // Legacy output goes to plugin.xml in a sibling folder of the generator project, named
            // from the family id with a "_legacy" suffix, and an existing file there is never a
            // reason to skip.
            File workspaceDir = generatorProjectRoot.getParentFile();
            outFile = new File(workspaceDir, "com.ti.ccstudio.buildDefinitions." + isaFamily.id + "_legacy/plugin.xml"); //$NON-NLS-2$
        }
        else{
            templateName = "template_tool.xml"; //$NON-NLS-1$
            outFile = new File(outputDirectory, isaFamily.id + "_" + definitionVersion + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
            
            // An existing file is returned as is unless overwrite is forced, so in that case
            // neither the template nor the option listing is generated.
            if (outFile.isFile() && !forceOverwrite){
                return outFile;
            }
        }

        // Passes this generator to the template processor along with the chosen template name, the
        // input file and the output file.
        TemplateProcessor templateProcessor = new TemplateProcessor(generatorProjectRoot, isaFamily, definitionVersion);
        templateProcessor.run(templateName, inputFile, outFile, this);

        // Only normal development runs write the listing. It reads the option tables filled while
        // the template was processed, so it must come after the template run.
        if (inDevelopmentMode && !inLegacySupportMode){
            generateOptionListing();
        }

        return outFile;
    }

    /**
     * generateBody method
     */
    public final void generateBody() {
        // The subclass body is written first, and the hex tool element is appended after it
        // through the same writer.
        doGenerateBody();

        // For an input "defs/abc.xml" this looks for "defs/hex/abc.txt"; replace swaps every
        // ".xml" in the name, not only the suffix.
        File hexUtilityListingFile = new File(inputFile.getParentFile(), "hex/" + inputFile.getName().replace(".xml", ".txt")); //$NON-NLS-1$ //$NON-NLS-2$
        // Without a listing file no hex tool element is written and the hex entries in both option
        // tables stay empty.
        if (hexUtilityListingFile.isFile()) {
            generateHexTool(hexUtilityListingFile);
        }
    }

    /**
     * doGenerateBody method
     */
    protected abstract void doGenerateBody();

    /**
     * Hex utility option parsed from the listing file
     */
    private static class HexToolOption {
        /**
         * MUTEX marks a synthetic group that folds several mutually exclusive options into one
         * enumerated option; the other types come from the parsed argument in the constructor.
         */
        public enum Type {
            BOOLEAN, ENUM, FILE, STRING, STRING_LIST, MUTEX
        }

        public final String name;
        public final String command;
        public final String[] aliases;
        /**
         * The aliases joined with ", ", used in option display names and tips.
         */
        public final String aliasListing;
        public final String arg;
        public final HexToolOption.Type type;
        /**
         * Filled only for MUTEX groups and null for parsed options; members are written in the
         * order they were added.
         */
        public final List<HexToolOption> mutexOptions;

        public static HexToolOption createMutex(String name) {
            return new HexToolOption(name);
        }

        public static HexToolOption parse(String line) {
            // Splits at the first whitespace run only, so pair[0] is the option spec and pair[1]
            // the whole description. A line with a single token has no description and yields
            // null.
            String[] pair = line.trim().split("\\s+", 2); //$NON-NLS-1$
            if (pair.length != 2) {
                return null;
            }

            String name = null;
            String alias = null;
            String[] aliases = null;
            String arg = null;

            name = pair[1];
            name = AGenerator.escape(name);
            // The lookahead leaves an existing "[=" alone so it is not doubled. Worked example:
            // "--order[LS,MS]" becomes "--order[=LS,MS]" here and "--order=LS,MS" after the
            // bracket removal.
            pair[0] = pair[0].replaceAll("\\[(?!=)", "\\[="); //$NON-NLS-1$ //$NON-NLS-2$ // "[" -> "[="
            pair[0] = pair[0].replaceAll("[\\[\\]]", ""); //$NON-NLS-1$ //$NON-NLS-2$ // remove brackets
            pair[0] = pair[0].replaceAll("\\|", ","); //$NON-NLS-1$ //$NON-NLS-2$ // "|" -> ","
            pair[0] = pair[0].replaceAll("<", "="); //$NON-NLS-1$ //$NON-NLS-2$ // "<" -> "="
            pair[0] = pair[0].replaceAll(">", ""); //$NON-NLS-1$ //$NON-NLS-2$ // remove ">"

            // Only the first "=" splits off the argument, so "-m,--map=file" gives arg "file" and
            // alias part "-m,--map". Splitting before the comma split keeps commas of a value list
            // such as "LS,MS" out of the aliases.
            if (pair[0].matches(".*=.*")) { //$NON-NLS-1$
                pair = pair[0].split("=", 2); //$NON-NLS-1$
                arg = pair[1];
            }
            aliases = pair[0].split(","); //$NON-NLS-1$
            // String.split drops trailing empty strings, so this happens only when the alias part
            // consists solely of commas.
            if (aliases.length == 0) {
                return null;
            }
            alias = aliases[0];

            // Help options are checked by their first alias only and produce no option.
            if ("--help".equals(alias) || "-options".equals(alias) || "-h".equals(alias)) {
                return null;
            }

            // The name is cut at its first '(', so "Fill value (argument optional)" becomes "Fill
            // value " with the trailing space kept.
            if (name.contains("(argument optional")) {
                name = name.substring(0, name.indexOf('('));
            }

            return new HexToolOption(name, aliases, arg);
        }

        /**
         * Builds an empty MUTEX group; members are appended to mutexOptions later, and command,
         * aliases and arg stay null.
         */
        private HexToolOption(String name) {
            this.name = name;
            this.command = null;
            this.aliases = null;
            this.arg = null;
            this.type = HexToolOption.Type.MUTEX;
            this.mutexOptions = new LinkedList<HexToolOption>();
            this.aliasListing = null;
        }

        /**
         * The first alias becomes the command, which later drives the tag and the STRING_LIST
         * test. For example, "--order=LS,MS" yields an ENUM with command "--order", and
         * "-m,--map=file" yields a FILE option with command "-m".
         */
        private HexToolOption(String name, String[] aliases, String arg) {
            this.name = name;
            this.command = aliases[0];
            this.aliases = aliases;
            this.arg = arg;
            this.mutexOptions = null;

            if (arg != null) {
                // Checks run in order, so any comma makes the option an ENUM even when the command
                // would match one of the STRING_LIST names.
                if (arg.contains(",")) { //$NON-NLS-1$
                    type = HexToolOption.Type.ENUM;
                } else if ("file".equals(arg)) { //$NON-NLS-1$
                    type = HexToolOption.Type.FILE;
                } else if (command.contains("-exclude") //$NON-NLS-1$
                        || command.contains("-diag_error") //$NON-NLS-1$
                        || command.contains("-diag_remark") //$NON-NLS-1$
                        || command.contains("-diag_suppress") //$NON-NLS-1$
                        || command.contains("-diag_warning")) //$NON-NLS-1$
                {
                    type = HexToolOption.Type.STRING_LIST;
                } else {
                    type = HexToolOption.Type.STRING;
                }
            } else {
                // No "=" in the spec means the option takes no value.
                type = HexToolOption.Type.BOOLEAN;
            }

            StringBuilder aliasListingBuilder = new StringBuilder(aliases[0]);
            // For aliases ["-m", "--map"] this builds "-m, --map".
            for (int i = 1; i < aliases.length; ++i) {
                aliasListingBuilder.append(", " + aliases[i]); //$NON-NLS-1$
            }
            aliasListing = aliasListingBuilder.toString();
        }
    }

    // per tool id: command-line option -> generated option tag;
    // enumerated values are stored as "<optionTag>.<value>"
    protected Map<String, Map<String, String>> toolOptionCommandMap = new LinkedHashMap<String, Map<String, String>>();

    /**
     * getOptionCommandMap method
     * 
     * @param toolId
     * @return options map
     */
    public Map<String, String> getOptionCommandMap(String toolId) {
        // Creates each tool's map on first use. Entries keep insertion order, and putting the same
        // command again replaces the earlier tag.
        Map<String, String> optionCommandMap = toolOptionCommandMap.get(toolId);
        if (optionCommandMap == null) {
            toolOptionCommandMap.put(toolId, optionCommandMap = new LinkedHashMap<String, String>());
        }
        return optionCommandMap;
    }

    /**
     * getOptionListing method
     * 
     * @param toolTag
     * @return set of options
     */
    public Set<String> getOptionListing(String toolTag) {
        // Creates each tool's set on first use; the LinkedHashSet ignores a tag that was already
        // added.
        Set<String> optionListing = toolOptionListing.get(toolTag);
        if (optionListing == null) {
            toolOptionListing.put(toolTag, optionListing = new LinkedHashSet<String>());
        }
        return optionListing;
    }

    protected Map<String, Set<String>> toolOptionListing = new LinkedHashMap<String, Set<String>>();

    /**
     * generateHexTool method
     * 
     * @param hexUtilityListingFile
     */
    private void generateHexTool(File hexUtilityListingFile) {
        // Writes one complete tool element to out from the listing file. Lines that start with a
        // capital and end with a colon are category headers, lines starting with "-" are options,
        // and all others are ignored. Options are buffered and written when the next header or the
        // end arrives, so each one lands in the category that precedes it.
        BufferedReader reader = null;
        try {
            // The listing is decoded as UTF-8 regardless of the platform default charset.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(hexUtilityListingFile), "UTF-8")); //$NON-NLS-1$

            String idToken = isaFamily.id + "_" + definitionVersion;
            // Tool, input, output and option ids all start with this prefix; categories add
            // "cat.hex." after it.
            String commonPrefix = "com.ti.ccstudio.buildDefinitions." + idToken + '.'; //$NON-NLS-1$
            String toolTag = "hex"; //$NON-NLS-1$
            String toolId = commonPrefix + toolTag;

            writeLine(2, "<tool"); //$NON-NLS-1$
            writeLine(3, "id=\"" + toolId + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            writeLine(3, "superClass=\"com.ti.ccstudio.buildDefinitions.baseHexTool\""); //$NON-NLS-1$
            writeLine(3, "name=\"" + isaFamily.name + " Hex Utility" + "\""); //$NON-NLS-1$ //$NON-NLS-2$
            writeLine(3, "natureFilter=\"both\""); //$NON-NLS-1$
            writeLine(3, "commandLineGenerator=\"com.ti.ccstudio.project.core.internal.build.HexCommandLineGenerator\""); //$NON-NLS-1$
            writeLine(3, "commandLinePattern=\"${command} ${flags} ${output_flag} ${output} ${inputs}\""); //$NON-NLS-1$
            writeLine(3, "command=\"&quot;${CG_TOOL_HEX}&quot;\""); //$NON-NLS-1$
            // The closing ">" here ends the tool start tag, so the input type, output type and
            // options that follow become child elements.
            writeLine(3, "outputFlag=\"-o\">"); //$NON-NLS-1$

            {
                writeLine(3, "<inputType"); //$NON-NLS-1$
                writeLine(4, "id=\"com.ti.ccstudio.buildDefinitions." + idToken + '.' + toolTag + ".inputType__EXE\""); //$NON-NLS-1$ //$NON-NLS-2$
                writeLine(4, "name=\"Executable File\""); //$NON-NLS-1$
                writeLine(4, "sourceContentType=\"org.eclipse.cdt.managedbuilder.core.executableFile\""); //$NON-NLS-1$
                writeLine(4, "multipleOfType=\"true\""); //$NON-NLS-1$
                writeLine(4, "buildVariable=\"EXE_OUTPUTS\"/>"); //$NON-NLS-1$
            }

            {
                writeLine(3, "<outputType"); //$NON-NLS-1$
                writeLine(4, "id=\"com.ti.ccstudio.buildDefinitions." + idToken + '.' + toolTag + ".outputType__BIN\""); //$NON-NLS-1$ //$NON-NLS-2$
                writeLine(4, "name=\"Binary File\""); //$NON-NLS-1$
                writeLine(4, "outputContentType=\"com.ti.common.core.binFile\""); //$NON-NLS-1$
                writeLine(4, "nameProvider=\"com.ti.ccstudio.project.core.internal.build.HexOutputNameProvider\""); //$NON-NLS-1$
                writeLine(4, "primaryOutput=\"true\"");
                writeLine(4, "buildVariable=\"BIN_OUTPUTS\"/>"); //$NON-NLS-1$
            }

            {
                // The enable option comes before all parsed options, uses the tool id as its
                // category and is recorded in neither option table.
                writeLine(3, "<option"); //$NON-NLS-1$
                writeLine(4, "id=\"" + toolId + ".TOOL_ENABLE\""); //$NON-NLS-1$ //$NON-NLS-2$
                writeLine(4, "name=\"Enable tool\""); //$NON-NLS-1$
                writeLine(4, "category=\"" + toolId + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                writeLine(4, "valueType=\"boolean\"/>"); //$NON-NLS-1$
            }

            String previousLine = null;

            // Stays null until the first header; options before any header get the tool id as
            // their category when flushed.
            String currentCategoryId = null;
            List<HexToolOption> currentOptions = new LinkedList<HexToolOption>();
            // Groups are keyed by name for the whole file, so a group is placed in the category
            // where its first member appears.
            Map<String, HexToolOption> mutexIndex = new HashMap<String, HexToolOption>();

            // each line is handled one read behind, so that an option line can be
            // joined with a deeply indented continuation line that follows it
            String currentLine = reader.readLine();
            while (currentLine != null || previousLine != null) {
                if (previousLine == null) {
                    previousLine = currentLine;
                    currentLine = reader.readLine();
                    continue;
                }

                String line = previousLine.trim();
                // A line indented by ten or more whitespace characters after an option line is a
                // continuation, and the joined text is parsed as one option. The continuation
                // still becomes previousLine on the next pass and is checked again on its own.
                if (currentLine != null && currentLine.matches("\\s{10,}.*") //$NON-NLS-1$
                        && previousLine.matches("\\s*-.*")) { //$NON-NLS-1$
                    line = line + ' ' + currentLine.trim();
                }
                // After a non-empty last line one empty pass follows, so options parsed from it are flushed too.
                previousLine = (currentLine == null && line.length() > 0) ? "" : currentLine; //$NON-NLS-1$

                // Buffered options are flushed before a new header is handled, or once input is
                // exhausted.
                if ((line.matches("[A-Z].*:") || currentLine == null) && !currentOptions.isEmpty()) { //$NON-NLS-1$
                    if (currentCategoryId == null) {
                        currentCategoryId = toolId;
                    }

                    for (HexToolOption option : currentOptions) {
                        if (option.type == HexToolOption.Type.MUTEX) {
                            // The group name becomes the tag, so "Object format" gives option id
                            // toolId + ".OBJECT_FORMAT".
                            String groupTag = composeTag(option.name);
                            String optionId = toolId + '.' + groupTag;

                            writeLine(3, "<option"); //$NON-NLS-1$
                            writeLine(4, "id=\"" + optionId + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                            writeLine(4, "name=\"" + option.name + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                            writeLine(4, "tip=\"&lt;BODY&gt;" + option.name + ".\""); //$NON-NLS-1$ //$NON-NLS-2$
                            writeLine(4, "category=\"" + currentCategoryId + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                            writeLine(4, "valueType=\"enumerated\">"); //$NON-NLS-1$

                            {
                                // The "_none" value has an empty name and command, giving an empty
                                // choice that adds nothing to the command line.
                                writeLine(4, "<enumeratedOptionValue"); //$NON-NLS-1$
                                writeLine(5, "id=\"" + optionId + '.' + "_none" + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                                writeLine(5, "name=\"\""); //$NON-NLS-1$
                                writeLine(5, "command=\"\"/>"); //$NON-NLS-1$
                                this.getOptionListing(toolTag).add(groupTag + "." + "_none"); //$NON-NLS-1$ //$NON-NLS-2$
                            }

                            for (HexToolOption mutexOption : option.mutexOptions) {
                                // Members are only BOOLEAN or ENUM, as filtered when grouping. A
                                // boolean member becomes one value whose command is the option
                                // itself.
                                if (mutexOption.type == HexToolOption.Type.BOOLEAN) {
                                    String enumEntryTag = composeTag(mutexOption.command);
                                    writeLine(4, "<enumeratedOptionValue"); //$NON-NLS-1$
                                    writeLine(5, "id=\"" + optionId + '.' + enumEntryTag + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                                    writeLine(5, "name=\"" + mutexOption.name + " (" + mutexOption.aliasListing + ")\""); //$NON-NLS-1$ //$NON-NLS-2$
                                    writeLine(5, "command=\"" + mutexOption.command + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
                                    getOptionListing(toolTag).add(groupTag + "." + enumEntryTag); //$NON-NLS-1$

                                    for (String alias : mutexOption.aliases) {
                                        getOptionCommandMap(toolId).put(alias, groupTag + "." + enumEntryTag); //$NON-NLS-1$
                                    }
                                } else if (mutexOption.type == HexToolOption.Type.ENUM) {
                                    for (String entry : mutexOption.arg.split(",")) { //$NON-NLS-1$
                                        // The tag and value are joined without a separator, so
                                        // command "--x" with value "a" gives entry tag "Xa".
                                        String enumEntryTag = composeTag(mutexOption.command) + entry;
                                        writeLine(4, "<enumeratedOptionValue"); //$NON-NLS-1$
                                        writeLine(5, "id=\"" + optionId + '.' + enumEntryTag + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                                        writeLine(5, "name=\"" + mutexOption.name + " (" + mutexOption.aliasListing + '=' + entry + ")\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                        writeLine(5, "command=\"" + mutexOption.command + '=' + entry + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
                                        getOptionListing(toolTag).add(groupTag + "." + enumEntryTag); //$NON-NLS-1$
                                        for (String alias : mutexOption.aliases) {
                                            // Each alias combined with "=value" maps to the same
                                            // entry, so either spelling resolves to one tag.
                                            getOptionCommandMap(toolId).put(alias + '=' + entry, groupTag + "." + enumEntryTag); //$NON-NLS-1$
                                        }
                                    }
                                }
                            }

                            writeLine(3, "</option>"); //$NON-NLS-1$
                            // A group is fully written here, so the per-option writing below is
                            // skipped.
                            continue;
                        }

                        // "--order" gives tag "ORDER", and "-o" or "--outfile" give "OUTPUT_FILE".
                        String optionTag = composeTag(option.command);
                        String optionId = toolId + '.' + optionTag;

                        writeLine(3, "<option"); //$NON-NLS-1$
                        writeLine(4, "id=\"" + optionId + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                        writeLine(4, "name=\"" + option.name + " (" + option.aliasListing + ")\""); //$NON-NLS-1$ //$NON-NLS-2$
                        writeLine(4, "tip=\"Aliases: " + option.aliasListing + "&lt;BODY&gt;" + option.name + ".\""); //$NON-NLS-1$ //$NON-NLS-2$
                        writeLine(4, "category=\"" + currentCategoryId + "\""); //$NON-NLS-1$ //$NON-NLS-2$

                        // Matches only options whose first alias is "-o" or "--outfile", since
                        // composeTag maps just those to OUTPUT_FILE.
                        if (optionId.endsWith("OUTPUT_FILE")) {
                            writeLine(4, "applicabilityCalculator=\"com.ti.common.project.core.internal.options.VirtualOptionApplicability\"");
                        }

                        if (option.type == HexToolOption.Type.BOOLEAN) {
                            writeLine(4, "defaultValue=\"false\""); //$NON-NLS-1$
                            writeLine(4, "command=\"" + option.command + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                            writeLine(4, "valueType=\"boolean\"/>"); //$NON-NLS-1$
                            getOptionListing(toolTag).add(optionTag);
                            for (String alias : option.aliases) {
                                getOptionCommandMap(toolId).put(alias, optionTag);
                            }
                        } else {
                            // Long options take the value right after "=" with no space, while
                            // short options get a space and the ${value} placeholder.
                            if (option.command.startsWith("--")) {
                                writeLine(4, "command=\"" + option.command + "=\""); //$NON-NLS-1$ //$NON-NLS-2$
                            } else {
                                writeLine(4, "command=\"" + option.command + " ${value}\""); //$NON-NLS-1$ //$NON-NLS-2$
                            }

                            if (option.type == HexToolOption.Type.ENUM) {
                                writeLine(4, "valueType=\"enumerated\">"); //$NON-NLS-1$

                                {
                                    writeLine(4, "<enumeratedOptionValue"); //$NON-NLS-1$
                                    writeLine(5, "id=\"" + optionId + '.' + "_none" + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                                    writeLine(5, "name=\"\""); //$NON-NLS-1$
                                    writeLine(5, "command=\"\"/>"); //$NON-NLS-1$
                                    getOptionListing(toolTag).add(optionTag + '.' + "_none"); //$NON-NLS-1$
                                }

                                // For "--order" with "LS,MS" this writes ids ORDER.LS and ORDER.MS
                                // with commands "--order=LS" and "--order=MS", and maps
                                // "--order=LS" to "ORDER.LS".
                                for (String entry : option.arg.split(",")) { //$NON-NLS-1$
                                    writeLine(4, "<enumeratedOptionValue"); //$NON-NLS-1$
                                    writeLine(5, "id=\"" + optionId + '.' + entry + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                                    writeLine(5, "name=\"" + entry + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                                    writeLine(5, "command=\"" + option.command + '=' + entry + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
                                    getOptionListing(toolTag).add(optionTag + '.' + entry);

                                    for (String alias : option.aliases) {
                                        getOptionCommandMap(toolId).put(alias + '=' + entry, optionTag + '.' + entry);
                                    }
                                }

                                writeLine(3, "</option>"); //$NON-NLS-1$
                            } else if (option.type == HexToolOption.Type.FILE) {
                                // File options get a quoting command generator and a file browser
                                // rooted at the project directory.
                                writeLine(4, "commandGenerator=\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
                                writeLine(4, "browseType=\"file\"");
                                writeLine(4, "browseFilterPath=\"${PROJECT_ROOT}\"");
                                writeLine(4, "valueType=\"string\"/>"); //$NON-NLS-1$
                                getOptionListing(toolTag).add(optionTag);
                                for (String alias : option.aliases) {
                                    getOptionCommandMap(toolId).put(alias, optionTag);
                                }
                            } else if (option.type == HexToolOption.Type.STRING_LIST) {
                                writeLine(4, "valueType=\"stringList\"/>"); //$NON-NLS-1$
                                getOptionListing(toolTag).add(optionTag);
                                for (String alias : option.aliases) {
                                    getOptionCommandMap(toolId).put(alias, optionTag);
                                }
                            } else {
                                writeLine(4, "valueType=\"string\"/>"); //$NON-NLS-1$
                                getOptionListing(toolTag).add(optionTag);
                                for (String alias : option.aliases) {
                                    getOptionCommandMap(toolId).put(alias, optionTag);
                                }
                            }
                        }
                    }
                    // Clearing after the flush ensures each buffered option is written only once.
                    currentOptions.clear();
                }

                if (line.matches("[A-Z].*:")) { //$NON-NLS-1$
                    // Headers pass through composeTag, so "Output Options:" gives id suffix
                    // "cat.hex.OUTPUT" and the display name "Output Options" with colons removed.
                    currentCategoryId = commonPrefix + "cat." + toolTag + '.' + composeTag(line); //$NON-NLS-1$

                    writeLine(3, "<optionCategory"); //$NON-NLS-1$
                    writeLine(4, "id=\"" + currentCategoryId + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                    writeLine(4, "name=\"" + line.replace(":", "").trim() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
                    writeLine(4, "owner=\"" + toolId + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
                } else if (line.matches("\\s*-.*")) { //$NON-NLS-1$
                    HexToolOption option = HexToolOption.parse(line);
                    if (option != null) {
                        // Only boolean and enumerated options join groups: --host_image and
                        // --load_image form "Object format", and names such as "Output X format"
                        // form "Output format". Every other option is buffered on its own.
                        if (option.type == HexToolOption.Type.BOOLEAN || option.type == HexToolOption.Type.ENUM) {
                            if ("--host_image".equals(option.command) || "--load_image".equals(option.command)) {
                                String mutexName = "Object format"; //$NON-NLS-1$
                                HexToolOption mutex = mutexIndex.get(mutexName);
                                if (mutex == null) {
                                    mutexIndex.put(mutexName, mutex = HexToolOption.createMutex(mutexName));
                                    currentOptions.add(mutex);
                                }
                                mutex.mutexOptions.add(option);
                            } else if (option.name.matches("Output .* format")) { //$NON-NLS-1$
                                String mutexName = "Output format"; //$NON-NLS-1$
                                HexToolOption mutex = mutexIndex.get(mutexName);
                                if (mutex == null) {
                                    mutexIndex.put(mutexName, mutex = HexToolOption.createMutex(mutexName));
                                    currentOptions.add(mutex);
                                }
                                mutex.mutexOptions.add(option);
                            } else {
                                currentOptions.add(option);
                            }
                        } else {
                            currentOptions.add(option);
                        }
                    }
                }

                currentLine = reader.readLine();
            }

            // Closes the tool element; this is reached only if no exception interrupted the loop.
            writeLine(2, "</tool>"); //$NON-NLS-1$
        } catch (Exception x) {
            // Any failure prints a stack trace and the method returns normally, so callers are not
            // told and the tool element may be left unclosed in the output.
            x.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException x) {
                    // squelch
                }
            }
        }
    }

    /**
     * Emits one tool element per tool id with an option element per recorded command, in insertion
     * order; command and tag text are written as they stand, and out must already be set.
     */
    public void generateCommandMap() {
        for (Map.Entry<String, Map<String, String>> e : toolOptionCommandMap.entrySet()) {
            String toolId = e.getKey();
            Map<String, String> commandMap = e.getValue();
            out.println("\t\t<tool id=\"" + toolId + "\">");
            for (Map.Entry<String, String> e2 : commandMap.entrySet()) {
                String command = e2.getKey();
                String tag = e2.getValue();
                out.println("\t\t\t<option command=\"" + command + "\" tag=\"" + tag + "\"/>");
            }
            out.println("\t\t</tool>");
        }
    }

    /**
     * generateOptionListing method
     */
    public void generateOptionListing() throws Exception {
        PrintWriter outListing = null;
        try {
            // The listing goes into a "listing" subdirectory. FileOutputStream throws if that
            // directory is missing, and the exception propagates out of run.
            outListing = new PrintWriter(new BufferedOutputStream(new FileOutputStream(new File(outputDirectory, "listing/" + isaFamily.id + "_" + definitionVersion + ".txt"))));
            for (Map.Entry<String, Set<String>> e : toolOptionListing.entrySet()) {
                String toolTag = e.getKey();
                Set<String> optionListing = e.getValue();

                List<String> sortedOptionListing = new ArrayList<String>(optionListing);
                // Natural String order sorts '_' after capital letters, giving "ORDER.LS",
                // "ORDER.MS", "ORDER._none".
                Collections.sort(sortedOptionListing);

                // The "\n" prefix puts a blank line before every tool tag, including the first.
                outListing.println("\n" + toolTag); //$NON-NLS-1$

                for (String optionTag : sortedOptionListing) {
                    outListing.println("\t" + optionTag); //$NON-NLS-1$
                }
            }
        } finally {
            if (outListing != null) {
                outListing.flush();
                outListing.close();
            }
        }
    }

    /**
     * Shared output target for the body and the hex tool; it must be set through setWriter before
     * generateBody, writeLine or generateCommandMap run, or they throw NullPointerException.
     */
    protected PrintWriter out;

    /**
     * @param out
     */
    protected void setWriter(PrintWriter out) {
        this.out = out;
    }

    public PrintWriter getWriter() {
        return this.out;
    }

    /**
     * writeLine method
     * 
     * @param tabs
     * @param s
     */
    private void writeLine(int tabs, String s) {
        // Each level of nesting is one tab, matching the element depth passed by callers.
        for (int i = 0; i < tabs; ++i) {
            out.print("\t"); //$NON-NLS-1$
        }
        out.println(s);
    }

    /**
     * composeTag method
     * 
     * @param s
     * @return String that contains tag
     */
    private static String composeTag(String s) {
        // The two output-file spellings share one fixed tag, which generateHexTool checks to add
        // the applicability attribute.
        if ("--outfile".equals(s) || "-o".equals(s)) { //$NON-NLS-1$ //$NON-NLS-2$
            return "OUTPUT_FILE"; //$NON-NLS-1$
        }
        // A bare "Options:" header becomes "General", giving tag "GENERAL".
        if (s.equals("Options:")) { //$NON-NLS-1$
            s = "General"; //$NON-NLS-1$
        }
        // Drops the last eight characters once the text contains the suffix, so "Output Options:"
        // becomes "Output " before trimming.
        if (s.contains("Options:")) { //$NON-NLS-1$
            s = s.substring(0, s.length() - "Options:".length()); //$NON-NLS-1$
        }
        if (s.contains("Specification:")) { //$NON-NLS-1$
            s = s.substring(0, s.length() - "Specification:".length()); //$NON-NLS-1$
        }
        s = s.trim();
        // "Memory Layout" becomes "MEMORY_LAYOUT". A header without a known suffix keeps its
        // colon, so "Diagnostics:" gives "DIAGNOSTICS:". The English locale keeps the upper-casing
        // independent of the default locale.
        s = s.replaceAll("\\s", "_"); //$NON-NLS-1$ //$NON-NLS-2$
        s = s.replaceAll("-", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return s.toUpperCase(Locale.ENGLISH);
    }

    /**
     * escape method
     * 
     * @param s
     * @return escaped string
     */
    private static String escape(String s) {
        // Both single and double quotes become &quot;. An "&" is replaced only when whitespace
        // surrounds it, and that whitespace is consumed with it.
        s = s.replaceAll(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$
        // For example, "in & out <x>" becomes "in&amp;out &lt;x&gt;".
        s = s.replaceAll("<", "&lt;"); //$NON-NLS-1$ //$NON-NLS-2$
        s = s.replaceAll("'", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$
        s = s.replaceAll("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$
        s = s.replaceAll("\\s&\\s", "&amp;"); //$NON-NLS-1$ //$NON-NLS-2$
        return s;
    }
}
